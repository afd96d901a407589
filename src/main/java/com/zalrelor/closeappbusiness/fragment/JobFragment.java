/*
 * Builds a job post and lets the business search candidates by category. onCreateView reads the
 * session token, fills the fixed agency spinner and starts load, which fills two parallel lists of
 * category ids and names and shows the names in the category spinner. NEXT checks only the title
 * and sends every field as a string extra to ConfirmJobActivity, so the other fields may be empty.
 * The search button passes the id of the selected category to search, which replaces the list with
 * the matching candidates.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.ConfirmJobActivity;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.JobCandidateAdapter;
import com.zalrelor.closeappbusiness.other.JobCandidateItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job post form: the category comes from the server, the rest is typed in, and the post is
 * confirmed on ConfirmJobActivity. The candidates of the chosen category can be searched here.
 */
public class JobFragment extends Fragment {
    /**
     * Parallel arrays indexed by the agency spinner position: position 0 sends id "1" with the
     * name "Direct Employer".
     */
    private static final String[] AGENCY_IDS = {"1", "2"};
    private static final String[] AGENCY_NAMES = {"Direct Employer", "Recruitment Agency"};

    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    /**
     * One progress bar is shared by load and search; each shows it before starting and hides it
     * when its answer arrives, whatever the answer.
     */
    private ProgressBar bar;

    private Spinner job_catSpinner, agencySpinner;
    private EditText titleTxt, descTxt, requirementTxt, qualificationTxt, how_to_applyTxt, duedateTxt;
    private ListView list;
    /**
     * cat_ids and cat_names are filled together by load in server order, so spinner position n
     * stands for cat_names[n] with id cat_ids[n].
     */
    private ArrayList<String> cat_ids = new ArrayList<String>();
    private ArrayList<String> cat_names = new ArrayList<String>();

    public JobFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();
        sessionToken = db.getSession().get("session");

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        job_catSpinner = (Spinner) view.findViewById(R.id.job_catSpinner);
        agencySpinner = (Spinner) view.findViewById(R.id.agencySpinner);
        titleTxt = (EditText) view.findViewById(R.id.titleTxt);
        descTxt = (EditText) view.findViewById(R.id.descTxt);
        requirementTxt = (EditText) view.findViewById(R.id.requirementTxt);
        qualificationTxt = (EditText) view.findViewById(R.id.qualificationTxt);
        how_to_applyTxt = (EditText) view.findViewById(R.id.how_to_applyTxt);
        duedateTxt = (EditText) view.findViewById(R.id.duedateTxt);
        list = (ListView) view.findViewById(R.id.list);

        agencySpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, AGENCY_NAMES));

        RelativeLayout nextRel = (RelativeLayout) view.findViewById(R.id.nextRel);
        nextRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleTxt.getText().toString().trim();
                if (title.isEmpty()) {
                    Toast.makeText(getActivity(), "Enter the job title", Toast.LENGTH_LONG).show();
                    return;
                }
                // The position is -1 while nothing is selected, for example before the categories
                // arrive or when none came back; cat and cat_name are then sent as empty strings.
                int cat = job_catSpinner.getSelectedItemPosition();
                int agency = agencySpinner.getSelectedItemPosition();

                Intent i = new Intent(getActivity(), ConfirmJobActivity.class);
                i.putExtra("cat", cat < 0 ? "" : cat_ids.get(cat));
                i.putExtra("cat_name", cat < 0 ? "" : cat_names.get(cat));
                i.putExtra("title", title);
                i.putExtra("desc", descTxt.getText().toString().trim());
                i.putExtra("requirement", requirementTxt.getText().toString().trim());
                i.putExtra("qualification", qualificationTxt.getText().toString().trim());
                i.putExtra("how_to_apply", how_to_applyTxt.getText().toString().trim());
                i.putExtra("duedate", duedateTxt.getText().toString().trim());
                // The agency spinner gets its two names before any click, so its position is 0 or
                // 1 and indexes both arrays.
                i.putExtra("agency", AGENCY_IDS[agency]);
                i.putExtra("agency_name", AGENCY_NAMES[agency]);
                startActivity(i);
            }
        });

        RelativeLayout searchRel = (RelativeLayout) view.findViewById(R.id.searchRel);
        searchRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cat = job_catSpinner.getSelectedItemPosition();
                // Without a selected category the tap does nothing and shows no message.
                if (cat >= 0) {
                    bar.setVisibility(View.VISIBLE);
                    // The chosen category's id becomes params[0] of search.
                    new search().execute(cat_ids.get(cat));
                }
            }
        });

        bar.setVisibility(View.VISIBLE);
        new load().execute();

        return view;
    }

    // Fills the category spinner from the server.
    private class load extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return f.job_categories(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null && isAdded()) {
                try {
                    // An answer without a categories array throws here and leaves the category
                    // spinner empty.
                    JSONArray jArray = json.getJSONArray("categories");
                    for (int i = 0; i < jArray.length(); i++) {
                        // Each category's id and name are appended in the same pass, which keeps
                        // the two lists aligned.
                        cat_ids.add(f.decrypt(jArray.getJSONObject(i).getString("id")));
                        cat_names.add(f.decrypt(jArray.getJSONObject(i).getString("name")));
                    }
                    job_catSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cat_names));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Lists the candidates of one job category.
    private class search extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // params[0] is the category id passed by the search button.
            return f.search_job_candidates(sessionToken, params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null && isAdded()) {
                try {
                    JSONArray jArray = json.getJSONArray("candidates");
                    ArrayList<JobCandidateItem> arraylist = new ArrayList<JobCandidateItem>();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject c = jArray.getJSONObject(i);
                        arraylist.add(new JobCandidateItem(f.decrypt(c.getString("userid")), f.decrypt(c.getString("name")),
                                f.decrypt(c.getString("pic")), f.decrypt(c.getString("phone")),
                                f.decrypt(c.getString("profile")), f.decrypt(c.getString("cv"))));
                    }
                    // The adapter is set before the empty check, so a search that finds nobody
                    // still clears the earlier candidates before the toast appears.
                    list.setAdapter(new JobCandidateAdapter(getActivity(), getActivity(), arraylist));
                    if (arraylist.isEmpty()) {
                        Toast.makeText(getActivity(), "No candidate found", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A field missing on any candidate drops the whole result; the adapter is
                    // never set and the previous list stays.
                    e.printStackTrace();
                }
            }
        }
    }
}
