/*
 * Adds a service in two steps. Categories are loaded into the first spinner on start; choosing a
 * category loads its services into the second spinner; the add button sends the chosen category
 * and service. Each id list runs parallel to a name list whose index matches the spinner position,
 * with a prompt at index 0 that carries an empty id. Each network call runs in its own AsyncTask
 * and shows the progress bar until its onPostExecute hides it. A reply with success 1 opens
 * MyServicesActivity and finishes this screen; other replies appear in a Snackbar.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a service: a category is chosen first, then one of that category's services. The first
 * entry of each spinner is a prompt, so position 0 means nothing is chosen.
 */
public class AddServiceActivity extends AppCompatActivity {
    private Functions f;
    private SQLiteHandler db;
    /**
     * category is set when a category is picked and service when the add button is pressed;
     * load_services and add_service read them on their background threads.
     */
    private String sessionToken, category, service;
    private ProgressBar bar;
    private Spinner categorySpinner, serviceSpinner;
    /**
     * category_ids.get(i) is the id of the name at category_names.get(i) and at spinner position
     * i; both lists must always grow together.
     */
    ArrayList<String> category_ids = new ArrayList<String>();
    ArrayList<String> category_names = new ArrayList<String>();
    /**
     * Same pairing for services; clearServices resets both lists to just the prompt.
     */
    ArrayList<String> service_ids = new ArrayList<String>();
    ArrayList<String> service_names = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_service);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(AddServiceActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MyServicesActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Add Service");
        }

        categorySpinner = (Spinner) findViewById(R.id.categorySpinner);
        serviceSpinner = (Spinner) findViewById(R.id.serviceSpinner);

        // The prompt goes in before load_categories runs, so the spinner shows something while
        // loading and the server's categories land at positions 1 and up.
        category_ids.add("");
        category_names.add("Choose a category");
        categorySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, category_names));
        // Must run after serviceSpinner is found, because clearServices sets that spinner's
        // adapter.
        clearServices();

        // a chosen category loads its services
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every selection, position 0 included, empties the service list first, so a
                // service from a previously chosen category cannot stay selected.
                clearServices();
                if (position > 0) {
                    // For example, with categories A and B loaded after the prompt, position 2
                    // gives category_ids.get(2), the id of B.
                    category = category_ids.get(position);
                    bar.setVisibility(View.VISIBLE);
                    new load_services().execute();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        RelativeLayout add_serviceRel = (RelativeLayout) findViewById(R.id.add_serviceRel);
        add_serviceRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = serviceSpinner.getSelectedItemPosition();
                // Position 0 is the prompt and -1 means nothing is selected, so both are rejected.
                if (position <= 0) {
                    Toast.makeText(getApplicationContext(), "Please choose a service.", Toast.LENGTH_LONG).show();
                } else {
                    // Because the lists are parallel, this gives the id of the service name the
                    // user sees.
                    service = service_ids.get(position);
                    bar.setVisibility(View.VISIBLE);
                    new add_service().execute();
                }
            }
        });

        // The categories are fetched last, after every listener has been attached.
        bar.setVisibility(View.VISIBLE);
        new load_categories().execute();
    }

    /**
     * Resets the services to the prompt alone and gives the spinner a fresh adapter, which puts
     * the selection back at position 0. It runs at startup and again on every category selection.
     */
    private void clearServices() {
        service_ids.clear();
        service_names.clear();
        service_ids.add("");
        service_names.add("Choose a service");
        serviceSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, service_names));
    }

    private class load_categories extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.service_categories(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // A reply without "categories" throws JSONException and leaves only the
                    // prompt; each id and name is passed through f.decrypt and appended in the
                    // same order, so the pairing holds.
                    JSONArray jArray = json.getJSONArray("categories");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        category_ids.add(f.decrypt(json_data.getString("id")));
                        category_names.add(f.decrypt(json_data.getString("name")));
                    }
                    // Setting a new adapter over the grown list makes the spinner show the
                    // appended categories.
                    categorySpinner.setAdapter(new ArrayAdapter<String>(AddServiceActivity.this, android.R.layout.simple_spinner_dropdown_item, category_names));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class load_services extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.load_services(sessionToken, category);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // Services are appended after the prompt that clearServices left, so position
                    // 1 is the first service.
                    JSONArray jArray = json.getJSONArray("services");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        service_ids.add(f.decrypt(json_data.getString("id")));
                        service_names.add(f.decrypt(json_data.getString("name")));
                    }
                    serviceSpinner.setAdapter(new ArrayAdapter<String>(AddServiceActivity.this, android.R.layout.simple_spinner_dropdown_item, service_names));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class add_service extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Both the category id and the service id are sent, as they stood when the add button
            // was pressed.
            return f.add_service(sessionToken, category, service);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            // On a null reply the bar is hidden and nothing else changes.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        //finish this activity and go to my services
                        Intent i = new Intent(getApplicationContext(), MyServicesActivity.class);
                        startActivity(i);
                        finish();
                    } else {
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
