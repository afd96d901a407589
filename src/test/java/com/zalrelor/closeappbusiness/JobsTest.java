/*
 * Covers a business's job posts. These include the job form on drawer tab 3, the confirm screen,
 * and the jobs list, whose row menus lead to the pause, resume and delete screens. The candidate
 * search of a category is tested too. jobForm waits until the category spinner holds four entries.
 * menuOf finds a row by its title and opens the row's popup menu, and choose sends an item of the
 * latest popup to its click listener and returns the screen that was started. Each action screen
 * is launched from that intent, and a newly started jobs list then shows the state the server now
 * holds.
 */
package com.zalrelor.closeappbusiness;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.ConfirmJobActivity;
import com.zalrelor.closeappbusiness.activity.DeleteJobActivity;
import com.zalrelor.closeappbusiness.activity.JobsActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.MessageActivity;
import com.zalrelor.closeappbusiness.activity.PauseJobActivity;
import com.zalrelor.closeappbusiness.activity.ResumeJobActivity;
import com.zalrelor.closeappbusiness.other.JobCandidateItem;
import com.zalrelor.closeappbusiness.other.JobItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsTest extends AppTest {

    /** The job form (drawer item 3) with its categories loaded. */
    private MainActivity jobForm() throws Exception {
        login();
        final MainActivity main = start(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", "3"));
        // The form counts as ready only once the four categories have loaded into the spinner.
        waitFor(() -> main.findViewById(R.id.job_catSpinner) != null
                && ((Spinner) main.findViewById(R.id.job_catSpinner)).getCount() == 4);
        return main;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The jobs list once loaded, and the row of the job with that title opened in its menu. */
    private static Menu menuOf(JobsActivity jobs, String title) throws Exception {
        // Returns null when no row has that title; the delete test relies on this to show that a
        // job is gone.
        final ListView list = jobs.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((JobItem) list.getAdapter().getItem(i)).getTitle().equals(title)) {
                // The row view is made by the adapter, and its action button is clicked to open
                // the row's popup menu.
                list.getAdapter().getView(i, null, list).findViewById(R.id.action).performClick();
                return ShadowPopupMenu.getLatestPopupMenu().getMenu();
            }
        }
        return null;
    }

    /** Picks an item of the row menu opened last: the screen it starts. */
    private static Intent choose(JobsActivity jobs, int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item goes straight to the menu's click listener. The intent it started is then taken
        // with next.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        return next(jobs);
    }

    @Test
    public void postedJobIsActiveAndCanBePaused() throws Exception {
        MainActivity main = jobForm();
        ((Spinner) main.findViewById(R.id.job_catSpinner)).setSelection(1);
        type(main, R.id.titleTxt, "Cake Decorator");
        type(main, R.id.descTxt, "Decorate birthday cakes.");
        type(main, R.id.duedateTxt, "2027-03-01");
        main.findViewById(R.id.nextRel).performClick();
        Intent confirm = next(main);
        assertEquals(ConfirmJobActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("Baking and Catering", confirm.getStringExtra("cat_name"));

        final ConfirmJobActivity confirmJob = start(ConfirmJobActivity.class, confirm);
        confirmJob.findViewById(R.id.add_jobRel).performClick();
        // The confirm screen finishes once the post has gone through, and it opens the jobs list.
        waitFor(() -> confirmJob.isFinishing());
        assertEquals(JobsActivity.class.getName(), next(confirmJob).getComponent().getClassName());

        JobsActivity jobs = start(JobsActivity.class);
        Menu menu = menuOf(jobs, "Cake Decorator");
        // A freshly posted job offers pause but not resume, and the pause screen gets "Active" as
        // its status.
        assertTrue(menu.findItem(R.id.pause).isVisible());
        assertFalse(menu.findItem(R.id.resume).isVisible());
        Intent pause = choose(jobs, R.id.pause);
        assertEquals("Active", pause.getStringExtra("status"));

        final PauseJobActivity pauseJob = start(PauseJobActivity.class, pause);
        pauseJob.findViewById(R.id.pauseRel).performClick();
        // After pausing, the status text reads Paused and the buttons are hidden. A newly started
        // jobs list then offers resume only.
        waitFor(() -> text(pauseJob, R.id.statusTxt).equals("Paused") && !shown(pauseJob.findViewById(R.id.buttonsRel)));

        menu = menuOf(start(JobsActivity.class), "Cake Decorator");
        assertTrue(menu.findItem(R.id.resume).isVisible());
        assertFalse(menu.findItem(R.id.pause).isVisible());
    }

    @Test
    public void pausedJobResumes() throws Exception {
        login();
        JobsActivity jobs = start(JobsActivity.class);
        // The seeded "Delivery Rider" job starts out paused, so its menu offers resume.
        assertTrue(menuOf(jobs, "Delivery Rider").findItem(R.id.resume).isVisible());
        final ResumeJobActivity resumeJob = start(ResumeJobActivity.class, choose(jobs, R.id.resume));
        resumeJob.findViewById(R.id.resumeRel).performClick();
        waitFor(() -> text(resumeJob, R.id.statusTxt).equals("Active"));
        assertTrue(menuOf(start(JobsActivity.class), "Delivery Rider").findItem(R.id.pause).isVisible());
    }

    @Test
    public void deletedJobLeavesTheList() throws Exception {
        login();
        JobsActivity jobs = start(JobsActivity.class);
        menuOf(jobs, "Delivery Rider");
        Intent delete = choose(jobs, R.id.delete);
        final DeleteJobActivity deleteJob = start(DeleteJobActivity.class, delete);
        deleteJob.findViewById(R.id.deleteRel).performClick();
        waitFor(() -> text(deleteJob, R.id.statusTxt).equals("Deleted"));
        // Once the job is deleted, no row of a new list has its title.
        assertNull(menuOf(start(JobsActivity.class), "Delivery Rider"));
    }

    @Test
    public void jobWithoutTitleIsRefused() throws Exception {
        MainActivity main = jobForm();
        type(main, R.id.descTxt, "No title here.");
        main.findViewById(R.id.nextRel).performClick();
        // The missing title is caught before anything starts: no screen opens and the toast is
        // there without waiting.
        assertNull(next(main));
        assertEquals("Enter the job title", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void candidatesOfACategoryCvCallPhotoAndChat() throws Exception {
        MainActivity main = jobForm();
        ((Spinner) main.findViewById(R.id.job_catSpinner)).setSelection(1);
        main.findViewById(R.id.searchRel).performClick();
        final ListView list = main.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // Searching the chosen category lists its two seeded candidates in the server's order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ama Mensah", ((JobCandidateItem) list.getAdapter().getItem(0)).getName());
        assertEquals("Efua Owusu", ((JobCandidateItem) list.getAdapter().getItem(1)).getName());

        // One row, the second candidate, is used for every action that follows.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.viewCvRel).performClick();
        Intent cv = next(main);
        assertEquals(Intent.ACTION_VIEW, cv.getAction());
        assertTrue(cv.getDataString().startsWith(server.base() + "cv.php"));
        // With activity checks on, Robolectric refuses an intent that no activity can handle, so
        // the second CV click ends in the no-app toast. The checks are switched off again
        // afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row.findViewById(R.id.viewCvRel).performClick();
        assertEquals("No app can open this CV.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // Without the CALL_PHONE permission the call button starts nothing; once the permission is
        // granted it starts ACTION_CALL.
        row.findViewById(R.id.callRel).performClick();
        assertNull(next(main));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row.findViewById(R.id.callRel).performClick();
        assertEquals(Intent.ACTION_CALL, next(main).getAction());
        // Clicking the photo shows a dialog.
        row.findViewById(R.id.image).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        row.findViewById(R.id.chatRel).performClick();
        Intent chat = next(main);
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // Chat opens MessageActivity with the candidate's user id as toid.
        assertEquals("503", chat.getStringExtra("toid"));
    }
}
