/*
 * Gives the whole app one shared Volley request queue. getInstance returns the lazily made
 * singleton, getRequestQueue creates the queue on its first call, and addToRequestQueue hands each
 * request to that queue.
 */
package com.selnoto.sd1.promosi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.selnoto.sd1.promosi.activity.MyApplication;

/**
 * Holds the app's single Volley request queue, created on first use on the application context.
 */
public class AppController {

    private static AppController mInstance;

    private RequestQueue mRequestQueue;

    private AppController() {
    }

    public static synchronized AppController getInstance() {
        if (mInstance == null) {
            mInstance = new AppController();
        }
        return mInstance;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // Built on the application context rather than an activity, so the queue is not tied
            // to any one screen's lifetime.
            mRequestQueue = Volley.newRequestQueue(MyApplication.getInstance().getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
