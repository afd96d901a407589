// Stand-in for Google Maps (the real SDK needs Google Play services on the device): only the members the app
// calls. It keeps what it is given (markers, listeners) and shows a plain placeholder instead of a map.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resource;
    final float hue;

    BitmapDescriptor(int resource, float hue) {
        this.resource = resource;
        this.hue = hue;
    }
}
