/*
 * Gives every Robolectric test one shared YouGuessMeServer on loopback and a fresh app state per
 * test. resetApp clears the app's singletons and Facebook state before each test, and
 * closeActivities ends every activity that start recorded after it. waitFor is the common way to
 * let the app's asynchronous work finish: it advances the main looper in steps until a condition
 * holds. api, tokenOf and newUser talk to the server over HTTP as another client would, to seed
 * users. start, follow and startSignedIn then drive the app's screens against those users.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.RestUploadHelper;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import server.YouGuessMeServer;

/**
 * Starts the server stand-in once on loopback and points the app at it, and gives each test fresh
 * app singletons, so every test begins as a new start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Every user newUser registers gets this password, and tokenOf and startSignedIn rely on it.
     */
    static final String PASSWORD = "secret";
    /**
     * Set when the class is initialized, so the server and all the users it holds outlive each
     * single test.
     */
    static final YouGuessMeServer server = startServer();
    /**
     * Only ever incremented and never reset, so unique never repeats a counter value within a run.
     */
    static int userCount = 0;

    static YouGuessMeServer startServer() {
        try {
            // Port 0 lets the system pick a free port, which getPort reports; the base URL
            // property that api reads is set before any request is made.
            YouGuessMeServer started = new YouGuessMeServer(0);
            System.setProperty("youguessme.restUrl", "http://127.0.0.1:" + started.getPort() + "/");
            return started;
        } catch (Exception e) {
            // The checked failure is wrapped because it is thrown while the static field is
            // initialized.
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetApp() throws Exception {
        // Frames come only as the clock moves on: the spinner's animation and MainActivity's
        // layout listener start a new frame from each frame, which would never let the looper idle.
        ShadowChoreographer.setPaused(true);
        // Clears the private static "instance" field of each class, so the next getInstance builds
        // a new object; if a class has no such field, getDeclaredField throws and every test
        // fails.
        for (Class<?> type : new Class<?>[]{StaticValues.class, RestHelper.class, RestUploadHelper.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Picasso's singleton is cleared the same way, so each test gets a new instance.
        java.lang.reflect.Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        // Clears the Facebook account, token and profile a previous test may have set, so no test
        // signs in through Facebook unless it sets an account itself.
        LoginManager.getInstance().setAccountForLogIn(null, null);
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive. */
    static void waitFor(BooleanSupplier condition) {
        // Allows 10 seconds of real time. Each round runs the main looper 50 ms forward before
        // checking, so a condition that is already true still costs one looper run. The 10 ms
        // sleep gives other threads, such as HTTP calls, time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Static and shared by the whole class; it is emptied after every test.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // No frame may be due while the activity is made, as none is on a device before it is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // setup takes the activity through create, start, resume and visible, so its layout and
        // listeners are in place when the test gets it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Ends the test's screens as Android would, so that none of them acts on in a later test. */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            try {
                // An activity that has already finished or been destroyed makes the chain throw,
                // which is ignored so the remaining controllers are still ended.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        started.clear();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Waits for the activity to start another one, and starts that one as Android would. */
    static Activity follow(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // hands each started intent out only once, so it could not be asked for again.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The message of a failed assertion is the class that was actually started.
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        return start(expected, next[0]);
    }

    static String unique(String name) {
        // The pre-incremented counter plus nanoTime keeps names apart, e.g. "ada" with the counter
        // at 2 gives "ada3_" followed by the current nanoTime.
        return name + (++userCount) + "_" + System.nanoTime();
    }

    /** The action bar's menu, which BaseActivity makes on a coming frame, showing home on every screen. */
    static Menu menu(Activity activity) {
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        // The action bar showing home is the sign that BaseActivity's frame has run, so the
        // toolbar's menu is filled only after this wait.
        waitFor(() -> (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Signs in by the stored session and opens Profile from the main screen's menu. */
    static ProfileActivity openProfile(String username, int id) {
        MainActivity main = startSignedIn(username, id);
        // Both menu items must exist before the profile item is clicked.
        assertTrue(menu(main).findItem(R.id.action_messages) != null);
        assertTrue(menu(main).findItem(R.id.action_profile) != null);
        shadowOf(main).clickMenuItem(R.id.action_profile);
        ProfileActivity profile = (ProfileActivity) follow(main, ProfileActivity.class);
        // Waits for the profile screen's own action bar before the caller uses it.
        menu(profile);
        return profile;
    }

    static void click(Activity activity, int id) {
        // performClick returns false when the view has no click listener, so clicking a view
        // without one fails the test.
        assertTrue(activity.findViewById(id).performClick());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A call to the server stand-in as another client would make it; returns the body. */
    static String api(String path, String token, String json) throws Exception {
        // Every request goes to the base URL that startServer put into the system property.
        Request.Builder request = new Request.Builder().url(System.getProperty("youguessme.restUrl") + path);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        if (json != null) {
            // A body starting with "grant_type" is sent form-encoded as a token request and any
            // other body as JSON; with no body the request stays a GET.
            request.post(RequestBody.create(MediaType.parse(json.startsWith("grant_type") ? "application/x-www-form-urlencoded" : "application/json"), json));
        }
        // The whole body is read as text with no check of the status, so an error reply comes back
        // to the caller as its body.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    static String tokenOf(String username) throws Exception {
        // The username goes into the form unencoded, so it must hold only characters that need no
        // escaping, as unique's letters, digits and underscore do.
        String body = api("token", null, "grant_type=password&username=" + username + "&password=" + PASSWORD);
        return json(body).get("access_token").getAsString();
    }

    static JsonObject json(String body) {
        return new JsonParser().parse(body).getAsJsonObject();
    }

    /**
     * Registers a user on the server; with an answer of 1 or 2 it is complete: a picture, gender,
     * birth date and the first six questions of the bank answered, all with that answer.
     */
    static int newUser(String username, String name, int answer) throws Exception {
        // The JSON is built by joining strings, so names containing quotes would break it; the
        // address is the username with a fixed domain, which the account tests rely on.
        api("api/user/register", null, "{\"Username\":\"" + username + "\",\"Name\":\"" + name + "\",\"Surname\":\"S\",\"EMail\":\""
                + username + "@example.org\",\"Password\":\"" + PASSWORD + "\"}");
        String token = tokenOf(username);
        // The user's id is taken from the sign-in reply's UserId field.
        int id = json(api("api/user/signIn", null, "{\"Username\":\"" + username + "\",\"Password\":\"" + PASSWORD + "\"}")).get("UserId").getAsInt();
        if (answer != 0) {
            // Details are given only for a complete user; an answer of 0 leaves a bare
            // registration.
            api("api/user/updateUser", token, "{\"Name\":\"" + name + "\",\"Surname\":\"S\",\"Gender\":\"f\",\"BirthDate\":\"1990-05-05T00:00:00\",\"ProfilePicture\":\"seed.png\"}");
            // Asks for six questions with none excluded and sets "Answer1Selected" or
            // "Answer2Selected" to true on each, e.g. an answer of 2 marks the second choice on
            // all six, before sending them back together.
            JsonArray questions = new JsonParser().parse(api("api/user/getQuestionForMe", token, "{\"ExceptIdCollection\":[],\"Count\":6}")).getAsJsonArray();
            for (JsonElement question : questions) {
                question.getAsJsonObject().addProperty("Answer" + answer + "Selected", true);
            }
            api("api/user/answerTheQuestions", token, questions.toString());
        }
        return id;
    }

    /** Stores the session of a user, as a former sign-in left it, and starts the app. */
    static MainActivity startSignedIn(String username, int userId) {
        StaticValues values = StaticValues.getInstance(RuntimeEnvironment.getApplication());
        values.setUserId(userId);
        values.setUsername(username);
        values.setPassword(PASSWORD);
        // follow asserts that the login screen, from the stored session alone, started
        // MainActivity, and returns that started screen.
        return (MainActivity) follow(start(LoginActivity.class), MainActivity.class);
    }
}
