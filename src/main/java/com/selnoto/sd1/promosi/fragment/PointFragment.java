/*
 * Fills a member's point screen from several server calls, and opens the point exchange screen
 * when the point image is tapped. onCreateView reads the member's id, token and branch code from
 * the local database, then starts two independent chains. The first is a Volley request for the
 * phone number, whose success fires the My Poin balance and My Poin history requests. The second
 * is the SaldoPoint task, whose 15-second countdown either starts the Mutasi history task or, if
 * the balance is still loading, cancels it and offers a retry dialog. Both AsyncTasks assign the
 * shared promosi field, and connectivity callbacks show or hide the whole point layout.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.MutasiListAdapter;
import com.selnoto.sd1.promosi.MutasiMyPointAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.MyApplication;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the connectivity listener in onCreateView and removed in onDestroyView, so
 * onNetworkConnectionChanged only reaches this fragment while its view exists.
 */
public class PointFragment extends Fragment  implements ConnectivityReceiver.ConnectivityReceiverListener {

    Toolbar toolbar;
    RelativeLayout layout_point;
    public static String CURRENT_TAG = "";
    /**
     * progressBar_poin and progressBar belong to the SaldoPoint balance, progressBar_mutasi to the
     * Mutasi list, progressBar_pointIgr to the My Poin balance, and progressBar_mutasimypoin to
     * the My Poin history list.
     */
    ProgressBar progressBar,progressBar_myPoin,progressBar_mutasimypoin,progressBar_mutasi,progressBar_pointIgr,progressBar_poin;
    TextView txt_point,txt_myPoin,txt_pointIgr, txt_nama,txt_no_data,txt_no_dataMyPoin,txt_3_transaksi;
    ListView lvmutasi,lvMutasiMypoin;
    ArrayList<HashMap<String, String>> mutasiListItem,mutasiMyPoinListItem;
    TableRow tableRow,tableRowMyPoin;
    /**
     * kode_cabang, member_id and token come from the local member record; saldopoint is the
     * formatted balance from SaldoPoint, and no_hp is the phone number from the user info
     * response.
     */
    String kode_cabang,saldopoint,member_id,token,no_hp;
    ImageView img_poin;
    String URL_BAR = new mdlPublic().GetURL();
    /**
     * Key read from each element of the balance array returned by URL_Point.
     */
    private static final String TAG_SALDO = "poc_saldopoint";
    /**
     * Built once when the class loads; each request appends the branch code and token, giving the
     * form base/get_point/<cabang>?token=<token>.
     */
    private static final String URL_Point = new mdlPublic().GetURL()+"/get_point/";
    private static final String URL_Mutasi = new mdlPublic().GetURL()+"/get_mutasi/";

    // JSON Node names Penukaran
    public static final String TAG_TGLTRAN = "tanggaltran";
    /**
     * These, together with TAG_TGLTRAN, are the keys of the row maps handed to MutasiListAdapter
     * and MutasiMyPointAdapter; Mutasi rows store their date under TAG_TGLTRAN and My Poin rows
     * under TAG_TGLTRANMYPOIN.
     */
    public static final String TAG_KETERANGAN = "keterangan";
    public static final String TAG_PENERIMAAN = "penerimaan";
    public static final String TAG_PENGELUARAN = "pengeluaran";
    public static final String TAG_PENUKARAN = "penukaran";
    public static final String TAG_TGLTRANMYPOIN = "tanggal";

    // JSONParser instance
    JSONParser jsonParser = new JSONParser();
    /**
     * Each task has its own parser: SaldoPoint uses jsonParser and Mutasi this one, because the
     * retry path starts both tasks at the same moment.
     */
    JSONParser jsonParser_mutasi = new JSONParser();

    // Promo JSONArray
    JSONArray promosi = null;
    JSONArray promosi_mutasi = null;

    public int navItemIndex = 0;
    List<String> itemID = new ArrayList<String>();
    List<String> itemPengeluaran = new ArrayList<String>();
    List<String> itemPenerimaan = new ArrayList<String>();
    List<String> itemTglTran = new ArrayList<String>();
    List<String> itemKeterangan = new ArrayList<String>();

    public PointFragment() {
        // Required empty public constructor
    }

    /**
     * The member record is read first because its token and branch code feed every request started
     * at the end. Every view is bound before checkConnection, which toggles layout_point, and
     * before the requests, whose callbacks write into these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_point, container, false);
        // open and close bracket the single read; the Member fields are copied into this
        // fragment's strings straight after.
        DBManipulate manipulate = new DBManipulate(getContext());
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();
        member_id = member.member_id;
        token = member.TokenID;
        kode_cabang = member.cabang;
        txt_nama = (TextView) view.findViewById(R.id.txt_nama_point);
        txt_point = (TextView) view.findViewById(R.id.txt_point);
        txt_myPoin = (TextView) view.findViewById(R.id.txt_mypoint);
        txt_pointIgr = (TextView) view.findViewById(R.id.txt_pointIgr);
        txt_no_data = (TextView) view.findViewById(R.id.txt_no_data);
        txt_no_dataMyPoin = (TextView) view.findViewById(R.id.txt_no_data_myPoin);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar_point);
        progressBar_mutasi = (ProgressBar) view.findViewById(R.id.progressBar_mutasi);
        progressBar_mutasimypoin = (ProgressBar) view.findViewById(R.id.progressBar_mutasiMyPoin);
        progressBar_poin = (ProgressBar)view.findViewById(R.id.progressBar_poin);
        progressBar_myPoin = (ProgressBar)view.findViewById(R.id.progressBar_MyPoin);
        progressBar_pointIgr = (ProgressBar)view.findViewById(R.id.progressBar_pointIgr);

        tableRow = (TableRow)view.findViewById(R.id.layout_2);
        tableRowMyPoin = (TableRow)view.findViewById(R.id.layout_MutasiMyPoin);
        layout_point = (RelativeLayout)view.findViewById(R.id.layout_point);

        txt_nama.setText("Hi, "+member.nama);
        // Hashmap for ListView
        mutasiListItem = new ArrayList<HashMap<String, String>>();
        mutasiMyPoinListItem = new ArrayList<HashMap<String, String>>();
        //Get ListView
        lvMutasiMypoin =(ListView)view.findViewById(R.id.lv_mutasiMyPoin);
        lvmutasi =(ListView)view.findViewById(R.id.lv_mutasi);

        txt_3_transaksi = (TextView) view.findViewById(R.id.txt_3_transaksi);

        img_poin = (ImageView)view.findViewById(R.id.img_poin);
        // Swaps this fragment out of R.id.frame for the exchange screen, fading between them.
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, at the cost that the change may not survive a restore.
        img_poin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PenukaranPointFragment_coba pnkrnPoin = new PenukaranPointFragment_coba();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, pnkrnPoin, "Penukaran Point/Star");
                fragmentTransaction.commitAllowingStateLoss();
                // The toolbar belongs to the activity layout, so it is looked up there on each tap
                // and retitled to match the tag used for the new fragment.
                toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar_first);
                toolbar.setTitle("Penukaran Point/Star");

            }
        });



        // listening to connection error broadcast receiver
        MyApplication.getInstance().setConnectivityListener(this);
        // manual check connection
        checkConnection();

        // The user info chain starts here, and SaldoPoint, which hands on to Mutasi after its
        // countdown (the retry dialog starts both again).
        UserInfoRequest();
        new SaldoPoint().execute();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listener left behind would be called after this screen is gone.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            MyApplication.getInstance().setConnectivityListener(null);
        }
    }

    //Check connection koneksi internet
    public void checkConnection() {
        // Runs the same showSnack path as the change callback, so the layout starts visible or
        // hidden according to the state at creation.
        boolean isConnected = ConnectivityReceiver.isConnected();
        Log.d("Koneksi", String.valueOf(isConnected));
        showSnack(isConnected);
    }

    /**
     * Returns true only when a connection to the URL opens within timeout milliseconds; any
     * exception gives false. On the main thread Android throws NetworkOnMainThreadException, which
     * this catch also turns into false.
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

    // Showing the status in Snackbar, snackbar untuk menampilkan status koneksi
    public void showSnack(boolean isConnected) {
        String message;

        // The online message is chosen here, but only the offline branch below actually shows the
        // snackbar.
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";

        }

        // The snackbar is anchored to the activity's fab view, which must exist.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);
        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Offline hides the whole point layout and shows the snackbar; online just makes the
        // layout visible again, undoing an earlier hide.
        if (!isConnected) {
            layout_point.setVisibility(View.INVISIBLE);
            snackbar.show();
        }else{
            layout_point.setVisibility(View.VISIBLE);
        }
    }
    // Callback will be triggered when there is change in network connection
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Every connectivity change reruns showSnack, so a lost connection hides the point layout
        // and a regained one restores it.
        showSnack(isConnected);
    }

    // User Info request //
    private void UserInfoRequest(){
        // Reads the member again for the token in the query string. The request goes on the
        // app-wide Volley queue, whose callbacks run on the main thread, so views can be touched
        // directly in them.
        DBManipulate manipulate = new DBManipulate(getActivity());
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();
        String url_userInfo = URL_BAR+"/getuserinfo"+"?token="+member.TokenID;
        // Only the path is logged, without the token.
        Log.d("URL_userinfo",URL_BAR+"/getuserinfo");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_userInfo, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("Req_userinfo",response.toString());
                            // The phone number is stored in no_hp and passed to both My Poin
                            // requests. If "user" or "no_handphone" is missing, the JSONException
                            // is swallowed and neither request is sent, so their views stay as the
                            // layout left them.
                            JSONObject user = response.getJSONObject("user");
                            no_hp = user.getString("no_handphone");
                            Log.d("Req_userinfo_noHp",no_hp);
                            MyPoinRequest(no_hp);
                            MutasiMyPoinRequest(no_hp);
                        } catch (JSONException e) {
                            // JSON error
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ErrorGetNoHp", "Error: " + error.getMessage());
                // These six Volley error classes produce the retry dialog; any other VolleyError
                // is only logged.
                if (error instanceof NetworkError || error instanceof ServerError
                        || error instanceof AuthFailureError || error instanceof ParseError
                        || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Info");
                    alert.setMessage("Gagal menghubungkan ke server, silahkan coba lagi!");
                    alert.setPositiveButton("Ok",null);
                    alert.show();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    private void MyPoinRequest(String no_hp){
        // Uses the separate My Poin base URL, not URL_BAR; the phone number goes in the query
        // string as noHp.
        String MyPoin_url = new mdlPublic().GetURLMyPoin() + "/getMyPoin";
        String url_myPoin = MyPoin_url+"?noHp="+no_hp;
        Log.d("URL_myPoin",url_myPoin);
        // Sent as POST with no body, so all input travels in the URL.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url_myPoin, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status;
                        Log.d("Req_myPoin",response.toString());
                        try {
                            status = response.getString("status");
                            Log.d("status_myPoin",String.valueOf(status));
                            // Only "success" and "failed" change the screen. Any other status, or
                            // a missing key, leaves progressBar_pointIgr visible and nothing
                            // shown.
                            if (status.equals("success")){
                                txt_pointIgr.setText(response.getString("pointIgr"));
                                txt_pointIgr.setVisibility(View.VISIBLE);
                                progressBar_pointIgr.setVisibility(View.GONE);

                            }else if (status.equals("failed")) {
                                progressBar_pointIgr.setVisibility(View.GONE);
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                alert.setTitle("Info");
                                alert.setMessage(response.getString("message"));
                                alert.setPositiveButton("Keluar",null);
                                alert.show();
                            }

                        } catch (JSONException e) {
                            // JSON error
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ErrorMyPoin", "Error: " + error.getMessage());

                if (error instanceof NetworkError || error instanceof NoConnectionError
                        || error instanceof ServerError || error instanceof AuthFailureError
                        || error instanceof ParseError || error instanceof TimeoutError) {
                    // txt_myPoin is set to "-" here and to "0" right after the dialog is shown, so
                    // "0" is what stays on screen.
                    txt_myPoin.setText("-");
                    txt_myPoin.setVisibility(View.VISIBLE);
                    progressBar_myPoin.setVisibility(View.GONE);
                    progressBar_pointIgr.setVisibility(View.GONE);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Info");
                    alert.setMessage("Gagal menghubungkan ke server My Poin, silahkan periksa internet anda!");
                    alert.setPositiveButton("Ok",null);
                    alert.show();
                    txt_myPoin.setText("0");
                    txt_myPoin.setVisibility(View.VISIBLE);
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * Needs both the token from the local record and the phone number from UserInfoRequest. It
     * fills mutasiMyPoinListItem and then shows either the list or the no-data text.
     */
    private void MutasiMyPoinRequest(String no_hp){
        DBManipulate manipulate = new DBManipulate(getActivity());
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();
        String url_mutasiMyPoin = URL_BAR+"/get-mutasi-point-igr"+"?token="+member.TokenID+"&no_hp="+no_hp;
        Log.d("URL_MutasiMyPoin",URL_BAR+"/get-mutasi-point-igr");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url_mutasiMyPoin, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status,keterangan,penerimaan,pengeluaran;
                        String tgltran,trxType;
                        // Cleared before parsing, so a repeated response replaces the rows instead
                        // of appending to them.
                        mutasiMyPoinListItem.clear();
                        try {
                            Log.d("req_mutasi_point_igr",response.toString());
                            status = response.getString("status");
                            if (status.equals("success")){
                                // getString returns the value as text, so a history given either
                                // as a real array or as a string holding one parses the same way.
                                JSONArray list_mutasi = new JSONArray(response.getString("history"));
                                Log.d("req_datamutasi",list_mutasi.toString());
                                for (int i = 0; i < list_mutasi.length(); i++) {
                                    tgltran = list_mutasi.getJSONObject(i).getString("trx_date");
                                    // Keeps the first ten characters; a trx_date of the form
                                    // yyyy-MM-dd hh:mm:ss becomes yyyy-MM-dd.
                                    tgltran = tgltran.substring(0, 10 );
                                    Log.d("tgl_mypoin",tgltran);
                                    penerimaan = "0";
                                    pengeluaran = "0";
                                    trxType = list_mutasi.getJSONObject(i).getString("trx_type");
                                    // Only "CR" counts as income. For example, type "CR" with
                                    // amount "50" gives penerimaan "50", pengeluaran "0" and
                                    // "Pemasukan"; any other type puts the amount in pengeluaran
                                    // and labels the row "Pengeluaran".
                                    if (trxType.equals("CR")){
                                        penerimaan = list_mutasi.getJSONObject(i).getString("amount");
                                        keterangan = "Pemasukan";
                                    }else{
                                        pengeluaran = list_mutasi.getJSONObject(i).getString("amount");
                                        keterangan = "Pengeluaran";
                                    }
                                    Log.d("ket_pointigr",penerimaan+" -"+keterangan);
                                    // creating new HashMap
                                    HashMap<String, String> map = new HashMap<>();

                                    // adding each child node to HashMap key => value
                                    map.put(TAG_TGLTRANMYPOIN, tgltran);
                                    map.put(TAG_KETERANGAN, keterangan);
                                    map.put(TAG_PENERIMAAN, penerimaan);
                                    map.put(TAG_PENGELUARAN, pengeluaran);

                                    // adding HashList to ArrayList
                                    mutasiMyPoinListItem.add(map);

                                }
                            }

                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                        Log.d("mutasiMyPoin",String.valueOf(mutasiMyPoinListItem.size()));
                        // Runs whether parsing succeeded or not. A status other than "success", or
                        // a failure before the first row, leaves the list empty and shows the
                        // no-data text; a failure partway keeps the rows already added.
                        if (mutasiMyPoinListItem.size()==0) {
                            txt_no_dataMyPoin.setVisibility(View.VISIBLE);
                            progressBar_mutasimypoin.setVisibility(View.GONE);
                            lvMutasiMypoin.setVisibility(View.GONE);
                        } else{
                            // A new adapter is built on each response, over the same list object
                            // that was just refilled.
                            MutasiMyPointAdapter adapter = new MutasiMyPointAdapter(getActivity(), mutasiMyPoinListItem);
                            lvMutasiMypoin.setAdapter(adapter);
                            tableRowMyPoin.setVisibility(View.VISIBLE);
                            lvMutasiMypoin.setVisibility(View.VISIBLE);
                            progressBar_mutasimypoin.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("ErrorMutasiMypoin", "Error: " + error.getMessage());
                if (error instanceof NetworkError || error instanceof ServerError
                        || error instanceof AuthFailureError || error instanceof ParseError
                        || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Info");
                    alert.setMessage("Gagal menghubungkan ke server, silahkan coba lagi!");
                    alert.setPositiveButton("Ok",null);
                    alert.show();
                }
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }


    /**
     * Loads the point balance on a worker thread. Its onPreExecute arms the 15-second countdown
     * that decides between cancelling with a retry dialog and starting Mutasi.
     */
    private class SaldoPoint extends AsyncTask<String, String, Void> {
        String json;
        /**
         * The anonymous CountDownTimer has its own this, so this field gives its onFinish a handle
         * on the task to check and cancel.
         */
        public SaldoPoint saldoPoint = this;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            // Hitung mundur 15 detik; jika SaldoPoint masih berjalan, dibatalkan, jika tidak Mutasi dijalankan
            new CountDownTimer(15000, 1000) {

                // Ticks every second but does nothing; only onFinish matters.
                public void onTick(long millisUntilFinished) {
                }

                // Runs on the main thread once 15000 ms have passed since onPreExecute, whether or
                // not the task has already ended.
                public void onFinish() {
                    // RUNNING means doInBackground has not yet returned. cancel(true) interrupts
                    // the worker thread and routes completion to onCancelled instead of
                    // onPostExecute.
                    if (saldoPoint.getStatus() == Status.RUNNING) {
                        saldoPoint.cancel(true);
                        Mutasi mutasi = new Mutasi();
                        if (mutasi.getStatus() == Status.RUNNING){
                            mutasi.cancel(true);
                        }
                        // The countdown is not tied to the view, so the fragment may have left its
                        // activity by now; in that case no dialog is shown.
                        if(getActivity()!=null) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    // A dialog cannot be shown on an activity that is finishing,
                                    // so the check runs again on the UI thread.
                                    if (!getActivity().isFinishing()){
                                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                        alert.setMessage("Jaringan internet anda lemah.");
                                        alert.setTitle("Info");
                                        alert.setCancelable(false);
                                        alert.setPositiveButton("Perbaharui", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The retry shows both progress bars and starts a
                                                // fresh SaldoPoint, which arms its own countdown,
                                                // together with a Mutasi right away.
                                                progressBar.setVisibility(View.VISIBLE);
                                                progressBar_mutasi.setVisibility(View.VISIBLE);
                                                new SaldoPoint().execute();
                                                new Mutasi().execute();
                                            }
                                        });

                                        // "Keluar" only closes the dialog, leaving both sections
                                        // without data.
                                        alert.setNegativeButton("Keluar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                        alert .show();
                                        // Both bars are hidden while the dialog is up, because the
                                        // cancelled task will never reach onPostExecute to hide
                                        // them.
                                        progressBar.setVisibility(View.GONE);
                                        progressBar_mutasi.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                    }else {
                        // This is the normal start of Mutasi. The history therefore waits the full
                        // 15 seconds even when the balance arrived sooner.
                        new Mutasi().execute();
                    }
                }

            }.start();
        }

        /**
         * Runs on a worker thread and only fills the json, promosi and saldopoint fields; the
         * views are updated later in onPostExecute on the main thread.
         */
        @Override
        protected Void doInBackground(String... args) {
            // Building Parameters
            List params = new ArrayList();
            // getting JSON string from URL
            json = jsonParser.makeHttpRequest(URL_Point+kode_cabang+"?token="+token, "GET", params);

            Log.d("SaldoPoint : ", json);
            try {
                // A body that is not a JSON array, such as an empty string, throws here. The catch
                // below then leaves saldopoint with whatever value it already had.
                promosi = new JSONArray(json);

                if (promosi != null) {
                    // saldopoint is overwritten for each element, so the balance of the last
                    // element is the one shown.
                    for (int i = 0; i < promosi.length(); i++) {
                        JSONObject c = promosi.getJSONObject(i);
                        // A grouping pattern turns 1234567 into "1,234,567" (the separator depends
                        // on the locale). A decimal part, as in "1500.00", is rounded away.
                        DecimalFormat formatter = new DecimalFormat("#,###,###");
                        saldopoint = formatter.format(Double.parseDouble(c.getString(TAG_SALDO)));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * Called instead of onPostExecute after the countdown cancels the task, so a timed-out run
         * never writes to the balance views.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            saldoPoint.cancel(true);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Hidden on every run that completes, even when the body is empty.
            progressBar_poin.setVisibility(View.GONE);
            // An empty body leaves progressBar and txt_point untouched; the retry dialog and
            // connectivity snackbar are the other feedback paths.
            if (!json.equals("") && !json.equals(null)) {
                progressBar.setVisibility(View.INVISIBLE);
                txt_point.setVisibility(View.VISIBLE);
                // null means no element has been formatted in this or any earlier run. For
                // example, a first response of "[]" shows "0", while the same response after a
                // successful run keeps the earlier balance.
                if (saldopoint == null){
                    txt_point.setText("0");
                }else{
                    if (member_id.equals("2")){
                        txt_point.setVisibility(View.VISIBLE);
                        txt_point.setText(saldopoint);
                    }else{
                        txt_point.setVisibility(View.VISIBLE);
                        txt_point.setText(saldopoint);
                    }
                }
            }
        }
    }

    /**
     * Loads the recent point movements for the member's branch into mutasiListItem on a worker
     * thread. It is started only by SaldoPoint's countdown or by the retry button.
     */
    private class Mutasi extends AsyncTask<String, String, Void> {
        String json_mutasi;
        public Mutasi mutasi = this;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {
            // The list is emptied on the worker thread before the fetch, so rows from an earlier
            // run never mix with the new ones.
            mutasiListItem.clear();
            // Building Parameters
            List params = new ArrayList();
            // getting JSON string from URL
            json_mutasi = jsonParser_mutasi.makeHttpRequest(URL_Mutasi+kode_cabang+"?token="+token, "GET", params);
            Log.d("Mutasi : ", json_mutasi);
            try {

                // Shares the promosi field with SaldoPoint; in the normal path SaldoPoint has
                // already finished by the time this runs.
                promosi = new JSONArray(json_mutasi);

                if (promosi != null) {
                    for (int i = 0; i < promosi.length(); i++) {
                        JSONObject c = promosi.getJSONObject(i);

                        String pengeluaran = c.getString(TAG_PENGELUARAN);
                        String penerimaan = c.getString(TAG_PENERIMAAN);
                        String tgltran = c.getString(TAG_TGLTRAN);
                        String keterangan="";

                        // Parsing and formatting with the same pattern normalises the text. For
                        // example, a day or month written with one digit comes back padded to two.
                        // A date that does not parse throws ParseException, which ends the loop
                        // and keeps the rows already added.
                        Date d1 = new SimpleDateFormat("dd-MM-yyyy").parse(tgltran);

                        // kemudian format date yang ada (d1) ke format baru
                        String tglTran = new SimpleDateFormat("dd-MM-yyyy").format(d1);

                        // The second check wins when both amounts are "0". For example,
                        // pengeluaran "0" with penerimaan "100" gives "Penerimaan", pengeluaran
                        // "20" with penerimaan "0" gives "Perolehan", and two non-zero amounts
                        // leave keterangan empty. Only the exact text "0" matches, so "0.00" does
                        // not.
                        if(pengeluaran.equalsIgnoreCase("0")){
                            keterangan = "Penerimaan";
                            pengeluaran = "0";
                        }
                        if(penerimaan.equals("0")){
                            keterangan = "Perolehan";
                            penerimaan = "0";
                        }

                        Log.d("penerimaan",keterangan+" , "+pengeluaran);

                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<>();

                        // adding each child node to HashMap key => value
                        map.put(TAG_TGLTRAN, tglTran);
                        map.put(TAG_KETERANGAN, keterangan);
                        map.put(TAG_PENGELUARAN, pengeluaran);
                        map.put(TAG_PENERIMAAN, penerimaan);

                        // adding HashList to ArrayList
                        mutasiListItem.add(map);

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // A non-empty body with no rows shows the "no data" text. An empty body is treated as
            // no connection, and the layout stays visible so that the snackbar has context; the
            // snackbar needs the activity, which is gone if the user left within the countdown.
            if (!json_mutasi.equals("") && !json_mutasi.equals(null)) {
                //set text data kosong dan hide progressbar
                if (mutasiListItem.size()==0) {
                    txt_no_data.setVisibility(View.VISIBLE);
                    progressBar_mutasi.setVisibility(View.GONE);

                } else{
                    // Reached only when at least one row parsed; the header row and the
                    // three-transaction label appear together with the list.
                    MutasiListAdapter adapter = new MutasiListAdapter(getActivity(), mutasiListItem);
                    lvmutasi.setAdapter(adapter);
                    txt_3_transaksi.setVisibility(View.VISIBLE);
                    tableRow.setVisibility(View.VISIBLE);
                    lvmutasi.setVisibility(View.VISIBLE);
                    progressBar_mutasi.setVisibility(View.GONE);

                }
            }else if (getActivity() != null) {
                layout_point.setVisibility(View.VISIBLE);
                Snackbar.make(getActivity().findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG).show();

            }


        }
    }

}
