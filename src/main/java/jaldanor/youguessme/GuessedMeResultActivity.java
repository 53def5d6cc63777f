/*
 * Shows the outcome of a quiz another user took about the current user, using the extras that
 * GuessedMeListActivity supplies. onCreate fills in the name, picture and counts, then builds a
 * won or lost line from the name part of NameAge. Both buttons open MainActivity. One opens it
 * plainly, and the other passes the guesser's userId under the key from R.string.userId so the
 * current user can quiz them in return.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.SystemConstants;

public class GuessedMeResultActivity extends BaseActivity{
    ScrollView scrollview;
    TextView textNameAge, textResult, textTrueCount, textFalseCount;
    ImageView imageProfilePicture;
    Button buttonPasstoAnother, buttonGuessBack;
    int trueCount, falseCount, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guessed_me_result);

        textNameAge = findViewById(R.id.textName);
        imageProfilePicture = findViewById(R.id.imageProfilePicture);
        textResult = findViewById(R.id.textResult);
        textTrueCount = findViewById(R.id.textTrueCount);
        textFalseCount = findViewById(R.id.textFalseCount);
        buttonPasstoAnother = findViewById(R.id.buttonPasstoAnother);
        buttonGuessBack = findViewById(R.id.buttonGuessBack);
        scrollview = findViewById(R.id.scrollview);

        // Each extra is cast from Object to int, so these keys must be present and hold Integer
        // values.
        trueCount = (int) getIntent().getExtras().get("TrueCount");
        falseCount = (int) getIntent().getExtras().get("FalseCount");
        userId = (int) getIntent().getExtras().get("UserId");

        // Runs after layout, so the view is scrolled to its bottom once the content has been
        // measured.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        textNameAge.setText(getIntent().getExtras().get("NameAge").toString());
        Picasso.with(getBaseContext())
                .load(SystemConstants.PROFILEPICTURE_SERVERURL + getIntent().getExtras().get("ProfilePicture").toString())
                .into(imageProfilePicture);

        textTrueCount.setText(String.valueOf(trueCount));
        textFalseCount.setText(String.valueOf(falseCount));

        // A tie reads as lost. The name is the text before the last comma of NameAge: "Name, 30"
        // with 5 true and 2 false gives "Name won!". Without a comma, lastIndexOf gives -1 and
        // substring throws.
        if(trueCount > falseCount){
            textResult.setText(textNameAge.getText().toString()
                    .substring(0, textNameAge.getText().toString().lastIndexOf(",")) + " won!");
        }else{
            textResult.setText(textNameAge.getText().toString()
                    .substring(0, textNameAge.getText().toString().lastIndexOf(",")) + " lost!");
        }
    }

    public void buttonPassToAnother_Click(View view) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
    }

    public void buttonGuessBack_Click(View view) {
        Intent quiz = new Intent(getApplicationContext(),  MainActivity.class);
        // The key comes from resources, so MainActivity must read the same R.string.userId value
        // to find this id.
        quiz.putExtra(getResources().getString(R.string.userId), userId);
        startActivity(quiz);
    }
}
