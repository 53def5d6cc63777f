// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
// Nothing is posted: with a signed-in account the share succeeds, without one it fails.
package com.facebook.share;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public class ShareApi {
    /**
     * Calls back synchronously; the SDK does so after a network request.
     */
    public static void share(ShareLinkContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onError(new FacebookException("No signed-in Facebook user"));
        } else {
            callback.onSuccess(new Sharer.Result());
        }
    }
}
