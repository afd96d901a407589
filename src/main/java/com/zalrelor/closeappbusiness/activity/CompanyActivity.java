/*
 * Shows one company's page built entirely from Intent extras. The sixteen string fields are read
 * in onCreate, most are shown as HTML text, and Picasso loads the logo. The map fragment hands
 * over its GoogleMap asynchronously, and onMapReady places a single marker at the latitude and
 * longitude extras, using a custom info window. The services and offers buttons start the next
 * screen and finish this one: the services screen gets every extra, the offers screen only id and
 * name.
 */
package com.zalrelor.closeappbusiness.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalrelor.closeappbusiness.R;
import com.zalrelor.closeappbusiness.other.CustomInfoWindowGoogleMap;
import com.zalrelor.closeappbusiness.other.Functions;
import com.zalrelor.closeappbusiness.other.InfoWindowData;
import com.squareup.picasso.Picasso;

/**
 * A company's page built from the extras its callers put: its details, its place on the map and
 * the ways on to its services and its offers.
 */
public class CompanyActivity extends AppCompatActivity implements OnMapReadyCallback {
    private Functions f;
    /**
     * Each field is an extra read once in onCreate; latitude and longitude stay strings until the
     * map is ready.
     */
    private String company_id, token, name, logo, about, region, town, landmark, direction, ghana_post,
            opening_hrs, latitude, longitude, phone, alt_phone, website;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        f = new Functions();

        Intent i = getIntent();
        company_id = i.getStringExtra("id");
        token = i.getStringExtra("token");
        name = i.getStringExtra("name");
        logo = i.getStringExtra("logo");
        about = i.getStringExtra("about");
        region = i.getStringExtra("region");
        town = i.getStringExtra("town");
        landmark = i.getStringExtra("landmark");
        direction = i.getStringExtra("direction");
        ghana_post = i.getStringExtra("ghana_post");
        opening_hrs = i.getStringExtra("opening_hrs");
        latitude = i.getStringExtra("latitude");
        longitude = i.getStringExtra("longitude");
        phone = i.getStringExtra("phone");
        alt_phone = i.getStringExtra("alt_phone");
        website = i.getStringExtra("website");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(f.colorPrimary())));
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setCustomView(R.layout.actionbar_back);
            ImageView imHome = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.backhome);
            imHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back only finishes, returning to whatever activity started this page.
                    finish();
                }
            });

            TextView txtTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.txtTitle);
            txtTitle.setText(Html.fromHtml(name));
        }

        ImageView logoimv = (ImageView) findViewById(R.id.logo);
        Picasso.with(this).load(logo).into(logoimv);
        ((TextView) findViewById(R.id.nameTxt)).setText(Html.fromHtml(name));
        ((TextView) findViewById(R.id.aboutTxt)).setText(Html.fromHtml(about));
        ((TextView) findViewById(R.id.townTxt)).setText(Html.fromHtml(town + ", " + region));
        ((TextView) findViewById(R.id.landmarkTxt)).setText(Html.fromHtml(landmark));
        ((TextView) findViewById(R.id.directionTxt)).setText(Html.fromHtml(direction));
        ((TextView) findViewById(R.id.ghanaPostTxt)).setText(Html.fromHtml(ghana_post));
        ((TextView) findViewById(R.id.openingHrsTxt)).setText(Html.fromHtml(opening_hrs));
        ((TextView) findViewById(R.id.phoneTxt)).setText(Html.fromHtml(phone));
        ((TextView) findViewById(R.id.altPhoneTxt)).setText(Html.fromHtml(alt_phone));
        ((TextView) findViewById(R.id.websiteTxt)).setText(Html.fromHtml(website));

        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync calls onMapReady later on the main thread. Every field is already set by
        // then, so onMapReady can read them.
        map.getMapAsync(this);

        RelativeLayout servicesRel = (RelativeLayout) findViewById(R.id.servicesRel);
        servicesRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompanyServicesActivity comes back here by starting this page again with the
                // same extras, so this one is finished.
                Intent i = new Intent(getApplicationContext(), CompanyServicesActivity.class);
                // Every extra read in onCreate is passed on under the same key.
                i.putExtra("id", company_id);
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
                startActivity(i);
                finish();
            }
        });

        RelativeLayout offersRel = (RelativeLayout) findViewById(R.id.offersRel);
        offersRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), MemberOffersActivity.class);
                // Only the id and the name go to the offers screen.
                i.putExtra("id", company_id);
                i.putExtra("name", name);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker shows the company's name and landmark; its info window adds the logo and
        // phone held in InfoWindowData.
        LatLng place = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        // The adapter is set before the marker is added, so the first showInfoWindow already draws
        // through it.
        googleMap.setInfoWindowAdapter(new CustomInfoWindowGoogleMap(this));
        // Zoom 15 frames the surrounding streets, and moveCamera jumps there without animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .position(place)
                .title(name)
                .snippet(landmark)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.closeapp_map_marker)));
        // The tag travels with this marker, so the adapter set above can reach it when it draws
        // the window.
        marker.setTag(new InfoWindowData(logo, phone));
        // Opens the info window at once, without waiting for a tap on the marker.
        marker.showInfoWindow();
    }
}
