/*
 * Keeps the signed-in user's profile in the local "User" table and a copy of their profile picture
 * in the app's files directory. saveUser inserts or updates the row, using RowVersion to decide,
 * and then starts an asynchronous Picasso download. That download's Target writes the bitmap
 * through the Bitmap overload of saveProfilePictureFile, and the static pendingTargets set keeps
 * each Target reachable until its load ends. getCurrentUser reads the row whose Id matches the id
 * held by StaticValues, and logOut empties the table.
 */
package jaldanor.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.SystemConstants;
import jaldanor.infrastructure.database.YouGuessMeDbHelper;
import jaldanor.model.dbmodel.User;

public class UserController {

    YouGuessMeDbHelper dbHelper;
    Context context;
    /**
     * Picasso holds a Target only weakly, so each pending download's Target is kept here until
     * its load ends.
     */
    static final Set<Target> pendingTargets = new HashSet<>();

    public UserController(Context context) {
        dbHelper = new YouGuessMeDbHelper(context);
        this.context = context;
    }

    /**
     * If no row has model.ID, a new row is inserted; otherwise the stored row is updated only when
     * its RowVersion is at most the incoming one. For example, a stored version of 3 is
     * overwritten by an incoming 3 or 4 but kept against an incoming 2.
     */
    public void saveUser(User model) {

        ContentValues values = new ContentValues();
        values.put("Id", model.ID);
        values.put("Name", model.Name);
        values.put("Surname", model.Surname);
        values.put("Gender", model.Gender);
        values.put("ProfilePicture", model.ProfilePicture);
        values.put("FacebookUserID", model.FacebookUserID);
        values.put("EMail", model.EMail);
        values.put("BirthDate", model.BirthDate);
        values.put("Username", model.Username);
        values.put("Latitude", model.Latitude);
        values.put("Longitude", model.Longitude);
        values.put("RowVersion", model.RowVersion);

        dbHelper.openAsWritable();

        // Any exception from the queries, the insert or the picture request is swallowed, and the
        // helper is still closed below.
        try {
            Cursor cursorCount = dbHelper.database.rawQuery
                    ("SELECT COUNT(1) FROM User WHERE Id="+String.valueOf(model.ID), null);

            if(cursorCount.moveToFirst() && cursorCount.getInt(0) > 0) {

                String selection = "Id = ?";
                String[] selectionArgs = {String.valueOf(model.ID)};

                Cursor cursorRowVersion = dbHelper.database.query(
                    "User",   // The table to query
                    new String[]{"RowVersion"},  // The array of columns to return (pass null to get all)
                    selection,            // The columns for the WHERE clause
                    selectionArgs,        // The values for the WHERE clause
                    null,                 // don't group the rows
                    null,                 // don't filter by row groups
                    null                  // The sort order
                );

                // Only overwrite the stored row if it is not newer than the incoming one
                if(cursorRowVersion.moveToFirst() && cursorRowVersion.getInt(0) <= model.RowVersion)
                {
                    dbHelper.database.update("User", values, selection, selectionArgs);
                }
                cursorRowVersion.close();

            }
            else
            {
                dbHelper.database.insert("User",null,values);
            }
            cursorCount.close();

            // Uri.encode leaves these characters as they are, so the separators ":" and "/" and
            // existing "%" escapes survive, while characters such as a space are percent-encoded
            // ("a b.jpg" becomes "a%20b.jpg").
            String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
            String urlEncoded = android.net.Uri.encode(SystemConstants.PROFILEPICTURE_SERVERURL + model.ProfilePicture, ALLOWED_URI_CHARS);

            // The download starts whether the row was inserted, updated or left unchanged, and it
            // finishes after this method has returned.
            saveProfilePictureFile(Uri.parse(urlEncoded));
        }
        catch (Exception ex)
        {
        }

        dbHelper.close();
    }

    /**
     * The picture name is bound as a parameter, and RowVersion is raised by one. A later saveUser
     * that carries the older version v then finds the stored v+1 greater than v and leaves the
     * local change in place.
     */
    public void updateProfilePicture(int userId, String profilePicture)
    {

        dbHelper.openAsWritable();

        dbHelper.database.execSQL(
            "UPDATE User SET ProfilePicture=?, RowVersion=RowVersion+1 WHERE Id="+userId,
            new Object[]{profilePicture}
        );

        dbHelper.close();
    }

    public User getCurrentUser() {

        String selection = "Id = ?";
        // The user id comes from StaticValues; when no row matches, null is returned.
        String[] selectionArgs = {String.valueOf(StaticValues.getInstance(context).getUserId())};
        dbHelper.openAsReadable();

        Cursor cursor = dbHelper.database.query(
                "User",   // The table to query
                new String[]{"Id", "Name", "Surname", "Gender", "ProfilePicture", "FacebookUserID",
                        "CreateDate", "Password", "EMail", "AccessToken", "BirthDate", "Username",
                        "PasswordResetToken", "Latitude", "Longitude", "IGuessedCount", "GuessedMeCount",
                        "RowVersion"},  // The array of columns to return (pass null to get all)
                selection,            // The columns for the WHERE clause
                selectionArgs,        // The values for the WHERE clause
                null,                 // don't group the rows
                null,                 // don't filter by row groups
                null                  // The sort order
        );

        User user = null;

        if (cursor.moveToFirst()) {
            user = new User();
            user.ID = cursor.getInt(cursor.getColumnIndex("Id"));
            user.Username = cursor.getString(cursor.getColumnIndex("Username"));
            user.Surname = cursor.getString(cursor.getColumnIndex("Surname"));
            user.Name = cursor.getString(cursor.getColumnIndex("Name"));
            user.ProfilePicture = cursor.getString(cursor.getColumnIndex("ProfilePicture"));
            user.BirthDate = cursor.getString(cursor.getColumnIndex("BirthDate"));
            user.EMail = cursor.getString(cursor.getColumnIndex("EMail"));
            user.FacebookUserID = cursor.getString(cursor.getColumnIndex("FacebookUserID"));
            user.Gender = cursor.getString(cursor.getColumnIndex("Gender"));
            user.Latitude = cursor.getString(cursor.getColumnIndex("Latitude"));
            user.Longitude = cursor.getString(cursor.getColumnIndex("Longitude"));
            // Only these columns are copied into the User; CreateDate, Password, AccessToken and
            // PasswordResetToken are selected but not set on it.
            user.IGuessedCount = cursor.getInt(cursor.getColumnIndex("IGuessedCount"));
            user.GuessedMeCount = cursor.getInt(cursor.getColumnIndex("GuessedMeCount"));
            user.RowVersion = cursor.getInt(cursor.getColumnIndex("RowVersion"));
        }
        cursor.close();

        dbHelper.close();

        return user;
    }

    /**
     * Decodes the picture from a local file path, so this overload may run on the main thread. It
     * returns true whether or not the file could be read.
     */
    public boolean saveProfilePictureFile(String path) {

        Bitmap bmp = BitmapFactory.decodeFile(path);

        saveProfilePictureFile(bmp);

        return true;
    }

    /**
     * Returns true at once; the result says nothing about the download, which ends later in one of
     * the Target callbacks.
     */
    public boolean saveProfilePictureFile(Uri uri) {

        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bmp, Picasso.LoadedFrom from) {

                // Both the success and the failure callbacks remove the Target, so the set holds
                // only loads that are still in progress.
                pendingTargets.remove(this);
                saveProfilePictureFile(bmp);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

                pendingTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // The Target is added before into() is called, so a strong reference already exists by the
        // time Picasso can call back.
        pendingTargets.add(target);
        Picasso.with(this.context).load(uri).into(target);

        return true;
    }

    /**
     * Each call overwrites the same fixed file. Although the name ends in .jpg, the data is
     * written as PNG, for which the quality value of 100 has no effect. A null bitmap, for example
     * when decodeFile could not read the path, throws inside the try block and the exception is
     * swallowed.
     */
    void saveProfilePictureFile(Bitmap picture)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(this.context.getFilesDir() + "/myprofilepicture.jpg");

            picture.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Always returns the same path; the file may not exist yet if no picture has been written.
     */
    public File getProfilePictureFile() {
        File file = new File(this.context.getFilesDir()+"/myprofilepicture.jpg");

        return file;
    }

    /**
     * The caller's ContentValues are applied to the row with that Id, and any failure is
     * swallowed.
     */
    public void saveAdditionalData(int userId, ContentValues values) {

        dbHelper.openAsWritable();

        try {
            String selection = "Id = ?";
            String[] selectionArgs = {String.valueOf(userId)};

            dbHelper.database.update("User", values, selection, selectionArgs);
        }
        catch (Exception ex)
        {}

        dbHelper.close();
    }

    /**
     * Deletes every row in User, not just the current user's row.
     */
    public void logOut() {
        dbHelper.openAsWritable();

        dbHelper.database.delete("User", null, null);

        dbHelper.close();
    }
}
