/*
 * Shows a company's details, prefilled from the launching Intent's extras, and lets the user edit
 * the about text, landmark, direction, phone numbers and website. Tapping the update row copies
 * the edited text into the activity's string fields, checks it with valForm, and only then starts
 * updateProfile, which reads those same fields on a background thread and sends them with the
 * session token. If the session is not logged in, ServerLogout_NetCheck first probes the network
 * and then either runs ServerLogout or clears the local session. The logo and opening-hours rows
 * open their own activities and finish this one.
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
import android.text.Html;
import android.view.View;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;
    /**
     * Read once in onCreate from the local session map under the key "session". Both the logout
     * task and the profile update send it.
     */
    private String sessionToken;
    private ProgressBar bar;
    private EditText aboutTxt, landmarkTxt, alt_phoneTxt,phoneTxt, directionTxt, websiteTxt;
    /**
     * These hold the Intent values at first and are overwritten with the form text on each update
     * tap. updateProfile reads them off the UI thread, so they must be set before execute() is
     * called.
     */
    private String about, landmark, phone, alt_phone, direction, opening_hrs, website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        // [ START ] Create instance
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        // Read before the login check so that a logout started just below already has the token.
        sessionToken = db.getSession().get("session");

        // Logout runs asynchronously, so onCreate carries on and builds the form anyway. The
        // screen is replaced when the server confirms the logout, or at once when it can't be reached.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        final Intent i = getIntent();

        //region [ START ] Customize Actionbar with back and home intent
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            // Color.parseColor accepts forms such as "#RRGGBB"; a string it cannot parse throws
            // IllegalArgumentException.
            actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // The custom layout replaces the default title area, so the back icon and title below
            // exist only inside this view.
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back starts MainActivity as a new activity and finishes this one, instead of
                    // just popping the stack.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Company Detail");
        }
        //endregion

        String logo = i.getStringExtra("logo");
        ImageView logo_im = (ImageView) findViewById(R.id.logo_im);
        // Picasso fetches the logo URL asynchronously and fills the view when it arrives.
        Picasso.with(this).load(logo).into(logo_im);

        String name = i.getStringExtra("name");
        TextView nameTxt = (TextView) findViewById(R.id.nameTxt);
        nameTxt.setText(name);

        // The trimmed extras are required: getStringExtra returns null for a key that was not
        // sent, so the caller must supply about, landmark, phone, alt_phone, website and
        // direction.
        about = i.getStringExtra("about").trim();
        aboutTxt = (EditText) findViewById(R.id.aboutTxt);
        // Html.fromHtml renders entities and tags, so stored "Tea &amp; Coffee" shows as "Tea &
        // Coffee". On update the rendered plain text is what gets sent back.
        aboutTxt.setText(Html.fromHtml(about));

        String region = i.getStringExtra("region");
        TextView regionTxt = (TextView) findViewById(R.id.regionTxt);
        regionTxt.setText(Html.fromHtml(region));

        String town = i.getStringExtra("town");
        TextView townTxt = (TextView) findViewById(R.id.townTxt);
        townTxt.setText(Html.fromHtml(town));

        landmark = i.getStringExtra("landmark").trim();
        landmarkTxt = (EditText) findViewById(R.id.landmarkTxt);
        landmarkTxt.setText(Html.fromHtml(landmark));

        opening_hrs = i.getStringExtra("opening_hrs");
        TextView openingHrsTxt = (TextView) findViewById(R.id.openingHrsTxt);
        // Opening hours are read-only here and are changed on OpeningHoursActivity.
        openingHrsTxt.setText(Html.fromHtml(opening_hrs));

        phone = i.getStringExtra("phone").trim();
        phoneTxt = (EditText) findViewById(R.id.phoneTxt);
        phoneTxt.setText(Html.fromHtml(phone));

        alt_phone = i.getStringExtra("alt_phone").trim();
        website = i.getStringExtra("website").trim();
        websiteTxt = (EditText) findViewById(R.id.websiteTxt);
        // Website and secondary phone are set as plain text, without Html.fromHtml.
        websiteTxt.setText(website);

        alt_phoneTxt = (EditText) findViewById(R.id.phone2Txt);
        alt_phoneTxt.setText(alt_phone);

        direction = i.getStringExtra("direction").trim();
        directionTxt = (EditText) findViewById(R.id.directionTxt);
        directionTxt.setText(Html.fromHtml(direction));

        // ===================== [START] Update Listener ===================== //
        RelativeLayout updateRel = (RelativeLayout) findViewById(R.id.updateRel);
        updateRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Shown before validation. It is hidden again right away when valForm fails,
                // otherwise in updateProfile.onPostExecute.
                bar.setVisibility(View.VISIBLE);

                // The edited text is stored untrimmed, unlike the trimmed Intent values loaded in
                // onCreate.
                about = aboutTxt.getText().toString();
                landmark = landmarkTxt.getText().toString();
                phone = phoneTxt.getText().toString();
                alt_phone = alt_phoneTxt.getText().toString();
                direction = directionTxt.getText().toString();
                website = websiteTxt.getText().toString();

                // Example: about "Bakery", landmark "" makes valForm mark the landmark field and
                // return false, so no request is sent.
                if(valForm(about, landmark, direction, phone, alt_phone, website)){
                    new updateProfile().execute();
                } else{
                    bar.setVisibility(View.GONE);
                }
            }
        });
        // ===================== [END] Update Listener ===================== //

        // ===================== [START] Change logo Listener ===================== //
        RelativeLayout changeLogoRel = (RelativeLayout) findViewById(R.id.changeLogoRel);
        changeLogoRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), UpdateLogoActivity.class);
                startActivity(i);
                finish();
            }
        });
        // ===================== [END] Change logo Listener ===================== //

        // ===================== [START] Opening hours Listener ===================== //
        RelativeLayout openingHrsRel = (RelativeLayout) findViewById(R.id.openingHrsRel);
        openingHrsRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i = new Intent(getApplicationContext(), OpeningHoursActivity.class);
                // Only the value passed on is trimmed; the field keeps its original. This screen
                // is finished, so unsaved edits in the form are discarded.
                i.putExtra("opening_hrs", opening_hrs.trim());
                startActivity(i);
                finish();
            }
        });
        // ===================== [END] Opening hours Listener ===================== //
    }

    // ===================== Form Validation ===================== //
    public boolean valForm(String about, String landmark,String direction, String phone, String phone2, String website){
        if(about.isEmpty()){
            aboutTxt.setError("Please enter something brief about the company");
            aboutTxt.requestFocus();
            return false;
        }
        if(landmark.isEmpty()){
            landmarkTxt.setError("Please enter the nearest landmark the company is located");
            landmarkTxt.requestFocus();
            return false;
        }
        if(direction.isEmpty()){
            directionTxt.setError("Please enter a brief direction to the place.");
            directionTxt.requestFocus();
            return false;
        }
        if(phone.isEmpty()){
            phoneTxt.setError("Please enter the main phone number of the company");
            phoneTxt.requestFocus();
            return false;
        }
        if(!f.validatePhone(phone)){
            phoneTxt.setError("Please check the main phone number. Phone is not in the correct format.");
            phoneTxt.requestFocus();
            return false;
        }
        if(!phone2.isEmpty() && !f.validatePhone(phone2)){
            alt_phoneTxt.setError("Please check the secondary phone number. Phone is not in the correct format.");
            alt_phoneTxt.requestFocus();
            return false;
        }

        if(!website.isEmpty() && !f.validateWebsite(website)){
            websiteTxt.setError("Please website format is incorrect.");
            websiteTxt.requestFocus();
            return false;
        }

        return true;
    }
    // ===================== End Form Validation ===================== //

    private void logoutUser(){
        // The bar is hidden in ServerLogout.onPostExecute once the server answers.
        bar.setVisibility(View.VISIBLE);
        ServerLogout_NetAsync();
    }

    //region [ START ] Secure server logout
    public void ServerLogout_NetAsync(){
        new ServerLogout_NetCheck().execute();
    }

    /**
     * Sends the session token to the server. A reply with success 1 clears the login flag and the
     * stored session, opens LoginActivity and finishes this screen. Any other value only shows the
     * server's message. A null reply just hides the bar.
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

            if (json != null){
                try {
                    int success = json.getInt("success");
                    // Decrypted before the branch so both outcomes can show it. A missing
                    // "success" or "message" key throws JSONException, which is caught, so nothing
                    // is shown and the user stays logged in.
                    String message = f.decrypt(json.getString("message"));

                    if(success == 1){
                        // The flag and the stored session are cleared before LoginActivity starts.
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

    /**
     * Returns true only when the device reports an active connection and the app's main URL
     * answers HTTP 200. The result decides whether a server logout is attempted at all.
     */
    private class ServerLogout_NetCheck extends AsyncTask<String,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args){
            /**
             * Gets current device state and checks for working internet connection by trying the app's main URL.*/
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    URL url = new URL(new Config().appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect step is limited to 3000 ms.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        // Any other status, such as 404 or 500, falls through to false.
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        }
                    } finally {
                        // Runs on both paths, including right after returning true.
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

            // When offline, no request is sent: the stored session is deleted and CheckLogin is
            // called with this activity.
            if(th == true){
                new ServerLogout().execute();
            } else {
                db.deleteSession();
                f.CheckLogin(EditProfileActivity.this);
            }
        }
    }
    //endregion

    // ===================== Update profile ===================== //
    private class updateProfile extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // The fields were set on the UI thread before execute(), and AsyncTask makes those
            // writes visible here.
            JSONObject json = f.updateProfile(sessionToken, about, landmark, direction, phone, alt_phone, website);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null){
                try {
                    // getInt throws JSONException when "success" is missing or not numeric. It is
                    // caught, so no toast appears.
                    Integer success = json.getInt("success");

                    if(success==1){
                        Toast.makeText(getApplicationContext(), "Profile is successfully updated", Toast.LENGTH_LONG).show();
                    }
                    else {
                        String message = f.decrypt(json.getString("message"));
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
