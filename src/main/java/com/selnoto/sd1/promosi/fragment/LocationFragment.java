/*
 * Provides the location screen by inflating the fragment_location layout. Its fields hold map,
 * route and branch state, plus key names that other classes can use.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.LokasiGerai;
import com.selnoto.sd1.promosi.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class LocationFragment extends Fragment {
    private GoogleMap mMap;
    private Button btnRoute;
    TextView txtAlamat, txtTitle;
    ImageView viewGambar;
    ProgressDialog pDialog;
    private JSONParser json;
    private LatLng start, end, lastPosition;
    private Polyline FinalPoly;
    private String nama_gerai;
    /**
     * Public key names for the outlet name and for the origin and destination coordinates,
     * readable by other classes.
     */
    public static final String KEY_NAMA = "nama_gerai";
    public static final String KEY_LAT_ASAL = "lat_asal";
    public static final String KEY_LNG_ASAL = "lng_asal";
    public static final String KEY_LAT_TUJUAN = "lat_tujuan";
    public static final String KEY_LNG_TUJUAN = "lng_tujuan";
    GoogleApiClient mGoogleApiClient;
    Location location;
    Location mLastLocation;
    private List listDirections;
    /**
     * A fixed latitude and longitude, static so all instances share one value.
     */
    private static final LatLng posisi = new LatLng(-6.9553818, 110.4636985);
    private ArrayList<LokasiGerai> listLokasiGerai;
    /**
     * Static, so one value is shared by every instance of the fragment.
     */
    static boolean flag;
    /**
     * Base of the Google Maps Directions JSON endpoint; it ends in "?" so query parameters can be
     * appended directly.
     */
    private final String URL = "http://maps.googleapis.com/maps/api/directions/json?";
    public double lat_tujuan;
    public double lng_tujuan;
    /**
     * A relative path, not a full URL; a base address must be prefixed before it can be requested.
     */
    private String url = "/branch";
    JSONArray branch      = null;

    /**
     * JSON key names for a branch record: id, branch, code, name, address, picture and
     * coordinates.
     */
    private static final String TAG_ID             = "id";
    private static final String TAG_BRANCH         = "branch";
    private static final String TAG_BRANCH_CODE    = "branch_code";
    private static final String TAG_BRANCH_NAME    = "branch_name";
    private static final String TAG_ADDRESS        = "address";
    private static final String TAG_PICTURE        = "picture";
    private static final String TAG_LATITUDE       = "latitude";
    private static final String TAG_LONGITUDE      = "longitude";
    String email;
    String token,kode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into
        // container itself.
        View view = inflater.inflate(R.layout.fragment_location, container, false);
        return view;
    }
}
