// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app calls, no network.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        // The stand-in's login answers at once, so no activity result is ever its own.
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
