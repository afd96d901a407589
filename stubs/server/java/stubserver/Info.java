// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The drawer's reading screens (business corner, announcements, help), feedback, and changing the login. */
public class Info {
    public static void register(StubServer s) {
        s.on("business_corner.php", req -> entries(req, "business_corner"));
        s.on("announcements.php", req -> entries(req, "announcements"));
        s.on("help.php", req -> entries(req, "help"));
        s.on("feedback.php", req -> {
            JSONObject a = req.account();
            if (req.p("feedback").trim().isEmpty() && req.p("suggestion").trim().isEmpty()) {
                throw new Req.Fail("Please enter your feedback or suggestion.");
            }
            req.server.db.getJSONArray("feedback").put(new JSONObject().put("id", req.server.newId())
                    .put("cid", a.get("cid")).put("feedback", req.p("feedback")).put("suggestion", req.p("suggestion")));
            return Req.ok("Thank you, " + a.getString("name") + ". Your feedback has been received.");
        });
        s.on("change_password.php", req -> {
            JSONObject a = req.account();
            if (!a.getString("password").equals(req.p("cpass"))) throw new Req.Fail("Your current password is wrong.");
            if (req.p("npass").isEmpty()) throw new Req.Fail("Please enter a new password.");
            if (!req.p("npass").equals(req.p("cnpass"))) throw new Req.Fail("The new passwords do not match.");
            a.put("password", req.p("npass"));
            return Req.ok("Your password has been changed.");
        });
        s.on("change_username.php", req -> {
            JSONObject a = req.account();
            if (!a.getString("password").equals(req.p("cpass"))) throw new Req.Fail("Your current password is wrong.");
            if (req.p("username").trim().isEmpty()) throw new Req.Fail("Please enter a new username.");
            if (!req.p("username").equals(req.p("cusername"))) throw new Req.Fail("The new usernames do not match.");
            JSONArray accounts = req.server.db.getJSONArray("accounts");
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject other = accounts.getJSONObject(i);
                if (other != a && other.getString("username").equals(req.p("username"))) {
                    throw new Req.Fail("The username " + req.p("username") + " is taken.");
                }
            }
            a.put("username", req.p("username"));
            return Req.ok("Your username is now " + req.p("username") + ".");
        });
    }

    /** The seeded entries under key, each {title, desc}, for a logged-in business. */
    static JSONObject entries(Req req, String key) throws Exception {
        req.account();
        return new JSONObject().put("success", 1).put(key, req.server.db.getJSONArray(key));
    }
}
