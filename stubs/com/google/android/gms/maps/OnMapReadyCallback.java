// Stand-in for Google Play services Maps' OnMapReadyCallback (the Maps SDK is not available in
// this build).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
