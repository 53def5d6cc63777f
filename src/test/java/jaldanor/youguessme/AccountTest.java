/*
 * Drives the login screens end to end against the YouGuessMeServer that AppTestBase starts. It
 * covers three-step sign-up, sign-in by password, by a stored session and by Facebook, and the
 * forgotten-password screen. Each test types into views and clicks, then uses follow or waitFor to
 * run the main looper until the app's server callbacks arrive. It then checks what the app shows
 * or keeps in StaticValues and what the server's users map now holds. The server lives for the
 * whole run, so every username comes from unique to keep tests from colliding.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;

import jaldanor.controller.UserAnswerController;
import jaldanor.controller.UserController;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.model.dbmodel.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.YouGuessMeServer;

public class AccountTest extends AppTestBase {

    /**
     * Fetched again on every call because resetApp clears StaticValues' instance before each test,
     * so a reference kept across tests would point at an old object.
     */
    StaticValues values() {
        return StaticValues.getInstance(RuntimeEnvironment.getApplication());
    }

    YouGuessMeServer.User serverUser(String username) {
        // Scans every server user for an exact username match and returns null when none has it,
        // which the refusal tests use to prove nothing was registered.
        return server.users.values().stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    /**
     * Walks all three sign-up steps with the fixed name "Ada" and surname "Lovelace". A Next click
     * moves on only if the app accepts that step, so after a refusal the later typing lands on a
     * layout that is not shown.
     */
    void signUpSteps(LoginActivity login, String email, String username, String password, String confirm) {
        click(login, R.id.buttonNavSignUp);
        type(login, R.id.textSignUpEMail, email);
        click(login, R.id.buttonSignUpStep1Next);
        type(login, R.id.textSignUpUsername, username);
        type(login, R.id.textSignUpName, "Ada");
        type(login, R.id.textSignUpSurname, "Lovelace");
        click(login, R.id.buttonSignUpStep2Next);
        type(login, R.id.textSignUpPassword, password);
        type(login, R.id.textSignUpConfirmPassword, confirm);
        click(login, R.id.buttonSignUpStep3Next);
    }

    @Test
    public void signUpSignsInAndSendsTheIncompleteUserToGettingStarted() throws Exception {
        // A complete user exists so the main screen has a person to offer for guessing, which the
        // wait on currentGuessPerson below needs.
        newUser(unique("other"), "Other", 1);
        String username = unique("ada");
        LoginActivity login = start(LoginActivity.class);
        signUpSteps(login, username + "@example.org", username, "pw", "pw");

        MainActivity main = (MainActivity) follow(login, MainActivity.class);
        YouGuessMeServer.User user = serverUser(username);
        // The id the app stored must be the id the server gave the new row, and the local user
        // must carry the name typed in step two.
        assertEquals(user.id, (int) values().getUserId());
        assertNotNull(values().getOAuthToken());
        assertEquals("Ada", new UserController(main).getCurrentUser().Name);

        // The answer button must be enabled and a guess person loaded before the tap; the new user
        // has answered nothing, so the tap must lead to FirstStepActivity.
        waitFor(() -> main.findViewById(R.id.buttonAnswer1).isEnabled() && main.currentGuessPerson != null);
        click(main, R.id.buttonAnswer1);
        follow(main, FirstStepActivity.class);
    }

    @Test
    public void signUpStepsRefuseMissingOrWrongInput() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.buttonNavSignUp);
        // Next with an empty address is refused on the spot with the required-field toast, before
        // any request is made.
        click(login, R.id.buttonSignUpStep1Next);
        assertEquals(login.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        type(login, R.id.textSignUpEMail, "no-at-sign");
        click(login, R.id.buttonSignUpStep1Next);
        assertEquals(login.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());
        // After both refusals the first step is still the visible one.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutSignUpStep1).getVisibility());

        // A fresh LoginActivity starts the second case on step one; the passwords "one" and "two"
        // differ, so step three stays shown and the server never gets the user.
        LoginActivity second = start(LoginActivity.class);
        String username = unique("pw");
        signUpSteps(second, username + "@example.org", username, "one", "two");
        assertEquals(View.VISIBLE, second.findViewById(R.id.layoutSignUpStep3).getVisibility());
        assertNull(serverUser(username));
    }

    @Test
    public void signUpWithAnEMailOrUsernameUsedBeforeShowsStepOneAgain() throws Exception {
        String used = unique("used");
        // newUser builds each user's address from the username, so this address is taken while the
        // username below is new; an answer of 0 only registers.
        newUser(used, "Used", 0);
        LoginActivity login = start(LoginActivity.class);
        signUpSteps(login, used + "@example.org", unique("new"), "pw", "pw");

        // The sign-up layout is visible again only once the server's refusal has come back, so the
        // checks wait for it.
        waitFor(() -> login.findViewById(R.id.layoutSignUp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, login.findViewById(R.id.layoutSignUpStep1).getVisibility());
        assertEquals(login.getString(R.string.EMailIsUsedBefore_Message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        LoginActivity second = start(LoginActivity.class);
        // The second case is the other way round, with a new address and a taken username, and it
        // gets the general sign-up failure toast instead.
        signUpSteps(second, unique("new") + "@example.org", used, "pw", "pw");
        waitFor(() -> second.findViewById(R.id.layoutSignUp).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, second.findViewById(R.id.layoutSignUpStep1).getVisibility());
        assertEquals(second.getString(R.string.SignUpFailed_Message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInOpensMain() throws Exception {
        String username = unique("sig");
        // An answer of 1 makes a complete user with six answered questions.
        newUser(username, "Sig", 1);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.textSignInUsername, username);
        type(login, R.id.textSignInPassword, PASSWORD);
        click(login, R.id.buttonSignIn);

        follow(login, MainActivity.class);
        assertTrue(RestHelper.getInstance().isAuthenticated);
        // The six answers newUser sent must have been fetched into the local store for the
        // signed-in id.
        assertEquals(6, new UserAnswerController(login).getUserAnswerCount(values().getUserId()));
    }

    @Test
    public void signInRefusesAnEmptyOrWrongPassword() throws Exception {
        String username = unique("wrong");
        newUser(username, "Wrong", 0);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.textSignInUsername, username);
        // With no password typed the app refuses locally and shows the invalid-password toast.
        click(login, R.id.buttonSignIn);
        assertEquals(login.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.textSignInPassword, "not-it");
        click(login, R.id.buttonSignIn);
        // After the spinner hides, the sleep and one more looper run (waitFor with a true
        // condition idles once for 50 ms) let any late callback land before checking that no token
        // was kept and no screen started.
        waitFor(() -> login.findViewById(R.id.progressBar).findViewById(R.id.layoutProgress).getVisibility() == View.GONE);
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(values().getOAuthToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedSessionSignsInByItself() throws Exception {
        String username = unique("back");
        // An answer of 2 makes a complete user whose answers all pick the second choice.
        int id = newUser(username, "Back", 2);
        // Only the stored id, username and password are given; LoginActivity must sign in and move
        // on to MainActivity without any typing.
        MainActivity main = startSignedIn(username, id);

        assertNotNull(values().getOAuthToken());
        User user = new UserController(main).getCurrentUser();
        assertEquals("Back", user.Name);
        assertEquals(6, new UserAnswerController(main).getUserAnswerCount(id));
        // A user with details and six answers counts as available for any action.
        assertTrue(user.IsUserAvailableForAnyAction(main));
    }

    @Test
    public void storedUserIsFetchedOnlyWhenTheServerHasANewerRowVersion() throws Exception {
        String username = unique("rv");
        int id = newUser(username, "Server", 0);
        User local = new User();
        local.ID = id;
        local.Name = "Local";
        // With the server's own row version the stored "Local" copy counts as current, so signing
        // in must not overwrite it with the server's "Server" name.
        local.RowVersion = serverUser(username).rowVersion;
        UserController users = new UserController(RuntimeEnvironment.getApplication());
        users.saveUser(local);
        startSignedIn(username, id);
        assertEquals("Local", users.getCurrentUser().Name);

        // Lowering the stored RowVersion by one (say server 5, local 4) makes the server newer, so
        // the next sign-in must fetch the row and bring back "Server".
        ContentValues older = new ContentValues();
        older.put("RowVersion", local.RowVersion - 1);
        users.saveAdditionalData(id, older);
        // Dropping the cached user and all singletons makes the second start read the stored row
        // again instead of a copy in memory.
        values().resetCurrentUser();
        resetApp();
        startSignedIn(username, id);
        assertEquals("Server", users.getCurrentUser().Name);
    }

    @Test
    public void aStoredSessionWhoseServerCannotBeReachedShowsSignInAgain() throws Exception {
        String username = unique("down");
        int id = newUser(username, "Down", 1);
        User local = new User();
        local.ID = id;
        new UserController(RuntimeEnvironment.getApplication()).saveUser(local);
        values().setUserId(id);
        values().setUsername(username);
        values().setPassword(PASSWORD);
        // The row-version request now fails at the server; the finally block empties the set so
        // later tests, which share the server, can reach it again.
        server.unreachable.add("api/user/getRowVersion");
        try {
            LoginActivity login = start(LoginActivity.class);
            waitFor(() -> login.findViewById(R.id.layoutSignIn).getVisibility() == View.VISIBLE);
            // On failure the spinner must be gone and the sign-in form shown again; the toast text
            // is compared literally.
            assertEquals(View.GONE, login.findViewById(R.id.progressBar).findViewById(R.id.layoutProgress).getVisibility());
            assertEquals("There is no server access. Please try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            server.unreachable.clear();
        }
    }

    @Test
    public void facebookSignInMakesTheUserOnceAndOpensMain() throws Exception {
        String facebookId = unique("fb");
        // The account and profile the login manager hands back when the Facebook button is
        // clicked; the profile id also serves as the username.
        LoginManager.getInstance().setAccountForLogIn(new AccessToken("fb-token"), new Profile(facebookId, "Face", "Book"));
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.layoutFBLoginButton);

        follow(login, MainActivity.class);
        // The user is looked up by the Facebook id, since that is the username it was registered
        // under, and the name comes from the profile's first name.
        YouGuessMeServer.User user = serverUser(facebookId);
        assertEquals(facebookId, user.facebookUserId);
        assertEquals("Face", user.name);
        assertEquals(facebookId, values().getFacebookUserId());
        assertEquals(user.id, (int) values().getUserId());
        assertNotNull(values().getOAuthToken());
    }

    @Test
    public void facebookSignInWithNoAccountIsCancelled() throws Exception {
        // resetApp left no Facebook account set, so the click must change neither the server's
        // user count nor the stored Facebook id.
        int usersBefore = server.users.size();
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.layoutFBLoginButton);
        // The sleep and one looper run give a late callback the chance to start a screen before
        // the check that none did.
        Thread.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(usersBefore, server.users.size());
        assertNull(values().getFacebookUserId());
    }

    @Test
    public void forgotPasswordSendsTheMailForAKnownAddress() throws Exception {
        String username = unique("forgot");
        newUser(username, "Forgot", 0);
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.buttonForgotPassword);
        ForgotPasswordActivity forgot = (ForgotPasswordActivity) follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.textEMail, username + "@example.org");
        click(forgot, R.id.buttonSendPassword);

        // The success toast comes after the server's reply; the address field is then emptied and
        // the server holds a reset token for that user.
        waitFor(() -> "Please check your e-mail inbox".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) forgot.findViewById(R.id.textEMail)).getText().toString());
        assertNotNull(serverUser(username).passwordResetToken);
    }

    @Test
    public void forgotPasswordRefusesEmptyInvalidAndUnknownAddresses() throws Exception {
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        // Three refusals in turn: an empty field gives the required toast, "nobody" the
        // invalid-address toast, and an unknown address a toast matched only by its opening words.
        click(forgot, R.id.buttonSendPassword);
        assertEquals(forgot.getString(R.string.error_field_required), ShadowToast.getTextOfLatestToast());
        type(forgot, R.id.textEMail, "nobody");
        click(forgot, R.id.buttonSendPassword);
        Thread.sleep(200);
        waitFor(() -> true);
        assertEquals(forgot.getString(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.textEMail, unique("nobody") + "@example.org");
        click(forgot, R.id.buttonSendPassword);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("The e-mail address you entered is not found"));
    }
}
