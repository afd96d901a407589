/*
 * Builds the account settings screen with two separate forms, one for a new password and one for a
 * new username. Both send the session token, which is read from the local SQLiteHandler store when
 * the view is created. A tap on either row shows the shared progress bar and starts an AsyncTask
 * that passes the form's three values to the matching Functions method off the main thread. On
 * return the task hides the bar and shows the server's message, run through Functions.decrypt, as
 * a toast. It clears that form's fields only when success is 1.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login password and the login username. The server checks the current password and
 * the confirmation of each.
 */
public class SettingsFragment extends Fragment {
    /**
     * Shared by both forms and hidden by whichever task completes.
     */
    private ProgressBar bar;
    private EditText cpassTxt, npassTxt, cnpassTxt, ucpassTxt, usernameTxt, cusernameTxt;
    private Functions f;
    /**
     * Read once in onCreateView and sent by both tasks, so a session changed afterwards is only
     * picked up when the view is created again.
     */
    private String sessionToken;

    public SettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        SQLiteHandler db = new SQLiteHandler(getActivity());
        // getSession returns a map and the token is its "session" entry; this runs before either
        // click listener is attached, so both tasks always see it set.
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        cpassTxt = (EditText) view.findViewById(R.id.cpassTxt);
        npassTxt = (EditText) view.findViewById(R.id.npassTxt);
        cnpassTxt = (EditText) view.findViewById(R.id.cnpassTxt);
        ucpassTxt = (EditText) view.findViewById(R.id.ucpassTxt);
        usernameTxt = (EditText) view.findViewById(R.id.usernameTxt);
        cusernameTxt = (EditText) view.findViewById(R.id.cusernameTxt);

        RelativeLayout passwordRel = (RelativeLayout) view.findViewById(R.id.passwordRel);
        passwordRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                // The order is current password, new password, confirmation; doInBackground reads
                // them as params[0], params[1], params[2] and passes them on in that order.
                new change_password().execute(cpassTxt.getText().toString(), npassTxt.getText().toString(),
                        cnpassTxt.getText().toString());
            }
        });

        RelativeLayout usernameRel = (RelativeLayout) view.findViewById(R.id.usernameRel);
        usernameRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bar.setVisibility(View.VISIBLE);
                // Same order as the password form: current password, new username, confirmation of
                // the new username.
                new change_username().execute(ucpassTxt.getText().toString(), usernameTxt.getText().toString(),
                        cusernameTxt.getText().toString());
            }
        });

        return view;
    }

    private class change_password extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.change_password(sessionToken, params[0], params[1], params[2]);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // The fragment may have been detached while the request ran, and getActivity then
            // returns null, so the toast and field updates run only while isAdded holds; a null
            // reply only hides the bar.
            if (json != null && isAdded()) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // On failure the fields keep their text so the user can correct them, and the
                    // message is shown in both cases.
                    if (success == 1) {
                        cpassTxt.setText("");
                        npassTxt.setText("");
                        cnpassTxt.setText("");
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class change_username extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.change_username(sessionToken, params[0], params[1], params[2]);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null && isAdded()) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // The current password field is cleared too, so a later change needs it typed
                    // again.
                    if (success == 1) {
                        ucpassTxt.setText("");
                        usernameTxt.setText("");
                        cusernameTxt.setText("");
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
