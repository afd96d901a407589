/*
 * A base for list screens that fetch entries from the server and show each one as a title over its
 * text. onCreateView reads the session token, shows the progress bar and starts load. The load
 * task's background step calls the subclass's entries method, and onPostExecute turns the array
 * named by key into two-line rows or toasts the server's message. Subclasses supply only the key
 * and the server call.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A list of entries from the server, each shown as its title over its text: the business corner,
 * announcements and help screens.
 */
public abstract class EntriesFragment extends Fragment {
    /**
     * Name of the JSON array read from the answer; the subclasses pass "announcements",
     * "business_corner" or "help".
     */
    private final String key;
    private ProgressBar bar;
    private ListView list;
    private Functions f;
    private String sessionToken;

    /**
     * Package-private, so only classes in this package can extend it with their key.
     */
    EntriesFragment(String key) {
        this.key = key;
    }

    // The server call that answers the entries under key.
    protected abstract JSONObject entries(Functions f, String sessionToken);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entries, container, false);

        SQLiteHandler db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (ListView) view.findViewById(R.id.list);

        bar.setVisibility(View.VISIBLE);
        new load().execute();

        return view;
    }

    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs on a background thread, so entries implementations must not touch views.
            JSONObject json = entries(f, sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // isAdded covers a fragment that left its activity before the answer came back, when
            // getActivity would give null.
            if (json != null && isAdded()) {
                try {
                    if (json.getInt("success") == 1) {
                        // Each entry shows its title over its text.
                        JSONArray entries = json.getJSONArray(key);
                        // A new row list is built for each answer and bound with a new adapter, so
                        // rows never pile up across loads.
                        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < entries.length(); i++) {
                            JSONObject entry = entries.getJSONObject(i);
                            HashMap<String, String> row = new HashMap<String, String>();
                            row.put("title", f.decrypt(entry.getString("title")));
                            row.put("desc", f.decrypt(entry.getString("desc")));
                            rows.add(row);
                        }
                        list.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                                new String[]{"title", "desc"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    } else {
                        String message = f.decrypt(json.getString("message"));
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed answer stops the loop before the adapter is set, so the list
                    // keeps whatever it showed before, which is nothing on the first load.
                    e.printStackTrace();
                }
            }
        }
    }
}
