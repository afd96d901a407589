/*
 * Lists the news feeds fetched with the signed-in account's session token. onCreate reads that
 * token and the "cid" string, sets up a back-to-home action bar and a tap target that opens
 * AddNewsFeedActivity, then starts load. load fetches the feeds on a worker thread. On the UI
 * thread it turns each decrypted entry into a NewsFeedItem carrying that cid, appends it to
 * arraylist and binds the list through NewsFeedAdapter. An empty array shows a message instead.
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
import com.zalrelor.closeappbusiness.other.NewsFeedAdapter;
import com.zalrelor.closeappbusiness.other.NewsFeedItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyNewsFeedsActivity extends AppCompatActivity {
    ArrayList<NewsFeedItem> arraylist = new ArrayList<NewsFeedItem>();
    NewsFeedAdapter adapter;
    Activity activity;
    TextView mgsTxt;
    RelativeLayout topRel;
    ListView list;
    String id;
    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    private String name,sessionToken,userid;
    private ProgressBar bar;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news_feeds);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(),"");
        bar = (ProgressBar) findViewById(R.id.progressBar);
        topRel = (RelativeLayout) findViewById(R.id.topRel);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");
        // cid is kept as a string here and passed unparsed into each NewsFeedItem.
        userid = user.get("cid");
        //Prepare action bar
        if(getSupportActionBar() != null) {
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
            TextView actionBarText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            actionBarText.setText("My News Feeds");
        }

        list = (ListView) findViewById(R.id.list);
        activity = this;
        bar.setVisibility(View.VISIBLE);

        // The snackbar only warns; load still runs, and a null reply later just hides the bar.
        if(!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
        }

        // Opening the add screen also finishes this one, so it is not left behind on the back
        // stack.
        RelativeLayout addNewsfeedRel = (RelativeLayout) findViewById(R.id.addNewsfeedRel);
        addNewsfeedRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),AddNewsFeedActivity.class);
                startActivity(i);
                finish();
            }
        });
        new load().execute();

    }

    private class load extends AsyncTask<String, Void , JSONObject> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            // Only the session token is sent; the request carries no cid.
            JSONObject json = f.my_newsfeed(sessionToken);

            return json;
        }

        protected void onPostExecute(JSONObject json) {

            bar.setVisibility(View.GONE);
            // A null reply only hides the bar, leaving both the list and the empty message hidden.
            try {
                if (json != null) {
                    JSONArray jArray = json.getJSONArray("newsfeeds");
                    if ((jArray.length()) > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));
                            String image = f.decrypt(json_data.getString("image"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));
                            // id and token are separate decrypted fields here, unlike the offers
                            // screen, where the item's "id" is used as the token.
                            String id = f.decrypt(json_data.getString("id"));
                            String token = f.decrypt(json_data.getString("token"));
                            String name = f.decrypt(json_data.getString("name"));
                            String subscription = f.decrypt(json_data.getString("subscription"));

                            // The eighth argument is the account's cid from the stored session,
                            // not a value from the reply.
                            NewsFeedItem item = new NewsFeedItem(name,title, desc, image, date, id,token, userid, subscription);
                            arraylist.add(item);
                            // A new adapter is built and set for every entry over the same growing
                            // list, so the last one shows them all.
                            adapter = new NewsFeedAdapter(activity,getApplicationContext(),arraylist);
                            list.setAdapter(adapter);
                        }
                    }
                    else
                    {
                        topRel.setVisibility(View.VISIBLE);
                        mgsTxt.setText("No news feed on record yet.");
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
