/*
 * Lists the member's coupons in two groups, discounts and gifts, and opens BarcodeActivity for a
 * coupon that can still be taken. onCreateView binds the views and reads the token from the local
 * database. onResume registers the fragment for connectivity changes and, when online, clears both
 * lists and starts a LoadInbox task. That task fetches the inbox JSON on a background thread and
 * splits it by promotion type. Back on the UI thread it replaces promosiList and giftList, binds
 * them and sizes each list view to fit every row, while a 15-second timer cancels a task still
 * running and offers a retry.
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.CustomListInbox;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.BarcodeActivity;
import com.selnoto.sd1.promosi.activity.MyApplication;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * JSON keys read from each inbox element; the same strings are the keys of each row map that
     * createIntent and the click handlers read back.
     */
    public final static String TAG_IMAGE = "image";
    public final static String TAG_NAMA_PROMOSI = "promotion_desc";
    public final static String TAG_EXPIRED = "expired";
    public final static String TAG_BARCODE = "barcode";
    public final static String TAG_UNIQUE = "unique_code";
    public final static String TAG_TYPE = "promotion_type";
    public final static String TAG_DISKON = "diskon";
    public final static String TAG_FLAG = "flag";
    public static final String TAG_ID = "id";

    CustomListInbox listAdapter;
    ProgressBar progressBar;

    /**
     * Static, so the token read in onCreateView is shared by every instance and by the background
     * task.
     */
    static String token, email;
    TextView txt_no_data, txt_potongan, txt_hadiah;
    JSONParser jsonParser = new JSONParser();
    HashMap<String, String> resultp = new HashMap<String, String>();
    ListView listView, listViewGift;
    /**
     * Replaced as a whole by each finished load and cleared by onResume; the click handlers index
     * into whichever list is current.
     */
    public ArrayList<HashMap<String, String>> promosiList;
    public ArrayList<HashMap<String, String>> giftList;

    // url untuk ambil list
    private static final String URL_PromosiList = new mdlPublic().GetURL() + "/promotion";
    /**
     * Appended after URL_PromosiList and followed directly by the token.
     */
    private static final String URL_coba = "/inbox/mm?token=";

    JSONArray promosi = null;
    List<String> itemID = new ArrayList<String>();
    /**
     * id holds the id of the last element parsed, and onPostExecute reads an empty value as no
     * data.
     */
    String sukses = "", id = "";
    CustomListInbox adapter = null, adapterGift = null;
    View listItem = null;

    // untuk koneksi
    RelativeLayout ralative_koneksi_inbox;

    private ProgressDialog pDialog;

    public InboxFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar_kupon);


        promosiList = new ArrayList<HashMap<String, String>>();
        giftList = new ArrayList<HashMap<String, String>>();
        txt_no_data = (TextView) rootView.findViewById(R.id.txt_nodata);

        listView = (ListView) rootView.findViewById(R.id.listInbox);
        listViewGift = (ListView) rootView.findViewById(R.id.listInbox_gift);
        txt_potongan = (TextView) rootView.findViewById(R.id.txt_potongan);
        txt_hadiah = (TextView) rootView.findViewById(R.id.txt_hadiah);

        DBManipulate db = new DBManipulate(getContext());
        db.open();
        DBManipulate.Member member = db.getAllMember();
        db.close();
        // Only the token is kept; the load started in onResume depends on it, and onResume runs
        // after this method.
        token = member.TokenID;
        return rootView;
    }

    /**
     * context picks the source list: "cashback" reads promosiList, "gift" reads giftList, and any
     * other value starts nothing. position must be valid in the chosen list, and the five extras
     * are copied from its row map.
     */
    public void createIntent(int position, String context){
        Intent in = new Intent(getActivity(), BarcodeActivity.class);
        if (context.equals("cashback")) {
            in.putExtra("id", promosiList.get(position).get(TAG_ID));
            in.putExtra("promotion_name", promosiList.get(position).get(TAG_NAMA_PROMOSI));
            in.putExtra("barcode", promosiList.get(position).get(TAG_BARCODE));
            in.putExtra("unique", promosiList.get(position).get(TAG_UNIQUE));
            in.putExtra("type", promosiList.get(position).get(TAG_TYPE));
            startActivity(in);

        } else if (context.equals("gift")) {
            in.putExtra("id", giftList.get(position).get(TAG_ID));
            in.putExtra("promotion_name", giftList.get(position).get(TAG_NAMA_PROMOSI));
            in.putExtra("barcode", giftList.get(position).get(TAG_BARCODE));
            in.putExtra("unique", giftList.get(position).get(TAG_UNIQUE));
            in.putExtra("type", giftList.get(position).get(TAG_TYPE));
            startActivity(in);
        }
    }

    /**
     * Opens a connection to url and reports whether it connects within timeout milliseconds; any
     * exception, including a malformed url, yields false. The calling thread blocks while
     * connecting.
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

    /**
     * Fetches the inbox in the background into its own lists; onPostExecute hands them over as
     * promosiList and giftList and binds them to the views.
     */
    private class LoadInbox extends AsyncTask<String, String, Void> {

        String json = "";
        /**
         * Lets the timer's anonymous class check and cancel this exact task rather than a newer
         * one.
         */
        public LoadInbox loadInbox = this;
        /**
         * This load's own discounts and gifts, filled by its background thread, so neither the
         * shown adapters nor another load read them meanwhile.
         */
        ArrayList<HashMap<String, String>> discounts = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> gifts = new ArrayList<HashMap<String, String>>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hidden while loading; onPostExecute or showSnack show it again as needed.
            txt_no_data.setVisibility(View.INVISIBLE);

            // cancel the request and offer a retry if it is still running after 15 seconds
            new CountDownTimer(15000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // not used
                }

                public void onFinish() {
                    // A task that has already finished is no longer RUNNING, so the timer then
                    // does nothing.
                    if (loadInbox.getStatus() == AsyncTask.Status.RUNNING) {
                        // cancel(true) interrupts the background thread, and AsyncTask then skips
                        // onPostExecute, so this load binds nothing.
                        loadInbox.cancel(true);
                        if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Skipped when the activity is finishing, so no dialog is built
                                // for a screen that is going away.
                                if (!getActivity().isFinishing()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setMessage("Jaringan internet anda lemah.");
                                    builder.setTitle("Info");
                                    builder.setCancelable(false);
                                    builder.setPositiveButton("Perbaharui", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The retry shows the spinner again and runs a fresh
                                            // task, which starts its own timer.
                                            progressBar.setVisibility(View.VISIBLE);
                                            new LoadInbox().execute();
                                        }
                                    });
                                    // Keluar only closes the dialog.
                                    builder.setNegativeButton("Keluar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();

                                    // The spinner is hidden while the dialog waits for the user.
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            }.start();
        }

        @Override
        protected Void doInBackground(String... strings) {
            ArrayList params = new ArrayList<>();
            // A GET to URL_PromosiList plus /inbox/mm?token= plus the token; the body is kept in
            // json for onPostExecute to test.
            json = jsonParser.makeHttpRequest(URL_PromosiList + URL_coba + token, "GET",
                    params);
            Log.d("inboxjson", json);
            try {
                // The whole body must be a JSON array. A JSONException, including a missing key in
                // one element, ends the loop and keeps the rows parsed so far.
                promosi = new JSONArray(json);
                if (promosi != null) {
                    for (int i = 0; i < promosi.length(); i++) {
                        JSONObject c = promosi.getJSONObject(i);
                        id = c.getString(TAG_ID);
                        String promosirs = c.getString(TAG_NAMA_PROMOSI);
                        String expired = c.getString(TAG_EXPIRED);
                        String image = c.getString(TAG_IMAGE);
                        String barcode = c.getString(TAG_BARCODE);
                        String unique = c.getString(TAG_UNIQUE);
                        String type = c.getString(TAG_TYPE);
                        String diskon = c.getString(TAG_DISKON);
                        String flag = c.getString(TAG_FLAG);

                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date expiredDate;
                        try {
                            // An expired value that does not match yyyy-MM-dd falls back to the
                            // current time, so the row still shows a date.
                            expiredDate = simpleDateFormat.parse(expired);
                        } catch (Exception e) {
                            expiredDate = calendar.getTime();
                        }

                        itemID.add(id);
                        HashMap<String, String> map = new HashMap<String, String>();

                        // Rewritten as day, short month name in the default locale and four-digit
                        // year, then prefixed with Kadaluarsa.
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
                        String exp = simpleDateFormat1.format(expiredDate);

                        map.put(TAG_ID, id);
                        map.put(TAG_IMAGE, image);
                        map.put(TAG_EXPIRED, "Kadaluarsa" + " " + exp);
                        map.put(TAG_NAMA_PROMOSI, promosirs);
                        map.put(TAG_BARCODE, barcode);
                        map.put(TAG_UNIQUE, unique);
                        map.put(TAG_TYPE, type);
                        map.put(TAG_DISKON, diskon);
                        map.put(TAG_FLAG, flag);
                        Log.d("diskon_json", diskon);
                        // odd promotion types are discounts, even ones are gifts
                        if (Integer.parseInt(type) % 2 != 0) {
                            discounts.add(map);
                        } else {
                            gifts.add(map);
                        }
                    }
                } else {
                    Log.d("Potongan: ", "null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // An empty body means the request returned nothing, and the lists stay as onResume
            // left them.
            if (json.equals("") || json.equals(null)) {
                // The user may have left the screen while the request ran.
                if (getActivity() != null)
                    Snackbar.make(getActivity().findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG)
                            .show();
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                // The task's own lists become the shown ones only here, on the main thread.
                promosiList = discounts;
                giftList = gifts;
                // id is set for each parsed element, so it stays empty when no element has been
                // parsed.
                if (id.equals("")) {
                    txt_no_data.setVisibility(View.VISIBLE);
                } else {
                    // Each header appears only for a non-empty group; onResume hid both.
                    if (promosiList.size() > 0) {
                        txt_potongan.setVisibility(View.VISIBLE);
                    }
                    if (giftList.size() > 0) {
                        txt_hadiah.setVisibility(View.VISIBLE);
                    }
                    // Without an attached activity the lists are replaced but no adapter is built.
                    if (getActivity() != null) {
                        adapter = new CustomListInbox(getActivity(), promosiList);
                        listView.setAdapter(adapter);

                        adapterGift = new CustomListInbox(getActivity(), giftList);
                        listViewGift.setAdapter(adapterGift);

                        // Sized after setAdapter, because the height is computed from the
                        // adapter's rows.
                        setListViewHeightBasedOnChildren(listView);
                        setListViewHeightBasedOnChildren(listViewGift);
                    }
                }

                // The listeners read giftList and promosiList at click time, so they index the
                // lists the adapters above were built from.
                listViewGift.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        resultp = giftList.get(position);
                        Log.d("flag", String.valueOf(resultp.get("flag")));
                        // Flag Y marks a coupon that can still be taken. Any other value,
                        // including a missing flag that String.valueOf turns into "null", shows
                        // the toast.
                        if (String.valueOf(resultp.get("flag")).equals("Y")) {
                            createIntent(position, "gift");
                        } else {
                            Toast.makeText(getActivity(), "Promo ini sudah anda ambil", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                        resultp = promosiList.get(position);

                        Log.d("flag", String.valueOf(resultp.get("flag")));
                        if (String.valueOf(resultp.get("flag")).equals("Y")) {
                            createIntent(position, "cashback");
                        } else {
                            Toast.makeText(getActivity(), "Promo ini sudah anda ambil", Toast.LENGTH_LONG).show();
                        }
                    }
                });


                // Both groups empty shows the no-data label here, after the id test above.
                if (promosiList.size() == 0 && giftList.size() == 0) {
                    txt_no_data.setVisibility(View.VISIBLE);
                } else txt_no_data.setVisibility(View.INVISIBLE);

                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so that network changes reach onNetworkConnectionChanged;
        // onDestroyView removes it.
        MyApplication.getInstance().setConnectivityListener(this);
        // checkConnection returns 1 when online and 0 otherwise; when offline it has already shown
        // the snackbar and the no-data label.
        if (checkConnection() == 1) {
            // Old rows and adapters are dropped before the new load, so stale coupons cannot be
            // tapped while it runs.
            promosiList.clear();
            listView.setAdapter(null);
            giftList.clear();
            listViewGift.setAdapter(null);
            txt_potongan.setVisibility(View.GONE);
            txt_hadiah.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            new LoadInbox().execute();
        } else {
            promosiList.clear();
            listView.setAdapter(null);
            giftList.clear();
            listViewGift.setAdapter(null);
            txt_potongan.setVisibility(View.GONE);
            txt_hadiah.setVisibility(View.GONE);
            // This runs after showSnack made the label visible, so when offline the label ends
            // hidden.
            txt_no_data.setVisibility(View.INVISIBLE);
        }
    }

    public int checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        return showSnack(isConnected);
    }

    /**
     * Builds the snackbar for either state but shows it only when offline, returning 1 for
     * connected and 0 otherwise.
     */
    public int showSnack(boolean isConnected) {
        String message;
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }
        // The hosting activity's layout must contain a view with id fab for the snackbar to attach
        // to.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        if (!isConnected)
        {
            snackbar.show();
            txt_no_data.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Makes the list view tall enough for every row so that it does not scroll on its own. Each
     * row is created through getView with no recycled view, measured unconstrained by measure(0,
     * 0), and its height is added to the sum.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // The adapter is stored in the listAdapter field; a null adapter leaves the height
        // unchanged.
        listAdapter = (CustomListInbox) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(listView.getHeight(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, so count−1 of them: 3 rows of 100 with a divider of 2 give
        // 304. An empty list gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // Asks for a new layout pass so that the new height takes effect.
        listView.requestLayout();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Offline, this also shows the no-data label and hides the spinner; online, nothing
        // visible changes.
        showSnack(isConnected);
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
}
