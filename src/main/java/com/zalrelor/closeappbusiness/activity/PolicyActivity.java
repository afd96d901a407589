/*
 * Shows the privacy policy page in a WebView and loads the policy URL from Config only when
 * Functions reports a network. A custom WebViewClient shows the progress bar from page start to
 * page finish and turns load errors into a toast. The back icon leads to the login screen.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;

@SuppressWarnings({"deprecation", "unchecked", "VisibilityModifier"})
public class PolicyActivity extends AppCompatActivity {
    private ProgressBar bar;
    // Created when the field is initialised, so it is ready for colorPrimary and networkAvailable
    // in onCreate.
    Functions f = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        if (getSupportActionBar() != null) {
            // Same custom back action bar as the other screens, but the back icon returns to
            // LoginActivity.
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Privacy Policy");
        }

        bar = (ProgressBar) findViewById(R.id.progressBar);

        WebView browser = (WebView) findViewById(R.id.webview);
        // A transparent background lets the layout behind the WebView show through.
        browser.setBackgroundColor(Color.TRANSPARENT);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Context context = getApplicationContext();
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown for each page load and hidden again in onPageFinished.
                bar.setVisibility(View.VISIBLE);

            }
            public void onPageFinished(WebView view, String url) {
                bar.setVisibility(View.GONE);
            }
        });

        // When offline, nothing is loaded and only a Snackbar reports it.
        if (!f.networkAvailable(getApplicationContext())) {
            Snackbar.make(getWindow().getDecorView().getRootView(),
                    "No internet connection", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        } else {
            browser.loadUrl(new Config().policyUrl());
        }
    }
}
