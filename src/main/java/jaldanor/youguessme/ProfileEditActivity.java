/*
 * Lets the user edit name, surname and birth year, starting from the cached current user. The
 * birth year is picked with a seek bar whose progress maps linearly to a year ending at
 * birthYearMaxValue. Saving copies the fields into that same user object and sends it to the
 * service. It then fetches the user again by ID, stores the returned user locally, resets the
 * cache and opens the profile screen.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import jaldanor.controller.UserController;
import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.DateHelpers;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.NonQueryProcessResult;
import jaldanor.model.dbmodel.User;

import org.joda.time.DateTime;

import retrofit2.Callback;
import retrofit2.Response;

public class ProfileEditActivity extends BaseActivity {

    EditText textName;
    EditText textSurname;
    TextView textBirthYear;
    SeekBar seekbarBirthDate;
    User user;
    /**
     * The year that progress 100 stands for: the current year minus 13. Each step below 100 is one
     * year earlier.
     */
    int birthYearMaxValue = DateTime.now().getYear()-13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        textName = findViewById(R.id.textName);
        textSurname = findViewById(R.id.textSurname);
        textBirthYear = findViewById(R.id.textBirthYear);
        seekbarBirthDate = findViewById(R.id.seekbarBirthYear);
        seekbarBirthDate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Year = max - (100 - progress). Progress 100 gives the max year, and progress 70
                // gives 30 years before it.
                textBirthYear.setText(String.valueOf(birthYearMaxValue -(100-progress)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Held in the field so the save handler edits and sends this same object.
        user = StaticValues.getInstance(getApplicationContext()).getCurrentUser();
        textName.setText(user.Name);
        textSurname.setText(user.Surname);
        // Only the year of the stored birth date is shown; month and day are not used.
        textBirthYear.setText(String.valueOf(DateHelpers.getDateTimeFromSqliteValue(user.BirthDate).getYear()));
        // Inverse of the seek bar mapping: progress = year - max + 100, so a year 25 before the
        // max gives progress 75. Setting the progress fires the listener, which writes the same
        // year back into the text.
        seekbarBirthDate.setProgress(((Integer.parseInt((String)textBirthYear.getText())-birthYearMaxValue))+100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_save) {
            user.Name = textName.getText().toString();
            user.Surname = textSurname.getText().toString();
            // The birth date is saved as 1 January of the chosen year at midnight, converted to
            // the SQLite value format.
            user.BirthDate = DateHelpers.getSqliteValueFromDateTime(new DateTime(Integer.parseInt((String)textBirthYear.getText()),1,1,0,0));
            YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
            if(service != null) {
                service.updateUser(user).enqueue(new Callback<NonQueryProcessResult>() {
                    @Override
                    public void onResponse(Response<NonQueryProcessResult> response) {
                        // This runs for any response, whatever its status. The user is then read
                        // back by ID, and that returned user is what gets stored locally.
                        YouGuessMeService service = RestHelper.getInstance().getService(getBaseContext());
                        if(service != null) {
                            service.getUserById(user.ID).enqueue(new Callback<User>() {
                                @Override
                                public void onResponse(Response<User> response) {
                                    // Only a successful reply with a body is stored. Otherwise the
                                    // screen stays open and no message is shown.
                                    if(response.isSuccess() && response.body() != null) {
                                        UserController userController = new UserController(getApplicationContext());
                                        userController.saveUser(response.body());
                                        StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                                        Intent intent = new Intent(getBaseContext(), ProfileActivity.class);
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

                    @Override
                    public void onFailure(Throwable t) {
                        Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
        // Every item, saved or not, is also passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
