/*
 * Lets a user who forgot their password request a one-time code for a member code, then sends them
 * on according to the server's answer. A button click checks that the field is not empty and calls
 * RequestOtp. RequestOtp posts the member code and the process type to the OTP endpoint through
 * the shared Volley queue, while a non-cancellable progress dialog blocks input. The response
 * handler stores the server's success flag in a field that the alert's Ok handler reads later: on
 * "1" it rewrites the locally stored member and opens OTP verification, and on "2" it opens
 * registration.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.google.android.material.textfield.TextInputLayout;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements
        View.OnClickListener {
    private static String TAG = HomeActivity.class.getSimpleName();
    public TextInputLayout InputKodemember;
    EditText et_kodemember;
    Button btn_kirim;
    /**
     * Base server address; the OTP endpoint path is appended to it in RequestOtp.
     */
    String URL_BAR = new mdlPublic().GetURL();
    private ProgressDialog progressDialog;
    Dialog dialogOTP;
    /**
     * Holds the success value from the latest OTP response; onResponse writes it and the Ok
     * handler reads it later, so it lasts across requests on this screen.
     */
    String sukses;
    String otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        InputKodemember = findViewById(R.id.input_layout_kodemember);

        et_kodemember = findViewById(R.id.input_kodemember);

        btn_kirim = findViewById(R.id.btn_reset_password);

        (findViewById(R.id.btn_reset_password)).
                setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_password:
                String kodemember = et_kodemember.getText().toString();
                // Only an empty field is rejected; text made only of spaces passes and is sent
                // unchanged.
                if(et_kodemember.getText().length() == 0){
                    et_kodemember.setError("Kode member tidak boleh kosong!.");
                } else {
                    // "reset_password" goes to the server as tipe_proses and, on success, becomes
                    // the info extra for the verification screen.
                    RequestOtp(kodemember, "reset_password");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a blocking progress dialog and posts a JSON body of kodemember and tipe_proses, then
     * returns at once; all follow-up happens in the Volley callbacks, which run later on the main
     * thread.
     */
    public void RequestOtp(final String kodemember, final String info) {
        progressDialog = new ProgressDialog(ForgotPassword.this);
        progressDialog.setMessage("Permintaan OTP ...");
        // Not cancellable, so the user cannot fire a second request while one is pending; both
        // callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        String OtpURL = URL_BAR + "/sms_bulk_beta";
        Map<String, String> params = new HashMap<>();
        params.put("kodemember", kodemember);
        params.put("tipe_proses", info);
        JSONObject jsonBody = new JSONObject(params);

        JsonObjectRequest jsonObjectRequest =
                new JsonObjectRequest(Request.Method.POST, OtpURL, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("Request_otp", response.toString());
                                AlertDialog.Builder alert = new AlertDialog.Builder(ForgotPassword.this);
                                // If a key is missing, the JSONException is only printed: the
                                // alert then has no message and sukses keeps its earlier value,
                                // which is null on the first request.
                                try {
                                    Log.d("OtpMessage", response.getString("message"));
                                    sukses = response.getString("success");
                                    alert.setMessage(response.getString("message"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Any value other than "1" or "2" just closes the alert
                                        // and leaves the user on this screen.
                                        if ("1".equals(sukses)) {
                                            DBManipulate db = new DBManipulate(ForgotPassword.this);
                                            db.open();
                                            // deleteMember runs before insertMember, so the new
                                            // row, holding this member code and "N", is written
                                            // after the old data is removed.
                                            db.deleteMember();
                                            db.insertMember(null, "N", null, kodemember, null, null, null, null);
                                            db.close();
                                            Intent intent = new Intent(ForgotPassword.this, Verifikasi_Otp.class);
                                            intent.putExtra("info", info);
                                            intent.putExtra("kodemember", kodemember);
                                            startActivity(intent);
                                            // finish takes this screen off the back stack, so
                                            // pressing back on the next screen does not return
                                            // here.
                                            finish();
                                        } else if ("2".equals(sukses)) {
                                            Intent intent = new Intent(ForgotPassword.this, RegisterMember.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                });
                                alert.setCancelable(false);
                                alert.show();
                                // The progress dialog is dismissed only after the alert is shown,
                                // on success and on a parse failure alike.
                                progressDialog.dismiss();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d(TAG, "Error: " + error.getMessage());
                        // Only these Volley error types show the connection alert; any other
                        // VolleyError just closes the progress dialog with no message.
                        if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError
                                || error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(ForgotPassword.this);
                            alert.setTitle("Info");
                            alert.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                            alert.setPositiveButton("Ok", null);
                            alert.show();
                        }
                        progressDialog.dismiss();
                    }
                });

        // Zero initial timeout, which Volley's HTTP stack applies as no connect or read timeout,
        // with the default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the app-wide request queue; the callbacks above fire later on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
}
