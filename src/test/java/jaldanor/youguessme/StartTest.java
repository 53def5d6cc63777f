/*
 * Checks the launcher with no stored session. Sign-in and the Facebook button show, sign-up is
 * hidden and the action bar exists. After a short wait no other screen has started and no user was
 * created on the server.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsSignInAndAsksNothingWithoutSession() throws Exception {
        // The user count is taken before launch, so any sign-up call the launcher made would show
        // as a difference.
        int usersBefore = server.users.size();
        LoginActivity login = start(LoginActivity.class);

        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutSignIn).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layoutSignUp).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutFBLoginButton).getVisibility());
        assertNotNull(((AppCompatActivity) login).getSupportActionBar());
        // Background start-up work gets time to run before the test checks that nothing was
        // launched.
        Thread.sleep(200);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(usersBefore, server.users.size());
    }
}
