// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
