/*
 * Runs the guessing screen for a logged-in user, or starts LoginActivity when no user is stored.
 * getGuessPerson asks the server for a person: either the one named by the intent's user id, or
 * anyone outside exceptIdParam. getGuessPersonCallback then fills the views, resets questionIndex
 * and records the person's id. Each answer button marks the shown question through
 * answerTheQuestion. That method moves to the next question until the required count is reached,
 * then hands the marked questions to finishGuessAndNavigateToResult. currentGuessPerson and
 * questionIndex are the state these methods share, so answerTheQuestion needs a person to be
 * loaded first.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.squareup.picasso.Picasso;

import java.util.Arrays;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.SystemConstants;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.ExceptIdParam;
import jaldanor.model.datatransferobject.GetGuessPersonResult;
import jaldanor.model.datatransferobject.GuessPersonVM;
import jaldanor.model.datatransferobject.GuessResultVM;
import jaldanor.model.datatransferobject.InsertGuessResultParam;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Shows one person at a time to guess. Steps through that person's questions one by one, sends
 * the chosen answers, and opens GuessResultActivity with the score.
 */
public class MainActivity extends BaseActivity {
    CustomViewProgressBar progressBar;
    TextView textQuestion, textNameAge, textDistance;
    Button buttonPasstoAnother, buttonAnswer1, buttonAnswer2;
    /**
     * Ids of people already loaded in this run. Each loaded person is added, and the collection is
     * cleared when the server answers NoPerson, so the next request is sent with an empty list.
     */
    ExceptIdParam exceptIdParam = new ExceptIdParam();
    /**
     * Null until the first successful load. Each later load replaces it, and questionIndex is
     * reset at the same time.
     */
    GuessPersonVM currentGuessPerson;
    ImageView imageProfilePicture;
    LinearLayout layoutQuestionBox;
    RelativeLayout layoutMain, layoutNoPerson, layoutNoConnection, layoutGuessPerson;
    /**
     * Index into currentGuessPerson.Questions of the question on screen. It starts at 0 for each
     * new person and is advanced by answerTheQuestion.
     */
    int questionIndex = 0;
    /**
     * True for 3 seconds after one back press. A second press inside that window leaves through
     * LoginActivity.
     */
    private Boolean exit = false;
    /**
     * Sizes the picture. Added on resume and removed on pause, so that only one is ever added.
     */
    ViewTreeObserver.OnGlobalLayoutListener pictureHeightListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Without a stored user no view is looked up. onResume checks the same condition, and
        // onPause checks the listener, so neither touches these null fields.
        if (StaticValues.getInstance(getBaseContext()).getCurrentUser() != null) {
            imageProfilePicture = findViewById(R.id.imageProfilePicture);
            layoutQuestionBox = findViewById(R.id.layoutQuestionBox);
            layoutMain = findViewById(R.id.layoutMain);
            layoutNoPerson = findViewById(R.id.layoutNoPerson);
            layoutNoConnection = findViewById(R.id.layoutNoConnection);
            layoutGuessPerson = findViewById(R.id.layoutGuessPerson);
            progressBar = findViewById(R.id.progressBar);

            textNameAge = findViewById(R.id.textName);
            textDistance = findViewById(R.id.textDistance);
            textQuestion = findViewById(R.id.textQuestion);

            buttonAnswer1 = findViewById(R.id.buttonAnswer1);
            buttonAnswer2 = findViewById(R.id.buttonAnswer2);
            buttonPasstoAnother = findViewById(R.id.buttonPasstoAnother);

            // -1 stands for no particular person, which getGuessPerson turns into a request for
            // anyone not yet shown.
            int userId = -1;
            if (getIntent().getExtras() != null && getIntent().getExtras().get(getResources().getString(R.string.userId)) != null) {
                // The extra is read with get and toString, so it may be stored as a number or as
                // text. Text that is not an integer throws NumberFormatException.
                userId = Integer.parseInt(getIntent().getExtras().get(getResources().getString(R.string.userId)).toString());
            }

            getGuessPerson(userId);
        } else {
            // LoginActivity is started on top of this activity, which is not finished here.
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (StaticValues.getInstance(getBaseContext()).getCurrentUser() != null) {
            final ViewTreeObserver vto = layoutQuestionBox.getViewTreeObserver();
            pictureHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewGroup.LayoutParams layoutParams = imageProfilePicture.getLayoutParams();
                    // Runs after every layout pass and gives the picture whatever height the
                    // question box leaves in the main layout. For example, a 1600 px main layout
                    // minus a 500 px box gives the picture 1100 px.
                    layoutParams.height = layoutMain.getMeasuredHeight() - layoutQuestionBox.getMeasuredHeight();
                    imageProfilePicture.setLayoutParams(layoutParams);
                }
            };
            vto.addOnGlobalLayoutListener(pictureHeightListener);

            AppEventsLogger.activateApp(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when no user was present at resume, since no listener was made then.
        if (pictureHeightListener != null) {
            layoutQuestionBox.getViewTreeObserver().removeOnGlobalLayoutListener(pictureHeightListener);
        }
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    public void onBackPressed() {
        // On the second press within the window, LoginActivity is started with the Exit extra set
        // to 1. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing LoginActivity in
        // the task.
        if (exit) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            intent.putExtra("Exit", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // Resets the flag after 3000 ms, so the two presses must fall within 3 seconds.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }

    private void showProgress(boolean show) {
        // The pass button stays disabled while a request runs, so it cannot start a second
        // request. The answer buttons are not touched.
        buttonPasstoAnother.setEnabled(!show);
        progressBar.setProgress(show);
    }

    retrofit2.Callback<GetGuessPersonResult> getGuessPersonCallback = new retrofit2.Callback<GetGuessPersonResult>() {
        @Override
        public void onResponse(Response<GetGuessPersonResult> response) {
            // Runs for every response, so the progress state is cleared before any branch.
            showProgress(false);
            // isSuccess is tested first, so body() is read only on a successful response. NoPerson
            // empties the shown-ids collection and swaps the guess layout for the no-person
            // layout.
            if (response.isSuccess() && response.body().IsSucceed == false && response.body().Message.compareTo("NoPerson") == 0) {
                exceptIdParam.ExceptIdCollection.clear();
                layoutGuessPerson.setVisibility(View.GONE);
                layoutNoPerson.setVisibility(View.VISIBLE);
            } else {
                // Any other response, including a failed one, brings the guess layout back if the
                // no-person layout had replaced it.
                if (layoutGuessPerson.getVisibility() == View.GONE) {
                    layoutGuessPerson.setVisibility(View.VISIBLE);
                    layoutNoPerson.setVisibility(View.GONE);
                }

                // A failed response whose reason phrase is Unauthorized sends the user to
                // LoginActivity. Other failures change nothing more.
                if (!response.isSuccess() && "Unauthorized".equals(response.message())) {
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);
                } else if (response.isSuccess() && response.body().IsSucceed) {
                    currentGuessPerson = response.body().Data;
                    questionIndex = 0;
                    // Sent with later getGuessPerson(-1) requests as an id to leave out.
                    exceptIdParam.ExceptIdCollection.add(currentGuessPerson.UserId);
                    // An age of 0 leaves the age off. Age 27 gives the name followed by ",27"; age
                    // 0 gives the name alone.
                    textNameAge.setText(currentGuessPerson.Name + (currentGuessPerson.Age == 0 ? "" : ("," + String.valueOf(currentGuessPerson.Age))));
                    // ProfilePicture is appended to the server base URL, and Picasso loads the
                    // image into the view asynchronously.
                    Picasso.with(getBaseContext()).load(SystemConstants.PROFILEPICTURE_SERVERURL + currentGuessPerson.ProfilePicture).into(imageProfilePicture);

                    setQuestionButtons();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A transport failure only re-enables the pass button and leaves the current views as
            // they are.
            showProgress(false);
        }
    };

    /**
     * A null service means no connection, so the no-connection layout replaces the guess layout.
     * With a userIdToGuess other than -1 that person is asked for, else anyone not yet shown.
     */
    void getGuessPerson(int userIdToGuess) {
        YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());

        if (service != null) {
            showProgress(true);

            // A specific user id uses getGuessPersonByUserId and does not send exceptIdParam. Both
            // requests share one callback.
            if (userIdToGuess != -1) {
                service.getGuessPersonByUserId(userIdToGuess).enqueue(getGuessPersonCallback);
            } else {
                service.getGuessPerson(exceptIdParam).enqueue(getGuessPersonCallback);
            }
        } else {
            layoutGuessPerson.setVisibility(View.GONE);
            layoutNoConnection.setVisibility(View.VISIBLE);
        }
    }

    public void buttonPasstoAnother_Click(View v) {
        getGuessPerson(-1);
    }

    public void buttonAnswer1_Click(View v) {
        answerTheQuestion(1);
    }

    public void buttonAnswer2_Click(View v) {
        answerTheQuestion(2);
    }

    public void buttonStartOver_Click(View v) {
        // Sends the same request as passing: any person not yet shown.
        buttonPasstoAnother_Click(buttonPasstoAnother);
    }

    public void layoutShareOnFacebook_OnClick(View v){

        // Requests publish permission, then builds a link to the current user's profile from
        // Username and shares it through ShareApi.
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse("http://www.quizapp.example/Profile/" + StaticValues.getInstance(getBaseContext()).getCurrentUser().Username))
                .build();

        // All three outcomes are ignored, so the user sees no result of the share.
        ShareApi.share(shareLinkContent, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    void answerTheQuestion(int answerOrder) {
        // When the user may not act, FirstStepActivity is opened and the answer is dropped,
        // leaving questionIndex unchanged.
        if (isUserAvailableForAction()) {
            // Any value other than 1 marks the second answer.
            if (answerOrder == 1) {
                currentGuessPerson.Questions.get(questionIndex).Answer1Selected = true;
            } else {
                currentGuessPerson.Questions.get(questionIndex).Answer2Selected = true;
            }

            // The last required question sends the guess. With a required count of 5, answers at
            // indices 0 to 3 advance, and the answer at index 4 calls
            // finishGuessAndNavigateToResult, leaving questionIndex at 4.
            if (questionIndex == (StaticValues.getInstance(getApplicationContext()).getRequiredAnswerCount() - 1)) {
                finishGuessAndNavigateToResult();
            } else {
                questionIndex++;
                setQuestionButtons();
            }
        }
    }

    /**
     * Sends every question with its selection flags. The result screen opens only on a successful,
     * non-null response. On failure, or with no service, the user stays on the last question; a
     * failed request says so.
     */
    void finishGuessAndNavigateToResult() {
        InsertGuessResultParam insertGuessResultParam = new InsertGuessResultParam();
        // Questions carries each question with the Answer1Selected and Answer2Selected flags that
        // answerTheQuestion set. Questions that were not answered keep their flags as loaded.
        insertGuessResultParam.AboutUserId = currentGuessPerson.UserId;
        insertGuessResultParam.Questions = currentGuessPerson.Questions;

        YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
        if (service != null) {
            Call<GuessResultVM> call = service.insertGuessResult(insertGuessResultParam);
            call.enqueue(new retrofit2.Callback<GuessResultVM>() {
                @Override
                public void onResponse(Response<GuessResultVM> response) {
                    if (response.isSuccess() && response.body() != null) {
                        GuessResultVM guessResultVM = response.body();

                        Intent intent = new Intent(getBaseContext(), GuessResultActivity.class);
                        intent.putExtra("FromActivity", "MainActivity");
                        intent.putExtra("TrueCount", guessResultVM.TrueCount);
                        intent.putExtra("FalseCount", guessResultVM.FalseCount);
                        intent.putExtra("UserId", currentGuessPerson.UserId);
                        // Passes the name text as displayed, including any age suffix.
                        intent.putExtra("NameAge", textNameAge.getText());
                        intent.putExtra("ProfilePicture", currentGuessPerson.ProfilePicture);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public boolean isUserAvailableForAction() {
        // getCurrentUser() is dereferenced directly, so a user must be stored when this runs.
        boolean result = StaticValues.getInstance(getApplicationContext()).getCurrentUser().IsUserAvailableForAnyAction(getApplicationContext());
        if (!result) {
            // FirstStepActivity is started on each failed check. The caller still gets false and
            // must stop there.
            Intent intent = new Intent(getBaseContext(), FirstStepActivity.class);
            startActivity(intent);
        }

        return result;
    }

    /**
     * Questions must have more than questionIndex entries, or get(questionIndex) throws
     * IndexOutOfBoundsException.
     */
    void setQuestionButtons() {
        textQuestion.setText(currentGuessPerson.Questions.get(questionIndex).QuestionText);

        buttonAnswer1.setText(currentGuessPerson.Questions.get(questionIndex).Answer1Text);
        buttonAnswer2.setText(currentGuessPerson.Questions.get(questionIndex).Answer2Text);
    }


}
