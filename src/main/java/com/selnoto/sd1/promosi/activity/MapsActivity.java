/*
 * Shows branch locations as markers on a Google map. onMapReady reads four parallel string lists
 * (addresses, longitudes, latitudes, names) from the launching intent. It builds one LatLng per
 * index, adds one custom-icon marker per branch and centers the camera on the first. Connectivity
 * is checked when the map is ready, on each onResume and on each change reported through
 * ConnectivityReceiver, and a Snackbar appears when offline. LoadBranches fetches the branch list
 * from /get_branch into the list_ fields while pDialog is shown.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback,
        ConnectivityReceiver.ConnectivityReceiverListener {

    private GoogleMap mMap;
    private MarkerOptions options = new MarkerOptions();
    /**
     * Filled by onMapReady with one point per branch, in the same index order as the intent lists.
     */
    private ArrayList<LatLng> latIngs = new ArrayList<LatLng>();
    private ProgressDialog pDialog;

    // Creating JSON Parser instance
    JSONParser jsonParser = new JSONParser();
    // url to make request
    private static final String URL_Cordinate = new mdlPublic().GetURL()+"/get_branch";
    JSONArray jsonArray;

    ArrayList<HashMap<String, String>> lokasiList;

    /**
     * Parallel lists filled by LoadBranches: entry i of each list belongs to the same branch.
     */
    List<String> list_longitude = new ArrayList<String>();
    List<String> list_latitude = new ArrayList<String>();
    List<String> list_address = new ArrayList<String>();
    List<String> list_name = new ArrayList<String>();

    ArrayList<String> address;
    ArrayList<String> longitude;
    ArrayList<String> latitude;
    ArrayList<String> name;

    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_LATITUDE = "latitude";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_NAME = "branch_name";


    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

    }

    /**
     * Manipulates the map once available.
     * This callback is triggered when the map is ready to be used.
     * Adds a marker for every branch passed in the intent extras and moves the camera
     * to the first one.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        LatLng sydney = new LatLng(-31.952854, 115.857342);

        // A return of 1 means connected; 0 leads to the offline Snackbar in the else branch.
        if (checkConnection_maps() == 1){
            // getExtras returns null when the intent carries no extras, so this screen must be
            // started with the four lists read below.
            Bundle b = getIntent().getExtras();

            // the "size" extra carries the branch addresses
            ArrayList<String>  address        =  b.getStringArrayList("size");
            ArrayList<String>  longitude      =b.getStringArrayList("longitude");
            ArrayList<String>  latitude       =b.getStringArrayList("latitude");
            ArrayList<String>  name           =b.getStringArrayList("name");

            // Each list must hold at least address.size() entries, since all are read by the
            // address index. Each latitude and longitude must parse as a double, or parseDouble
            // throws NumberFormatException. With an empty list, no marker is added and the camera
            // stays put.
            if (address.size() > 0) {

                // Points are built first so the marker loop and the camera move can share them by
                // index; e.g. latitude "-6.2" and longitude "106.8" at index 0 become LatLng(-6.2,
                // 106.8).
                for(int i=0; i<address.size(); i++){
                    latIngs.add(new LatLng(Double.parseDouble(latitude.get(i)),
                            Double.parseDouble(longitude.get(i))));
                }
                for(int i=0; i<address.size(); i++) {
                    mMap.addMarker(new MarkerOptions()
                            .position(latIngs.get(i))
                            .title(name.get(i))
                            .snippet("Alamat : "+address.get(i))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icongerai)));
                }
                // Centers on the first branch without changing the zoom level.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(latIngs.get(0)));
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.fab_maps), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    // Method to show Snack bar
    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack_maps(isConnected);
    }
    // Showing the status in Snackbar
    int checkConnection_maps() {
        // Same check as checkConnection, but returns 1 or 0 for callers that branch on it.
        boolean isConnected = ConnectivityReceiver.isConnected();
        return showSnack_maps(isConnected);
    }

    // Showing the status in Snackbar
    int showSnack_maps(boolean isConnected ) {
        String message;
        int color;

        if (isConnected) {
            message = "Good! Connected to Internet";
            color = Color.WHITE;
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
            color = Color.WHITE;
        }

            Snackbar snackbar = Snackbar.make(findViewById(R.id.fab_maps), message, Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(color);

        if (isConnected) return 1; else {
            snackbar.show();
            return 0;
        }
    }

    // Loading branches in Background Thread
    private class LoadBranches extends AsyncTask<String, String, Void> {

        /**
         * Before starting background thread
         * Showing Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MapsActivity.this);
            pDialog.setMessage("Sedang diproses ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * getting all branches from url
         */
        @Override
        protected Void doInBackground(String... args) {

            // Clears the lists first so a repeated run does not append a second copy of the
            // branches.
            list_address.clear();
            list_longitude.clear();
            list_latitude.clear();
            list_name.clear();
            // Building Parameters
            List<NameValuePair> param = new ArrayList<NameValuePair>();


            // getting JSON string from URL
            String json = jsonParser.makeHttpRequest(URL_Cordinate, "GET", param);

            Log.d("mapsJson", json);

            try {
                // Getting Array of branches
                jsonArray = new JSONArray(json);

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        // Storing each json item in variable
                        String string_address = c.getString(TAG_ADDRESS);
                        String string_longitude = c.getString(TAG_LONGITUDE);
                        String string_latitude = c.getString(TAG_LATITUDE);
                        String string_name = c.getString(TAG_NAME);

                        list_address.add(string_address);
                        list_longitude.add(string_longitude);
                        list_latitude.add(string_latitude);
                        list_name.add(string_name);
                        Log.d("alamat",string_address);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        /**
         * After completing background task
         **/
        @Override
        protected void onPostExecute(Void result) {
            // The dialog shown in onPreExecute is dismissed here, on the main thread, once the
            // background work ends.
            super.onPostExecute(result);
            // dismiss the dialog after getting all branches
            pDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // Re-checks each time the screen returns to the foreground, after the listener above has
        // been registered.
        checkConnection_maps();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Called on each connectivity change; only the disconnected case produces a visible
        // Snackbar.
        showSnack_maps(isConnected);
    }
}
