/*
 * Shows one offer, passed in through the launching Intent's extras, and lets the user confirm its
 * deletion on the server. onCreate reads the stored session token and fills the views from the
 * extras. If the session flag is off it also starts the logout chain, and it wires the confirm and
 * cancel buttons. Confirm runs delete_offer, which sends the session token and the offer id to
 * Functions.delete_offer off the main thread, then marks the offer "Deleted" locally. The logout
 * chain first probes the app's main URL with ServerLogout_NetCheck, and only a 200 reply leads on
 * to the ServerLogout request.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOfferActivity extends AppCompatActivity {

    private Functions f;
    private ProgressBar bar;
    /**
     * Container of the confirm and cancel buttons; hidden after a successful delete so they are no
     * longer offered.
     */
    private RelativeLayout buttonsRel;
    /**
     * Offer id from the "id" extra, sent with the delete request; null if the launching Intent has
     * no such extra.
     */
    private String offer_token;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Token from the local session row, under key "session"; both the delete and the logout
     * requests send it, and it is null if the row lacks that key.
     */
    private String sessionToken;
    /**
     * Kept as a field so delete_offer's onPostExecute can overwrite the status after the server
     * confirms.
     */
    private TextView statusTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_offer);

        // Session manager
        session = new SessionManager(getApplicationContext());
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        HashMap<String, String> userDet = db.getSession();
        sessionToken = userDet.get("session");

        // Check if user session is still active
        if (!session.isLoggedIn()) {
            // onCreate does not return here: the screen is still built while the logout runs in
            // the background, and the logout may later replace it with the login screen.
            logoutUser();
        }

        Intent i = getIntent();

        offer_token = i.getStringExtra("id");

        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException if the configured primary colour
            // string is not a colour it can parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default
            // title and home views give way to the custom bar below.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Back returns to the offer list and finishes this screen so it is not left on
                    // the back stack.
                    Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView title = (TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            title.setText("Delete Offer");
        }

        bar = (ProgressBar)findViewById(R.id.progressBar);

        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        String target = i.getStringExtra("target");

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        ImageView imageView = (ImageView)findViewById(R.id.image);
        TextView descTxt = (TextView)findViewById(R.id.descTxt);
        statusTxt = (TextView)findViewById(R.id.statusTxt);
        TextView dateTxt = (TextView)findViewById(R.id.dateTxt);
        TextView targetTxt = (TextView)findViewById(R.id.targetTxt);

        // Title, description, status and date are rendered as HTML markup, while the target is
        // shown as plain text.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        statusTxt.setText(Html.fromHtml(status));
        dateTxt.setText(Html.fromHtml(date));
        targetTxt.setText(target);

        // Picasso loads the image asynchronously, so the view fills in after the layout is already
        // on screen.
        Picasso.with(this).load(image).into(imageView);

        buttonsRel = (RelativeLayout)findViewById(R.id.buttonsRel);

        RelativeLayout activateRel = (RelativeLayout) findViewById(R.id.activateRel);
        activateRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The bar stays visible until delete_offer's onPostExecute hides it, whatever the
                // reply.
                bar.setVisibility(View.VISIBLE);
                new delete_offer().execute();
            }
        });

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private void logoutUser() {
        ServerLogout_NetAsync();
    }

    public void ServerLogout_NetAsync() {
        new ServerLogout_NetCheck().execute();
    }

    /**
     * Checks that an active network exists and that the app's main URL answers with HTTP 200,
     * using a 3000 ms connect timeout. Any other status, no network, or an IO error yields false.
     * The finally block disconnects even on the early return true.
     */
    private class ServerLogout_NetCheck extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.
                    CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    Config o = new Config();
                    URL url = new URL(o.appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            //Connection OK
                            return true;

                        }
                    } finally {
                        urlc.disconnect();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return false;

        }

        @Override
        protected void onPostExecute(Boolean th) {

            // Logout is sent only after the probe succeeds. Otherwise the stored session is
            // cleared and the login screen opens.
            if (th) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(DeleteOfferActivity.this);
            }

        }

    }

    /**
     * Sends the logout request for the current token. A reply with success 1 clears the login flag
     * and the local session, then opens LoginActivity. Any other value only shows the decrypted
     * message, and a null reply shows nothing.
     */
    private class ServerLogout extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONObject json = f.serverLogout(sessionToken);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            // check for s response
            if (json != null) {
                try {
                    int success;
                    String message;
                    success = json.getInt("success");
                    message = f.decrypt(json.getString("message"));
                    if (success == 1) {

                        session.setLogin(false);
                        db.deleteSession();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // Uses the application context, so the toast still appears after finish()
                        // closes this activity.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply missing "success" or "message" lands here and is only printed, so
                    // the user stays on this screen.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the delete request for offer_token with the session token and handles the reply on the
     * main thread.
     */
    private class delete_offer extends AsyncTask<String, Void, JSONObject> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = f.delete_offer(sessionToken, offer_token);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            // check for s response
            if (json != null) {
                try {
                    int success;
                    String message;
                    success = json.getInt("success");
                    message = f.decrypt(json.getString("message"));
                    if (success == 1) {

                        // The status is changed locally rather than reloaded, and only when the
                        // server reports success 1.
                        statusTxt.setText("Deleted");
                        buttonsRel.setVisibility(View.GONE);

                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } else {
                        // A failed delete leaves the buttons visible, so the user can confirm
                        // again.
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed; the progress bar has already been hidden
                    // above.
                    e.printStackTrace();
                }
            }
        }
    }
}
