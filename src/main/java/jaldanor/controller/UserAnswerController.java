/*
 * Stores and reads a user's question answers in the local SQLite table "UserAnswer" through the db
 * helper. Each method opens the helper, runs its own statements and closes it again, so no
 * connection stays open between calls. insertUserAnswers replaces a user's stored answers by
 * deleting them before inserting. The count and row-version readers return 0 when no row matches.
 */
package jaldanor.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import jaldanor.infrastructure.database.YouGuessMeDbHelper;
import jaldanor.model.datatransferobject.UserAnswerQuestionVM;

public class UserAnswerController {

    YouGuessMeDbHelper dbHelper;
    Context context;

    public UserAnswerController(Context context) {
        dbHelper = new YouGuessMeDbHelper(context);
        this.context = context;
    }

    /**
     * The id is joined into the WHERE clause as an int, and every UserAnswer row with that UserId
     * is removed.
     */
    public void deleteUserAnswersByUserId(int UserId)
    {
        dbHelper.openAsWritable();

        dbHelper.database.delete("UserAnswer", "UserId=" + String.valueOf(UserId), null);

        dbHelper.close();
    }

    public void insertUserAnswers(List<UserAnswerQuestionVM> answers) {

        // An empty list changes nothing, so the rows already stored for the user stay.
        if (answers.size() > 0) {

            // Only the first item's UserID is used to clear old rows, so re-saving a user's set
            // replaces it instead of duplicating it; items carrying a different UserID are
            // inserted without their old rows being cleared.
            deleteUserAnswersByUserId(answers.get(0).UserID);

            // The helper has to be reopened here because deleteUserAnswersByUserId closes it
            // before returning.
            dbHelper.openAsWritable();

            for (UserAnswerQuestionVM item : answers) {

                ContentValues values = new ContentValues();
                values.put("Answer1ID", item.Answer1ID);
                // The boolean flags are stored as 1 or 0, and getUserAnswers reads them back by
                // comparing with 1.
                values.put("Answer1Selected", item.Answer1Selected);
                values.put("Answer1Text", item.Answer1Text);
                values.put("Answer2ID", item.Answer2ID);
                values.put("Answer2Selected", item.Answer2Selected);
                values.put("Answer2Text", item.Answer2Text);
                values.put("QuestionId", item.QuestionID);
                values.put("QuestionText", item.QuestionText);
                values.put("RowVersion", item.RowVersion);
                values.put("UserId", item.UserID);

                dbHelper.database.insert("UserAnswer",null,values);
            }

            dbHelper.close();
        }
    }

    public int getUserAnswerCount(int userId)
    {

        int result = 0;

        dbHelper.openAsReadable();

        Cursor cursorCount = dbHelper.database.rawQuery
                ("SELECT COUNT(1) FROM UserAnswer WHERE UserId="+String.valueOf(userId), null);

        if(cursorCount.moveToFirst()) {
            result = cursorCount.getInt(0);
        }
        cursorCount.close();

        dbHelper.close();

        return result;

    }

    /**
     * LIMIT 1 with no ORDER BY returns the RowVersion of one matching row, with no guarantee which
     * one; the result is 0 when the user has no rows.
     */
    public int getAnyRowVersionByUserId(int userId)
    {

        int result = 0;

        dbHelper.openAsReadable();

        Cursor cursorRowVersion = dbHelper.database.rawQuery
                ("SELECT RowVersion FROM UserAnswer WHERE UserId="+String.valueOf(userId)+" LIMIT 1", null);

        if(cursorRowVersion.moveToFirst()) {
            result = cursorRowVersion.getInt(0);
        }
        cursorRowVersion.close();

        dbHelper.close();

        return result;
    }

    public ArrayList<UserAnswerQuestionVM> getUserAnswers(int userId) {

        ArrayList<UserAnswerQuestionVM> result = new ArrayList<>();

        String selection = "UserId = ?";

        String[] selectionArgs = {String.valueOf(userId)};

        dbHelper.openAsReadable();

        Cursor cursor = dbHelper.database.query(
                "UserAnswer",   // The table to query
                new String[] {"QuestionId", "QuestionText", "UserId", "RowVersion", "Answer1ID",
                    "Answer1Text", "Answer1Selected", "Answer2ID", "Answer2Text", "Answer2Selected"},  // The array of columns to return (pass null to get all)
                selection,            // The columns for the WHERE clause
                selectionArgs,        // The values for the WHERE clause
                null,                 // don't group the rows
                null,                 // don't filter by row groups
                null                  // The sort order
        );

        // The cursor starts before the first row, so this loop visits every row; an empty result
        // gives an empty list.
        while (cursor.moveToNext()) {
            UserAnswerQuestionVM row = new UserAnswerQuestionVM();
            row.QuestionID = cursor.getInt(cursor.getColumnIndex("QuestionId"));
            row.QuestionText = cursor.getString(cursor.getColumnIndex("QuestionText"));
            row.UserID = cursor.getInt(cursor.getColumnIndex("UserId"));
            row.RowVersion = cursor.getInt(cursor.getColumnIndex("RowVersion"));
            row.Answer1ID = cursor.getInt(cursor.getColumnIndex("Answer1ID"));
            row.Answer1Text = cursor.getString(cursor.getColumnIndex("Answer1Text"));
            // A stored 1 maps to true and any other value maps to false.
            row.Answer1Selected = (cursor.getInt(cursor.getColumnIndex("Answer1Selected"))==1);
            row.Answer2ID = cursor.getInt(cursor.getColumnIndex("Answer2ID"));
            row.Answer2Text = cursor.getString(cursor.getColumnIndex("Answer2Text"));
            row.Answer2Selected = (cursor.getInt(cursor.getColumnIndex("Answer2Selected"))==1);

            result.add(row);
        }
        cursor.close();

        dbHelper.close();

        return result;
    }

}
