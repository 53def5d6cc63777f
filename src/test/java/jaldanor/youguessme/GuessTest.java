/*
 * Tests the person-guessing flow against the test server: passing between people, answering the
 * six questions, the result screen, the profile's guess lists and leaving with a double Back.
 * passTo and answerAll drive MainActivity through its buttons. guess and upload call the REST API
 * directly as a second client, so server state is in place before a screen reads it. Each test
 * makes users under unique names, so other tests' users also sit in the pass queue. That is why
 * passTo searches for a person instead of expecting a fixed order.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import jaldanor.infrastructure.SystemConstants;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class GuessTest extends AppTestBase {

    /** Passes people until the wanted one is shown. */
    static void passTo(MainActivity main, int userId) {
        waitFor(() -> main.currentGuessPerson != null);
        for (int i = 0; i < 500 && main.currentGuessPerson.UserId != userId; i++) {
            // Kept by reference so the wait below detects a new person object, not just a new id.
            Object current = main.currentGuessPerson;
            // Once everyone has been passed, the no-person layout replaces the guess layout and
            // start over is the way on, as
            // passingNeverRepeatsAPersonUntilNoOneIsLeftThenStartsOver shows.
            click(main, shown(main, R.id.layoutNoPerson) ? R.id.buttonStartOver : R.id.buttonPasstoAnother);
            waitFor(() -> main.currentGuessPerson != current || shown(main, R.id.layoutNoPerson));
        }
    }

    /**
     * Six clicks because a guess covers six questions, the same count that guess sends; every
     * question gets the same button.
     */
    static void answerAll(MainActivity main, int button) {
        for (int i = 0; i < 6; i++) {
            click(main, button);
        }
    }

    /** A guess of all six questions, sent as another client would. */
    static void guess(String guesser, int aboutUserId, int answer) throws Exception {
        // The JSON is built by hand. Question q carries answer ids q*100+1 and q*100+2, so
        // question 3 sends 301 and 302. answer 1 selects the first, 2 the second, and any other
        // value selects neither.
        StringBuilder questions = new StringBuilder("[");
        for (int q = 1; q <= 6; q++) {
            questions.append(q > 1 ? "," : "").append("{\"QuestionID\":").append(q).append(",\"Answer1ID\":").append(q * 100 + 1)
                    .append(",\"Answer2ID\":").append(q * 100 + 2).append(",\"Answer1Selected\":").append(answer == 1)
                    .append(",\"Answer2Selected\":").append(answer == 2).append("}");
        }
        // Sent with the guesser's token, so the server records that user as having guessed
        // aboutUserId.
        api("api/guess/insertGuessResult", tokenOf(guesser), "{\"AboutUserId\":" + aboutUserId + ",\"Questions\":" + questions + "]}");
    }

    /** Uploads a picture as the app's upload does, for the user of that name. */
    static void upload(String username) throws Exception {
        // The picture goes in the multipart field "myfile" as image.png, holding
        // GettingStartedTest's PNG bytes.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("myfile", "image.png", RequestBody.create(MediaType.parse("image/png"), GettingStartedTest.PNG)).build();
        // The call is synchronous; closing the response body releases the connection before the
        // test goes on.
        new OkHttpClient().newCall(new Request.Builder().url(SystemConstants.REST_URL + "api/user/uploadprofilepicture")
                .header("Authorization", "Bearer " + tokenOf(username)).post(body).build()).execute().body().close();
    }

    @Test
    public void guessingAPersonShowsTheWinAndMessagingThem() throws Exception {
        String targetName = unique("tina");
        int target = newUser(targetName, "Tina", 1);
        // Tina gets a picture so the guess screen has one to load (checked below).
        upload(targetName);
        String username = unique("gus");
        MainActivity main = startSignedIn(username, newUser(username, "Gus", 1));
        passTo(main, target);
        // The name row shows the name, a comma and then digits, matched loosely so the test does
        // not depend on the current year.
        assertTrue(text(main, R.id.textName).matches("Tina,\\d+"));
        assertEquals("Which do you prefer in the morning?", text(main, R.id.textQuestion));
        assertEquals("Tea", text(main, R.id.buttonAnswer1));
        // The picture arrives after the person is shown, so the test waits for a drawable instead
        // of checking at once.
        waitFor(() -> ((ImageView) main.findViewById(R.id.imageProfilePicture)).getDrawable() != null);

        // The assertions expect each first answer to match Tina's, so six right answers give "You
        // won!", 6 true and 0 false.
        answerAll(main, R.id.buttonAnswer1);
        GuessResultActivity result = (GuessResultActivity) follow(main, GuessResultActivity.class);
        assertEquals("You won!", text(result, R.id.textResult));
        assertEquals("6", text(result, R.id.textTrueCount));
        assertEquals("0", text(result, R.id.textFalseCount));
        assertTrue(shown(result, R.id.buttonSendMessage));

        click(result, R.id.buttonSendMessage);
        // The message screen must be opened for the guessed person, carrying that person's id and
        // first name as extras.
        Intent message = shadowOf(result).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(target, message.getIntExtra("UserId", 0));
        assertEquals("Tina", message.getStringExtra("UserName"));
    }

    @Test
    public void passingHalfwayStartsTheNextPersonAtTheFirstQuestionAndALossHidesMessaging() throws Exception {
        int first = newUser(unique("first"), "First", 2);
        int second = newUser(unique("second"), "Second", 2);
        String username = unique("pat");
        MainActivity main = startSignedIn(username, newUser(username, "Pat", 1));
        passTo(main, first);
        // Two answers are given before passing, to show that partial progress does not carry over
        // to the next person.
        click(main, R.id.buttonAnswer1);
        click(main, R.id.buttonAnswer1);
        click(main, R.id.buttonPasstoAnother);
        // Second was made right after First, and the test expects it to come next in the pass
        // order.
        waitFor(() -> main.currentGuessPerson.UserId == second);
        assertEquals("Which do you prefer in the morning?", text(main, R.id.textQuestion));

        // For Second the first answers are all wrong, so the result is a loss with 0 true and 6
        // false, and messaging is hidden.
        answerAll(main, R.id.buttonAnswer1);
        GuessResultActivity result = (GuessResultActivity) follow(main, GuessResultActivity.class);
        assertEquals("You lost!", text(result, R.id.textResult));
        assertEquals("0", text(result, R.id.textTrueCount));
        assertEquals("6", text(result, R.id.textFalseCount));
        assertFalse(shown(result, R.id.buttonSendMessage));
    }

    @Test
    public void passingNeverRepeatsAPersonUntilNoOneIsLeftThenStartsOver() throws Exception {
        newUser(unique("any"), "Any", 1);
        String username = unique("ron");
        MainActivity main = startSignedIn(username, newUser(username, "Ron", 1));
        Set<Integer> shownIds = new HashSet<>();
        waitFor(() -> main.currentGuessPerson != null);
        while (!shown(main, R.id.layoutNoPerson)) {
            // Set.add returns false for an id already in the set, so any repeat before the queue
            // empties fails here.
            assertTrue(shownIds.add(main.currentGuessPerson.UserId));
            Object current = main.currentGuessPerson;
            click(main, R.id.buttonPasstoAnother);
            waitFor(() -> main.currentGuessPerson != current || shown(main, R.id.layoutNoPerson));
        }
        assertFalse(shown(main, R.id.layoutGuessPerson));
        // Share is clicked with no assertion after it; it only has to work on the empty screen
        // without throwing.
        click(main, R.id.layoutShareOnFacebook);

        click(main, R.id.buttonStartOver);
        waitFor(() -> shown(main, R.id.layoutGuessPerson));
        // After start over the queue begins again, so the person shown must be one already passed.
        assertTrue(shownIds.contains(main.currentGuessPerson.UserId));
    }

    @Test
    public void peopleIGuessedOpenTheirResult() throws Exception {
        String username = unique("ig");
        int me = newUser(username, "Ig", 1);
        int other = newUser(unique("hal"), "Hal", 1);
        // Ig guesses Hal with all first answers before the profile opens, so the list row reads "6
        // true".
        guess(username, other, 1);
        ProfileActivity profile = openProfile(username, me);
        click(profile, R.id.layoutIGuessed);
        IGuessedListActivity list = (IGuessedListActivity) follow(profile, IGuessedListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listviewIGuessed);
        waitFor(() -> rows.getAdapter() != null);
        // Row 0 is Hal because Ig has made only this one guess.
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.textName)).getText().toString().matches("Hal,\\d+"));
        assertEquals("6 true", ((TextView) row.findViewById(R.id.textTrueCount)).getText().toString());

        rows.performItemClick(row, 0, 0);
        GuessResultActivity result = (GuessResultActivity) follow(list, GuessResultActivity.class);
        assertEquals("You won!", text(result, R.id.textResult));
        assertEquals(other, result.userId);
        // Up on the result screen finishes it.
        shadowOf(result).clickMenuItem(android.R.id.home);
        assertTrue(result.isFinishing());
    }

    @Test
    public void peopleWhoGuessedMeOpenTheirResultAndGuessBack() throws Exception {
        String username = unique("me");
        int me = newUser(username, "Me", 1);
        String winnerName = unique("win");
        int winner = newUser(winnerName, "Winner", 1);
        // Winner guesses Me with all first answers, so Me's result reads "Winner won!" with 6
        // true.
        guess(winnerName, me, 1);
        ProfileActivity profile = openProfile(username, me);
        click(profile, R.id.layoutGuessedMe);
        GuessedMeListActivity list = (GuessedMeListActivity) follow(profile, GuessedMeListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listviewGuessedMe);
        waitFor(() -> rows.getAdapter() != null);

        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        GuessedMeResultActivity result = (GuessedMeResultActivity) follow(list, GuessedMeResultActivity.class);
        assertEquals("Winner won!", text(result, R.id.textResult));
        assertEquals("6", text(result, R.id.textTrueCount));

        // Guess back opens MainActivity with the guesser as the current person, so the guess can
        // be returned.
        click(result, R.id.buttonGuessBack);
        MainActivity back = (MainActivity) follow(result, MainActivity.class);
        waitFor(() -> back.currentGuessPerson != null);
        assertEquals(winner, back.currentGuessPerson.UserId);
        // Pass on the same result screen also leads to MainActivity.
        click(result, R.id.buttonPasstoAnother);
        follow(result, MainActivity.class);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeavesTheApp() throws Exception {
        String username = unique("bye");
        MainActivity main = startSignedIn(username, newUser(username, "Bye", 1));
        // The first Back only warns with a toast and opens a three-second window for a second
        // Back.
        main.onBackPressed();
        assertEquals("Press Back again to Exit.", ShadowToast.getTextOfLatestToast());
        // Idling the main looper for 3.1 seconds lets the window expire, so the next Back counts
        // as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        // A first press starts nothing.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // This press comes within the new window, so it starts an intent with the Exit extra set
        // to 1.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(1, exit.getIntExtra("Exit", 0));
        // LoginActivity given that Exit intent finishes at once, closing the app.
        assertTrue(start(LoginActivity.class, exit).isFinishing());
    }
}
