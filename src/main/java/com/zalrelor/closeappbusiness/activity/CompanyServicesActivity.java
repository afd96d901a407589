/*
 * Shows the list of services for one company, whose details arrive as intent extras, and offers a
 * back button that returns those same extras to CompanyActivity. onCreate reads the stored session
 * token and starts the load task. When the session manager reports no login, it also starts the
 * logout chain. That chain first probes the server URL from Config. A reachable server gets a
 * server-side logout through ServerLogout; otherwise only the local session row is removed and
 * f.CheckLogin is called. The tasks share the session token, the progress bar and the helper
 * objects created in onCreate, so those must be set before any task runs.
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.CompanyServiceAdapter;
import com.zalrelor.closeappbusiness.other.CompanyServiceItem;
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

public class CompanyServicesActivity extends AppCompatActivity {

    /**
     * Token read from the local session table in onCreate; it is sent with both the services
     * request and the logout request.
     */
    private String sessionToken;
    private SessionManager session;
    private Functions f;
    private SQLiteHandler db;
    private ProgressBar bar;
    /**
     * Both come from the launching intent: the token selects whose services are fetched, and both
     * are passed back by the back button.
     */
    private String company_token;
    private String name;

    ListView list;
    CompanyServiceAdapter adapter;
    /**
     * Backing list for the adapter; parsed services are appended to it and nothing here clears it.
     */
    ArrayList<CompanyServiceItem> arraylist = new ArrayList<CompanyServiceItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_services);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        // The session row comes back as a map, and its "session" value becomes the token for every
        // later request.
        HashMap<String, String> users = db.getSession();
        sessionToken = users.get("session");

        // A logged-out state only starts the asynchronous logout chain; onCreate carries on, so
        // the services request below is still sent.
        if(!session.isLoggedIn()){
            logoutUser();
        }

        Intent i = getIntent();
        name = i.getStringExtra("name");
        company_token = i.getStringExtra("token");

        final String logo=i.getStringExtra("logo");
        final String about=i.getStringExtra("about");
        final String region=i.getStringExtra("region");
        final String town=i.getStringExtra("town");
        final String landmark=i.getStringExtra("landmark");
        final String opening_hrs=i.getStringExtra("opening_hrs");
        final String phone=i.getStringExtra("phone");
        final String alt_phone=i.getStringExtra("alt_phone");
        final String website=i.getStringExtra("website");
        final String direction=i.getStringExtra("direction");
        final String ghana_post=i.getStringExtra("ghana_post");
        final String company_id=i.getStringExtra("id");
        // Latitude and longitude arrive as text and must be numeric: a missing extra or text such
        // as "abc" makes parseDouble throw, and onCreate stops here.
        final Double latitude=Double.parseDouble(i.getStringExtra("latitude"));
        final Double longitude=Double.parseDouble(i.getStringExtra("longitude"));

        if (getSupportActionBar() != null) {

            // Color.parseColor throws IllegalArgumentException if colorPrimary returns a string it
            // cannot read as a color.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView)getSupportActionBar().getCustomView().findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), CompanyActivity.class);
                    // Every extra read above goes back under the same key, so the company screen
                    // is rebuilt from the values this screen received; back_type is fixed at "0".
                    i.putExtra("back_type", "0");
                    i.putExtra("id", company_id);
                    i.putExtra("token", company_token);
                    i.putExtra("name", name);
                    i.putExtra("logo", logo);
                    i.putExtra("about", about);
                    i.putExtra("region", region);
                    i.putExtra("town", town);
                    i.putExtra("landmark", landmark);
                    i.putExtra("direction", direction);
                    i.putExtra("ghana_post", ghana_post);
                    // The parsed doubles are turned back into text; for example, an extra of
                    // "5.60" is parsed to 5.6 and sent back as "5.6".
                    i.putExtra("latitude", ""+String.valueOf(latitude));
                    i.putExtra("longitude", ""+String.valueOf(longitude));
                    i.putExtra("phone", phone);
                    i.putExtra("opening_hrs", opening_hrs);
                    i.putExtra("alt_phone", alt_phone);
                    i.putExtra("website", website);

                    startActivity(i);
                    // Finishing here keeps this screen from staying beneath the company screen.
                    finish();
                }
            });

            TextView actionBarText = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(name + " Services");

        }

        list = (ListView) findViewById(R.id.list);

        // The bar stays visible until the load task's onPostExecute hides it, whether or not the
        // response is usable.
        bar.setVisibility(View.VISIBLE);
        new load().execute();
    }

    private void logoutUser()
    {
        ServerLogout_NetAsync();
    }

    public void ServerLogout_NetAsync() { new ServerLogout_NetCheck().execute(); }

    private class ServerLogout_NetCheck extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... args) {

            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // With no active connection the probe is skipped and false is returned, which leads to
            // the local-only logout.
            if (netInfo != null && netInfo.isConnected()) {

                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url
                            .openConnection();
                    // Only the connect step is limited to three seconds. An HTTP 200 from the main
                    // URL counts as reachable; any other status, a malformed URL or an I/O error
                    // counts as unreachable.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        // Runs after the status is read, on both return paths.
                        urlc.disconnect();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            } else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean th) {

            // When the server answered, the logout is done on the server; otherwise the local
            // session is dropped and f.CheckLogin handles what follows.
            if (th == true) {
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(CompanyServicesActivity.this);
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

            // Runs off the main thread; a null result changes nothing on screen apart from hiding
            // the bar.
            JSONObject json = f.serverLogout(sessionToken);
            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            /**
             * Checks for success message.
             **/
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Only success 1 ends the session locally and opens the login screen; 2 and
                    // any other code only show the decrypted message. A missing field throws
                    // JSONException, which is only printed.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    if (success == 1) {

                        session.setLogin(false);
                        db.deleteSession();

                        // Launching the login activity
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(intent);
                        finish();

                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else if (success == 2) {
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

            JSONObject json = f.company_services(sessionToken, company_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // The "services" array is read before "total" is checked, so the response must
                    // carry it even when total is 0. Without it, JSONException skips the message
                    // and nothing is shown.
                    JSONArray jServicesArray = json.getJSONArray("services");
                    Integer total = json.getInt("total");
                    // total only chooses between listing and the message; the loop runs over the
                    // actual array length, so total 3 with a two-element array lists two items.
                    if (total > 0) {
                        for (int j = 0; j < jServicesArray.length(); j++) {

                            JSONObject json_data = jServicesArray.getJSONObject(j);

                            // Both fields arrive encrypted and are decrypted for display; this
                            // local name leaves the activity's name field unchanged.
                            String name = f.decrypt(json_data.getString("name"));
                            String image = f.decrypt(json_data.getString("image"));

                            CompanyServiceItem serviceItem = new CompanyServiceItem();
                            serviceItem.service = name;
                            serviceItem.image = image;
                            arraylist.add(serviceItem);

                            // The adapter is rebuilt over the whole list on each pass, so after
                            // the last pass the list shows every parsed service.
                            adapter = new CompanyServiceAdapter(CompanyServicesActivity.this.getApplicationContext(), arraylist);
                            list.setAdapter(adapter);
                        }
                    } else {
                        // With no services, the server's decrypted message is shown in a snackbar
                        // in place of a list.
                        String message = f.decrypt(json.getString("message"));
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
