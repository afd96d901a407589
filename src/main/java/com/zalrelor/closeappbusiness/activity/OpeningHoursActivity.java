/*
 * Displays the opening hours passed in the "opening_hrs" extra and lets the user record the hours
 * for a chosen weekday. The record click copies the day, from and to into fields and checks that
 * both times are non-empty. It then shows the progress bar and starts record_opening_hours, which
 * reads those same fields on its background thread. On success the server's hours text replaces
 * the display and the inputs are cleared; the server's message is toasted either way. The other
 * button opens the deletion screen and finishes this one.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the company's opening hours and records the hours of one more day. The recorded hours are
 * listed and deleted in DeleteOpeningHoursActivity.
 */
public class OpeningHoursActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    private ProgressBar bar;
    TextView openingHrsTxt;
    Spinner daySpinner;
    EditText fromTxt, toTxt;
    /**
     * Written on each record click just before the task starts; the task reads them here instead
     * of taking parameters.
     */
    int day;
    String from, to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening_hours);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        // Clears the current chatter, since no conversation is open on this screen.
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        // Only the session token is needed, and it is passed with this screen's server request.
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(OpeningHoursActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Back always starts MainActivity with no tab extra and finishes this screen.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Opening Hours");
        }

        openingHrsTxt = (TextView) findViewById(R.id.openingHrsTxt);
        // A missing extra is null, which showOpeningHours turns into the placeholder text.
        showOpeningHours(getIntent().getStringExtra("opening_hrs"));

        // days 1 (Monday) to 7 (Sunday)
        daySpinner = (Spinner) findViewById(R.id.daySpinner);
        // The array order must follow the day numbering, since the day sent is the spinner
        // position plus one.
        ArrayAdapter<String> days = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"});
        days.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(days);

        fromTxt = (EditText) findViewById(R.id.fromTxt);
        toTxt = (EditText) findViewById(R.id.toTxt);

        // record
        RelativeLayout recordRel = (RelativeLayout) findViewById(R.id.recordRel);
        recordRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For example, Sunday sits at position 6 and is sent as day 7.
                day = daySpinner.getSelectedItemPosition() + 1;
                from = fromTxt.getText().toString().trim();
                to = toTxt.getText().toString().trim();

                // Only emptiness is checked; any non-empty text is sent exactly as typed.
                if (from.isEmpty()) {
                    fromTxt.setError("Please enter the opening time");
                    fromTxt.requestFocus();
                } else if (to.isEmpty()) {
                    toTxt.setError("Please enter the closing time");
                    toTxt.requestFocus();
                } else {
                    // The bar is hidden again in onPostExecute whatever the outcome.
                    bar.setVisibility(View.VISIBLE);
                    new record_opening_hours().execute();
                }
            }
        });

        // list and delete the recorded hours
        RelativeLayout deleteRel = (RelativeLayout) findViewById(R.id.deleteRel);
        deleteRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), DeleteOpeningHoursActivity.class);
                startActivity(i);
                finish();
            }
        });
    }

    private void showOpeningHours(String opening_hrs) {
        // Whitespace-only text counts as no hours; otherwise the text is read as HTML, so its
        // markup is rendered rather than shown.
        if (opening_hrs != null && !opening_hrs.trim().isEmpty()) {
            openingHrsTxt.setText(Html.fromHtml(opening_hrs));
        } else {
            openingHrsTxt.setText("No opening hours on record");
        }
    }

    private class record_opening_hours extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.recordOpeningHours(sessionToken, day, from, to);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden first, so a null reply still ends the loading state.
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // Read before the success check so the message can be toasted in both cases; a
                    // missing key throws and skips the toast.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        // The returned "opening_hrs_txt" replaces the displayed text outright and
                        // goes through the same empty check and HTML rendering.
                        showOpeningHours(f.decrypt(json.getString("opening_hrs_txt")));
                        fromTxt.setText("");
                        toTxt.setText("");
                    }
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
