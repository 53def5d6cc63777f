/*
 * Walks the current user through a four-step setup wizard: profile picture, gender, birth date and
 * answers. Each step is a layout, and one is visible at a time. onResume asks the shared current
 * user from StaticValues which fields are missing, opens the first missing step, restores values
 * already set into the controls and lists the missing steps in a dialog. getNext and getPrevious
 * pick the step to show from whichever layout is visible, so setNavigationBar must run after each
 * move to relabel and show or hide the Previous and Next buttons. A picked picture is shown,
 * uploaded and, on success, recorded before the wizard advances.
 */
package jaldanor.youguessme;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import jaldanor.controller.UserController;
import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.DateHelpers;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.SystemConstants;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.RestUploadHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.NonQueryProcessResult;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirstStepActivity extends BaseActivity {
    LinearLayout layoutGender;
    LinearLayout layoutBirthdate;
    LinearLayout layoutProfilePicture;
    ImageView imageProfilePicture;
    LinearLayout layoutAnswer;
    Button buttonPrevious;
    Button buttonNext;
    Button buttonMale;
    Button buttonFemale;
    Button buttonOther;
    DatePicker datepickerBirthdate;
    /**
     * Set by openImageIntent so that the onResume which follows the chooser skips rebuilding the
     * wizard. A rebuild would reset the visible step and reload the stored picture over the one
     * just picked. It is cleared on that first resume.
     */
    boolean fromImageIntent;
    UserController userController;
    /**
     * Created on the first invalid date and reused afterwards, so repeated date changes show or
     * cancel one toast instead of stacking new ones.
     */
    Toast toastAge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firststep);
        layoutGender = findViewById(R.id.layoutGender);
        layoutBirthdate = findViewById(R.id.layoutBirthdate);
        layoutProfilePicture = findViewById(R.id.layoutProfilePicture);
        layoutAnswer = findViewById(R.id.layoutAnswer);

        imageProfilePicture = findViewById(R.id.imageProfilePicture);
        buttonPrevious = findViewById(R.id.buttonPrevious);
        buttonNext = findViewById(R.id.buttonNext);

        buttonMale = findViewById(R.id.buttonMale);
        buttonFemale = findViewById(R.id.buttonFemale);
        buttonOther = findViewById(R.id.buttonOther);

        datepickerBirthdate = findViewById(R.id.datepickerBirthdate);

        // Saves the current user locally, sends it in the update request and records the uploaded
        // profile picture.
        userController = new UserController(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the flag. Only a resume that is not the return from the image chooser rebuilds
        // the wizard state below.
        if (fromImageIntent) {
            fromImageIntent = false;
        } else {
            // A locally saved picture file takes precedence over the server copy. The server
            // address is SystemConstants.PROFILEPICTURE_SERVERURL followed by the stored picture
            // name. With neither, the image view is left as it is.
            File myprofilepicture = new File(getApplicationContext().getFilesDir() + "/myprofilepicture.jpg");
            if (myprofilepicture.exists()) {
                Picasso.with(getBaseContext())
                        .load(myprofilepicture)
                        .into(imageProfilePicture);
            } else if (StaticValues.getInstance(getBaseContext()).getCurrentUser().ProfilePicture != null && StaticValues.getInstance(getBaseContext()).getCurrentUser().ProfilePicture.length() > 0) {
                Picasso.with(getBaseContext())
                        .load(SystemConstants.PROFILEPICTURE_SERVERURL + StaticValues.getInstance(getBaseContext()).getCurrentUser().ProfilePicture)
                        .into(imageProfilePicture);
            }

            // missingFields is filled by IsUserAvailableForAnyAction. existsFields starts with all
            // four step names, and each name reported missing is removed, so what remains are the
            // steps whose values should be shown in the controls.
            ArrayList<String> missingFields = new ArrayList<>();
            ArrayList<String> existsFields = new ArrayList<>();
            existsFields.add("ProfilePicture");
            existsFields.add("Gender");
            existsFields.add("BirthDate");
            existsFields.add("AnsweredAllQuestions");

            // The wizard is set up only when the user is not yet ready. Otherwise the layouts keep
            // their XML visibility and no dialog appears.
            if (!StaticValues.getInstance(getApplicationContext()).getCurrentUser().IsUserAvailableForAnyAction(missingFields, getBaseContext())) {
                LinearLayout ll = new LinearLayout(getBaseContext());
                ll.setOrientation(LinearLayout.VERTICAL);
                View showView = null;
                TextView tv;
                // For each missing item, a coloured label is added to the dialog list. The first
                // item's layout becomes the one to open, so the order of missingFields decides
                // which step the wizard starts on.
                for (String item : missingFields) {

                    if (item == "ProfilePicture") {
                        existsFields.remove("ProfilePicture");
                        if (showView == null)
                            showView = layoutProfilePicture;
                        tv = new TextView(getBaseContext());
                        tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                        tv.setText("Profile Picture");
                        ll.addView(tv);
                    } else if (item == "Gender") {
                        existsFields.remove("Gender");
                        if (showView == null)
                            showView = layoutGender;
                        tv = new TextView(getBaseContext());
                        tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                        tv.setText("Gender");
                        ll.addView(tv);
                    } else if (item == "BirthDate") {
                        existsFields.remove("BirthDate");
                        if (showView == null)
                            showView = layoutBirthdate;
                        tv = new TextView(getBaseContext());
                        tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                        tv.setText("BirthDate");
                        ll.addView(tv);
                    } else if (item == "AnsweredAllQuestions") {
                        existsFields.remove("AnsweredAllQuestions");
                        if (showView == null)
                            showView = layoutAnswer;
                        tv = new TextView(getBaseContext());
                        tv.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
                        tv.setText("Answer");
                        ll.addView(tv);
                    }
                }
                DateTime birthDate;

                for (String item : existsFields) {
                    if (item == "Gender") {
                        // Highlights the button that matches the stored gender code "m", "f" or
                        // "o". Any other code leaves all three button colours unchanged.
                        switch (StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender) {
                            case "m":
                                buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
                                buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                break;
                            case "f":
                                buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
                                buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                break;
                            case "o":
                                buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
                                buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
                                break;
                        }
                    } else if (item == "BirthDate") {
                        // The stored birth date is in the SQLite text form and is converted to a
                        // Joda DateTime before it goes into the picker.
                        birthDate = DateHelpers.getDateTimeFromSqliteValue(StaticValues.getInstance(getApplicationContext()).getCurrentUser().BirthDate);
                        // DatePicker months are zero-based, Joda months are one-based
                        datepickerBirthdate.init(birthDate.getYear(), birthDate.getMonthOfYear() - 1, birthDate.getDayOfMonth(), birthDateChangedListener);
                    }
                }
                // When no birth date is stored, the picker starts at today and the change listener
                // is still attached. Today means an age of 0, so the step stays invalid until a
                // date at least 13 years back is chosen.
                if (existsFields.indexOf("BirthDate") == -1) {
                    birthDate = DateTime.now();
                    datepickerBirthdate.init(birthDate.getYear(), birthDate.getMonthOfYear() - 1, birthDate.getDayOfMonth(), birthDateChangedListener);
                }

                // Makes the first missing step visible. setNavigationBar reads that visibility, so
                // it must come after this line.
                showView.setVisibility(View.VISIBLE);
                setNavigationBar(false);
                // The dialog only lists the missing steps. Its OK button does nothing beyond
                // closing it.
                new AlertDialog.Builder(FirstStepActivity.this)
                        .setTitle("Getting Started")
                        .setView(ll)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        })
                        .show();

            }
        }
    }

    /**
     * Stores the gender code and moves from the gender step to the birth date step. The navigation
     * bar is refreshed after the move so its labels match the new step, and the chosen button is
     * highlighted.
     */
    public void buttonMale_Click(View view) {
        StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender = "m";
        getNext();
        setNavigationBar(false);
        buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
        buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
        buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
    }

    public void buttonFemale_Click(View view) {
        StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender = "f";
        getNext();
        setNavigationBar(false);
        buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
        buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
        buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
    }

    public void buttonOther_Click(View view) {
        StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender = "o";
        getNext();
        setNavigationBar(false);
        buttonMale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
        buttonFemale.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_Button));
        buttonOther.setBackgroundColor(ContextCompat.getColor(getBaseContext(), R.color.bg_SelectedButton));
    }

    /**
     * Moves back one step and refreshes the buttons. false means the birth date step shows Next
     * only if a birth date is already stored.
     */
    public void buttonPrevious_Click(View view) {
        getPrevious();
        setNavigationBar(false);
    }

    public void buttonNext_Click(View view) {
        getNext();
        setNavigationBar(false);
    }

    /**
     * Opens the chooser. The result comes back in onActivityResult.
     */
    public void buttonProfilePictureChange_Click(View view) {
        openImageIntent();
    }

    /**
     * Sends the current user to the server without waiting and opens UserAnswerActivity at once.
     * When the service is null, nothing is sent but the next screen still opens.
     */
    public void buttonAnswerLetsStart_Click(View view) {
        try {
            YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
            if (service != null) {
                service.updateUser(userController.getCurrentUser()).enqueue(new Callback<NonQueryProcessResult>() {
                    @Override
                    public void onResponse(Response<NonQueryProcessResult> response) {
                        // Only a successful HTTP response whose body reports IsSucceed updates
                        // state. The returned RowVersion is copied into the current user, which is
                        // then saved locally.
                        if (response.isSuccess() && response.body().IsSucceed) {
                            StaticValues.getInstance(getApplicationContext()).getCurrentUser().RowVersion = response.body().RowVersion;
                            userController.saveUser(StaticValues.getInstance(getApplicationContext()).getCurrentUser());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
            }

            Intent intent;
            intent = new Intent(getBaseContext(), UserAnswerActivity.class);
            startActivity(intent);
        } catch (Exception ex) {

        }
    }

    /**
     * Maps the visible step to the one before it: picture stays on picture, gender goes to
     * picture, birth date to gender and answers to birth date. The checks run in wizard order, so
     * the first visible layout decides.
     */
    void getPrevious() {
        if (layoutProfilePicture.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.VISIBLE);
            layoutGender.setVisibility(View.GONE);
            layoutBirthdate.setVisibility(View.GONE);
            layoutAnswer.setVisibility(View.GONE);

        } else if (layoutGender.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.VISIBLE);
            layoutGender.setVisibility(View.GONE);
            layoutBirthdate.setVisibility(View.GONE);
            layoutAnswer.setVisibility(View.GONE);
        } else if (layoutBirthdate.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.GONE);
            layoutGender.setVisibility(View.VISIBLE);
            layoutBirthdate.setVisibility(View.GONE);
            layoutAnswer.setVisibility(View.GONE);
        } else if (layoutAnswer.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.GONE);
            layoutGender.setVisibility(View.GONE);
            layoutBirthdate.setVisibility(View.VISIBLE);
            layoutAnswer.setVisibility(View.GONE);
        }
    }


    /**
     * Maps the visible step to the one after it: picture goes to gender and gender to birth date.
     * Birth date moves to answers only when the age check passes and the date has been saved. The
     * answers step stays where it is.
     */
    void getNext() {
        if (layoutProfilePicture.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.GONE);
            layoutGender.setVisibility(View.VISIBLE);
            layoutBirthdate.setVisibility(View.GONE);
            layoutAnswer.setVisibility(View.GONE);
        } else if (layoutGender.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.GONE);
            layoutGender.setVisibility(View.GONE);
            layoutBirthdate.setVisibility(View.VISIBLE);
            layoutAnswer.setVisibility(View.GONE);
        } else if (layoutBirthdate.getVisibility() == View.VISIBLE) {
            if (checkBirthDateIsValid()) {
                // DatePicker months are zero-based, hence the +1. For example, picker month 0 with
                // day 5 in 2000 becomes 5 January 2000 at midnight UTC, stored in the SQLite form
                // and then saved through userController.
                StaticValues.getInstance(getApplicationContext()).getCurrentUser().BirthDate = DateHelpers.getSqliteValueFromDateTime(new DateTime(datepickerBirthdate.getYear(), datepickerBirthdate.getMonth() + 1, datepickerBirthdate.getDayOfMonth(), 0, 0, 0, DateTimeZone.UTC));
                userController.saveUser(StaticValues.getInstance(getApplicationContext()).getCurrentUser());

                layoutProfilePicture.setVisibility(View.GONE);
                layoutGender.setVisibility(View.GONE);
                layoutBirthdate.setVisibility(View.GONE);
                layoutAnswer.setVisibility(View.VISIBLE);
            }
        } else if (layoutAnswer.getVisibility() == View.VISIBLE) {
            layoutProfilePicture.setVisibility(View.GONE);
            layoutGender.setVisibility(View.GONE);
            layoutBirthdate.setVisibility(View.GONE);
            layoutAnswer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the two buttons for the visible step. Each label names the step the button leads to.
     * isBirthDateValid lets Next appear on the birth date step even while no birth date is stored.
     */
    void setNavigationBar(boolean isBirthDateValid) {
        if (layoutProfilePicture.getVisibility() == View.VISIBLE) {
            buttonPrevious.setVisibility(View.GONE);
            // On the picture step, Next appears only once a picture name is stored, and there is
            // never a Previous button.
            if (StaticValues.getInstance(getApplicationContext()).getCurrentUser().ProfilePicture != null && StaticValues.getInstance(getApplicationContext()).getCurrentUser().ProfilePicture.length() > 0) {
                buttonNext.setText("Gender");
                buttonNext.setVisibility(View.VISIBLE);
            } else {
                buttonNext.setVisibility(View.GONE);
            }
        } else if (layoutGender.getVisibility() == View.VISIBLE) {
            buttonPrevious.setText("Profile Picture");
            buttonPrevious.setVisibility(View.VISIBLE);
            if (StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender != null && StaticValues.getInstance(getApplicationContext()).getCurrentUser().Gender.length() > 0) {
                buttonNext.setText("Birthdate");
                buttonNext.setVisibility(View.VISIBLE);
            } else {
                buttonNext.setVisibility(View.GONE);
            }
        } else if (layoutBirthdate.getVisibility() == View.VISIBLE) {
            buttonPrevious.setText("Gender");
            buttonPrevious.setVisibility(View.VISIBLE);
            // Next is hidden only when the caller did not report a valid date and the stored birth
            // date is null or empty.
            if (!isBirthDateValid && (StaticValues.getInstance(getApplicationContext()).getCurrentUser().BirthDate == null || StaticValues.getInstance(getApplicationContext()).getCurrentUser().BirthDate.length() <= 0)) {
                buttonNext.setVisibility(View.GONE);
            } else {
                buttonNext.setText("Answers");
                buttonNext.setVisibility(View.VISIBLE);
            }
        } else if (layoutAnswer.getVisibility() == View.VISIBLE) {
            buttonPrevious.setText("Birthdate");
            buttonPrevious.setVisibility(View.VISIBLE);
            // On the last step, Finish appears only after every required question has been
            // answered.
            if (StaticValues.getInstance(getApplicationContext()).getCurrentUser().isUserAnsweredAllRequiredQuestions(getBaseContext())) {
                buttonNext.setText("Finish");
                buttonNext.setVisibility(View.VISIBLE);
            } else {
                buttonNext.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The file the camera app is told to write to. It is kept as a field because a camera result
     * may arrive with no data, and onActivityResult then uses this Uri.
     */
    private Uri outputFileUri;

    private void openImageIntent() {
        fromImageIntent = true;
        // Determine Uri of camera image to save.
        final File root = new File(getCacheDir() + "/ProfilePicture/");
        // The mkdir result is not checked. If the folder already exists, the call simply returns
        // false.
        root.mkdir();

        // The millisecond timestamp gives each capture its own file name in the cache folder.
        final String fname = "youguessme_" + System.currentTimeMillis() + ".jpg";
        final File cameraImageFile = new File(root, fname);
        outputFileUri = Uri.fromFile(cameraImageFile);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        // Builds one explicit capture intent for each installed camera activity, and each one is
        // told to save into outputFileUri.
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

        // This request code is the only one onActivityResult handles.
        startActivityForResult(chooserIntent, SystemConstants.PROFILE_PICTURE_INTENT_KEY);
    }

    /**
     * Runs the age check on every date change, which shows or hides the toast and, when the date
     * is valid, refreshes the navigation bar.
     */
    DatePicker.OnDateChangedListener birthDateChangedListener = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            checkBirthDateIsValid();
        }
    };

    /**
     * Compares the picked date with today using DateHelpers.getDiffYears. A result below 13 shows
     * the age toast and returns false. A result of 13 or more cancels any visible toast, refreshes
     * the buttons with isBirthDateValid true and returns true.
     */
    boolean checkBirthDateIsValid() {
        Calendar first = new GregorianCalendar(
                datepickerBirthdate.getYear(),
                datepickerBirthdate.getMonth(),
                datepickerBirthdate.getDayOfMonth());

        // The picker's month is already zero-based, as GregorianCalendar expects. Today's month
        // has 1 subtracted so both dates use the same scale.
        Calendar last = new GregorianCalendar(DateHelpers.getTodayYear(), DateHelpers.getTodayMonth() - 1, DateHelpers.getTodayDay());
        int diff = DateHelpers.getDiffYears(first, last);

        if (diff < 13) {
            if (toastAge == null)
                toastAge = Toast.makeText(getBaseContext(), getString(R.string.AgeMustBeGreaterThan13), Toast.LENGTH_LONG);

            if (!toastAge.getView().isShown())
                toastAge.show();

            return false;
        } else {
            if (toastAge != null && toastAge.getView().isShown())
                toastAge.cancel();

            //now whole form is valid, setting a fake value
            StaticValues.getInstance(getApplicationContext()).getCurrentUser().BirthDate = "1";
            // The non-empty placeholder set above keeps later refreshes showing Next on the birth
            // date step until getNext overwrites it with the real date.
            setNavigationBar(true);
            return true;
        }
    }

    /**
     * Handles only a successful result for the profile picture request code. Cancelled or other
     * results are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == SystemConstants.PROFILE_PICTURE_INTENT_KEY) {

                // A result counts as a camera result when there is no data Intent, or when its
                // action is the capture action. Data with no action counts as a gallery pick.
                final boolean isCamera;
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                Uri selectedImageUri;
                if (isCamera) {
                    selectedImageUri = outputFileUri;
                } else {
                    // A gallery pick's content Uri comes from the returned Intent. With no Uri,
                    // nothing further happens.
                    selectedImageUri = data == null ? null : data.getData();
                }
                if (selectedImageUri != null) {

                    Cursor cursor = null;
                    try {
                        // A camera result is the file:// outputFileUri, which carries its path.
                        // Otherwise the file path comes from the DATA column of the provider. The
                        // cursor is closed in the finally block even if reading throws.
                        String path;
                        if (isCamera) {
                            path = selectedImageUri.getPath();
                        } else {
                            String[] proj = {MediaStore.Images.Media.DATA};
                            cursor = getContentResolver().query(selectedImageUri, proj, null, null, null);
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();

                            path = cursor.getString(column_index);
                        }
                        final File file = new File(path);
                        Picasso.with(getBaseContext())
                                .load(file)
                                .into(imageProfilePicture);

                        // Both parts are sent as multipart/form-data. The description part is the
                        // fixed text "description", and the other part is the image file itself.
                        RequestBody description = RequestBody.create(MediaType.parse("multipart/form-data"), "description");
                        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

                        // The upload runs asynchronously, so the activity may already show the new
                        // image before the server answers.
                        Call<NonQueryProcessResult> call = RestUploadHelper.getInstance().getService().upload(requestBody, description);
                        call.enqueue(new Callback<NonQueryProcessResult>() {
                            @Override
                            public void onResponse(Response<NonQueryProcessResult> response) {
                                try {
                                    if (response.isSuccess()) {
                                        // On success Message is stored as the user's picture and a
                                        // local copy is saved from the file path. The camera's file
                                        // is deleted only after that copy step has read it; a
                                        // picked file stays where the user keeps it.
                                        if (response.body().IsSucceed == true) {
                                            // The server's Message is recorded as the user's
                                            // picture name.
                                            userController.updateProfilePicture(StaticValues.getInstance(getApplicationContext()).getCurrentUser().ID, response.body().Message);
                                            userController.saveProfilePictureFile(file.getPath());
                                            if (isCamera) {
                                                file.delete();
                                            }
                                            // Resets the cached current user once the picture is
                                            // recorded. buttonNext_Click then moves from the
                                            // picture step to gender and refreshes the buttons.
                                            StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                            buttonNext_Click(buttonNext);
                                        }
                                    }
                                } catch (Exception ex) {
                                    // Any exception while handling the response is only logged,
                                    // and the wizard stays on the current step.
                                    Log.v("ef", ex.getMessage());
                                }
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                Log.e("Upload", t.getMessage());
                            }
                        });
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                }
            }
        }
    }
}
