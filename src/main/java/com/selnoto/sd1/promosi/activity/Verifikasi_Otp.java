/*
 * Lets the user enter a one-time code and either check it or ask the server to send a new one.
 * Checking sends a GET to check_otp with the typed code. A body of exactly "true" opens
 * ResetPassword, passing the code, info and kodemember on, and closes this screen; any other body
 * shows an error alert. Resending POSTs kodemember and info as JSON to sms_bulk_beta and shows the
 * server's message. Both requests share the pDialog field: each call makes a new dialog, and its
 * listeners dismiss whichever dialog the field holds at that moment.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Verifikasi_Otp extends AppCompatActivity implements View.OnClickListener{
    /**
     * The base URL is computed once, when the activity object is constructed, and every request
     * path below is appended to it.
     */
    String URL_BAR = new mdlPublic().GetURL();
    TextView tv_otp, tv_backLogin;
    Button btn_verfikasi, btn_resend_otp;
    /**
     * kodemember and info come from the launching Intent. sukses keeps the last "success" value
     * from a resend reply, and the dialog button reads it later.
     */
    String kodemember, info, sukses;
    ProgressDialog pDialog;
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_verifikasi_otp);
        // The launching Intent must carry extras, because getExtras returns null when it has none
        // and the next line would then throw.
        Bundle data = getIntent().getExtras();
        info = data.getString("info");
        kodemember = data.getString("kodemember");

        tv_otp = findViewById(R.id.input_otp1);
        tv_backLogin = findViewById(R.id.tv_backLogin);
        // All three views use this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.tv_backLogin).setOnClickListener(this);
        btn_verfikasi = findViewById(R.id.btn_verifikasi_otp);
        findViewById(R.id.btn_verifikasi_otp).setOnClickListener(this);
        btn_resend_otp = findViewById(R.id.btn_resend_otp);
        findViewById(R.id.btn_resend_otp).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_verifikasi_otp) {
            // The code is read when the button is clicked; empty text is still sent, as an empty
            // kode_otp.
            VerifikasiOtpRequest(tv_otp.getText().toString(), kodemember, info);
        } else if (i == R.id.btn_resend_otp) {
            RequestOtp(kodemember);
        } else if (i == R.id.tv_backLogin) {
            // Opens the login screen without calling finish, so this activity stays on the back
            // stack.
            Intent intent = new Intent(Verifikasi_Otp.this, LoginActivitiyNewDesign.class);
            startActivity(intent);
        }
    }

    private void VerifikasiOtpRequest(final String otp, final String kodemember, final String info) {

        // It is not cancelable, so only the dismiss calls in the response or error listener close
        // it.
        pDialog = new ProgressDialog(Verifikasi_Otp.this);
        pDialog.setMessage("Verifikasi OTP...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Only the code goes into the query, never kodemember. Uri.encode escapes it, for example
        // "12 34" becomes "12%2034".
        String url = URL_BAR + "/check_otp?kode_otp=" + Uri.encode(otp);
        Log.d("URL_VERIFIKASI", url.toString());
        StringRequest req = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        Log.d("response_verifikasi", response.toString());
                        // The comparison is exact, so a body such as "TRUE" or "true\n" takes the
                        // else branch and shows the wrong-or-expired message.
                        if (response.toString().equals("true")) {
                            Intent intent = new Intent(Verifikasi_Otp.this, ResetPassword.class);
                            intent.putExtra("otp", otp);
                            intent.putExtra("info", info);
                            intent.putExtra("kodemember", kodemember);
                            startActivity(intent);
                            // finish removes this screen, so Back from ResetPassword does not come
                            // back to code entry.
                            finish();
                        } else {

                            AlertDialog.Builder b = new AlertDialog.Builder(Verifikasi_Otp.this);
                            b.setTitle("Info");
                            b.setMessage("OTP yang anda masukkan salah atau sudah kadaluarsa!");
                            b.setPositiveButton("Ok", null);
                            b.show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                pDialog.dismiss();

                // Every VolleyError gets the same network message, including a timeout or a server
                // error status.
                AlertDialog.Builder b = new AlertDialog.Builder(Verifikasi_Otp.this);
                b.setTitle("Info");
                b.setMessage("Maaf, jaringan bermasalah!");
                b.setPositiveButton("Ok", null);
                b.show();
            }
        });

        // This request uses Volley's default retry policy, unlike the resend request below.
        AppController.getInstance().addToRequestQueue(req);
    }

    /**
     * Uses the info field as tipe_proses, so it depends on onCreate having read the extras first.
     */
    public void RequestOtp(final String kodemember){
        pDialog = new ProgressDialog(Verifikasi_Otp.this);
        pDialog.setMessage("Permintaan OTP ...");
        pDialog.setCancelable(false);
        pDialog.show();
        String url = URL_BAR + "/sms_bulk_beta";
        Map <String, String> params = new HashMap<>();
        params.put("kodemember",kodemember);
        params.put("tipe_proses", info);
        // The body becomes {"kodemember": ..., "tipe_proses": ...}, built from the two map
        // entries.
        JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Request_otp", response.toString());
                AlertDialog.Builder b = new AlertDialog.Builder(Verifikasi_Otp.this);
                try {
                    Log.d("OtpMessage", response.getString("message"));
                    // If "message" or "success" is missing, the catch leaves sukses as it was
                    // (null on first use); the Ok handler below then only closes the dialog.
                    sukses = response.getString("success");
                    b.setMessage(response.getString("message"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The button closes pDialog only when sukses is "1"; any other value just closes
                // the alert.
                b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if("1".equals(sukses)){
                            pDialog.dismiss();
                        }
                    }
                });
                b.show();
                // The progress dialog is also dismissed right after the alert is shown, whatever
                // the reply held.
                pDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("error", "Error: " + error.getMessage());
                // A VolleyError of none of the listed types shows no alert, but the line below
                // still dismisses the progress dialog.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError
                        || error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder b = new AlertDialog.Builder(Verifikasi_Otp.this);
                    b.setTitle("Info");
                    b.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    b.setPositiveButton("Ok", null);
                    b.show();
                }
                pDialog.dismiss();
            }
        });
        // The retry policy gets an initial timeout of 0 ms, along with Volley's default retry
        // count and backoff multiplier.
        int socketTimeout = 0;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsObjRequest.setRetryPolicy(policy);

// Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }
}
