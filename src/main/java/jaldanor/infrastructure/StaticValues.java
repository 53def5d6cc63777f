/*
 * Keeps one process-wide instance that reads and writes login values in a private shared
 * preferences file and caches the current User in memory. Every getter and setter reopens the
 * preferences file named by R.string.preference_file_key and takes its key from a string resource.
 * Values therefore persist across launches, while the instance itself holds only the context and
 * the cached user. getCurrentUser fills the cached user lazily, and only resetCurrentUser clears
 * it.
 */
package jaldanor.infrastructure;

import android.content.Context;
import android.content.SharedPreferences;

import jaldanor.controller.UserController;
import jaldanor.model.dbmodel.User;
import jaldanor.youguessme.R;

/**
 * Provides static values within the application,
 * backed by the shared preferences file
 */
public class StaticValues {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static StaticValues instance = null;

    /**
     * The context from the first getInstance call; contexts passed to later calls are ignored, so
     * every preference and resource lookup goes through this one.
     */
    Context context;
    /**
     * Cache for getCurrentUser; null means the user is not loaded yet or was reset.
     */
    User currentUser;

    public static StaticValues getInstance(Context context) {
        if(instance == null) {
            instance = new StaticValues(context);
        }
        return instance;
    }
    protected StaticValues(Context context) {
        this.context = context;
    }

    public Integer getUserId() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int value = sharedPref.getInt(context.getString(R.string.userId), 0);
        // Zero doubles as the absent marker: a missing key yields the default 0, which maps to
        // null, and a stored id of 0 also reads back as null.
        return value == 0 ? null : value;
    }
    public void setUserId(Integer value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // Null is written as 0 so that getUserId turns it back into null; for example,
        // setUserId(null) followed by getUserId() gives null.
        editor.putInt(context.getString(R.string.userId), value != null ? value : 0);
        // commit writes synchronously before returning.
        editor.commit();
    }
    public String getUsername() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Returns null when no username was ever stored; the other string getters behave the same
        // way.
        return sharedPref.getString(context.getString(R.string.username),null);
    }
    public void setUsername(String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.username),value);
        editor.commit();
    }
    public String getPassword() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(context.getString(R.string.password),null);
    }
    public void setPassword(String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.password),value);
        editor.commit();
    }
    public String getFacebookUserId() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(context.getString(R.string.facebookUserId),null);
    }
    public void setFacebookUserId(String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.facebookUserId),value);
        editor.commit();
    }
    public String getOAuthToken() {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(context.getString(R.string.oAuthToken),null);
    }
    public void setOAuthToken(String value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(context.getString(R.string.oAuthToken),value);
        editor.commit();
    }
    public int getRequiredAnswerCount() {
        // Read from a string resource and parsed on every call; a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(context.getString(R.string.requiredQuestionCount));
    }
    public User getCurrentUser() {
        UserController userController = new UserController(context);
        // Only the first call after creation or after resetCurrentUser asks UserController; later
        // calls return the cached object even if the stored data has changed.
        if(currentUser == null) {
            currentUser = userController.getCurrentUser();
        }
        return  currentUser;
    }

    public void resetCurrentUser() {
        // Makes the next getCurrentUser call load the user again through UserController.
        currentUser = null;
    }
}
