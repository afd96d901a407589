/*
 * Runs the wallet top-up screen as a chain of AsyncTasks that share the fragment's fields. On
 * creation it reads the session token and starts load_balance. The top-up row copies the amount,
 * the vendor name and that vendor's inputs into fields, then starts initiate_payment, which reads
 * them off the main thread. When the server answers success 1, initiate_payment stores the
 * returned trans_id and starts payment_status, which shows the payment's state and runs
 * load_balance again. The progress bar stays visible across the chain until the step that ends it
 * hides the bar.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top up the wallet: shows the balance, asks for an amount and the payment vendor with that
 * vendor's fields, sends the payment request and then asks for the payment's state.
 */
public class TopUpWalletFragment extends Fragment {
    private SQLiteHandler db;
    private Functions f;
    /**
     * trans_id is written in initiate_payment's onPostExecute before payment_status, its only
     * reader, is started, and that order must be kept.
     */
    private String sessionToken, trans_id;
    /**
     * A snapshot of the form taken at tap time. doInBackground reads these fields instead of the
     * views, because views may only be touched on the main thread.
     */
    private String amount, vendor, momo_name, momo_phone, kuulpay_phone, kuulpay_token, kuulpay_pin, kuulpay_serial;
    private ProgressBar bar;
    private TextView balanceTxt, statusTxt;
    private EditText amountTxt, momo_nameTxt, momo_phoneTxt, kuulpay_phoneTxt, kuulpay_tokenTxt, kuulpay_pinTxt, kuulpay_serialTxt;
    private RadioGroup vendorGroup;

    public TopUpWalletFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_top_up_wallet, container, false);

        db = new SQLiteHandler(getActivity());
        HashMap<String, String> session = db.getSession();
        sessionToken = session.get("session");
        f = new Functions();

        bar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        balanceTxt = (TextView) rootView.findViewById(R.id.balanceTxt);
        statusTxt = (TextView) rootView.findViewById(R.id.statusTxt);
        amountTxt = (EditText) rootView.findViewById(R.id.amountTxt);
        momo_nameTxt = (EditText) rootView.findViewById(R.id.momo_nameTxt);
        momo_phoneTxt = (EditText) rootView.findViewById(R.id.momo_phoneTxt);
        kuulpay_phoneTxt = (EditText) rootView.findViewById(R.id.kuulpay_phoneTxt);
        kuulpay_tokenTxt = (EditText) rootView.findViewById(R.id.kuulpay_tokenTxt);
        kuulpay_pinTxt = (EditText) rootView.findViewById(R.id.kuulpay_pinTxt);
        kuulpay_serialTxt = (EditText) rootView.findViewById(R.id.kuulpay_serialTxt);

        // each vendor shows only the fields it needs
        final LinearLayout momoLayout = (LinearLayout) rootView.findViewById(R.id.momoLayout);
        final LinearLayout kuulpayLayout = (LinearLayout) rootView.findViewById(R.id.kuulpayLayout);
        vendorGroup = (RadioGroup) rootView.findViewById(R.id.vendorGroup);
        vendorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the checked vendor's layout is visible; any other checkedId, such as -1
                // when nothing is checked, hides both.
                momoLayout.setVisibility(checkedId == R.id.momoRadio ? View.VISIBLE : View.GONE);
                kuulpayLayout.setVisibility(checkedId == R.id.kuulpayRadio ? View.VISIBLE : View.GONE);
            }
        });

        RelativeLayout topUpRel = (RelativeLayout) rootView.findViewById(R.id.topUpRel);
        topUpRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amount = amountTxt.getText().toString().trim();
                // Only an empty amount is rejected here; any other text, such as "0" or "abc", is
                // sent as typed.
                if (amount.isEmpty()) {
                    Toast.makeText(getActivity(), "Please enter an amount.", Toast.LENGTH_LONG).show();
                    return;
                }
                // the fields of the vendor not chosen are sent empty
                boolean momo = vendorGroup.getCheckedRadioButtonId() == R.id.momoRadio;
                // Any state other than momoRadio checked, including no choice at all, counts as
                // kuulpay. Example: with kuulpayRadio checked, vendor is "kuulpay" and momo_name
                // and momo_phone are empty strings.
                vendor = momo ? "mobile_money" : "kuulpay";
                momo_name = momo ? momo_nameTxt.getText().toString().trim() : "";
                momo_phone = momo ? momo_phoneTxt.getText().toString().trim() : "";
                kuulpay_phone = momo ? "" : kuulpay_phoneTxt.getText().toString().trim();
                kuulpay_token = momo ? "" : kuulpay_tokenTxt.getText().toString().trim();
                kuulpay_pin = momo ? "" : kuulpay_pinTxt.getText().toString().trim();
                kuulpay_serial = momo ? "" : kuulpay_serialTxt.getText().toString().trim();

                bar.setVisibility(View.VISIBLE);
                // Clears the previous attempt's status so an old message is not read as this
                // request's result.
                statusTxt.setText("");
                // The bar stays visible after this call: initiate_payment hides it only when the
                // chain stops there, and otherwise payment_status hides it.
                new initiate_payment().execute();
            }
        });

        bar.setVisibility(View.VISIBLE);
        // The balance loads as soon as the view is built, using the same bar that any later
        // payment uses.
        new load_balance().execute();

        return rootView;
    }

    private class load_balance extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.wallet_balance(sessionToken);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // Shown with a "GHS " prefix; for example, a "25.00" returned by
                    // Functions.decrypt becomes "GHS 25.00".
                    balanceTxt.setText("GHS " + f.decrypt(json.getString("balance")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class initiate_payment extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.initiate_payment(sessionToken, amount, vendor, momo_name, momo_phone, kuulpay_phone, kuulpay_token, kuulpay_pin, kuulpay_serial);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // On a null reply, a success other than 1, or a JSON error, control falls through to
            // hide the bar; only success 1 leaves it visible for the next step.
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    String message = f.decrypt(json.getString("message"));
                    // Shown whatever success is, so a failed request also shows the server's
                    // message.
                    statusTxt.setText(message);

                    if (success == 1) {
                        // ask for the state of the payment just requested
                        trans_id = f.decrypt(json.getString("trans_id"));
                        new payment_status().execute();
                        // Returning skips the bar hide below, because payment_status hides the bar
                        // when it completes.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bar.setVisibility(View.GONE);
        }
    }

    private class payment_status extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            return f.payment_status(sessionToken, trans_id);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);

            if (json != null) {
                try {
                    // A missing "message" throws before the balance refresh, so in that case the
                    // balance shown stays as it was.
                    statusTxt.setText(f.decrypt(json.getString("message")));
                    // the balance shown follows what the server holds after the payment
                    new load_balance().execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
