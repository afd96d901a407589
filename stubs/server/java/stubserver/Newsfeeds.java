// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The business's own newsfeeds: list, post (with an image) and delete. */
public class Newsfeeds {
    public static void register(StubServer s) {
        s.on("my_newsfeeds.php", req -> {
            JSONObject account = req.account();
            JSONArray feeds = req.server.db.getJSONArray("newsfeeds"), out = new JSONArray();
            for (int i = feeds.length() - 1; i >= 0; i--) {
                JSONObject n = feeds.getJSONObject(i);
                if (!n.getString("cid").equals(account.getString("cid"))) continue;
                out.put(new JSONObject().put("id", n.get("id")).put("token", n.get("token"))
                        .put("title", n.get("title")).put("desc", n.get("desc")).put("date", n.get("date"))
                        .put("image", req.server.image(n.getString("image"))).put("name", account.get("name"))
                        .put("subscription", subscribed(account, n.getString("cid")) ? "1" : "0"));
            }
            return new JSONObject().put("success", 1).put("newsfeeds", out);
        });
        s.on("newsfeed.php", req -> {
            JSONObject account = req.account();
            if (req.p("title").trim().isEmpty() || req.p("desc").trim().isEmpty()) {
                throw new Req.Fail("Please enter the title and the description.");
            }
            Req.Upload image = req.files.get("image");
            if (image == null || image.data.length == 0) throw new Req.Fail("Please choose an image.");
            String url = req.server.store(image);
            String id = req.server.newId();
            req.server.db.getJSONArray("newsfeeds").put(new JSONObject().put("id", id).put("token", "n" + id)
                    .put("cid", account.get("cid")).put("title", req.p("title")).put("desc", req.p("desc"))
                    .put("image", url.substring(url.lastIndexOf('/') + 1))
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));
            return Req.ok("News feed posted.");
        });
        s.on("delete_newsfeed.php", req -> {
            JSONObject n = req.own("newsfeeds", "tid", "This news feed was not found.");
            req.remove("newsfeeds", n);
            return Req.ok("\"" + n.getString("title") + "\" was deleted.");
        });
    }

    static boolean subscribed(JSONObject account, String cid) throws Exception {
        JSONArray subscribed = account.getJSONArray("subscribed");
        for (int i = 0; i < subscribed.length(); i++) {
            if (subscribed.getString(i).equals(cid)) return true;
        }
        return false;
    }
}
