// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
package com.facebook;

/**
 * Only a message constructor, unlike the SDK's exception, which also takes a cause.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
