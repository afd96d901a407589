/*
 * Checks the information and account tabs of the main screen. Each test logs in and starts
 * MainActivity on a drawer tab, given as the tab's index in a string. List screens are compared
 * with the server's seeded arrays. Actions are judged by the toast they end with and by the
 * server's data afterwards, and password and username changes are also confirmed by logging in
 * again through Functions.loginUser.
 */
package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.Functions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Business corner, announcements, help, share, feedback, change password and username. */
public class InfoTest extends AppTest {
    /**
     * Logs in, then opens MainActivity on the drawer tab with that index, for example "11" for
     * settings.
     */
    private MainActivity tab(String tab) throws Exception {
        login();
        return start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", tab));
    }

    private void type(MainActivity main, int id, String value) {
        ((EditText) main.findViewById(id)).setText(value);
    }

    /**
     * Clears earlier toasts so that an old one cannot end the wait. Then it clicks and returns the
     * latest toast once one has appeared.
     */
    private String toastAfter(MainActivity main, int button) throws Exception {
        ShadowToast.reset();
        main.findViewById(button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private JSONObject account() throws Exception {
        // The first account is the one the seeded demo login uses.
        return server.db.getJSONArray("accounts").getJSONObject(0);
    }

    private int loginSuccess(String username, String password) throws Exception {
        // Returns loginUser's "success" field: 1 when the login is accepted and 0 when it is
        // refused, as the tests below expect.
        return new Functions().loginUser(username, password).getInt("success");
    }

    @Test
    public void listsShowSeededEntries() throws Exception {
        // Pairs of a tab index and the name of its seeded array. Each list must have one row per
        // entry, and its last row's title must match the last entry, so the seeded order is kept.
        String[][] screens = {{"5", "business_corner"}, {"7", "announcements"}, {"12", "help"}};
        for (String[] screen : screens) {
            MainActivity main = tab(screen[0]);
            JSONArray seeded = server.db.getJSONArray(screen[1]);
            waitFor(() -> main.findViewById(R.id.list) != null
                    && ((ListView) main.findViewById(R.id.list)).getAdapter() != null);
            ListView list = (ListView) main.findViewById(R.id.list);
            assertEquals(seeded.length(), list.getAdapter().getCount());
            // The adapter's items are maps with the row's text under "title".
            Map<?, ?> last = (Map<?, ?>) list.getAdapter().getItem(seeded.length() - 1);
            assertEquals(seeded.getJSONObject(seeded.length() - 1).getString("title"), last.get("title"));
        }
    }

    @Test
    public void shareHandsDownloadAddressToShareSheet() throws Exception {
        MainActivity main = tab("9");
        waitFor(() -> main.findViewById(R.id.shareRel) != null);
        main.findViewById(R.id.shareRel).performClick();
        // The share button starts a chooser that wraps a SEND intent, whose text is Config's app
        // download address.
        Intent chooser = next(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(new Config().appDownloadUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackRefusedWhenEmptyAndRecordedWhenSent() throws Exception {
        MainActivity main = tab("10");
        waitFor(() -> main.findViewById(R.id.sendRel) != null);
        // An empty suggestion is refused on the device, and the server's feedback array stays
        // empty.
        assertEquals("Please enter your feedback or suggestion", toastAfter(main, R.id.sendRel));
        assertEquals(0, server.db.getJSONArray("feedback").length());

        type(main, R.id.suggestionTxt, "Add a dark theme");
        // Waiting for the toast makes sure the request has finished before the feedback array is
        // read. The expected cid "1" matches the business that login stored.
        toastAfter(main, R.id.sendRel);
        JSONObject recorded = server.db.getJSONArray("feedback").getJSONObject(0);
        assertEquals("Add a dark theme", recorded.getString("suggestion"));
        assertEquals("1", recorded.getString("cid"));
    }

    @Test
    public void passwordChangeNeedsCurrentPasswordAndAppliesToNextLogin() throws Exception {
        MainActivity main = tab("11");
        waitFor(() -> main.findViewById(R.id.passwordRel) != null);
        type(main, R.id.cpassTxt, "wrong");
        type(main, R.id.npassTxt, "fresh5678");
        type(main, R.id.cnpassTxt, "fresh5678");
        // A wrong current password leaves the stored password unchanged.
        assertEquals("Your current password is wrong.", toastAfter(main, R.id.passwordRel));
        assertEquals("demo1234", account().getString("password"));

        // Only the current password is typed again; the new-password fields keep their values from
        // the first try.
        type(main, R.id.cpassTxt, "demo1234");
        assertEquals("Your password has been changed.", toastAfter(main, R.id.passwordRel));
        // After the change, the old password is refused and the new one is accepted.
        assertEquals(0, loginSuccess("demo", "demo1234"));
        assertEquals(1, loginSuccess("demo", "fresh5678"));
    }

    @Test
    public void usernameChangeNeedsCurrentPasswordAndAppliesToNextLogin() throws Exception {
        MainActivity main = tab("11");
        waitFor(() -> main.findViewById(R.id.usernameRel) != null);
        type(main, R.id.ucpassTxt, "wrong");
        type(main, R.id.usernameTxt, "sunrise");
        type(main, R.id.cusernameTxt, "sunrise");
        assertEquals("Your current password is wrong.", toastAfter(main, R.id.usernameRel));
        // A wrong current password leaves the stored username unchanged.
        assertEquals("demo", account().getString("username"));

        type(main, R.id.ucpassTxt, "demo1234");
        assertEquals("Your username is now sunrise.", toastAfter(main, R.id.usernameRel));
        // After the change, the old username is refused and the new one logs in with the same
        // password.
        assertEquals(0, loginSuccess("demo", "demo1234"));
        assertEquals(1, loginSuccess("sunrise", "demo1234"));
    }
}
