// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The wallet: its balance and transactions, and top-up requests. A top-up is a payment: it is recorded and
 * always answered as not completed (unpaid); the balance only changes by what the app's own jobs spend.
 */
public class Wallet {
    public static void register(StubServer s) {
        s.on("wallet.php", req -> {
            req.account();
            JSONObject wallet = req.server.db.getJSONObject("wallet");
            return new JSONObject().put("success", 1).put("balance", wallet.get("balance"))
                    .put("transactions", wallet.getJSONArray("transactions"));
        });
        s.on("wallet_balance.php", req -> {
            req.account();
            return new JSONObject().put("success", 1).put("balance", req.server.db.getJSONObject("wallet").get("balance"));
        });
        s.on("top_up_wallet.php", req -> {
            JSONObject account = req.account();
            double amount;
            try {
                amount = Double.parseDouble(req.p("amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) throw new Req.Fail("Please enter an amount to top up.");
            String[] fields;
            if (req.p("vendor").equals("mobile_money")) {
                fields = new String[]{"momo_name", "momo_phone"};
            } else if (req.p("vendor").equals("kuulpay")) {
                fields = new String[]{"kuulpay_phone", "kuulpay_token", "kuulpay_pin", "kuulpay_serial"};
            } else {
                throw new Req.Fail("Please choose how to pay.");
            }
            JSONObject payment = new JSONObject().put("trans_id", "TX" + req.server.newId()).put("cid", account.get("cid"))
                    .put("amount", String.format(Locale.US, "%.2f", amount)).put("vendor", req.p("vendor"))
                    .put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())).put("status", "unpaid");
            for (String field : fields) {
                if (req.p(field).trim().isEmpty()) throw new Req.Fail("Please fill in every field of the payment.");
                // The PIN is needed to ask for the payment, never kept.
                if (!field.equals("kuulpay_pin")) payment.put(field, req.p(field));
            }
            req.server.db.getJSONArray("payments").put(payment);
            return Req.ok("Your top-up request of GHS " + payment.getString("amount") + " was recorded as "
                    + payment.getString("trans_id") + ".").put("trans_id", payment.get("trans_id"));
        });
        s.on("payment_status.php", req -> {
            JSONObject payment = payment(req);
            return Req.ok("The payment of GHS " + payment.getString("amount") + " (" + payment.getString("trans_id")
                    + ") was not completed. Your balance is unchanged.");
        });
    }

    /** The account's recorded top-up request named by trans_id. */
    static JSONObject payment(Req req) throws Exception {
        JSONObject account = req.account();
        JSONArray payments = req.server.db.optJSONArray("payments");
        for (int i = 0; payments != null && i < payments.length(); i++) {
            JSONObject p = payments.getJSONObject(i);
            if (p.getString("trans_id").equals(req.p("trans_id")) && p.getString("cid").equals(account.getString("cid"))) return p;
        }
        throw new Req.Fail("This payment was not found.");
    }
}
