// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** One request: its parameters decrypted (query string or multipart text parts) and its uploaded files. */
public class Req {
    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Thrown by an endpoint to answer {success: 0, message}. */
    public static class Fail extends RuntimeException {
        public Fail(String message) {
            super(message);
        }
    }

    public final StubServer server;
    public final Map<String, String> params = new HashMap<>();
    public final Map<String, Upload> files = new HashMap<>();

    Req(StubServer server, HttpExchange ex) throws Exception {
        this.server = server;
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), plain(StubServer.decode(pair.substring(eq + 1))));
            }
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(StubServer.readAll(ex.getRequestBody()), type.substring(type.indexOf("boundary=") + 9));
        }
    }

    private static String plain(String value) {
        try {
            return Crypto.decrypt(value);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(head, "name");
            if (name == null) continue;
            String filename = attribute(head, "filename");
            if (filename != null) {
                files.put(name, new Upload(filename, content.getBytes(StandardCharsets.ISO_8859_1)));
            } else {
                params.put(name, plain(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) at = head.indexOf(";" + key + "=\"");
        if (at < 0) return null;
        int start = at + key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    /** A parameter, decrypted; "" when it is missing. */
    public String p(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** The business account whose session token is the id parameter; fails when there is none. */
    public JSONObject account() throws Exception {
        JSONArray accounts = server.db.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (!p("id").isEmpty() && p("id").equals(a.optString("session"))) return a;
        }
        throw new Fail("Your session has expired. Please log in again.");
    }

    /** The business's own row of a data list whose id is the named parameter; fails with the message when there is none. */
    public JSONObject own(String list, String param, String message) throws Exception {
        String cid = account().getString("cid");
        JSONArray rows = server.db.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("id").equals(p(param)) && row.getString("cid").equals(cid)) return row;
        }
        throw new Fail(message);
    }

    /** Takes a row out of a data list. */
    public void remove(String list, JSONObject row) throws Exception {
        JSONArray rows = server.db.getJSONArray(list);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.get(i) == row) rows.remove(i);
        }
    }

    /** {success: 1, message}. */
    public static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("success", 1).put("message", message);
    }
}
