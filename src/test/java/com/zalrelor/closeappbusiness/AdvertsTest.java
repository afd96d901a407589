/*
 * Exercises the advert flow end to end. It fills the advert form in MainActivity, confirms and
 * pays on ConfirmAdvertActivity, then lists, resumes and deletes adverts on AdvertsActivity. form
 * sets main and png for later steps. row returns an advert's map from the list adapter and also
 * leaves its row view in rowView, so tests call row before clicking that row's controls. The image
 * the form picks is compared byte for byte with what the listed advert's URL serves.
 */
package com.zalrelor.closeappbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.AdvertsActivity;
import com.zalrelor.closeappbusiness.activity.ConfirmAdvertActivity;
import com.zalrelor.closeappbusiness.activity.DeleteAdvertActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.ResumeAdvertActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdvertsTest extends AppTest {
    /**
     * Set by form; confirm and the validation test read it, since it is the activity that received
     * the picked image.
     */
    private MainActivity main;
    /**
     * Kept so the uploaded image can be compared with the bytes written here.
     */
    private File png;
    /** The row view of the advert that row() found last. */
    private View rowView;

    /** The advert form (drawer item 4) filled in with a picked image and target 1. */
    private View form(String amount, String website) throws Exception {
        login();
        // The tab extra "4" opens the advert form directly; its fragment appears under the tag
        // "advert" only after a while, hence the wait.
        main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "4"));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("advert") != null);
        View form = main.getSupportFragmentManager().findFragmentByTag("advert").getView();
        ((TextView) form.findViewById(R.id.amountTxt)).setText(amount);
        ((TextView) form.findViewById(R.id.titleTxt)).setText("Wedding cakes");
        ((TextView) form.findViewById(R.id.descTxt)).setText("Three-tier cakes made to order.");
        ((TextView) form.findViewById(R.id.websiteTxt)).setText(website);
        png = File.createTempFile("advert", ".png");
        // The image bytes are written to a temporary file so the picker result can carry a real
        // file URI.
        Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        form.findViewById(R.id.pickImageRel).performClick();
        // The pick click starts an activity; answering it with RESULT_OK and the file URI plays
        // the picker's part, so the form gets the image without any picker app.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        return form;
    }

    /** NEXT on the filled form, then its confirm screen. */
    private ConfirmAdvertActivity confirm(String amount, String website) throws Exception {
        form(amount, website).findViewById(R.id.nextRel).performClick();
        // The intent that NEXT started carries the form's values to the confirm screen.
        return start(ConfirmAdvertActivity.class, next(main));
    }

    /** The listed advert with that title (its decrypted fields), or null. */
    @SuppressWarnings("unchecked")
    private Map<String, String> row(AdvertsActivity adverts, String title) throws Exception {
        final ListView list = adverts.findViewById(R.id.list);
        // The adapter is set only once the adverts have loaded, so lookups wait for it.
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Map<String, String> advert = (Map<String, String>) list.getAdapter().getItem(i);
            if (advert.get("title").equals(title)) {
                // Passing a null view builds a fresh row, which the tests then click.
                rowView = list.getAdapter().getView(i, null, list);
                return advert;
            }
        }
        // Returning null lets tests assert that an advert is gone.
        return null;
    }

    @Test
    public void advertWithWebsiteIsConfirmedPaidAndListed() throws Exception {
        final ConfirmAdvertActivity confirm = confirm("20", "https://sunrise.example");
        // Target 1 from the form is shown as "Near Me".
        assertEquals("Near Me", text(confirm, R.id.targetTxt));
        assertEquals("https://sunrise.example", text(confirm, R.id.websiteTxt));
        // The wallet balance is loaded after the screen opens, so the test waits for it to end the
        // cost line.
        waitFor(() -> text(confirm, R.id.costTxt).endsWith("Wallet balance: GHS 100.00"));
        confirm.findViewById(R.id.add_advertRel).performClick();
        // The confirm screen finishes once the advert is posted, and then opens the adverts list.
        waitFor(() -> confirm.isFinishing());
        assertEquals(AdvertsActivity.class.getName(), next(confirm).getComponent().getClassName());

        Map<String, String> posted = row(start(AdvertsActivity.class), "Wedding cakes");
        // The amount typed as "20" is listed with two decimals.
        assertEquals("20.00", posted.get("amount"));
        assertEquals("https://sunrise.example", posted.get("website"));
        assertEquals("Near Me", posted.get("target"));
        try (InputStream in = new URL(posted.get("image")).openStream()) {
            // Reading as ISO-8859-1 maps each byte to one char and back unchanged, so the served
            // image is compared as raw bytes.
            assertArrayEquals(Files.readAllBytes(png.toPath()), new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
        }
    }

    @Test
    public void nextNamesWhatIsWrongAndOpensNoConfirmScreen() throws Exception {
        View form = form("ten", "https://sunrise.example");
        form.findViewById(R.id.nextRel).performClick();
        // The non-numeric amount is reported first, before the title is checked.
        assertEquals("Enter an amount of 0 or more", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.amountTxt)).setText("20");
        ((TextView) form.findViewById(R.id.titleTxt)).setText(" ");
        // A title of only a space counts as empty.
        form.findViewById(R.id.nextRel).performClick();
        assertEquals("Enter the advert title", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt started the confirm screen.
        assertNull(next(main));
    }

    @Test
    public void pausedAdvertResumes() throws Exception {
        login();
        AdvertsActivity adverts = start(AdvertsActivity.class);
        assertEquals("Paused", row(adverts, "Fresh bread delivered").get("status_text"));
        // A paused advert's row shows the resume control.
        rowView.findViewById(R.id.resumeRel).performClick();
        final ResumeAdvertActivity resume = start(ResumeAdvertActivity.class, next(adverts));
        assertEquals("Paused", text(resume, R.id.statusTxt));
        resume.findViewById(R.id.advertRel).performClick();
        waitFor(() -> text(resume, R.id.statusTxt).equals("Active"));
        assertEquals("Active", row(start(AdvertsActivity.class), "Fresh bread delivered").get("status_text"));
        // rowView is now the row rebuilt by the last row() call, for an active advert, so its
        // resume control is hidden.
        assertFalse(shown(rowView.findViewById(R.id.resumeRel)));
    }

    @Test
    public void deletedAdvertLeavesTheList() throws Exception {
        login();
        AdvertsActivity adverts = start(AdvertsActivity.class);
        row(adverts, "Christmas cakes");
        rowView.findViewById(R.id.deleteRel).performClick();
        final DeleteAdvertActivity delete = start(DeleteAdvertActivity.class, next(adverts));
        delete.findViewById(R.id.advertRel).performClick();
        waitFor(() -> text(delete, R.id.statusTxt).equals("Deleted"));
        // The reloaded list no longer holds the advert, so row returns null.
        assertNull(row(start(AdvertsActivity.class), "Christmas cakes"));
    }
}
