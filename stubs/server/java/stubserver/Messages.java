// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Chat messages: each message a business sends is recorded with its status ("1" on the server,
 * "3" read); the messages another user sent become delivered ("2") when the business's device reports
 * them, and read when the business opens the conversation.
 */
public class Messages {
    public static void register(StubServer s) {
        s.on("message.php", req -> {
            JSONObject account = req.account();
            if (req.p("mgs").trim().isEmpty()) throw new Req.Fail("Please type a message.");
            JSONObject message = new JSONObject().put("mgs_id", req.p("mgs_id")).put("from", account.get("cid"))
                    .put("fromname", account.get("name")).put("fromimage", req.server.image(account.getString("logo")))
                    .put("from_token", req.p("fid")).put("to", req.p("to")).put("toname", req.p("toname"))
                    .put("toimage", req.p("toimage")).put("message", req.p("mgs"))
                    .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())).put("status", "1");
            req.server.db.getJSONArray("messages").put(message);
            return Req.ok("Message sent.").put("status", message.get("status"));
        });
        // every message the other user sent this business is now read
        s.on("update_all_messages_read.php", req -> {
            JSONObject account = req.account();
            JSONArray messages = req.server.db.getJSONArray("messages");
            int read = 0;
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getString("from").equals(req.p("toid")) && m.getString("to").equals(account.getString("cid"))
                        && !m.getString("status").equals("3")) {
                    m.put("status", "3");
                    read++;
                }
            }
            return Req.ok(read + " message" + (read == 1 ? "" : "s") + " marked read.");
        });
        // the business's device reports a new status of a message sent to it
        s.on("update_message_status.php", req -> {
            JSONObject account = req.account();
            JSONArray messages = req.server.db.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getString("mgs_id").equals(req.p("mid")) && m.getString("to").equals(account.getString("cid"))) {
                    m.put("status", req.p("mstatus"));
                    return Req.ok("Message status updated.");
                }
            }
            throw new Req.Fail("No such message.");
        });
    }
}
