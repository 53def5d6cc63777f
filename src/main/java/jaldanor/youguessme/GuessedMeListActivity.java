/*
 * Two asynchronous server calls drive this screen. onCreate first installs the row-click listener
 * and then requests the list. The list reply is stored in listGuessedMe and bound through
 * GuessedListArrayAdapter. The click handler relies on that stored list: it sends the tapped row's
 * UserId to getGuessedMeResult, and when the result arrives it copies NameAge and ProfilePicture
 * from the stored entry into the extras for GuessedMeResultActivity. Failed calls and unsuccessful
 * replies leave the screen unchanged.
 */
package jaldanor.youguessme;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.GuessResultVM;
import jaldanor.model.datatransferobject.GuessedListVM;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists users who took a quiz about the current user. Tapping a row fetches that result and opens
 * GuessedMeResultActivity about the user who guessed.
 */
public class GuessedMeListActivity extends BaseActivity {
    ListView listviewGuessedMe;
    /**
     * Assigned only when the list reply arrives. Rows come from this same list, so it is filled by
     * the time a row can be tapped.
     */
    List<GuessedListVM> listGuessedMe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guessedme_list);

        listviewGuessedMe = findViewById(R.id.listviewGuessedMe);
        listviewGuessedMe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tag is expected to be the UserId set in GuessedListArrayAdapter; toString
                // and parseInt turn the Object tag into an int.
                int userId = Integer.parseInt(view.getTag().toString());

                // The service is fetched on each click; when it is null no request is made and the
                // tap does nothing.
                YouGuessMeService youGuessMeService = RestHelper.getInstance().getService(getApplicationContext());

                if (youGuessMeService != null) {
                    Call<GuessResultVM> call = youGuessMeService.getGuessedMeResult(userId);
                    // enqueue sends the request in the background and calls back later, so
                    // startActivity in onResponse happens after the click handler has returned.
                    call.enqueue(new Callback<GuessResultVM>() {

                        @Override
                        public void onResponse(Response<GuessResultVM> response) {
                            if (response.isSuccess() && response.body() != null) {
                                GuessResultVM guessResult = response.body();
                                String nameAge = null, profilePicture = null;

                                // Matches on QuizedUserId, where IGuessedListActivity matches on
                                // AboutUserId. There is no break, so the last match wins. With no
                                // match, NameAge and ProfilePicture stay null, while
                                // GuessedMeResultActivity expects both to be non-null.
                                for(GuessedListVM guessed : listGuessedMe){
                                    if(guessed.UserId == guessResult.QuizedUserId){
                                        nameAge = guessed.NameAge;
                                        profilePicture = guessed.ProfilePicture;
                                    }
                                }

                                Intent guessedMeResult = new Intent(getBaseContext(), GuessedMeResultActivity.class);
                                guessedMeResult.putExtra("FromActivity", "GuessedMeListActivity");
                                guessedMeResult.putExtra("TrueCount", guessResult.TrueCount);
                                guessedMeResult.putExtra("FalseCount", guessResult.FalseCount);
                                // QuizedUserId is forwarded as UserId; GuessedMeResultActivity
                                // passes it to MainActivity for guessing back.
                                guessedMeResult.putExtra("UserId", guessResult.QuizedUserId);
                                guessedMeResult.putExtra("NameAge", nameAge);
                                guessedMeResult.putExtra("ProfilePicture", profilePicture);
                                startActivity(guessedMeResult);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
                }
            }
        });

        YouGuessMeService youGuessMeService = RestHelper.getInstance().getService(getApplicationContext());

        if (youGuessMeService != null) {
            Call<List<GuessedListVM>> call = youGuessMeService.getGuessedMeList();
            call.enqueue(new Callback<List<GuessedListVM>>() {

                @Override
                public void onResponse(Response<List<GuessedListVM>> response) {
                    // Only a successful, non-empty reply binds an adapter, so an empty list leaves
                    // the ListView without rows.
                    if (response.isSuccess() && response.body().size() > 0) {
                        listGuessedMe = response.body();

                        // The adapter takes an array, so the list is copied into one of matching
                        // size.
                        GuessedListArrayAdapter adapter = new GuessedListArrayAdapter(getBaseContext(), listGuessedMe.toArray(new GuessedListVM[listGuessedMe.size()]));
                        listviewGuessedMe.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }
}
