/*
 * Shows one news feed post from the launching Intent's extras (title, description, date and an
 * optional image) and lets the user delete it. The delete button first checks connectivity through
 * f.networkAvailable, then starts delete_newsfeed with the stored session token and the post id.
 * On success the result handler hides the bottom controls and writes a confirmation into mgsTxt.
 * The action bar's back view leads to MyNewsFeedsActivity and the cancel button to MainActivity,
 * each finishing this screen.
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

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteNewsFeedActivity extends AppCompatActivity {

    private SQLiteHandler db;
    private SessionManager session;
    private Functions f;
    /**
     * id comes from the "id" extra and is sent by delete_newsfeed; sessionToken is read from the
     * local session store in onCreate.
     */
    private String sessionToken, name, id;
    private ProgressBar bar;
    private ImageView imageView;
    private TextView mgsTxt, titleTxt, dateTxt, descTxt;
    private RelativeLayout bottomRel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_news_feed);
        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        sessionToken = db.getSession().get("session");

        Intent i = getIntent();

        if(getSupportActionBar() != null ) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);

            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);

            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), MyNewsFeedsActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Delete news feed");
        }

        mgsTxt = (TextView) DeleteNewsFeedActivity.this.findViewById(R.id.mgsTxt);

        titleTxt = (TextView) DeleteNewsFeedActivity.this.findViewById(R.id.titleTxt);
        dateTxt = (TextView) DeleteNewsFeedActivity.this.findViewById(R.id.dateTxt);
        descTxt = (TextView) DeleteNewsFeedActivity.this.findViewById(R.id.descTxt);
        imageView = (ImageView) DeleteNewsFeedActivity.this.findViewById(R.id.image);

        id = i.getStringExtra("id");
        String title = i.getStringExtra("title");
        String desc = i.getStringExtra("desc");
        String image = i.getStringExtra("image");
        String date = i.getStringExtra("date");

        titleTxt.setText(Html.fromHtml(title));
        descTxt.setText(Html.fromHtml(desc));
        dateTxt.setText(Html.fromHtml(date));
        // An empty or whitespace-only image value hides the view instead of loading it; for
        // example " " trims to "", so the ImageView is set to GONE and takes no layout space.
        if(!image.trim().isEmpty()) {
            Picasso.with(getApplicationContext()).load(image).into(imageView);
        }else {
            imageView.setVisibility(View.GONE);
        }



        RelativeLayout cancelRel = (RelativeLayout) DeleteNewsFeedActivity.this.findViewById(R.id.cancelRel);
        cancelRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes to MainActivity, not to the list screen the action bar's back view
                // opens.
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        RelativeLayout delRel = (RelativeLayout) DeleteNewsFeedActivity.this.findViewById(R.id.delRel);
        delRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Shown first and hidden at once if offline, so it stays visible only while the
                // task runs.
                bar.setVisibility(View.VISIBLE);

                // When offline, a Snackbar is shown and no task is started.
                if (!f.networkAvailable(getApplicationContext())) {
                    Snackbar.make(getWindow().getDecorView().getRootView(), "No internet connection", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    bar.setVisibility(View.GONE);
                } else {
                    // A new task per click, since an AsyncTask instance runs only once.
                    new delete_newsfeed().execute();
                }


            }
        });

        // Hidden on success so the delete button cannot be pressed again for a post that is
        // already gone.
        bottomRel = (RelativeLayout) DeleteNewsFeedActivity.this.findViewById(R.id.bottomRel);

    }
    private class delete_newsfeed extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on AsyncTask's worker thread.
            JSONObject json = f.delete_newsfeed(sessionToken, id);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // Hidden on every outcome, including a null result.
            bar.setVisibility(View.GONE);

            try {
                if (json != null) {
                    // Reads an int "success" and a "message" passed through f.decrypt; a missing
                    // key throws JSONException, caught below, so only the bar is hidden.
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    // On success the controls are hidden, the returned message appears in a
                    // Snackbar, and mgsTxt gets a fixed confirmation in the primary color;
                    // otherwise only the message is shown and the controls stay for another try.
                    if (success == 1) {
                        bottomRel.setVisibility(View.GONE);
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        mgsTxt.setText("News feed successfully deleted.");
                        mgsTxt.setTextColor(Color.parseColor(f.colorPrimary()));

                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


}
