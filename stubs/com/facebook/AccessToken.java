// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    /**
     * Takes only the token string, unlike the SDK's constructor, which also needs app, user and
     * expiry values.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    // Tokens of the stand-in do not expire, so there is nothing to refresh.
    public static void refreshCurrentAccessTokenAsync() {
    }

    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return token;
    }
}
