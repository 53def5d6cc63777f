/*
 * Tests the profile screens: the local picture and counts refreshed from the server, editing name
 * and birth year, logging out, and Up navigation. State is set up beforehand through the test
 * server, a guess and a file in the app's files folder. Results are checked three ways: in the
 * views, in the server's user record, and in local storage through UserController and
 * StaticValues.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileOutputStream;

import jaldanor.controller.UserController;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AppTestBase {

    @Test
    public void profileShowsTheLocalPictureAndRefreshedCounts() throws Exception {
        String username = unique("pia");
        int me = newUser(username, "Pia", 1);
        String guesser = unique("g");
        newUser(guesser, "G", 1);
        GuessTest.guess(guesser, me, 2);
        // The profile reads its picture from this file in the app's files folder, so writing it
        // first lets the image show without a download.
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "myprofilepicture.jpg"))) {
            out.write(GettingStartedTest.PNG);
        }
        ProfileActivity shown = openProfile(username, me);

        // The title joins name and surname, and users made by newUser have the surname "S" (also
        // checked in the edit test).
        assertEquals("Pia S", shown.getSupportActionBar().getTitle());
        assertEquals("Pia", text(shown, R.id.textName));
        // The guessed-me count starts from local data and is refreshed from the server after G's
        // guess, so the test waits for "1".
        waitFor(() -> "1".equals(text(shown, R.id.textGuessedMeCount)));
        assertEquals("0", text(shown, R.id.textIGuessedCount));
        // The refreshed count is also written back to the stored current user.
        assertEquals(1, new UserController(shown).getCurrentUser().GuessedMeCount);
        waitFor(() -> ((ImageView) shown.findViewById(R.id.imageProfilePicture)).getDrawable() != null);
        assertTrue(menu(shown).findItem(R.id.action_edit) != null);
    }

    @Test
    public void editProfileSavesNameAndBirthYear() throws Exception {
        String username = unique("ed");
        int me = newUser(username, "Ed", 1);
        ProfileActivity profile = openProfile(username, me);
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        ProfileEditActivity edit = (ProfileEditActivity) follow(profile, ProfileEditActivity.class);
        assertTrue(menu(edit).findItem(R.id.action_save) != null);

        assertEquals("Ed", text(edit, R.id.textName));
        assertEquals("S", text(edit, R.id.textSurname));
        assertEquals("1990", text(edit, R.id.textBirthYear));
        SeekBar seekBar = (SeekBar) edit.findViewById(R.id.seekbarBirthYear);
        // The seek bar's progress is the birth year minus (current year - 13) plus 100. Progress
        // 100 thus stands for a person who is 13 this year, and each step is one year. Lowering
        // the progress by 5 turns 1990 into 1985.
        assertEquals(1990 - (DateTime.now().getYear() - 13) + 100, seekBar.getProgress());
        seekBar.setProgress(seekBar.getProgress() - 5);
        assertEquals("1985", text(edit, R.id.textBirthYear));
        type(edit, R.id.textName, "Eddie");

        shadowOf(edit).clickMenuItem(R.id.action_save);
        ProfileActivity saved = (ProfileActivity) follow(edit, ProfileActivity.class);
        menu(saved);
        assertEquals("Eddie S", saved.getSupportActionBar().getTitle());
        assertEquals("Eddie", server.users.get(me).name);
        // The server stores the chosen year as a date on January 1.
        assertTrue(server.users.get(me).birthDate.startsWith("1985-01-01"));
        assertEquals("Eddie", new UserController(saved).getCurrentUser().Name);
    }

    @Test
    public void logOutClearsTheSessionAndANewStartShowsSignIn() throws Exception {
        String username = unique("lou");
        int me = newUser(username, "Lou", 1);
        ProfileActivity profile = openProfile(username, me);
        // The short sleep and the always-true wait let the work started by opening the profile
        // settle before log out.
        Thread.sleep(300);
        waitFor(() -> true);
        click(profile, R.id.buttonLogOut);

        Intent login = shadowOf(profile).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        StaticValues values = StaticValues.getInstance(RuntimeEnvironment.getApplication());
        // Log out clears the stored user id, the cached user and RestHelper's authenticated flag.
        assertNull(values.getUserId());
        assertNull(values.getCurrentUser());
        assertFalse(RestHelper.getInstance().isAuthenticated);

        // After a reset, a fresh launch finds no session, so it shows sign-in and starts no other
        // screen.
        resetApp();
        LoginActivity again = start(LoginActivity.class);
        waitFor(() -> true);
        assertEquals(View.VISIBLE, again.findViewById(R.id.layoutSignIn).getVisibility());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Robolectric keeps no task stack, so Up is seen handled and aimed at the parent screen. */
    @Test
    public void upOnASubPageGoesBackToItsParent() throws Exception {
        String username = unique("up");
        ProfileActivity profile = openProfile(username, newUser(username, "Up", 1));
        click(profile, R.id.layoutIGuessed);
        IGuessedListActivity list = (IGuessedListActivity) follow(profile, IGuessedListActivity.class);
        // The list screen puts no items in the options menu.
        assertEquals(0, menu(list).size());

        // clickMenuItem returning true means the screen handled Up.
        assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
        assertEquals(ProfileActivity.class.getName(), list.getSupportParentActivityIntent().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), profile.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
