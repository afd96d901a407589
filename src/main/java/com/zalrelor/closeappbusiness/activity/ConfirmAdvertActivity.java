/*
 * Shows an advert prepared on an earlier screen and passed in as intent extras, asks the server
 * for the advert cost, and uploads the advert on confirmation. The text fields are rendered as
 * HTML and the image is decoded from a file path. The cost task fills in the cost label when its
 * reply arrives. Tapping the confirm area runs valForm, then post_advert, which sends the image
 * and every field encrypted in one multipart POST. A success reply opens AdvertsActivity; any
 * other reply, an HTTP error or a network exception is shown in a snackbar. Cancel and the
 * action-bar back button both return to MainActivity.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.AndroidMultiPartEntity;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmAdvertActivity extends AppCompatActivity {

    ImageView imagePreview;
    TextView amountTxt;
    TextView titleTxt;
    TextView descTxt;
    TextView websiteTxt;
    TextView moreTxt;
    TextView targetTxt;
    TextView costTxt;
    RelativeLayout moreRel;

    SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private ProgressBar bar;
    private String sessionToken;

    RelativeLayout add_advertRel;
    RelativeLayout cancelRel;

    /**
     * Advert fields copied from the intent in onCreate. valForm and the upload task read them from
     * here, so they are set before the confirm tap can happen.
     */
    String amount;
    String title;
    String desc;
    String website;
    String more;
    String image_path;

    /**
     * Stays 0 when the target extra is missing or not a number, and valForm rejects 0, so such an
     * advert cannot be posted.
     */
    int target = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_advert);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        // The "session" value of the stored session row is the token sent with the cost request
        // and the upload.
        HashMap<String, String> users = db.getSession();
        sessionToken = users.get("session");

        Intent i = getIntent();

        if (getSupportActionBar() != null){

            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView actionBarText = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText("Confirm Advert");

        }

        amount = i.getStringExtra("amount");
        title = i.getStringExtra("title");
        desc = i.getStringExtra("desc");
        image_path = i.getStringExtra("image_path");
        website = i.getStringExtra("website");
        more = i.getStringExtra("more");

        // A parse failure is swallowed: "2" sets target to 2, while "" or null leaves it at 0.
        String target_string = i.getStringExtra("target");
        try {
            target = Integer.parseInt(target_string);
        }catch (Exception e){}

        imagePreview = (ImageView) findViewById(R.id.image);
        amountTxt = (TextView) findViewById(R.id.amountTxt);
        amountTxt.setText(Html.fromHtml(amount));

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(Html.fromHtml(title));

        descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        websiteTxt.setText(Html.fromHtml(website));

        moreTxt = (TextView) findViewById(R.id.moreTxt);
        moreTxt.setText(Html.fromHtml(more));

        targetTxt = (TextView) findViewById(R.id.targetTxt);
        // The numeric target is turned into display text by translateOfferTarget.
        targetTxt.setText(f.translateOfferTarget(target));

        costTxt = (TextView) findViewById(R.id.costTxt);

        moreRel = (RelativeLayout)findViewById(R.id.moreRel);

        // The extra-information row is only made visible when more has text; more must be
        // non-null, since isEmpty is called on it.
        if(!more.isEmpty()){
            moreRel.setVisibility(View.VISIBLE);
        }

        // decodeFile returns null for a path it cannot read or decode, which leaves the preview
        // empty.
        Bitmap bitmap = BitmapFactory.decodeFile(image_path);
        imagePreview.setImageBitmap(bitmap);

        // The no-connection warning is only shown; the cost request below is still started.
        if(!f.networkAvailable(getApplicationContext())){Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();}

        new load_advert_cost().execute();

        cancelRel = (RelativeLayout)findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling discards the advert and returns to the main screen, finishing this
                // one.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        add_advertRel = (RelativeLayout)findViewById(R.id.add_advertRel);
        add_advertRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bar is shown before validation and hidden again at once if the form fails,
                // because no task would hide it.
                bar.setVisibility(View.VISIBLE);

                if(valForm(amount, title, desc, image_path, website, more, target)){
                    // Without a connection this only warns; the upload still starts, and its
                    // failure text reaches onPostExecute.
                    if(!f.networkAvailable(getApplicationContext())){Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();}

                    // Stays disabled until onPostExecute re-enables it, so repeated taps cannot
                    // start a second upload while one runs.
                    add_advertRel.setEnabled(false);
                    new post_advert().execute();
                }else{
                    bar.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Checks run in order, and the first failure returns false without any message. The amount
     * must be non-empty, accepted by valFloat and not negative. The title, desc and image path
     * must be non-empty, and a website, when given, must pass validateWebsite. Each string must be
     * non-null, since isEmpty is called on it.
     */
    public boolean valForm(String amount, String title, String desc, String image, String website, String more, int target){

        if(amount.isEmpty()){

            return false;
        }else if(!f.valFloat(amount)){

            return false;
        }else if(Double.parseDouble(amount)<0){

            return false;
        }else if(title.isEmpty()){

            return false;
        }else if(desc.isEmpty()){

            return false;
        }else if(image.isEmpty()){

            return false;
        }else if(!website.isEmpty() && !f.validateWebsite(website)){

            // At least one of website and more is required; website "" with more "Call us" passes
            // this check, and both empty fails.
            return false;
        }else if(website.isEmpty() && more.isEmpty()){

            return false;
        }else if(target==0){

            // 0 is the value target keeps when the extra could not be parsed, so it is treated as
            // no target chosen.
            return false;
        }else{

            return true;
        }
    }

    private class post_advert extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected String doInBackground(Void... params) {

            return uploadFile();
        }

        /**
         * Returns the response body on HTTP 200. For any other status, such as 404, it returns
         * "Error occurred! Http Status Code: 404". When the request throws, it returns the
         * exception text.
         */
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.ADVERT_URL);

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            // Upload progress is ignored here, and the task publishes none, so the
                            // bar only shows that work is under way.
                            @Override
                            public void transferred(long num) {

                            }
                        });

                // The path comes from the intent; a file that cannot be read surfaces as an
                // IOException from execute, which becomes the returned text.
                File sourceFile = new File(image_path);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Encrypted advert fields
                entity.addPart("id", new StringBody(f.encrypt(sessionToken)));
                // Each text part, including the session token under "id", is encrypted with
                // f.encrypt before it is added.
                entity.addPart("amount", new StringBody(f.encrypt(amount)));
                entity.addPart("title", new StringBody(f.encrypt(title)));
                entity.addPart("desc", new StringBody(f.encrypt(desc)));
                entity.addPart("website", new StringBody(f.encrypt(website)));
                entity.addPart("more", new StringBody(f.encrypt(more)));
                // The int becomes text before encryption, e.g. 3 becomes "3".
                entity.addPart("target", new StringBody(f.encrypt(("" + target).trim())));

                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections after success and after each caught failure.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            bar.setVisibility(View.GONE);
            add_advertRel.setEnabled(true);

            // A result that does not parse as JSON, such as the status-code or exception text
            // above, gives null and is shown as it is.
            JSONObject json = f.changeStringToJson(result);
            if(json!=null){
                try {
                    // success 1 toasts the decrypted message and opens the adverts list; any other
                    // value keeps this screen, with the confirm button enabled again for a retry.
                    if (json.getInt("success") == 1) {

                        String message = f.decrypt(json.getString("message"));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                        startActivity(i);
                        finish();

                    }else{
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    // A reply missing success or message shows the JSONException text instead.
                    Snackbar.make(getWindow().getDecorView().getRootView(), e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();

                }
            } else {
                Snackbar.make(getWindow().getDecorView().getRootView(), result, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

            super.onPostExecute(result);
        }

    }

    private class load_advert_cost extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Runs off the main thread; a null reply leaves the cost label as the layout set it.
            JSONObject json = f.getAdvertCost(sessionToken);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            if(json!=null){
                try {
                    // The cost arrives encrypted and is rendered as HTML; a missing field throws
                    // JSONException, which is only printed.
                    String cost = f.decrypt(json.getString("cost"));
                    costTxt.setText(Html.fromHtml(cost));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
