/*
 * Shows the promotions of one promotion type, chosen by the PromoID extra, in a list the user can
 * open, with a cart badge count in the toolbar. onResume registers for connectivity changes and,
 * when online, starts a LoadPromosi task, and every later reconnect starts another. That task
 * detaches the list's adapter and fetches a JSON array using the stored member token. It fills
 * promosiListItem and eight parallel lists in the same row order, then builds a new adapter whose
 * click handler decides between opening PromoDetail2Activity and showing a toast. Menu creation
 * starts LoadBadge, which fetches the number shown on the cart icon.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.PromoListAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoListActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * JSON keys read from each promotion object, and also the keys of each row map handed to
     * PromoListAdapter.
     */
    public static final String TAG_TYPE = "promotion_type";
    public static final String TAG_IMAGE = "image";
    public static final String TAG_PROMO_ID = "promo_id";
    public static final String TAG_START = "start_date";
    public static final String TAG_END = "end_date";
    public static final String TAG_TOTAL = "max_allocation";
    public static final String TAG_SISA = "allocation_left";
    public static final String TAG_DISKON = "diskon";
    public static final String TAG_ID = "id";
    public static final String TAG_UNIQUE_CODE = "unique_code";
    public static final String TAG_NAMA_PROMOSI = "promotion_desc";
    /**
     * Set in onCreate from the stored member record and sent as the token query parameter on both
     * requests; being static, it is shared by every instance of this activity.
     */
    static String token;
    static String email;

    /**
     * The promotion type ID from the intent is appended to this base, then the token, e.g. base +
     * "12" + "?token=" + token.
     */
    private static final String URL_PromoListItem =new mdlPublic().GetURL()+"/promotion/type/";
    private static final String URL_BADGE = new mdlPublic().GetURL()+"/get_badge";

    /**
     * Rows shown by the adapter, one map per promotion; doInBackground fills it off the UI thread
     * and the click handler reads it by list position.
     */
    ArrayList<HashMap<String, String>> promosiListItem;

    public TextView foreground_promo;
    String PromoName;
    String PromoID;
    TextView txt_coba;
    TextView txt_info_promosi;
    ListView lvPromo;
    Toolbar toolbar;

    Button min;
    Button plus;

    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    List<HashMap<String, String>> data = new ArrayList<>();

    /**
     * Row map of the most recently clicked item.
     */
    HashMap<String, String> resultp = new HashMap<>();
    /**
     * Last parsed response array; both LoadPromosi and LoadBadge write this one field.
     */
    JSONArray promosiItem = null;
    PromoListAdapter adapter =null;
    /**
     * The newest list load, the one that back, stop and destroy cancel.
     */
    LoadPromosi loadPromosiTask = null;

    /**
     * Parallel lists filled in the same order as promosiListItem, so list position p indexes row p
     * in each; the click handler copies their values into the detail intent.
     */
    List<String> itemID = new ArrayList<>();
    List<String> itemName = new ArrayList<>();
    List<String> itemImage = new ArrayList<>();
    List<String> itemType = new ArrayList<>();
    List<String> itemDiskon = new ArrayList<>();
    List<String> itemSisa = new ArrayList<>();
    List<String> itemStart = new ArrayList<>();
    List<String> itemEnd = new ArrayList<>();
    /**
     * Static; set to 6 when the cart or coupon menu item closes this screen.
     */
    public static int index = 0;
    public static int number = 0;

    Menu menu;
    int mCartItemCount = 10;

    TextView textCartItemCount;
    String numberS = "0 ";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_list);

        /**
         * set up toolbar
         */
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent dataIntent = getIntent();
        // Either extra may be absent, giving null; PromoID goes into the request path and
        // PromoName into the titles.
        PromoID = dataIntent.getStringExtra("PromoID");
        PromoName = dataIntent.getStringExtra("PromoName");

        toolbar.setTitle(PromoName);

        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);

        ab.setTitle(PromoName);
        toolbar.setTitle(PromoName);

        promosiListItem = new ArrayList<>();
        lvPromo = (ListView) findViewById(R.id.PromosiDetailList);

        // The local database is opened only to read the member whose token authorises the
        // requests, then closed again.
        DBManipulate manipulate = new DBManipulate(getApplicationContext());
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();

        txt_info_promosi = (TextView) findViewById(R.id.info_promo);

        token = member.TokenID;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        getMenuInflater().inflate(R.menu.menu_badge, menu);
        final MenuItem alertMenuItem = menu.findItem(R.id.action_cart);
        View rootView = MenuItemCompat.getActionView(alertMenuItem);

        // The badge view lives inside the cart item's action view; setupBadge then starts a
        // LoadBadge request, so each menu creation makes one badge request.
        textCartItemCount = (TextView) rootView.findViewById(R.id.cart_badge);
        setupBadge();

        // An item with an action view receives no normal item clicks, so the view's click is
        // forwarded to reach the cart branch below.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(alertMenuItem);
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The coupon and cart items both set index to 6 before closing; home only closes.
        if (id == R.id.action_kupon){
            index = 6;
            finish();
        }

        if (id==R.id.action_cart){
            index = 6;
            finish();
        }

        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask runs onCancelled
        // instead of onPostExecute, so no adapter is built for a closed screen.
        if (loadPromosiTask != null) {
            loadPromosiTask.cancel(true);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers finishes that do not pass through onBackPressed.
        if (loadPromosiTask != null) {
            loadPromosiTask.cancel(true);
        }
    }




    /**
     * Starts a plain thread whose only work is to post refreshList to the UI thread.
     */
    void updateDataAsync()
    {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                refreshList();
            }
        });

        thread.start();
    }

    /**
     * Replaces the shown rows with the contents of data on the UI thread; adapter must already
     * exist, which happens only after a load that returned rows.
     */
    void refreshList()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // This will execute in main thread

                promosiListItem.clear();

                promosiListItem.addAll(data);
                adapter.notifyDataSetChanged();
                // Forces the visible row views to redraw even when positions are unchanged.
                lvPromo.invalidateViews();
            }
        });
    }

    /**
     * Detaches the adapter on the UI thread before doInBackground clears the shared lists, so the
     * list view stops reading them; the notify then reaches no attached view.
     */
    private void notifyAdapter()
    {
        runOnUiThread(new Runnable() {

            @Override
            public void run()
            {
                lvPromo.setAdapter(null);
                if (adapter != null) { adapter.notifyDataSetChanged(); }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoadPromosi loadPromosi = loadPromosiTask;
        // Only a task that is still RUNNING is cancelled; onResume starts a fresh one when the
        // screen returns and is online.
        if(loadPromosi != null && loadPromosi.getStatus() == AsyncTask.Status.RUNNING){
            loadPromosi.cancel(true);
        }
    }

    /**
     * On request to server for get promosi item
     */
    private class LoadPromosi extends AsyncTask<String, String, Void> {

        /**
         * Raw response body; onPostExecute reads it to tell an empty reply from one that was
         * parsed.
         */
        String json;

        /**
         * Looked up when the task is constructed, so a task must be created after setContentView.
         */
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progbar_list_promosi);
        /**
         * Self reference so the anonymous timer below can check and cancel this task.
         */
        public LoadPromosi loadPromosi = this;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The rows are cleared and refilled off the UI thread, so no list may show them
            // meanwhile.
            notifyAdapter();

            // Cancel the request and offer a retry if it is still running after 15 seconds
            CountDownTimer timer = new CountDownTimer(15000, 1000){
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {

                    // A load that completed within 15 seconds is FINISHED, so the timer then does
                    // nothing.
                    if (loadPromosi.getStatus() == AsyncTask.Status.RUNNING) {
                        loadPromosi.cancel(true);
                        if(loadPromosi !=null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // No dialog is shown on a screen that is already closing.
                                    if (!isFinishing()){

                                        AlertDialog.Builder dialog = new AlertDialog.Builder(PromoListActivity.this);
                                        dialog.setMessage("Jaringan internet anda lemah.");
                                        dialog.setTitle("Info");
                                        dialog.setCancelable(false);

                                        dialog.setPositiveButton("Perbaharui", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // An AsyncTask instance can execute only once, so
                                                // the retry builds a new task and stores it where
                                                // back, stop and destroy can cancel it.
                                                progressBar.setVisibility(View.VISIBLE);
                                                loadPromosiTask = new LoadPromosi();
                                                loadPromosiTask.execute();
                                            }
                                        });

                                        // "Keluar" only closes the dialog; the screen stays, with
                                        // no rows and the progress bar hidden.
                                        dialog.setNegativeButton("Keluar", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });

                                        AlertDialog alertDialog = dialog.create();
                                        alertDialog.show();
                                        // The progress bar is hidden while the dialog waits for a
                                        // choice.
                                        progressBar.setVisibility(View.GONE);
                                    }


                                }
                            });

                        }
                    }
                }
            }.start();
        }


        protected Void doInBackground(String... args) {

            // Clears the shared lists off the UI thread before refilling them, so each load replaces
            // rather than appends to the rows.
            promosiListItem.clear();
            itemID.clear();
            itemName.clear();
            itemImage.clear();
            itemType.clear();
            itemDiskon.clear();
            itemSisa.clear();
            itemStart.clear();
            itemEnd.clear();

            List params = new ArrayList();
            // getting JSON string from URL

            Log.d("URLPROMOLIST : ", URL_PromoListItem + PromoID);

            // GET with an empty parameter list; the type ID and token go into the URL itself.
            json = jsonParser.makeHttpRequest(URL_PromoListItem +PromoID+"?token="+token, "GET", params);
            Log.d("PotonganL JSON: ", json );

            // A malformed body or a missing key throws JSONException and ends the loop; rows added
            // before it stay, e.g. if the third object lacks "diskon", only the first two rows are
            // shown.
            try {
                promosiItem = new JSONArray(json);
                if (promosiItem != null){
                    for (int i = 0; i < promosiItem.length(); i++){
                        JSONObject c =promosiItem.getJSONObject(i);

                        // save each JSON Node as variable
                        String id = c.getString(TAG_ID);
                        String name = c.getString(TAG_NAMA_PROMOSI);
                        String sisa = c.getString(TAG_SISA);
                        String total = c.getString(TAG_TOTAL);
                        String image = c.getString(TAG_IMAGE);
                        String type = c.getString(TAG_TYPE);
                        String diskon = c.getString(TAG_DISKON);
                        String end = c.getString(TAG_END);
                        String start = c.getString(TAG_START);
                        String unique = c.getString(TAG_UNIQUE_CODE);

                        // All eight lists gain one entry in the same iteration, keeping them
                        // aligned with promosiListItem.
                        itemID.add(id);
                        itemName.add(name);
                        itemImage.add(image);
                        itemType.add(type);
                        itemDiskon.add(diskon);
                        itemSisa.add(sisa);
                        itemStart.add(start);
                        itemEnd.add(end);

                        Log.d("nama",name);
                        Log.d("id",id);
                        Log.d("tess",c.getString(TAG_IMAGE));

                        // start_date is kept only in itemStart; the row map holds every other
                        // field.
                        HashMap<String, String> map = new HashMap<>();
                        // adding each child node to HashMap key => value

                        map.put(TAG_ID, id);
                        map.put(TAG_IMAGE, image);
                        map.put(TAG_NAMA_PROMOSI, name);
                        map.put(TAG_SISA, sisa);
                        map.put(TAG_TOTAL, total);
                        map.put(TAG_TYPE, type);
                        map.put(TAG_DISKON, diskon);
                        map.put(TAG_END, end);
                        map.put(TAG_UNIQUE_CODE, unique);

                        // adding HashList to ArrayList
                        promosiListItem.add(map);
                    }
                }
                else{
                    Log.d("PotonganL: ", "null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Runs on the UI thread only when publishProgress is called.
         */
        protected void onProgressUpdate(String... values){
            super.onProgressUpdate(values);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            cancel(true);
        }

        protected void onPostExecute(Void args) {
            // An empty body is treated as no connection: a snackbar is shown and the list is left
            // untouched.
            if (json.equals("")||json.equals(null)){
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.",Snackbar.LENGTH_LONG);
                snackbar.show();
                progressBar.setVisibility(View.INVISIBLE);
            }else {
                // A new adapter is built for each successful load, replacing the one detached in
                // onPreExecute.
                if (promosiListItem.size() > 0) {
                    adapter = new PromoListAdapter(PromoListActivity.this, promosiListItem);
                    lvPromo.setAdapter(adapter);

                    lvPromo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            Log.d("PROMO ID : ", itemID.get(position));

                            resultp = promosiListItem.get(position);
                            // Rows with no unique code, i.e. the text "null", or with nothing left
                            // go this way. Examples: unique_code "null" and allocation_left "5"
                            // opens the detail; unique_code "ABC" and allocation_left "0" shows
                            // the sold-out toast.
                            if(resultp.get(TAG_UNIQUE_CODE).equals(null)||resultp.get(TAG_UNIQUE_CODE).equals("null")||resultp.get(TAG_SISA).equals("0")) {

                                if(resultp.get(TAG_SISA).equals("0")||resultp.get(TAG_SISA).equals(0)){
                                    Toast.makeText(getApplicationContext(), "Promo ini sudah habis",
                                            Toast.LENGTH_LONG).show();
                                }
                                else{
                                    // The detail screen gets every field of the row by position
                                    // from the parallel lists, plus the promotion type ID and name
                                    // for its own use.
                                    Intent in = new Intent(PromoListActivity.this, PromoDetail2Activity.class);
                                    in.putExtra("idContent",itemID.get(position));
                                    in.putExtra("nameContent",itemName.get(position));
                                    in.putExtra("imageContent",itemImage.get(position));
                                    in.putExtra("typeContent",itemType.get(position));
                                    in.putExtra("diskonContent",itemDiskon.get(position));
                                    in.putExtra("sisaContent",itemSisa.get(position));
                                    in.putExtra("startContent",itemStart.get(position));
                                    in.putExtra("endContent",itemEnd.get(position));

                                    in.putExtra("promo_id",PromoID);
                                    in.putExtra("promo_name",PromoName);

                                    // This screen is finished before the detail starts, so going
                                    // back from the detail does not return to this list.
                                    finish();
                                    startActivity(in);

                                }
                            }
                            else{

                                // Reached when a unique code is present and allocation_left is not
                                // "0", e.g. unique_code "ABC" with allocation_left "3", so the
                                // user has already taken this promo.
                                if((!resultp.get(TAG_UNIQUE_CODE).equals(null)||!resultp.get(TAG_UNIQUE_CODE).equals("null"))){
                                    Toast.makeText(getApplicationContext(), "Promo ini sudah anda ambil",
                                            Toast.LENGTH_LONG).show();
                                }

                            }



                        }
                    });
                }else{
                    // A load that parsed but gave no rows shows the info text instead of a list.
                    txt_info_promosi.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);

            }




        }

    }


    /**
     * Start Seting up Badge
     */

    private void setupBadge() {

        // Each call starts a new badge request.
        new LoadBadge().execute();
    }

    /**
     * Loads the cart badge count.
     */

    private class LoadBadge extends AsyncTask<String, String, Void> {

        String json;
        /**
         * Stays null until a row parses, which keeps the badge untouched.
         */
        Integer jumlah;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected Void doInBackground(String... args) {

            List params = new ArrayList();
            // getting JSON string from URL

            json=(jsonParser.makeHttpRequest(URL_BADGE + "?token="+token, "GET", params));

            // The space-stripped copy is only logged; parsing below uses the original body.
            String JSON = json.replace(" ", "");
            Log.d("BadgeJson: ", JSON);

            try {

                promosiItem = new JSONArray(json);

                if (promosiItem != null) {
                    // Each element overwrites jumlah, so the last one wins:
                    // [{"jumlah":"2"},{"jumlah":"5"}] gives 5.
                    for (int i = 0; i < promosiItem.length(); i++){
                        JSONObject list = promosiItem.getJSONObject(i);
                        jumlah = Integer.parseInt(list.getString("jumlah"));
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        protected void onPostExecute(Void args) {
            if (json.equals("")||json.equals(null)){
                Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.",Snackbar.LENGTH_LONG);
                snackbar.show();
            }else{
                // Only a positive count shows the badge; zero or no count leaves its visibility as
                // inflated.
                if(jumlah != null && jumlah>0){
                    textCartItemCount.setText(String.valueOf(jumlah));
                    textCartItemCount.setVisibility(View.VISIBLE);
                }
            }

            super.onPostExecute(args); }

    }

    public void checkConnection() {
        // Reads the connectivity state from ConnectivityReceiver and lets showSnack act on it.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    public void showSnack(boolean isConnected) {
        String message;
        // Called from onResume and on every connectivity change, so each of these starts a new
        // load when online; the connected branch shows no snackbar.
        if (isConnected) {
            message = "Good! Connected to Internet";
            loadPromosiTask = new LoadPromosi();
            loadPromosiTask.execute();
        }
        else {
            message = "Maaf! Anda tidak terhubung ke internet.";
            // Offline, the progress bar is hidden because no load will start.
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progbar_list_promosi);
            progressBar.setVisibility(View.INVISIBLE);

            Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            // Changing message text color
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            // Colours the snackbar's own text view white.
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    /**
     * Blocks the calling thread while connecting, for up to timeout milliseconds; returns true if
     * connect() succeeds and false on any exception, including a malformed URL.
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

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // A change to connected starts another load; a change to offline shows the snackbar.
        showSnack(isConnected);
    }
}
