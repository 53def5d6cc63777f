/*
 * Gives the app's activities one shared setup for the action bar and the top menu.
 * onCreateOptionsMenu chooses a menu resource and the ActionBar settings from the simple class
 * name of the running subclass, so a subclass whose name is not listed, or whose name changes,
 * gets the general menu in the default branch. onOptionsItemSelected opens the Messages or Profile
 * screen for its two menu ids and passes every other item to the framework.
 */
package jaldanor.infrastructure;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import jaldanor.youguessme.MessagesActivity;
import jaldanor.youguessme.ProfileActivity;
import jaldanor.youguessme.R;

public class BaseActivity extends AppCompatActivity {

    // Top menu initializing
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionBar;
        // getSimpleName gives the runtime subclass's name, so each activity that extends this
        // class selects its own case.
        String activityName = this.getClass().getSimpleName();

        switch (activityName) {
            // Login and Signup inflate no menu and leave the action bar as it is.
            case "LoginActivity":
            case "SignupActivity":
                break;
            case "ProfileActivity":
                // Subpage screens share one pattern: the logo is hidden, the up arrow is shown,
                // and a title is set.
                getMenuInflater().inflate(R.menu.menuitems_subpages_with_edit, menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // This line expects StaticValues to hold a current user; the title is Name and
                // Surname joined by one space, for example "Name Surname".
                actionBar.setTitle(StaticValues.getInstance(getApplicationContext()).getCurrentUser().Name+" "+StaticValues.getInstance(getApplicationContext()).getCurrentUser().Surname);
                break;
            case "ProfileEditActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages_with_save,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Profile Edit");
                break;
            // NotificationActivity gets the same "Messages" title as MessagesActivity.
            case "NotificationActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Messages");
                break;
            case "MessagesActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Messages");
                break;
            case "GuessedMeListActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("People Guessed Me");
                break;
            case "IGuessedListActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("People I Guessed");
                break;
            case "ForgotPasswordActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("Forgot Password");
                break;
            case "MessageActivity":
                getMenuInflater().inflate(R.menu.menuitems_subpages, menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title comes from the intent extra "UserName"; if that extra is absent, the
                // call to toString throws a NullPointerException.
                actionBar.setTitle(this.getIntent().getExtras().get("UserName").toString());
                break;
            case "GuessResultActivity":
                // The layout is chosen by a substring match on the "FromActivity" extra, so the
                // intent must carry extras. Coming from MainActivity gives the general menu with
                // the logo and no up arrow, and the "NameAge" title is set but hidden because
                // title display is off.
                if(getIntent() != null && getIntent().getExtras().get("FromActivity").toString().contains("MainActivity")) {
                    getMenuInflater().inflate(R.menu.menuitems_general, menu);
                    actionBar = getSupportActionBar();
                    actionBar.setLogo(R.drawable.logo_white);
                    actionBar.setDisplayUseLogoEnabled(true);
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(false);
                    actionBar.setTitle(this.getIntent().getExtras().get("NameAge").toString());
                    // Each break inside these if blocks leaves the switch; when no origin matches,
                    // control falls through into default.
                    break;
                }
                else if(getIntent() != null && getIntent().getExtras().get("FromActivity").toString().contains("GuessedMeListActivity")) {
                    getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                    actionBar = getSupportActionBar();
                    actionBar.setLogo(R.drawable.logo_white);
                    actionBar.setDisplayUseLogoEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(this.getIntent().getExtras().get("NameAge").toString());
                    break;
                }
                else if(getIntent() != null && getIntent().getExtras().get("FromActivity").toString().contains("IGuessedListActivity")) {
                    getMenuInflater().inflate(R.menu.menuitems_subpages,menu);
                    actionBar = getSupportActionBar();
                    actionBar.setLogo(R.drawable.logo_white);
                    actionBar.setDisplayUseLogoEnabled(false);
                    actionBar.setDisplayShowHomeEnabled(true);
                    actionBar.setDisplayShowTitleEnabled(true);
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle(this.getIntent().getExtras().get("NameAge").toString());
                    break;
                }
                // Unknown origin: fall through to the general menu
            default:
                // In the general layout the logo is shown, the title is hidden, and there is no up
                // arrow.
                getMenuInflater().inflate(R.menu.menuitems_general, menu);
                actionBar = getSupportActionBar();
                actionBar.setLogo(R.drawable.logo_white);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                break;
        }
        // Returning true lets the inflated menu be shown, even for the screens that inflated
        // nothing.
        return true;
    }



    // Selecting menu item action
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = true;

        // Any id not listed here, including the up arrow enabled above, is handled by the
        // superclass, and its result is returned.
        switch(item.getItemId()) {
            case R.id.action_messages:
                Intent intentMessageActivity = new Intent(getApplicationContext(), MessagesActivity.class);
                startActivity(intentMessageActivity);
                break;
            case R.id.action_profile:
                Intent intentProfileActivity = new Intent(getApplicationContext(), ProfileActivity.class);
                startActivity(intentProfileActivity);
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
