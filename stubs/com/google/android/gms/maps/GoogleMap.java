// Stand-in for Google Play services Maps' GoogleMap (the Maps SDK is not available in this build):
// draws nothing, keeps the markers it is given and the camera target it is moved to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng cameraTarget;

    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.getTarget();
    }

    /** The options of every marker added, in order. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    /** Where the camera was last moved, or null if it never was. */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }
}
