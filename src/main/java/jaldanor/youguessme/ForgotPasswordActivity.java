/*
 * Checks an e-mail address entered by the user, asks the server to send a password-reset mail to
 * it and reports the server's answer in toasts. The sign-in button only closes this screen.
 */
package jaldanor.youguessme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.StringHelpers;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.NonQueryProcessResult;

import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
    EditText textEMail;
    Button buttonSendPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        textEMail = findViewById(R.id.textEMail);
        buttonSendPassword = findViewById(R.id.buttonSendPassword);

    }

    /**
     * An empty address gets the required-field message, and a malformed one gets the
     * invalid-address message. Either error focuses the field and sends nothing.
     */
    public void buttonSendPassword_Click(View view) {
        boolean cancel = false;
        View focusView = null;

        String email = textEMail.getText().toString();
        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textEMail;
            cancel = true;
        } else if (!StringHelpers.isEmailValid(email)) {
            Toast.makeText(getBaseContext(), getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
            focusView = textEMail;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // When no service is available, the request is not sent and the user gets no message.
            YouGuessMeService service = RestHelper.getInstance().getService(getApplicationContext());
            if (service != null) {
                service.sendMailToResetPassword(email).enqueue(new Callback<NonQueryProcessResult>() {
                    @Override
                    public void onResponse(Response<NonQueryProcessResult> response) {
                        // Only a successful HTTP response is examined. Success clears the field,
                        // and two known failure messages each get their own toast. Any other
                        // message, or a network failure, gives no feedback.
                        if (response.isSuccess()) {
                            if (response.body().IsSucceed) {
                                textEMail.setText("");
                                Toast.makeText(getBaseContext(), "Please check your e-mail inbox", Toast.LENGTH_LONG).show();
                            } else if("EMailIsNotValid".equals(response.body().Message)){
                                Toast.makeText(getBaseContext(), "E-Mail is not valid. Please check the e-mail address you entered.", Toast.LENGTH_LONG).show();
                            } else if("EMailIsNotFound".equals(response.body().Message)){
                                Toast.makeText(getBaseContext(), "The e-mail address you entered is not found. You can sign up or login with facebook.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {

                    }
                });
            }
        }
    }

    public void layoutFBLoginButton_OnClick(View view) {

    }


    /**
     * Closes this screen, returning to the activity beneath it on the back stack.
     */
    public void buttonSignIn_Click(View view) {
        finish();
    }
}
