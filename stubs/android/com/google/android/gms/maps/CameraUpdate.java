// Stand-in for Google Maps (the real SDK needs Google Play services on the device): only the members the app
// calls. It keeps what it is given (markers, camera, listeners) and shows a plain placeholder instead of a map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
