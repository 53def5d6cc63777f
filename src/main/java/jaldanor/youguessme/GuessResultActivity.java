/*
 * Shows the outcome of a quiz the current user took about another user. onCreate reads TrueCount,
 * FalseCount, UserId, NameAge and ProfilePicture from the launching intent's extras and fills the
 * views. It then decides won or lost by comparing the two counts. The send-message button and its
 * note appear only on a win, and that button hands the stored userId and the name part of NameAge
 * to MessageActivity. The other button opens MainActivity, and the toolbar home item closes this
 * screen.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.SystemConstants;

public class GuessResultActivity extends BaseActivity {
    ScrollView scrollview;
    TextView textNameAge, textResult, textTrueCount, textFalseCount, textMessageLater;
    ImageView imageProfilePicture;
    Button buttonPasstoAnother, buttonSendMessage;

    /**
     * Filled from the intent extras in onCreate; userId is kept so buttonSendMessage_Click can
     * forward it.
     */
    int trueCount, falseCount, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guess_result);

        textNameAge = findViewById(R.id.textName);
        imageProfilePicture = findViewById(R.id.imageProfilePicture);
        textResult = findViewById(R.id.textResult);
        textTrueCount = findViewById(R.id.textTrueCount);
        textFalseCount = findViewById(R.id.textFalseCount);
        textMessageLater = findViewById(R.id.textMessageLater);
        buttonPasstoAnother = findViewById(R.id.buttonPasstoAnother);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        scrollview = findViewById(R.id.scrollview);

        // Each extra is unboxed through an int cast, so TrueCount, FalseCount and UserId must be
        // present and stored as Integer values.
        trueCount = (int) getIntent().getExtras().get("TrueCount");
        falseCount = (int) getIntent().getExtras().get("FalseCount");
        userId = (int) getIntent().getExtras().get("UserId");

        // Posted so the scroll runs after the views are laid out and the content height is known,
        // leaving the screen scrolled to its bottom.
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

        // A tie counts as a loss: with 3 true and 3 false the test fails, so the else branch hides
        // the message controls.
        if(trueCount > falseCount){
            textResult.setText("You won!");

            buttonSendMessage.setVisibility(View.VISIBLE);
            textMessageLater.setVisibility(View.VISIBLE);
        }else{
            textResult.setText("You lost!");

            buttonSendMessage.setVisibility(View.GONE);
            textMessageLater.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home (up) arrow closes this screen and returns true to mark the item
                // handled; any other item goes to the base class.
                finish();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    public void buttonPassToAnother_Click(View view) {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));

    }

    public void buttonSendMessage_Click(View view) {
        String nameAge = textNameAge.getText().toString();
        // Keeps the text before the last comma, so "Name, 25" gives "Name". NameAge must hold a
        // comma, since lastIndexOf returns -1 without one and substring then throws.
        String name = nameAge.substring(0, nameAge.lastIndexOf(","));

        Intent messageActivity = new Intent(getBaseContext(), MessageActivity.class);
        messageActivity.putExtra("UserId", userId);
        messageActivity.putExtra("UserName", name);
        startActivity(messageActivity);
    }
}
