// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    /**
     * Ignores the context and calls back at once, whereas the SDK first sets itself up from that
     * context.
     */
    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        callback.onInitialized();
    }
}
