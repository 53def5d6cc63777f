/*
 * Tests the getting-started wizard and the answering screen that completes a new user.
 * openGettingStarted signs in a user with no answers and taps an answer, which leads to
 * FirstStepActivity. From there the tests step back and forth, pick a picture from the gallery or
 * the camera, and set gender and birth date. Two content providers give the picker and camera
 * paths a file holding the PNG bytes. The answering tests pass and answer questions until six are
 * sent, then check the server's stored answers and the local count.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import java.io.File;
import java.io.FileOutputStream;

import jaldanor.controller.UserAnswerController;
import jaldanor.controller.UserController;
import jaldanor.infrastructure.StaticValues;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.YouGuessMeServer;

public class GettingStartedTest extends AppTestBase {
    /**
     * These bytes are written as every picked or captured picture file.
     */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);
    /**
     * Static so the provider object that Robolectric creates can read the path; pickFromGallery
     * sets it before the provider is queried.
     */
    static File galleryFile;

    /** The device's gallery, as the chooser's content picker finds it. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query, whatever its Uri or selection, returns one row whose DATA column holds
         * galleryFile's path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{galleryFile.getPath()});
            return cursor;
        }
        /**
         * The type is always "image/png"; insert, delete and update change nothing.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The device's media scanner, which Android asks for a content Uri of the camera's file. */
    public static class MediaScanner extends Gallery {
        /**
         * Any call is answered with a file Uri of its argument under EXTRA_STREAM; the camera test
         * registers it under MediaStore's authority.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
    }

    static File write(File file) throws Exception {
        // Missing parent directories are made first; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PNG);
        }
        return file;
    }

    /** A signed-in user who has done nothing yet taps an answer in MainActivity. */
    FirstStepActivity openGettingStarted(String username) throws Exception {
        // A complete user is made first so there is someone to guess; the signed-in user has an
        // answer of 0, so tapping an answer sends it into the wizard.
        newUser(unique("someone"), "Someone", 1);
        MainActivity main = startSignedIn(username, newUser(username, "Nova", 0));
        waitFor(() -> main.currentGuessPerson != null);
        click(main, R.id.buttonAnswer1);
        return (FirstStepActivity) follow(main, FirstStepActivity.class);
    }

    void pickFromGallery(FirstStepActivity wizard) throws Exception {
        // The picture is written to the cache, the provider is registered for the authority of the
        // Uri returned below, and the chooser result carries that content Uri.
        galleryFile = write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/picked.png"));
        Robolectric.setupContentProvider(Gallery.class, "jaldanor.test.gallery");
        click(wizard, R.id.buttonProfilePictureChange);
        // Picking a picture starts a chooser for a result, which the test answers directly.
        Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(wizard).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://jaldanor.test.gallery/images/1")));
    }

    @Test
    public void gettingStartedFillsEveryStepAndOpensAnswering() throws Exception {
        String username = unique("nova");
        FirstStepActivity wizard = openGettingStarted(username);
        YouGuessMeServer.User user = server.users.get(StaticValues.getInstance(wizard).getUserId());

        // The wizard opens with a "Getting Started" dialog holding four entries, and on the
        // birth-date step, with Next hidden and Previous labelled "Gender".
        ViewGroup list = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Getting Started", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(4, list.getChildCount());
        assertTrue(shown(wizard, R.id.layoutBirthdate));
        assertFalse(shown(wizard, R.id.buttonNext));
        assertEquals("Gender", text(wizard, R.id.buttonPrevious));

        // Two steps back reach the picture step, which is the first step and has no Previous.
        click(wizard, R.id.buttonPrevious);
        click(wizard, R.id.buttonPrevious);
        assertTrue(shown(wizard, R.id.layoutProfilePicture));
        assertFalse(shown(wizard, R.id.buttonPrevious));
        pickFromGallery(wizard);
        // After the upload the wizard moves on to gender; the server, the local user and a local
        // "myprofilepicture.jpg" all hold the picture.
        waitFor(() -> shown(wizard, R.id.layoutGender));
        assertNotNull(user.profilePicture);
        assertTrue(api("uploads/profilepictures/" + user.profilePicture, null, null).length() > 0);
        assertEquals(user.profilePicture, new UserController(wizard).getCurrentUser().ProfilePicture);
        assertTrue(new File(wizard.getFilesDir(), "myprofilepicture.jpg").length() > 0);
        // The picked gallery file is left in place, unlike the camera's file.
        assertTrue(galleryFile.exists());
        assertEquals("Profile Picture", text(wizard, R.id.buttonPrevious));

        click(wizard, R.id.buttonMale);
        // The chosen gender button takes the selected colour and the wizard moves on to the birth
        // date.
        assertEquals(ContextCompat.getColor(wizard, R.color.bg_SelectedButton),
                ((ColorDrawable) wizard.findViewById(R.id.buttonMale).getBackground()).getColor());
        assertTrue(shown(wizard, R.id.layoutBirthdate));

        DatePicker picker = (DatePicker) wizard.findViewById(R.id.datepickerBirthdate);
        // A date 12 years back raises the under-13 toast and Next does not advance; a date 10 days
        // short of 13 years still hides Next.
        DateTime young = DateTime.now().minusYears(12);
        picker.updateDate(young.getYear(), young.getMonthOfYear() - 1, young.getDayOfMonth());
        assertEquals(wizard.getString(R.string.AgeMustBeGreaterThan13), ShadowToast.getTextOfLatestToast());
        click(wizard, R.id.buttonNext);
        assertTrue(shown(wizard, R.id.layoutBirthdate));
        DateTime soon = DateTime.now().minusYears(13).plusDays(10);
        picker.updateDate(soon.getYear(), soon.getMonthOfYear() - 1, soon.getDayOfMonth());
        assertFalse(shown(wizard, R.id.buttonNext));
        // The month is zero-based, so (1995, 2, 20) is 20 March 1995, which the server later
        // stores as "1995-03-20".
        picker.updateDate(1995, 2, 20);
        assertEquals("Answers", text(wizard, R.id.buttonNext));
        click(wizard, R.id.buttonNext);
        assertTrue(shown(wizard, R.id.layoutAnswer));
        assertEquals("Birthdate", text(wizard, R.id.buttonPrevious));

        // Starting the answers sends gender and birth date in one update, so the server's row
        // version rises by exactly one, and the local copy must catch up to it.
        int rowVersion = user.rowVersion;
        click(wizard, R.id.buttonAnswerLetsStart);
        follow(wizard, UserAnswerActivity.class);
        waitFor(() -> user.rowVersion == rowVersion + 1);
        assertEquals("m", user.gender);
        assertTrue(user.birthDate.startsWith("1995-03-20"));
        waitFor(() -> new UserController(wizard).getCurrentUser().RowVersion == user.rowVersion);
    }

    @Test
    public void aPictureFromTheCameraIsUploaded() throws Exception {
        FirstStepActivity wizard = openGettingStarted(unique("cam"));
        // A camera activity the package manager resolves for image capture, so the chooser offers
        // its intent among the initial intents.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(wizard.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Handing over the camera's file goes through the media store, answered here by
        // MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(wizard, R.id.buttonPrevious);
        click(wizard, R.id.buttonPrevious);

        click(wizard, R.id.buttonProfilePictureChange);
        Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
        Parcelable[] cameras = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // The camera writes to the file named by EXTRA_OUTPUT, so the test writes it there and
        // returns no data with the result.
        Uri output = ((Intent) cameras[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()));
        shadowOf(wizard).receiveResult(chooser, Activity.RESULT_OK, null);

        waitFor(() -> shown(wizard, R.id.layoutGender));
        assertNotNull(server.users.get(StaticValues.getInstance(wizard).getUserId()).profilePicture);
        // After the upload the camera's file is deleted.
        assertFalse(new File(output.getPath()).exists());
    }

    /** Answers in the indicator's order, with passes between, until the six are sent. */
    @Test
    public void answeringSixQuestionsCompletesTheUser() throws Exception {
        String username = unique("ans");
        int id = newUser(username, "Ans", 0);
        // The user has gender, birth date and picture but no answers, so only the answering is
        // left.
        api("api/user/updateUser", tokenOf(username), "{\"Name\":\"Ans\",\"Gender\":\"o\",\"BirthDate\":\"1990-01-01T00:00:00\",\"ProfilePicture\":\"p.png\"}");
        // Another complete user is made alongside the answering one.
        newUser(unique("target"), "Target", 1);
        MainActivity main = startSignedIn(username, id);
        UserAnswerActivity answering = start(UserAnswerActivity.class);
        Button[] indicator = new Button[6];
        for (int i = 0; i < 6; i++) {
            // The six indicator buttons are the children of the first child of
            // layoutQuestionIndicator.
            indicator[i] = (Button) ((ViewGroup) ((ViewGroup) answering.findViewById(R.id.layoutQuestionIndicator)).getChildAt(0)).getChildAt(i);
        }
        waitFor(() -> text(answering, R.id.textQuestion).length() > 0);
        assertEquals("Which do you prefer in the morning?", text(answering, R.id.textQuestion));

        click(answering, R.id.buttonAnswer1);
        waitFor(() -> answering.currentQuestion != null);
        click(answering, R.id.buttonAnswer2);
        waitFor(() -> answering.currentQuestion != null);
        // After two answers the first two indicators show answered, the third selected and the
        // fourth unanswered.
        assertEquals(ContextCompat.getColor(answering, R.color.bg_QuestionAnswered), ((ColorDrawable) indicator[1].getBackground()).getColor());
        assertEquals(ContextCompat.getColor(answering, R.color.bg_QuestionSelected), ((ColorDrawable) indicator[2].getBackground()).getColor());
        assertEquals(ContextCompat.getColor(answering, R.color.bg_QuestionUnanswered), ((ColorDrawable) indicator[3].getBackground()).getColor());
        // Eight passes follow, and after them the current question has the ID 3.
        for (int question = 4; question <= 11; question++) {
            click(answering, R.id.buttonPassQuestion);
            waitFor(() -> answering.currentQuestion != null);
        }
        assertEquals(3, answering.currentQuestion.QuestionID);
        for (int i = 0; i < 3; i++) {
            click(answering, R.id.buttonAnswer1);
            waitFor(() -> answering.currentQuestion != null);
        }
        // Three more answers make five; the sixth is sent while answerTheQuestions fails, so the
        // buttons come back enabled with the no-access toast.
        server.unreachable.add("api/user/answerTheQuestions");
        click(answering, R.id.buttonAnswer1);
        waitFor(() -> answering.findViewById(R.id.buttonAnswer1).isEnabled());
        assertEquals("There is no server access. Please try again.", ShadowToast.getTextOfLatestToast());
        server.unreachable.clear();
        // With the server reachable again, the sixth indicator is picked and answered, which sends
        // the answers and returns to MainActivity.
        click(answering, R.id.buttonQuestion5);
        click(answering, R.id.buttonAnswer1);

        follow(answering, MainActivity.class);
        YouGuessMeServer.User user = server.users.get(id);
        // The server holds six answers with QuestionIDs 1 to 6 in order, each with the first
        // choice except the second, which was answered with the second choice.
        assertEquals(6, user.answers.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 1, user.answers.get(i).get("QuestionID").getAsInt());
            assertEquals(i != 1, user.answers.get(i).get("Answer1Selected").getAsBoolean());
        }
        assertEquals(6, new UserAnswerController(answering).getUserAnswerCount(id));
        assertTrue(StaticValues.getInstance(answering).getCurrentUser().IsUserAvailableForAnyAction(answering));
        // Now complete, a tap on the main screen's answer opens no other screen.
        click(main, R.id.buttonAnswer1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An answered question picked again takes the other answer, or is passed for a new one. */
    @Test
    public void anAnsweredQuestionCanBeChangedOrPassed() throws Exception {
        String username = unique("chg");
        // The user has no details and no answers, yet the answering screen still works.
        int id = newUser(username, "Chg", 0);
        startSignedIn(username, id);
        UserAnswerActivity answering = start(UserAnswerActivity.class);
        waitFor(() -> answering.currentQuestion != null);
        click(answering, R.id.buttonAnswer1);
        waitFor(() -> answering.currentQuestion != null);
        click(answering, R.id.buttonAnswer1);
        waitFor(() -> answering.currentQuestion != null);

        // Picking the first indicator and the other answer changes that question in place: the
        // list stays at two, the choice flips, and the current question moves to the second.
        click(answering, R.id.buttonQuestion0);
        click(answering, R.id.buttonAnswer2);
        assertEquals(2, answering.questions.size());
        assertFalse(answering.questions.get(0).Answer1Selected);
        assertTrue(answering.questions.get(0).Answer2Selected);
        assertEquals(answering.questions.get(1), answering.currentQuestion);

        // A pass drops the current question for a new one, so the list shrinks to one and the
        // second indicator has no tag until the new question is answered, when it gets 1.
        click(answering, R.id.buttonPassQuestion);
        waitFor(() -> answering.currentQuestion != null);
        assertEquals(1, answering.questions.size());
        assertNull(answering.findViewById(R.id.buttonQuestion1).getTag());
        click(answering, R.id.buttonAnswer1);
        assertEquals(1, answering.findViewById(R.id.buttonQuestion1).getTag());
    }
}
