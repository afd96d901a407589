/*
 * Sends feedback and a suggestion to the server. Tapping send reads both fields into instance
 * fields, and the send_feedback task then passes them to f.feedback on a background thread.
 * onPostExecute hides the progress bar, shows the server's decrypted message and clears the form
 * when the answer has success 1.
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
 * Sends the user's feedback and suggestion to the server. At least one of the two must be filled.
 */
public class FeedbackFragment extends Fragment {
    private ProgressBar bar;
    private EditText feedbackTxt, suggestionTxt;
    private Functions f;
    /**
     * feedback and suggestion are set by the click handler before the task starts and are read by
     * doInBackground, so they hold the values of the latest tap.
     */
    private String sessionToken, feedback, suggestion;

    public FeedbackFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        SQLiteHandler db = new SQLiteHandler(getActivity());
        sessionToken = db.getSession().get("session");
        f = new Functions();

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        feedbackTxt = (EditText) view.findViewById(R.id.feedbackTxt);
        suggestionTxt = (EditText) view.findViewById(R.id.suggestionTxt);

        RelativeLayout sendRel = (RelativeLayout) view.findViewById(R.id.sendRel);
        sendRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedback = feedbackTxt.getText().toString().trim();
                suggestion = suggestionTxt.getText().toString().trim();
                // Both values are trimmed, so a field of only spaces counts as empty; either one
                // alone is enough to send, and the other goes as an empty string.
                if (feedback.isEmpty() && suggestion.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter your feedback or suggestion", Toast.LENGTH_LONG).show();
                } else {
                    // Hidden again in onPostExecute, whatever the answer.
                    bar.setVisibility(View.VISIBLE);
                    new send_feedback().execute();
                }
            }
        });

        return view;
    }

    private class send_feedback extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.feedback(sessionToken, feedback, suggestion);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            // A null answer or a detached fragment skips everything below and leaves the typed
            // text in place.
            if (json != null && isAdded()) {
                try {
                    int success = json.getInt("success");
                    // The message is read before the success check, so it is shown on both
                    // outcomes; a missing message field throws, and then nothing is shown or
                    // cleared.
                    String message = f.decrypt(json.getString("message"));
                    // The form is cleared only once the server has recorded it.
                    if (success == 1) {
                        feedbackTxt.setText("");
                        suggestionTxt.setText("");
                    }
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
