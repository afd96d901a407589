/*
 * Loads the business wallet once, when the screen opens, and shows it. onCreate reads the session
 * token from the local database, sets up an action bar whose back icon returns to MainActivity,
 * finds the views and starts the load task. The task fetches the wallet on a background thread,
 * and onPostExecute fills in the balance and the transaction list, or a message, on the UI thread.
 * Every string taken from the answer is passed through f.decrypt before it is shown.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the wallet of the business: its balance and its transactions, credits and debits.
 */
public class WalletActivity extends AppCompatActivity {
    private Functions f;
    private SQLiteHandler db;
    private String sessionToken;
    private ProgressBar bar;
    private TextView balanceTxt, mgsTxt;
    ListView list;
    /**
     * Rows for the transaction list, one map per transaction with the keys date, desc and amount;
     * the load task appends to it and then binds it to list.
     */
    ArrayList<HashMap<String, String>> arraylist = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();
        f.resetChatter(getApplicationContext(), "");

        HashMap<String, String> user = db.getSession();
        // Read here, before load is started below, because doInBackground sends it with the wallet
        // request.
        sessionToken = user.get("session");

        // check if user is logged in
        f.CheckLogin(WalletActivity.this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // opened from the profile, which was finished
                    Intent i = new Intent(getApplicationContext(), MainActivity.class);
                    i.putExtra("tab", "1");
                    startActivity(i);
                    // finish() removes this screen, so it is not left behind the new MainActivity.
                    finish();
                }
            });
            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText("My Wallet");
        }

        bar = (ProgressBar) findViewById(R.id.progressBar);
        balanceTxt = (TextView) findViewById(R.id.balanceTxt);
        mgsTxt = (TextView) findViewById(R.id.mgsTxt);
        list = (ListView) findViewById(R.id.list);

        // Shown before the request starts; onPostExecute hides it first, whatever the answer.
        bar.setVisibility(View.VISIBLE);
        new load().execute();
    }

    private class load extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            // Runs off the UI thread; a null answer only hides the bar and leaves the screen
            // empty.
            return f.wallet(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    int success = json.getInt("success");
                    if (success == 1) {
                        // For example, a decrypted balance of "150.00" is shown as "GHS 150.00".
                        balanceTxt.setText("GHS " + f.decrypt(json.getString("balance")));

                        JSONArray jArray = json.getJSONArray("transactions");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject json_data = jArray.getJSONObject(i);
                                // Any type other than exactly "debit" counts as a credit below.
                                // For example, type "debit" with amount "20.00" becomes "- GHS
                                // 20.00", and "credit" with "5" becomes "+ GHS 5".
                                String type = f.decrypt(json_data.getString("type"));
                                HashMap<String, String> item = new HashMap<String, String>();
                                item.put("date", f.decrypt(json_data.getString("date")));
                                item.put("desc", f.decrypt(json_data.getString("desc")));
                                // debits are shown with a minus sign, credits with a plus sign
                                item.put("amount", (type.equals("debit") ? "- GHS " : "+ GHS ") + f.decrypt(json_data.getString("amount")));
                                arraylist.add(item);
                            }
                            // The two arrays pair up by position, so date, desc and amount fill
                            // the three text views of wallet_item in that order.
                            list.setAdapter(new SimpleAdapter(WalletActivity.this, arraylist, R.layout.wallet_item,
                                    new String[]{"date", "desc", "amount"}, new int[]{R.id.dateTxt, R.id.descTxt, R.id.amountTxt}));
                        } else {
                            // A successful answer with an empty transactions array shows this
                            // fixed text instead of a list, and the balance above is still set.
                            mgsTxt.setText("No transaction on record yet.");
                        }
                    } else {
                        // Any success value other than 1 shows the server's decrypted message;
                        // neither the balance nor the list is filled.
                        mgsTxt.setText(f.decrypt(json.getString("message")));
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field stops the filling where it occurs; if that
                    // happens inside the loop, the adapter is never set and no rows are shown.
                    e.printStackTrace();
                }
            }
        }
    }
}
