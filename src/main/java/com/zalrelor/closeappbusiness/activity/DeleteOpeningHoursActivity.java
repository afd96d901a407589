/*
 * Lists the business's opening-hour entries from the server and lets the user delete one of them.
 * onCreate reads the session token, starts the logout chain if the session flag is off, and runs
 * load. load fetches the entries through Functions.openingHours, decrypts each field into an
 * OpeningHoursItem in arraylist, and binds that list to the ListView. A long press toggles a row's
 * delete control; tapping it stores the row's id in openingHoursID and runs deleteOpeningHours.
 * Its reply carries the remaining entries, which replace the list. Both replies also supply an
 * opening-hours text that the add control passes on to OpeningHoursActivity.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.OpeningHoursAdapter;
import com.zalrelor.closeappbusiness.other.OpeningHoursItem;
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

public class DeleteOpeningHoursActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private ProgressBar bar;
    private Functions f;
    private SessionManager session;
    /**
     * Gets the "No opening hours on record" text once a delete leaves the list empty.
     */
    TextView instructionTxt;
    ListView list;
    OpeningHoursAdapter adapter;
    /**
     * Add control; it gets a click listener only after a load or delete reply has been parsed, so
     * before that tapping it does nothing.
     */
    RelativeLayout opening_hrsRel;
    /**
     * Backs the adapter and is read by position in the long-click handler, so its order must match
     * the rows shown. load appends to it, and a successful delete clears and refills it.
     */
    ArrayList<OpeningHoursItem> arraylist = new ArrayList<OpeningHoursItem>();
    private String sessionToken, categoryToken, categoryName;
    /**
     * Set on the main thread just before deleteOpeningHours executes, and read in that task's
     * doInBackground.
     */
    String openingHoursID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_opening_hours);

        // Session manager
        session = new SessionManager(getApplicationContext());
        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");
        bar = (ProgressBar)findViewById(R.id.progressBar);
        opening_hrsRel = (RelativeLayout)findViewById(R.id.add_OpeningHrsRel);
        instructionTxt = (TextView)findViewById(R.id.instructionTxt);

        HashMap<String, String> profile = db.getSession();
        sessionToken = profile.get("session");

        // Check if user session is still active
        if (!session.isLoggedIn()) {
            // onCreate continues after this call, so the list still loads while the logout runs in
            // the background.
            logoutUser();
        }

        // CUSTOM TOOLBAR (ACTION BAR)
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView title = (TextView) getSupportActionBar().getCustomView()
                    .findViewById(R.id.txtTitle);
            title.setText("Delete Opening Hours");
        }

        // Shown before load starts; load's onPostExecute hides it whatever the reply.
        bar.setVisibility(View.VISIBLE);

        list = (ListView) findViewById(R.id.list);
        // A long press toggles the clicked row's delete control between VISIBLE and INVISIBLE. It
        // also sets that control's click listener, which captures the row position. Returning true
        // consumes the press so no ordinary click follows. For example, a long press on row 2
        // reveals its control, and tapping it deletes the entry whose id is
        // arraylist.get(2).getId().
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos, long id) {

                Log.v("long clicked", "pos: " + pos);
                RelativeLayout delRel = (RelativeLayout)arg1.findViewById(R.id.delRel);

                if (delRel.getVisibility() == View.VISIBLE) {

                    delRel.setVisibility(View.INVISIBLE);
                    
                } else {

                    delRel.setVisibility(View.VISIBLE);
                }

                // Re-registering on each long press replaces the control's previous listener, so a
                // tap always uses the latest position for that row view.
                delRel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        bar.setVisibility(View.VISIBLE);

                        // The id is looked up when the control is tapped, against arraylist as it
                        // stands at that moment.
                        openingHoursID = arraylist.get(pos).getId();

                        new deleteOpeningHours().execute();
                    }
                });

                return true;
            }
        });

        new load().execute();
    }

    private void logoutUser() {
        ServerLogout_NetAsync();
    }

    public void ServerLogout_NetAsync() {
        new ServerLogout_NetCheck().execute();
    }

    /**
     * Probes connectivity before logging out. It returns true only if an active network exists and
     * the app's main URL replies with HTTP 200 within the 3000 ms connect timeout. Missing
     * network, another status or an IO error gives false.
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

            // After a good probe the server logout is sent. Otherwise the local session row is
            // deleted and CheckLogin is handed this activity.
            if (th) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(DeleteOpeningHoursActivity.this);
            }

        }

    }

    /**
     * Sends the logout for the current token. success 1 clears the login flag and the session row,
     * then opens LoginActivity. Any other value only shows the decrypted message, and a null reply
     * changes nothing.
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
                        // Shown through the application context so it survives finish() above.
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

    /**
     * Fetches the entry list for the session token. It runs once, from onCreate, so arraylist is
     * empty when its reply is parsed.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = f.openingHours(sessionToken);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            // check for s response
            if (json != null) {
                try {

                    // Both keys are read before anything is shown: if either is missing, a
                    // JSONException skips the list and also the add control's listener set below.
                    JSONArray jArray = json.getJSONArray("opening_hrs");
                    final String opening_hrs = f.decrypt(json.getString("opening_hrs_txt"));

                    // An empty array leaves the list unbound and only shows a snackbar; the add
                    // control is still wired below.
                    if (jArray.length() > 0) {

                        // Each pass appends one item and then builds a fresh adapter over the
                        // whole list. With 3 entries the adapter is built three times, and the
                        // last one shows all 3 rows.
                        for (int i=0;i<jArray.length();i++){

                            JSONObject json_data = jArray.getJSONObject(i);

                            // Every field arrives encrypted and is decrypted before the item is
                            // built; id is what a later delete sends back.
                            String day = f.decrypt(json_data.getString("day"));
                            String from = f.decrypt(json_data.getString("from"));
                            String to = f.decrypt(json_data.getString("to"));
                            String id = f.decrypt(json_data.getString("id"));

                            OpeningHoursItem o = new OpeningHoursItem(day, from, to, id);
                            arraylist.add(o);

                            adapter = new OpeningHoursAdapter(DeleteOpeningHoursActivity.this, arraylist);
                            list.setAdapter(adapter);
                        }
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No opening hours on record", Snackbar.LENGTH_LONG)
                                .setAction("Opening Hours.", null).show();
                    }

                    // The listener captures this reply's decrypted opening-hours text and passes
                    // it on trimmed.
                    opening_hrsRel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            Intent i = new Intent(getApplicationContext(), OpeningHoursActivity.class);
                            i.putExtra("opening_hrs", opening_hrs.trim());
                            startActivity(i);
                            // Finishing this screen means the next visit builds it fresh, which
                            // runs load again.
                            finish();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Deletes the entry whose id is in openingHoursID. On success the reply holds the remaining
     * entries, which rebuild the list.
     */
    private class deleteOpeningHours extends AsyncTask<String, Void, JSONObject> {

        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = f.delOpeningHours(sessionToken, openingHoursID);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            // check for s response
            if (json != null) {
                try {

                    int success = json.getInt("success");

                    if (success == 1) {

                        // The array is read before the toast, so a success reply without
                        // "opening_hrs" throws and shows no toast or change.
                        JSONArray jArray = json.getJSONArray("opening_hrs");
                        Toast.makeText(getApplicationContext(), "Opening hours is successfully deleted.", Toast.LENGTH_LONG).show();
                        final String opening_hrs = f.decrypt(json.getString("opening_hrs_txt"));

                        if (jArray.length() > 0) {

                            // The reply holds the full remaining set, so the old list is cleared
                            // first. Appending instead would keep the deleted row and duplicate
                            // the others.
                            arraylist.clear();

                            // As in load, a new adapter is built on every pass, and the final one
                            // covers all remaining entries.
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject json_data = jArray.getJSONObject(i);

                                String day = f.decrypt(json_data.getString("day"));
                                String from = f.decrypt(json_data.getString("from"));
                                String to = f.decrypt(json_data.getString("to"));
                                String id = f.decrypt(json_data.getString("id"));

                                OpeningHoursItem o = new OpeningHoursItem(day, from, to, id);
                                arraylist.add(o);

                                adapter = new OpeningHoursAdapter(DeleteOpeningHoursActivity.this, arraylist);
                                list.setAdapter(adapter);
                            }
                        } else {

                            // Binding an adapter over the now-empty list removes the last visible
                            // row, since the rows left are not refreshed otherwise.
                            arraylist.clear();

                            adapter = new OpeningHoursAdapter(DeleteOpeningHoursActivity.this, arraylist);
                            list.setAdapter(adapter);
                            instructionTxt.setText("No opening hours on record");
                        }

                        // Replaces the earlier listener so the add control passes the
                        // opening-hours text from this latest reply.
                        opening_hrsRel.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {

                                Intent i = new Intent(getApplicationContext(), OpeningHoursActivity.class);
                                i.putExtra("opening_hrs", opening_hrs.trim());
                                startActivity(i);
                                finish();
                            }
                        });

                    } else {

                        // The message is read only on failure; a success reply needs no "message"
                        // key.
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Delete opening hours response.", null).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only printed, so the list keeps its previous rows.
                    e.printStackTrace();
                }
            }
        }
    }
}
