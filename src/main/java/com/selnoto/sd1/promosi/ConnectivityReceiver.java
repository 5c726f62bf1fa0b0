package com.selnoto.sd1.promosi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import com.selnoto.sd1.promosi.activity.MyApplication;

/**
 * Tells the registered listener when the network connection changes, and answers connection
 * checks for the whole app.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /** Set through MyApplication.setConnectivityListener; only one listener at a time. */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    /**
     * The system can create a receiver only through a public no-argument constructor.
     */
    public ConnectivityReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // State is read from the current active network, not from the intent extras.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, as in airplane mode, counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        // With no listener registered, the result is dropped.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isConnected() {
        // Uses the application context so it works without an activity; MyApplication must already
        // be created.
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Stricter than isConnected: true only when the connected network is known to reach the
     * internet (validated by the system). Makes no request itself, so it may run on the main
     * thread. Before Android 6 it answers like isConnected.
     */
    public static boolean isConnected2() {
        if (!isConnected()) {
            return false;
        }
        // getActiveNetwork and NetworkCapabilities need API 23 (M), so older devices stop at the
        // plain check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        // INTERNET only says the network is meant to reach the internet. VALIDATED means the
        // system's own check succeeded, so a captive portal reads false.
        return capabilities != null
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
