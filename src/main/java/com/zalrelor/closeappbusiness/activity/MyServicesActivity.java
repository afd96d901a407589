/*
 * Lists the signed-in user's services and lets a long press on a row reveal that row's delete
 * control. onCreate reads the session token, starts the logout chain if not logged in, sets up the
 * action bar, wires the add-service row and the long-click handler, then starts load. load fills
 * the shared arraylist from the "services" array in the response. delete_service sends the chosen
 * id and rebuilds arraylist from the "services" array returned with the delete response. serviceID
 * is the hand-off between the delete click and that task: it is set just before the task starts
 * and read in its doInBackground. Logout is a two-step chain of a reachability check, then either
 * the server logout or a local session wipe.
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
import com.zalrelor.closeappbusiness.other.BasicDeleteAdapter;
import com.zalrelor.closeappbusiness.other.BasicItem;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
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

public class MyServicesActivity extends AppCompatActivity {
    private Functions f;
    BasicDeleteAdapter adapter;
    /**
     * Shared by load, delete_service and the delete click, which maps a row position to an id;
     * positions line up because each adapter is built on this same list.
     */
    ArrayList<BasicItem> arraylist = new ArrayList<BasicItem>();
    private ProgressBar bar;
    ListView list;
    private SessionManager session;
    TextView instructionTxt;
    private SQLiteHandler db;
    private String sessionToken;
    /**
     * Set on the UI thread by a delete click right before delete_service is executed, and read by
     * that task in the background.
     */
    String serviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_services);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(), "");

        //get views
        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Its text is changed only when a delete leaves no services.
        instructionTxt = (TextView) findViewById(R.id.instructionTxt);

        //get session token
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        //checking if user is logged in
        if (!session.isLoggedIn()) {
            // The logout chain is asynchronous, so the rest of onCreate still runs.
            logoutUser(); //calls logout session
        }

        //Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //redirect
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    // The "tab" extra is stored as the String "1", not an int, so it must be read
                    // back as a string.
                    i.putExtra("tab","1");
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("My Services");
        }

        bar.setVisibility(View.VISIBLE); //show progress bar
        list = (ListView) findViewById(R.id.list);

        //add service
        RelativeLayout add_serviceRel = (RelativeLayout) findViewById(R.id.add_serviceRel);
        add_serviceRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), AddServiceActivity.class);
                startActivity(i);
                // Finishing means the list is rebuilt by a fresh load when this screen is started
                // again.
                finish();
            }
        });

        //long click toggles the delete button of a row
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter,android.view.View v, final int position, long arg3) {
                Log.v("long clicked","pos: " + position);
                // The delete control is looked up inside the pressed row's view, so the toggle
                // affects only that row.
                final RelativeLayout delRel = (RelativeLayout) v.findViewById(R.id.delRel);
                // VISIBLE becomes INVISIBLE and any other state, INVISIBLE or GONE, becomes
                // VISIBLE; INVISIBLE keeps the row's layout size.
                if(delRel.getVisibility() == View.VISIBLE){
                    delRel.setVisibility(View.INVISIBLE);
                }else{
                    delRel.setVisibility(View.VISIBLE);
                }
                // The listener is replaced on each long press and captures that press's position,
                // e.g. long-pressing row 2 makes a later click delete arraylist.get(2).getId().
                delRel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bar.setVisibility(View.VISIBLE); //show progress bar
                        serviceID = arraylist.get(position).getId();
                        new delete_service().execute();
                    }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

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
     * Logout is sent only when a network is active and the main URL answers HTTP 200 within the
     * 3000 ms connect timeout. Otherwise the stored session is cleared and the login screen opens.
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
            // Without a connected network the check fails at once without any request.
            if (netInfo != null && netInfo.isConnected()) {
                //connection found, check if server is reachable
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only a 200 reply within the connect limit counts as reachable; redirects and
                    // error codes fall through to false.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        }
                    } finally {
                        // Disconnect runs whether or not the status was 200.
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
            // On false, the session row is deleted locally and CheckLogin acts on this activity;
            // the server is not told.
            if (th == true) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(MyServicesActivity.this);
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
            // A null response only hides the progress bar.
            JSONObject json = f.serverLogout(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE); //hide progress bar

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // The message is decrypted before success is read, so a missing "message" key
                    // skips both branches through the JSONException handler.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        //redirect to login screen
                        session.setLogin(false);
                        db.deleteSession();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();
                        // The application context keeps the toast visible after finish().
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

    private class delete_service extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            //delete the selected service, server returns the remaining list
            JSONObject json = f.delete_service(sessionToken,serviceID);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE); //hide progress bar

            if (json != null) {
                try {
                    // Any value other than 1 leaves the list untouched and shows the decrypted
                    // server message instead.
                    int success = json.getInt("success");
                    if(success == 1){
                        final JSONArray jArray = json.getJSONArray("services");
                        // A non-empty array replaces the whole list so it mirrors the server, e.g.
                        // three services with one deleted and two returned leaves arraylist
                        // holding those two.
                        if(jArray.length() > 0) {
                            arraylist.clear();
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                String name = f.decrypt(json_data.getString("name"));
                                String id = f.decrypt(json_data.getString("id"));

                                BasicItem item = new BasicItem(name, id);
                                arraylist.add(item);
                                adapter = new BasicDeleteAdapter(MyServicesActivity.this, arraylist);
                                // The adapter is rebuilt and set after every row, so the list
                                // always shows all rows added so far.
                                list.setAdapter(adapter);
                            }
                        }else{
                            // An empty result still gets an empty adapter set, so the deleted row
                            // disappears, and the instruction text reports there are none.
                            arraylist.clear();
                            adapter = new BasicDeleteAdapter(MyServicesActivity.this, arraylist);
                            list.setAdapter(adapter);
                            instructionTxt.setText("No service on record");
                        }
                    }else{
                        String message = f.decrypt(json.getString("message"));
                        // With a null listener the Snackbar action button is hidden, so its label
                        // does not show.
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Delete service response.", null).show();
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
            //fetch the user's services
            JSONObject json = f.my_services(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE); //hide progress bar

            if (json != null) {
                try {
                    // A missing "services" key throws JSONException and leaves the list and
                    // instruction text unchanged.
                    final JSONArray jArray = json.getJSONArray("services");
                    if(jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            final JSONObject json_data = jArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String id = f.decrypt(json_data.getString("id"));

                            BasicItem item = new BasicItem(name, id);
                            arraylist.add(item);
                            adapter = new BasicDeleteAdapter(MyServicesActivity.this, arraylist);
                            // With zero services this is never reached and no adapter is set.
                            list.setAdapter(adapter);
                        }
                    }else{
                        // The empty case here only shows a Snackbar; instructionTxt is left as the
                        // layout set it.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No service on record", Snackbar.LENGTH_LONG)
                                .setAction("Services", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
