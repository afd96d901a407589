/*
 * Collects a title, a description and an image, then sends them as one multipart body to
 * Config.NEWSFEED_POST_URL from a background task. Picking an image goes through onActivityResult,
 * which stores the file path in image_path and shows a shrunken preview. The post button reads the
 * two text fields into title and desc only when it is pressed, and starts the upload only if all
 * three values are non-empty. A reply with success 1 opens MyNewsFeedsActivity and finishes this
 * screen; any other reply appears in a Snackbar.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.AndroidMultiPartEntity;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a news feed: a title, a description and an image picked on the device, sent as a multipart
 * upload. Success returns to the list of the business's news feeds.
 */
public class AddNewsFeedActivity extends AppCompatActivity {

    /**
     * Request code given to startActivityForResult and checked again in onActivityResult, so only
     * this activity's image pick is handled there.
     */
    private static final int PICK_IMAGE = 1;

    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    /**
     * image_path starts as an empty string rather than null, so the isEmpty check in the post
     * handler works before any image is picked; title and desc are set only when the post button
     * is pressed.
     */
    private String image_path = "", title, desc;
    private EditText titleTxt, descTxt;
    private ImageView imagePreview;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_news_feed);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        // Read once here and kept in a field, because the upload task reads sessionToken on its
        // background thread.
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(AddNewsFeedActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Back starts MyNewsFeedsActivity again and finishes this screen, rather than
                    // returning to whatever was below it on the stack.
                    Intent i = new Intent(getApplicationContext(), MyNewsFeedsActivity.class);
                    startActivity(i);
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Add News Feed");
        }

        titleTxt = (EditText) findViewById(R.id.titleTxt);
        descTxt = (EditText) findViewById(R.id.descTxt);
        imagePreview = (ImageView) findViewById(R.id.image);

        // choose image
        RelativeLayout pickImageRel = (RelativeLayout) findViewById(R.id.pickImageRel);
        pickImageRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any app that serves image content can answer this request; its choice comes back
                // to onActivityResult tagged with PICK_IMAGE.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Choose an image"), PICK_IMAGE);
            }
        });

        // post news feed
        RelativeLayout postRel = (RelativeLayout) findViewById(R.id.postRel);
        postRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is trimmed, so a field holding only spaces counts as empty and blocks
                // the post.
                title = titleTxt.getText().toString().trim();
                desc = descTxt.getText().toString().trim();

                if (title.isEmpty() || desc.isEmpty() || image_path.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please enter the title and the description, and choose an image.", Toast.LENGTH_LONG).show();
                } else {
                    // The bar is shown here and hidden at the start of onPostExecute, whatever the
                    // reply is.
                    bar.setVisibility(View.VISIBLE);
                    new post_newsfeed().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, another request code or a reply without a URI leaves image_path and
        // the preview as they were.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = f.imagePath(getApplicationContext(), data.getData());

            // When f.imagePath gives null, the earlier choice stays in image_path, or it stays
            // empty if there was none.
            if (path != null) {
                image_path = path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 keeps every eighth pixel in each direction, so a 4000x3000 photo
                // decodes to 500x375, a sixty-fourth of the memory. Only the preview is shrunk;
                // the upload sends the full file from image_path.
                options.inSampleSize = 8;
                Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
                imagePreview.setImageBitmap(bitmap);
            }
        }
    }

    private class post_newsfeed extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The constructor takes a progress listener, and this one ignores every progress
            // report.
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });
            try {
                // The image goes as a file part; the session token, title and description each
                // pass through f.encrypt before being added as text parts.
                entity.addPart("image", new FileBody(new File(image_path)));
                entity.addPart("id", new StringBody(f.encrypt(sessionToken)));
                entity.addPart("title", new StringBody(f.encrypt(title)));
                entity.addPart("desc", new StringBody(f.encrypt(desc)));
            } catch (UnsupportedEncodingException e) {
                // The exception text is returned in place of a server reply and reaches
                // onPostExecute like any other result.
                return e.toString();
            }
            return f.upload(Config.NEWSFEED_POST_URL, entity);
        }

        @Override
        protected void onPostExecute(String result) {

            bar.setVisibility(View.GONE);

            // When f.changeStringToJson gives null, the raw result string itself is shown in the
            // Snackbar below.
            JSONObject json = f.changeStringToJson(result);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // The message is decrypted before the branch, because both the success Toast
                    // and the failure Snackbar show it.
                    String message = f.decrypt(json.getString("message"));

                    if (success == 1) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        //finish this activity and go to my news feeds
                        Intent i = new Intent(getApplicationContext(), MyNewsFeedsActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Snackbar.make(getWindow().getDecorView().getRootView(), result, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        }
    }
}
