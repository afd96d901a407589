// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The business profile: viewing and editing it, changing the logo, and its opening hours
 * (seeded in profile.json as "opening_hours" rows {id, cid, day 1..7, from, to}).
 */
public class Profile {
    static final String[] DAYS = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"};

    public static void register(StubServer s) {
        s.on("profile.php", req -> {
            JSONObject a = req.account();
            JSONObject out = new JSONObject();
            for (String key : new String[]{"name", "about", "region", "town", "phone", "website", "alt_phone",
                    "latitude", "longitude", "landmark", "direction", "subscribers"}) {
                out.put(key, a.optString(key));
            }
            return out.put("logo", req.server.image(a.getString("logo")))
                    .put("opening_hrs", text(req.server.db, a.getString("cid")));
        });
        s.on("update_profile.php", req -> {
            JSONObject a = req.account();
            String about = req.p("about").trim(), landmark = req.p("landmark").trim(), direction = req.p("direction").trim();
            String phone = req.p("phone").trim(), altPhone = req.p("alt_phone").trim(), website = req.p("website").trim();
            if (about.isEmpty()) throw new Req.Fail("Please enter something brief about the company.");
            if (landmark.isEmpty()) throw new Req.Fail("Please enter the nearest landmark.");
            if (direction.isEmpty()) throw new Req.Fail("Please enter a brief direction to the place.");
            if (!phone.matches("\\+?[0-9]{9,15}")) throw new Req.Fail("The main phone number is not in the correct format.");
            if (!altPhone.isEmpty() && !altPhone.matches("\\+?[0-9]{9,15}")) {
                throw new Req.Fail("The secondary phone number is not in the correct format.");
            }
            if (!website.isEmpty() && !website.matches("(?i)(https?://)?[a-z0-9-]+(\\.[a-z0-9-]+)+(/\\S*)?")) {
                throw new Req.Fail("The website is not in the correct format.");
            }
            a.put("about", about).put("landmark", landmark).put("direction", direction).put("phone", phone)
                    .put("alt_phone", altPhone).put("website", website);
            return Req.ok("Profile is successfully updated.");
        });
        s.on("update_logo.php", req -> {
            JSONObject a = req.account();
            Req.Upload image = req.files.get("image");
            if (image == null || image.data.length == 0) throw new Req.Fail("Please choose an image for the logo.");
            String url = req.server.store(image);
            a.put("logo", url.substring(url.lastIndexOf('/') + 1));
            return Req.ok("Logo is successfully updated.");
        });
        s.on("opening_hrs.php", req -> hours(req.server.db, req.account().getString("cid")));
        s.on("record_opening_hrs.php", req -> {
            JSONObject a = req.account();
            int day;
            try {
                day = Integer.parseInt(req.p("day"));
            } catch (NumberFormatException e) {
                day = 0;
            }
            if (day < 1 || day > 7) throw new Req.Fail("Please choose a day.");
            String from = req.p("from").trim(), to = req.p("to").trim();
            if (!from.matches("[0-2]?[0-9]:[0-5][0-9]") || !to.matches("[0-2]?[0-9]:[0-5][0-9]")) {
                throw new Req.Fail("Please enter the opening and closing times as HH:MM.");
            }
            if (minutes(from) >= minutes(to)) throw new Req.Fail("The closing time must be after the opening time.");
            req.server.db.getJSONArray("opening_hours").put(new JSONObject().put("id", req.server.newId())
                    .put("cid", a.getString("cid")).put("day", day).put("from", from).put("to", to));
            return Req.ok("Opening hours is successfully recorded.").put("opening_hrs_txt", text(req.server.db, a.getString("cid")));
        });
        s.on("delete_opening_hrs.php", req -> {
            JSONObject row = req.own("opening_hours", "tid", "That opening hours entry is not on record.");
            req.remove("opening_hours", row);
            return hours(req.server.db, row.getString("cid")).put("success", 1);
        });
    }

    private static int minutes(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** The company's rows, Monday first. */
    private static JSONArray rows(JSONObject db, String cid) throws Exception {
        JSONArray all = db.getJSONArray("opening_hours"), out = new JSONArray();
        for (int day = 1; day <= 7; day++) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = all.getJSONObject(i);
                if (row.getString("cid").equals(cid) && row.getInt("day") == day) out.put(row);
            }
        }
        return out;
    }

    /** The opening hours as one text, a line a row. */
    static String text(JSONObject db, String cid) throws Exception {
        JSONArray rows = rows(db, cid);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (i > 0) text.append("<br>");
            text.append(DAYS[row.getInt("day") - 1]).append(": ").append(row.getString("from")).append(" - ")
                    .append(row.getString("to"));
        }
        return text.toString();
    }

    private static JSONObject hours(JSONObject db, String cid) throws Exception {
        JSONArray rows = rows(db, cid), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            out.put(new JSONObject().put("day", DAYS[row.getInt("day") - 1]).put("from", row.getString("from"))
                    .put("to", row.getString("to")).put("id", row.getString("id")));
        }
        return new JSONObject().put("opening_hrs", out).put("opening_hrs_txt", text(db, cid));
    }
}
