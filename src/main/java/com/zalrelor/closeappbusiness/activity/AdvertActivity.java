/*
 * Shows one advert taken from the Intent that opened it, and reports the view to the server when
 * the screen opens, using f.ad_clicked with the session token and the "token" extra. The title,
 * description and "more" text are rendered as HTML, and Picasso loads the image from the "image"
 * URL. The background reply is checked only for failure; in that case its decrypted message
 * appears in a Toast.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the advert handed in through the extras (image, token, title, desc, more) and records the
 * view on the server.
 */
public class AdvertActivity extends AppCompatActivity {
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken, ad_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        HashMap<String, String> user = db.getSession();
        // sessionToken and ad_token are both set here, before the task starts, because its
        // background thread reads these fields.
        sessionToken = user.get("session");

        // The same Intent is read again below for the text and image extras.
        Intent i = getIntent();
        ad_token = i.getStringExtra("token");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            // The home screen finished itself when it opened the advert, so back opens it again.
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Advert");
        }

        ImageView imageView = (ImageView) findViewById(R.id.image);
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        TextView descTxt = (TextView) findViewById(R.id.descTxt);
        TextView moreTxt = (TextView) findViewById(R.id.moreTxt);

        // Html.fromHtml turns markup in the extras into styled text, so tags show as formatting
        // rather than as raw text.
        titleTxt.setText(Html.fromHtml(i.getStringExtra("title")));
        descTxt.setText(Html.fromHtml(i.getStringExtra("desc")));
        moreTxt.setText(Html.fromHtml(i.getStringExtra("more")));
        Picasso.with(this).load(i.getStringExtra("image")).into(imageView);

        // Started last, after every field the task reads has been set.
        new ad_clicked().execute();
    }

    /**
     * Records that the advert was viewed. Only a failure is shown.
     */
    private class ad_clicked extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONObject json = f.ad_clicked(sessionToken, ad_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // A null reply is ignored, and success 1 shows nothing.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    if (success != 1) {
                        // The message is decrypted only on failure, since only then is it shown.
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
