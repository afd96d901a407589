/*
 * Runs the app's main screen: a navigation drawer that swaps one of thirteen content fragments
 * into a frame, a toolbar search that lists matching companies and offers, logout, and a one-time
 * push token upload. The public static pair navItemIndex and CURRENT_TAG is the shared selection
 * state. Callers set both and then call loadHomeFragment, which updates the checked drawer item,
 * the title and the fab, and posts the fragment swap. Search and network work run in AsyncTask
 * subclasses, whose onPostExecute updates views on the main thread. Logout first probes the server
 * and then clears the local session and opens LoginActivity, whether or not the server call ran.
 */
package com.zalrelor.closeappbusiness.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.IdRes;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.fragment.AdvertFragment;
import com.zalrelor.closeappbusiness.fragment.AnnouncementFragment;
import com.zalrelor.closeappbusiness.fragment.BusinessCornerFragment;
import com.zalrelor.closeappbusiness.fragment.FeedbackFragment;
import com.zalrelor.closeappbusiness.fragment.HelpFragment;
import com.zalrelor.closeappbusiness.fragment.HomeFragment;
import com.zalrelor.closeappbusiness.fragment.InboxFragment;
import com.zalrelor.closeappbusiness.fragment.JobFragment;
import com.zalrelor.closeappbusiness.fragment.OfferFragment;
import com.zalrelor.closeappbusiness.fragment.ProfileFragment;
import com.zalrelor.closeappbusiness.fragment.SettingsFragment;
import com.zalrelor.closeappbusiness.fragment.ShareFragment;
import com.zalrelor.closeappbusiness.fragment.TopUpWalletFragment;
import com.zalrelor.closeappbusiness.other.CompaniesSearchResultsAdapter;
import com.zalrelor.closeappbusiness.other.CompanyItem;
import com.zalrelor.closeappbusiness.other.Config;
import com.zalrelor.closeappbusiness.other.DividerItemDecorator;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.OfferItem;
import com.zalrelor.closeappbusiness.other.OffersSearchResultsAdapter;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because navItemIndex and CURRENT_TAG are public static, they outlive any single instance of this
 * activity within the process. Any class can read or change them.
 */
public class MainActivity extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Both adapters are built once in onCreate, but every search result in search.onPostExecute
     * replaces them with fresh adapters over the same shared lists.
     */
    private CompaniesSearchResultsAdapter companies_results_adapter;
    private OffersSearchResultsAdapter offers_results_adapter;

    /**
     * Its login flag is checked in onCreate and set to false by ServerLogout before LoginActivity
     * is opened.
     */
    private SessionManager session;
    /**
     * Supplies the user map read in onCreate (keys name, logo, phone, session, cid) and the unread
     * chat count for the inbox badge. Its deleteSession is called on logout.
     */
    private SQLiteHandler db;

    // navigation drawer menu header
    private ImageView imgNavHeaderBg, imgProfile;
    /**
     * Filled from the name and phone fields by loadNavHeader, so those fields must be read before
     * it runs.
     */
    private TextView txtName, txtPhone;
    private ImageView logoView;
    /**
     * Assigned only when the search action is tapped in onOptionsItemSelected, so it stays null
     * until then.
     */
    private SearchView searchView;
    /**
     * Shown while the search query is non-empty and hidden again when the query is cleared.
     */
    private RelativeLayout search_resultRel;
    /**
     * The two headings are shown only when their result array is non-empty. The no-results text
     * appears only when both arrays are empty.
     */
    private TextView no_results_foundTxt, search_result_companiesTxt, search_result_offersTxt;
    /**
     * Each list gets its adapter and a LinearLayoutManager only when a search result arrives, not
     * in onCreate.
     */
    private RecyclerView companies_recycler_view, offers_recycler_view;

    // toolbar titles respected to selected navigation menu items
    private String[] activityTitles;

    // flag to load home fragment when user presses back key
    private boolean shouldLoadHomeFragOnBackPress = true;
    /**
     * Created on the main thread in onCreate, so posted runnables run on the main looper after the
     * current call returns.
     */
    private Handler mHandler;

    /**
     * Indexes activityTitles, the drawer menu items and the switch in getHomeFragment. Valid
     * values run from 0 to 12, and each change must be paired with a matching CURRENT_TAG.
     */
    public static int navItemIndex = 0;

    /**
     * These tags double as fragment manager tags; loadHomeFragment looks up CURRENT_TAG to tell
     * whether the chosen page is already showing.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_PROFILE = "profile";
    private static final String TAG_OFFER = "offer";
    private static final String TAG_JOB = "job";
    private static final String TAG_ADVERT = "advert";
    private static final String TAG_BUSINESS_CORNER = "business_corner";
    private static final String TAG_TOP_UP_WALLET = "top_up_wallet";
    private static final String TAG_ANNOUNCEMENTS = "announcements";
    private static final String TAG_INBOX = "inbox";
    private static final String TAG_SHARE = "share";
    private static final String TAG_FEEDBACK = "feedback";
    private static final String TAG_SETTINGS = "settings";
    private static final String TAG_HELP = "help";

    /**
     * Paired with navItemIndex: the index picks the fragment class and title, and this tag is what
     * the fragment is stored and found under.
     */
    public static String CURRENT_TAG = TAG_HOME;

    private NavigationView navigationView;
    private DrawerLayout drawer;
    private View navHeader;
    /**
     * Shown only on the home page (index 0) by toggleFab. A tap on it jumps to the offer page.
     */
    private FloatingActionButton fab;

    /**
     * Session value from the user map, sent with every search, logout and push token request.
     */
    private String sessionToken;
    private Functions f;
    private String name;
    private String phone;
    private String cid;
    private String logo;
    /**
     * These lists are handed to the result adapters. search.onPostExecute clears and refills them
     * in place on every result.
     */
    private List<CompanyItem> data = new ArrayList<>();
    private List<OfferItem> offer_data = new ArrayList<>();
    /**
     * Shown when logout starts and hidden in the onPostExecute of ServerLogout and of the token
     * task.
     */
    private ProgressBar bar;
    private ProgressBar search_progress;
    private String firebase_token = "";
    /**
     * Holds the tab extra of the launching intent, read once in onCreate.
     */
    private String tab = "";

    /**
     * Order matters here. Views and the user map come first, then the header and drawer listener,
     * then the page chosen from the tab extra, then the push token check and the inbox badge.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mHandler = new Handler();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        session = new SessionManager(getApplicationContext());
        db = new SQLiteHandler(getApplicationContext());
        f = new Functions();

        f.resetChatter(getApplicationContext(), "");

        bar = (ProgressBar) findViewById(R.id.progressBar);
        search_progress = (ProgressBar) findViewById(R.id.search_progressBar);

        // Must run before loadNavHeader below, which reads name, phone and logo from these fields.
        HashMap<String, String> user = db.getSession();
        name = user.get("name");
        logo = user.get("logo");
        phone = user.get("phone");
        sessionToken = user.get("session");
        cid = user.get("cid");

        // The logout is asynchronous, so onCreate keeps building the UI. Later the logout task
        // opens LoginActivity and finishes this activity.
        if (!session.isLoggedIn()) {
            logoutUser();
        }

        // Navigation view header
        navHeader = navigationView.getHeaderView(0);
        txtName = (TextView) navHeader.findViewById(R.id.nameTxt);
        txtPhone = (TextView) navHeader.findViewById(R.id.phoneTxt);
        logoView = (ImageView) navHeader.findViewById(R.id.imageView);

        // search results view
        search_resultRel = (RelativeLayout) findViewById(R.id.search_resultRel);

        no_results_foundTxt = (TextView) findViewById(R.id.no_results_foundTxt);
        search_result_companiesTxt = (TextView) findViewById(R.id.search_result_companiesTxt);
        search_result_offersTxt = (TextView) findViewById(R.id.search_result_offersTxt);

        companies_recycler_view = (RecyclerView) findViewById(R.id.companies);
        // The adapter is created here but not attached. Attaching happens in search.onPostExecute
        // together with the layout manager.
        companies_recycler_view.addItemDecoration(new DividerItemDecorator(getApplicationContext()));
        companies_results_adapter = new CompaniesSearchResultsAdapter(MainActivity.this, data);


        offers_recycler_view = (RecyclerView) findViewById(R.id.offers);
        offers_recycler_view.addItemDecoration(new DividerItemDecorator(getApplicationContext()));
        offers_results_adapter = new OffersSearchResultsAdapter(MainActivity.this, offer_data);


        // load toolbar titles from string resources
        activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles);

        // open create offer tab when user taps the fab
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fab always leads to the offer page (index 2), and that page hides the fab
                // through toggleFab.
                navItemIndex = 2;
                CURRENT_TAG = TAG_OFFER;
                loadHomeFragment();
            }
        });

        // Uses name, phone and logo read from the user map above.
        loadNavHeader();

        // initializing navigation menu
        setUpNavigationView();

        // The extra is a decimal string from 1 to 12 that picks a drawer page. For example,
        // action_settings sends "11", which gives navItemIndex 11 with the settings tag.
        // Integer.parseInt throws NumberFormatException on non-numeric text. A number outside 1 to
        // 12 matches no branch, so nothing is loaded here.
        tab = getIntent().getStringExtra("tab");

        if (tab != null) {
            if (!tab.isEmpty()) {
                int tab_index = Integer.parseInt(tab);
                if (tab_index == 1) {
                    navItemIndex = 1;
                    CURRENT_TAG = TAG_PROFILE;
                    loadHomeFragment();
                } else if (tab_index == 2) {
                    navItemIndex = 2;
                    CURRENT_TAG = TAG_OFFER;
                    loadHomeFragment();
                } else if (tab_index == 3) {
                    navItemIndex = 3;
                    CURRENT_TAG = TAG_JOB;
                    loadHomeFragment();
                } else if (tab_index == 4) {
                    navItemIndex = 4;
                    CURRENT_TAG = TAG_ADVERT;
                    loadHomeFragment();
                } else if (tab_index == 5) {
                    navItemIndex = 5;
                    CURRENT_TAG = TAG_BUSINESS_CORNER;
                    loadHomeFragment();
                } else if (tab_index == 6) {
                    navItemIndex = 6;
                    CURRENT_TAG = TAG_TOP_UP_WALLET;
                    loadHomeFragment();
                } else if (tab_index == 7) {
                    navItemIndex = 7;
                    CURRENT_TAG = TAG_ANNOUNCEMENTS;
                    loadHomeFragment();
                } else if (tab_index == 8) {
                    navItemIndex = 8;
                    CURRENT_TAG = TAG_INBOX;
                    loadHomeFragment();
                } else if (tab_index == 9) {
                    navItemIndex = 9;
                    CURRENT_TAG = TAG_SHARE;
                    loadHomeFragment();
                } else if (tab_index == 10) {
                    navItemIndex = 10;
                    CURRENT_TAG = TAG_FEEDBACK;
                    loadHomeFragment();
                } else if (tab_index == 11) {
                    navItemIndex = 11;
                    CURRENT_TAG = TAG_SETTINGS;
                    loadHomeFragment();
                } else if (tab_index == 12) {
                    navItemIndex = 12;
                    CURRENT_TAG = TAG_HELP;
                    loadHomeFragment();
                }
            } else if (savedInstanceState == null) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
            }
        } else if (savedInstanceState == null) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }

        //If the tokens for the push notification haven't been sent to the server, then send it first
        if (update_push_token()) {
            new send_firebase_token_to_server().execute();
        }

        // The badge is set only when the count is positive; zero leaves the inbox item unchanged.
        int chat_alerts = db.unread_chats(cid);
        setMenuCounter(R.id.nav_inbox, chat_alerts);
    }

    /***
     * Load navigation menu header information
     * like logo, name, phone
     */
    private void loadNavHeader() {
        // name, phone
        txtName.setText(name);
        // setText accepts null and shows empty text. The logo line below calls trim, so a null
        // logo in the user map would throw NullPointerException.
        txtPhone.setText(phone);

        // loading logo using picasso library
        Picasso.with(this).load(logo.trim()).into(logoView);
    }

    /***
     * Loads respected fragment that user
     * selected from navigation menu
     */
    private void loadHomeFragment() {
        // selecting appropriate nav menu item
        selectNavMenu();

        // set toolbar title
        setToolbarTitle();

        // if user select the current navigation menu again, don't do anything
        // just close the navigation drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // A fragment under CURRENT_TAG means the chosen page is already showing. The checked
            // item and title were refreshed above, so only the drawer and fab need updating.
            drawer.closeDrawers();

            // show or hide the fab button
            toggleFab();
            return;
        }

        // Sometimes, when fragment has huge data, screen seems hanging
        // when switching between navigation menus
        // So using runnable, the fragment is loaded with cross fade effect
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = getHomeFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // The fragment is stored under CURRENT_TAG so the findFragmentByTag check above
                // matches it next time. There is no addToBackStack, so back presses go to
                // onBackPressed instead of popping fragments.
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // The commit still goes ahead after state has been saved, but the transaction can
                // then be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // add to the message queue
        mHandler.post(mPendingRunnable);

        // show or hide the fab button
        toggleFab();

        //Closing drawer on item click
        drawer.closeDrawers();

        // refresh toolbar menu
        invalidateOptionsMenu();
    }

    /**
     * Returns a new instance on every call, mapped from navItemIndex. Any index outside 0 to 12
     * falls back to HomeFragment.
     */
    private Fragment getHomeFragment() {
        switch (navItemIndex) {
            case 0:
                HomeFragment homeFragment = new HomeFragment();
                return homeFragment;
            case 1:
                ProfileFragment profileFragment = new ProfileFragment();
                return profileFragment;
            case 2:
                OfferFragment offerFragment = new OfferFragment();
                return offerFragment;
            case 3:
                JobFragment jobFragment = new JobFragment();
                return jobFragment;

            case 4:
                AdvertFragment advertFragment = new AdvertFragment();
                return advertFragment;
            case 5:
                BusinessCornerFragment businessCornerFragment = new BusinessCornerFragment();
                return businessCornerFragment;
            case 6:
                TopUpWalletFragment topUpWalletFragment = new TopUpWalletFragment();
                return topUpWalletFragment;
            case 7:
                AnnouncementFragment announcementFragment = new AnnouncementFragment();
                return announcementFragment;
            case 8:
                InboxFragment inboxFragment = new InboxFragment();
                return inboxFragment;
            case 9:
                ShareFragment shareFragment = new ShareFragment();
                return shareFragment;
            case 10:
                FeedbackFragment feedbackFragment = new FeedbackFragment();
                return feedbackFragment;
            case 11:
                SettingsFragment settingsFragment = new SettingsFragment();
                return settingsFragment;
            case 12:
                HelpFragment helpFragment = new HelpFragment();
                return helpFragment;
            default:
                return new HomeFragment();
        }
    }

    /**
     * Reads the title at navItemIndex. For example, index 2 shows the third entry of
     * nav_item_activity_titles.
     */
    private void setToolbarTitle() {
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }

    /**
     * Checks the menu item by position, not by id, so the drawer menu order must match the index
     * numbering used in the switch below.
     */
    private void selectNavMenu() {
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Installs the drawer item listener, which maps each menu id to an index and tag, and the
     * hamburger toggle that links the toolbar and the drawer.
     */
    private void setUpNavigationView() {
        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    // Each menu id sets both the index and the tag that loadHomeFragment relies
                    // on. For example, nav_inbox gives 8 with the inbox tag.
                    case R.id.nav_home:
                        navItemIndex = 0;
                        CURRENT_TAG = TAG_HOME;
                        break;
                    case R.id.nav_profile:
                        navItemIndex = 1;
                        CURRENT_TAG = TAG_PROFILE;
                        break;
                    case R.id.nav_offer:
                        navItemIndex = 2;
                        CURRENT_TAG = TAG_OFFER;
                        break;
                    case R.id.nav_job:
                        navItemIndex = 3;
                        CURRENT_TAG = TAG_JOB;
                        break;
                    case R.id.nav_advert:
                        navItemIndex = 4;
                        CURRENT_TAG = TAG_ADVERT;
                        break;
                    case R.id.nav_business_corner:
                        navItemIndex = 5;
                        CURRENT_TAG = TAG_BUSINESS_CORNER;
                        break;
                    case R.id.nav_top_up_wallet:
                        navItemIndex = 6;
                        CURRENT_TAG = TAG_TOP_UP_WALLET;
                        break;
                    case R.id.nav_announcement:
                        navItemIndex = 7;
                        CURRENT_TAG = TAG_ANNOUNCEMENTS;
                        break;
                    case R.id.nav_inbox:
                        navItemIndex = 8;
                        CURRENT_TAG = TAG_INBOX;
                        break;
                    case R.id.nav_share:
                        navItemIndex = 9;
                        CURRENT_TAG = TAG_SHARE;
                        break;
                    case R.id.nav_feedback:
                        navItemIndex = 10;
                        CURRENT_TAG = TAG_FEEDBACK;
                        break;
                    case R.id.nav_settings:
                        navItemIndex = 11;
                        CURRENT_TAG = TAG_SETTINGS;
                        break;
                    case R.id.nav_help:
                        navItemIndex = 12;
                        CURRENT_TAG = TAG_HELP;
                        break;
                    default:
                        navItemIndex = 0;
                }

                //Checking if the item is in checked state or not, if not make it in checked state
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);

                // Selecting the page already showing only closes the drawer, because
                // loadHomeFragment finds its tag.
                loadHomeFragment();

                // Returning true tells NavigationView to show the item as selected.
                return true;
            }
        });


        //Setting the actionbarToggle to drawer layout
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            //Called when a drawer has settled in a completely closed state
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            //Called when a drawer has settled in a completely open state.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back is handled in three stages: an open drawer closes, any non-home page returns to
        // home, and only on home does the default behaviour run. For example, from the offer page
        // the first back goes home and the second leaves.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home
        if (shouldLoadHomeFragOnBackPress) {
            // checking if user is on other navigation menu
            // rather than home
            if (navItemIndex != 0) {
                navItemIndex = 0;
                CURRENT_TAG = TAG_HOME;
                loadHomeFragment();
                return;
            }
        }

        // With no fragment back stack, the default handling leaves this activity.
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The bar stays visible until ServerLogout.onPostExecute hides it, even on the no-network
        // path.
        if (id == R.id.action_logout) {
            bar.setVisibility(View.VISIBLE);
            ServerLogout_NetAsync();
            return true;
        } else if (id == R.id.action_settings) {
            // Settings and refresh both launch a new MainActivity instead of switching in place;
            // settings passes tab "11". These branches then fall through to the super call at the
            // end.
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.putExtra("tab", "11");
            startActivity(i);
        } else if (id == R.id.action_refresh_app) {
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(i);
        } else if (id == R.id.action_search) {
            // The SearchView is looked up and configured every time the search item is tapped, and
            // each tap installs a fresh text listener.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchView = (SearchView) item.getActionView();
            searchView.setQueryHint("Search...");
            searchView.setSearchableInfo(
                    searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconified(false);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Every non-empty text change starts its own search task. Typing "abc" starts
                    // three, and each result clears and rewrites the shared lists when it arrives.
                    if (!s.isEmpty()) {
                        search_progress.setVisibility(View.VISIBLE);
                        search_resultRel.setVisibility(View.VISIBLE);
                        no_results_foundTxt.setVisibility(View.GONE);
                        search_result_companiesTxt.setVisibility(View.GONE);
                        search_result_offersTxt.setVisibility(View.GONE);
                        new search(s).execute();
                    } else {
                        // Clearing the query hides the whole panel but leaves the last results in
                        // the lists.
                        search_progress.setVisibility(View.GONE);
                        search_resultRel.setVisibility(View.GONE);
                    }
                    // Returning false leaves the SearchView's default handling in place.
                    return false;
                }
            });
        }

        return super.onOptionsItemSelected(item);
    }

    // show or hide the fab
    private void toggleFab() {
        // The fab is visible only on the home page, index 0.
        if (navItemIndex == 0)
            fab.show();
        else
            fab.hide();
    }

    private void logoutUser() {
        ServerLogout_NetAsync();
    }

    /**
     * Public entry point used by the logout menu item and by logoutUser; it always starts with the
     * reachability check.
     */
    public void ServerLogout_NetAsync() {
        new ServerLogout_NetCheck().execute();
    }

    // Logs out on the server only when it is reachable
    private class ServerLogout_NetCheck extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... args) {
            // The server counts as reachable only if there is a connected active network and a
            // request to appMainUrl answers HTTP 200. Any other code counts as unreachable.
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected()) {
                try {
                    Config config = new Config();
                    URL url = new URL(config.appMainUrl());
                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    // Only the connect timeout is set, at three seconds; reading the response code
                    // uses the default read timeout.
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    try {
                        if (urlc.getResponseCode() == 200) {
                            return true;
                        } else {
                            return false;
                        }
                    } finally {
                        // The connection is released in finally, after the response code is read
                        // on either branch.
                        urlc.disconnect();
                    }
                } catch (MalformedURLException e1) {
                    e1.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Reached when there is no connected network or when opening or reading the connection
            // threw.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean th) {
            // When the server is unreachable, the local session is cleared all the same.
            if (th) {
                new ServerLogout().execute();
            } else {
                // This path runs on the main thread and never calls doInBackground, so no server
                // logout request is sent. The null result still leads to clearing the local
                // session and opening LoginActivity.
                new ServerLogout().onPostExecute(null);
            }
        }
    }

    /**
     * The body is empty and setIntent is never called, so getIntent keeps the original intent and
     * any tab extra on a redelivered intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
    }

    /**
     * A count of zero or less does nothing, so an already shown badge stays as it was. The menu
     * item's action view must contain a TextView with id txtCounter.
     */
    private void setMenuCounter(@IdRes int itemId, int count) {
        if (count > 0) {
            TextView view = (TextView) navigationView.getMenu().findItem(itemId).getActionView().findViewById(R.id.txtCounter);
            view.setText(count > 0 ? String.valueOf(count) : null);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The query is captured in the constructor, and execute is called with no arguments, so args
     * is unused.
     */
    private class search extends AsyncTask<String, Void, JSONObject> {
        String searchQuery;

        public search(String searchQuery) {
            this.searchQuery = searchQuery;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on the background thread; the JSONObject it returns, or null, goes to
            // onPostExecute.
            JSONObject json = f.search(sessionToken, searchQuery);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // The spinner is hidden before parsing. A null result leaves the previous results and
            // headings on screen.
            search_progress.setVisibility(View.GONE);
            if (json != null) {
                boolean result_found = false;
                try {
                    no_results_foundTxt.setVisibility(View.GONE);

                    // getJSONArray throws JSONException if the key is missing, which jumps to the
                    // catch. In that case the company list is not cleared and keeps the previous
                    // results.
                    JSONArray jArray = json.getJSONArray("companies");
                    data.clear();
                    if (jArray.length() > 0) {
                        result_found = true;
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = jArray.getJSONObject(i);

                            // Every field is passed through decrypt before use. A missing key
                            // makes getString throw JSONException, which stops parsing this and
                            // all later entries.
                            String name = f.decrypt(json_data.getString("name"));

                            String logo = f.decrypt(json_data.getString("logo"));

                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));

                            String latitude = f.decrypt(json_data.getString("latitude"));

                            String longitude = f.decrypt(json_data.getString("longitude"));

                            String landmark = f.decrypt(json_data.getString("landmark"));

                            String direction = f.decrypt(json_data.getString("direction"));

                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));

                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            // The cid value becomes the numeric id, while the value under "id"
                            // becomes the token string.
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            String token = f.decrypt(json_data.getString("id"));

                            // The four trailing empty strings fill the constructor's last
                            // parameters, which this search result does not provide.
                            CompanyItem companyItem = new CompanyItem(id, token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone, "", "", "", "");

                            data.add(companyItem);
                        }

                        search_result_companiesTxt.setVisibility(View.VISIBLE);
                    } else {
                        search_result_companiesTxt.setVisibility(View.GONE);
                    }

                    // The new adapter wraps the same list that was just refilled. The layout
                    // manager is set again on every result.
                    companies_results_adapter = new CompaniesSearchResultsAdapter(MainActivity.this, data);

                    companies_results_adapter.notifyDataSetChanged();
                    companies_recycler_view.setAdapter(companies_results_adapter);
                    companies_recycler_view.setLayoutManager(new LinearLayoutManager(MainActivity.this));

                    // If "offers" is missing, the company results above are already shown and the
                    // offer list keeps its previous contents.
                    JSONArray offer_jArray = json.getJSONArray("offers");
                    offer_data.clear();
                    if (offer_jArray.length() > 0) {
                        result_found = true;
                        for (int i = 0; i < offer_jArray.length(); i++) {
                            JSONObject json_data = offer_jArray.getJSONObject(i);
                            String title = f.decrypt(json_data.getString("title"));

                            String image = f.decrypt(json_data.getString("image"));

                            String desc = f.decrypt(json_data.getString("desc"));
                            String fid = f.decrypt(json_data.getString("fid"));
                            // The status, cid, user_type and subscription values are parsed as int
                            // after decrypt.
                            int status = Integer.parseInt(f.decrypt(json_data.getString("status")));

                            String status_text = f.decrypt(json_data.getString("status_text"));
                            String date = f.decrypt(json_data.getString("date"));
                            String target = f.decrypt(json_data.getString("target"));
                            String name = f.decrypt(json_data.getString("name"));

                            String logo = f.decrypt(json_data.getString("logo"));

                            String about = f.decrypt(json_data.getString("about"));
                            String region = f.decrypt(json_data.getString("region"));
                            String town = f.decrypt(json_data.getString("town"));
                            String phone = f.decrypt(json_data.getString("phone"));
                            String website = f.decrypt(json_data.getString("website"));
                            String alt_phone = f.decrypt(json_data.getString("alt_phone"));

                            String latitude = f.decrypt(json_data.getString("latitude"));

                            String longitude = f.decrypt(json_data.getString("longitude"));

                            String landmark = f.decrypt(json_data.getString("landmark"));
                            String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));

                            String direction = f.decrypt(json_data.getString("direction"));
                            String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            String token = f.decrypt(json_data.getString("id"));
                            int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));

                            int user_type = Integer.parseInt(f.decrypt(json_data.getString("user_type")));
                            int subscription = Integer.parseInt(f.decrypt(json_data.getString("subscription")));

                            OfferItem offerItem = new OfferItem(id, user_type, fid, title, desc, image, date, status_text, target, status, subscription, token, name, about, logo, region, town, landmark, opening_hrs, direction, ghana_post, latitude, longitude, website, phone, alt_phone);

                            offer_data.add(offerItem);
                        }

                        search_result_offersTxt.setVisibility(View.VISIBLE);
                    } else {
                        search_result_offersTxt.setVisibility(View.GONE);
                    }

                    offers_results_adapter = new OffersSearchResultsAdapter(getApplicationContext(), offer_data);

                    offers_results_adapter.notifyDataSetChanged();
                    offers_recycler_view.setAdapter(offers_results_adapter);
                    offers_recycler_view.setLayoutManager(new LinearLayoutManager(MainActivity.this));

                    // result_found becomes true if either array has entries. For example, a query
                    // "xyz" with both arrays empty shows "No results found for xyz".
                    if (!result_found) {
                        no_results_foundTxt.setText("No results found for " + searchQuery);
                        no_results_foundTxt.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    // Log out in background
    private class ServerLogout extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs on the background thread with the stored session token; the reply, or null,
            // goes to onPostExecute.
            JSONObject json = f.serverLogout(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    // Only success is read from the reply, and its value does not change the steps
                    // below.
                    int success = json.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Built from the name read in onCreate, before the local session is deleted.
            String message = "Hope to see you again, " + name;

            /**
             * Clear the local session whatever the server answered
             * */
            session.setLogin(false);
            // After this the user map no longer holds the session, so the next MainActivity launch
            // would read it anew.
            db.deleteSession();
            // Launching the login activity
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // finish removes this activity, so back from LoginActivity does not return here.
            startActivity(intent);
            finish();

            Toast.makeText(getApplicationContext(), message,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the opposite of the stored sent_to_server flag, which defaults to false. A fresh
     * install therefore always reports that the token needs sending.
     */
    private boolean update_push_token() {
        boolean update = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String push_token_general = sharedPreferences.getString("push_token", "");
        Boolean sent_to_server = sharedPreferences.getBoolean("sent_to_server", false);
        if (!sent_to_server) {
            update = true;
        }
        return update;
    }

    private class send_firebase_token_to_server extends AsyncTask<String, Void, JSONObject> {
        HttpURLConnection conn;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The token is read when the task runs; if none is stored, an empty string is sent.
            String firebase_token = sharedPreferences.getString("push_token", "");

            JSONObject json = f.record_firebase_token(sessionToken, firebase_token);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            bar.setVisibility(View.GONE);
            if (json != null) {
                try {
                    int success = json.getInt("success");
                    // Only success 1 stores the flag. A null reply, another value or a JSON error
                    // leaves it false, so the next onCreate sends again.
                    if (success == 1) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply writes the preference asynchronously; the in-memory value is
                        // updated at once for later reads.
                        editor.putBoolean("sent_to_server", true);
                        editor.apply();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
