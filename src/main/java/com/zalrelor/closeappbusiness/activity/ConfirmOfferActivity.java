/*
 * Previews an offer (title, description, a downscaled image from a local file path and a numeric
 * target) and uploads it as a multipart POST when confirmed. onCreate reads the extras, starts
 * load_offer_cost at once to fill in the cost line, and wires the back, cancel and add buttons.
 * The add button checks the fields before starting post_offer, which encrypts each text part with
 * Functions.encrypt, attaches the image file and reduces the outcome to a String. onPostExecute
 * parses that string as JSON, decrypts the message and either opens MyOffersActivity or shows the
 * error in a Snackbar.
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
import java.net.HttpURLConnection;
import java.net.URL;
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

public class ConfirmOfferActivity extends AppCompatActivity {

    TextView titleTxt, targetTxt, offerCostTxt, descTxt;

    RelativeLayout cancelRel, add_offerRel;

    SessionManager session;
    private SQLiteHandler db;
    private Functions f;

    private String sessionToken;

    /**
     * Set from the Intent in onCreate and read again by post_offer on a background thread when it
     * builds the request.
     */
    String image_path, title, desc;

    ImageView imagePreview;

    /**
     * Defaults to 0, so a missing or non-numeric "target" extra leaves a value that the add
     * button's check rejects; only 1 and 2 pass.
     */
    int target = 0;

    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_offer);

        // session manager
        session = new SessionManager(getApplicationContext());

        // sql lite handler
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();

        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(ConfirmOfferActivity.this);

        Intent i = getIntent();

        if(getSupportActionBar() != null) {
            // custom action bar with a back button
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Confirm Offer");
        }

        title = i.getStringExtra("title");
        desc = i.getStringExtra("desc");
        image_path = i.getStringExtra("image_path");
        String target_string = i.getStringExtra("target");
        try {
            // For example "2" gives 2, while null or "abc" throws and is caught below, leaving
            // target at 0.
            target = Integer.parseInt(target_string);
        }
        catch (Exception e) {
            // target stays 0 when missing or not a number
        }

        imagePreview = (ImageView) findViewById(R.id.image);

        titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(Html.fromHtml(title));

        descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        targetTxt = (TextView) findViewById(R.id.targetTxt);
        // The label comes from Functions.translateOfferTarget for whatever integer was parsed, 0
        // included.
        targetTxt.setText(f.translateOfferTarget(target));

        offerCostTxt = (TextView) findViewById(R.id.offerCostTxt);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 8 decodes every eighth pixel in each direction, so a 4000x3000 photo
        // becomes a 500x375 bitmap, using 1/64 of the memory; this only affects the preview, the
        // full file is what gets uploaded.
        options.inSampleSize = 8;
        final Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
        imagePreview.setImageBitmap(bitmap);

        // Runs in parallel with the rest of setup; offerCostTxt keeps its layout text until the
        // reply arrives.
        new load_offer_cost().execute();

        // cancel
        cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        // add offer
        add_offerRel = (RelativeLayout) findViewById(R.id.add_offerRel);
        add_offerRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                bar.setVisibility(View.VISIBLE);

                // Title is only checked for emptiness, while description and image path are
                // checked after trimming, and target must be exactly 1 or 2. When any check fails
                // the bar is hidden again and nothing else happens; no message is shown.
                if (title.isEmpty() || desc.trim().isEmpty() || image_path.trim().isEmpty() || !(target == 1 || target == 2)) {

                    bar.setVisibility(View.GONE);
                }
                else {
                    // Stays disabled until onPostExecute runs, so a second tap cannot upload the
                    // same offer twice.
                    add_offerRel.setEnabled(false);
                    new post_offer().execute();
                }
            }
        });
    }

    private class post_offer extends AsyncTask<Void, Integer, String> {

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

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(Config.OFFER_URL);

            try {
                // The progress listener is empty and onProgressUpdate does nothing, so the
                // spinning bar is the only sign of an upload in progress.
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {
                            @Override
                            public void transferred(long num) {
                            }
                        });

                File sourceFile = new File(image_path);

                // Adding file data to http body
                entity.addPart("image", new FileBody(sourceFile));

                // Extra parameters if you want to pass to server
                entity.addPart("id",
                        new StringBody(f.encrypt(sessionToken)));
                entity.addPart("title",
                        new StringBody(f.encrypt(title)));
                entity.addPart("desc",
                        new StringBody(f.encrypt(desc)));
                // The int is turned into its decimal text before encryption, e.g. 2 becomes "2".
                entity.addPart("target",
                        new StringBody(f.encrypt(("" + target).trim())));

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
                // Runs whether the call succeeded or threw, so the client's connections are
                // released after every upload.
                httpclient.getConnectionManager().shutdown();
            }

            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {

            bar.setVisibility(View.GONE);
            // Re-enabled for every outcome so the user can retry; on success the activity finishes
            // anyway.
            add_offerRel.setEnabled(true);

            // If the conversion gives null, for example for the status or exception text from
            // uploadFile, the else branch below shows the raw string.
            JSONObject json = f.changeStringToJson(result);

            if(json != null) {

                try {
                    int success = json.getInt("success");

                    if (success == 1) {

                        String message = f.decrypt(json.getString("message"));

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        //finish this activity and go to my offers
                        Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else {
                        String message = f.decrypt(json.getString("message"));

                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                catch (JSONException e) {

                    // A reply that parses but lacks "success" or "message" shows the JSON
                    // exception's text instead.
                    Snackbar.make(getWindow().getDecorView().getRootView(), e.getMessage(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            } else {
                // Shows result as is: the status-code text, the exception text, or a body that did
                // not convert to JSON.
                Snackbar.make(getWindow().getDecorView().getRootView(), result, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

            super.onPostExecute(result);
        }
    }


    private class load_offer_cost extends AsyncTask<String,Void,JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Sends only the session token, so the cost shown does not depend on the offer's
            // title, description or target.
            JSONObject json = f.getOfferCost(sessionToken);

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (json != null) {
                try {
                    // The cost is decrypted and then rendered as HTML; a null reply leaves the
                    // view unchanged, and a missing "cost" is only logged.
                    String cost = f.decrypt(json.getString("cost"));
                    offerCostTxt.setText(Html.fromHtml(cost));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
