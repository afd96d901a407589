package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.MessageActivity;
import com.zalrelor.closeappbusiness.other.ChatItem;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Issue 11: chat with a user, the inbox of conversations, opening one again. */
public class MessagesTest extends AppTest {
    private JSONObject candidate;

    private MessageActivity chat() throws Exception {
        login();
        candidate = server.db.getJSONArray("candidates").getJSONObject(0);
        return start(MessageActivity.class, new Intent(context(), MessageActivity.class)
                .putExtra("toid", candidate.getString("userid")).putExtra("name", candidate.getString("name"))
                .putExtra("image", server.image(candidate.getString("pic"))).putExtra("back_type", "0"));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void send(MessageActivity chat, String message) {
        ((TextView) chat.findViewById(R.id.mgsEdit)).setText(message);
        chat.findViewById(R.id.sendRel).performClick();
    }

    @Test
    public void sentMessageShowsInConversationAndInboxAndOpensAgain() throws Exception {
        final MessageActivity chat = chat();
        send(chat, "Can you start on Monday?");
        final ListView messages = chat.findViewById(R.id.list);
        waitFor(() -> messages.getAdapter().getCount() == 1 && text(row(messages, 0), R.id.timeTxt).endsWith("\u2713"));
        assertEquals("Can you start on Monday?", text(row(messages, 0), R.id.mgsTxt));
        JSONArray recorded = server.db.getJSONArray("messages");
        assertEquals(1, recorded.length());
        assertEquals(candidate.getString("userid"), recorded.getJSONObject(0).getString("to"));

        chat.findViewById(R.id.backhome).performClick();
        Intent back = next(chat);
        assertEquals("8", back.getStringExtra("tab"));
        final MainActivity main = start(MainActivity.class, back);
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
        ListView inbox = main.findViewById(R.id.list);
        assertEquals(1, inbox.getAdapter().getCount());
        View conversation = row(inbox, 0);
        assertEquals(candidate.getString("name"), text(conversation, R.id.nameTxt));
        assertEquals("Can you start on Monday?", text(conversation, R.id.mgsTxt));
        assertEquals("\u2713", text(conversation, R.id.mgsStatus));
        String clock = ((ChatItem) inbox.getAdapter().getItem(0)).getTime().split(" ")[1];
        assertEquals(new Functions().changeTime(clock), text(conversation, R.id.dateTxt));

        inbox.performItemClick(conversation, 0, 0);
        Intent again = next(main);
        assertEquals(candidate.getString("userid"), again.getStringExtra("toid"));
        ListView reopened = start(MessageActivity.class, again).findViewById(R.id.list);
        assertEquals(1, reopened.getAdapter().getCount());
        assertEquals("Can you start on Monday?", text(row(reopened, 0), R.id.mgsTxt));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        MessageActivity chat = chat();
        send(chat, "   ");
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, server.db.getJSONArray("messages").length());
    }

    @Test
    public void openingAConversationReadsItsReceivedMessages() throws Exception {
        login();
        SQLiteHandler db = new SQLiteHandler(context());
        // a message received from a candidate, as the push service would keep it
        db.addChat("m1", new ChatItem("1", "502", "1", "Kofi Boateng", server.image("kofi.png"), "Sunrise Bakery", server.image("sunrise-logo.png"), "Is the job still open?", "", "2020-01-02 09:30:00", "", "1", 0));
        assertEquals(1, db.unread_chats("1"));
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "8"));
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
        ListView inbox = main.findViewById(R.id.list);
        View conversation = row(inbox, 0);
        assertEquals("Kofi Boateng", text(conversation, R.id.nameTxt));
        assertEquals("02/01/2020", text(conversation, R.id.dateTxt));
        assertEquals("1", text(conversation, R.id.unreadMgsTxt));

        inbox.performItemClick(conversation, 0, 0);
        start(MessageActivity.class, next(main));
        assertEquals(0, db.unread_chats("1"));
        assertEquals(0, db.inboxChatItems("1").get(0).getAlerts());
    }
}
