/*
 * Exercises chat between the business and a job candidate. chat() logs in and opens
 * MessageActivity for the first seeded candidate, send types a message and clicks send, and inbox
 * waits for the list on drawer tab 8. Incoming chats and status changes come in through
 * PushMessagingService.onMessageReceived as RemoteMessages built from maps. Results are read from
 * rows the adapters build, from the server's messages array and from SQLiteHandler. A separate
 * test feeds InboxAdapter hand-made ChatItems and checks that a reused row view matches a fresh
 * one.
 */
package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.MessageActivity;
import com.zalrelor.closeappbusiness.other.ChatItem;
import com.zalrelor.closeappbusiness.other.CommonMethods;
import com.zalrelor.closeappbusiness.other.InboxAdapter;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Chat with a user, the inbox of conversations, opening one again, receiving through the push service. */
public class MessagesTest extends AppTest {
    /**
     * Set by chat() and used afterwards for the expected user id and name.
     */
    private JSONObject candidate;

    private MessageActivity chat() throws Exception {
        login();
        candidate = server.db.getJSONArray("candidates").getJSONObject(0);
        // The extras name the other side of the chat: its user id, display name and image address
        // on the server.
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
        // The wait ends only when the row's time text ends with a check mark, after the send has
        // come back.
        waitFor(() -> messages.getAdapter().getCount() == 1 && text(row(messages, 0), R.id.timeTxt).endsWith("\u2713"));
        assertEquals("Can you start on Monday?", text(row(messages, 0), R.id.mgsTxt));
        JSONArray recorded = server.db.getJSONArray("messages");
        assertEquals(1, recorded.length());
        // The server recorded exactly one message, addressed to the candidate's user id.
        assertEquals(candidate.getString("userid"), recorded.getJSONObject(0).getString("to"));

        chat.findViewById(R.id.backhome).performClick();
        Intent back = next(chat);
        // The back button opens MainActivity on tab "8", the inbox.
        assertEquals("8", back.getStringExtra("tab"));
        MainActivity main = start(MainActivity.class, back);
        ListView inbox = inbox(main);
        assertEquals(1, inbox.getAdapter().getCount());
        View conversation = row(inbox, 0);
        assertEquals(candidate.getString("name"), text(conversation, R.id.nameTxt));
        assertEquals("Can you start on Monday?", text(conversation, R.id.mgsTxt));
        assertEquals("\u2713", text(conversation, R.id.mgsStatus));
        // A message from today shows its clock time as Functions.changeTime formats it. The older
        // message in the receive test shows a day/month/year date instead.
        String clock = ((ChatItem) inbox.getAdapter().getItem(0)).getTime().split(" ")[1];
        assertEquals(new Functions().changeTime(clock), text(conversation, R.id.dateTxt));

        // Opening the conversation starts a chat with the same user that already lists the message
        // sent before.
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
        // A message of only spaces counts as empty: a toast is shown, no row is added and the
        // server records nothing.
        send(chat, "   ");
        assertEquals("Please type a message.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, server.db.getJSONArray("messages").length());
    }

    private static ListView inbox(MainActivity main) throws Exception {
        // The inbox counts as ready once the list exists and has an adapter.
        waitFor(() -> main.findViewById(R.id.list) != null && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
        return main.findViewById(R.id.list);
    }

    @Test
    public void receivedChatShowsInInboxDrawerAndConversationUntilRead() throws Exception {
        login();
        // the server recorded a candidate's message to the business, and the push host brings it
        Map<String, String> chat = new HashMap<>();
        chat.put("mgs_id", "m1");
        chat.put("from", "502");
        chat.put("to", "1");
        chat.put("fromname", "Kofi Boateng");
        chat.put("fromimage", server.image("kofi.png"));
        chat.put("toname", "Sunrise Bakery");
        chat.put("toimage", server.image("sunrise-logo.png"));
        chat.put("message", "Is the job still open?");
        chat.put("time", "2020-01-02 09:30:00");
        // The server already holds the message with status "1". The inbox still starts empty, so
        // it is filled from the app's own store and not from the server.
        server.db.getJSONArray("messages").put(new JSONObject(chat).put("status", "1"));
        MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "8"));
        ListView inbox = inbox(main);
        assertEquals(0, inbox.getAdapter().getCount());

        // Delivering the push adds the row to the inbox that is already open, with one unread
        // message. The server's status for that message moves from "1" to "2".
        push().onMessageReceived(new RemoteMessage(chat));
        waitFor(() -> inbox.getAdapter().getCount() == 1);
        View conversation = row(inbox, 0);
        assertEquals("Kofi Boateng", text(conversation, R.id.nameTxt));
        assertEquals("02/01/2020", text(conversation, R.id.dateTxt));
        assertEquals("1", text(conversation, R.id.unreadMgsTxt));
        assertEquals("2", server.db.getJSONArray("messages").getJSONObject(0).getString("status"));
        // A newly started main screen shows the unread count on the drawer's inbox item.
        View inboxItem = ((NavigationView) start(MainActivity.class).findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_inbox).getActionView();
        assertEquals("1", text(inboxItem, R.id.txtCounter));

        inbox.performItemClick(conversation, 0, 0);
        ListView messages = start(MessageActivity.class, next(main)).findViewById(R.id.list);
        assertEquals("Is the job still open?", text(row(messages, 0), R.id.mgsTxt));
        // A received message sits at the start and top of its row. After the chat is opened, the
        // store has no unread chats and no alerts left for business "1".
        assertEquals(Gravity.START | Gravity.TOP, ((LinearLayout) row(messages, 0)).getGravity());
        SQLiteHandler db = new SQLiteHandler(context());
        assertEquals(0, db.unread_chats("1"));
        assertEquals(0, db.inboxChatItems("1").get(0).getAlerts());
    }

    @Test
    public void recycledInboxRowKeepsNoMarkOrColourOfTheRowBefore() {
        // Three chats from today with different status fields, the first with two alerts. One row
        // view is passed back for each position, as ListView reuses rows, and its status and date
        // text and colours must equal those of a fresh view, so nothing from the previous row is
        // left behind.
        String today = CommonMethods.getCurrentDate() + " 09:30:00", kofi = server.image("kofi.png"), us = server.image("sunrise-logo.png");
        List<ChatItem> chats = Arrays.asList(
                new ChatItem("1", "1", "502", "Sunrise Bakery", us, "Kofi Boateng", kofi, "Read it?", "", today, "3", "1", 2),
                new ChatItem("1", "502", "1", "Kofi Boateng", kofi, "Sunrise Bakery", us, "Yes", "", today, "2", "1", 0),
                new ChatItem("1", "1", "502", "Sunrise Bakery", us, "Kofi Boateng", kofi, "Thanks", "", today, "1", "1", 0));
        InboxAdapter adapter = new InboxAdapter(context(), chats);
        ListView parent = new ListView(context());
        View row = null;
        for (int i = 0; i < chats.size(); i++) {
            row = adapter.getView(i, row, parent);
            View fresh = adapter.getView(i, null, parent);
            for (int id : new int[]{R.id.mgsStatus, R.id.dateTxt}) {
                assertEquals(text(fresh, id), text(row, id));
                assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) row.findViewById(id)).getCurrentTextColor());
            }
        }
    }

    @Test
    public void statusPushTurnsSentTickIntoTwo() throws Exception {
        MessageActivity chat = chat();
        send(chat, "Can you start on Monday?");
        // Settling first makes sure the send has finished, so the inbox shows the single check
        // mark.
        settle();
        ListView inbox = inbox(start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "8")));
        assertEquals("\u2713", text(row(inbox, 0), R.id.mgsStatus));

        Map<String, String> status = new HashMap<>();
        // The status push names the server's id for the sent message, with status "2", going from
        // business "1" to the candidate. The open inbox row then changes to two check marks
        // without a restart.
        status.put("mgs_id", server.db.getJSONArray("messages").getJSONObject(0).getString("mgs_id"));
        status.put("status", "2");
        status.put("from", "1");
        status.put("to", candidate.getString("userid"));
        push().onMessageReceived(new RemoteMessage(status));
        waitFor(() -> text(row(inbox, 0), R.id.mgsStatus).equals("\u2713\u2713"));
    }
}
