/*
 * Loads the company's adverts once on start. Each of the KEYS fields of every advert is decrypted
 * into a HashMap, and the maps are shown in a ListView through AdvertAdapter. Each row shows the
 * advert's text, amounts, status, date, target and image. Delete is always offered; resume appears
 * only for status "2". Both buttons call open, which copies the row's fields into extras, starts
 * the chosen screen and finishes this one.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the company's adverts. Each row opens DeleteAdvertActivity, and a paused one also
 * ResumeAdvertActivity, with the advert's details as extras.
 */
public class AdvertsActivity extends AppCompatActivity {
    /**
     * Every advert object must hold all twelve keys. getString throws JSONException on a missing
     * key, which ends the loop before the adapter is set.
     */
    private static final String[] KEYS = {"title", "image", "desc", "website", "more", "amount", "balance",
            "status", "status_text", "date", "id", "target"};

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;
    ListView list;
    /**
     * One map per advert, in the order the server sent them; a map's index is its list position.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adverts);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(AdvertsActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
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
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("My Adverts");
        }

        list = (ListView) findViewById(R.id.list);

        bar.setVisibility(View.VISIBLE);
        // The bar is hidden again at the start of onPostExecute.
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return f.adverts(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before parsing, so a null reply or a parse error still clears it.
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    JSONArray jArray = json.getJSONArray("adverts");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        HashMap<String, String> advert = new HashMap<String, String>();
                        for (String key : KEYS) {
                            advert.put(key, f.decrypt(json_data.getString(key)));
                        }
                        arraylist.add(advert);
                    }
                    // The adapter is set only after every advert is parsed; an empty array still
                    // gets an adapter with zero rows, plus the Toast below.
                    list.setAdapter(new AdvertAdapter());
                    if (arraylist.isEmpty()) {
                        Toast.makeText(getApplicationContext(), "No advert on record yet.", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class AdvertAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return arraylist.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return arraylist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because the rows have no other id here.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused as it is, so every text, visibility and listener below is
            // set again to overwrite the previous advert's values.
            if (view == null) {
                view = LayoutInflater.from(AdvertsActivity.this).inflate(R.layout.advert_item, parent, false);
            }
            // Final so that the click listeners capture this row's own map.
            final HashMap<String, String> advert = arraylist.get(position);

            ((TextView) view.findViewById(R.id.titleTxt)).setText(Html.fromHtml(advert.get("title")));
            ((TextView) view.findViewById(R.id.descTxt)).setText(Html.fromHtml(advert.get("desc")));
            ((TextView) view.findViewById(R.id.amountTxt)).setText("GHS " + advert.get("amount") + ", balance GHS " + advert.get("balance"));
            ((TextView) view.findViewById(R.id.statusTxt)).setText(advert.get("status_text"));
            ((TextView) view.findViewById(R.id.dateTxt)).setText(advert.get("date"));
            ((TextView) view.findViewById(R.id.targetTxt)).setText(advert.get("target"));
            Picasso.with(AdvertsActivity.this).load(advert.get("image")).into((ImageView) view.findViewById(R.id.image));

            // only a paused advert (status 2) can be resumed
            RelativeLayout resumeRel = (RelativeLayout) view.findViewById(R.id.resumeRel);
            // Visibility is set in both directions, because a recycled row may have shown a paused
            // advert before.
            resumeRel.setVisibility(advert.get("status").equals("2") ? View.VISIBLE : View.GONE);
            resumeRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(ResumeAdvertActivity.class, advert);
                }
            });

            RelativeLayout deleteRel = (RelativeLayout) view.findViewById(R.id.deleteRel);
            deleteRel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(DeleteAdvertActivity.class, advert);
                }
            });

            return view;
        }
    }

    // Both screens read the same extras; "status" carries the status text.
    private void open(Class<?> screen, HashMap<String, String> advert) {
        Intent i = new Intent(getApplicationContext(), screen);
        // Every key except status and status_text is copied under its own name; the numeric status
        // code itself is not passed on.
        for (String key : new String[]{"title", "image", "desc", "website", "more", "amount", "balance", "date", "id", "target"}) {
            i.putExtra(key, advert.get(key));
        }
        i.putExtra("status", advert.get("status_text"));
        startActivity(i);
        // Finishing removes the list from the back stack, so the opened screen does not return to
        // it through back.
        finish();
    }
}
