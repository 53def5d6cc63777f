/*
 * Shows a conversation between the stored user and the user whose id arrives in the UserId extra.
 * Each resume loads page 0 of the messages and replaces the shown bubbles with it. Only after that
 * load succeeds does it start a background thread that polls with lastMessageId every 3 seconds.
 * showMessages serves both the first load and the poller: it builds bubbles with getMessageLayout,
 * raises lastMessageId and reports the shown ids as seen. Sent messages appear locally at once,
 * which is why the poller does not draw the user's own messages. onPause cancels the first load
 * and interrupts the poller, so each resume starts again from page 0.
 */
package jaldanor.youguessme;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jaldanor.infrastructure.BaseActivity;
import jaldanor.infrastructure.DateHelpers;
import jaldanor.infrastructure.StaticValues;
import jaldanor.infrastructure.rest.RestHelper;
import jaldanor.infrastructure.rest.YouGuessMeService;
import jaldanor.model.datatransferobject.IntegerCollectionParam;
import jaldanor.model.datatransferobject.MessageVM;
import jaldanor.model.datatransferobject.NewMessageVM;
import jaldanor.model.datatransferobject.NonQueryProcessResult;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit2.Call;
import retrofit2.Response;

public class MessageActivity extends BaseActivity {
    ScrollView scrollMessages;
    LinearLayout layoutMessages;
    EditText textMessage;
    int otherUserId;
    /**
     * Page number passed to getMessages on each resume.
     */
    int page = 0;
    YouGuessMeService service;
    /**
     * Highest message id shown so far. showMessages raises it on the UI thread, and the polling
     * thread reads it for each request.
     */
    int lastMessageId = 0;
    /**
     * Polling thread of the current resume. It is null before the first load succeeds and after
     * onPause.
     */
    Thread timer;
    /**
     * The page 0 load of the latest resume. onPause cancels it, so that no polling starts after
     * the pause.
     */
    Call<List<MessageVM>> firstLoad;

    /**
     * Posted rather than run directly, so the scroll happens after the new views are laid out.
     */
    Runnable runnableScrollToEnd = new Runnable() {
        @Override
        public void run() {
            scrollMessages.fullScroll(View.FOCUS_DOWN);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // A missing extras bundle or UserId extra throws here, and so does text that is not an
        // integer.
        otherUserId = Integer.parseInt(getIntent().getExtras().get("UserId").toString());

        layoutMessages = findViewById(R.id.layoutMessages);
        textMessage = findViewById(R.id.textMessage);
        scrollMessages = findViewById(R.id.scrollMessages);
        // Fetched once. A null here disables loading and sending for the life of the activity.
        service = RestHelper.getInstance().getService(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (service != null) {
            // Kept as a final local for the isCanceled check in the callback, and in firstLoad,
            // which each later resume overwrites.
            final Call<List<MessageVM>> load = service.getMessages(StaticValues.getInstance(getApplicationContext()).getUserId(), otherUserId, page);
            firstLoad = load;
            load.enqueue(new retrofit2.Callback<List<MessageVM>>() {
                @Override
                public void onResponse(Response<List<MessageVM>> response) {
                    if (response.isSuccess()) {
                        // Page 0 replaces what an earlier resume showed.
                        layoutMessages.removeAllViews();
                        // true draws the user's own messages too, since the loaded history holds
                        // both sides.
                        showMessages(response.body(), true);

                        scrollMessages.post(runnableScrollToEnd);

                        // Polls the server for new messages every 3 seconds until interrupted
                        timer = new Thread() {
                            public void run() {
                                try {
                                    while (true) {
                                        // Reads lastMessageId afresh each round, so once
                                        // showMessages raises it, later requests use the higher
                                        // id.
                                        Call<List<MessageVM>> newMessageCall = service.checkForNewMessages(StaticValues.getInstance(getApplicationContext()).getUserId(), otherUserId, lastMessageId);
                                        // execute blocks this background thread until the server
                                        // answers.
                                        Response<List<MessageVM>> newMessagesResponse = newMessageCall.execute();

                                        // New messages go to the UI thread with showMyMessages
                                        // false, because buttonSendMessage_Click already added the
                                        // user's own messages.
                                        if (newMessagesResponse.isSuccess() && newMessagesResponse.body().size() > 0){
                                            final List<MessageVM> newMessages = newMessagesResponse.body();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showMessages(newMessages, false);
                                                }
                                            });
                                        }

                                        // An interrupt from onPause that arrives during this sleep
                                        // ends the loop through InterruptedException.
                                        sleep(3000);
                                    }
                                } catch (InterruptedException e) {
                                    // Either exception ends the thread. Polling does not start
                                    // again until the next successful resume load.
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        timer.start();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A cancel from onPause also reaches onFailure, and the isCanceled check keeps
                    // that case silent.
                    if (!load.isCanceled()) {
                        Toast.makeText(getBaseContext(), "There is no server access. Please try again.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(firstLoad != null) {
            firstLoad.cancel();
        }
        // Set to null afterwards, so a second pause does not interrupt the finished thread again.
        if(timer != null) {
            timer.interrupt();
            timer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            // The Up button in the action bar closes this screen. Other items go to the base
            // class.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    public LinearLayout getMessageLayout(String userName, String message, DateTime time, boolean mine) {
        LinearLayout messageLayout = new LinearLayout(getBaseContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Own messages sit on the right with a 50 px left margin; others sit on the left with 50
        // px on the right. Each side therefore leaves a gap toward the opposite edge.
        if (mine) {
            layoutParams.setMargins(50, 5, 5, 5);
            layoutParams.gravity = Gravity.RIGHT;
            messageLayout.setBackgroundResource(R.drawable.background_message2_border);
        } else {
            layoutParams.setMargins(5, 5, 50, 5);
            messageLayout.setBackgroundResource(R.drawable.background_message1_border);
        }
        messageLayout.setLayoutParams(layoutParams);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        messageLayout.setPadding(20, 5, 20, 20);

        TextView textViewName = new TextView(getBaseContext());
        TextView textViewMessage = new TextView(getBaseContext());
        TextView textViewTime = new TextView(getBaseContext());

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textViewName.setLayoutParams(textParams);
        textViewName.setText(userName);
        textViewName.setTextColor(getResources().getColor(R.color.colorLightGray));
        textViewName.setTypeface(null, Typeface.BOLD);
        textViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        LinearLayout.LayoutParams messageTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTextParams.setMargins(0, 10, 0, 0);
        textViewMessage.setLayoutParams(messageTextParams);
        textViewMessage.setText(message);
        textViewMessage.setTextColor(getResources().getColor(R.color.colorBoldGray));
        textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        String timeText = "";
        // Messages from today show only the time; older ones add year.month.day before it. Each
        // part comes from String.valueOf with no padding, so 14 hours 30 minutes gives "14:30".
        // time must not be null.
        if(time.toLocalDate().equals(LocalDate.now())){

            timeText = String.valueOf(time.getHourOfDay()) + ":" + time.getMinuteOfHour();

        }else{
            timeText = String.valueOf(time.getYear()) + "."+String.valueOf(time.getMonthOfYear())+"." + String.valueOf(time.getDayOfMonth()) + " " +String.valueOf(time.getHourOfDay())+":"+String.valueOf(time.getMinuteOfHour());
        }
        textViewTime.setLayoutParams(textParams);
        textViewTime.setText(timeText);
        textViewTime.setTextColor(getResources().getColor(R.color.colorLightGray));
        textViewTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        textViewTime.setGravity(Gravity.RIGHT);

        messageLayout.addView(textViewName);
        messageLayout.addView(textViewMessage);
        messageLayout.addView(textViewTime);

        return messageLayout;
    }

    /**
     * The message is shown locally at once, without waiting for the server. If the server does not
     * take it, the bubble is removed again. Empty text is still sent.
     */
    public void buttonSendMessage_Click(View v) {
        if (service != null) {
            NewMessageVM newMessage = new NewMessageVM();
            newMessage.FromUserId = StaticValues.getInstance(getApplicationContext()).getUserId();
            newMessage.ToUserId = otherUserId;
            newMessage.Content = textMessage.getText().toString();
            Call<NonQueryProcessResult> call = service.insertMessage(newMessage);
            // Built before the request, so the failure callback can remove this exact view.
            final LinearLayout messageLayout = getMessageLayout(StaticValues.getInstance(getApplicationContext()).getCurrentUser().Name, textMessage.getText().toString(), DateTime.now(), true);
            // Copied here because the field is cleared below before any response arrives. A failed
            // send writes the text back.
            final String content = newMessage.Content;

            call.enqueue(new retrofit2.Callback<NonQueryProcessResult>() {
                @Override
                public void onResponse(Response<NonQueryProcessResult> response) {
                    // A rejected message goes through the same path as a transport failure.
                    if (!response.isSuccess() || !response.body().IsSucceed) {
                        onFailure(null);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Not sent: the bubble is taken back and the text returns to the field.
                    layoutMessages.removeView(messageLayout);
                    textMessage.setText(content);
                    Toast.makeText(getBaseContext(), "The message could not be sent. Please try again.", Toast.LENGTH_LONG).show();
                }
            });

            // Added after enqueue. Retrofit delivers callbacks on the main thread, so the view is
            // in place before any removal can run.
            layoutMessages.addView(messageLayout);
            scrollMessages.post(runnableScrollToEnd);
            textMessage.setText("");
        }
    }

    /**
     * An empty list does nothing. Views are appended in list order, and the ids of the list are
     * sent to be marked as seen.
     */
    void showMessages(List<MessageVM> collection, boolean showMyMessages) {
        if (collection.size() > 0) {

            IntegerCollectionParam readMessageParam = new IntegerCollectionParam();
            readMessageParam.Collection = new ArrayList<Integer>();

            for (MessageVM item : collection) {
                // Each listed id is reported as seen, including the user's own messages even when
                // they are not drawn.
                readMessageParam.Collection.add(item.ID);

                // Keeps the highest id whatever the order; ids 7, 9 and 8 leave 9.
                if (lastMessageId < item.ID) {
                    lastMessageId = item.ID;
                }

                // The user's own messages are drawn only when showMyMessages is set.
                if (item.FromUserId == StaticValues.getInstance(getApplicationContext()).getUserId()) {
                    if (showMyMessages) {
                        layoutMessages.addView(getMessageLayout(item.FromUserName, item.Content, DateHelpers.getDateTimeFromSqliteValue(item.SendTime), true));
                    }
                } else {
                    layoutMessages.addView(getMessageLayout(item.FromUserName, item.Content, DateHelpers.getDateTimeFromSqliteValue(item.SendTime), false));
                }

                // Posted once per message; the last posted scroll lands at the bottom.
                scrollMessages.post(runnableScrollToEnd);
            }

            // The result of marking messages as seen is ignored.
            service.markMessageAsSeen(readMessageParam).enqueue(new retrofit2.Callback<NonQueryProcessResult>() {
                @Override
                public void onResponse(Response<NonQueryProcessResult> response) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            });
        }
    }
}
