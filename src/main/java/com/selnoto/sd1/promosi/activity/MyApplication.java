package com.selnoto.sd1.promosi.activity;

import android.app.Application;

import com.selnoto.sd1.promosi.ConnectivityReceiver;

/**
 * The application class named in the manifest. Keeps the running instance so screens can register
 * themselves as the connectivity listener.
 */
public class MyApplication extends Application {

    /**
     * Static, so screens reach the running application without a Context.
     */
    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so getInstance is not null while screens
        // run.
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    /**
     * Only one listener is kept: registering a screen replaces the one registered before.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
