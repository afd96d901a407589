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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a job post's details and lets the user resume it. If the session is not logged in, a
 * server logout is also started in the background.
 */
public class ResumeJobActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private ProgressBar bar;

    private String sessionToken, job_token;

    private Functions f;

    private TextView statusTxt;
    private RelativeLayout buttonsRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_job);

        // session manager
        session = new SessionManager(getApplicationContext());

        // SQLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // function class
        f = new Functions();

        // set chatter to blank
        f.resetChatter(getApplicationContext(), "");

        // fetching user details from sqlite
        HashMap<String, String> user1 = db.getSession();

        // Read before the login check because the logout request sends this token. The logout runs
        // asynchronously, so the rest of onCreate still builds the screen.
        sessionToken = user1.get("session");

        // check for logged in status, if false, logout user
        if (!session.isLoggedIn()) {
            // log user out
            logoutUser();
        }

        // retrieve content sent from previous activity
        Intent i = getIntent();

        // retrieve job token
        job_token = i.getStringExtra("id");

        // set toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = ((ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome));

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a new JobsActivity and finishes this one, so back does not return
                    // here.
                    Intent i = new Intent(getApplicationContext(), JobsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            ((TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle)).setText("Resume Job Post");
        }

        // find progress bar
        bar = (ProgressBar) findViewById(R.id.progressBar);

        // retrieving job details sent from previous activity intent
        String category = i.getStringExtra("category");
        String title = i.getStringExtra("title");
        String desc = i.getStringExtra("desc");
        String requirement = i.getStringExtra("requirement");
        String qualification = i.getStringExtra("qualification");
        String how_to_apply = i.getStringExtra("how_to_apply");
        String agency = i.getStringExtra("agency");
        String status = i.getStringExtra("status");
        String deadline = i.getStringExtra("deadline");

        // adding resources to ui views
        TextView categoryTxt = (TextView) findViewById(R.id.job_catTxt);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        TextView requirementTxt = (TextView) findViewById(R.id.requirementTxt);
        TextView qualificationTxt = (TextView) findViewById(R.id.qualificationTxt);
        statusTxt = (TextView) findViewById(R.id.statusTxt);
        TextView how_to_applyTxt = (TextView) findViewById(R.id.how_to_applyTxt);
        TextView duedateTxt = (TextView) findViewById(R.id.duedateTxt);
        TextView agencyTxt = (TextView) findViewById(R.id.agencyTxt);

        // set job details
        categoryTxt.setText(Html.fromHtml(category));
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        requirementTxt.setText(Html.fromHtml(requirement));
        qualificationTxt.setText(Html.fromHtml(qualification));
        how_to_applyTxt.setText(Html.fromHtml(how_to_apply));
        duedateTxt.setText(Html.fromHtml(deadline));
        statusTxt.setText(Html.fromHtml(status));
        // Set as plain text rather than through Html.fromHtml, so any markup in agency appears
        // literally.
        agencyTxt.setText(agency);

        // initialize buttons layout
        buttonsRel = (RelativeLayout) findViewById(R.id.buttonsRel);

        // initialize and capture button click for the resume section
        RelativeLayout resumeRel = (RelativeLayout)findViewById(R.id.resumeRel);
        // The bar is shown before the task starts and hidden in its onPostExecute.
        resumeRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // display progress bar
                bar.setVisibility(View.VISIBLE); // show

                // call method to change item state
                new resume_job().execute();
            }
        });

        // initialize and capture button click for the cancel section
        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), JobsActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * logging out user after removing local session information then redirect user to login activity
     **/
    private void logoutUser() {
        // first network checker (to ensure network is available before logging out)
        ServerLogout_NetAsync();
    }

    // Async Task to check whether internet connection is working
    public void ServerLogout_NetAsync() {
        // Only checks connectivity. The logout request itself is sent from onPostExecute, and only
        // if the check succeeds.
        new ServerLogout_NetCheck().execute();
    }

    /**
     * Returns true only when there is an active connected network and the app main URL answers
     * HTTP 200. Any other outcome returns false, and then the logout is skipped, the stored
     * session is cleared and the login screen opens.
     */
    private class ServerLogout_NetCheck extends AsyncTask<String,Void,Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            /**
             * Gets current device state and checks for working internet connection by trying the app main url.
             **/
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Null when there is no active network, which counts as offline.
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    Config c = new Config();

                    URL url = new URL(c.appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Limits only the time to connect (3 s). Reading the response has no timeout
                    // set here, so getResponseCode can block longer.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();

                    // Only exactly 200 passes. Other statuses, including other 2xx codes, fall
                    // through to false.
                    try {
                        if (urlc.getResponseCode() == 200) {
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
        protected void onPostExecute(Boolean th){
            // if network is available, send request to server
            if (th) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(ResumeJobActivity.this);
            }
        }
    }

    /**
     * Sends the logout request. The local session is cleared only when the server reports success.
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

        /**
         * logoutUser is called before bar is assigned in onCreate. This still works because
         * onPostExecute is posted to the main thread and runs after onCreate returns.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // close progress bar
            bar.setVisibility(View.GONE);

            /**
             * Checks for success message.
             **/
            if (json != null) {
                try {
                    // integer to hold success (0 or 1)
                    int success = json.getInt("success");

                    // decrypt the message
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        // user successfully logged out, clear local session
                        session.setLogin(false);
                        // Both the login flag and the stored session are cleared before
                        // LoginActivity starts, so the login screen finds no session.
                        db.deleteSession();

                        // Launch Login Screen
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);

                        startActivity(intent);
                        finish();

                        // Uses the application context so the toast still shows after finish().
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

    // async task method for resuming job post
    private class resume_job extends AsyncTask<String, Void, JSONObject> {
        URL url = null;

        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Sends the resume request for job_token using the token read in onCreate.
            JSONObject json = f.resume_job(sessionToken, job_token);

            return json;
        }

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

                    // On success the buttons are hidden so the post cannot be resumed again from
                    // this screen. On any other value they stay visible so the user can retry.
                    if (success == 1) {
                        // change text view value to active
                        statusTxt.setText("Active");

                        // hide the buttons layout since we no longer require any action
                        buttonsRel.setVisibility(View.GONE);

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
