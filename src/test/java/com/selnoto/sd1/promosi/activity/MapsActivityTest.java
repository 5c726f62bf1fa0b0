/*
 * Robolectric tests for the store-location map: each test first drives the home drawer's location
 * entry to capture the intent it starts, then starts the map screen with that intent and reads the
 * markers from the fragment's GoogleMap. The intent carries four string lists (name, size,
 * latitude, longitude) of equal length, one entry per branch, and the map is expected to mark each
 * entry once. When the device has no network, the screen shows a snackbar and adds no markers.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    @Before
    public void setUp() {
        TestSupport.API.reset();
        // myIndex is static, so it outlives each activity and each test; zeroing it makes every
        // test start from the same home state.
        HomeActivity.myIndex = 0;
    }

    @Test
    public void locationEntryLoadsBranchesAndTheMapMarksEach() {
        Intent toMap = fromDrawer();
        // The four lists line up by index, so entry 1 of each list describes the same branch as
        // marker 1 below.
        assertEquals(Arrays.asList("Cabang Jakarta", "Cabang Surabaya", "Cabang Medan"), toMap.getStringArrayListExtra("name"));
        assertEquals(3, toMap.getStringArrayListExtra("size").size());
        assertEquals(3, toMap.getStringArrayListExtra("latitude").size());
        assertEquals(3, toMap.getStringArrayListExtra("longitude").size());

        GoogleMap map = mapOf(TestSupport.start(MapsActivity.class, toMap));
        // Markers are read only after the wait sees all three, since the test does not assume they
        // are added during start.
        TestSupport.waitFor(() -> map.getMarkers().size() == 3);
        List<MarkerOptions> markers = map.getMarkers();
        assertEquals(3, markers.size());
        assertEquals("Cabang Surabaya", markers.get(1).getTitle());
        assertEquals("Alamat : Jl. Margomulyo No. 44, Surabaya", markers.get(1).getSnippet());
        assertEquals(new LatLng(-7.2458, 112.6858), markers.get(1).getPosition());
        // The camera target is asserted on its own; it differs from marker 1's position, so
        // centering is not taken from that marker.
        assertEquals(new LatLng(-6.1862, 106.9453), map.getCameraTarget());
    }

    @Test
    public void offlineMapShowsTheSnackbarAndNoMarkers() {
        Intent toMap = fromDrawer();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline before the map screen
        // starts.
        shadowOf(cm).setActiveNetworkInfo(null);

        final MapsActivity maps = TestSupport.start(MapsActivity.class, toMap);
        assertTrue(TestSupport.waitFor(() -> TestSupport.visibleTexts(maps.getWindow().getDecorView())
                .contains("Maaf! Anda tidak terhubung ke internet.")));
        assertEquals(0, mapOf(maps).getMarkers().size());
    }

    /** The intent home's "Lokasi Toko" entry starts, for a stored MM member. */
    private static Intent fromDrawer() {
        // Logs in through HomeActivityTest so the drawer is built for a signed-in member.
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        HomeActivityTest.select(home, R.id.nav_location);
        Intent next = TestSupport.nextStarted(home);
        // Checking the target class first makes a wrong drawer wiring fail here, not later with a
        // confusing map error.
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static GoogleMap mapOf(MapsActivity maps) {
        // The cast assumes the layout's map id holds a SupportMapFragment; any other fragment type
        // throws ClassCastException.
        return ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }
}
