// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Job posts of the business (list, add, pause, resume, delete), job categories and job candidates with their CV pages. */
public class Jobs {
    public static void register(StubServer s) {
        s.on("job_categories.php", req -> {
            req.account();
            return new JSONObject().put("categories", req.server.db.getJSONArray("job_categories"));
        });
        s.on("jobs.php", req -> {
            String cid = req.account().getString("cid");
            JSONArray jobs = req.server.db.getJSONArray("jobs"), out = new JSONArray();
            for (int i = jobs.length() - 1; i >= 0; i--) {
                JSONObject j = jobs.getJSONObject(i);
                if (!j.getString("cid").equals(cid)) continue;
                out.put(new JSONObject().put("id", j.get("id")).put("category", name(req, "job_categories", j.getString("cat")))
                        .put("title", j.get("title")).put("desc", j.get("desc")).put("requirement", j.get("requirement"))
                        .put("qualification", j.get("qualification")).put("how_to_apply", j.get("how_to_apply"))
                        .put("deadline", j.get("deadline")).put("agency", name(req, "job_agencies", j.getString("agency")))
                        .put("status", j.get("status")).put("status_text", j.getString("status").equals("1") ? "Active" : "Paused"));
            }
            return new JSONObject().put("jobs", out);
        });
        s.on("add_job.php", req -> {
            String cid = req.account().getString("cid");
            if (req.p("title").trim().isEmpty()) throw new Req.Fail("Enter the job title.");
            if (name(req, "job_categories", req.p("cat")) == null) throw new Req.Fail("Choose a job category.");
            if (name(req, "job_agencies", req.p("agent")) == null) throw new Req.Fail("Choose who is posting the job.");
            if (!req.p("date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Req.Fail("Enter the due date as yyyy-mm-dd.");
            req.server.db.getJSONArray("jobs").put(new JSONObject().put("id", "j" + req.server.newId()).put("cid", cid)
                    .put("cat", req.p("cat")).put("title", req.p("title")).put("desc", req.p("desc"))
                    .put("requirement", req.p("req")).put("qualification", req.p("qual")).put("how_to_apply", req.p("how_to"))
                    .put("deadline", req.p("date")).put("agency", req.p("agent")).put("status", "1"));
            return Req.ok("Your job has been posted.");
        });
        s.on("pause_job.php", req -> {
            JSONObject job = req.own("jobs", "fid", "That job was not found.");
            if (!job.getString("status").equals("1")) throw new Req.Fail("This job is already paused.");
            job.put("status", "2");
            return Req.ok("Your job has been paused.");
        });
        s.on("resume_job.php", req -> {
            JSONObject job = req.own("jobs", "fid", "That job was not found.");
            if (!job.getString("status").equals("2")) throw new Req.Fail("This job is already active.");
            job.put("status", "1");
            return Req.ok("Your job is active again.");
        });
        s.on("delete_job.php", req -> {
            JSONObject job = req.own("jobs", "fid", "That job was not found.");
            req.remove("jobs", job);
            return Req.ok("Your job has been deleted.");
        });
        s.on("job_candidates.php", req -> {
            req.account();
            JSONArray candidates = req.server.db.getJSONArray("candidates"), out = new JSONArray();
            for (int i = 0; i < candidates.length(); i++) {
                JSONObject c = candidates.getJSONObject(i);
                JSONArray cats = c.getJSONArray("categories");
                boolean match = false;
                for (int k = 0; k < cats.length(); k++) match |= cats.getString(k).equals(req.p("job"));
                if (!match) continue;
                out.put(new JSONObject().put("userid", c.get("userid")).put("name", c.get("name"))
                        .put("pic", req.server.image(c.getString("pic"))).put("phone", c.get("phone"))
                        .put("profile", c.get("profile")).put("cv", req.server.base() + "cv.php?user=" + c.get("userid")));
            }
            return new JSONObject().put("candidates", out);
        });
        s.on("cv.php", req -> {
            JSONArray candidates = req.server.db.getJSONArray("candidates");
            for (int i = 0; i < candidates.length(); i++) {
                JSONObject c = candidates.getJSONObject(i);
                if (c.getString("userid").equals(req.p("user"))) {
                    return "<html><body><h2>" + c.get("name") + "</h2><p>" + c.get("phone") + "</p><p>" + c.get("profile")
                            + "</p><h3>Experience</h3><p>" + c.get("experience") + "</p><h3>Education</h3><p>"
                            + c.get("education") + "</p></body></html>";
                }
            }
            return "<html><body><p>No CV found.</p></body></html>";
        });
    }

    /** The name of the entry with that id in a list of {id, name}, or null. */
    static String name(Req req, String list, String id) throws Exception {
        JSONArray entries = req.server.db.getJSONArray(list);
        for (int i = 0; i < entries.length(); i++) {
            if (entries.getJSONObject(i).getString("id").equals(id)) return entries.getJSONObject(i).getString("name");
        }
        return null;
    }
}
