/*
 * Shows the current user's picture, name and two guess counts, taken first from the cached user
 * held by StaticValues. It then asks the service for fresh values of both counts. Each successful
 * reply is saved through UserController, the cached user is reset, and the text is set again from
 * getCurrentUser. The menu and click handlers open the edit screen and the two guess lists. Log
 * out clears the local session state and shows the login screen as a new task.
 */
package jaldanor.youguessme;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import jaldanor.controller.UserController;
import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.NumericResult;

import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity {

    ImageView imageProfilePicture;
    TextView textGuessedMeCount;
    TextView textIGuessedCount;
    TextView textName;
    ScrollView scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Final so that the two callbacks below can use it to save the counts.
        final UserController userController = new UserController(getApplicationContext());

        imageProfilePicture = findViewById(R.id.imageProfilePicture);
        textIGuessedCount = findViewById(R.id.textIGuessedCount);
        textGuessedMeCount = findViewById(R.id.textGuessedMeCount);
        textName = findViewById(R.id.textName);
        scrollview = findViewById(R.id.scrollview);

        // Picasso loads the stored profile picture file into the image view asynchronously.
        Picasso.with(getBaseContext()).load(userController.getProfilePictureFile()).into(imageProfilePicture);
        // These three texts come from the cached user and may be replaced when the requests below
        // return.
        textIGuessedCount.setText(String.valueOf(StaticValues.getInstance(getApplicationContext()).getCurrentUser().IGuessedCount));
        textGuessedMeCount.setText(String.valueOf(StaticValues.getInstance(getApplicationContext()).getCurrentUser().GuessedMeCount));
        textName.setText(String.valueOf(StaticValues.getInstance(getApplicationContext()).getCurrentUser().Name));

        // Posted, so the scroll to the bottom runs after the view has been laid out.
        scrollview.post(new Runnable() {
            @Override
            public void run() {
                scrollview.fullScroll(View.FOCUS_DOWN);
            }
        });

        // With no service, neither count is refreshed and the cached values stay on screen.
        YouGuessMeService service = RestHelper.getInstance().getService(getApplicationContext());
        if(service != null) {
            service.getIGuessedCount().enqueue(new Callback<NumericResult>() {
                @Override
                public void onResponse(Response<NumericResult> response) {
                    if(response.isSuccess()) {
                        // Only the IGuessedCount column is written. The cached user is then reset,
                        // so the text below is set from getCurrentUser after the save.
                        ContentValues values = new ContentValues();
                        values.put("IGuessedCount", response.body().Value);
                        userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                        StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                        textIGuessedCount.setText(String.valueOf(StaticValues.getInstance(getApplicationContext()).getCurrentUser().IGuessedCount));
                    }
                }

                // A failed request leaves the cached count on screen.
                @Override
                public void onFailure(Throwable t) {

                }
            });

            // Independent of the first request, so the two replies can arrive in either order;
            // each one writes only its own column.
            service.getGuessedMeCount().enqueue(new Callback<NumericResult>() {
                @Override
                public void onResponse(Response<NumericResult> response) {
                    if(response.isSuccess()) {
                        ContentValues values = new ContentValues();
                        values.put("GuessedMeCount", response.body().Value);
                        userController.saveAdditionalData(StaticValues.getInstance(getApplicationContext()).getUserId(), values);
                        StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
                        textGuessedMeCount.setText(String.valueOf(StaticValues.getInstance(getApplicationContext()).getCurrentUser().GuessedMeCount));
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the edit item starts an activity, but every item is still passed on to the
        // superclass.
        if(item.getItemId() == R.id.action_edit) {
            Intent intent = new Intent(getBaseContext(), ProfileEditActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    public void layoutIGuessed_Click(View v) {
        Intent intent = new Intent(getBaseContext(), IGuessedListActivity.class);
        startActivity(intent);
    }

    public void layoutGuessedMe_Click(View v) {
        Intent intent = new Intent(getBaseContext(), GuessedMeListActivity.class);
        startActivity(intent);
    }

    /**
     * Clears the stored ids and username, the cached user and the auth token before the login
     * screen is opened in place of every screen.
     */
    public void buttonLogOut_Click(View v) {
        UserController userController = new UserController(getApplicationContext());
        userController.logOut();
        StaticValues.getInstance(getApplicationContext()).setFacebookUserId(null);
        StaticValues.getInstance(getApplicationContext()).setUsername(null);
        StaticValues.getInstance(getApplicationContext()).setUserId(null);
        StaticValues.getInstance(getApplicationContext()).resetCurrentUser();
        RestHelper.getInstance().ResetAuthToken();

        // The login screen starts a new task, so back cannot return to the logged-out screens.
        Intent intent = new Intent(getBaseContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Also ends this profile screen itself.
        finish();
    }
}
