/*
 * Lays out a screen with a member code field, a second text field and a button, and defines
 * CekData, an AsyncTask that posts to URL_PromosiList while a progress dialog is shown.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class LoginNewAcitivity extends AppCompatActivity {
    TextView txt_kodemember, txt_no_hp;
    Button btn_login_new;
    ArrayList<HashMap<String, String>> promosiList;

    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    JSONArray promosi = null;

    /**
     * Built once per instance from the shared base URL plus /cekdatauser.
     */
    private final String URL_PromosiList = new mdlPublic().GetURL()+"/cekdatauser";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new_acitivity);

        txt_kodemember = (TextView) findViewById(R.id.txt_kodemember_new);
        txt_no_hp = (TextView) findViewById(R.id.txt_pwd_new);
        btn_login_new = (Button) findViewById(R.id.btn_cek_pencapaian);

        btn_login_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * Runs the request off the main thread; the dialog is created in onPreExecute on the main
     * thread before doInBackground starts.
     */
    class CekData extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginNewAcitivity.this);
            dialog.setMessage("Mengecek Data  ...");
            dialog.setIndeterminate(false);
            // Cancelable, so the user can dismiss the dialog with Back while the request runs.
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            ArrayList<NameValuePair> param = new ArrayList<>();

            // Sends an empty parameter list and ignores the returned string; doInBackground
            // returns null, so onPostExecute always receives null.
            jsonParser.makeHttpRequest(URL_PromosiList, "POST", param);
            Log.d("Penukaran", URL_PromosiList);


            return null;
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
        }
    }
}
