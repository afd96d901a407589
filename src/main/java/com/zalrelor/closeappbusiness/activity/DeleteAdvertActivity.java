/*
 * Shows one advert's details, passed in as Intent extras, and lets the user delete it on the
 * server. onCreate renders the text extras as HTML, loads the image with Picasso, hides the
 * website and more rows when those extras are blank, and keeps the advert id for the request. A
 * tap on advertRel checks connectivity and starts delete_advert, which sends the session token and
 * id through Functions.delete_advert. On success the status text becomes "Deleted" and buttonsRel
 * is hidden; back and cancel both return to AdvertsActivity.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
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

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAdvertActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;

    /**
     * Read from the local session row under "session" and sent with the delete request.
     */
    private String sessionToken;

    RelativeLayout advertRel, buttonsRel;

    /**
     * Kept as a field because the background task reads it after onCreate returns; it is the only
     * extra that reaches the server.
     */
    private String id;

    /**
     * A field so the task can change it to "Deleted" once the server confirms.
     */
    private TextView statusTxt;

    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_advert);

        // session manager
        session = new SessionManager(getApplicationContext());

        // sql lite handler
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();

        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        Intent i = getIntent();

        if(getSupportActionBar() != null) {
            // custom action bar with a back button
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Delete Advert");
        }

        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String website = i.getStringExtra("website");
        String more = i.getStringExtra("more");
        String amount = i.getStringExtra("amount");
        String balance = i.getStringExtra("balance");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        id = i.getStringExtra("id");
        String target = i.getStringExtra("target");

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(Html.fromHtml(title));

        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        // The website and more views are looked up here but filled below only when their extras
        // are non-blank.
        TextView websiteTxt = (TextView) findViewById(R.id.websiteTxt);
        TextView moreTxt = (TextView) findViewById(R.id.moreTxt);

        TextView amountTxt = (TextView) findViewById(R.id.amountTxt);
        amountTxt.setText(Html.fromHtml(amount));

        TextView balanceTxt = (TextView) findViewById(R.id.balanceTxt);
        balanceTxt.setText(Html.fromHtml(balance));

        statusTxt = (TextView) findViewById(R.id.statusTxt);
        statusTxt.setText(Html.fromHtml(status));

        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        dateTxt.setText(Html.fromHtml(date));

        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);
        targetTxt.setText(Html.fromHtml(target));

        ImageView imageImv = (ImageView) findViewById(R.id.image);
        // Picasso loads the image asynchronously, so the view can stay empty until it arrives; the
        // extra is passed to load as given.
        Picasso.with(getApplicationContext())
                .load(image)
                .into(imageImv);

        RelativeLayout websiteRel = (RelativeLayout) findViewById(R.id.websiteRel);
        RelativeLayout moreRel = (RelativeLayout) findViewById(R.id.moreRel);

        // Blank means empty after trimming, so a value of only spaces hides the row just like an
        // empty one.
        if (! website.trim().isEmpty()) {
            websiteTxt.setText(Html.fromHtml(website));
            websiteRel.setVisibility(View.VISIBLE);
        }
        else {
            websiteRel.setVisibility(View.GONE);
        }

        if (! more.trim().isEmpty()) {
            moreTxt.setText(Html.fromHtml(more));
            moreRel.setVisibility(View.VISIBLE);
        }
        else {
            moreRel.setVisibility(View.GONE);
        }

        advertRel = (RelativeLayout) findViewById(R.id.advertRel);
        buttonsRel = (RelativeLayout) findViewById(R.id.buttonsRel);
        // delete
        advertRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The network check comes before the bar is shown, so an offline tap only produces
                // the Snackbar and starts no request.
                if(f.networkAvailable(getApplicationContext())) {
                    // Only the bar marks the request in progress; onPostExecute hides it again.
                    bar.setVisibility(View.VISIBLE);

                    new delete_advert().execute();
                }
                else {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }
        });

        // cancel
        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private class delete_advert extends AsyncTask<String,Void,JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on the background thread with the token and id fixed in onCreate.
            JSONObject json = f.delete_advert(sessionToken, id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Hidden for every outcome; a null reply leaves the screen unchanged and shows no
            // message.
            bar.setVisibility(View.GONE);

            if (json != null) {

                try {
                    int success = json.getInt("success");
                    // Decrypted before success is checked, so a reply missing "message" throws
                    // JSONException, which is only logged.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        // Only the local label changes; the advert's other details stay on screen
                        // and the activity stays open, so the user sees the result.
                        statusTxt.setText("Deleted");

                        // Hiding buttonsRel takes the layout's buttons out of view once the server
                        // has confirmed the delete.
                        buttonsRel.setVisibility(View.GONE);

                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    else {
                        // On failure the buttons stay visible, so the delete can be tried again.
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
