/*
 * Fills a map marker's info window from a layout: the marker's title and snippet give the name and
 * landmark, its tag, which must be an InfoWindowData, gives the phone and logo address, and
 * Picasso loads the logo. The context must be an Activity, since getInfoContents casts it to reach
 * the layout inflater.
 */
package com.zalrelor.closeappbusiness.other;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zalrelor.closeappbusiness.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {
    private Context context;

    public CustomInfoWindowGoogleMap(Context ctx){
        context = ctx;
    }

    /**
     * Returning null keeps the map's default window frame and makes the map call getInfoContents
     * for the body.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(final Marker marker) {

        View view = ((Activity)context).getLayoutInflater()
                .inflate(R.layout.customized_google_snippet, null);

        TextView nameTxt = (TextView)view.findViewById(R.id.nameTxt);
        TextView phoneTxt = (TextView)view.findViewById(R.id.phoneTxt);
        TextView landmarkTxt = (TextView)view.findViewById(R.id.landmarkTxt);
        ImageView logo = (ImageView)view.findViewById(R.id.logo);

        nameTxt.setText(Html.fromHtml(marker.getTitle()));
        landmarkTxt.setText(Html.fromHtml(marker.getSnippet()));

        InfoWindowData infoWindowData = (InfoWindowData) marker.getTag();

        phoneTxt.setText(Html.fromHtml(infoWindowData.getPhone()));

        // The window is a picture of this view taken now, so a logo that loads later draws the
        // window again; from the cache it loads at once, and that needs no second drawing.
        final boolean[] loading = {true};
        Picasso.with(context)
                .load(infoWindowData.getLogo())
                .into(logo, new Callback() {
                    @Override
                    public void onSuccess() {
                        // showInfoWindow calls getInfoContents again, where the now cached logo
                        // loads while loading is still true, so the window redraws only once; a
                        // window closed meanwhile stays closed.
                        if (!loading[0] && marker.isInfoWindowShown()) {
                            marker.showInfoWindow();
                        }
                    }

                    @Override
                    public void onError() {
                    }
                });
        // Cleared only after into() returns, so a success reported inside that call counts as a
        // cache hit.
        loading[0] = false;

        return view;
    }

}
