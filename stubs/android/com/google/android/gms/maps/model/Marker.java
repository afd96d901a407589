// Stand-in for Google Maps (the real SDK needs Google Play services on the device): only the members the app
// calls. It keeps what it is given (markers, listeners) and shows a plain placeholder instead of a map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final MarkerOptions options;
    private final GoogleMap map;
    private Object tag;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Opens the marker's info window, made by the map's info window adapter when it has one. */
    public void showInfoWindow() {
        infoWindowShown = true;
        map.infoWindowOf(this);
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
