/*
 * Shows the signed-in business user's offers in a list, loaded in the background with the session
 * token kept in the local database. onCreate reads the token and starts the logout chain when the
 * session manager reports no login. It then styles the action bar, shows the progress bar and
 * launches the load task. The load task asks Functions for the offers, decrypts every field of
 * each offer and appends a MyOfferItem to the shared arraylist that backs the ListView. Logout
 * runs as two chained tasks: a reachability check, then either the server logout call or a local
 * session wipe.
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
import com.zalrelor.closeappbusiness.other.MyOfferAdapter;
import com.zalrelor.closeappbusiness.other.MyOfferItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOffersActivity extends AppCompatActivity {
    private Functions f;
    MyOfferAdapter adapter;
    /**
     * Backing list for the adapter; load appends to it and nothing in this class clears it, so
     * rows accumulate for the life of the activity.
     */
    ArrayList<MyOfferItem> arraylist = new ArrayList<MyOfferItem>();
    private ProgressBar bar;
    ListView list;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * Read once in onCreate and used by both the offers request and the logout request; it is null
     * if the session map has no "session" entry.
     */
    private String sessionToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_offers);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(), "");

        //get views
        bar = (ProgressBar) findViewById(R.id.progressBar);

        //get session token
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        //checking if user is logged in
        if (!session.isLoggedIn()) {
            // The logout chain runs asynchronously, so onCreate carries on and still builds the
            // toolbar and starts the offer load below.
            logoutUser(); //calls logout session
        }

        //Toolbar
        if (getSupportActionBar() != null) {
            // Color.parseColor throws IllegalArgumentException if colorPrimary() returns text it
            // cannot parse.
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor(f.colorPrimary())));
            // With DISPLAY_SHOW_CUSTOM as the only option, the default title and home views are
            // replaced by the custom layout set next, which is why the title is written into
            // txtTitle.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //redirect
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    // Finishing here keeps this screen off the back stack once MainActivity opens.
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("My Offers");
        }

        // The load task's onPostExecute hides this bar whether or not a response arrived.
        bar.setVisibility(View.VISIBLE); //show progress bar
        list = (ListView) findViewById(R.id.list);

        //run asynctask to load data
        new load().execute();
    }

    //logout user
    private void logoutUser() {
        ServerLogout_NetAsync();
    }

    //check connection
    public void ServerLogout_NetAsync() {
        new ServerLogout_NetCheck().execute();
    }

    /**
     * The logout request goes out only if a network is active and the main URL answers HTTP 200.
     * Otherwise the stored session is cleared and the login screen opens.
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
            // Without an active, connected network the task returns false without contacting the
            // server.
            if (netInfo != null && netInfo.isConnected()) {
                //connection found, check if server is reachable
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // The 3000 ms limit applies to the connect step; any status other than 200,
                    // such as 301 or 503, counts as unreachable.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        }
                    } finally {
                        // Runs on both the true return and the fall-through, so the connection is
                        // released either way.
                        urlc.disconnect();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached on no network, a non-200 status or an I/O error.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean th) {
            // On false, the server is never called: the stored session is deleted and CheckLogin
            // is handed this activity.
            if (th == true) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(MyOffersActivity.this);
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
            // A null result leaves the screen unchanged apart from hiding the progress bar.
            JSONObject json = f.serverLogout(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE); //hide progress bar

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // The message is decrypted before success is checked, so a missing "message"
                    // key throws JSONException and neither branch runs.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        //redirect to login screen
                        session.setLogin(false);
                        db.deleteSession();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // The toast uses the application context, so it still appears after
                        // finish().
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

    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            //fetch the user's offers
            JSONObject json = f.my_offers(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE); //hide progress bar

            if (json != null) {
                try {
                    // A response without an "offers" array throws JSONException, which is printed,
                    // and the list stays empty.
                    final JSONArray jArray = json.getJSONArray("offers");
                    for (int i = 0; i < jArray.length(); i++) {
                        final JSONObject json_data = jArray.getJSONObject(i);
                        String title = f.decrypt(json_data.getString("title"));
                        String image = f.decrypt(json_data.getString("image"));
                        String desc = f.decrypt(json_data.getString("desc"));
                        String id = f.decrypt(json_data.getString("id"));
                        String status = f.decrypt(json_data.getString("status"));
                        String status_text = f.decrypt(json_data.getString("status_text"));
                        String date = f.decrypt(json_data.getString("date"));
                        String target = f.decrypt(json_data.getString("target"));
                        // The status number defaults to 0 when the decrypted text is not an
                        // integer, e.g. "3" gives 3 but "" or "open" gives 0.
                        int status_int = 0;
                        try {
                            status_int = Integer.parseInt(status);
                        } catch (Exception ignored) {
                        }
                        MyOfferItem item = new MyOfferItem(id, title, desc, image, target, date, status_text, status_int);
                        arraylist.add(item);
                        // A new adapter is built and set after every item, so the list shows every
                        // row added so far; with zero offers no adapter is ever set.
                        adapter = new MyOfferAdapter(MyOffersActivity.this, MyOffersActivity.this, arraylist);
                        list.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
