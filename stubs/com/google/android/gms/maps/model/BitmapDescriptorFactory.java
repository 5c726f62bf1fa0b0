// Stand-in for Google Play services Maps' BitmapDescriptorFactory (the Maps SDK is not available
// in this build).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
