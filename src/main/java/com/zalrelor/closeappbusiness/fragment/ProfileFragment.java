/*
 * Shows the signed-in business's own profile, with a map of its location and tiles that open its
 * offers, jobs, wallet, news feeds, adverts and services. onCreateView reads a session token from
 * the local SQLite store, finds every view, wires the tiles and starts the background task load.
 * Its onPostExecute decrypts each field of the returned JSON, fills the views and the edit
 * button's extras, and only then asks for the map. So onMapReady always runs after latitude,
 * longitude, name and landmark hold loaded values. Those fields are shared between the task, the
 * map callback and the click listeners, which read them when they run.
 */
package com.zalrelor.closeappbusiness.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PointOfInterest;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.activity.AdvertsActivity;
import com.zalrelor.closeappbusiness.activity.EditProfileActivity;
import com.zalrelor.closeappbusiness.activity.JobsActivity;
import com.zalrelor.closeappbusiness.activity.MyNewsFeedsActivity;
import com.zalrelor.closeappbusiness.activity.MyOffersActivity;
import com.zalrelor.closeappbusiness.activity.MyServicesActivity;
import com.zalrelor.closeappbusiness.activity.WalletActivity;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.SQLiteHandler;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state filled by the load task and later read by onMapReady and the website and edit click
 * listeners, so those fields must be set before the map is requested or a listener fires.
 */
public class ProfileFragment extends Fragment implements OnMapReadyCallback {
    /**
     * Bundle keys that carry newInstance's two strings in the arguments, which the framework keeps
     * when it re-creates the fragment, so onCreate can read them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = InboxFragment.class.getSimpleName();
    private String mParam1;
    private String mParam2;

    private HelpFragment.OnFragmentInteractionListener mListener;
    private ProgressBar bar;
    private SQLiteHandler db;
    private Functions f;
    private String sessionToken;
    private GoogleMap mMap;
    /**
     * Mirrors moreContentRel's visibility; starting at false means the first tap on moreRel makes
     * the extra content visible.
     */
    private boolean moreContent_visible = false;
    /**
     * Used twice in onMapReady: for the first camera jump and as the target of the final animated
     * zoom.
     */
    public static final float INITIAL_ZOOM = 15;
    /**
     * Stay 0.0 until load parses them; onMapReady reads them to place the camera and marker.
     */
    private double latitude,longitude;
    private String website;
    private TextView subscribersTxt;
    private TextView subscribersDesc;
    /**
     * Start empty and are overwritten by load; the edit listener and the map marker read them as
     * they stand when they run.
     */
    String name="", landmark="";
    /**
     * Request code handed to requestPermissions so the host activity's permission result callback
     * can tell this request apart.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    TextView nameTxt;
    ImageView logo_im;
    TextView aboutTxt;
    TextView regionTxt;
    TextView townTxt;
    TextView landmarkTxt;
    TextView openingHrsTxt;
    TextView phoneTxt;
    TextView phone2Txt;
    TextView phone2Desc;
    TextView websiteTxt;
    TextView websiteDesc;
    TextView directionTxt;
    RelativeLayout editRel;
    SupportMapFragment map;
    RelativeLayout offersRel;
    LatLng home;
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor rather than
        // newInstance, leaving both params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        db = new SQLiteHandler(getActivity());
        /**
         * Fetch session
         * */
        HashMap<String, String> session = db.getSession();
        // HashMap.get gives null if the stored session has no "session" key, and that null is what
        // the load task passes on.
        sessionToken = session.get("session");
        f = new Functions();
        bar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // Stays visible until load's onPostExecute hides it, whether or not the profile arrives.
        bar.setVisibility(View.VISIBLE);
        logo_im = (ImageView) rootView.findViewById(R.id.logo_im);
        nameTxt = (TextView) rootView.findViewById(R.id.nameTxt);
        aboutTxt = (TextView) rootView.findViewById(R.id.aboutTxt);
        regionTxt = (TextView) rootView.findViewById(R.id.regionTxt);
        townTxt = (TextView) rootView.findViewById(R.id.townTxt);
        landmarkTxt = (TextView) rootView.findViewById(R.id.landmarkTxt);
        openingHrsTxt = (TextView) rootView.findViewById(R.id.openingHrsTxt);
        phoneTxt = (TextView) rootView.findViewById(R.id.phoneTxt);
        phone2Desc = (TextView) rootView.findViewById(R.id.phone2Desc);
        phone2Txt = (TextView) rootView.findViewById(R.id.phone2Txt);
        websiteDesc = (TextView) rootView.findViewById(R.id.websiteDesc);
        websiteTxt = (TextView) rootView.findViewById(R.id.websiteTxt);
        directionTxt = (TextView) rootView.findViewById(R.id.directionTxt);
        editRel = (RelativeLayout) rootView.findViewById(R.id.editRel);
        subscribersDesc = (TextView) rootView.findViewById(R.id.subscribersDesc);
        subscribersTxt = (TextView) rootView.findViewById(R.id.subscribersTxt);
        // Looked up through the child fragment manager, so the map fragment must be nested in
        // fragment_profile's own layout for this to find it.
        map = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        final RelativeLayout moreRel = (RelativeLayout) rootView.findViewById(R.id.moreRel);
        final RelativeLayout moreContentRel = (RelativeLayout) rootView.findViewById(R.id.moreContentRel);
        // Switches between INVISIBLE and VISIBLE, so the hidden content keeps its space in the
        // layout rather than collapsing.
        moreRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    if(moreContent_visible){
                        moreContentRel.setVisibility(View.INVISIBLE);
                        moreContent_visible = false;
                    }
                    else{
                        moreContentRel.setVisibility(View.VISIBLE);
                        moreContent_visible = true;
                    }
                }
            }
        );
        final RelativeLayout offersRel = (RelativeLayout) rootView.findViewById(R.id.offersRel);
        offersRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    // Each tile starts its screen and finishes the host activity, so Back from the
                    // new screen does not return here.
                    Intent i = new Intent(getActivity(), MyOffersActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        final RelativeLayout jobsRel = (RelativeLayout) rootView.findViewById(R.id.jobsRel);
        jobsRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), JobsActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        final RelativeLayout walletRel = (RelativeLayout) rootView.findViewById(R.id.walletRel);
        walletRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), WalletActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        final RelativeLayout newsfeedRel = (RelativeLayout) rootView.findViewById(R.id.newsfeedRel);
        newsfeedRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), MyNewsFeedsActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        final RelativeLayout advertsRel = (RelativeLayout) rootView.findViewById(R.id.advertsRel);
        advertsRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), AdvertsActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        final RelativeLayout servicesRel = (RelativeLayout) rootView.findViewById(R.id.servicesRel);
        servicesRel.setOnClickListener(
            new View.OnClickListener() {
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), MyServicesActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            }
        );
        // Started last because onPostExecute writes into the views found above; every call to
        // onCreateView starts a fresh fetch.
        new load().execute();
        return rootView;
    }

    public void onButtonPressed(Uri uri) {
        // Forwards only when the host implements HelpFragment's listener; otherwise the call does
        // nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HelpFragment.OnFragmentInteractionListener) {
            mListener = (HelpFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to an activity it has left.
        mListener = null;
    }

    /**
     * Fetch business profile from server
     * */

    private class load extends AsyncTask<String, Void, JSONObject> {
        URL url = null;
        HttpURLConnection conn;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread and uses the sessionToken set in onCreateView; params are ignored
         * since execute() is called with none.
         */
        protected JSONObject doInBackground(String... params) {
            JSONObject json = f.profileFragment(sessionToken);
            return json;
        }
        @Override
        protected void onPostExecute(final JSONObject json) {
            // Hidden before the checks below, so the spinner also goes away when the fetch returns
            // null.
            bar.setVisibility(View.GONE);
            // A null response, or a fragment that has already left its screen, leaves every view
            // unfilled and the map not loaded.
            if (json != null && isAdded()) {
                try {
                    // Every value arrives encrypted and is decrypted before use; a missing key or a
                    // number that does not parse stops all remaining view setup and the map load,
                    // and a message says so.
                    name = f.decrypt(json.getString("name"));
                    // Locals are final so the edit listener's anonymous class can capture them;
                    // name, website and landmark are fields instead, read by other code.
                    final String logo = f.decrypt(json.getString("logo"));
                    final String about = f.decrypt(json.getString("about"));
                    final String region = f.decrypt(json.getString("region"));
                    final String town = f.decrypt(json.getString("town"));
                    final String phone = f.decrypt(json.getString("phone"));
                    website = f.decrypt(json.getString("website"));
                    final String alt_phone = f.decrypt(json.getString("alt_phone"));
                    // Assigned to the fields as soon as they parse, e.g. "5.6" gives 5.6; if a
                    // later key then fails, the fields keep these values but the map is never
                    // requested.
                    latitude = Double.parseDouble(f.decrypt(json.getString("latitude")));
                    longitude = Double.parseDouble(f.decrypt(json.getString("longitude")));
                    landmark = f.decrypt(json.getString("landmark"));
                    final String direction = f.decrypt(json.getString("direction"));
                    final String opening_hrs = f.decrypt(json.getString("opening_hrs"));
                    final int subscribers = Integer.parseInt(f.decrypt(json.getString("subscribers")));
                    // Concatenating with "" turns the count into text; setText with a bare int
                    // would treat it as a string resource id.
                    subscribersTxt.setText(""+subscribers);
                    // The same parsed count is shown as the number and passed to f.plural to build
                    // the label beside it.
                    subscribersDesc.setText("Subscriber"+f.plural(subscribers));
                    // Picasso fetches the logo URL asynchronously and sets the image on logo_im
                    // when it arrives.
                    Picasso.with(getActivity()).load(logo).into(logo_im);
                    nameTxt.setText(name);
                    // Html.fromHtml renders any markup in these fields as formatted text rather
                    // than showing the tags.
                    aboutTxt.setText(Html.fromHtml(about));
                    regionTxt.setText(Html.fromHtml(region));
                    townTxt.setText(Html.fromHtml(town));
                    landmarkTxt.setText(Html.fromHtml(landmark));
                    // Trimming makes a whitespace-only value count as empty, so the row of dots is
                    // shown instead.
                    if(!opening_hrs.trim().isEmpty()){
                        openingHrsTxt.setText(Html.fromHtml(opening_hrs));
                    }
                    else{
                        openingHrsTxt.setText(Html.fromHtml("............................"));
                    }
                    phoneTxt.setText(Html.fromHtml(phone));
                    // With no second number, both label and value use GONE so they take no space.
                    if(!alt_phone.trim().isEmpty()){
                        phone2Desc.setVisibility(View.VISIBLE);
                        phone2Txt.setText(Html.fromHtml(alt_phone));
                        phone2Txt.setVisibility(View.VISIBLE);
                    }
                    else{
                        phone2Desc.setVisibility(View.GONE);
                        phone2Txt.setVisibility(View.GONE);
                    }
                    // Only a non-empty website gets a click listener, so the placeholder dots in
                    // the else branch are not clickable.
                    if(!website.trim().isEmpty()){
                        websiteDesc.setVisibility(View.VISIBLE);
                        websiteTxt.setText(Html.fromHtml(website));
                        websiteTxt.setVisibility(View.VISIBLE);
                        websiteTxt.setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                        // Opens whatever is in the website field at click time in
                                        // a browser or other handler; a bare domain gets http://.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website.contains("://") ? website : "http://" + website));
                                        startActivity(browserIntent);
                                }
                            }
                        );
                    }
                    else{
                        websiteTxt.setText(Html.fromHtml("............................"));
                    }
                    directionTxt.setText(Html.fromHtml(direction));
                    // Passes the decrypted values on as extras; name, landmark and website are
                    // read from the fields when tapped, the rest are the captured locals.
                    editRel.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent i = new Intent(getActivity(), EditProfileActivity.class);
                                i.putExtra("name",name);
                                i.putExtra("logo",logo);
                                i.putExtra("about",about);
                                i.putExtra("region",region);
                                i.putExtra("town",town);
                                i.putExtra("landmark",landmark);
                                i.putExtra("opening_hrs",opening_hrs);
                                i.putExtra("direction",direction);
                                i.putExtra("phone",phone);
                                i.putExtra("alt_phone",alt_phone);
                                i.putExtra("website",website);
                                startActivity(i);
                            }
                        }
                    );
                    // Called only after every field above has been set, so onMapReady sees the
                    // loaded coordinates; an exception earlier in the block skips this, and the
                    // map is not loaded.
                    map.getMapAsync(ProfileFragment.this);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    // getActivity is non-null here because isAdded was checked before the try.
                    Toast.makeText(getActivity(), "Profile could not be loaded.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        mMap.setTrafficEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        // Add a marker at the business location and move the camera
        home = new LatLng(latitude, longitude);
        // Jumps to zoom 15, then zoomIn starts animating toward 16; the next animateCamera
        // interrupts that, so the camera settles back at INITIAL_ZOOM.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(home, INITIAL_ZOOM));
        mMap.animateCamera(CameraUpdateFactory.zoomIn());
        // Zoom to the initial zoom level, animating with a duration of 2 seconds.
        mMap.animateCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM), 2000, null);
        // The marker shows the business name as title and the landmark as snippet; showInfoWindow
        // opens that bubble without a tap.
        Marker marker = mMap.addMarker(new MarkerOptions()
            .position(home)
            .title(name)
            .snippet(landmark)
            .draggable(true)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.closeapp_map_marker)));
        marker.showInfoWindow();
        // POI handling and the my-location layer are set up only once the business marker is on
        // the map.
        setPoiClick(mMap);
        enableMyLocation(mMap);
    }

    private void setMapLongClick(final GoogleMap map) {
        map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                // A snippet is additional text that's displayed below the title.
                String snippet = String.format(Locale.getDefault(),
                        getString(R.string.lat_long_snippet),
                        latLng.latitude,
                        latLng.longitude);
                map.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(getString(R.string.dropped_pin))
                        .snippet(snippet)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            }
        });
    }

    private void setPoiClick(final GoogleMap map) {
        map.setOnPoiClickListener(new GoogleMap.OnPoiClickListener() {
            @Override
            public void onPoiClick(PointOfInterest pointOfInterest) {
                // Each POI tap adds a new default marker, so tapping the same place twice stacks
                // two markers there.
                Marker poiMarker = map.addMarker(new MarkerOptions()
                        .position(pointOfInterest.latLng)
                        .title(pointOfInterest.name));
                poiMarker.showInfoWindow();
                // The tag marks markers made from POI taps; the business marker added in
                // onMapReady has none.
                poiMarker.setTag(getString(R.string.poi));
            }
        });
    }
    private void setMapStyle(GoogleMap map) {
        try {
            boolean success = map.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            getActivity(), R.raw.map_style));
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }
    }
    private void enableMyLocation(GoogleMap map) {
        // Checks fine location only; if it is granted, the map's my-location layer is turned on at
        // once.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        } else {
            // The request goes through the host activity, so the answer reaches that activity's
            // result callback; setMyLocationEnabled is called only in the granted branch above, so
            // the layer stays off until enableMyLocation runs again.
            ActivityCompat.requestPermissions(
                    getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }
    /**
     * Callback interface for communicating interactions from this fragment
     * to its hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
