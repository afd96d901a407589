/*
 * Drives the main screen end to end against the in-process server that AppTest starts. Each test
 * logs the seeded business in, starts MainActivity and pumps the main looper with waitFor until
 * background loads reach the views. The home helper waits for the home fragment to finish loading.
 * The search helper works the toolbar search and waits for its progress bar to hide, and
 * clickFirst builds a result row and clicks it. Counts and texts are checked against the server's
 * seeded data, and a screen that was opened is read with next and can then be launched for real
 * with start.
 */
package com.zalrelor.closeappbusiness;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalrelor.closeappbusiness.activity.AdvertActivity;
import com.zalrelor.closeappbusiness.activity.CompanyActivity;
import com.zalrelor.closeappbusiness.activity.CompanyServicesActivity;
import com.zalrelor.closeappbusiness.activity.MainActivity;
import com.zalrelor.closeappbusiness.activity.MemberOffersActivity;
import com.zalrelor.closeappbusiness.activity.SubscribedNewsfeedActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Returns the home fragment's root view. It waits until the fragment tagged "home" exists and
     * its latest-company box is visible, and that box is visible only once the home data has
     * arrived.
     */
    private static View home(MainActivity main) throws Exception {
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null
                && shown(main.getSupportFragmentManager().findFragmentByTag("home").getView().findViewById(R.id.latest_companyRel)));
        return main.getSupportFragmentManager().findFragmentByTag("home").getView();
    }

    /**
     * Same as AppTest.text, but it looks inside a given view, such as a fragment's root or a map
     * info window, rather than an activity.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Selects the search item through onOptionsItemSelected and sets the query. It then returns
     * the results list named by the list id once the progress bar is no longer shown.
     */
    private static RecyclerView search(MainActivity main, String query, int list) throws Exception {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        main.onOptionsItemSelected(item);
        ((SearchView) item.getActionView()).setQuery(query, false);
        RecyclerView results = main.findViewById(list);
        // A hidden progress bar is taken as the end of the search, so the wait returns at once if
        // the bar never showed.
        waitFor(() -> !shown(main.findViewById(R.id.search_progressBar)));
        return results;
    }

    /** Clicks the first row of a result list. */
    private static void clickFirst(RecyclerView list) {
        // Creating and binding a holder straight from the adapter gives a clickable first row
        // without the RecyclerView laying out its children. View type 0 is passed as it stands.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        row.itemView.performClick();
    }

    @Test
    public void homeShowsSectionsAndOpensCompanyAdvertAndFeeds() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        View home = home(main);
        // The four categories, one newsfeed entry and the texts below are the server's seeded
        // data.
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.categories)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.newsfeed)).getAdapter().getItemCount());
        assertEquals("Labadi Fresh Juice", text(home.findViewById(R.id.latest_companyRel), R.id.nameTxt));
        assertEquals("Christmas cakes", text(home, R.id.ad_title));

        home.findViewById(R.id.latest_companyRel).performClick();
        // The latest-company box opens CompanyActivity and passes the company in the "token"
        // extra.
        Intent company = next(main);
        assertEquals(CompanyActivity.class.getName(), company.getComponent().getClassName());
        assertEquals("c0ffee04", company.getStringExtra("token"));

        home.findViewById(R.id.ad_box).performClick();
        // The advert intent is launched as a real activity so that its own load runs and fills the
        // description.
        AdvertActivity advert = start(AdvertActivity.class, next(main));
        assertEquals("Cakes come in three sizes: small, medium and family.", text(advert.getWindow().getDecorView(), R.id.moreTxt));
        // The third seeded advert's view count reaches 1 only after the advert screen reports the
        // view in the background, so the count is awaited rather than read.
        JSONObject a3 = server.db.getJSONArray("adverts").getJSONObject(2);
        waitFor(() -> a3.optInt("views") == 1);

        // A new main screen is started, and its home is awaited again before the view-all link is
        // clicked. The feeds list has an adapter only once its load returns, and it then holds two
        // entries.
        main = start(MainActivity.class);
        home(main).findViewById(R.id.view_all_newsfeedRel).performClick();
        SubscribedNewsfeedActivity feeds = start(SubscribedNewsfeedActivity.class, next(main));
        RecyclerView list = feeds.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void homeWithoutAnActiveAdvertOpensNothingOnTheAdBox() throws Exception {
        login();
        JSONArray adverts = server.db.getJSONArray("adverts");
        // Every advert gets status "2" before the screen starts. With no advert the home will
        // open, a click on the ad box starts nothing.
        for (int i = 0; i < adverts.length(); i++) adverts.getJSONObject(i).put("status", "2");
        MainActivity main = start(MainActivity.class);
        home(main).findViewById(R.id.ad_box).performClick();
        assertNull(next(main));
    }

    @Test
    public void leavingHomeOrProfileBeforeItLoadsIsQuiet() throws Exception {
        login();
        // Tabs "0" and "1" are the first two drawer entries, home and profile, in the order the
        // tags list in the drawer test uses.
        for (String tab : new String[]{"0", "1"}) {
            // the app's background work waits behind this task until the screen is gone
            CountDownLatch hold = new CountDownLatch(1);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... nothing) {
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        // The interrupt flag is set again so that it is not lost on the pool
                        // thread.
                        Thread.currentThread().interrupt();
                    }
                    return null;
                }
            }.execute();
            // The activity is created, shown and destroyed in one go while its loads are still
            // held up. Their results therefore arrive at a destroyed screen.
            Robolectric.buildActivity(MainActivity.class, new Intent(context(), MainActivity.class).putExtra("tab", tab))
                    .setup().pause().stop().destroy();
            // Releasing the latch lets the held loads run. settle then waits for them and runs
            // their callbacks on the main looper, where any exception would fail the test.
            hold.countDown();
            settle();
        }
    }

    @Test
    public void searchListsMatchingCompanyAndOfferOrSaysNothingFound() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        // "delivery" matches one seeded company and one offer, and the same search fills the
        // offers list.
        RecyclerView companies = search(main, "delivery", R.id.companies);
        assertEquals(1, companies.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.offers)).getAdapter().getItemCount());

        // With no match, the no-results label is shown, and its text ends with the query.
        search(main, "plumbing", R.id.companies);
        assertTrue(shown(main.findViewById(R.id.no_results_foundTxt)));
        assertEquals("No results found for plumbing", text(main.getWindow().getDecorView(), R.id.no_results_foundTxt));
    }

    @Test
    public void companyPageShowsMarkerAndOpensServicesAndOffers() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        clickFirst(search(main, "sunrise", R.id.companies));
        // The company intent is kept so that a second company screen can be started from it
        // further down.
        Intent companyIntent = next(main);
        CompanyActivity company = start(CompanyActivity.class, companyIntent);
        assertEquals("Sunrise Bakery", text(company.getWindow().getDecorView(), R.id.nameTxt));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) company.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        Marker marker = map[0].getMarkers().get(0);
        // The marker's info window carries the company's phone number.
        assertEquals("0244123456", text(map[0].infoWindowOf(marker), R.id.phoneTxt));

        company.findViewById(R.id.servicesRel).performClick();
        CompanyServicesActivity services = start(CompanyServicesActivity.class, next(company));
        ListView serviceList = services.findViewById(R.id.list);
        // The services list counts as loaded once its adapter holds the two seeded services.
        waitFor(() -> serviceList.getAdapter() != null && serviceList.getAdapter().getCount() == 2);

        // A second company screen from the same intent; its offers link leads to a list of two
        // offers.
        company = start(CompanyActivity.class, companyIntent);
        company.findViewById(R.id.offersRel).performClick();
        MemberOffersActivity offers = start(MemberOffersActivity.class, next(company));
        ListView offerList = offers.findViewById(R.id.list);
        waitFor(() -> offerList.getAdapter() != null && offerList.getAdapter().getCount() == 2);
    }

    @Test
    public void eachDrawerItemShowsItsScreenAndTitleAndMenuOpensSettingsAndRefresh() throws Exception {
        login();
        MainActivity main = start(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        String[] titles = main.getResources().getStringArray(R.array.nav_item_activity_titles);
        String[] tags = {"home", "profile", "offer", "job", "advert", "business_corner", "top_up_wallet",
                "announcements", "inbox", "share", "feedback", "settings", "help"};
        // Menu items are visited from last to first. Index i must line up across the drawer menu,
        // the title array and the tags list, and only the home item (i == 0) shows the floating
        // button.
        for (int i = titles.length - 1; i >= 0; i--) {
            nav.getMenu().performIdentifierAction(nav.getMenu().getItem(i).getItemId(), 0);
            String tag = tags[i];
            // The fragment for a drawer item is found by its tag, and that tag is awaited before
            // the fragment in the frame is read.
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
            assertEquals(tag, shown.getTag());
            assertNotNull(shown.getView());
            assertEquals(titles[i], ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals(i == 0, ((FloatingActionButton) main.findViewById(R.id.fab)).isOrWillBeShown());
        }

        // the menu's settings opens the settings tab, its refresh starts the main screen anew
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Settings opens MainActivity on tab "11", which is settings in the tags list. Refresh
        // starts MainActivity with no tab extra, so it opens on its default tab.
        assertEquals("11", next(main).getStringExtra("tab"));
        shadowOf(main).clickMenuItem(R.id.action_refresh_app);
        Intent refresh = next(main);
        assertEquals(MainActivity.class.getName(), refresh.getComponent().getClassName());
        assertNull(refresh.getStringExtra("tab"));
    }
}
