/*
 * Lists the users the current user has quizzed and opens the result for a tapped one. onCreate
 * installs the click listener and then requests getIGuessedList. A successful, non-empty reply is
 * kept in listIGuessed and shown through GuessedListArrayAdapter. A click parses the row's UserId
 * tag and calls getIGuessedResult. On reply it looks up NameAge and ProfilePicture in listIGuessed
 * by the result's AboutUserId, then launches GuessResultActivity with the counts and that id.
 * Failed calls and unsuccessful replies leave the screen as it was.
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

public class IGuessedListActivity extends BaseActivity {
    ListView listviewIGuessed;
    /**
     * Assigned only in the list callback. Rows come from it, so it is filled by the time a row can
     * be tapped.
     */
    List<GuessedListVM> listIGuessed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iguessed_list);

        listviewIGuessed = findViewById(R.id.listviewIGuessed);
        listviewIGuessed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Parses the UserId tag that GuessedListArrayAdapter sets on each row.
                int userId = Integer.parseInt(view.getTag().toString());

                YouGuessMeService youGuessMeService = RestHelper.getInstance().getService(getApplicationContext());

                if (youGuessMeService != null) {
                    // Fetches the score for the tapped user; the reply's AboutUserId names the
                    // user the quiz was about.
                    Call<GuessResultVM> call = youGuessMeService.getIGuessedResult(userId);
                    call.enqueue(new Callback<GuessResultVM>() {

                        @Override
                        public void onResponse(Response<GuessResultVM> response) {
                            if (response.isSuccess() && response.body() != null) {
                                GuessResultVM guessResult = response.body();
                                String nameAge = null, profilePicture = null;

                                // Name and picture are reused from the cached list, since the
                                // result call does not return them. With no break in the loop, the
                                // last entry whose UserId equals AboutUserId is the one kept.
                                for(GuessedListVM guessed : listIGuessed){
                                    if(guessed.UserId == guessResult.AboutUserId){
                                        nameAge = guessed.NameAge;
                                        profilePicture = guessed.ProfilePicture;
                                    }
                                }

                                Intent quizResult = new Intent(getBaseContext(), GuessResultActivity.class);
                                quizResult.putExtra("FromActivity", "IGuessedListActivity");
                                quizResult.putExtra("TrueCount", guessResult.TrueCount);
                                quizResult.putExtra("FalseCount", guessResult.FalseCount);
                                // GuessResultActivity forwards this id to MessageActivity when the
                                // current user won.
                                quizResult.putExtra("UserId", guessResult.AboutUserId);
                                quizResult.putExtra("NameAge", nameAge);
                                quizResult.putExtra("ProfilePicture", profilePicture);
                                startActivity(quizResult);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                        }
                    });
                }
            }
        });

        // Started after the listener is set; the reply arrives later through the callback below.
        YouGuessMeService youGuessMeService = RestHelper.getInstance().getService(getApplicationContext());

        if (youGuessMeService != null) {
            Call<List<GuessedListVM>> call = youGuessMeService.getIGuessedList();
            call.enqueue(new Callback<List<GuessedListVM>>() {

                @Override
                public void onResponse(Response<List<GuessedListVM>> response) {
                    // Only a successful, non-empty reply binds an adapter, so an empty history
                    // leaves the list blank.
                    if (response.isSuccess() && response.body().size() > 0) {
                        listIGuessed = response.body();

                        // Copies the list into an array of matching size, because the adapter's
                        // constructor takes an array.
                        GuessedListArrayAdapter adapter = new GuessedListArrayAdapter(getBaseContext(), listIGuessed.toArray(new GuessedListVM[listIGuessed.size()]));
                        listviewIGuessed.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                }
            });
        }
    }
}
