/*
 * Shows one offer, including its image, from Intent extras and lets the user pause it on the
 * server. onCreate reads the session token and the offer id, fills the views, and wires two
 * controls: activateRel starts pause_offer behind the progress bar, and cancelRel returns to the
 * offers list. A successful reply rewrites the status and hides the action row. If the session
 * manager reports no login, ServerLogout_NetCheck probes the server in the background, then either
 * ServerLogout ends the session remotely or the stored session is deleted and the login check
 * runs.
 */
package com.zalrelor.closeappbusiness.activity;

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

@SuppressWarnings({"unchecked", "deprecation"})
public class PauseOfferActivity extends AppCompatActivity {
    // Spinner for requests in flight; ServerLogout and pause_offer hide it when their replies
    // arrive.
    private ProgressBar bar;
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    // The token is the "session" entry from the local database and the offer id is the "id" extra;
    // pause_offer sends both.
    private String sessionToken, offer_token;
    // Action row that is hidden after the server confirms the pause.
    private RelativeLayout buttonsRel;
    // Held as a field so pause_offer can set it to "Paused".
    private TextView statusTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pause_offer);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // Check if user is already logged in or not
        if (!session.isLoggedIn()) {
            // The logout tasks run asynchronously while onCreate continues to fill the screen.
            logoutUser();
        }

        Intent i = getIntent();
        offer_token = i.getStringExtra("id");

        if (getSupportActionBar() != null) {
            // The action bar is tinted with the colour from Functions and replaced by the back
            // layout; the back icon and title come from that custom view.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back opens the offers list and finishes this activity.
                    Intent i = new Intent(getApplicationContext(), MyOffersActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Pause Offer");
        }

        bar = (ProgressBar) findViewById(R.id.progressBar);

        String title = i.getStringExtra("title");
        String image = i.getStringExtra("image");
        String desc = i.getStringExtra("desc");
        String status = i.getStringExtra("status");
        String date = i.getStringExtra("date");
        String target = i.getStringExtra("target");

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        statusTxt = (TextView) findViewById(R.id.statusTxt);
        TextView dateTxt = (TextView) findViewById(R.id.dateTxt);
        TextView targetTxt = (TextView) findViewById(R.id.targetTxt);

        // Title, description, status and date are parsed as HTML; the target is set as plain text.
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        statusTxt.setText(Html.fromHtml(status));
        dateTxt.setText(Html.fromHtml(date));
        targetTxt.setText(target);

        // Picasso fetches the URL from the "image" extra in the background and sets the result on
        // the view once it loads.
        Picasso.with(this).load(image).into(imageView);

        buttonsRel = (RelativeLayout) findViewById(R.id.buttonsRel);

        RelativeLayout activateRel = (RelativeLayout) findViewById(R.id.activateRel);
        activateRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar is shown before the task starts; pause_offer hides it whatever the
                // reply.
                bar.setVisibility(View.VISIBLE);
                new pause_offer().execute();
            }
        });

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves the same as the back icon.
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

    // Gives true only when a connected network exists and the main app URL answers HTTP 200 within
    // the 3000 ms connect timeout. No network, any other status, or an I/O error gives false.
    private class ServerLogout_NetCheck extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        // Closes the connection after the status is read, on both return paths.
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
            // With false the stored session is cleared and the login screen opens.
            if (th) {
                // With the server reachable, logout goes through the server first.
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(PauseOfferActivity.this);
            }
        }
    }

    // Asks the server to end the session for sessionToken and handles the JSON reply on the main
    // thread.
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
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    // The message is stored encrypted and is decrypted before it is displayed.
                    message = f.decrypt(message);
                    // A success of 1 clears the login flag and the stored session, opens the login
                    // screen and finishes this activity. Any other value only shows the message.
                    if (success == 1) {
                        session.setLogin(false);
                        db.deleteSession();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Sends the pause request for offer_token with the session token; a null reply only hides the
    // progress bar.
    private class pause_offer extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.pause_offer(sessionToken, offer_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = json.getString("message");
                    message = f.decrypt(message);
                    if (success == 1) {
                        // On success the status text and action row change locally, with no reload
                        // of the offer. Both branches report the server message in a Snackbar.
                        statusTxt.setText("Paused");
                        buttonsRel.setVisibility(View.GONE);
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(),
                                message, Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
