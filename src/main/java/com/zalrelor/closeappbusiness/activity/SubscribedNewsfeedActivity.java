/*
 * Loads the news feeds of the companies the logged-in business subscribes to and shows them in a
 * RecyclerView. onCreate reads the session token and company id, sets up the list and starts load
 * with the progress bar showing. load fetches the JSON on a background thread. onPostExecute
 * decrypts every field of each entry and collects NewsFeedItem objects in arraylist. Only then
 * does it attach a NewsFeedRecyclerViewAdapter, or it shows the topRel message when the array is
 * empty.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.NewsFeedItem;
import com.zalrelor.closeappbusiness.other.NewsFeedRecyclerViewAdapter;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every news feed of the companies the business is subscribed to.
 */
public class SubscribedNewsfeedActivity extends AppCompatActivity {
    /**
     * Filled once by load and handed to the adapter when it is created.
     */
    ArrayList<NewsFeedItem> arraylist = new ArrayList<NewsFeedItem>();
    NewsFeedRecyclerViewAdapter adapter;
    TextView mgsTxt;
    RelativeLayout topRel;
    RecyclerView list;
    private SQLiteHandler db;
    private Functions f;
    /**
     * userid is the session's cid and is stored into every item.
     */
    private String sessionToken, userid;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribed_newsfeed);
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        userid = user.get("cid");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            // The home screen finished itself when it opened this list, so back opens it again.
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText("News Feed");
        }

        list = (RecyclerView) findViewById(R.id.list);
        // A RecyclerView lays out nothing without a layout manager; LinearLayoutManager stacks the
        // items vertically.
        list.setLayoutManager(new LinearLayoutManager(this));
        // Shown before the request starts and hidden first thing in onPostExecute.
        bar.setVisibility(View.VISIBLE);
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.subscribed_newsfeed(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // On a null reply the bar goes away and neither the list nor the empty message
            // appears.
            if (json != null) {
                try {
                    // A missing "newsfeeds" key throws JSONException, which is caught below and
                    // leaves the screen blank.
                    JSONArray jArray = json.getJSONArray("newsfeeds");
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            // Each field comes encrypted; a missing key in any entry throws out of
                            // the loop, so no adapter is attached and nothing is listed.
                            String name = f.decrypt(json_data.getString("name"));
                            String image = f.decrypt(json_data.getString("image"));
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));
                            String id = f.decrypt(json_data.getString("id"));
                            String token = f.decrypt(json_data.getString("token"));
                            String subscribe = f.decrypt(json_data.getString("subscription"));

                            // The constructor order differs from the read order: name, title,
                            // desc, image, date, id, token, then the viewer's userid and the
                            // subscription value.
                            NewsFeedItem item = new NewsFeedItem(name, title, desc, image, date, id, token,
                                    userid, subscribe);
                            arraylist.add(item);
                        }
                        // Set once after the loop, so all entries appear together, in the order
                        // the server sent them.
                        adapter = new NewsFeedRecyclerViewAdapter(SubscribedNewsfeedActivity.this, arraylist);
                        list.setAdapter(adapter);
                    } else {
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText("No news feed from the companies you follow yet.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
