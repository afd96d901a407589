/*
 * Shows a job posting passed in through Intent extras for a last look and, when the user confirms,
 * sends it to the server off the main thread. onCreate copies the extras into fields, fills the
 * text views and wires the back, cancel and add buttons. The add button starts add_job, which
 * hands those same fields plus the stored session token to Functions.add_job. The progress bar and
 * the add button's enabled state are shared between the click handler and the task's
 * onPostExecute, which reverses them before acting on the reply.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmJobActivity extends AppCompatActivity {
    private SessionManager session;
    private SQLiteHandler db;
    private Functions f;

    /**
     * Read from the local SQLite session row under the key "session" and sent with the job so the
     * server can tie it to the account.
     */
    private String sessionToken;

    /**
     * Copied from the Intent extras in onCreate and read later by add_job on a background thread,
     * so they must be set before the add button can start the task.
     */
    private String cat,title,desc,requirement,qualification,how_to_apply,duedate,agency;

    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_job);

        // session manager
        session = new SessionManager(getApplicationContext());

        // sql lite handler
        db = new SQLiteHandler(getApplicationContext());

        f = new Functions();

        f.resetChatter(getApplicationContext(),"");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(ConfirmJobActivity.this);

        Intent i = getIntent();

        if(getSupportActionBar() != null) {
            // custom action bar with a back button
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            // This local TextView shadows the String field title only inside this block; the field
            // itself is filled from the extras further down.
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Confirm Job");
        }

        // cat and agency are the values posted to the server, while cat_name and agency_name are
        // only displayed and never sent.
        cat = i.getStringExtra("cat");
        String cat_name = i.getStringExtra("cat_name");

        title = i.getStringExtra("title");
        desc = i.getStringExtra("desc");
        requirement = i.getStringExtra("requirement");
        qualification = i.getStringExtra("qualification");
        how_to_apply = i.getStringExtra("how_to_apply");
        duedate = i.getStringExtra("duedate");
        agency = i.getStringExtra("agency");
        String agency_name = i.getStringExtra("agency_name");

        TextView job_catTxt = (TextView) findViewById(R.id.job_catTxt);
        job_catTxt.setText(cat_name);

        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        // Title, description and requirement are rendered as HTML, while qualification, how to
        // apply and due date below are set as plain text.
        titleTxt.setText(Html.fromHtml(title));

        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        descTxt.setText(Html.fromHtml(desc));

        TextView requirementTxt = (TextView) findViewById(R.id.requirementTxt);
        requirementTxt.setText(Html.fromHtml(requirement));

        TextView qualificationTxt = (TextView) findViewById(R.id.qualificationTxt);
        qualificationTxt.setText(qualification);

        TextView how_to_applyTxt = (TextView) findViewById(R.id.how_to_applyTxt);
        how_to_applyTxt.setText(how_to_apply);

        TextView duedateTxt = (TextView) findViewById(R.id.duedateTxt);
        duedateTxt.setText(duedate);

        TextView agencyTxt = (TextView) findViewById(R.id.agencyTxt);
        agencyTxt.setText(agency_name);

        RelativeLayout cancelRel = (RelativeLayout) findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // MainActivity
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        RelativeLayout add_jobRel = (RelativeLayout) findViewById(R.id.add_jobRel);
        add_jobRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                // Disabling the tapped view blocks a second tap from posting the same job twice
                // while the request runs; onPostExecute finds it again by id to re-enable it.
                v.setEnabled(false);
                new add_job().execute();
            }
        });
    }

    private class add_job extends AsyncTask<String,Void,JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on the background thread, so the network call inside Functions.add_job does not
            // block the UI.
            JSONObject json = f.add_job(sessionToken,cat,title,desc,requirement,qualification,how_to_apply,duedate,agency);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);
            // The reset comes first so the button is usable again for every outcome, including a
            // null reply, which leaves the screen as it was with no message.
            findViewById(R.id.add_jobRel).setEnabled(true);

            if (json != null) {

                try {
                    int success = json.getInt("success");
                    // The message is decrypted before success is checked, so a reply without
                    // "message" throws JSONException, which is only logged, and nothing is shown.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {

                        // The toast outlives this activity, which is finished so Back does not
                        // return to the job just confirmed.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        Intent i = new Intent(getApplicationContext(), JobsActivity.class);
                        startActivity(i);
                        finish();
                    }
                    else {
                        // On failure the user stays on this screen with the fields intact and can
                        // retry with the re-enabled button.
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
