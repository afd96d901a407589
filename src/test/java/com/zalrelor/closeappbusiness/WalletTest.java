/*
 * Checks the wallet: the balance and transaction list, a mobile-money top-up that is recorded as
 * unpaid and leaves the balance at GHS 100.00, and an empty amount refused before any payment is
 * recorded. topUp opens drawer item 6 and waits until the balance shows.
 */
package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.WalletActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class WalletTest extends AppTest {

    /** The top-up screen (drawer item 6) with the balance loaded. */
    private MainActivity topUp() throws Exception {
        login();
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "6"));
        // The null check comes first because findViewById returns null until the tab's layout is
        // in place.
        waitFor(() -> main.findViewById(R.id.balanceTxt) != null && text(main, R.id.balanceTxt).equals("GHS 100.00"));
        return main;
    }

    @Test
    public void walletShowsBalanceAndTransactions() throws Exception {
        login();
        final WalletActivity wallet = start(WalletActivity.class);
        final ListView list = wallet.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("GHS 100.00", text(wallet, R.id.balanceTxt));
        assertEquals(2, list.getAdapter().getCount());
        // Rows are maps, with the credit first and the debit second. 150 in minus 50 out matches
        // the balance of 100.
        Map<?, ?> credit = (Map<?, ?>) list.getAdapter().getItem(0), debit = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("Wallet top up", credit.get("desc"));
        assertEquals("+ GHS 150.00", credit.get("amount"));
        assertEquals("Advert: Christmas cakes", debit.get("desc"));
        assertEquals("- GHS 50.00", debit.get("amount"));
    }

    @Test
    public void topUpIsRecordedAndReportedNotPaid() throws Exception {
        final MainActivity main = topUp();
        ((TextView) main.findViewById(R.id.amountTxt)).setText("10");
        ((TextView) main.findViewById(R.id.momo_nameTxt)).setText("Sunrise Bakery");
        ((TextView) main.findViewById(R.id.momo_phoneTxt)).setText("0244123456");
        main.findViewById(R.id.topUpRel).performClick();
        waitFor(() -> text(main, R.id.statusTxt).contains("was not completed"));

        JSONArray payments = server.db.getJSONArray("payments");
        assertEquals(1, payments.length());
        // The entered 10 is stored with two decimals, as "10.00".
        assertEquals("10.00", payments.getJSONObject(0).getString("amount"));
        assertEquals("mobile_money", payments.getJSONObject(0).getString("vendor"));
        assertEquals("0244123456", payments.getJSONObject(0).getString("momo_phone"));
        assertEquals("unpaid", payments.getJSONObject(0).getString("status"));
        // An unpaid payment credits nothing, neither on screen nor in the server's wallet.
        assertEquals("GHS 100.00", text(main, R.id.balanceTxt));
        assertEquals("100.00", server.db.getJSONObject("wallet").getString("balance"));
    }

    @Test
    public void emptyAmountIsRefusedBeforeAnyRequest() throws Exception {
        MainActivity main = topUp();
        ((TextView) main.findViewById(R.id.momo_nameTxt)).setText("Sunrise Bakery");
        main.findViewById(R.id.topUpRel).performClick();
        assertEquals("Please enter an amount.", ShadowToast.getTextOfLatestToast());
        // No payment row exists, so the refusal came before any top-up was recorded.
        assertEquals(0, server.db.getJSONArray("payments").length());
    }
}
