/*
 * Shows a job post passed in through the launching Intent's extras and lets the user delete it or
 * go back to the jobs list. onCreate reads the stored session token, fills the read-only text
 * views, and wires the delete and cancel buttons. The delete button starts delete_job, whose
 * result rewrites the status text and hides the buttons. If the session manager reports the user
 * as not logged in, a two-step chain runs: ServerLogout_NetCheck probes the server's main URL,
 * then either ServerLogout sends the token through f.serverLogout or the local session row is
 * deleted and f.CheckLogin is called. The progress bar field is shared by both result handlers,
 * which hide it.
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

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteJobActivity extends AppCompatActivity {
    /**
     * sessionToken is read once in onCreate and reused by both background tasks; job_token is the
     * "id" extra that names the post to delete.
     */
    private String sessionToken, job_token;
    private SQLiteHandler db;
    private ProgressBar bar;
    private RelativeLayout buttonsRel;
    private TextView statusTxt;
    private Functions f;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_job);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        // The token is read before the login check so that the logout chain, which may start on
        // the next line, already has it when ServerLogout runs.
        sessionToken = db.getSession().get("session");
        //logout if not logged in
        if (!session.isLoggedIn()) {
            // Only starts asynchronous work, so onCreate keeps running and still builds the
            // screen; any redirect happens later in the task callbacks.
            logoutUser();
        }

        Intent i = getIntent();
        // Sent together with the session token in the delete request.
        job_token = i.getStringExtra("id");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            // The custom back view replaces the default title bar; tapping it opens JobsActivity
            // and finishes this activity, so Back from there does not return here.
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), JobsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView titleTxt = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            titleTxt.setText("Delete Job Post");
        }


        // Assigned before onCreate returns, which is early enough: AsyncTask result callbacks run
        // on the main thread and cannot run until onCreate has finished, so neither handler sees
        // it null.
        bar = (ProgressBar) findViewById(R.id.progressBar);

        String category = i.getStringExtra("category");
        String title = i.getStringExtra("title");
        String desc = i.getStringExtra("desc");
        String requirement = i.getStringExtra("requirement");
        String qualification = i.getStringExtra("qualification");
        String how_to_apply = i.getStringExtra("how_to_apply");
        String agency = i.getStringExtra("agency");
        String status = i.getStringExtra("status");
        String deadline = i.getStringExtra("deadline");


        TextView categoryTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.job_catTxt);
        TextView titleTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.titleTxt);
        TextView descTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.descTxt);
        TextView requirementTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.requirementTxt);
        TextView qualificationTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.qualificationTxt);
        // Kept as a field because a successful delete rewrites it to "Deleted".
        statusTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.statusTxt);
        TextView how_to_applyTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.how_to_applyTxt);
        TextView duedateTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.duedateTxt);
        TextView agencyTxt = (TextView) DeleteJobActivity.this.findViewById(R.id.agencyTxt);

        // Extras may carry HTML markup; Html.fromHtml turns it into styled text. The agency value
        // below is set as-is, so any markup in it shows literally.
        categoryTxt.setText(Html.fromHtml(category));
        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        requirementTxt.setText(Html.fromHtml(requirement));
        qualificationTxt.setText(Html.fromHtml(qualification));
        how_to_applyTxt.setText(Html.fromHtml(how_to_apply));
        duedateTxt.setText(Html.fromHtml(deadline));
        statusTxt.setText(Html.fromHtml(status));
        agencyTxt.setText(agency);

        // Kept as a field so the success handler can hide the delete and cancel controls, which
        // stops a second delete of the same post.
        buttonsRel = (RelativeLayout) findViewById(R.id.buttonsRel);


        RelativeLayout deleteRel = (RelativeLayout) findViewById(R.id.deleteRel);
        deleteRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden again in delete_job.onPostExecute whatever the outcome, including a null
                // result.
                bar.setVisibility(View.VISIBLE);
                // A fresh task is created on each click because an AsyncTask instance can be
                // executed only once.
                new delete_job().execute();
            }
        });

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(), JobsActivity.class);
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
     * doInBackground returns true only when a network is connected and the main URL answers HTTP
     * 200; no network, any other status or an IOException gives false.
     */
    private class ServerLogout_NetCheck extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... args) {


            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            //should check null because in airplane mode it will be null
            if (netInfo != null && netInfo.isConnected()) {

                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Bounds only the connect phase, at 3000 ms.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();

                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        // Runs whether the status check returned true or false, so the connection
                        // is released on both paths.
                        urlc.disconnect();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else
                return false;

            // Reached only after an exception was caught; treated the same as an unreachable
            // server.
            return false;

        }

        @Override
        protected void onPostExecute(Boolean th) {


            // True leads to the server logout task; false only deletes the local session row and
            // hands this activity to f.CheckLogin, without a logout request.
            if (th == true) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(DeleteJobActivity.this);
            }
        }

    }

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
            // Hides the bar shared with the delete flow.
            bar.setVisibility(View.GONE);
            try {
                if (json != null) {
                    // Expects an int "success" and a "message" that is passed through f.decrypt
                    // before display; a missing key throws JSONException, caught below, so nothing
                    // is shown. A null result also shows nothing.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        //remove session and user and logout
                        session.setLogin(false);
                        db.deleteSession();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // Uses the application context, so the toast still shows after finish.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class delete_job extends AsyncTask<String, Void, JSONObject> {

        URL url = null;
        HttpURLConnection conn;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on AsyncTask's worker thread with the stored token and the post's id.
            JSONObject json = f.delete_job(sessionToken, job_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            try {
                if (json != null) {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    // On success the status reads "Deleted" and the buttons are hidden while the
                    // screen stays open; otherwise only the message is shown and the buttons
                    // remain for another try.
                    if (success == 1) {
                        statusTxt.setText("Deleted");
                        buttonsRel.setVisibility(View.GONE);
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();

                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
