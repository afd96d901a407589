/*
 * Builds a home screen from one JSON payload, fetched by Functions.homeFragment on a background
 * task. That payload fills four sections: a horizontal category strip, a single newsfeed entry
 * with a "view all" link, a latest-company card and a collapsible advert box. onCreateView reads
 * the session token and user id from SQLiteHandler, binds the views, builds the fixed three-entry
 * offer strip and starts the load task. The task's onPostExecute is the only place the
 * server-driven sections get filled, and every string it reads from the payload passes through
 * f.decrypt first. Taps pass the chosen record's fields to other activities as Intent extras.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.AdvertActivity;
import com.zalrelor.closeappbusiness.activity.CompanyActivity;
import com.zalrelor.closeappbusiness.activity.SubscribedNewsfeedActivity;
import com.zalrelor.closeappbusiness.other.BusinessCategoryRecyclerViewAdapter;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.NewsFeedItem;
import com.zalrelor.closeappbusiness.other.NewsFeedRecyclerViewAdapter;
import com.zalrelor.closeappbusiness.other.OfferCategoryAdapter;
import com.zalrelor.closeappbusiness.other.OfferCategoryData;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.zalrelor.closeappbusiness.other.ServerHorizontalRecyclerviewItem;
import com.zalrelor.closeappbusiness.other.SessionManager;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Sent to Functions.homeFragment as the only request input; userid is copied into each
     * NewsFeedItem.
     */
    private String sessionToken;
    private String userid;
    // business categories
    private BusinessCategoryRecyclerViewAdapter horizontal_category_Adapter;
    /**
     * Created empty in onCreateView just before the task starts, so each run of the task appends
     * to a fresh list.
     */
    private ArrayList<ServerHorizontalRecyclerviewItem> horizontal_category_List;
    private RecyclerView horizontal_category_recycler_view;
    //offerCategory
    private OfferCategoryAdapter horizontal_offer_Adapter;
    private ArrayList<OfferCategoryData> horizontal_offer_List;
    private RecyclerView horizontal_offer_recycler_view;
    //newsfeed
    private NewsFeedRecyclerViewAdapter newsfeed_Adapter;
    private ArrayList<NewsFeedItem> newsfeed_List;
    private RecyclerView newsfeed_recycler_view;

    /**
     * Set in onAttach only when the host implements the callback interface, and cleared in
     * onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private ProgressBar bar;
    private Functions f;

    private SessionManager session;
    private SQLiteHandler db;

    private RelativeLayout newsfeedRel, view_all_newsfeedRel, latest_companyRel;

    // ad
    private ImageView hide_show_ad;
    private RelativeLayout ad_layout;
    private ImageView ad_image;
    private TextView titleTxt, descTxt;
    /**
     * Mirrors the advert box's state for the toggle handler. Starting at true means the first tap
     * hides the box and switches the chevron to point up.
     */
    private boolean ad_is_visible = true;
    /**
     * Kept as fields, not locals, because the advert click listener reads them after onPostExecute
     * has returned. They stay null until an advert has been parsed.
     */
    String title, desc, image, link, more, ad_token;

    //latest company
    TextView nameTxt, phoneTxt, landmarkTxt, aboutTxt;
    ImageView logoimv;

    /**
     * The two strings go into the arguments bundle so they survive the fragment being recreated;
     * onCreate reads them back under the same keys.
     */
    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the plain constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        db = new SQLiteHandler(getActivity());
        f = new Functions();

        // get user data from session
        HashMap<String, String> user = db.getSession();
        // Keys "session" and "cid" come from the session map; a missing key yields null here, not
        // an exception.
        sessionToken = user.get("session");
        userid = user.get("cid");

        bar = (ProgressBar) view.findViewById(R.id.progressBar);
        // Shown from the start of view creation until onPostExecute hides it, whatever the result.
        bar.setVisibility(View.VISIBLE);

        //ad
        hide_show_ad = (ImageView) view.findViewById(R.id.hide_show_ad_imageView);
        ad_layout = (RelativeLayout) view.findViewById(R.id.ad_box);
        ad_image = (ImageView) view.findViewById(R.id.ad_imageView);
        titleTxt = (TextView) view.findViewById(R.id.ad_title);
        descTxt = (TextView) view.findViewById(R.id.ad_detail);

        hide_show_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the box, the chevron and the flag together, so the three never
                // drift apart.
                if(ad_is_visible){
                    ad_layout.setVisibility(View.GONE);
                    hide_show_ad.setImageResource(R.drawable.chevron_up);
                    ad_is_visible = false;
                }
                else{
                    ad_layout.setVisibility(View.VISIBLE);
                    hide_show_ad.setImageResource(R.drawable.chevron_down);
                    ad_is_visible = true;
                }
            }
        });

        //category server recycler
        horizontal_category_recycler_view = (RecyclerView) view.findViewById(R.id.categories);
        horizontal_category_List = new ArrayList<>();
        // Started before the views below are bound. This is still sound because onPostExecute runs
        // on the main thread, which cannot happen until onCreateView has returned.
        new load().execute();

        //offerCategory
        horizontal_offer_recycler_view = (RecyclerView) view.findViewById(R.id.offer_categories);
        horizontal_offer_List = new ArrayList<>();
        // The offer strip is built locally from three fixed entries and never touches the server
        // payload.
        OfferCategoryData offerItem = new OfferCategoryData("Near Me", R.drawable.near_me, 1);
        horizontal_offer_List.add(offerItem);
        offerItem = new OfferCategoryData("The Whole Country", R.drawable.whole_country, 2);
        horizontal_offer_List.add(offerItem);
        offerItem = new OfferCategoryData("Subscribed", R.drawable.deliver, 3);
        horizontal_offer_List.add(offerItem);
        horizontal_offer_Adapter = new OfferCategoryAdapter(getActivity(), horizontal_offer_List);
        LinearLayoutManager horizontalLayoutManagaer3
                = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        horizontal_offer_recycler_view.setLayoutManager(horizontalLayoutManagaer3);
        horizontal_offer_recycler_view.setAdapter(horizontal_offer_Adapter);

        //newsfeed list recycler
        newsfeed_recycler_view = (RecyclerView) view.findViewById(R.id.newsfeed);
        newsfeed_List = new ArrayList<>();
        view_all_newsfeedRel = (RelativeLayout) view.findViewById(R.id.view_all_newsfeedRel);
        newsfeedRel = (RelativeLayout) view.findViewById(R.id.newsfeedRel);

        //latest company
        nameTxt = (TextView) view.findViewById(R.id.nameTxt);
        phoneTxt = (TextView) view.findViewById(R.id.phoneTxt);
        landmarkTxt = (TextView) view.findViewById(R.id.landmarkTxt);
        aboutTxt = (TextView) view.findViewById(R.id.aboutTxt);
        logoimv = (ImageView) view.findViewById(R.id.logo);
        latest_companyRel = (RelativeLayout) view.findViewById(R.id.latest_companyRel);

        return view;
    }

    /**
     * Splits the work into two stages: doInBackground does the network call off the main thread,
     * and onPostExecute parses and binds on the main thread, where views may be touched.
     */
    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // May return null; onPostExecute treats null as "show nothing".
            JSONObject json = f.homeFragment(sessionToken);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Hidden before the null check so the spinner also goes away when nothing came back. A
            // fragment that has already left its screen fills nothing.
            bar.setVisibility(View.GONE);

            if(json != null && isAdded()){
                // A missing key makes getJSONArray throw, which skips every later section. For
                // example, with "newsfeeds" absent the categories are shown, but the company card
                // and advert are never filled.
                try {

                    //categories
                    JSONArray jArray = json.getJSONArray("categories");
                    // Every category entry becomes one strip item, in server order.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        String name = f.decrypt(json_data.getString("name"));
                        String image = f.decrypt(json_data.getString("image"));
                        String id = f.decrypt(json_data.getString("id"));

                        ServerHorizontalRecyclerviewItem item = new ServerHorizontalRecyclerviewItem(
                                name, image, id);
                        horizontal_category_List.add(item);
                    }
                    // The adapter and layout manager are set only after the list is complete, so
                    // the strip appears with all items at once.
                    horizontal_category_Adapter = new BusinessCategoryRecyclerViewAdapter(getContext(), horizontal_category_List);
                    LinearLayoutManager horizontalLayoutManagaer
                            = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                    horizontal_category_recycler_view.setLayoutManager(horizontalLayoutManagaer);
                    horizontal_category_recycler_view.setAdapter(horizontal_category_Adapter);

                    //newsfeed
                    JSONArray jNewsfeedArray = json.getJSONArray("newsfeeds");
                    // An empty newsfeed array hides the whole section instead of showing an empty
                    // strip.
                    if (jNewsfeedArray.length() > 0) {
                        // The bound is 1, not the array length, so only the first entry is read.
                        // With 5 entries, one item is shown and the view-all link appears because
                        // the length exceeds 1.
                        for (int i = 0; i < 1; i++) {
                            JSONObject json_data = jNewsfeedArray.getJSONObject(i);
                            String name = f.decrypt(json_data.getString("name"));
                            String image = f.decrypt(json_data.getString("image"));
                            String title = f.decrypt(json_data.getString("title"));
                            String desc = f.decrypt(json_data.getString("desc"));
                            String date = f.decrypt(json_data.getString("date"));
                            String id = f.decrypt(json_data.getString("id"));
                            String token = f.decrypt(json_data.getString("token"));
                            String subscribe = f.decrypt(json_data.getString("subscription"));

                            NewsFeedItem item = new NewsFeedItem(name, title, desc, image, date, id, token,
                                    userid, subscribe);
                            newsfeed_List.add(item);
                        }
                        newsfeed_Adapter = new NewsFeedRecyclerViewAdapter(getContext(), newsfeed_List);
                        LinearLayoutManager newsfeed_layoutManagaer = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                        newsfeed_recycler_view.setLayoutManager(newsfeed_layoutManagaer);
                        newsfeed_recycler_view.setAdapter(newsfeed_Adapter);

                        newsfeedRel.setVisibility(View.VISIBLE);

                        // The link to the full list is offered only when the payload holds more
                        // entries than the one displayed.
                        if (jNewsfeedArray.length() > 1) {
                            view_all_newsfeedRel.setVisibility(View.VISIBLE);
                            view_all_newsfeedRel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // lauch activity

                                    Intent i = new Intent(getActivity(), SubscribedNewsfeedActivity.class);

                                    getActivity().startActivity(i);

                                    // Finishing the host after the launch means Back from the
                                    // newsfeed screen does not return to this screen.
                                    getActivity().finish();

                                }
                            });
                        }
                    } else {
                        newsfeedRel.setVisibility(View.GONE);
                    }

                    //latest company
                    JSONArray jlcomArray = json.getJSONArray("company");
                    // An empty company array hides the card.
                    if (jlcomArray.length() > 0) {
                        // Each pass overwrites the card's texts, logo and click listener, so the
                        // last entry wins. With 3 entries, index 2 is displayed and is the one a
                        // tap opens.
                        for (int i = 0; i < jlcomArray.length(); i++) {
                            JSONObject json_data = jlcomArray.getJSONObject(i);
                            // Declared final so the anonymous click listener below can capture
                            // each value.
                            final String name = f.decrypt(json_data.getString("name"));
                            final String logo = f.decrypt(json_data.getString("logo"));
                            final String about = f.decrypt(json_data.getString("about"));
                            final String region = f.decrypt(json_data.getString("region"));
                            final String town = f.decrypt(json_data.getString("town"));
                            final String phone = f.decrypt(json_data.getString("phone"));
                            final String website = f.decrypt(json_data.getString("website"));
                            final String alt_phone = f.decrypt(json_data.getString("alt_phone"));
                            final String latitude = f.decrypt(json_data.getString("latitude"));
                            final String longitude = f.decrypt(json_data.getString("longitude"));
                            final String landmark = f.decrypt(json_data.getString("landmark"));
                            final String direction = f.decrypt(json_data.getString("direction"));
                            final String ghana_post = f.decrypt(json_data.getString("ghana_post"));
                            final String opening_hrs = f.decrypt(json_data.getString("opening_hrs"));
                            // The number comes from "cid" and is converted back to a string at
                            // launch, while "token" is taken from the "id" key.
                            final int id = Integer.parseInt(f.decrypt(json_data.getString("cid")));
                            final String token = f.decrypt(json_data.getString("id"));

                            // The listener captures this pass's values, so a tap opens the company
                            // whose details are currently shown.
                            latest_companyRel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // lauch activity

                                    Intent i = new Intent(getActivity(), CompanyActivity.class);

                                    i.putExtra("back_type", "0");

                                    i.putExtra("id", id + "");
                                    i.putExtra("token", token);
                                    i.putExtra("name", name);
                                    i.putExtra("logo", logo);
                                    i.putExtra("about", about);
                                    i.putExtra("region", region);
                                    i.putExtra("town", town);
                                    i.putExtra("landmark", landmark);
                                    i.putExtra("direction", direction);
                                    i.putExtra("ghana_post", ghana_post);
                                    i.putExtra("opening_hrs", opening_hrs);
                                    i.putExtra("latitude", latitude);
                                    i.putExtra("longitude", longitude);
                                    i.putExtra("phone", phone);
                                    i.putExtra("alt_phone", alt_phone);
                                    i.putExtra("website", website);

                                    getActivity().startActivity(i);
                                }
                            });

                            // Html.fromHtml renders any markup in the server strings instead of
                            // showing the tags literally.
                            nameTxt.setText(Html.fromHtml(name));
                            phoneTxt.setText(Html.fromHtml(phone));
                            landmarkTxt.setText(Html.fromHtml(landmark));
                            aboutTxt.setText(Html.fromHtml(about));
                            // Picasso fetches the logo asynchronously and sets it when loaded, so
                            // the card can appear before its image.
                            Picasso.with(getActivity()).load(logo).into(logoimv);

                        }
                        latest_companyRel.setVisibility(View.VISIBLE);
                    } else {
                        latest_companyRel.setVisibility(View.GONE);
                    }

                    // As with companies, each advert overwrites the shared fields, so only the
                    // last entry is displayed and acted on.
                    JSONArray jAddArray = json.getJSONArray("advert");
                    for(int i=0; i<jAddArray.length(); i++){
                        JSONObject json_data = jAddArray.getJSONObject(i);
                        title = f.decrypt(json_data.getString("title"));
                        desc = f.decrypt(json_data.getString("desc"));
                        image = f.decrypt(json_data.getString("image"));
                        link = f.decrypt(json_data.getString("link"));
                        more = f.decrypt(json_data.getString("more"));
                        ad_token = f.decrypt(json_data.getString("id"));
                    }

                    // Runs even when the advert array is empty, in which case the fields keep
                    // their previous values, null on the first run.
                    titleTxt.setText(title);
                    descTxt.setText(desc);
                    Picasso.with(getContext()).load(image).into(ad_image);
                    ad_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A non-blank link opens through ACTION_VIEW. A blank or
                            // whitespace-only link opens AdvertActivity with the advert's own data
                            // and finishes the host activity. With no advert yet, nothing opens.
                            if(link == null){
                                return;
                            }
                            if(!link.trim().isEmpty()){
                                //Link is not empty; a bare domain gets http://
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "http://" + link));
                                startActivity(browserIntent);
                            }
                            else{
                                // link is empty
                                Intent i = new Intent(getActivity(), AdvertActivity.class);

                                i.putExtra("image", image);
                                i.putExtra("token", ad_token);
                                i.putExtra("title", title);
                                i.putExtra("desc", desc);
                                i.putExtra("more", more);

                                startActivity(i);
                                // The host activity is finished after launching, as with the
                                // newsfeed link.
                                getActivity().finish();
                            }
                        }
                    });
                }catch (JSONException e)
                {
                    // The error is only logged; the spinner is already hidden, and sections filled
                    // before the failure stay visible.
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Does nothing unless the host implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave mListener null, which onButtonPressed
        // tolerates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    /**
     * Optional callback for a host activity that wants to receive
     * interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
