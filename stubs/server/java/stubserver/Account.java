// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Logging in and out, the push token, and the terms and privacy pages. */
public class Account {
    public static void register(StubServer s) {
        s.on("login.php", req -> {
            JSONArray accounts = req.server.db.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.getJSONObject(i);
                if (a.getString("username").equals(req.p("pin"))) {
                    if (!a.getString("password").equals(req.p("password"))) break;
                    a.put("session", "s" + req.server.newId() + Long.toHexString(System.nanoTime()));
                    return new JSONObject().put("success", 1).put("id", a.get("session")).put("name", a.get("name"))
                            .put("logo", req.server.image(a.getString("logo"))).put("phone", a.get("phone"))
                            .put("uid", a.get("uid")).put("cid", a.get("cid"));
                }
            }
            throw new Req.Fail("Wrong username or password.");
        });
        s.on("logout.php", req -> {
            req.account().put("session", "");
            return Req.ok("You have logged out.");
        });
        s.on("record_firebase_token.php", req -> {
            req.account().put("push_token", req.p("fid"));
            return Req.ok("Token recorded.");
        });
        s.on("terms.php", req -> page("Terms of Use", "By using the app you agree to post only true offers, jobs and adverts about your own business."));
        s.on("privacy.php", req -> page("Privacy Policy", "We keep your business profile and messages to run the service and share them with no one else."));
    }

    static String page(String title, String text) {
        return "<html><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
    }
}
