// Stand-in for the app's back end, which can't be had: a small HTTP server on the JDK's
// com.sun.net.httpserver that answers the app's endpoints from in-memory data seeded from
// the JSON files in stubs/server/data/stubserver/. Start it alone with: StubServer <port>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Executors;

public class StubServer {
    /** The areas whose endpoints and seed data make up the server, one class each and a data file where it has seed data. */
    static final String[] AREAS = {"Account", "Home", "Profile", "Offers", "Jobs", "Adverts", "Newsfeeds", "Services",
            "Wallet", "Messages", "Info"};

    private static StubServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Uploads the server serves under /images/; seeded placeholders are made on demand, not kept here. */
    final Map<String, byte[]> files = new HashMap<>();
    /** All data: each area's seed file is merged in at the top level. */
    public JSONObject db;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + s.base());
    }

    /** One server a JVM; sets closeapp.server to its address each call. Tests call this, then reset(). */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            running = new StubServer(0);
        }
        System.setProperty("closeapp.server", running.base());
        return running;
    }

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        reset();
        for (String area : AREAS) {
            Class.forName("stubserver." + area).getMethod("register", StubServer.class).invoke(null, this);
        }
        http.start();
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Reloads the seed data and forgets uploads and every change since. */
    public synchronized void reset() throws Exception {
        db = new JSONObject();
        files.clear();
        for (String area : AREAS) {
            InputStream in = StubServer.class.getResourceAsStream(area.toLowerCase() + ".json");
            if (in == null) continue;
            JSONObject seed = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String key = it.next();
                db.put(key, seed.get(key));
            }
        }
    }

    /** Registers an endpoint under its path, such as "login.php". */
    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    /** The address on this server of an image name or an uploaded file. */
    public String image(String name) {
        return base() + "images/" + name;
    }

    /** Keeps an uploaded file and returns its address on this server. */
    public synchronized String store(Req.Upload upload) {
        String name = newId() + "-" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(name, upload.data);
        return image(name);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (path.isEmpty()) {
                type = "text/html";
                body = "<html><body>OK</body></html>".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("images/")) {
                type = "image/png";
                body = imageBytes(path.substring(7));
            } else {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null) {
                    status = 404;
                    body = ("no endpoint " + path).getBytes(StandardCharsets.UTF_8);
                } else {
                    Req req = new Req(this, ex);
                    Object answer;
                    synchronized (this) {
                        try {
                            answer = endpoint.handle(req);
                        } catch (Req.Fail fail) {
                            answer = new JSONObject().put("success", 0).put("message", fail.getMessage());
                        }
                    }
                    if (answer instanceof String) {
                        type = "text/html";
                        body = ((String) answer).getBytes(StandardCharsets.UTF_8);
                    } else {
                        body = encryptFields((JSONObject) answer).toString().getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized byte[] imageBytes(String name) {
        byte[] data = files.get(name);
        return data != null ? data : Png.solid(name);
    }

    /** Every field is sent encrypted, as the app decrypts it, but success and total, which are plain numbers. */
    static JSONObject encryptFields(JSONObject plain) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = plain.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = plain.get(key);
            out.put(key, key.equals("success") || key.equals("total") ? value : encryptValue(value));
        }
        return out;
    }

    private static Object encryptValue(Object value) throws Exception {
        if (value instanceof JSONObject) return encryptFields((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray in = (JSONArray) value, out = new JSONArray();
            for (int i = 0; i < in.length(); i++) out.put(encryptValue(in.get(i)));
            return out;
        }
        return Crypto.encrypt(value == JSONObject.NULL ? "" : String.valueOf(value));
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
