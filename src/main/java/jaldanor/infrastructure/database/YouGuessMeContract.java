/*
 * Defines the local SQLite schema as constants, with one nested holder per table giving its name,
 * its column names and prebuilt CREATE and DROP statements. Each CREATE statement is built by
 * string concatenation from the shared type and separator fragments, so renaming a column constant
 * also changes the generated SQL. The holders implement BaseColumns to inherit _ID, which serves
 * as each table's integer primary key. The database helper's onUpgrade walks UpgradeScriptList to
 * migrate older databases.
 */
package jaldanor.infrastructure.database;

import android.provider.BaseColumns;
import android.support.v4.util.Pair;

import java.util.ArrayList;

public class YouGuessMeContract {

    /**
     * Pairs of (schema version, SQL statement); onUpgrade runs every statement whose version is
     * greater than the installed one, in list order.
     */
    public static final ArrayList<Pair<Integer, String>> UpgradeScriptList;
    /**
     * Type fragments begin with a space so they can follow a column name directly; for example,
     * "Name" + TEXT_TYPE gives "Name TEXT".
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INTEGER_TYPE = " INTEGER";
    /**
     * Goes only between column definitions; the last column of each CREATE statement is followed
     * by " )" instead, so adding a column means putting COMMA_SEP after the previous last one.
     */
    public static final String COMMA_SEP = ",";

    static {
        // The list starts empty, so onUpgrade executes nothing until entries are added here.
        UpgradeScriptList = new ArrayList<Pair<Integer, String>>();
    }

    /**
     * Abstract so that it serves only as a constant holder; the other table classes follow the
     * same pattern.
     */
    public static abstract class User implements BaseColumns {
        public static final String TABLE_NAME = "User";
        /**
         * An integer column separate from the inherited _ID primary key; the table keeps both.
         */
        public static final String COLUMN_NAME_ID = "Id";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_SURNAME = "Surname";
        public static final String COLUMN_NAME_GENDER = "Gender";
        public static final String COLUMN_NAME_PROFILEPICTURE = "ProfilePicture";
        public static final String COLUMN_NAME_FACEBOOKUSERID = "FacebookUserID";
        public static final String COLUMN_NAME_CREATEDATE = "CreateDate";
        public static final String COLUMN_NAME_PASSWORD = "Password";
        public static final String COLUMN_NAME_EMAIL = "EMail";
        public static final String COLUMN_NAME_ACCESSTOKEN = "AccessToken";
        public static final String COLUMN_NAME_BIRTHDATE = "BirthDate";
        public static final String COLUMN_NAME_USERNAME = "Username";
        public static final String COLUMN_NAME_PASSWORDRESETTOKEN = "PasswordResetToken";
        /**
         * Latitude and Longitude are stored as TEXT, not as a numeric type.
         */
        public static final String COLUMN_NAME_LATITUDE = "Latitude";
        public static final String COLUMN_NAME_LONGITUDE = "Longitude";
        public static final String COLUMN_NAME_IGUESSEDCOUNT = "IGuessedCount";
        public static final String COLUMN_NAME_GUESSEDMECOUNT = "GuessedMeCount";
        public static final String COLUMN_NAME_ROWVERSION = "RowVersion";

        /**
         * Not one of the columns declared in SQL_CREATE_ENTRIES below.
         */
        public static final String KEY_ANSWEREDALLQUESTIONS = "AnsweredAllQuestions";
        /**
         * Yields "CREATE TABLE User (_id INTEGER PRIMARY KEY,Id INTEGER,Name TEXT,...,RowVersion
         * INTEGER )", with no spaces after the commas, which SQLite accepts.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + User.TABLE_NAME + " (" +
                User._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        User.COLUMN_NAME_ID + INTEGER_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_SURNAME + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_GENDER + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_PROFILEPICTURE + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_FACEBOOKUSERID + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_CREATEDATE + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_PASSWORD + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_EMAIL + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_ACCESSTOKEN + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_BIRTHDATE + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_USERNAME + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_PASSWORDRESETTOKEN + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_LATITUDE + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_LONGITUDE + TEXT_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_IGUESSEDCOUNT + INTEGER_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_GUESSEDMECOUNT + INTEGER_TYPE + COMMA_SEP +
                        User.COLUMN_NAME_ROWVERSION + INTEGER_TYPE +
                        " )";
        /**
         * IF EXISTS lets the drop run without error on a database where the table was never
         * created.
         */
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + User.TABLE_NAME;
    }

    /**
     * Each row stores one question's id and text together with both options' ids, texts and
     * selected values.
     */
    public static abstract class UserAnswer implements BaseColumns {
        public static final String TABLE_NAME = "UserAnswer";
        public static final String COLUMN_NAME_USERID = "UserId";
        public static final String COLUMN_NAME_QUESTIONID = "QuestionId";
        public static final String COLUMN_NAME_QUESTIONTEXT = "QuestionText";
        public static final String COLUMN_NAME_ANSWER1ID = "Answer1ID";
        public static final String COLUMN_NAME_ANSWER1TEXT = "Answer1Text";
        /**
         * Stored as INTEGER because SQLite has no separate boolean type.
         */
        public static final String COLUMN_NAME_ANSWER1SELECTED = "Answer1Selected";
        public static final String COLUMN_NAME_ANSWER2ID = "Answer2ID";
        public static final String COLUMN_NAME_ANSWER2TEXT = "Answer2Text";
        public static final String COLUMN_NAME_ANSWER2SELECTED = "Answer2Selected";
        public static final String COLUMN_NAME_ROWVERSION = "RowVersion";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + UserAnswer.TABLE_NAME + " (" +
                        UserAnswer._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_USERID + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_QUESTIONID + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_QUESTIONTEXT + TEXT_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER1ID + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER1TEXT + TEXT_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER1SELECTED + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER2ID + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER2TEXT + TEXT_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ANSWER2SELECTED + INTEGER_TYPE + COMMA_SEP +
                        UserAnswer.COLUMN_NAME_ROWVERSION + INTEGER_TYPE +
                        " )";
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + UserAnswer.TABLE_NAME;
    }
    /**
     * Same column layout as GuessedMe; a change to one table's columns does not carry over to the
     * other.
     */
    public static abstract class IGuessed implements BaseColumns {
        public static final String TABLE_NAME = "IGuessed";
        public static final String COLUMN_NAME_USERID = "UserId";
        public static final String COLUMN_NAME_PROFILEPICTURE = "ProfilePicture";
        public static final String COLUMN_NAME_NAME = "Name";
        /**
         * BirthYear is an INTEGER column, while NameAge is TEXT.
         */
        public static final String COLUMN_NAME_BIRTHYEAR = "BirthYear";
        public static final String COLUMN_NAME_NAMEAGE = "NameAge";
        public static final String COLUMN_NAME_TRUECOUNT = "TrueCount";
        public static final String COLUMN_NAME_FALSECOUNT = "FalseCount";

        /**
         * Yields "CREATE TABLE IGuessed (_id INTEGER PRIMARY KEY,UserId INTEGER,ProfilePicture
         * TEXT,Name TEXT,BirthYear INTEGER,NameAge TEXT,TrueCount INTEGER,FalseCount INTEGER )".
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + IGuessed.TABLE_NAME + " (" +
                        IGuessed._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        IGuessed.COLUMN_NAME_USERID + INTEGER_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_PROFILEPICTURE + TEXT_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_BIRTHYEAR + INTEGER_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_NAMEAGE + TEXT_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_TRUECOUNT + INTEGER_TYPE + COMMA_SEP +
                        IGuessed.COLUMN_NAME_FALSECOUNT + INTEGER_TYPE +
                        " )";
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + IGuessed.TABLE_NAME;
    }
    /**
     * Declares the same columns as IGuessed under its own table name.
     */
    public static abstract class GuessedMe implements BaseColumns {
        public static final String TABLE_NAME = "GuessedMe";
        public static final String COLUMN_NAME_USERID = "UserId";
        public static final String COLUMN_NAME_PROFILEPICTURE = "ProfilePicture";
        public static final String COLUMN_NAME_NAME = "Name";
        public static final String COLUMN_NAME_BIRTHYEAR = "BirthYear";
        public static final String COLUMN_NAME_NAMEAGE = "NameAge";
        public static final String COLUMN_NAME_TRUECOUNT = "TrueCount";
        public static final String COLUMN_NAME_FALSECOUNT = "FalseCount";

        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + GuessedMe.TABLE_NAME + " (" +
                        GuessedMe._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_USERID + INTEGER_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_PROFILEPICTURE + TEXT_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_NAME + TEXT_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_BIRTHYEAR + INTEGER_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_NAMEAGE + TEXT_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_TRUECOUNT + INTEGER_TYPE + COMMA_SEP +
                        GuessedMe.COLUMN_NAME_FALSECOUNT + INTEGER_TYPE +
                        " )";
        public static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS " + GuessedMe.TABLE_NAME;
    }
}
