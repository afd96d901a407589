// Stand-in for Google Maps (the real SDK needs Google Play services on the device): only the members the app
// calls. It keeps what it is given (markers, listeners) and shows a plain placeholder instead of a map.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, -1);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }
}
