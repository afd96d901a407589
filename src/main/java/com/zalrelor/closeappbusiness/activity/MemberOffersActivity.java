/*
 * Shows the offers of one member, chosen by the "id" extra of the starting intent. onCreate reads
 * the stored session token and numeric "cid", sets up a back-to-home action bar titled from the
 * "name" extra, shows the progress bar and starts load. load fetches the offers with the token and
 * member id on a worker thread. Back on the UI thread it decrypts each offer's fields into an
 * OfferItem, appends it to arraylist and binds the list through MemberOffersAdapter. An empty
 * array shows a message instead of the list.
 */
package com.zalrelor.closeappbusiness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.MemberOffersAdapter;
import com.zalrelor.closeappbusiness.other.OfferItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberOffersActivity extends AppCompatActivity {
    ArrayList<OfferItem> arraylist = new ArrayList<OfferItem>();
    MemberOffersAdapter adapter;
    Activity activity;
    TextView mgsTxt;
    RelativeLayout topRel;
    ListView list;
    String id;
    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    private String name,sessionToken;
    private ProgressBar bar;
    private double lat,lon;
    private int userid;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_offers);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(),"");
        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // cid is parsed to an int for the adapter; Integer.parseInt throws NumberFormatException
        // if the stored value is missing or not numeric.
        userid = Integer.parseInt(user.get("cid"));
        // Get intents
        Intent i = getIntent();
        // This local name shadows the field of the same name; if the extra is absent, string
        // concatenation makes the title read "null Offers".
        String name = i.getStringExtra("name");
        // id names the member whose offers are requested and is read later by load.doInBackground.
        id = i.getStringExtra("id");
        //Prepare action bar
        if(getSupportActionBar() != null) {
            // The colour string comes from f.colorPrimary(); Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon starts MainActivity and finishes this screen rather than
                    // popping the back stack.
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText(name+" Offers");
        }

        list = (ListView) findViewById(R.id.list);
        activity = this;
        // The bar is shown before the request and hidden first thing in onPostExecute, whatever
        // the reply.
        bar.setVisibility(View.VISIBLE);

        // The snackbar only warns; load still runs, and the reply handling decides what is shown.
        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }
        new load().execute();

    }

    /**
     * Fetches and renders the member's offers; it is started once per onCreate, so arraylist is
     * filled only once per screen.
     */
    private class load extends AsyncTask<String, Void , JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONObject json = f.member_offers(sessionToken, id);

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);
            try {
                // A null response only hides the bar, so neither the list nor the empty message
                // appears. A missing "offers" key is caught below and says so.
                if (json != null) {
                    JSONArray jArray = json.getJSONArray("offers");
                    // Only a non-empty array fills the list; an empty one reveals topRel with its
                    // message.
                    if ((jArray.length()) > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String fid = f.decrypt(json_data.getString("fid"));
                            // status, cid, user_type and subscription are decrypted and then
                            // parsed as ints; all other fields stay strings.
                            int status = Integer.parseInt(f.decrypt(json_data.getString("status")));
                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String date = f.decrypt(json_data.getString("date"));
                            String target = f.decrypt(json_data.getString("target"));
                            String name = f.decrypt(json_data.getString("name"));
                            String logo = f.decrypt(json_data.getString("logo"));
                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            String latitude = f.decrypt(json_data.getString("latitude"));
                            String longitude = f.decrypt(json_data.getString("longitude"));
                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            String token = f.decrypt(json_data.getString("id"));
                            // This id is the offer's decrypted "cid" and shadows the activity's id
                            // field inside the loop; the offer's own "id" field becomes token
                            // instead.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));

                            // OfferItem takes 26 values in this order. Swapping two String
                            // arguments still compiles but misplaces data, so this call must stay
                            // aligned with the constructor.
                            OfferItem item = new OfferItem(id,user_type,fid, title, desc, image, date, status_text, target, status, subscription, token, name, about, logo, region, town, landmark, opening_hrs, direction,ghana_post, latitude, longitude, website, phone, alt_phone);
                            arraylist.add(item);
                            // Each pass builds a new adapter over the same growing arraylist and
                            // sets it on the list, so the last one shows every offer; three offers
                            // create three adapters, and the third is kept.
                            adapter = new MemberOffersAdapter(userid,activity,getApplicationContext(),arraylist);
                            list.setAdapter(adapter);
                        }
                    }
                    else
                    {
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText("No offer on record yet.");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
                Snackbar.make(getWindow().getDecorView().getRootView(), "Offers could not be loaded.", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }

}
