/*
 * Gathers the app's shared non-UI work in one class with no fields: the protocol's field cipher,
 * blocking HTTP calls, and input and display helpers. The cipher's key and IV and each wrapper's
 * URL come from Config, so a change of server or key is made there rather than in callers. Every
 * server wrapper goes through getJson, which turns any failure into null, so callers test for null
 * before reading fields. Multipart uploads take the other path: upload returns text, and
 * changeStringToJson parses it.
 */
package com.zalrelor.closeappbusiness.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Patterns;

import com.zalrelor.closeappbusiness.activity.LoginActivity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Helpers of the app: the protocol's field encryption, the server calls (each GETs the URL that its Config
// builder makes and answers the reply as JSON, or null on any failure) and small formatting checks.
// Config holds a Functions field, so a Config is built inside the methods here, never in a field.
public class Functions {

    /**
     * Encrypts the UTF-8 bytes and writes them as lowercase hex, two digits per byte, and a null
     * input is encrypted as "". PKCS5 padding always rounds up to whole 16-byte blocks: 5 bytes of
     * text become 32 hex digits, and 16 bytes become 64. Any failure, such as a bad key length,
     * yields "".
     */
    public String encrypt(String plain){
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal((plain == null ? "" : plain).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : out) {
                // %02x keeps leading zeros, so decrypt can read back in fixed two-digit steps.
                // Formatter treats a Byte as unsigned here, so -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reverses encrypt: it reads hex two digits at a time, decrypts with the same key and IV, and
     * decodes UTF-8. The length is halved by integer division, so an odd trailing digit is
     * ignored. Null input, a non-hex pair, a partial block or bad padding all end in "".
     */
    public String decrypt(String hex){
        try {
            byte[] in = new byte[hex.length() / 2];
            for (int i = 0; i < in.length; i++) {
                // parseInt gives 0 to 255 for a pair, and the byte cast wraps 128 to 255 to
                // negatives. For example, "ff" becomes -1, the same bit pattern that encrypt
                // wrote.
                in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a fresh cipher on every call, so encrypt and decrypt share no cipher state. AES needs
     * a 16, 24 or 32 byte key and CBC a 16 byte IV. Config strings of other UTF-8 lengths make
     * init throw, which the callers turn into "".
     */
    private Cipher cipher(int mode) throws Exception {
        Config config = new Config();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(config.encryptionKey().getBytes("UTF-8"), "AES"),
                new IvParameterSpec(config.encryptionIV().getBytes("UTF-8")));
        return cipher;
    }

    /**
     * Issues a GET, HttpURLConnection's default, reads the whole body and parses it as one JSON
     * object. The result is null on no network, a timeout, a status of 400 or above
     * (getInputStream throws for those), an array or text body, or a call on the main thread,
     * where Android throws NetworkOnMainThreadException.
     */
    private JSONObject getJson(String url){
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Each blocking read waits at most 20 seconds, so a slow but steady reply can take
            // longer than that in total.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream. Bytes are decoded only once at the end, so a UTF-8
            // character split across two 4096-byte reads stays intact.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    // Posts a multipart upload: the reply's text, or what went wrong, which changeStringToJson turns into null.
    @SuppressWarnings("deprecation")
    public String upload(String url, HttpEntity entity){
        // A new client for each call, shut down in finally on every path, so no connection is kept
        // between uploads.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(entity);
            HttpResponse response = client.execute(httppost);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only status 200 counts, so a 201 or 204 reply also takes the error branch.
            if(statusCode == 200){
                return EntityUtils.toString(response.getEntity());
            }
            return "Error occurred! Http Status Code: " + statusCode;
        } catch (IOException e) {
            return e.toString();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Like each wrapper below, this blocks the calling thread and returns getJson's result. Null
     * means no usable reply, not refused credentials.
     */
    public JSONObject loginUser(String username, String password){
        return getJson(new Config().loginUrl(username, password));
    }

    public JSONObject serverLogout(String session){
        return getJson(new Config().logoutUrl(session));
    }

    public JSONObject record_firebase_token(String session, String token){
        return getJson(new Config().record_firebase_tokenUrl(session, token));
    }

    public JSONObject search(String session, String query){
        return getJson(new Config().searchUrl(session, query));
    }

    public JSONObject homeFragment(String session){
        return getJson(new Config().homeFragmentUrl(session));
    }

    public JSONObject profileFragment(String session){
        return getJson(new Config().profileFragmentUrl(session));
    }

    public JSONObject updateProfile(String session, String about, String landmark, String direction, String phone, String alt_phone, String website){
        return getJson(new Config().updateProfileUrl(session, about, landmark, direction, phone, alt_phone, website));
    }

    public JSONObject my_offers(String session){
        return getJson(new Config().my_offersUrl(session));
    }

    public JSONObject my_jobs(String session){
        return getJson(new Config().my_jobsUrl(session));
    }

    public JSONObject my_services(String session){
        return getJson(new Config().my_servicesUrl(session));
    }

    public JSONObject delete_service(String session, String id){
        return getJson(new Config().delete_serviceUrl(session, id));
    }

    public JSONObject openingHours(String session){
        return getJson(new Config().openingHoursUrl(session));
    }

    public JSONObject delOpeningHours(String session, String id){
        return getJson(new Config().delOpeningHoursUrl(session, id));
    }

    public JSONObject company_services(String session, String token){
        return getJson(new Config().companyServicesUrl(session, token));
    }

    public JSONObject member_offers(String session, String id){
        return getJson(new Config().member_offersUrl(session, id));
    }

    public JSONObject my_newsfeed(String session){
        return getJson(new Config().my_newsfeedUrl(session));
    }

    public JSONObject delete_newsfeed(String session, String id){
        return getJson(new Config().delete_newsfeedUrl(session, id));
    }

    public JSONObject pause_offer(String session, String id){
        return getJson(new Config().pause_offerUrl(session, id));
    }

    public JSONObject delete_offer(String session, String id){
        return getJson(new Config().delete_offerUrl(session, id));
    }

    public JSONObject pause_job(String session, String id){
        return getJson(new Config().pause_jobUrl(session, id));
    }

    public JSONObject resume_job(String session, String id){
        return getJson(new Config().resume_jobUrl(session, id));
    }

    public JSONObject delete_job(String session, String id){
        return getJson(new Config().delete_jobUrl(session, id));
    }

    public JSONObject resume_advert(String session, String id){
        return getJson(new Config().resume_advertUrl(session, id));
    }

    public JSONObject delete_advert(String session, String id){
        return getJson(new Config().delete_advertUrl(session, id));
    }

    public JSONObject add_job(String session, String cat, String title, String desc, String requirement, String qualification, String how_to_apply, String duedate, String agency){
        return getJson(new Config().add_jobUrl(session, cat, title, desc, requirement, qualification, how_to_apply, duedate, agency));
    }

    public JSONObject getOfferCost(String session){
        return getJson(new Config().getOfferCostUrl(session));
    }

    public JSONObject getAdvertCost(String session){
        return getJson(new Config().getAdvertCostUrl(session));
    }

    public JSONObject ad_clicked(String session, String id){
        return getJson(new Config().ad_clickedUrl(session, id));
    }

    public JSONObject subscribed_newsfeed(String session){
        return getJson(new Config().subscribed_newsfeedUrl(session));
    }

    public JSONObject recordOpeningHours(String session, int day, String from, String to){
        return getJson(new Config().recordOpeningHoursInfoUrl(session, day, from, to));
    }

    public JSONObject job_categories(String session){
        return getJson(new Config().job_categoriesUrl(session));
    }

    public JSONObject search_job_candidates(String session, String code){
        return getJson(new Config().search_job_candidatesUrl(session, code));
    }

    public JSONObject adverts(String session){
        return getJson(new Config().advertsUrl(session));
    }

    public JSONObject service_categories(String session){
        return getJson(new Config().service_categoriesUrl(session));
    }

    public JSONObject load_services(String session, String category){
        return getJson(new Config().load_servicesUrl(session, category));
    }

    public JSONObject add_service(String session, String category, String service){
        return getJson(new Config().add_serviceUrl(session, category, service));
    }

    public JSONObject wallet(String session){
        return getJson(new Config().walletUrl(session));
    }

    public JSONObject wallet_balance(String session){
        return getJson(new Config().wallet_balanceUrl(session));
    }

    public JSONObject initiate_payment(String session, String amount, String vendor, String momo_name, String momo_phone, String kuulpay_phone, String kuulpay_token, String kuulpay_pin, String kuulpay_serial){
        return getJson(new Config().initiate_paymentUrl(session, amount, vendor, momo_name, momo_phone, kuulpay_phone, kuulpay_token, kuulpay_pin, kuulpay_serial));
    }

    public JSONObject payment_status(String session, String trans_id){
        return getJson(new Config().payment_statusUrl(session, trans_id));
    }

    public JSONObject sendMessage(String session, String firebase_token, String toid, String to_name, String to_image, String mgs, String mgs_id){
        return getJson(new Config().sendMessageUrl(session, firebase_token, toid, to_name, to_image, mgs, mgs_id));
    }

    public JSONObject allMessagesRead(String session, String toid){
        return getJson(new Config().allMessagesReadUrl(session, toid));
    }

    public JSONObject updateMessageStatus(String session, String mgs_id, String mgs_status, String from, String to){
        return getJson(new Config().updateMessageStatusUrl(session, mgs_id, mgs_status, from, to));
    }

    public JSONObject business_corner(String session){
        return getJson(new Config().business_cornerUrl(session));
    }

    public JSONObject announcements(String session){
        return getJson(new Config().announcementsUrl(session));
    }

    public JSONObject help(String session){
        return getJson(new Config().helpUrl(session));
    }

    public JSONObject feedback(String session, String feedback, String suggestion){
        return getJson(new Config().feedbackUrl(session, feedback, suggestion));
    }

    public JSONObject change_password(String session, String cpass, String npass, String cnpass){
        return getJson(new Config().change_passwordUrl(session, cpass, npass, cnpass));
    }

    public JSONObject change_username(String session, String cpass, String username, String cusername){
        return getJson(new Config().change_usernameUrl(session, cpass, username, cusername));
    }

    // The file path of an image picked on the device: a file:// Uri's path or the MediaStore DATA column, else null.
    public String imagePath(Context context, Uri uri){
        if("file".equals(uri.getScheme())){
            return uri.getPath();
        }
        String path = null;
        // If the query returns no cursor or no row, the method gives null. A provider without the
        // DATA column makes getColumnIndexOrThrow throw IllegalArgumentException, which is not
        // caught here.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if(cursor != null){
            if(cursor.moveToFirst()){
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public String colorPrimary(){
        return "#1565C0";
    }

    // Records the user whose conversation is open ("" when none is).
    public void resetChatter(Context context, String chatter){
        // apply returns at once and writes to disk in the background. A read right after still
        // sees the new value in memory.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("chatter", chatter).apply();
    }

    /**
     * finish does not end the caller's current method, so code after CheckLogin still runs and
     * must not assume a session.
     */
    public void CheckLogin(Activity activity){
        if(!new SessionManager(activity.getApplicationContext()).isLoggedIn()){
            activity.startActivity(new Intent(activity, LoginActivity.class));
            activity.finish();
        }
    }

    public boolean networkAvailable(Context context){
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean validatePhone(String phone){
        // The pattern must cover the whole string: an optional plus, then 9 to 15 digits.
        // "+123456789" passes, while "12345678" and "123 456 789" fail, and a null phone throws.
        return phone.matches("\\+?[0-9]{9,15}");
    }

    public boolean validateWebsite(String website){
        return Patterns.WEB_URL.matcher(website).matches();
    }

    public boolean valFloat(String value){
        try {
            // Anything parseDouble accepts returns true, including "1e3", "NaN", "Infinity" and
            // text with surrounding spaces.
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public String translateOfferTarget(int target){
        if(target == 1){
            return "Near Me";
        }else if(target == 2){
            return "The Whole Country";
        }
        return "";
    }

    /**
     * Null for any text that is not one JSON object, such as upload's error text, so a single test
     * covers both failure kinds.
     */
    public JSONObject changeStringToJson(String text){
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public String plural(int count){
        // Only exactly 1 is singular: 0 gives "s", 1 gives "" and 2 gives "s".
        return count == 1 ? "" : "s";
    }

    public boolean isImage(String filename){
        // Lowercasing with Locale.US keeps "IMAGE.GIF" matching "gif" even under a Turkish default
        // locale. The extension must end the name, so "photo.jpg.bak" fails and null gives false.
        return filename != null && filename.toLowerCase(Locale.US).matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)");
    }

    public String getYesterdayDateString(){
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so on the first of a month this
        // gives the previous month's last day, in the device's time zone.
        calendar.add(Calendar.DATE, -1);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public String changeTime(String time){
        try {
            // Turns 24-hour "HH:mm:ss" into 12-hour time: "14:05:00" becomes "2:05 PM" and
            // "00:30:00" becomes "12:30 AM". Text without seconds, such as "14:05", fails to parse
            // and is returned unchanged.
            return new SimpleDateFormat("h:mm a", Locale.US).format(new SimpleDateFormat("HH:mm:ss", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public int currentYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
