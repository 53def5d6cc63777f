/*
 * Tests the messages flow: the conversation list, loading a chat, marking messages seen, sending,
 * a failed send, and polling for new messages. say seeds messages through the REST API as either
 * user. The test then reads server.messages to confirm what the app sent or marked seen. The
 * chat's timer is expected only while the screen is resumed, so the test pauses and resumes the
 * ActivityController to check it.
 */
package jaldanor.youguessme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.YouGuessMeServer;

public class MessagesTest extends AppTestBase {

    /**
     * content goes into the JSON string unescaped, so it must hold no quotes or backslashes.
     */
    static String say(String from, int to, String content) throws Exception {
        return api("api/message/insertMessage", tokenOf(from), "{\"ToUserId\":" + to + ",\"Content\":\"" + content + "\"}");
    }

    /**
     * Each child of the messages layout is a bubble group whose second child, at index 1, is the
     * text.
     */
    static String bubbleText(ViewGroup messages, int index) {
        return ((TextView) ((ViewGroup) messages.getChildAt(index)).getChildAt(1)).getText().toString();
    }

    @Test
    public void conversationListChatSendAndPolling() throws Exception {
        String username = unique("mia");
        int me = newUser(username, "Mia", 1);
        String friendName = unique("leo");
        int friend = newUser(friendName, "Leo", 1);
        say(username, friend, "Hi Leo");
        say(friendName, me, "Hi Mia");
        MainActivity main = startSignedIn(username, me);

        menu(main);
        shadowOf(main).clickMenuItem(R.id.action_messages);
        MessagesActivity messages = (MessagesActivity) follow(main, MessagesActivity.class);
        ListView rows = (ListView) messages.findViewById(R.id.listviewMessages);
        waitFor(() -> rows.getAdapter() != null);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Leo", ((TextView) row.findViewById(R.id.textName)).getText().toString());
        // The row shows the latest message of the conversation, which is Leo's reply, not Mia's
        // first message.
        assertEquals("Hi Mia", ((TextView) row.findViewById(R.id.textLastMessage)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.textTime)).getText().toString().matches("\\d+:\\d+"));

        rows.performItemClick(row, 0, 0);
        MessageActivity chat = (MessageActivity) follow(messages, MessageActivity.class);
        // The controller most recently started is the chat screen, which lets the test drive its
        // lifecycle directly.
        ActivityController<?> chatScreen = started.get(started.size() - 1);
        chatScreen.pause();
        long loaded = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > loaded);
        // While paused, no timer is started even after a second of wall time.
        assertNull(chat.timer);
        chatScreen.resume();
        waitFor(() -> "Leo".equals(chat.getSupportActionBar().getTitle()));
        ViewGroup bubbles = (ViewGroup) chat.findViewById(R.id.layoutMessages);
        waitFor(() -> bubbles.getChildCount() == 2);
        assertEquals("Hi Leo", bubbleText(bubbles, 0));
        assertEquals("Hi Mia", bubbleText(bubbles, 1));
        // Opening the chat marks Leo's last message as seen on the server.
        waitFor(() -> server.messages.get(server.messages.size() - 1).seen);
        chatScreen.pause().resume();
        waitFor(() -> chat.timer != null);
        // A pause and resume restarts the timer without adding the loaded bubbles a second time.
        assertEquals(2, bubbles.getChildCount());

        type(chat, R.id.textMessage, "How are you?");
        click(chat, R.id.buttonSendMessage);
        // The bubble appears at once, before the server has stored the message.
        assertEquals("How are you?", bubbleText(bubbles, 2));
        waitFor(() -> "How are you?".equals(server.messages.get(server.messages.size() - 1).content));
        // The test server now fails this path, so the send fails and shows the toast.
        server.unreachable.add("api/message/insertMessage");
        type(chat, R.id.textMessage, "Lost?");
        click(chat, R.id.buttonSendMessage);
        waitFor(() -> "The message could not be sent. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        server.unreachable.clear();
        // A failed send adds no bubble and leaves the text in the field so it can be sent again.
        assertEquals(3, bubbles.getChildCount());
        assertEquals("Lost?", text(chat, R.id.textMessage));

        say(friendName, me, "Fine");
        // A message sent from outside the app arrives through polling while the chat is open, and
        // is then marked seen.
        waitFor(() -> bubbles.getChildCount() == 4);
        assertEquals("Fine", bubbleText(bubbles, 3));
        YouGuessMeServer.Message fine = server.messages.get(server.messages.size() - 1);
        waitFor(() -> fine.seen);

        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
        // onPause is called by hand so the test can see the timer dropped as the screen leaves.
        chat.onPause();
        assertNull(chat.timer);
    }
}
