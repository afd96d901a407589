/*
 * Shows a static walkthrough page that loads no data; its only logic is leaving. Both the bar's
 * back arrow and the continue area call openMain, which starts MainActivity and finishes this
 * screen, so the walkthrough is not kept behind the main screen.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;

/**
 * The screen a fresh login lands on: a short explanation of search, then on to MainActivity.
 */
public class SearchWalkThroughActivity extends AppCompatActivity {
    /**
     * Used here only for the action bar colour.
     */
    Functions f = new Functions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_walk_through);

        // With no action bar in the theme this is null, so the custom back arrow is never set up
        // and continue is the only way on.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMain();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("Welcome");
        }

        RelativeLayout continueRel = (RelativeLayout) findViewById(R.id.continueRel);
        continueRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain();
            }
        });
    }

    // Both the back button and continue go on to the main screen; login is not on the back stack.
    private void openMain() {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
        finish();
    }
}
