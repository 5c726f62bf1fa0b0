// Stand-in for Google Play services Maps' SupportMapFragment (the Maps SDK is not available in
// this build): an empty view; getMapAsync hands over one GoogleMap stand-in, posted to the main
// thread as the real one is, so the callback runs after the calling onCreate returns.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Any calling thread is accepted here, unlike the real fragment, which throws when getMapAsync
     * is called off the main thread.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    /** The map handed to getMapAsync callbacks (for tests). */
    public GoogleMap getMap() {
        return map;
    }
}
