/*
 * Checks the business profile tab of the main screen and the screens opened from it: seeded values
 * and the map marker, the logged-out path to login, a failed load, edit validation and saving, the
 * logo upload and opening hours. profile() opens tab "1" and waits for the name to be filled in;
 * editProfile() goes on from there through the edit button. Several tests confirm a change twice,
 * once on screen and once by decrypting fields of the JSON that Functions.profileFragment returns
 * for the login session.
 */
package com.zalrelor.closeappbusiness;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zalrelor.closeappbusiness.activity.DeleteOpeningHoursActivity;
import com.zalrelor.closeappbusiness.activity.EditProfileActivity;
import com.zalrelor.closeappbusiness.activity.LoginActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.OpeningHoursActivity;
import com.zalrelor.closeappbusiness.activity.UpdateLogoActivity;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.OpeningHoursItem;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {
    /**
     * Filled by the map callback; the marker check polls it.
     */
    private GoogleMap map;

    private MainActivity profile() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "1"));
        // An empty name means the profile data has not yet been put into the view.
        waitFor(() -> !text(main, R.id.nameTxt).isEmpty());
        return main;
    }

    private EditProfileActivity editProfile() throws Exception {
        MainActivity main = profile();
        main.findViewById(R.id.editRel).performClick();
        return start(EditProfileActivity.class, next(main));
    }

    @Test
    public void profileShowsSeededDataAndMarker() throws Exception {
        login();
        MainActivity main = profile();
        assertEquals("Sunrise Bakery", text(main, R.id.nameTxt));
        assertEquals("0244123456", text(main, R.id.phoneTxt));
        assertTrue(text(main, R.id.openingHrsTxt).contains("Monday: 07:00 - 18:00"));
        assertEquals("12", text(main, R.id.subscribersTxt));
        assertEquals("Subscribers", text(main, R.id.subscribersDesc));
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("profile");
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        waitFor(() -> map != null && !map.getMarkers().isEmpty());
        assertEquals("Sunrise Bakery", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void editProfileLoggedOutWithServerUnreachableGoesToLogin() throws Exception {
        login();
        MainActivity main = profile();
        main.findViewById(R.id.editRel).performClick();
        Intent editIntent = next(main);
        // The edit intent is captured while still logged in. Only then is the login flag cleared
        // and the server made unreachable, so the edit screen starts with both conditions in
        // place.
        new SessionManager(context()).setLogin(false);
        unreachable();
        EditProfileActivity edit = start(EditProfileActivity.class, editIntent);
        waitFor(edit::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(edit).getComponent().getClassName());
        // The stored session value is gone once the app has moved to login.
        assertNull(new SQLiteHandler(context()).getSession().get("session"));
    }

    @Test
    public void profileWithoutCoordinatesSaysItCouldNotLoad() throws Exception {
        login();
        // Blanks the latitude of the first seeded account on the server; the toast is the only
        // visible sign that the profile failed to load.
        server.db.getJSONArray("accounts").getJSONObject(0).put("latitude", "");
        start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "1"));
        waitFor(() -> "Profile could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editProfileValidatesThenSaves() throws Exception {
        login();
        EditProfileActivity edit = editProfile();
        EditText about = edit.findViewById(R.id.aboutTxt);
        about.setText("");
        edit.findViewById(R.id.updateRel).performClick();
        // An empty about field sets an error on the field during the click itself.
        assertNotNull(about.getError());
        settle();
        // After settle, the lack of any toast shows that the empty form reported neither success
        // nor failure.
        assertNull(ShadowToast.getLatestToast());

        about.setText("Now baking gluten-free bread too.");
        edit.findViewById(R.id.updateRel).performClick();
        waitFor(() -> "Profile is successfully updated".equals(ShadowToast.getTextOfLatestToast()));
        // Opening the profile again shows the saved text, so the update went beyond the form.
        assertEquals("Now baking gluten-free bread too.", text(profile(), R.id.aboutTxt));
    }

    @Test
    public void editProfileRefusesMalformedPhonesAndWebsite() throws Exception {
        login();
        EditProfileActivity edit = editProfile();
        EditText phone = edit.findViewById(R.id.phoneTxt);
        EditText phone2 = edit.findViewById(R.id.phone2Txt);
        EditText website = edit.findViewById(R.id.websiteTxt);
        phone.setText("02441-23456");
        edit.findViewById(R.id.updateRel).performClick();
        assertNotNull(phone.getError());
        phone.setText("+233244123456");
        phone2.setText("call me");
        edit.findViewById(R.id.updateRel).performClick();
        assertNotNull(phone2.getError());
        phone2.setText("0208889990");
        website.setText("sunrise bakery");
        edit.findViewById(R.id.updateRel).performClick();
        assertNotNull(website.getError());
        website.setText("www.sunrisebakery.example");
        edit.findViewById(R.id.updateRel).performClick();
        waitFor(() -> "Profile is successfully updated".equals(ShadowToast.getTextOfLatestToast()));

        // the saved bare domain opens in a browser
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.sunrisebakery.example"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        // Registers an activity for this exact http view intent so that it resolves.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(browser, info);
        MainActivity main = profile();
        // With checkActivities on, starting an intent that nothing resolves throws, so a website
        // intent without the http scheme would fail here. The data check then compares the full
        // URI.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.websiteTxt).performClick();
        assertEquals(browser.getData(), next(main).getData());
        // Turned off again, so later starts need no registered resolver.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void newLogoReplacesTheOld() throws Exception {
        String session = login();
        Functions f = new Functions();
        // The logo URL from before the upload, kept for comparison.
        String old = f.decrypt(f.profileFragment(session).getString("logo"));
        File png = File.createTempFile("logo", ".png");
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
        Files.write(png.toPath(), bytes);

        EditProfileActivity edit = editProfile();
        edit.findViewById(R.id.changeLogoRel).performClick();
        UpdateLogoActivity activity = start(UpdateLogoActivity.class, next(edit));
        activity.findViewById(R.id.chooseRel).performClick();
        // The choose button starts a picker for a result. The test takes that intent straight from
        // the shadow and answers it with the temp file.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        activity.findViewById(R.id.uploadRel).performClick();
        waitFor(() -> activity.isFinishing());
        // The finishing screen returns to the main screen's tab "1", the profile.
        assertEquals("1", next(activity).getStringExtra("tab"));

        String logo = f.decrypt(f.profileFragment(session).getString("logo"));
        // The new logo must have a different URL, and the bytes served at that URL must match the
        // uploaded file exactly.
        assertTrue(!logo.equals(old));
        try (InputStream in = new URL(logo).openStream()) {
            assertArrayEquals(bytes, new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
        }
    }

    @Test
    public void addedHourIsListedAndDeletedOneGoes() throws Exception {
        String session = login();
        EditProfileActivity edit = editProfile();
        edit.findViewById(R.id.openingHrsRel).performClick();
        OpeningHoursActivity hours = start(OpeningHoursActivity.class, next(edit));
        ((Spinner) hours.findViewById(R.id.daySpinner)).setSelection(6);
        ((EditText) hours.findViewById(R.id.fromTxt)).setText("09:00");
        ((EditText) hours.findViewById(R.id.toTxt)).setText("13:00");
        hours.findViewById(R.id.recordRel).performClick();
        // Spinner position 6 is Sunday, as the listed text shows.
        waitFor(() -> text(hours, R.id.openingHrsTxt).contains("Sunday: 09:00 - 13:00"));

        hours.findViewById(R.id.deleteRel).performClick();
        DeleteOpeningHoursActivity delete = start(DeleteOpeningHoursActivity.class, next(hours));
        ListView list = delete.findViewById(R.id.list);
        // Seven rows are expected, with the new Sunday entry at position 6.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        View row = list.getAdapter().getView(6, null, list);
        // Rows in the delete list have no colon after the day, unlike the profile's opening-hours
        // text.
        assertEquals("Sunday 09:00 - 13:00", ((TextView) row.findViewById(R.id.nameTxt)).getText().toString());
        // The long-click is sent straight to the list's listener before the row's delete control
        // is tapped, the same order a user would follow.
        list.getOnItemLongClickListener().onItemLongClick(list, row, 6, 6);
        row.findViewById(R.id.delRel).performClick();
        // Waits until the adapter drops to 6 rows. After that, no remaining row and no stored
        // opening_hrs text may name Sunday.
        waitFor(() -> list.getAdapter().getCount() == 6);
        for (int i = 0; i < 6; i++) {
            assertTrue(!"Sunday".equals(((OpeningHoursItem) list.getAdapter().getItem(i)).getDay()));
        }
        Functions f = new Functions();
        assertTrue(!f.decrypt(f.profileFragment(session).getString("opening_hrs")).contains("Sunday"));
    }
}
