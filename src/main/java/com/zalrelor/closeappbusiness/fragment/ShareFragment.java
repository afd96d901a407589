/*
 * Inflates a screen with one row; a tap builds a plain-text ACTION_SEND intent carrying the
 * address from Config.appDownloadUrl and opens it through a chooser titled "Share the app via".
 */
package com.zalrelor.closeappbusiness.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Config;

/**
 * Shares the app's download address through the system's share sheet.
 */
public class ShareFragment extends Fragment {

    public ShareFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        RelativeLayout shareRel = (RelativeLayout) view.findViewById(R.id.shareRel);
        shareRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, new Config().appDownloadUrl());
                // createChooser makes the system show the app picker every time instead of going
                // straight to a default share target.
                startActivity(Intent.createChooser(share, "Share the app via"));
            }
        });

        return view;
    }
}
