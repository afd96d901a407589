// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The home screen, search, a company's services and offers, the newsfeeds of followed companies and advert views.
 * Companies are the other businesses seeded in home.json as "companies" rows {cid, token, name, logo, about, region,
 * town, phone, website, alt_phone, latitude, longitude, landmark, direction, ghana_post, opening_hrs} together with
 * the business accounts; home.json also seeds "business_categories" rows {id, name, image}.
 */
public class Home {
    public static void register(StubServer s) {
        s.on("home.php", req -> {
            JSONObject account = req.account();
            JSONObject db = req.server.db;
            JSONArray categories = db.getJSONArray("business_categories"), cats = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                cats.put(new JSONObject().put("name", c.get("name")).put("image", req.server.image(c.getString("image")))
                        .put("id", c.get("id")));
            }
            // The latest company is the newest other business: the highest cid.
            JSONObject latest = null;
            for (JSONObject c : companies(db)) {
                if (c.getString("cid").equals(account.getString("cid"))) continue;
                if (latest == null || Integer.parseInt(c.getString("cid")) > Integer.parseInt(latest.getString("cid"))) latest = c;
            }
            JSONArray company = new JSONArray();
            if (latest != null) company.put(company(req, latest));
            // The advert is the newest active one.
            JSONArray adverts = db.getJSONArray("adverts"), advert = new JSONArray();
            JSONObject newest = null;
            for (int i = 0; i < adverts.length(); i++) {
                JSONObject a = adverts.getJSONObject(i);
                if (a.getString("status").equals("1") && (newest == null || a.getString("date").compareTo(newest.getString("date")) > 0)) newest = a;
            }
            if (newest != null) {
                advert.put(new JSONObject().put("title", newest.get("title")).put("desc", newest.get("desc"))
                        .put("image", req.server.image(newest.getString("image"))).put("link", newest.get("link"))
                        .put("more", newest.get("more")).put("id", newest.get("id")));
            }
            return new JSONObject().put("categories", cats).put("newsfeeds", subscribedFeeds(req, account))
                    .put("company", company).put("advert", advert);
        });
        s.on("subscribed_newsfeed.php", req -> new JSONObject().put("success", 1).put("newsfeeds", subscribedFeeds(req, req.account())));
        s.on("search.php", req -> {
            JSONObject account = req.account();
            String query = req.p("query").trim().toLowerCase(Locale.ROOT);
            JSONArray companies = new JSONArray(), offers = new JSONArray();
            for (JSONObject c : companies(req.server.db)) {
                if (matches(query, c.getString("name"), c.getString("about"))) companies.put(company(req, c));
            }
            JSONArray all = req.server.db.getJSONArray("offers");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                if (o.getString("status").equals("1") && matches(query, o.getString("title"), o.getString("desc"))) {
                    offers.put(offer(req, account, o));
                }
            }
            return new JSONObject().put("companies", companies).put("offers", offers);
        });
        s.on("company_services.php", req -> {
            req.account();
            JSONObject company = null;
            for (JSONObject c : companies(req.server.db)) {
                if (c.getString("token").equals(req.p("cid"))) company = c;
            }
            if (company == null) throw new Req.Fail("This company was not found.");
            JSONArray rows = req.server.db.getJSONArray("company_services"), services = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (!row.getString("cid").equals(company.getString("cid"))) continue;
                services.put(new JSONObject().put("name", row.get("name"))
                        .put("image", req.server.image("service-" + row.getString("sid") + ".png")));
            }
            JSONObject out = new JSONObject().put("success", 1).put("services", services).put("total", services.length());
            if (services.length() == 0) out.put("message", company.getString("name") + " has not listed any service yet.");
            return out;
        });
        s.on("member_offers.php", req -> {
            JSONObject account = req.account();
            JSONArray all = req.server.db.getJSONArray("offers"), offers = new JSONArray();
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject o = all.getJSONObject(i);
                if (o.getString("cid").equals(req.p("mid")) && o.getString("status").equals("1")) offers.put(offer(req, account, o));
            }
            return new JSONObject().put("success", 1).put("offers", offers);
        });
        s.on("ad_clicked.php", req -> {
            req.account();
            JSONArray adverts = req.server.db.getJSONArray("adverts");
            for (int i = 0; i < adverts.length(); i++) {
                JSONObject a = adverts.getJSONObject(i);
                if (a.getString("id").equals(req.p("ad"))) {
                    a.put("views", a.optInt("views") + 1);
                    return Req.ok("View recorded.");
                }
            }
            throw new Req.Fail("This advert was not found.");
        });
    }

    /** Every business: the other companies and the business accounts. */
    static List<JSONObject> companies(JSONObject db) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String key : new String[]{"companies", "accounts"}) {
            JSONArray rows = db.getJSONArray(key);
            for (int i = 0; i < rows.length(); i++) out.add(rows.getJSONObject(i));
        }
        return out;
    }

    private static boolean matches(String query, String... texts) {
        for (String text : texts) {
            if (text.toLowerCase(Locale.ROOT).contains(query)) return true;
        }
        return false;
    }

    /** A company as the app reads it: its token is "id"; opening hours from its rows when it has any. */
    private static JSONObject company(Req req, JSONObject c) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"name", "about", "region", "town", "phone", "website", "alt_phone", "latitude",
                "longitude", "landmark", "direction", "ghana_post", "cid"}) {
            out.put(key, c.optString(key));
        }
        String hours = Profile.text(req.server.db, c.getString("cid"));
        return out.put("logo", req.server.image(c.getString("logo"))).put("id", c.get("token"))
                .put("opening_hrs", hours.isEmpty() ? c.optString("opening_hrs") : hours);
    }

    /** An offer with its company's details, as search and member offers answer it. */
    private static JSONObject offer(Req req, JSONObject account, JSONObject o) throws Exception {
        JSONObject owner = null;
        for (JSONObject c : companies(req.server.db)) {
            if (c.getString("cid").equals(o.getString("cid"))) owner = c;
        }
        JSONObject out = company(req, owner);
        return out.put("id", o.get("id")).put("fid", o.get("fid")).put("title", o.get("title")).put("desc", o.get("desc"))
                .put("image", req.server.image(o.getString("image"))).put("status", o.get("status"))
                .put("status_text", o.get("status_text")).put("date", o.get("date"))
                .put("target", Offers.target(o.getString("target"))).put("user_type", "1")
                .put("subscription", Newsfeeds.subscribed(account, o.getString("cid")) ? "1" : "0");
    }

    /** The newsfeeds of the companies the account follows, newest first. */
    private static JSONArray subscribedFeeds(Req req, JSONObject account) throws Exception {
        List<JSONObject> feeds = new ArrayList<>();
        JSONArray all = req.server.db.getJSONArray("newsfeeds");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (Newsfeeds.subscribed(account, n.getString("cid"))) feeds.add(n);
        }
        feeds.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray out = new JSONArray();
        for (JSONObject n : feeds) {
            String name = "";
            for (JSONObject c : companies(req.server.db)) {
                if (c.getString("cid").equals(n.getString("cid"))) name = c.getString("name");
            }
            out.put(new JSONObject().put("name", name).put("image", req.server.image(n.getString("image")))
                    .put("title", n.get("title")).put("desc", n.get("desc")).put("date", n.get("date"))
                    .put("id", n.get("id")).put("token", n.get("token")).put("subscription", "1"));
        }
        return out;
    }
}
