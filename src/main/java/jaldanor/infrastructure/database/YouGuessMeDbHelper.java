/*
 * Opens and versions the local SQLite database through SQLiteOpenHelper, creating the User and
 * UserAnswer tables on first use and running the contract's upgrade scripts when the version
 * grows. openAsWritable or openAsReadable stores a handle in the public database field for other
 * code to query, and close closes that handle, so one of the open methods must run before close.
 */
package jaldanor.infrastructure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.Pair;

public class YouGuessMeDbHelper extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "YouGuessMe.db";

    public YouGuessMeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(YouGuessMeContract.User.SQL_CREATE_ENTRIES);
        db.execSQL(YouGuessMeContract.UserAnswer.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Run every upgrade script introduced after the old version
        for(Pair<Integer, String> scriptItem : YouGuessMeContract.UpgradeScriptList) {
            // newVersion is ignored; for example, with oldVersion 1 and scripts for versions 2 and
            // 3, both scripts run, in list order.
            if(scriptItem.first > oldVersion) {
                db.execSQL(scriptItem.second);
            }
        }
    }

    public void openAsWritable() {
        database = getWritableDatabase();
    }
    public void openAsReadable() {
        database = getReadableDatabase();
    }

    @Override
    public void close() {
        database.close();
    }
}
