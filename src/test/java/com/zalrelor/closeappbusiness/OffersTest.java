/*
 * Exercises the offer flow: filling the offer form inside the main screen, confirming a posted
 * offer and finding it listed, refusing a form with no title, and pausing or deleting a listed
 * offer. The helpers form, list, row and tap locate the screens and rows. form also sets main,
 * which later steps need because the picker and confirm intents are recorded on that host activity
 * rather than on the fragment.
 */
package com.zalrelor.closeappbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.ConfirmOfferActivity;
import com.zalrelor.closeappbusiness.activity.DeleteOfferActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.MyOffersActivity;
import com.zalrelor.closeappbusiness.activity.PauseOfferActivity;
import com.zalrelor.closeappbusiness.other.MyOfferItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OffersTest extends AppTest {
    /**
     * Set by form(). Its shadow receives the picker result, and its next intent is the confirm
     * screen.
     */
    private MainActivity main;

    /** The offer form: drawer item 2 of the main screen. */
    private View form() throws Exception {
        login();
        main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "2"));
        // The fragment may not exist right after the start, so its view is read only once the tag
        // "offer" resolves.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("offer") != null);
        return main.getSupportFragmentManager().findFragmentByTag("offer").getView();
    }

    /** The offers list once loaded. */
    private static ListView list(MyOffersActivity offers) throws Exception {
        final ListView list = offers.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** The listed offer with that title, or null. */
    private static MyOfferItem row(MyOffersActivity offers, String title) throws Exception {
        ListView list = list(offers);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches on the exact title, and the first match wins, so duplicate titles resolve to
            // the earliest row.
            if (((MyOfferItem) list.getAdapter().getItem(i)).getTitle().equals(title)) return (MyOfferItem) list.getAdapter().getItem(i);
        }
        return null;
    }

    /** Taps a control of the offer's row: the screen it opens. */
    private static Intent tap(MyOffersActivity offers, String title, int control) throws Exception {
        ListView list = list(offers);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // row returns the adapter's own item object, so comparing by identity finds its
            // position. That row's view is built fresh and the control clicked. If no title
            // matches, nothing is clicked.
            if (list.getAdapter().getItem(i) == row(offers, title)) list.getAdapter().getView(i, null, list).findViewById(control).performClick();
        }
        return next(offers);
    }

    @Test
    public void offerWithPickedImageIsConfirmedWithItsCostAndListed() throws Exception {
        View form = form();
        ((TextView) form.findViewById(R.id.titleTxt)).setText("Doughnut Saturday");
        ((TextView) form.findViewById(R.id.descTxt)).setText("Six doughnuts for the price of five.");
        File png = File.createTempFile("offer", ".png");
        Files.write(png.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="));
        form.findViewById(R.id.pickImageRel).performClick();
        // The picker intent was recorded on main, so the result is delivered through main's
        // shadow, not through the fragment.
        shadowOf(main).receiveResult(next(main), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        ((Spinner) form.findViewById(R.id.targetSpinner)).setSelection(1);
        form.findViewById(R.id.nextRel).performClick();
        Intent confirm = next(main);
        // Spinner position 1 is sent as target "2", which the confirm screen then shows as "The
        // Whole Country".
        assertEquals("2", confirm.getStringExtra("target"));
        // The extra carries the temp file's plain path, so the picked URI was turned into a local
        // path before the confirm screen was opened.
        assertEquals(png.getPath(), confirm.getStringExtra("image_path"));

        final ConfirmOfferActivity confirmOffer = start(ConfirmOfferActivity.class, confirm);
        assertEquals("The Whole Country", text(confirmOffer, R.id.targetTxt));
        // The cost text is filled in later than the screen start, so the test waits for it. The
        // seeded data gives a count of 2 active offers.
        waitFor(() -> text(confirmOffer, R.id.offerCostTxt).equals("Free: posting an offer costs nothing. You have 2 active offers."));
        confirmOffer.findViewById(R.id.add_offerRel).performClick();
        waitFor(() -> confirmOffer.isFinishing());
        assertEquals(MyOffersActivity.class.getName(), next(confirmOffer).getComponent().getClassName());

        MyOfferItem posted = row(start(MyOffersActivity.class), "Doughnut Saturday");
        assertEquals("The Whole Country", posted.getTarget());
        assertEquals("Active", posted.getStatus_text());
        try (InputStream in = new URL(posted.getImage()).openStream()) {
            assertArrayEquals(Files.readAllBytes(png.toPath()), new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
        }
    }

    @Test
    public void offerWithoutTitleIsRefused() throws Exception {
        View form = form();
        ((TextView) form.findViewById(R.id.descTxt)).setText("No title here.");
        form.findViewById(R.id.nextRel).performClick();
        // No intent was fired: validation stops the form before the confirm screen opens, and a
        // toast names the missing title.
        assertNull(next(main));
        assertEquals("Enter the offer title", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedOfferShowsPausedInTheList() throws Exception {
        login();
        Intent pause = tap(start(MyOffersActivity.class), "Buy two loaves, get one free", R.id.pauseRel);
        final PauseOfferActivity pauseOffer = start(PauseOfferActivity.class, pause);
        pauseOffer.findViewById(R.id.activateRel).performClick();
        // Waits for both signs that the pause finished: the status reads Paused and the button
        // panel is hidden.
        waitFor(() -> text(pauseOffer, R.id.statusTxt).equals("Paused") && !shown(pauseOffer.findViewById(R.id.buttonsRel)));
        assertEquals("Paused", row(start(MyOffersActivity.class), "Buy two loaves, get one free").getStatus_text());
    }

    @Test
    public void deletedOfferLeavesTheList() throws Exception {
        login();
        Intent delete = tap(start(MyOffersActivity.class), "Christmas cake pre-order", R.id.deleteRel);
        final DeleteOfferActivity deleteOffer = start(DeleteOfferActivity.class, delete);
        deleteOffer.findViewById(R.id.activateRel).performClick();
        waitFor(() -> !shown(deleteOffer.findViewById(R.id.buttonsRel)));
        assertEquals("Deleted", text(deleteOffer, R.id.statusTxt));
        MyOffersActivity offers = start(MyOffersActivity.class);
        assertNull(row(offers, "Christmas cake pre-order"));
        // One row remains after the delete.
        assertEquals(1, list(offers).getAdapter().getCount());
    }
}
