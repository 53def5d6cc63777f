/*
 * isInternetAvailable returns true for every context without inspecting it.
 */
package jaldanor.infrastructure;

import android.content.Context;

public class SystemHelpers {
    public static boolean isInternetAvailable(Context context) {
        return true;
    }
}
