/*
 * Fetches the company's job postings with the stored session token and lists them. onCreate sets
 * up the action bar, shows the progress bar and starts load. load's onPostExecute decrypts each
 * job's fields, builds JobItem objects into arraylist and binds them through JobAdapter. As in the
 * profile screen, a logged-out session first triggers a network check, then either a server logout
 * or local cleanup.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.JobAdapter;
import com.zalrelor.closeappbusiness.other.JobItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobsActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    private ProgressBar bar;

    JobAdapter adapter;
    ListView list;
    /**
     * Filled only by load.onPostExecute. It is never cleared, so items stay for the life of the
     * activity.
     */
    ArrayList<JobItem> arraylist = new ArrayList<JobItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);

        // [ START ] Create instance
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Read before the login check so that both the logout task and load can send it.
        sessionToken = db.getSession().get("session");

        // onCreate does not stop here, so load below is still started with the same token.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        //region [ START ] Customize Actionbar with back and home intent
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("My Jobs");
        }
        //endregion

        bar.setVisibility(View.VISIBLE);
        list = (ListView) findViewById(R.id.list);
        // list must already be found, because onPostExecute attaches the adapter to it.
        new load().execute();
    }

    private void logoutUser(){
        // Unlike the profile screen, this does not show the bar itself, since onCreate already
        // does.
        ServerLogout_NetAsync();
    }

    //region [ START ] Secure server logout
    public void ServerLogout_NetAsync(){
        new ServerLogout_NetCheck().execute();
    }

    private class ServerLogout extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // The result feeds onPostExecute; a null reply only hides the bar.
            JSONObject json = f.serverLogout(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null){
                try {
                    int success = json.getInt("success");
                    // Decrypted before the success check. A missing key throws JSONException,
                    // which is caught, so no logout happens and no message is shown.
                    String message = f.decrypt(json.getString("message"));

                    if(success == 1){
                        session.setLogin(false);

                        db.deleteSession();
                        // Launch login activity
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // display message from server
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    else{
                        // display message
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } // end onPostExecute()

    } // end ServerLogout()

    private class ServerLogout_NetCheck extends AsyncTask<String,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args){
            /**
             * Gets current device state and checks for working internet connection by trying the app's main URL.*/
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        // Any status other than 200 returns false after the finally block
                        // disconnects.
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
            // False means no logout request is sent; the stored session is cleared and the login screen opens.
            return false;

        }
        @Override
        protected void onPostExecute(Boolean th){

            // True sends ServerLogout. False deletes the stored session and calls CheckLogin with
            // this activity.
            if(th == true){
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(JobsActivity.this);
            }
        }
    }
    //endregion

// ===================== load ===================== //
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Request the company's jobs with the session token; parsing happens on the UI thread
            // in onPostExecute.
            JSONObject json = f.my_jobs(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null){
                try {

                    // If "jobs" is missing or not an array, JSONException is caught and nothing is
                    // listed. The bar is already hidden.
                    JSONArray jArray = json.getJSONArray("jobs");

                    // An empty array shows the "No job on record" Snackbar instead of a list.
                    if(jArray.length() > 0){
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject json_data = jArray.getJSONObject(i);

                            // All eleven keys are required per job. A missing one throws out of
                            // the whole loop, but items added before it stay in arraylist and stay
                            // on screen.
                            String category = f.decrypt(json_data.getString("category"));
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String requirement = f.decrypt(json_data.getString("requirement"));
                            String qualification = f.decrypt(json_data.getString("qualification"));
                            String id = f.decrypt(json_data.getString("id"));
                            String status = f.decrypt(json_data.getString("status"));
                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String deadline = f.decrypt(json_data.getString("deadline"));
                            String how_to_apply = f.decrypt(json_data.getString("how_to_apply"));
                            String agency = f.decrypt(json_data.getString("agency"));

                            // non-numeric status falls back to 0
                            int status_int = 0;

                            try{
                                // For example, "2" gives 2, while "open" throws and keeps 0.
                                status_int = Integer.parseInt(status);
                            }
                            catch (Exception exc){ }

                            // The argument order here (how_to_apply, deadline, agency,
                            // status_text, status_int, id) differs from the decryption order above
                            // and must match the JobItem constructor.
                            JobItem item = new JobItem(category, title, desc, requirement, qualification, how_to_apply, deadline, agency, status_text, status_int, id);
                            arraylist.add(item);

                            // A new adapter over the whole list is set on every pass, so after the
                            // last pass the ListView shows every item.
                            adapter = new JobAdapter(JobsActivity.this, JobsActivity.this, arraylist);
                            list.setAdapter(adapter);
                        }
                    }
                    else{
                        // The Snackbar is anchored to the window's root view. Its action has a
                        // null listener.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No job on record", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
