package com.zalrelor.closeappbusiness.fragment;

import android.net.Uri;

import com.zalrelor.closeappbusiness.other.Functions;

import org.json.JSONObject;

/**
 * Lists the help entries from the server.
 */
public class HelpFragment extends EntriesFragment {
    public HelpFragment() {
        super("help");
    }

    @Override
    protected JSONObject entries(Functions f, String sessionToken) {
        return f.help(sessionToken);
    }

    // Hosts that want to hear from ProfileFragment implement this.
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
