/*
 * Shows a promotion's barcode image, decoded from a Base64 string passed in the launching Intent,
 * together with the promotion name and its unique code, with the screen brightness set to 0.75.
 * The member token is read once from the local database in onCreate and kept in a static field for
 * the redeem request. Tapping the use button opens a dialog that asks for a cashier code.
 * Confirming it starts Redeem, which sends a GET to the redeem_barcode endpoint for this promotion
 * id only when the code starts with "igr" in any letter case, and then finishes the activity.
 * onPostExecute reports a wrong code with a toast or an empty reply with a snackbar.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class BarcodeActivity extends AppCompatActivity{
    /**
     * Base endpoint only; Redeem appends the promotion id and the token query, giving for example
     * base + "/redeem_barcode/" + "12" + "?token=" + token.
     */
    private static final String URL_PromosiList = new mdlPublic().GetURL() + "/redeem_barcode/";
    Toolbar toolbar;
    TextView nama_barang, desc_barcode;
    String barcode,nama,pot_id,unique,txt_nama_barang,type,txt_kode_kasir,txt_kode_kasir2;
    TextView kode_kasir;
    JSONParser jsonParser = new JSONParser();
    HashMap<String, String> resultp = new HashMap<>();
    JSONArray promosi = null;
    ArrayList<HashMap<String, String>> promosiList;

    /**
     * Static, so it is shared by every instance; onCreate sets it before the button that can start
     * Redeem is wired.
     */
    static String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        toolbar = (Toolbar) findViewById(R.id.toolbar_barcode);
        setSupportActionBar(toolbar);
        ActionBar userActionBar = getSupportActionBar();
        userActionBar.setHomeButtonEnabled(true);
        userActionBar.setDisplayHomeAsUpEnabled(true);
        userActionBar.setTitle("");

        /* Brightness */
        WindowManager.LayoutParams layoutpars = getWindow().getAttributes();
        // 75 / 100f gives 0.75 on the 0 to 1 scale; this window-level value applies only while
        // this window is shown.
        layoutpars.screenBrightness = 75 / (float)100;
        getWindow ().setAttributes (layoutpars);


        // unique and type are dereferenced further down without null checks, so the launcher must
        // put both extras.
        Intent intent = getIntent();
        pot_id = intent.getStringExtra("id");
        nama = intent.getStringExtra("promotion_name");
        unique = intent.getStringExtra("unique");
        barcode = intent.getStringExtra("barcode");
        type = intent.getStringExtra("type");

        TextView tvnamainboxd =(TextView) findViewById(R.id.tvnamainboxd);

        ImageView imageView = (ImageView) findViewById(R.id.barcode);
        desc_barcode = (TextView) findViewById(R.id.txt_desc_barcode);

        String base64 = barcode;

        Log.d("tess",base64);
        // Base64.DEFAULT decoding turns the barcode extra into raw image bytes, which
        // decodeByteArray then turns into the bitmap shown.
        byte[] imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inDither = false;
        o.inPurgeable = true;
        o.inInputShareable = true;
        o.inTempStorage = new byte[32* 1024];

        imageView.setImageBitmap(
                BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));

        tvnamainboxd.setText(unique.toUpperCase());

        // The database is opened and closed around this single read; only TokenID is used from the
        // member.
        DBManipulate manipulate = new DBManipulate(this);
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();

        token = member.TokenID;

        nama_barang = (TextView) findViewById(R.id.txt_name_barcode);

        Button btn_force = (Button) findViewById(R.id.btn_gunakan);

        // Appends to the label text from the layout, giving "<label> <name> : ".
        nama_barang.setText(nama_barang.getText() + " " + nama +" : " );

        // Only type "1" replaces the description; any other type keeps the text from the layout.
        if (type.equals("1")){
            desc_barcode.setText("Anda dapat membawa i-Kupon berikut ke toko Selnoto dan dapatkan potongan produknya");
        }

        btn_force.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final Dialog dialog = new Dialog(BarcodeActivity.this);
                dialog.setContentView(R.layout.layout_custom_dialog_barcode);
                dialog.setTitle("Masukkan kode (*kasir)");
                dialog.show();



                Button ok = (Button) dialog.findViewById(R.id.btn_ok_kasir);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is read when OK is pressed, so each press sends the latest
                        // entry.
                        kode_kasir = (TextView) dialog.findViewById(R.id.txt_codekasir);


                        txt_kode_kasir = String.valueOf(kode_kasir.getText());



                        new Redeem().execute();

                    }
                });

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the redeem request off the UI thread and then reports the outcome; it relies on
     * txt_kode_kasir, pot_id and token being set beforehand.
     */
    private class Redeem extends AsyncTask<String, String, Void> {
        String json;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {

            ArrayList pairs = new ArrayList<>();
            // The length must be over 2 before substring(0,3) is called, so "IGR07" passes and
            // "ig" skips the request.
            if (txt_kode_kasir.length() != 0){
                if (txt_kode_kasir.length() > 2){
                    String ahha = txt_kode_kasir.substring(0,3);
                    if (ahha.equalsIgnoreCase("igr")){
                        json = jsonParser.makeHttpRequest(URL_PromosiList + pot_id + "?token=" + token, "GET", pairs);
                        Log.d("Redeem",json);
                        Log.d("Redeem2",URL_PromosiList + pot_id);
                        // The activity is closed once the request returns, whatever the reply
                        // contains.
                        finish();
                    }
                }
            }
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            // The same checks are repeated here to pick the message: "ab" and "abc1" both give the
            // wrong-code toast, while a valid code with an empty reply gives the offline snackbar.
            if (txt_kode_kasir.length() < 3){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Kode kasir salah", Toast.LENGTH_LONG).show();
                    }
                });
            }else if(!txt_kode_kasir.substring(0,3).equalsIgnoreCase("igr")){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Kode kasir salah", Toast.LENGTH_LONG).show();
                    }
                });
            }else if (json.equals("") || json.equals(null)) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }

    }
}
