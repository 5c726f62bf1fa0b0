/*
 * Shows one coupon of a promotion from the Intent extras and claims it for the stored member when
 * OK is tapped. onCreate copies the extras into fields and binds them to the views, colouring the
 * discount label and picking a discount or gift icon by type. The OK button starts GetBarcode
 * directly, with no connectivity check. That task shows a progress dialog, reads the member token
 * from the local database, requests the claim endpoint and maps the server message to one of three
 * dialogs, all of which leave the screen open. Back and up finish the screen and open
 * PromoListActivity with the parent promotion id and name.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.selnoto.sd1.promosi.AlertDialogManager;
import com.selnoto.sd1.promosi.ConnectionDetector;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoDetailActivity extends AppCompatActivity {
    /**
     * Id of the coupon to claim, appended to URL_BAR in GetBarcode. A null id becomes the text
     * "null" in the path.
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
     * Parent promotion id and name, used only when reopening the list screen.
     */
    private String Promo_id;
    private String Promo_name;
    /**
     * Set on GetBarcode's worker thread from the stored member before each request.
     */
    private String TokenMember;

    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    String email;

    JSONParser jsonParser = new JSONParser();
    // promotion claim url
    private static String URL_BAR = new mdlPublic().GetURL() + "/promotion/get/";
    /**
     * Key of the reply field whose text selects the dialog.
     */
    private static final String TAG_SUKSES = "message";
    /**
     * Raw reply and its message, written in doInBackground and read in onPostExecute after the
     * background work ends.
     */
    String json1;
    String sukses;
    Toolbar toolbar;
    /**
     * Created anew by each claim in onPreExecute and dismissed by onPostExecute or onDestroy.
     */
    private ProgressDialog pDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_detail);

        toolbar = (Toolbar) findViewById(R.id.toolbar_detail);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // One try covers all bindings. A missing type or an unparseable discount aborts the
        // remaining view setup, and the error is only logged.
        try {
            // A recreated activity keeps its Intent, so the extras are read unless the saved state
            // holds the fields. Such state would supply only the id, name, image and type.
            if (savedInstanceState == null || !savedInstanceState.containsKey("idContent")) {
                Bundle extras = getIntent().getExtras();
                // With no extras every field stays null. The name and dates show as empty text,
                // the discount falls to the gift branch and the count reads "Sisa : null". The
                // type check then throws, so the image is never loaded.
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
                // Each value is cast from Serializable, so a non-String entry throws into the
                // outer catch.
                PromoID = (String) savedInstanceState.getSerializable("idContent");
                PromoName = (String) savedInstanceState.getSerializable("nameContent");
                PromoImage = (String) savedInstanceState.getSerializable("imageContent");
                PromoType = (String) savedInstanceState.getSerializable("typeContent");
            }




                TextView Deskripsi = (TextView) findViewById(R.id.deskripsipromo);
                Deskripsi.setText(PromoName);

                TextView diskon = (TextView) findViewById(R.id.txt_detail_diskon);

                // A missing discount or the literal "null" from the server marks a gift. Any other
                // value must be an int string, or parseInt throws.
                if (PromoDiskon != null && !PromoDiskon.equals("null")) {
                    // 15000 becomes 15,000 where the locale groups with commas and is shown as
                    // "Diskon : 15,000".
                    DecimalFormat formatter = new DecimalFormat("#,###,###");
                    String yourFormattedString = formatter.format(Integer.parseInt(PromoDiskon));
                    diskon.setText("Diskon : "+yourFormattedString);
                    // Color.parseColor reads eight hex digits as alpha then RGB, and six as opaque
                    // RGB.
                    diskon.setBackgroundColor(Color.parseColor("#ffcc0000"));
                } else {
                    diskon.setText("Hadiah");
                    diskon.setBackgroundColor(Color.parseColor("#ffcc00"));
                }






                TextView sisa = (TextView) findViewById(R.id.txt_sisa);
                sisa.setText("Sisa : " + PromoSisa);
                sisa.setBackgroundColor(Color.parseColor("#66159c6a"));

                TextView start = (TextView) findViewById(R.id.txt_start);
                // Start and end dates are shown exactly as received, with no parsing or
                // reformatting.
                start.setText(PromoStart);

                TextView end = (TextView) findViewById(R.id.txt_end);
                end.setText(PromoEnd);

                TextView icon = (TextView) findViewById(R.id.txt_f_kupon);
                // Type "1" or "3" gets the discount icon and any other value the gift icon. A null
                // type throws here and skips the image load.
                if (PromoType.equals("1") || PromoType.equals("3")) {
                    icon.setBackgroundResource(R.drawable.icon_diskon);
                } else {
                    icon.setBackgroundResource(R.drawable.icon_gift);
                }

                ImageView image = (ImageView) findViewById(R.id.ivimage_detail);
                try{


                    String url = PromoImage;

                    // Glide shows a half-size thumbnail, cross-fades to the full image and caches
                    // source and result on disk. Both listener methods return false, so Glide
                    // still handles errors and display.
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
                    // Only request setup errors land here. Load failures arrive later in
                    // onException.
                    Log.d("GBRPROMOSI ", ex.toString());

                }
        } catch (Exception e) {
            Log.e("ERROR LOAD DETAIL ",e.toString());
       }


        // Wired outside the try, so a claim can be sent even after a binding error.
        Button ok = (Button)findViewById(R.id.buttonok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new claim task. Nothing checks the connection first.
                new GetBarcode().execute();
            }
        });



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {


            // Up finishes this screen and opens the list with the parent promotion, then still
            // passes the item to super.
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
        // Back does the same as up, opening the list screen with the same extras.
        super.onBackPressed();
        finish();
        Intent registered = new Intent(this, PromoListActivity.class);
        registered.putExtra("PromoID", String.valueOf(Promo_id));
        registered.putExtra("PromoName", Promo_name);
        startActivity(registered);


    }

    @Override
    protected void onDestroy() {
        // Dismisses a claim dialog still showing. The task keeps running and returns at its
        // isDestroyed check.
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }


    /**
     * Claims the coupon off the main thread. onPreExecute shows the dialog, doInBackground fills
     * json1 and sukses, and onPostExecute picks the dialog from sukses. As an inner class it
     * writes the activity's fields directly.
     */
    class GetBarcode extends AsyncTask<String, String, String> {

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PromoDetailActivity.this);
            pDialog.setMessage("Loading  ...");
            pDialog.setIndeterminate(false);
            // Cancelling only hides the dialog. The task still completes and shows its result.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * Requesting the promo coupon for the stored member
         * */
        protected String doInBackground(String... args) {

            // The token comes from the local member table on every claim, and the database is
            // closed before the request.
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
            // Logged before parsing. An empty or non-JSON body goes to the catch, which clears
            // sukses.
            Log.d("barcode",json1);

            try {
                JSONObject json = new JSONObject(json1);
                Log.e("ngeok", json.toString());

                // Only this text decides the outcome. Other fields of the reply are ignored.
                sukses = json.getString(TAG_SUKSES);
                Log.d("tokencoba", sukses);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("tes3(catch)", e.toString());
                sukses = null;
            }

            // onPostExecute reads the fields, not this return value.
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

            // Already on the main thread here, so the runnable executes immediately.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Exact comparisons with the literal first. "OK" gives success, "FAIL, Alokasi
                    // Promosi Habis" gives exhausted, and anything else, including a null sukses,
                    // gives the daily-limit message.
                    if ("OK".equals(sukses)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetailActivity.this);
                        builder.setMessage("Sukses! Silahkan Cek Inbox Anda..");
                        // A null listener means Ok only dismisses the dialog. In every branch the
                        // member stays on this screen.
                        builder.setPositiveButton("Ok", null);
                        builder.show();

                    }else if ("FAIL, Alokasi Promosi Habis".equals(sukses)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetailActivity.this);
                        builder.setMessage("Alokasi untuk promosi ini sudah habis");
                        builder.setPositiveButton("Ok", null);
                        builder.show();

                    } else {

                        AlertDialog.Builder builder = new AlertDialog.Builder(PromoDetailActivity.this);
                        builder.setMessage("Anda tidak bisa mendapatkan promo lagi untuk hari ini");
                        builder.setPositiveButton("Ok", null);
                        builder.show();

                    }
                }
            });


        }

    }

}
