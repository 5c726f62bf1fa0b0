/*
 * Sets a new password after OTP verification, for both a password reset and a first registration.
 * The launching intent supplies otp, info and kodemember. A valid, matching pair of entries is
 * posted with the OTP to ubah_password as raw JSON, and a plain-text "true" reply counts as
 * success. On success, a reset clears local member data and returns to login, while a registration
 * calls update_flag on the stored account and opens HomeActivity. SaveMemberRequest separately
 * posts a member code and password to password_new, then stores a member row and opens
 * HomeActivity.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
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
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.RegisterConstructor;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends AppCompatActivity implements View.OnClickListener {

    /**
     * An instance field here, so each activity instance asks mdlPublic for the base address when
     * it is created.
     */
    String URL_BAR = new mdlPublic().GetURL();

    EditText et_password,et_repassword;
    TextInputLayout inputLayoutPassword,inputLayoutRePassword;
    Button btn_simpan;
    String otp,info,kodemember;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        // The intent is expected to carry extras; getString returns null for any key that was not
        // supplied.
        Bundle extras = getIntent().getExtras();
        otp = extras.getString("otp");
        info = extras.getString("info");
        kodemember = extras.getString("kodemember");

        et_password = (EditText) findViewById(R.id.input_password);
        et_repassword = (EditText) findViewById(R.id.input_repassword);

        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        inputLayoutRePassword = (TextInputLayout) findViewById(R.id.input_layout_repassword);
        btn_simpan = (Button) findViewById(R.id.btn_simpan_password);

        findViewById(R.id.btn_simpan_password).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_simpan_password:

                String password = et_password.getText().toString();
                String repassword = et_repassword.getText().toString();

                // Both entries need at least 6 characters, e.g. "abc123" passes and "abc12" fails.
                // If either is short, both fields show the error, even when the other is long
                // enough.
                if(password.length()>=6 && repassword.length()>=6){

                        // The comparison is exact, so case and spaces count; the else-if below is
                        // this test negated, so it is always true when reached.
                        if(!password.equals(repassword)){

                            AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                            builder.setTitle("Info");
                            builder.setMessage("Password dan konfirmasi tidak sama!");
                            builder.setPositiveButton("Ok",null);
                            builder.show();

                        }else if(password.equals(repassword)){

                            // Both known flows make the same request and are told apart only in
                            // the response. An info value that is neither "reset_password" nor
                            // "register" sends nothing.
                            if(info.equals("reset_password"))
                                SavePasswordRequest(password,otp);
                            else if(info.equals("register")){
                                SavePasswordRequest(password,otp);
                            }

                        }
                }else{
                    et_password.setError("Minimum karakter 6 digit!");
                    et_repassword.setError("Minimum karakter 6 digit!");
                }
                break;
        }
    }

    /**
     * The body holds only the new password and the OTP; kodemember is not sent.
     */
    private void SavePasswordRequest(String password, String otp) {
        pDialog = new ProgressDialog(ResetPassword.this);
        pDialog.setMessage("Menyimpan password...");
        pDialog.setCancelable(false);
        pDialog.show();

        String url = URL_BAR+"/ubah_password";
        Log.d("url_ubahpassword",URL_BAR+"/ubah_password");

        // Gives a body such as {"password":"abc123","otp":"1234"}; the catch only logs.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("password", password);
            jsonBody.put("otp", otp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Final so the getBody override below can capture it.
        final String requestBody = jsonBody.toString();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.show();
                Log.d("respon", String.valueOf(response));

                // The whole reply must be exactly the text true; a JSON object, or true followed
                // by a newline, counts as failure.
                if(response.equals("true")){
                    // Reset flow: local member data is cleared only after OK is pressed, then the
                    // login screen opens and this one finishes.
                    if(info.equals("reset_password")){

                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                        builder.setTitle("Info");
                        builder.setMessage("Password anda berhasil diubah. Silahkan lakukan login!");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                DBManipulate dbManipulate = new DBManipulate(ResetPassword.this);
                                dbManipulate.open();
                                dbManipulate.deleteMember();
                                dbManipulate.close();

                                final Intent i = new Intent(ResetPassword.this,LoginActivitiyNewDesign.class);
                                startActivity(i);
                                finish();
                            }
                        });
                        builder.show();

                    }
                    else{
                        // Registration flow: the stored account is flagged at once, before the
                        // alert, and HomeActivity opens after OK.
                        DBManipulate dbManipulate = new DBManipulate(ResetPassword.this);
                        dbManipulate.open();
                        dbManipulate.update_flag();
                        dbManipulate.close();

                        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                        builder.setTitle("Info");
                        builder.setMessage("Password anda berhasil disimpan dan akun anda terverifikasi.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final Intent i = new Intent(ResetPassword.this, HomeActivity.class);
                                startActivity(i);
                                finish();
                            }
                        });
                        builder.show();
                    }
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                    builder.setTitle("Info");
                    builder.setMessage("Password gagal disimpan!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();
                }
                // Runs right after the alert is shown, so the progress dialog closes on both
                // success and failure.
                pDialog.dismiss();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                pDialog.dismiss();
                // Dismissed before the type check, so it closes even for error types that get no
                // alert.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();
                }
            }
        }){
            // By default a Volley request sends form-encoded getParams. This override sends the
            // JSON text as UTF-8 bytes instead, and getBodyContentType declares it as JSON to
            // match.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        AppController.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Posts kodemember and password as JSON to password_new without a progress dialog; the reply
     * content is only logged.
     */
    public void SaveMemberRequest(String kodemember, final String password){
        String url = URL_BAR+"/password_new";
        Log.d("URL_savemember",url);

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("kodemember", kodemember);
            jsonBody.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String requestBody = jsonBody.toString();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final RegisterConstructor regisData = new RegisterConstructor();
                Log.d("response_saveMember", regisData.getId()+"/"+response );

                final Intent i = new Intent(ResetPassword.this,HomeActivity.class);
                i.putExtra("member_id",regisData.getId());
                i.putExtra("name",regisData.getNama());
                i.putExtra("email",regisData.getEmail());
                i.putExtra("password",regisData.getPassword());
                i.putExtra("kode_cbg",regisData.getKode_cabang());
                i.putExtra("token",regisData.getToken());
                i.putExtra("kodemember",regisData.getKode_member());

                Log.d("member_id",regisData.getId());

                DBManipulate dbManipulate = new DBManipulate(ResetPassword.this);
                dbManipulate.open();
                dbManipulate.insertMember(regisData.getNama(),regisData.getEmail(),regisData.getKode_member(),regisData.getPassword(),regisData.getKode_cabang(),regisData.getToken(),regisData.getId());
                dbManipulate.close();

                startActivity(i);
                finish();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(ResetPassword.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();

                }
            }
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }

            // Replaces the body with the HTTP status code as text, e.g. a 200 reply yields "200",
            // so onResponse never sees the server's content.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String responseString = "";
                if (response != null) {
                    responseString = String.valueOf(response.statusCode);
                }
                return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Runs without a progress dialog, so nothing on screen marks the request as pending.
        AppController.getInstance().addToRequestQueue(strReq);

    }
}
