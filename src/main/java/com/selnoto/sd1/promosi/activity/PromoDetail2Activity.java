/*
 * Shows one coupon of a promotion from the Intent extras and lets the stored member claim it.
 * onCreate binds the extras to the views. The discount is formatted with digit grouping and the
 * start and end dates get Indonesian month names. Tapping OK goes through checkConnection and
 * showSnack, which either shows an offline snackbar or starts GetBarcode. That task shows a
 * progress dialog, reads the member token from the local database, calls the claim endpoint and
 * maps the server message to a snackbar or one of three dialogs. Back, up, and the Ok button of a
 * successful or exhausted claim all finish this screen and open PromoListActivity with the parent
 * promotion id and name.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.AlertDialogManager;
import com.selnoto.sd1.promosi.ConnectionDetector;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the connectivity listener lets connection changes reach onNetworkConnectionChanged
 * once the OK button has registered this screen with the application.
 */
public class PromoDetail2Activity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    /**
     * Id of the coupon to claim. GetBarcode appends it to URL_BAR, so a null id becomes the text
     * "null" in the request path.
     */
    private String PromoID;
    private String PromoName;
    private String PromoImage;
    private String PromoType;
    private String PromoDiskon;
    private String PromoSisa;
    private String PromoStart;
    private String PromoEnd;
    /**
     * Id and name of the parent promotion, used only to reopen the list screen. String.valueOf
     * turns a missing id into the text "null" there.
     */
    private String Promo_id;
    private String Promo_name;
    /**
     * Set by GetBarcode on its worker thread from the stored member, just before each request.
     */
    private String TokenMember;

    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    String email;

    JSONParser jsonParser = new JSONParser();
    // promotion claim url
    private static String URL_BAR = new mdlPublic().GetURL() + "/promotion/get/";
    /**
     * Key of the reply field whose text decides which dialog onPostExecute shows.
     */
    private static final String TAG_SUKSES = "message";
    /**
     * json1 holds the raw reply and sukses its message. Both are written in doInBackground and
     * read in onPostExecute, which AsyncTask runs after the background work has finished.
     */
    String json1;
    String sukses;
    Toolbar toolbar;
    /**
     * Shared between GetBarcode, which creates and shows a new one for every claim, and onDestroy,
     * which dismisses the latest one.
     */
    private ProgressDialog pDialog;
    /**
     * Month names indexed by month number minus one, so the month text "03" selects index 2, the
     * third name. A month outside 01 to 12 indexes past the array and throws into the outer catch.
     */
    String[] bulanIndo = new String[] { "Januari", "Februari", "Maret","April","Mei","Juni","Juli","Agustus","September","Oktober","November","Desember" };


    /**
     * Sets up the toolbar with an up arrow and an empty title, then binds the coupon fields inside
     * one try, so any failure skips the rest of the binding and is only logged.
     */
    @Override    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail2);

        toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        try {
            // A recreated activity keeps its Intent, so the extras are read unless the saved state
            // holds the fields. Such state would supply only the id, name, image and type.
            if (savedInstanceState == null || !savedInstanceState.containsKey("idContent")) {
                Bundle extras = getIntent().getExtras();
                // With no extras only the id, name and image are set to null. The name then throws
                // at toUpperCase, so no view below is filled.
                if (extras == null) {
                    PromoID = null;
                    PromoName = null;
                    PromoImage = null;

                } else {
                    PromoID = extras.getString("idContent");
                    PromoName = extras.getString("nameContent");
                    PromoImage = extras.getString("imageContent");
                    PromoType = extras.getString("typeContent");
                    PromoDiskon = extras.getString("diskonContent");
                    PromoSisa = extras.getString("sisaContent");
                    PromoStart = extras.getString("startContent");
                    PromoEnd = extras.getString("endContent");
                    Promo_id = extras.getString("promo_id");
                    Promo_name = extras.getString("promo_name");



                }
            } else {
                // Each value is cast from Serializable, so a key holding anything but a String
                // throws into the outer catch.
                PromoID = (String) savedInstanceState.getSerializable("idContent");
                PromoName = (String) savedInstanceState.getSerializable("nameContent");
                PromoImage = (String) savedInstanceState.getSerializable("imageContent");
                PromoType = (String) savedInstanceState.getSerializable("typeContent");
            }


                TextView Deskripsi = (TextView) findViewById(R.id.deskripsipromo);
                Deskripsi.setText(PromoName.toUpperCase());

                TextView headerdeskripsi = (TextView) findViewById(R.id.header_detailpromo);
                headerdeskripsi.setText("i-Kupon");



            TextView diskon = (TextView) findViewById(R.id.txt_detail_diskon);
                // The server can send the text "null" for a gift promo, shown like a missing
                // discount. Any other value must parse as an int, or parseInt throws.
                if (PromoDiskon != null && !PromoDiskon.equals("null")) {
                    int price = Integer.parseInt(PromoDiskon);
                    // Groups digits in threes with the locale's grouping separator. For example,
                    // 15000 becomes 15,000 where that separator is a comma, and is shown as "Rp
                    // 15,000".
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String yourFormattedString = formatter.format(price);
                    diskon.setText("Rp " + yourFormattedString);
                } else {
                    diskon.setText("Hadiah");

                    diskon.setBackgroundResource(R.drawable.label_gift);
                }

                TextView sisa = (TextView) findViewById(R.id.txt_sisa);
                // A missing count is concatenated as the text "Sisa : null".
                sisa.setText("Sisa : " + PromoSisa);

                TextView start = (TextView) findViewById(R.id.txt_start);
                // A missing start becomes the text "null", which parse rejects with a
                // ParseException that ends the binding. The label itself is cut from fixed
                // positions, not from the parsed Date: day from 8 to 10, month from 5 to 7 as an
                // index into bulanIndo, and year from 0 to 4. The text must therefore be at least
                // ten characters in yyyy-MM-dd layout.
                String tanggal1 = String.valueOf(PromoStart);
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(tanggal1);
                new SimpleDateFormat("dd MMMM yyyy").format(date);
                start.setText(tanggal1.substring(8,10) +" " + bulanIndo[Integer.parseInt(tanggal1.substring(5,7))-1] +" "+tanggal1.substring(0,4));

                TextView end = (TextView) findViewById(R.id.txt_end);
                // The end date goes through the same parse check and fixed slicing as the start
                // date.
                String tanggal = String.valueOf(PromoEnd);
                Date date1 = new SimpleDateFormat("yyyy-MM-dd").parse(tanggal);
                new SimpleDateFormat("dd MMMM yyyy").format(date1);
                end.setText(tanggal.substring(8,10) +" " + bulanIndo[Integer.parseInt(tanggal.substring(5,7))-1] +" "+tanggal.substring(0,4));

                TextView typepromo = (TextView) findViewById(R.id.txt_type_promo);
                // Type "1" or "3" counts as a price cut and any other value as a direct gift. A
                // null type throws here, so the image is never requested.
                if (PromoType.equals("1") || PromoType.equals("3")) {
                    typepromo.setText("Potongan Harga");
                } else {
                    typepromo.setText("Hadiah Langsung");
                }

                ImageView image = (ImageView) findViewById(R.id.ivimage_detail);
                try{


                    String url = PromoImage;

                    // Glide shows a half-size thumbnail first, cross-fades to the full image and
                    // caches both the source and the result on disk. Both listener methods return
                    // false, so Glide still handles errors and sets the image itself.
                    Glide.with(this)
                            .load(url)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                    return false;
                                }
                            })

                            .thumbnail(0.5f)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);

                }
                catch (Exception ex){
                    // Only errors raised while setting up the request land here. Load failures
                    // arrive later in onException.
                    Log.d("GBRPROMOSI ", ex.toString());

                }
        } catch (Exception e) {
            Log.e("ERROR LOAD DETAIL ",e.toString());
        }





        // Wired outside the try, so the button works even when binding failed part way.
        Button ok = (Button)findViewById(R.id.buttonok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Registering the listener on each tap means a later loss of connection shows the
                // offline snackbar. A reconnect starts no claim on its own.
                MyApplication.getInstance().setConnectivityListener(PromoDetail2Activity.this);
                checkConnection();
            }
        });



    }
    /**
     * Up finishes this screen and opens PromoListActivity with the parent promotion id and name.
     * The item is still passed on to super afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {


            finish();
            Intent registered = new Intent(this, PromoListActivity.class);
            registered.putExtra("PromoID", String.valueOf(Promo_id));
            registered.putExtra("PromoName", Promo_name);


            startActivity(registered);

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back does the same as up: the screen finishes and the list screen opens with the parent
        // promotion extras.
        super.onBackPressed();
        finish();
        Intent registered = new Intent(this, PromoListActivity.class);
        registered.putExtra("PromoID", String.valueOf(Promo_id));
        registered.putExtra("PromoName", Promo_name);
        startActivity(registered);


    }

    @Override
    protected void onDestroy() {
        // Dismisses a claim dialog that is still showing, so it does not outlive its window. The
        // running task is not cancelled.
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
    /**
     * Reports whether connect() succeeds within timeout milliseconds. A malformed URL, refusal or
     * timeout returns false, and a timeout of 0 waits without limit. Called on the main thread,
     * Android refuses the network access, which also shows up here as false.
     */
    public boolean isConnectedToServer(String url, int timeout) {
        try{
            URL url1 = new URL(url);
            URLConnection connection = url1.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    // Method to manually check connection status
    public void checkConnection() {
        // Reads the status once. showSnack then either reports offline or starts the claim.
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    // Shows the offline status in a Snackbar, or claims the promo when connected
    public void showSnack(boolean isConnected) {
        String message;

        if (isConnected) {
            message = "Good! Connected to Internet";

        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";

        }

        // Anchored to the fab_detail view. It is built and styled with white text on both paths
        // but shown only when offline.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.fab_detail), message, Snackbar.LENGTH_LONG);


        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        // Each connected tap starts a new GetBarcode, so every tap sends its own claim request.
        if(!isConnected)
            snackbar.show();
        else
            new GetBarcode().execute();

    }

    // Callback will be triggered when there is change in
    // network connection
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            showSnack(isConnected);
        }
    }



    /**
     * Claims the coupon off the main thread. onPreExecute shows the progress dialog,
     * doInBackground stores the server reply in json1 and sukses, and onPostExecute turns them
     * into a snackbar or dialog. As an inner class it writes the activity's fields directly.
     */
    class GetBarcode extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PromoDetail2Activity.this);
            pDialog.setMessage("Loading  ...");
            pDialog.setIndeterminate(false);
            // Cancelling only hides the dialog. No listener stops the task, so onPostExecute still
            // runs and shows its result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Requesting the promo coupon for the stored member
         * */
        protected String doInBackground(String... args) {

            // The token is read from the local member table on each claim, and the database is
            // closed before the network call starts.
            DBManipulate db = new DBManipulate(getApplicationContext());
            db.open();
            DBManipulate.Member member = db.getAllMember();
            db.close();
            TokenMember = member.TokenID;

            // Building Parameters
            ArrayList params = new ArrayList<>();


            // Check log cat for JSON response
            // Getting JSON Object from URL_BAR


            json1 = jsonParser.makeHttpRequest(URL_BAR+PromoID+"/mm?token="+TokenMember, "GET", params);
            Log.d("barcode",json1+URL_BAR+PromoID);

            try {
                JSONObject json = new JSONObject(json1);
                Log.e("ngeok", json.toString());

                // If the body is not JSON or lacks "message", the catch clears sukses. A null falls
                // through to the "cannot get promo again" dialog.
                sukses = json.getString(TAG_SUKSES);
                Log.d("tokencoba", sukses);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("tes3(catch)", e.toString());
                sukses = null;
            }

            // onPostExecute works from json1 and sukses, not from this return value.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog and show
         * the data in UI Always use runOnUiThread(new Runnable()) to update UI
         * from background thread, otherwise you will get error
         * **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details

            pDialog.dismiss();
            // A screen closed or rotated meanwhile has dismissed the progress dialog in onDestroy
            // and can show no other dialog.
            if (isDestroyed()) {
                return;
            }
            // An empty reply shows the offline snackbar instead of any dialog, and the screen
            // stays open.
            if (json1.equals("") || json1.equals(null)) {
                Snackbar.make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG)
                        .show();

            }else{
                // onPostExecute already runs on the main thread, so runOnUiThread executes the
                // runnable at once.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Messages are compared exactly with the literal first. "OK" gives
                        // success, "FAIL, Alokasi Promosi Habis" gives the exhausted dialog, and
                        // any other text, such as "FAIL", gives the period-limit dialog.
                        if ("OK".equals(sukses)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetail2Activity.this);
                            builder.setMessage("Pengambilan kupon anda berhasil! Silahkan Cek Daftar Kupon Anda..");
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Ok leaves this screen the same way back does,
                                            // reopening the list with the parent promotion.
                                            finish();
                                            Intent registered = new Intent(PromoDetail2Activity.this, PromoListActivity.class);
                                            registered.putExtra("PromoID", String.valueOf(Promo_id));
                                            registered.putExtra("PromoName", Promo_name);

                                            startActivity(registered);

                                        }
                                    });

                            builder.show();

                        }else if ("FAIL, Alokasi Promosi Habis".equals(sukses)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetail2Activity.this);
                            builder.setMessage("Alokasi untuk promosi ini sudah habis");
                            builder.setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // An exhausted allocation also returns to the list,
                                            // since this coupon can no longer be claimed.
                                            finish();
                                            Intent registered = new Intent(PromoDetail2Activity.this, PromoListActivity.class);
                                            registered.putExtra("PromoID", String.valueOf(Promo_id));
                                            registered.putExtra("PromoName", Promo_name);

                                            startActivity(registered);

                                        }
                                    });

                            builder.show();

                        } else {

                            AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetail2Activity.this);
                            builder.setMessage("Anda tidak bisa mendapatkan promo lagi untuk periode ini");
                            // A null listener means Ok only dismisses the dialog, leaving the
                            // member on this coupon.
                            builder.setPositiveButton("Ok", null);
                            builder.show();

                        }
                    }
                });
            }



        }

    }

}
