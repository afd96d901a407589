// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Adverts of the businesses (seeded in adverts.json as "adverts" rows {id, cid, title, desc, image, link, website,
 * more, amount, balance, status, status_text, date, target}; status "1" is active and "2" paused): the business's
 * own adverts are posted with an image, paid from the wallet, listed, resumed and deleted.
 */
public class Adverts {
    public static void register(StubServer s) {
        s.on("advert_cost.php", req -> {
            req.account();
            return new JSONObject().put("cost", "The amount of the advert is taken from your wallet. Wallet balance: <b>GHS "
                    + req.server.db.getJSONObject("wallet").getString("balance") + "</b>");
        });
        s.on("advertise.php", req -> {
            JSONObject account = req.account();
            double amount;
            try {
                amount = Double.parseDouble(req.p("amount"));
            } catch (NumberFormatException e) {
                throw new Req.Fail("Please enter the amount to spend on the advert.");
            }
            if (amount <= 0) throw new Req.Fail("Please enter the amount to spend on the advert.");
            if (req.p("title").trim().isEmpty()) throw new Req.Fail("Please enter the title of the advert.");
            if (req.p("desc").trim().isEmpty()) throw new Req.Fail("Please enter the description of the advert.");
            if (!req.p("target").equals("1") && !req.p("target").equals("2")) throw new Req.Fail("Please choose who should see the advert.");
            Req.Upload image = req.files.get("image");
            if (image == null || image.data.length == 0) throw new Req.Fail("Please choose an image for the advert.");
            JSONObject wallet = req.server.db.getJSONObject("wallet");
            double balance = Double.parseDouble(wallet.getString("balance"));
            String cost = String.format(Locale.US, "%.2f", amount);
            if (amount > balance) {
                throw new Req.Fail("Your wallet balance of GHS " + wallet.getString("balance") + " is not enough for GHS "
                        + cost + ". Please top up your wallet.");
            }
            String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            wallet.put("balance", String.format(Locale.US, "%.2f", balance - amount));
            wallet.getJSONArray("transactions").put(new JSONObject().put("id", "t" + req.server.newId()).put("date", date)
                    .put("desc", "Advert: " + req.p("title").trim()).put("amount", cost).put("type", "debit"));
            String url = req.server.store(image);
            req.server.db.getJSONArray("adverts").put(new JSONObject().put("id", "a" + req.server.newId())
                    .put("cid", account.get("cid")).put("title", req.p("title").trim()).put("desc", req.p("desc").trim())
                    .put("image", url.substring(url.lastIndexOf('/') + 1)).put("link", req.p("website").trim())
                    .put("website", req.p("website").trim()).put("more", req.p("more").trim()).put("amount", cost)
                    .put("balance", cost).put("status", "1").put("status_text", "Active").put("date", date)
                    .put("target", req.p("target")));
            return Req.ok("Your advert has been posted. GHS " + cost + " was taken from your wallet.");
        });
        s.on("adverts.php", req -> {
            String cid = req.account().getString("cid");
            JSONArray adverts = req.server.db.getJSONArray("adverts"), out = new JSONArray();
            for (int i = adverts.length() - 1; i >= 0; i--) {
                JSONObject a = adverts.getJSONObject(i);
                if (!a.getString("cid").equals(cid)) continue;
                out.put(new JSONObject().put("id", a.get("id")).put("title", a.get("title")).put("desc", a.get("desc"))
                        .put("image", req.server.image(a.getString("image"))).put("website", a.get("website"))
                        .put("more", a.get("more")).put("amount", a.get("amount")).put("balance", a.get("balance"))
                        .put("status", a.get("status")).put("status_text", a.get("status_text")).put("date", a.get("date"))
                        .put("target", Offers.target(a.getString("target"))));
            }
            return new JSONObject().put("adverts", out);
        });
        s.on("resume_advert.php", req -> {
            JSONObject advert = req.own("adverts", "ad", "This advert was not found.");
            if (!advert.getString("status").equals("2")) throw new Req.Fail("This advert is already active.");
            advert.put("status", "1").put("status_text", "Active");
            return Req.ok("Your advert is active again.");
        });
        s.on("delete_advert.php", req -> {
            JSONObject advert = req.own("adverts", "ad", "This advert was not found.");
            req.remove("adverts", advert);
            return Req.ok("\"" + advert.getString("title") + "\" was deleted.");
        });
    }
}
