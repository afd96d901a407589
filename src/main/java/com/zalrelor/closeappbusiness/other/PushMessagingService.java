package com.zalrelor.closeappbusiness.other;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push host's token and messages for the logged-in business. A message's data payload is one of:
 * <ul>
 * <li>a chat sent to the business: {@code mgs_id, from, to, fromname, fromimage, toname, toimage, message, time}
 * ("yyyy-MM-dd HH:mm:ss"). It is kept as received, reported delivered (status 2) and announced by "chatarrival";</li>
 * <li>a new status of a message the business sent: {@code mgs_id, status} (2 delivered, 3 read), {@code from, to}.
 * It is kept and announced by "update_message_status" with the extras from and to.</li>
 * </ul>
 */
public class PushMessagingService extends FirebaseMessagingService {

    // MainActivity sends the stored token to the server while "sent_to_server" is false.
    @Override
    public void onNewToken(String token) {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                .putString("push_token", token).putBoolean("sent_to_server", false).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getSession();
        String session = user.get("session");
        if (session == null) {
            return;
        }
        Map<String, String> data = remoteMessage.getData();
        String mgs_id = data.get("mgs_id"), from = data.get("from"), to = data.get("to");
        if (data.containsKey("message")) {
            db.addChat(mgs_id, new ChatItem(user.get("cid"), from, to, data.get("fromname"), data.get("fromimage"),
                    data.get("toname"), data.get("toimage"), data.get("message"), "", data.get("time"), "2", "1", 0));
            new Functions().updateMessageStatus(session, mgs_id, "2", from, to);
            sendBroadcast(new Intent("chatarrival"));
        } else {
            db.updateChatStatus(mgs_id, data.get("status"));
            sendBroadcast(new Intent("update_message_status").putExtra("from", from).putExtra("to", to));
        }
    }
}
