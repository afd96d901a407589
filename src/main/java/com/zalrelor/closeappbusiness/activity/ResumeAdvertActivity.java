/*
 * Shows a paused advert's details, received as string extras from the launching intent, and lets
 * the user resume it on the server. onCreate reads the stored session token from SQLite and the
 * advert id from the intent into fields. A tap on the advert section checks the network, shows the
 * progress bar and starts resume_advert, which sends both values through Functions off the main
 * thread. Its onPostExecute hides the bar, decrypts the server message and, when success is 1,
 * relabels the status as Active. The back icon and the cancel section both open AdvertsActivity
 * and finish this screen.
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

public class ResumeAdvertActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private ProgressBar bar;

    /**
     * Kept as fields because resume_advert reads them later on a background thread, after onCreate
     * has returned.
     */
    private String sessionToken, id;

    /**
     * Helper used both by the UI code and by the async task: toolbar color, network check, the
     * resume request and message decryption.
     */
    private Functions f;

    /**
     * Held as a field so onPostExecute can overwrite the status text after a successful resume.
     */
    private TextView statusTxt;

    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_advert);

        // session manager
        session = new SessionManager(getApplicationContext());

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // function class
        f = new Functions();

        // set chatter to blank
        f.resetChatter(getApplicationContext(), "");

        // find progress bar
        bar = (ProgressBar) findViewById(R.id.progressBar);

        // fetching user details from sqlite
        HashMap<String, String> user1 = db.getSession();

        // Taken from the stored session map; this value is sent with every resume request made
        // from this screen.
        sessionToken = user1.get("session");

        // receive data from previous activity
        Intent i = getIntent();

        // set toolbar
        if (getSupportActionBar() != null) {
            // The toolbar color string from Functions.colorPrimary() goes through
            // Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB and throws on
            // anything else.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // DISPLAY_SHOW_CUSTOM on its own replaces the default title and home layout, so the
            // custom view set next is shown in their place.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome));

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the adverts list and finishes this activity, so this screen is not
                    // left on the back stack.
                    Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).setText("Resume Advert");
        }

        // retrieving post/advert details sent from previous activity intent
        String title = i.getStringExtra("title");
        final String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String website = i.getStringExtra("website");
        String more = i.getStringExtra("more");
        String amount = i.getStringExtra("amount");
        String balance = i.getStringExtra("balance");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        // The id is the only advert extra kept beyond onCreate; it names the advert to resume.
        id = i.getStringExtra("id");
        String target = i.getStringExtra("target");

        // adding resources to ui views
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        // Extras are rendered as HTML, so markup in the passed text shows formatted instead of as
        // raw tags.
        titleTxt.setText(Html.fromHtml(title));

        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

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

        // retrieving advert image and adding it to image view
        ImageView imageImv = (ImageView) findViewById(R.id.image);
        // Picasso fetches and decodes the image off the main thread and sets it on the view when
        // it arrives.
        Picasso.with(getApplicationContext()).load(image).into(imageImv);

        // initialize website and more details relative layouts
        RelativeLayout websiteRel = (RelativeLayout) findViewById(R.id.websiteRel);
        RelativeLayout moreRel = (RelativeLayout) findViewById(R.id.moreRel);

        // check if website is provided ... if so display otherwise hide
        if (!website.trim().isEmpty()) {
            websiteTxt.setText(Html.fromHtml(website));
            websiteRel.setVisibility(View.VISIBLE);
        } else {
            websiteRel.setVisibility(View.GONE);
        }

        // check if other details is provided ... if so display otherwise hide
        if (!more.trim().isEmpty()) {
            moreTxt.setText(Html.fromHtml(more));
            moreRel.setVisibility(View.VISIBLE);
        } else {
            moreRel.setVisibility(View.GONE);
        }

        // initialize and capture button click for the advert section
        RelativeLayout advertRel = (RelativeLayout)findViewById(R.id.advertRel);
        advertRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check comes first; without a connection only a snackbar appears and
                // no task is started.
                if (f.networkAvailable(getApplicationContext())) {
                    // display progress bar
                    bar.setVisibility(View.VISIBLE); // show

                    // call method to change advert resume state
                    new resume_advert().execute();
                } else {
                    // display error message
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                }
            }
        });

        // initialize and capture button click for the cancel section
        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AdvertsActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    // async task method for resuming advert
    private class resume_advert extends AsyncTask<String, Void, JSONObject> {
        URL url = null;

        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread; the args are ignored and the request uses the sessionToken and
         * id fields set in onCreate. A null result is passed on to onPostExecute.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            // making server request to resume the advert
            JSONObject json = f.resume_advert(sessionToken, id);

            // return json from the server response
            return json;
        }

        /**
         * Runs on the main thread. The bar is hidden before anything else, so it also disappears
         * when json is null or parsing fails; in those two cases nothing is shown to the user.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // hide progress bar
            bar.setVisibility(View.GONE); // hide

            /**
             * Checks for success message.
             **/
            if (json != null) {
                try {
                    // integer to hold success (0 or 1)
                    int success = json.getInt("success");

                    // message to hold the required message
                    String message = f.decrypt(json.getString("message"));

                    // Only a success value of 1 changes the status text; any other value just
                    // shows the decrypted message and leaves the screen as it was.
                    if (success == 1) {
                        // change text view value to active
                        statusTxt.setText("Active");

                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
