/*
 * Replaces Robolectric's Toast shadow so getView returns the toast's own view when one is set, and
 * otherwise one TextView that each shadow makes once and keeps.
 */
package jaldanor.youguessme;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * On a device a text toast of an app that targets SDK 23 has its view; Robolectric's toast has
 * none, so this gives it one, as FirstStepActivity expects.
 */
@Implements(Toast.class)
public class DeviceToast extends ShadowToast {
    private View textView;

    @Implementation
    @Override
    protected View getView() {
        // The view is made only on the first call without a set view and is returned on every
        // later one.
        if (super.getView() != null) {
            return super.getView();
        }
        if (textView == null) {
            textView = new TextView(RuntimeEnvironment.getApplication());
        }
        return textView;
    }
}
