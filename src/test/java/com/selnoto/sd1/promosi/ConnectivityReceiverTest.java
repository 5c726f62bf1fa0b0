/*
 * Robolectric test of ConnectivityReceiver together with the listener slot that MyApplication
 * fills. It registers a list as the listener and broadcasts the connectivity action twice, once
 * with the default active network and once after removing it. It checks that both status checks
 * follow the network state and that the listener hears true and then false.
 */
package com.selnoto.sd1.promosi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnoto.sd1.promosi.activity.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    @Test
    public void connectionStateIsReportedAndTheListenerIsToldOfEachChange() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> told = new ArrayList<>();
        // told::add fits the listener because the listener is handed a single boolean, and each
        // report is appended in order. Registering replaces any listener left by an earlier test.
        MyApplication.getInstance().setConnectivityListener(told::add);

        // Robolectric starts with an active network, so the first check and the first report are
        // both true.
        assertTrue(ConnectivityReceiver.isConnected());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper. waitFor idles it until the receiver has
        // reported, and gives up after ten seconds.
        TestSupport.waitFor(() -> told.size() == 1);

        // Clearing the active network info is how the test simulates losing the connection. Both
        // isConnected and isConnected2 must then read false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(ConnectivityReceiver.isConnected());
        assertFalse(ConnectivityReceiver.isConnected2());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> told.size() == 2);

        // Exactly two reports, in broadcast order. A third call or a wrong value fails here, even
        // though the waits above are not asserted.
        assertEquals(Arrays.asList(true, false), told);
    }
}
