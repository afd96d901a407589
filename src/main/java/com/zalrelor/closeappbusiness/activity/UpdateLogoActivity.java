/*
 * Lets the company pick an image on the device and upload it as its logo. The choose button opens
 * a chooser for image content. onActivityResult turns the returned URI into a file path with
 * f.imagePath, keeps it in image_path and shows a reduced preview. The upload button refuses to
 * start until image_path is set. update_logo then posts a multipart body with the file and the
 * encrypted session token from a background thread and returns the response text. onPostExecute
 * parses that text, toasts the server's message and, on success, returns to MainActivity.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
 * Picks an image on the device and uploads it as the company's new logo.
 */
public class UpdateLogoActivity extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult to recognise the picker's reply.
     */
    private static final int PICK_IMAGE = 1;

    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    private ProgressBar bar;
    ImageView imagePreview;
    /**
     * Starts empty, which the upload click treats as no image chosen; only a non-null path from
     * imagePath replaces it.
     */
    String image_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_logo);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        // Clears the current chatter, since no conversation is open on this screen.
        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);

        HashMap<String, String> user = db.getSession();
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(UpdateLogoActivity.this);

        if (getSupportActionBar() != null) {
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
            TextView title = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            title.setText("Change Logo");
        }

        imagePreview = (ImageView) findViewById(R.id.image);

        // choose an image on the device
        RelativeLayout chooseRel = (RelativeLayout) findViewById(R.id.chooseRel);
        chooseRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "Choose logo"), PICK_IMAGE);
            }
        });

        // upload the chosen image
        RelativeLayout uploadRel = (RelativeLayout) findViewById(R.id.uploadRel);
        uploadRel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // trim() means a path of only spaces also counts as unset.
                if (image_path.trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please choose an image for the logo.", Toast.LENGTH_LONG).show();
                } else {
                    bar.setVisibility(View.VISIBLE);
                    new update_logo().execute();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a reply with no URI leaves the earlier choice
        // and preview in place.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = f.imagePath(getApplicationContext(), data.getData());

            // If the URI cannot be turned into a path, nothing changes and no message is shown.
            if (path != null) {
                image_path = path;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Shrinks each side by 8 when decoding, so a 4000x3000 image previews at about
                // 500x375; the full file is still the one uploaded.
                options.inSampleSize = 8;
                final Bitmap bitmap = BitmapFactory.decodeFile(image_path, options);
                imagePreview.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Uploads the chosen file and returns the raw response text, or the exception text when a part
     * cannot be built.
     */
    private class update_logo extends AsyncTask<Void, Integer, String> {

        @Override
        protected String doInBackground(Void... params) {
            AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                    new AndroidMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                        }
                    });
            try {
                // The file goes under the part name "image" and the encrypted session token under
                // "id".
                entity.addPart("image", new FileBody(new File(image_path)));
                entity.addPart("id", new StringBody(f.encrypt(sessionToken)));
            } catch (UnsupportedEncodingException e) {
                // The exception text becomes the result and goes through the same handling in
                // onPostExecute as a server response.
                return e.toString();
            }
            return f.upload(Config.UPDATE_LOGO_URL, entity);
        }

        @Override
        protected void onPostExecute(String result) {

            bar.setVisibility(View.GONE);

            // When this gives null, the else branch toasts the raw result text instead.
            JSONObject json = f.changeStringToJson(result);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));

                    // Shown for success and failure alike, before any navigation.
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    if (success == 1) {
                        // back to the profile, which loads the new logo
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        // Tab "1" chooses which screen MainActivity opens, and finishing keeps the
                        // upload screen off the back stack.
                        i.putExtra("tab", "1");
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
}
