/*
 * Fetches a list of message conversations from the REST service and shows it in a list view.
 * Tapping a row opens MessageActivity for that conversation. onCreate sets up the click listener
 * first, then starts the request and shows the progress bar until the call returns. The reply is
 * kept in listMessages, and the click handler scans it for the name that goes with the tapped
 * row's user id.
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
import jaldanor.model.datatransferobject.MessageListItemVM;

import retrofit2.Callback;
import retrofit2.Response;

public class MessagesActivity extends BaseActivity {
    List<MessageListItemVM> listMessages;
    ListView listviewMessages;
    CustomViewProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        progressBar = findViewById(R.id.progressBar);
        listviewMessages = findViewById(R.id.listviewMessages);
        listviewMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag is parsed as the other user's id, so each row view must carry a
                // numeric tag.
                int userId = Integer.parseInt(view.getTag().toString());
                String userName = "";
                // The scan keeps the name of the last matching item; with no match, the name extra
                // is an empty string.
                for (MessageListItemVM item: listMessages) {
                    if(item.OtherUserId == userId) {
                        userName = item.OtherUserName;
                    }
                }
                Intent intent = new Intent(getBaseContext(), MessageActivity.class);
                intent.putExtra("UserId", userId);
                intent.putExtra("UserName", userName);
                startActivity(intent);
            }
        });
        YouGuessMeService service = RestHelper.getInstance().getService(getApplicationContext());
        // With no service, no request is made and the list stays empty.
        if(service != null) {
            progressBar.setProgress(true);
            service.getMessageList().enqueue(new Callback<List<MessageListItemVM>>() {
                @Override
                public void onResponse(Response<List<MessageListItemVM>> response) {
                    progressBar.setProgress(false);
                    if(response.isSuccess()) {
                        // Kept in the field so the click handler can look up names; the adapter
                        // gets an array built from it.
                        listMessages = response.body();
                        MessageListArrayAdapter adapter = new MessageListArrayAdapter(getBaseContext(), listMessages.toArray(new MessageListItemVM[listMessages.size()]));
                        listviewMessages.setAdapter(adapter);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A failed call only hides the progress bar, and the list stays empty.
                    progressBar.setProgress(false);
                }
            });
        }
    }
}
