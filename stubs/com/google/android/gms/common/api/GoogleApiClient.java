// Stand-in for Google Play services' GoogleApiClient (Play services are not available in this
// build). LoginActivity and LocationFragment only declare a field of this type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
