// Stand-in for Google Play services Maps' Polyline (the Maps SDK is not available in this build).
// LocationFragment only declares a field of this type.
package com.google.android.gms.maps.model;

public final class Polyline {
}
