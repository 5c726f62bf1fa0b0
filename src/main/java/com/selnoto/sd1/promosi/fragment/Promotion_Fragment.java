/*
 * Loads the promotion types from the server for the member stored in the local database, and opens
 * PromoListActivity with the tapped row's id and name. onCreateView reads the member token into a
 * static field, registers the fragment as the connectivity listener and calls checkConnection.
 * That leads to showSnack, which either reports the missing connection or starts a LoadPromosi
 * task. The task parses a JSON array in the background, and its onPostExecute swaps the rows, ids
 * and names in together and rebuilds the adapter. onResume also reads the static
 * PromoListActivity.index: for the value 6 it replaces the frame with an InboxFragment, and it
 * then resets the index to 0.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.CustomListViewAdapter;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.MyApplication;
import com.selnoto.sd1.promosi.activity.PromoListActivity;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion_Fragment extends Fragment
        implements ConnectivityReceiver.ConnectivityReceiverListener{

    /**
     * Evaluated once when the class loads. A request is base + "/promotion" +
     * "/get/type/terbatas?token=" + token.
     */
    private static final String URL_PromosiList = new mdlPublic().GetURL()+"/promotion";
    private static final String URL_coba = "/get/type/terbatas?token=";

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * One parser serves every load this fragment starts, each from its own background thread.
     */
    JSONParser jsonParser = new JSONParser();
    /**
     * Points at the list the current adapter shows. A successful load replaces it with that load's
     * rows.
     */
    ArrayList<HashMap<String, String>> promosiList;

    public static final String TAG_NAMA_PROMOSI = "promotion_type_name";
    public static final String TAG_IMAGE = "image";
    static final String TAG_ID = "id";

    JSONArray promosi = null;
    /**
     * Built with the no-argument constructor so the notify in onCreateView has a target before any
     * load finishes. It is never attached to the list view.
     */
    CustomListViewAdapter adapter = new CustomListViewAdapter();
    ArrayAdapter<String> adapter1;
    ListView listView;

    ProgressBar progressBar;
    Toolbar toolbar;

    View mView;

    /**
     * Ids and names of the shown rows, in the same order; each load hands over its own lists in
     * onPostExecute.
     */
    List<String> itemID = new ArrayList<>();
    List<String> itemName = new ArrayList<>();

    public Promotion_Fragment() {
        // Required empty public constructor
    }

    /**
     * Static, so all instances share it. It is reassigned from the stored member in every
     * onCreateView.
     */
    static String token;
    static String email;
    static String lokasi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_promotion_, container, false);
        // Starts empty for each new view, so the list stays blank until a load succeeds.
        promosiList = new ArrayList<>();

        // The database is opened only for this single read. A null member would make the TokenID
        // read below throw.
        DBManipulate dbManipulate = new DBManipulate(getContext());
        dbManipulate.open();
        DBManipulate.Member member = dbManipulate.getAllMember();
        dbManipulate.close();

        // Read before checkConnection, because a load started there builds its URL from this
        // field.
        token = member.TokenID;

        listView = (ListView) view.findViewById(R.id.listPromosi);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_promo_type);

        // Registering first means connectivity changes after this point also reach showSnack.
        MyApplication.getInstance().setConnectivityListener(Promotion_Fragment.this);
        checkConnection();

        // This notifies the placeholder adapter. A load started just above delivers its rows
        // later, in onPostExecute.
        adapter.notifyDataSetChanged();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // index is a static shared with PromoListActivity. When it holds 6, the frame container is
        // switched to an InboxFragment tagged and titled Kupon.
        if (PromoListActivity.index == 6){

            Fragment frag = new InboxFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.frame, frag, "Kupon");
            // commitAllowingStateLoss lets the replace go ahead even after the activity has saved
            // its state, though the change can then be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();

            // The toolbar lives in the activity layout, so it is looked up there and not in this
            // fragment's view.
            toolbar=(Toolbar) getActivity().findViewById(R.id.toolbar_first);
            toolbar.setTitle("Kupon");

        }
        // Reset on every resume, so a value of 6 causes a single switch.
        PromoListActivity.index = 0;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A later network change must not reach this fragment once its view is gone; a screen
        // that registered since keeps its place.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            MyApplication.getInstance().setConnectivityListener(null);
        }
    }

    /**
     * Gives true only if a connection to url opens within timeout milliseconds, and false on any
     * exception, such as a malformed URL or a timeout. It blocks the calling thread.
     */
    public boolean isConnectedToServer(String url, int timeout) {
        try{
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public void checkConnection() {
        // A one-time read of the current state. Later changes come through
        // onNetworkConnectionChanged.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    public void showSnack(boolean isConnected) {
        String message;
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }

        // Needs a fab view in the hosting activity and a non-null getActivity().
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // Offline shows the snackbar and hides the bar. Online starts a new load on every call,
        // including every reconnect.
        if(!isConnected){
            snackbar.show();
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            new LoadPromosi().execute();
        }

    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Called for each reported change. Going online triggers a fresh fetch through showSnack.
        showSnack(isConnected);
    }

    /**
     * Background Async Task to load the promotion types by making an HTTP request
     * */
    private class LoadPromosi extends AsyncTask<String, String, Void> {

        String json;
        /**
         * Gives the anonymous timer a handle on this task, since this inside the timer is the
         * timer itself.
         */
        public LoadPromosi loadPromosi = this;
        /**
         * This load's own rows, ids and names, filled by its background thread and handed to the
         * fragment in onPostExecute, so neither the shown adapter nor another load reads them
         * meanwhile.
         */
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        List<String> ids = new ArrayList<>(), names = new ArrayList<>();

        /**
         * Before starting the background thread, start a 15 second timeout
         * that cancels the task and offers a retry
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // 15000 ms in total with 1000 ms ticks. Only onFinish does anything.
            new CountDownTimer(15000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Cancels only a task still in doInBackground. cancel(true) interrupts its
                    // thread and leads to onCancelled rather than onPostExecute.
                    if (loadPromosi.getStatus() == Status.RUNNING) {
                        loadPromosi.cancel(true);
                        // The timer may fire after the fragment has been detached, and a null
                        // activity skips the dialog.
                        if (getActivity() != null) {

                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!getActivity().isFinishing()) {
                                        // Not cancelable, so one of the two buttons must be chosen
                                        // to close it.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage("Jaringan internet anda lemah.");
                                        builder.setTitle("Info");
                                        builder.setCancelable(false);

                                        builder.setPositiveButton(
                                                "Perbaharui",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        progressBar.setVisibility(View.VISIBLE);
                                                        // A fresh task is needed for the retry because an
                                                        // AsyncTask runs once. It starts its own 15 second
                                                        // timer.
                                                        new LoadPromosi().execute();
                                                    }
                                                });

                                        builder.setNegativeButton(
                                                "Keluar",
                                                new DialogInterface.OnClickListener() {
                                                    // Only closes the dialog. The old list stays, and
                                                    // the bar remains hidden.
                                                    public void onClick(DialogInterface dialog, int id) {

                                                    }
                                                });

                                        builder.show();
                                        // Hidden after the dialog appears; a retry shows it again.
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }
                }
            }.start();
        }

        /**
         * Runs off the main thread. It fetches the JSON for the token and fills rows, ids and
         * names in array order. A body that is not a JSON array throws JSONException here, and all
         * three stay empty.
         */
        @Override
        protected Void doInBackground(String... args) {
            // Building Parameters
            ArrayList params = new ArrayList<>();

            // getting the promotion types with a GET request
            json = jsonParser.makeHttpRequest(URL_PromosiList + URL_coba + token
                    , "GET", params);
            // Check your log cat for JSON reponse
            Log.d("PotonganL JSON : ", json);

            try {
                promosi = new JSONArray(json);

                if (promosi != null) {
                    // looping through all promotion types

                    for (int i = 0; i < promosi.length(); i++) {

                        // A missing key or a non-object element throws and ends the loop, keeping
                        // only the entries parsed before it.
                        JSONObject p = promosi.getJSONObject(i);

                        // Storing each json item in variable
                        String tag_id = p.getString(TAG_ID);
                        String tag_NamaPromosi = p.getString(TAG_NAMA_PROMOSI);
                        String tag_Image =  p.getString(TAG_IMAGE);

                        // Kept in the same order as rows so a tap position points at the same
                        // entry in all three.
                        ids.add(tag_id);
                        names.add(tag_NamaPromosi);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_ID, tag_id);
                        map.put(TAG_IMAGE, tag_Image);
                        map.put(TAG_NAMA_PROMOSI, tag_NamaPromosi);

                        // adding HashList to ArrayList
                        rows.add(map);
                    }
                } else {
                    Log.d("PotonganL : ", "null");
                }
            } catch (JSONException e) {
                // Errors are only printed. onPostExecute still runs and keeps the old list when
                // rows is empty.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            adapter.notifyDataSetChanged();

        }

        /**
         * Runs on the main thread in place of onPostExecute when the timer cancels this task, so
         * the list and progress bar keep their state.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            new LoadPromosi().cancel(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty body counts as no connection. The current list is kept, and only the bar is
            // hidden.
            if (json.equals("") || json.equals(null)) {
                // The user may have left the screen while the request ran.
                if (getActivity() != null) {
                    Snackbar snackbar = Snackbar
                            .make(getActivity().findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet."
                                    , Snackbar.LENGTH_LONG);

                    snackbar.show();
                }
                // getView() must still be non-null here. INVISIBLE keeps the bar's space in the
                // layout.
                progressBar.setVisibility(getView().INVISIBLE);
            } else {
                // Empty rows, from an empty array or a parse failure, leave the previous rows,
                // ids, names and click listener in place.
                if (!rows.isEmpty()) {
                    // Replacing all three together keeps a tap position aligned across the
                    // adapter, itemID and itemName.
                    promosiList = rows;
                    itemID = ids;
                    itemName = names;
                    adapter = new CustomListViewAdapter(getActivity(), promosiList);
                    // Attaching the new adapter makes the list read this load's rows. The next two
                    // calls redraw the visible rows.
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.invalidateViews();

                    // Set again on each successful load. It reads the fragment fields when tapped,
                    // so it sees the latest lists.
                    listView.setOnItemClickListener( new AdapterView.OnItemClickListener(){

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                            Log.d("PROMO ID", itemID.get(position) );
                            // For example, tapping position 0 sends itemName.get(0) as PromoName
                            // and itemID.get(0) as PromoID to PromoListActivity.
                            Intent i = new Intent(getContext(), PromoListActivity.class);
                            i.putExtra("PromoName", String.valueOf(itemName.get(position)));
                            i.putExtra("PromoID", String.valueOf(itemID.get(position)));
                            startActivity(i);
                        }
                    });
                }

                // Runs after any non-empty body, whether or not rows were parsed.
                progressBar.setVisibility(getView().INVISIBLE);



            }

        }

    }
}
