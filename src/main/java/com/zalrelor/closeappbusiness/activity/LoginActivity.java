/*
 * Signs a business user in and hands off to the next screen. onCreate sends an already logged-in
 * session straight to MainActivity, wires the footer links, and sets the button handler, which
 * reads both fields, checks them with valForm and then starts NetCheck. NetCheck probes the
 * configured main URL on a worker thread and starts Login only on an HTTP 200. Login sends the
 * credentials through Functions and, on success, replaces the stored session and opens the
 * walkthrough screen. The username and password fields are written on the UI thread before these
 * tasks run and are read by Login in the background.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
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

public class LoginActivity extends AppCompatActivity {
    private static String KEY_SESSION = "session";
    private ProgressBar bar;
    private SessionManager session;
    private SQLiteHandler db;
    /**
     * username and password are captured on each button press and read later by
     * Login.doInBackground; sessionToken holds the decrypted "id" of a successful reply.
     */
    private String username,password,sessionToken;
    private EditText usernameTxt,passTxt;
    private TextView terms_of_useTxt,privacy_policyTxt,copyrightTxt;
    private Functions f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

       db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        f = new Functions();

        // finish() does not return from onCreate, so the views and listeners below are still set
        // up on an activity that is already closing.
        if (session.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
        }

        usernameTxt = (EditText) findViewById(R.id.usernameTxt);
        passTxt = (EditText) findViewById(R.id.passTxt);
        copyrightTxt = (TextView) findViewById(R.id.copyrightTxt);
        terms_of_useTxt = (TextView) findViewById(R.id.termsTxt);
        privacy_policyTxt = (TextView) findViewById(R.id.policyTxt);

        // Opening the terms or the policy page also finishes this screen, so the login screen is
        // not left on the back stack behind them.
        terms_of_useTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TermsActivity.class);
                startActivity(i);
                finish();
            }
        });
        privacy_policyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PolicyActivity.class);
                startActivity(i);
                finish();
            }
        });
        copyrightTxt.setText(Html.fromHtml("&#169; "+f.currentYear()+" Example Media"));
        // Unlike the terms and policy links, this opens an outside browser and keeps the login
        // screen open underneath.
        copyrightTxt.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplemedia.example"));
                startActivity(browserIntent);
            }

        } );

        bar = (ProgressBar) findViewById(R.id.progressBar);

        FloatingActionButton btn = (FloatingActionButton) findViewById(R.id.fab);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The bar is shown before validation. A failed valForm hides it at once, a failed
                // reachability check in NetCheck, and a completed Login request in onPostExecute.
                bar.setVisibility(View.VISIBLE);

                username = usernameTxt.getText().toString();
                password = passTxt.getText().toString();

                // Both fields must be non-empty; when valForm returns false it has already marked
                // and focused the empty field.
                if(valForm(username,password))
                {
                    // check network connection
                    if (!f.networkAvailable(getApplicationContext())) {
                        // The snackbar only warns and does not stop the flow. NetAsync still runs,
                        // and NetCheck repeats the connectivity test itself, so with no network it
                        // returns false and hides the bar.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                    // check net connection to host
                    NetAsync();
                }
                else{
                    bar.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Checks the username first and stops at the first empty field, so only one error shows at a
     * time; with both empty, only the username box is marked and focused. Whitespace-only input
     * counts as non-empty.
     */
    private boolean valForm(String user,String pass)
    {
        if (user.isEmpty()) {
            usernameTxt.setError("Please enter your username");
            usernameTxt.requestFocus();
            return false;
        }
        if (pass.isEmpty()) {
            passTxt.setError("Please enter your password");
            passTxt.requestFocus();
            return false;
        }
        return true;
    }

    public void NetAsync() {
        new NetCheck().execute();
    }

    /**
     * Decides on a worker thread whether the main server URL answers; its Boolean result chooses
     * between starting Login and showing a failure toast.
     */
    private class NetCheck extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // check net connection
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when no network is active, so the null test must
            // come before isConnected.
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect step is bounded, at 3000 ms; reading the response code has
                    // no timeout set here.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();

                    try {
                        // Any status other than 200, a redirect included, falls through to return
                        // false; the finally block disconnects whether or not the check passes.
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
        protected void onPostExecute(Boolean th) {
            // Only a true result starts Login; false says so. doInBackground never returns null, so
            // the unboxing here cannot meet a null.
            if (th == true) {
                new Login().execute();
            } else {
                bar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Could not reach the server. Please try again.", Toast.LENGTH_LONG).show();
            }

        }
    }

    private class Login extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread and uses the username and password fields captured by the
            // click handler just before NetCheck started.
            JSONObject json = f.loginUser(username,password);

            return json;

        }

        @Override
        protected void onPostExecute(JSONObject json) {
            /**
             * Checks if the login was successful or not.
             * A null response is ignored; otherwise the success state decides
             * between storing the session and showing the server message.
             * */
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // getInt throws JSONException if "success" is absent; the catch below only
                    // logs it, so the user stays on this screen with the bar already hidden.
                    if(json.getInt("success") == 1){
                        // Every reply field passes through f.decrypt before use; the session token
                        // is taken from the "id" field.
                        sessionToken = f.decrypt(json.getString("id"));

                        String name = f.decrypt(json.getString("name"));
                        String logo = f.decrypt(json.getString("logo"));
                        String phone = f.decrypt(json.getString("phone"));
                        String uid = f.decrypt(json.getString("uid"));
                        String cid = f.decrypt(json.getString("cid"));

                        // The stored session is deleted before the new one is added, and
                        // setLogin(true) then marks the user as signed in, which the isLoggedIn
                        // check at the top of onCreate reads on later launches.
                        db.deleteSession();
                        db.addSession(name,logo,phone,cid,uid,"",sessionToken);
                        session.setLogin(true);

                        Intent i = new Intent(getApplicationContext(), SearchWalkThroughActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else
                    {
                        // On failure the server's "message" is decrypted and shown as a toast; the
                        // fields keep their contents for another attempt.
                        String mgs = f.decrypt(json.getString("message"));
                        Toast.makeText(getApplicationContext(), mgs, Toast.LENGTH_LONG).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
