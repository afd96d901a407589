// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The services a business offers, chosen from the service categories: list, add and delete. */
public class Services {
    public static void register(StubServer s) {
        s.on("my_services.php", req -> new JSONObject().put("success", 1).put("services", mine(req, req.account())));
        s.on("delete_service.php", req -> {
            JSONObject c = req.own("company_services", "sid", "This service was not found.");
            req.remove("company_services", c);
            return Req.ok(c.getString("name") + " was removed from your services.").put("services", mine(req, req.account()));
        });
        s.on("service_categories.php", req -> {
            req.account();
            JSONArray categories = req.server.db.getJSONArray("service_categories"), out = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                out.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
            }
            return new JSONObject().put("success", 1).put("categories", out);
        });
        s.on("load_services.php", req -> {
            req.account();
            JSONArray out = new JSONArray(), services = category(req).getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject c = services.getJSONObject(i);
                out.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")));
            }
            return new JSONObject().put("success", 1).put("services", out);
        });
        s.on("add_service.php", req -> {
            JSONObject account = req.account();
            JSONArray services = category(req).getJSONArray("services");
            for (int i = 0; i < services.length(); i++) {
                JSONObject service = services.getJSONObject(i);
                if (!service.getString("id").equals(req.p("service"))) continue;
                JSONArray added = req.server.db.getJSONArray("company_services");
                for (int j = 0; j < added.length(); j++) {
                    JSONObject c = added.getJSONObject(j);
                    if (c.getString("cid").equals(account.getString("cid")) && c.getString("sid").equals(service.getString("id"))) {
                        throw new Req.Fail("You already offer " + service.getString("name") + ".");
                    }
                }
                added.put(new JSONObject().put("id", req.server.newId()).put("cid", account.get("cid"))
                        .put("cat", req.p("cat")).put("sid", service.get("id")).put("name", service.get("name")));
                return Req.ok(service.getString("name") + " was added to your services.");
            }
            throw new Req.Fail("Please choose a service.");
        });
    }

    /** The services the account's business offers, as {name, id}. */
    static JSONArray mine(Req req, JSONObject account) throws Exception {
        JSONArray services = req.server.db.getJSONArray("company_services"), out = new JSONArray();
        for (int i = 0; i < services.length(); i++) {
            JSONObject c = services.getJSONObject(i);
            if (c.getString("cid").equals(account.getString("cid"))) out.put(new JSONObject().put("name", c.get("name")).put("id", c.get("id")));
        }
        return out;
    }

    static JSONObject category(Req req) throws Exception {
        JSONArray categories = req.server.db.getJSONArray("service_categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(req.p("cat"))) return categories.getJSONObject(i);
        }
        throw new Req.Fail("Please choose a category.");
    }
}
