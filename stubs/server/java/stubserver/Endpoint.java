// Part of the stand-in for the app's back end (see StubServer.java), which can't be had.
package stubserver;

/** One endpoint of the stand-in server: answers a JSONObject (fields in plain text) or a String of HTML. */
public interface Endpoint {
    Object handle(Req req) throws Exception;
}
