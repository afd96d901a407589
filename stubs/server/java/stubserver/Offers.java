// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Offers of the businesses (seeded in offers.json as "offers" rows {id, fid, cid, title, desc, image, status,
 * status_text, date, target}; status "1" is active and "2" paused, target "1" near the business and "2" the
 * whole country): the business's own offers are posted with an image, listed, paused and deleted.
 */
public class Offers {
    public static void register(StubServer s) {
        s.on("offer_cost.php", req -> {
            String cid = req.account().getString("cid");
            JSONArray offers = req.server.db.getJSONArray("offers");
            int active = 0;
            for (int i = 0; i < offers.length(); i++) {
                JSONObject o = offers.getJSONObject(i);
                if (o.getString("cid").equals(cid) && o.getString("status").equals("1")) active++;
            }
            return new JSONObject().put("cost", "<b>Free</b>: posting an offer costs nothing. You have " + active
                    + " active offer" + (active == 1 ? "" : "s") + ".");
        });
        s.on("offer.php", req -> {
            JSONObject account = req.account();
            if (req.p("title").trim().isEmpty()) throw new Req.Fail("Please enter the title of the offer.");
            if (req.p("desc").trim().isEmpty()) throw new Req.Fail("Please enter the description of the offer.");
            if (!req.p("target").equals("1") && !req.p("target").equals("2")) throw new Req.Fail("Please choose who should see the offer.");
            Req.Upload image = req.files.get("image");
            if (image == null || image.data.length == 0) throw new Req.Fail("Please choose an image for the offer.");
            String url = req.server.store(image);
            String id = "f" + req.server.newId();
            req.server.db.getJSONArray("offers").put(new JSONObject().put("id", id).put("fid", id)
                    .put("cid", account.get("cid")).put("title", req.p("title").trim()).put("desc", req.p("desc").trim())
                    .put("image", url.substring(url.lastIndexOf('/') + 1)).put("status", "1").put("status_text", "Active")
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("target", req.p("target")));
            return Req.ok("Your offer has been posted.");
        });
        s.on("my_offers.php", req -> {
            String cid = req.account().getString("cid");
            JSONArray offers = req.server.db.getJSONArray("offers"), out = new JSONArray();
            for (int i = offers.length() - 1; i >= 0; i--) {
                JSONObject o = offers.getJSONObject(i);
                if (!o.getString("cid").equals(cid)) continue;
                out.put(new JSONObject().put("id", o.get("id")).put("title", o.get("title")).put("desc", o.get("desc"))
                        .put("image", req.server.image(o.getString("image"))).put("status", o.get("status"))
                        .put("status_text", o.get("status_text")).put("date", o.get("date"))
                        .put("target", target(o.getString("target"))));
            }
            return new JSONObject().put("offers", out);
        });
        s.on("pause_offer.php", req -> {
            JSONObject offer = req.own("offers", "fid", "This offer was not found.");
            if (!offer.getString("status").equals("1")) throw new Req.Fail("This offer is already paused.");
            offer.put("status", "2").put("status_text", "Paused");
            return Req.ok("Your offer has been paused.");
        });
        s.on("delete_offer.php", req -> {
            JSONObject offer = req.own("offers", "fid", "This offer was not found.");
            req.remove("offers", offer);
            return Req.ok("\"" + offer.getString("title") + "\" was deleted.");
        });
    }

    /** The name of an offer or advert target, as the app names it. */
    static String target(String target) {
        return target.equals("1") ? "Near Me" : target.equals("2") ? "The Whole Country" : "";
    }
}
