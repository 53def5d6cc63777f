/*
 * Runs the app's entry screen: sign-in with username and password, a three-step sign-up form,
 * Facebook login, and a silent re-login from a session kept in StaticValues. Every path ends in
 * getOAuthToken, which trades credentials for an access token, gives it to RestHelper, and then
 * calls getUserDataAndStart. That method refreshes the local user row, answers and guess counts,
 * then opens MainActivity. Facebook login goes from the LoginManager callback and the
 * ProfileTracker into getProfileFromGraph on a worker thread, then back to the UI thread in
 * loginWithFB. StaticValues holds the shared state (user id, username and password or Facebook
 * user id, token), and whichever credential kind was written last decides the grant used on the
 * next launch.
 */
package jaldanor.youguessme;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import jaldanor.controller.UserAnswerController;
import jaldanor.controller.UserController;
import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.StringHelpers;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.LoginResultVM;
import jaldanor.model.datatransferobject.LoginWithFacebookVM;
import jaldanor.model.datatransferobject.NonQueryProcessResult;
import jaldanor.model.datatransferobject.NumericResult;
import jaldanor.model.datatransferobject.OAuthToken;
import jaldanor.model.datatransferobject.UserAnswerQuestionVM;
import jaldanor.model.datatransferobject.UserLoginVM;
import jaldanor.model.datatransferobject.UserRegisterVM;
import jaldanor.model.dbmodel.User;

import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every view field below is filled only in the non-Exit branch of onCreate, so all click handlers
 * rely on that branch having run.
 */
public class LoginActivity extends BaseActivity {

    /**
     * layoutSignIn and layoutSignUp are swapped by the two nav buttons, and the three step layouts
     * are shown one at a time as each sign-up step passes its checks.
     */
    LinearLayout layoutSignIn;
    LinearLayout layoutSignUp;
    LinearLayout layoutSignUpStep1;
    LinearLayout layoutSignUpStep2;
    LinearLayout layoutSignUpStep3;
    FrameLayout layoutFBLoginButton;
    CustomViewProgressBar progressBar;
    EditText textSignInUsername, textSignInPassword, textSignUpEMail, textSignUpUsername, textSignUpPassword, textSignUpConfirmPassword, textSignUpName, textSignUpSurname;
    Button buttonNavSignUp, buttonNavSignIn;

    UserController userController;

    /**
     * Set when sign-up step 1 passes, holding the e-mail that was just validated; a fresh object
     * replaces it each time step 1 succeeds.
     */
    UserRegisterVM userRegisterVM;

    /**
     * Last known Facebook token, set by the SDK init callback or by a successful login; onCancel
     * checks it to decide whether to fetch the profile anyway.
     */
    AccessToken FBAccessToken;
    /**
     * Reports Facebook profile changes; it is the usual trigger for getProfileFromGraph after a
     * login and is stopped in onDestroy.
     */
    ProfileTracker profileTracker;
    /**
     * Receives Facebook login results that onActivityResult forwards; it must exist before
     * logInWithReadPermissions returns to this activity.
     */
    CallbackManager callbackManager;
    /**
     * Single-flight guard shared by graph threads: true while one thread is building and sending a
     * profile request, and set back to false when that thread finishes or fails.
     */
    final AtomicBoolean isPendingFBGraphRequest = new AtomicBoolean(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An intent with an "Exit" extra finishes the activity at once without building the UI, so
        // every view field and profileTracker stay null on that path.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("Exit") != null) {
            finish();
        } else {
            setContentView(R.layout.activity_login);

            layoutSignIn = findViewById(R.id.layoutSignIn);
            layoutSignUp = findViewById(R.id.layoutSignUp);
            layoutSignUpStep1 = findViewById(R.id.layoutSignUpStep1);
            layoutSignUpStep2 = findViewById(R.id.layoutSignUpStep2);
            layoutSignUpStep3 = findViewById(R.id.layoutSignUpStep3);
            layoutFBLoginButton = findViewById(R.id.layoutFBLoginButton);
            progressBar = findViewById(R.id.progressBar);
            textSignInUsername = findViewById(R.id.textSignInUsername);
            textSignInPassword = findViewById(R.id.textSignInPassword);
            textSignUpEMail = findViewById(R.id.textSignUpEMail);
            textSignUpUsername = findViewById(R.id.textSignUpUsername);
            textSignUpName = findViewById(R.id.textSignUpName);
            textSignUpSurname = findViewById(R.id.textSignUpSurname);
            textSignUpPassword = findViewById(R.id.textSignUpPassword);
            textSignUpConfirmPassword = findViewById(R.id.textSignUpConfirmPassword);

            buttonNavSignIn = findViewById(R.id.buttonNavSignIn);
            buttonNavSignUp = findViewById(R.id.buttonNavSignUp);

            //Check user session
            if (StaticValues.getInstance(this.getApplicationContext()).getUserId() != null) {
                layoutSignIn.setVisibility(View.GONE);
                progressBar.setProgress(true);
                // The Facebook id is checked first, but signIn and loginWithFB each clear the
                // other credential kind, so normally only one of the two is set.
                if (StaticValues.getInstance(this.getApplicationContext()).getFacebookUserId() != null) {
                    getOAuthToken("fb", StaticValues.getInstance(this.getApplicationContext()).getFacebookUserId(), "");
                } else if (StaticValues.getInstance(this.getApplicationContext()).getUsername() != null) {
                    getOAuthToken("password", StaticValues.getInstance(this.getApplicationContext()).getUsername(), StaticValues.getInstance(this.getApplicationContext()).getPassword());
                }
            }

            // The init callback reuses any token the SDK already holds; refreshing it in the
            // background keeps it current for later graph requests.
            FacebookSdk.sdkInitialize(getApplicationContext(), new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        FBAccessToken = AccessToken.getCurrentAccessToken();
                        if (!FBAccessToken.isExpired()) {
                            AccessToken.refreshCurrentAccessTokenAsync();
                        }
                    }
                }
            });
            callbackManager = CallbackManager.Factory.create();

            // The callback registered here receives the results that callbackManager gets from
            // onActivityResult after logInWithReadPermissions.
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Only the token is kept here; the profile fetch is started by
                            // profileTracker when the SDK reports the new profile.
                            FBAccessToken = loginResult.getAccessToken();
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled login still fetches the profile when an earlier token
                            // exists, so a user who already had a session goes on with it.
                            if (FBAccessToken != null) {
                                getProfileFromGraph();
                            }
                        }

                        @Override
                        public void onError(FacebookException exception) {
                        }
                    });

            profileTracker = new ProfileTracker() {
                @Override
                protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                    // A null profile means none is set, so there is nothing to send to the server.
                    if (currentProfile != null) {
                        getProfileFromGraph();
                    }
                }
            };

            // Uses the application context so the controller does not hold on to this activity.
            userController = new UserController(this.getApplicationContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the Facebook login result never reaches the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Exit path in onCreate returns before profileTracker is created, so it can be null
        // here.
        if ( profileTracker != null )
            profileTracker.stopTracking();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no extras, an already authenticated RestHelper sends the user straight on to
        // MainActivity each time this screen comes back into view; an "Exit" extra closes it
        // instead.
        if (getIntent().getExtras() == null) {
            if (RestHelper.getInstance().isAuthenticated) {
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                startActivity(i);
            }
        }
        else {
            if (getIntent().getExtras().get("Exit") != null) {
                finish();
            }
        }
    }

    public void getProfileFromGraph() {
        // The graph request uses executeAndWait, a blocking network call, so it runs on its own
        // thread; Android does not allow network calls on the main thread.
        Thread graphThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked and set in one step, so two graph threads never both go on.
                if (isPendingFBGraphRequest.compareAndSet(false, true)) {

                    try {
                        // The callback is empty because the result is read synchronously from
                        // executeAndWait below.
                        GraphRequest request = GraphRequest.newMeRequest(
                                FBAccessToken,
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                    }
                                });

                        Bundle parameters = new Bundle();
                        // Asks for name, e-mail, birthday, gender, location and a large picture in
                        // one request; fields the user did not grant are simply missing from the
                        // reply.
                        parameters.putString("fields", "location,first_name,last_name,email,birthday,gender,picture.type(large)");
                        request.setParameters(parameters);

                        // Blocks this worker thread until the Graph API answers; a failed call can
                        // leave the JSON object null, which the outer catch then absorbs.
                        final JSONObject profileObject = request.executeAndWait().getJSONObject();

                        final LoginWithFacebookVM vm = new LoginWithFacebookVM();

                        // A null current profile or token throws here, and the outer catch turns
                        // that into a silent stop with the guard reset.
                        vm.FacebookUserId = Profile.getCurrentProfile().getId();
                        vm.AccessToken = AccessToken.getCurrentAccessToken().getToken();
                        // Each optional field is copied only when present and not JSON null, so
                        // missing data leaves the view-model field at its default instead of
                        // throwing.
                        if (profileObject.has("first_name") && !profileObject.isNull("first_name")) {
                            vm.Name = profileObject.getString("first_name");
                        }
                        if (profileObject.has("last_name") && !profileObject.isNull("last_name")) {
                            vm.Surname = profileObject.getString("last_name");
                        }
                        if (profileObject.has("email") && !profileObject.isNull("email")) {
                            vm.EMail = profileObject.getString("email");
                        }
                        if (profileObject.has("birthday") && !profileObject.isNull("birthday")) {
                            // The birthday is read as month/day/year; a value in another form
                            // throws a ParseException, which the outer catch handles by dropping
                            // the whole login attempt.
                            vm.Birthday = new SimpleDateFormat("MM/dd/yyyy").parse(profileObject.getString("birthday"));
                        }
                        if (profileObject.has("gender") && !profileObject.isNull("gender")) {
                            vm.Gender = profileObject.getString("gender");
                        }

                        // The picture URL sits three levels deep (picture, data, url); a missing
                        // level gives an empty string rather than failing the login.
                        try {
                            vm.ProfilePicture = profileObject.getJSONObject("picture").getJSONObject("data").getString("url");
                        } catch (Exception e) {
                            vm.ProfilePicture = "";
                        }

                        // loginWithFB touches the progress bar and starts REST calls whose
                        // callbacks update views, so it is posted back to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginWithFB(vm);
                            }
                        });

                        // The guard is cleared once the login call has been posted, not when it
                        // completes.
                        isPendingFBGraphRequest.set(false);
                    } catch (Exception e) {
                        // allow a later attempt after a failed request
                        isPendingFBGraphRequest.set(false);
                    }
                }
            }
        }, "GraphThread");
        graphThread.start();
    }

    /**
     * The outcome comes back through onActivityResult, callbackManager and the callback registered
     * in onCreate.
     */
    public void layoutFBLoginButton_OnClick(View view) {
        LoginManager.getInstance()
                .logInWithReadPermissions(LoginActivity.this,
                        Arrays.asList("public_profile,email,user_location,user_birthday"));
    }

    /**
     * The Facebook button is hidden during sign-up, so only the form path is offered there.
     */
    public void buttonNavSignUp_Click(View view) {
        layoutSignIn.setVisibility(View.GONE);
        layoutSignUp.setVisibility(View.VISIBLE);
        buttonNavSignUp.setVisibility(View.GONE);
        buttonNavSignIn.setVisibility(View.VISIBLE);
        layoutFBLoginButton.setVisibility(View.GONE);
    }

    public void buttonNavSignIn_Click(View view) {
        layoutSignIn.setVisibility(View.VISIBLE);
        layoutSignUp.setVisibility(View.GONE);
        buttonNavSignUp.setVisibility(View.VISIBLE);
        buttonNavSignIn.setVisibility(View.GONE);
        layoutFBLoginButton.setVisibility(View.VISIBLE);
    }

    /**
     * The password is checked before the username, so at most one message shows and focus moves to
     * the first empty field in that order.
     */
    public void buttonSignIn_Click(View view) {

        String username = textSignInUsername.getText().toString();
        String password = textSignInPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_invalid_password), Toast.LENGTH_LONG).show();
            focusView = textSignInPassword;
            cancel = true;
        }
        else if (TextUtils.isEmpty(username)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignInUsername;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The spinner stays on until a signIn callback, or a later step in the chain, turns it
            // off.
            progressBar.setProgress(true);
            UserLoginVM loginVM = new UserLoginVM();
            loginVM.Password = password;
            loginVM.Username = username;
            signIn(loginVM);
        }
    }

    public void buttonForgotPassword_Click(View view) {
        Intent i = new Intent(getBaseContext(), ForgotPasswordActivity.class);
        startActivity(i);
    }

    /**
     * Step 1 only checks the e-mail; an empty value and a malformed one each get their own
     * message.
     */
    public void buttonSignUpStep1Next_Click(View view) {

        boolean cancel = false;
        View focusView = null;

        String email = textSignUpEMail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpEMail;
            cancel = true;
        }
        else if (!StringHelpers.isEmailValid(email)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_invalid_email), Toast.LENGTH_LONG).show();
            focusView = textSignUpEMail;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            layoutSignUpStep1.setVisibility(View.GONE);
            layoutSignUpStep2.setVisibility(View.VISIBLE);
            // Each success replaces the object, so going through step 1 again discards any earlier
            // value.
            userRegisterVM = new UserRegisterVM();
            userRegisterVM.EMail = email;
        }
    }

    /**
     * Step 2 only validates and moves on; the values are read again from the text fields in step
     * 3.
     */
    public void buttonSignUpStep2Next_Click(View view) {

        boolean cancel = false;
        View focusView = null;

        String username = textSignUpUsername.getText().toString();
        String name = textSignUpName.getText().toString();
        String surname = textSignUpSurname.getText().toString();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpUsername;
            cancel = true;
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpName;
            cancel = true;
        } else if (TextUtils.isEmpty(surname)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpSurname;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't go on and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            layoutSignUpStep2.setVisibility(View.GONE);
            layoutSignUpStep3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Step 3 validates both passwords, then sends the whole registration and, on success, signs in
     * with the same username and password.
     */
    public void buttonSignUpStep3Next_Click(View view) {

        boolean cancel = false;
        View focusView = null;

        String password = textSignUpPassword.getText().toString();
        String confirmPassword = textSignUpConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpPassword;
            cancel = true;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpConfirmPassword;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            Toast.makeText(this.getBaseContext(), getString(R.string.error_field_required), Toast.LENGTH_LONG).show();
            focusView = textSignUpConfirmPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The form is hidden during the request and reset to step 1, so it opens at the first
            // step whenever it is shown again.
            layoutSignUp.setVisibility(View.GONE);
            layoutSignUpStep1.setVisibility(View.VISIBLE);
            layoutSignUpStep3.setVisibility(View.GONE);
            progressBar.setProgress(true);
            // Every value is read again from the text fields, so edits made after passing earlier
            // steps are what get sent.
            UserRegisterVM vm = new UserRegisterVM();
            vm.EMail = textSignUpEMail.getText().toString();
            vm.Name = textSignUpName.getText().toString();
            vm.Password = textSignUpPassword.getText().toString();
            vm.Surname = textSignUpSurname.getText().toString();
            vm.Username = textSignUpUsername.getText().toString();
            final YouGuessMeService service = RestHelper.getInstance().getService(this.getBaseContext());
            // When getService returns null, no request is made and no callback runs.
            if (service != null) {
                service.userRegister(vm).enqueue(new Callback<NonQueryProcessResult>() {
                    @Override
                    public void onResponse(Response<NonQueryProcessResult> response) {
                        progressBar.setProgress(false);
                        // Success needs both an HTTP success and IsSucceed in the body; the
                        // sign-in then reuses the typed credentials, so the user does not enter
                        // them twice.
                        if (response.isSuccess() && response.body().IsSucceed) {
                            UserLoginVM loginVM = new UserLoginVM();
                            loginVM.Password = textSignUpPassword.getText().toString();
                            loginVM.Username = textSignUpUsername.getText().toString();
                            signIn(loginVM);
                        } else {
                            // A duplicate e-mail is recognised by comparing the service's Message
                            // with a string resource, which gets its own message.
                            if (response.isSuccess() && !response.body().IsSucceed
                                                     && response.body().Message.equals(
                                                             getResources().getText(R.string.ServiceMessageCode_EMailIsUsedBefore)
                                                                              )
                               ) {
                                // Showing step 1 again lets the user change the e-mail, since the
                                // form was reset to that step before the call.
                                layoutSignUp.setVisibility(View.VISIBLE);
                                layoutSignUpStep1.setVisibility(View.VISIBLE);
                                Toast.makeText(getBaseContext(), getResources().getText(R.string.EMailIsUsedBefore_Message), Toast.LENGTH_LONG).show();
                            } else {
                                layoutSignUp.setVisibility(View.VISIBLE);
                                layoutSignUpStep1.setVisibility(View.VISIBLE);
                                Toast.makeText(getBaseContext(), getResources().getText(R.string.SignUpFailed_Message), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A transport failure brings back the form at step 1 with a server-access
                        // message.
                        progressBar.setProgress(false);
                        layoutSignUp.setVisibility(View.VISIBLE);
                        layoutSignUpStep1.setVisibility(View.VISIBLE);
                        Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * The credentials are stored before the call so getOAuthToken can read them back, and clearing
     * the Facebook id makes a later launch take the password path.
     */
    void signIn(final UserLoginVM vm) {
        StaticValues.getInstance(this.getApplicationContext()).setUsername(vm.Username);
        StaticValues.getInstance(this.getApplicationContext()).setPassword(vm.Password);
        StaticValues.getInstance(this.getApplicationContext()).setFacebookUserId(null);
        final YouGuessMeService service = RestHelper.getInstance().getService(this.getBaseContext());
        if (service != null) {
            service.signIn(vm).enqueue(new Callback<LoginResultVM>() {
                @Override
                public void onResponse(Response<LoginResultVM> response) {
                    progressBar.setProgress(false);
                    // Storing the user id marks a session that onCreate will restore on the next
                    // launch; the token request then continues the chain.
                    if (response.isSuccess() && response.body().IsSucceed) {
                        StaticValues.getInstance(getApplicationContext()).setUserId(response.body().UserId);
                        getOAuthToken("password", StaticValues.getInstance(getApplicationContext()).getUsername(), StaticValues.getInstance(getApplicationContext()).getPassword());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Only a transport failure clears the stored credentials; an unsuccessful
                    // response just stops the spinner and leaves them in place.
                    StaticValues.getInstance(getApplicationContext()).setUsername(null);
                    StaticValues.getInstance(getApplicationContext()).setPassword(null);
                    progressBar.setProgress(false);
                }
            });
        }
    }

    /**
     * Stores the Facebook id and clears the password credentials first, so a later launch uses the
     * "fb" grant; any exception while setting up only stops the spinner.
     */
    public void loginWithFB(final LoginWithFacebookVM vm) {
        final YouGuessMeService service;
        try {
            StaticValues.getInstance(this.getApplicationContext()).setFacebookUserId(vm.FacebookUserId);
            StaticValues.getInstance(this.getApplicationContext()).setUsername(null);
            StaticValues.getInstance(this.getApplicationContext()).setPassword(null);
            service = RestHelper.getInstance().getService(this.getBaseContext());
            if (service != null) {
                service.userLoginWithFacebook(vm).enqueue(new Callback<LoginResultVM>() {
                    @Override
                    public void onResponse(Response<LoginResultVM> response) {
                        // The user id is stored and the token requested only when the server
                        // accepts the Facebook login; the spinner is turned off either way, and
                        // getOAuthToken turns it off again when its reply arrives.
                        if (response.isSuccess() && response.body().IsSucceed) {
                            StaticValues.getInstance(getApplicationContext()).setUserId(response.body().UserId);
                            getOAuthToken("fb", StaticValues.getInstance(getApplicationContext()).getFacebookUserId(), "");
                        }
                        progressBar.setProgress(false);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        progressBar.setProgress(false);
                        // Clearing the Facebook id means a failed login leaves no session kind for
                        // the next launch.
                        StaticValues.getInstance(getApplicationContext()).setFacebookUserId(null);
                        // Only connection failures, recognised by the message text, get a message;
                        // other failures stop quietly.
                        if (t.getMessage() != null && t.getMessage().contains("Failed to connect to")) {
                            Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            this.progressBar.setProgress(false);
        }
    }

    /**
     * A Facebook session is sent as a password grant whose password is the fixed prefix joined to
     * the Facebook id, for example id "42" gives "fb-user-42" with grant "password".
     */
    void getOAuthToken(String grant_type, String userName, String password) {
        if (grant_type == "fb") {
            password = "fb-user-" + userName;
            grant_type = "password";
        }
        final YouGuessMeService service = RestHelper.getInstance().getService(this.getBaseContext());
        if (service != null) {
            service.token(grant_type, userName, password).enqueue(new Callback<OAuthToken>() {
                @Override
                public void onResponse(Response<OAuthToken> response) {
                    progressBar.setProgress(false);
                    // A non-success reply only stops the spinner; a success stores the token both
                    // in StaticValues, which keeps it, and in RestHelper, which uses it on later
                    // calls, and must happen before getUserDataAndStart because those calls need
                    // it.
                    if (response.isSuccess()) {
                        StaticValues.getInstance(getApplicationContext()).setOAuthToken(response.body().access_token);
                        RestHelper.getInstance().SetAuthToken(response.body().access_token);
                        getUserDataAndStart();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Transport failure of the token call returns the user to the sign-in form.
                    showSignInAgain();
                }
            });
        }
    }

    /**
     * A request on the way in failed: the spinner stops and the sign-in form shows again with a
     * message, so the user can try once more.
     */
    void showSignInAgain() {
        progressBar.setProgress(false);
        layoutSignIn.setVisibility(View.VISIBLE);
        Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Turns the spinner on and compares the server's row version of the user with the cached one
     * to decide whether the user row must be downloaded again.
     */
    void getUserDataAndStart() {
        progressBar.setProgress(true);
        //check user row version flow will be started here
        final YouGuessMeService service = RestHelper.getInstance().getService(this.getBaseContext());
        if (service != null) {
            // With no cached user the versions are fixed at 1 and 0, and since 1 > 0 the full user
            // download always runs.
            if (StaticValues.getInstance(this.getApplicationContext()).getCurrentUser() != null) {
                service.getUserRowVersion().enqueue(new Callback<NumericResult>() {
                    @Override
                    public void onResponse(Response<NumericResult> response) {
                        if (response.isSuccess()) {
                            // The server value is compared with the cached user's RowVersion in
                            // the overload below; an unsuccessful reply ends the chain here.
                            getUserDataAndStart(response.body().Value, StaticValues.getInstance(getApplicationContext()).getCurrentUser().RowVersion);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showSignInAgain();
                    }
                });
            } else {
                getUserDataAndStart(1, 0);
            }
        }
    }

    /**
     * Downloads the user row only when the server is newer, then always the answers and both guess
     * counts, and opens MainActivity after the answers arrive.
     */
    void getUserDataAndStart(int userRowVersionOnServer, int userRowVersionOnClient) {
        final YouGuessMeService service = RestHelper.getInstance().getService(this.getApplicationContext());
        if (service != null) {
            // For example, server 8 against client 7 downloads the user again, while 7 against 7
            // skips straight to the answers.
            if (userRowVersionOnServer > userRowVersionOnClient) {
                service.getUserById(StaticValues.getInstance(this.getApplicationContext()).getUserId()).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(Response<User> response) {
                        if (response.isSuccess() && response.body() != null) {
                            // The user row is saved only when a body came back, but the answers
                            // request goes out even when the user call was not successful.
                            userController.saveUser(response.body());
                        }
                        // The answers request is chained inside the user callback, so it always
                        // follows the user save.
                        service.getUserAnswers().enqueue(new Callback<List<UserAnswerQuestionVM>>() {
                            @Override
                            public void onResponse(Response<List<UserAnswerQuestionVM>> response) {
                                if (response.isSuccess()) {
                                    UserAnswerController userAnswerController = new UserAnswerController(getApplicationContext());
                                    userAnswerController.insertUserAnswers(response.body());
                                }
                                // The two count requests are started side by side and not waited
                                // on, so they may finish after MainActivity has opened.
                                service.getIGuessedCount().enqueue(new Callback<NumericResult>() {
                                    @Override
                                    public void onResponse(Response<NumericResult> response) {
                                        if (response.isSuccess()) {
                                            ContentValues values = new ContentValues();
                                            values.put("IGuessedCount", response.body().Value);
                                            // Each count is written separately under its own
                                            // column name, so either can succeed while the other
                                            // fails.
                                            userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                                            StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                    }
                                });
                                service.getGuessedMeCount().enqueue(new Callback<NumericResult>() {
                                    @Override
                                    public void onResponse(Response<NumericResult> response) {
                                        if (response.isSuccess()) {
                                            ContentValues values = new ContentValues();
                                            values.put("GuessedMeCount", response.body().Value);
                                            userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                                            StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t) {
                                    }
                                });
                                // The sign-in layout is made visible again before leaving, because
                                // the session-restore path hid it and the user may come back to
                                // this screen.
                                layoutSignIn.setVisibility(View.VISIBLE);
                                Intent i = new Intent(getBaseContext(), MainActivity.class);
                                startActivity(i);
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                showSignInAgain();
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        showSignInAgain();
                    }
                });
            } else {
                // Same chain as above without the user download, because the cached row is at
                // least as new as the server's.
                service.getUserAnswers().enqueue(new Callback<List<UserAnswerQuestionVM>>() {
                    @Override
                    public void onResponse(Response<List<UserAnswerQuestionVM>> response) {
                        if (response.isSuccess()) {
                            UserAnswerController userAnswerController = new UserAnswerController(getApplicationContext());
                            userAnswerController.insertUserAnswers(response.body());
                        }
                        // As in the other branch, both counts are fired without waiting and each
                        // is stored on its own.
                        service.getIGuessedCount().enqueue(new Callback<NumericResult>() {
                            @Override
                            public void onResponse(Response<NumericResult> response) {
                                if (response.isSuccess()) {
                                    ContentValues values = new ContentValues();
                                    values.put("IGuessedCount", response.body().Value);
                                    userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                                    StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                            }
                        });
                        service.getGuessedMeCount().enqueue(new Callback<NumericResult>() {
                            @Override
                            public void onResponse(Response<NumericResult> response) {
                                if (response.isSuccess()) {
                                    ContentValues values = new ContentValues();
                                    values.put("GuessedMeCount", response.body().Value);
                                    userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                                    StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {

                            }
                        });
                        // MainActivity starts as soon as the answers reply arrives; the pending
                        // count requests keep running in the background.
                        layoutSignIn.setVisibility(View.VISIBLE);
                        Intent i = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(i);
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // A failed answers request returns the user to the sign-in form with the
                        // server-access message.
                        showSignInAgain();
                    }
                });
            }
        }
    }


}
