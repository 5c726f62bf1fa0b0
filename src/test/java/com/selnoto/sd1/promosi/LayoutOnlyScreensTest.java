/*
 * Robolectric smoke test for screens whose code sets little beyond their layout. Each one is
 * opened and checked for what its code puts there. Two fragments are hosted in a plain
 * FragmentActivity; the full-screen image, map, login and badge screens are started as activities.
 * A member is logged in first through HomeActivityTest so that screens reading the stored member
 * find one.
 */
package com.selnoto.sd1.promosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.selnoto.sd1.promosi.activity.FullScreenActivity;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;
import com.selnoto.sd1.promosi.activity.LoginNewAcitivity;
import com.selnoto.sd1.promosi.activity.MapsActivity2;
import com.selnoto.sd1.promosi.fragment.LocationFragment;
import com.selnoto.sd1.promosi.fragment.MyPointFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LayoutOnlyScreensTest {


    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void eachOpensAndShowsWhatItsCodeSets() {
        HomeActivityTest.startHome("1001", "rahasia1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        for (Fragment f : new Fragment[] {new LocationFragment(), new MyPointFragment()}) {
            // commitNow runs the transaction at once, so the fragment is resumed and its view
            // exists when the next line checks it. A plain commit would leave that for a later
            // looper pass.
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
            assertTrue(f.isResumed() && f.getView() instanceof FrameLayout);
        }

        ViewGroup full = (ViewGroup) TestSupport.start(FullScreenActivity.class, new Intent()).findViewById(android.R.id.content);
        ImageView image = (ImageView) ((ViewGroup) full.getChildAt(0)).getChildAt(0);
        // The image is the first child of the content view's first child, and it must come from
        // the noimage drawable resource.
        assertEquals(R.drawable.noimage, shadowOf(image.getDrawable()).getCreatedFromResId());

        MapsActivity2 maps = TestSupport.start(MapsActivity2.class, new Intent());
        final GoogleMap map = ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        // Markers appear only after the map is ready, which happens on the looper, so the test
        // waits for exactly one marker before reading it.
        assertTrue(TestSupport.waitFor(() -> map.getMarkers().size() == 1));
        assertEquals("Marker in Sydney", map.getMarkers().get(0).getTitle());
        assertEquals(new LatLng(-34, 151), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(-34, 151), map.getCameraTarget());

        View login = TestSupport.start(LoginNewAcitivity.class, new Intent()).findViewById(android.R.id.content);
        // The texts are collected in view order. Empty input fields contribute their hints, which
        // is why "Kode member" and "No Handphone" appear here.
        assertEquals(Arrays.asList("Login", "Kode member", "No Handphone", "Cek pencapaian"), TestSupport.visibleTexts(login));

        View badge = TestSupport.start(custom_badge_navbar.class, new Intent()).findViewById(R.id.cart_badge_navbar);
        // The badge starts hidden with GONE, before anything has a count to show.
        assertEquals(View.GONE, badge.getVisibility());
    }
}
