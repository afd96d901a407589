/*
 * Drives the login, walkthrough, main screen, logout and legal pages end to end. Results are read
 * back from server.db's accounts, the app's shared preferences, its SQLite session, and the latest
 * toast. submit fills and sends the login form, waitFor holds a test until a condition becomes
 * true, and next gives the intent an activity started. Tests check both what the screen shows and
 * what the server recorded, such as the first account's session and push token.
 */
package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.LoginActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.SearchWalkThroughActivity;
import com.zalrelor.closeappbusiness.activity.PolicyActivity;
import com.zalrelor.closeappbusiness.activity.TermsActivity;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, terms of use, log out, push token, an unreachable server. */
public class AccountTest extends AppTest {
    /**
     * The tests treat the first account as the demo login; the assertions below expect its session
     * to be "" while nobody is logged in.
     */
    private JSONObject account() throws Exception {
        return server.db.getJSONArray("accounts").getJSONObject(0);
    }

    /**
     * A new LoginActivity is started on each call, so a second submit in one test does not see the
     * first one's field errors.
     */
    private LoginActivity submit(String username, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.usernameTxt)).setText(username);
        ((EditText) login.findViewById(R.id.passTxt)).setText(password);
        // fab is the login button; it validates both fields before anything is sent.
        login.findViewById(R.id.fab).performClick();
        return login;
    }

    @Test
    public void wrongPasswordShowsServerMessageAndStays() throws Exception {
        LoginActivity login = submit("demo", "wrong");
        // The toast comes only after the server answers, so the test waits before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong username or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // No following intent means the screen neither went on to the walkthrough nor opened
        // anything else.
        assertNull(next(login));
    }

    @Test
    public void unreachableServerSaysSoAndStopsTheSpinner() throws Exception {
        // Called before submitting, so the login request itself is the one that fails.
        unreachable();
        LoginActivity login = submit("demo", "demo1234");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not reach the server. Please try again.", ShadowToast.getTextOfLatestToast());
        // The progress bar must be hidden again after the failure, not left spinning.
        assertFalse(shown(login.findViewById(R.id.progressBar)));
        assertNull(next(login));
    }

    @Test
    public void emptyFieldShowsErrorAndSendsNothing() throws Exception {
        LoginActivity login = submit("", "demo1234");
        assertNotNull(((EditText) login.findViewById(R.id.usernameTxt)).getError());
        login = submit("demo", "");
        assertNotNull(((EditText) login.findViewById(R.id.passTxt)).getError());
        // Once pending work has run, the null toast and the still-empty session show that no
        // request was made.
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("", account().getString("session"));
    }

    @Test
    public void demoLoginGoesThroughWalkthroughToMainWithHeader() throws Exception {
        // The token is stored before login, so the main screen has one to send.
        push().onNewToken("push-1");
        LoginActivity login = submit("demo", "demo1234");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (started[0] = next(login)) != null);
        assertEquals(SearchWalkThroughActivity.class.getName(), started[0].getComponent().getClassName());

        SearchWalkThroughActivity walk = start(SearchWalkThroughActivity.class, started[0]);
        walk.findViewById(R.id.continueRel).performClick();
        Intent main = next(walk);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = start(MainActivity.class, main);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sunrise Bakery", ((TextView) header.findViewById(R.id.nameTxt)).getText().toString());
        assertEquals("0244123456", ((TextView) header.findViewById(R.id.phoneTxt)).getText().toString());
        ImageView logo = (ImageView) header.findViewById(R.id.imageView);
        // The logo image and the server-side push token both arrive later, so one wait covers
        // both.
        waitFor(() -> logo.getDrawable() != null && "push-1".equals(account().getString("push_token")));
    }

    @Test
    public void newTokenIsSentAgainAtNextMainScreen() throws Exception {
        login();
        start(MainActivity.class);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context());
        // The first main screen sends the stored token and sets sent_to_server to true; waiting
        // for that gives the reset after onNewToken something to undo.
        waitFor(() -> preferences.getBoolean("sent_to_server", false));
        push().onNewToken("push-2");
        // The default here is true, so the check passes only if false was actually written.
        assertFalse(preferences.getBoolean("sent_to_server", true));
        start(MainActivity.class);
        // The second main screen finds the flag false and sends again, so the server ends up with
        // the new token.
        waitFor(() -> "push-2".equals(account().getString("push_token")));
    }

    @Test
    public void logoutFromMenuReturnsToLoginAndNextStartAsks() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        // Logging out also clears the session the server holds.
        assertEquals("", account().getString("session"));

        assertFalse(new SessionManager(context()).isLoggedIn());
        LoginActivity login = start(LoginActivity.class);
        // With the login flag false, LoginActivity stays open and asks for credentials instead of
        // moving on.
        assertFalse(login.isFinishing());
        assertNull(next(login));
    }

    @Test
    public void logoutWithServerUnreachableClearsTheLocalSession() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        // The server becomes unreachable only after the main screen has loaded, so only the logout
        // call fails.
        unreachable();
        shadowOf(main).clickMenuItem(R.id.action_logout);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(main)) != null);
        assertEquals(LoginActivity.class.getName(), started[0].getComponent().getClassName());
        assertFalse(new SessionManager(context()).isLoggedIn());
        // The local session row is removed even though the server call failed.
        assertNull(new SQLiteHandler(context()).getSession().get("session"));
    }

    @Test
    public void loginAddressIsHttpsWithoutTheServerSetting() {
        // The closeapp.server property is cleared, so the check covers the login address built
        // when that property is absent.
        System.clearProperty("closeapp.server");
        assertTrue(new Config().loginUrl("demo", "demo1234").startsWith("https://"));
    }

    @Test
    public void termsAndPrivacyPagesLoadFromLoginAndBackReturns() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.termsTxt).performClick();
        TermsActivity terms = start(TermsActivity.class, next(login));
        WebView web = (WebView) terms.findViewById(R.id.webview);
        assertEquals(new Config().termsUrl(), shadowOf(web).getLastLoadedUrl());

        // The back control is in the action bar's custom view; it leads back to LoginActivity.
        terms.getSupportActionBar().getCustomView().findViewById(R.id.backhome).performClick();
        assertEquals(LoginActivity.class.getName(), next(terms).getComponent().getClassName());

        login.findViewById(R.id.policyTxt).performClick();
        PolicyActivity policy = start(PolicyActivity.class, next(login));
        assertEquals(new Config().policyUrl(), shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
