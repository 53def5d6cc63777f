// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
// A login completes only for the account that a test's own call to setAccountForLogIn gives;
// with none it is cancelled.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private AccessToken accountToken;
    private Profile accountProfile;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setAccountForLogIn(AccessToken accessToken, Profile profile) {
        accountToken = accessToken;
        accountProfile = profile;
    }

    /**
     * The callbackManager is ignored; the SDK routes the login result through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    /**
     * Completes at once, with no login screen and no permission check, unlike the SDK.
     */
    private void logIn() {
        if (accountToken == null || accountProfile == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken.setCurrentAccessToken(accountToken);
        if (callback != null) {
            callback.onSuccess(new LoginResult(accountToken));
        }
        Profile.setCurrentProfile(accountProfile);
    }
}
