/*
 * Runs the answering screen, where the user answers a set number of two-choice questions shown as
 * a row of indicator buttons. Each button uses two tags. Its plain tag is null while the button is
 * unanswered, or else holds the index of its answer in questions. Its keyed tag is 1 on the one
 * selected button and 0 otherwise. Stored answers are loaded at start, and new questions come from
 * the service with ids already offered left out. Answering the last button, or pausing while the
 * count differs from the required count, sends the whole list to the service; a successful send is
 * also stored locally.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jaldanor.controller.UserAnswerController;
import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.ExceptIdParam;
import jaldanor.model.datatransferobject.NonQueryProcessResult;
import jaldanor.model.datatransferobject.UserAnswerQuestionVM;

import retrofit2.Callback;
import retrofit2.Response;

public class UserAnswerActivity extends BaseActivity {

    RelativeLayout layoutMain;
    ProgressBar progressBar;
    TableLayout layoutQuestionIndicator;
    TextView textQuestion;
    Button buttonQuestion0;
    Button buttonQuestion1;
    Button buttonQuestion2;
    Button buttonQuestion3;
    Button buttonQuestion4;
    Button buttonQuestion5;
    Button buttonAnswer1;
    Button buttonAnswer2;
    Button buttonPassQuestion;
    TableRow questionButtonsTableRow;
    UserAnswerController userAnswerController;

    /**
     * Answers in button order: the index of an item is the plain tag of the button that shows it.
     */
    List<UserAnswerQuestionVM> questions = new ArrayList<>();
    /**
     * The question on screen. It is set to null while a new one loads, so answer presses during a
     * fetch do nothing.
     */
    UserAnswerQuestionVM currentQuestion = new UserAnswerQuestionVM();
    /**
     * Collects the ids of questions already offered, so the next request leaves them out.
     */
    ExceptIdParam paramGetQuestionForMe = new ExceptIdParam();
    /**
     * Cleared in onPause before an automatic send, so the reply to that send does not open
     * MainActivity.
     */
    public boolean activityLive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_answer);
        layoutMain = findViewById(R.id.layoutMain);
        progressBar = findViewById(R.id.progressBar);
        layoutQuestionIndicator = findViewById(R.id.layoutQuestionIndicator);
        textQuestion = findViewById(R.id.textQuestion);
        buttonQuestion0 = findViewById(R.id.buttonQuestion0);
        buttonQuestion1 = findViewById(R.id.buttonQuestion1);
        buttonQuestion2 = findViewById(R.id.buttonQuestion2);
        buttonQuestion3 = findViewById(R.id.buttonQuestion3);
        buttonQuestion4 = findViewById(R.id.buttonQuestion4);
        buttonQuestion5 = findViewById(R.id.buttonQuestion5);
        buttonAnswer1 = findViewById(R.id.buttonAnswer1);
        buttonAnswer2 = findViewById(R.id.buttonAnswer2);
        buttonPassQuestion = findViewById(R.id.buttonPassQuestion);
        // The indicator buttons are the children of the first row, and their order decides which
        // button is answered next.
        questionButtonsTableRow = (TableRow)layoutQuestionIndicator.getChildAt(0);
        userAnswerController = new UserAnswerController(getApplicationContext());

        questions = userAnswerController.getUserAnswers(StaticValues.getInstance(getApplicationContext()).getCurrentUser().ID);

        // Each stored answer marks one button as answered, in order, with its list index as the
        // tag.
        for (int i = 0; i < questions.size(); i++) {
            Button b = (Button)questionButtonsTableRow.getChildAt(i);
            b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionAnswered));
            b.setTag(i);
        }
        // With fewer answers than required, the first unanswered button is chosen, which leads to
        // a question fetch. Otherwise the last button is chosen, which shows its stored answer.
        if(questions.size() < StaticValues.getInstance(getApplicationContext()).getRequiredAnswerCount()) {
            for (int i = 0; i < questionButtonsTableRow.getChildCount(); i++) {
                Button b = (Button)questionButtonsTableRow.getChildAt(i);
                if(b.getTag() == null) {
                    b.setTag(R.string.question_button_selected_key, 1);
                    b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionSelected));
                    // buttonQuestion_Click clears every selection again and then reselects the
                    // first unanswered button itself.
                    buttonQuestion_Click(b);
                    break;
                }
            }
        } else {
            Button b = (Button)questionButtonsTableRow.getChildAt(questionButtonsTableRow.getChildCount()-1);
            b.setTag(R.string.question_button_selected_key, 1);
            b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionSelected));
            buttonQuestion_Click(b);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any other count, fewer or more, is sent as it stands. activityLive is cleared first, so
        // the reply stays on this screen.
        if(questions.size() != StaticValues.getInstance(getApplicationContext()).getRequiredAnswerCount()) {
            activityLive = false;
            sendQuestions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityLive = true;
    }

    public void buttonQuestion_Click(View v) {
        // First every selection is cleared, and each button is recoloured by whether it holds an
        // answer.
        for (int i = 0; i < questionButtonsTableRow.getChildCount(); i++) {
            Button b = (Button)questionButtonsTableRow.getChildAt(i);
            b.setTag(R.string.question_button_selected_key, 0);
            if(b.getTag() == null) {
                b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionUnanswered));
            } else {
                b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionAnswered));
            }
        }
        // A tap on any unanswered button selects the first unanswered one, so answers fill the row
        // from the left. With buttons 0 and 1 answered, a tap on button 4 selects button 2 and
        // loads a question.
        if(v.getTag() == null) {
            for (int i = 0; i < questionButtonsTableRow.getChildCount(); i++) {
                Button b = (Button)questionButtonsTableRow.getChildAt(i);
                if(b.getTag() == null) {
                    b.setTag(R.string.question_button_selected_key, 1);
                    b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionSelected));
                    getQuestion();
                    break;
                }
            }
        } else {
            v.setTag(R.string.question_button_selected_key, 1);
            v.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionSelected));
            // The plain tag is the list index, so the stored question is shown again and its
            // answer can be changed.
            currentQuestion = questions.get((Integer) v.getTag());
            fillLayoutWithCurrentQuestion();
        }
    }

    public void buttonPassQuestion_Click(View v) {
        for (int i = 0; i < questionButtonsTableRow.getChildCount(); i++) {
            Button b = (Button)questionButtonsTableRow.getChildAt(i);
            // The == compares references. Boxing 1 always yields the same cached Integer, so this
            // matches the value that setTag stored.
            if(b.getTag(R.string.question_button_selected_key) == (Integer) 1) {
                if(b.getTag() != null) { //in a real answered button
                    // Removed by index. The later answers move down one place, and so do the
                    // tags that point at them.
                    int removed = (Integer) b.getTag();
                    questions.remove(removed);
                    b.setTag(null);
                    // With tags 0, 1 and 2, passing the button tagged 1 removes item 1, clears
                    // that button's tag and turns tag 2 into 1.
                    for (int j = 0; j < questionButtonsTableRow.getChildCount(); j++) {
                        Button other = (Button)questionButtonsTableRow.getChildAt(j);
                        if(other.getTag() != null && (Integer) other.getTag() > removed) {
                            other.setTag((Integer) other.getTag() - 1);
                        }
                    }
                }
                break;
            }
        }
        // The passed button stays selected, so the question fetched next is answered on that same
        // button.
        getQuestion();
    }

    public void buttonAnswer1_Click(View v) {
        answerTheQuestion(1);
    }

    public void buttonAnswer2_Click(View v) {
        answerTheQuestion(2);
    }

    /**
     * Records the choice, appends a new question and gives the active button its index. It then
     * moves to the next button, or sends everything if the active button was the last.
     */
    void answerTheQuestion(int answerOrder) {
        if(currentQuestion != null) {
            // Only the pressed answer stays selected, also when an answered question is changed.
            currentQuestion.Answer1Selected = answerOrder == 1;
            currentQuestion.Answer2Selected = answerOrder != 1;
            // A new question is appended at the end. An answered one keeps its place, which is
            // the index given to the active button below.
            if(!questions.contains(currentQuestion)) {
                questions.add(currentQuestion);
            }
            boolean activeButtonDetected = false;
            for (int i = 0; i < questionButtonsTableRow.getChildCount(); i++) {
                Button b = (Button)questionButtonsTableRow.getChildAt(i);
                // On the pass after the active button, the next button is clicked. That either
                // shows its stored answer or selects the first unanswered button and fetches a
                // question.
                if(activeButtonDetected) {
                    buttonQuestion_Click(b);
                    return;
                }
                if(b.getTag(R.string.question_button_selected_key) == (Integer) 1) { //this is the active button
                    activeButtonDetected = true;
                    // indexOf gives the list position, new or existing, that this button now
                    // stands for.
                    b.setTag(questions.indexOf(currentQuestion));
                    b.setTag(R.string.question_button_selected_key, 0);
                    b.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_QuestionAnswered));
                    // Answering the last button locks the screen and sends, even if earlier
                    // buttons are still unanswered.
                    if( i == questionButtonsTableRow.getChildCount()-1) {
                        lockComponentsForNewQuestion(true);
                        sendQuestions(); //send answers
                    }
                }
            }
        }
    }

    void getQuestion() {
        // Once the list holds the required count, no question is fetched and the answers are sent
        // instead.
        if(StaticValues.getInstance(getApplicationContext()).getRequiredAnswerCount() > questions.size()) {
            lockComponentsForNewQuestion(true);
            currentQuestion = null;
            YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
            if (service != null) {
                service.getQuestionForMe(paramGetQuestionForMe).enqueue(new Callback<List<UserAnswerQuestionVM>>() {
                    @Override
                    public void onResponse(Response<List<UserAnswerQuestionVM>> response) {
                        // Unlocked for every response. A reply that is not a success leaves the
                        // screen blank but unlocked.
                        lockComponentsForNewQuestion(false);
                        // Only the first returned question is used. Its id joins the exclusion
                        // list so later requests skip it.
                        if (response.isSuccess() && response.body().size() > 0) {
                            currentQuestion = response.body().get(0);
                            paramGetQuestionForMe.ExceptIdCollection.add(currentQuestion.QuestionID);
                            fillLayoutWithCurrentQuestion();
                        } else if (response.isSuccess() && response.body().size() == 0) {
                            Toast.makeText(getBaseContext(), "Bütün soruları geçtin. Baştan başlıyoruz...", Toast.LENGTH_SHORT).show();
                            paramGetQuestionForMe.ExceptIdCollection.clear();
                            for (UserAnswerQuestionVM item : questions) {
                                paramGetQuestionForMe.ExceptIdCollection.add(item.QuestionID);
                            }
                            getQuestion();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        lockComponentsForNewQuestion(false);
                        Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            sendQuestions();
        }
    }

    /**
     * Locking blanks the question and answer texts and disables the buttons. Unlocking only
     * re-enables them and leaves the texts to fillLayoutWithCurrentQuestion.
     */
    void lockComponentsForNewQuestion(boolean lock) {
        if(lock) {
            progressBar.setVisibility(View.VISIBLE);
            textQuestion.setText("");
            buttonAnswer1.setText("");
            buttonAnswer2.setText("");
            buttonPassQuestion.setEnabled(false);
            buttonAnswer1.setEnabled(false);
            buttonAnswer2.setEnabled(false);
            buttonPassQuestion.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            buttonPassQuestion.setEnabled(true);
            buttonAnswer1.setEnabled(true);
            buttonAnswer2.setEnabled(true);
            buttonPassQuestion.setEnabled(true);
        }
    }

    /**
     * The whole list is sent. It is stored locally only when the server reports IsSucceed. Any
     * response, successful or not, goes to MainActivity while the activity is live. A failed
     * request unlocks the screen with a message.
     */
    void sendQuestions() {
        YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
        if (service != null) {
            // The entire list is sent, including answers loaded from storage, not only the new
            // ones.
            service.answerTheQuestions(questions).enqueue(new Callback<NonQueryProcessResult>() {
                @Override
                public void onResponse(Response<NonQueryProcessResult> response) {
                    if(response.isSuccess() && response.body().IsSucceed) {
                        userAnswerController.insertUserAnswers(questions);
                    }
                    if(activityLive) {
                        Intent intent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Unlocked, so that an answered button can be picked and answered again, and
                    // the last one sends once more.
                    lockComponentsForNewQuestion(false);
                    Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Expects currentQuestion to be non-null; each caller sets it before calling.
     */
    void fillLayoutWithCurrentQuestion() {
        textQuestion.setText(currentQuestion.QuestionText);
        buttonAnswer1.setText(currentQuestion.Answer1Text);
        buttonAnswer2.setText(currentQuestion.Answer2Text);
    }
}
