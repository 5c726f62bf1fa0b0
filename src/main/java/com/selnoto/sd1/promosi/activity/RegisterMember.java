/*
 * Registers a member from a member code and phone number through a chain of JSON calls sent on the
 * Volley queue from AppController. A valid form posts to registermember_new, and a success code of
 * "1" or "3" leads to authenticate_new. The token from that call fetches the profile from
 * getuserinfo_new, which is then saved locally through DBManipulate. A "1" result then requests an
 * OTP and opens Verifikasi_Otp once the server confirms, while a "3" result opens Verifikasi_Otp
 * directly. One progress dialog, held in a field, stays up across the chained calls until a step
 * ends the flow or fails.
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
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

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
import com.google.android.material.textfield.TextInputLayout;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.RegisterConstructor;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterMember extends AppCompatActivity implements View.OnClickListener {

    /**
     * Built once when the class loads, so every request in this activity uses the same base
     * address from mdlPublic.GetURL.
     */
    static String URL_BAR = new mdlPublic().GetURL();

    EditText et_kodemember,et_noHp;
    TextInputLayout inputLayout_kodemember,inputLayout_Nohp;
    Button btn_register;
    ProgressDialog pDialog;
    /**
     * The profile fields and token are filled by the token and user-info responses and read later
     * by the dialog callback; sukses is written only by the OTP response so its OK handler can
     * read it afterwards.
     */
    String id,nama,email,password,kode_cabang,kode_member,token,sukses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_member);

        inputLayout_kodemember = (TextInputLayout) findViewById(R.id.input_layout_kodemember);
        inputLayout_Nohp = (TextInputLayout) findViewById(R.id.input_layout_nohp);
        et_kodemember = (EditText) findViewById(R.id.input_kodemember);
        et_noHp = (EditText) findViewById(R.id.input_nohp);
        btn_register = (Button) findViewById(R.id.btn_register);

        // onClick tells views apart by id, so this one listener serves the register button.
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:

                String kodemember = et_kodemember.getText().toString();
                String noHp = et_noHp.getText().toString();
                // When both fields are empty, both are flagged at once; otherwise only the first
                // empty field is flagged. Only length is checked, so text made of spaces counts as
                // filled.
                if(kodemember.length()==0&&noHp.length()==0){
                    et_kodemember.setError("Kode member wajib diisi!");
                    et_noHp.setError("No Handphone wajib diisi!");
                }else{
                    if(kodemember.length()==0){
                        et_kodemember.setError("Kode member wajib diisi!");
                    }else if(noHp.length()==0){
                        et_noHp.setError("No Handphone wajib diisi!");
                    }else{
                        // Reached only when both values have at least one character.
                        RegisterRequest(kodemember,noHp);
                    }
                }


        }
    }

    private void RegisterRequest(final String kodemember, final String noHp) {
        // Not cancelable, so it stays up while the chain runs; GetTokenRequest and UserInfoRequest
        // dismiss this same field, so it must be set before they run.
        pDialog = new ProgressDialog(RegisterMember.this);
        pDialog.setMessage("Mendaftar ...");
        pDialog.setCancelable(false);
        pDialog.show();

        String url = URL_BAR+"/registermember_new";
        Log.d("URL_register",url);

        Map<String, String> params = new HashMap<String, String>();
        params.put("kodemember", kodemember);
        params.put("no_hp", noHp);

        // The map becomes the JSON body, e.g. {"kodemember":"K01","no_hp":"123"}.
        JSONObject parameter = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Respon_regis", response.toString());
                try {
                    // getString throws JSONException when either key is absent; the catch below
                    // then only closes the dialog and shows no message.
                    String success = response.getString("success");
                    String message = response.getString("message");

                    // Codes "1" and "3" take the same next step, and the code is passed along so
                    // later steps pick the message and target screen. The progress dialog is left
                    // open for the token request.
                    if(success.equals("1")){

                        GetTokenRequest(kodemember,noHp,success);

                    }else if(success.equals("3")){
                        GetTokenRequest(kodemember,noHp, success);

                    }else{
                        // Any other code ends the flow: the dialog is closed and the server's
                        // message is shown as is.
                        pDialog.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                        builder.setTitle("Info");
                        builder.setMessage(message);
                        builder.setPositiveButton("Ok",null);
                        builder.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // The alert appears only for these Volley error types, and any other VolleyError
                // just closes the dialog. Dismissal runs in every case, so the non-cancelable
                // dialog is never left on screen.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();

                }
                pDialog.dismiss();
            }
        });
        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Logs in with the member code and sends the phone number as the password, then hands the
     * returned token on. noHp and sukses are final so the anonymous callback can use them.
     */
    private void GetTokenRequest(String kodemember, final String noHp, final String sukses) {

        String url = URL_BAR+"/authenticate_new";
        Log.d("URL_token",URL_BAR+"/authenticate_new");

        Map<String, String> params = new HashMap<String, String>();
        params.put("kodemember", kodemember);
        params.put("password", noHp);

        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                Log.d("response_token", "token response received");

                try{

                    // Kept in the token field as well as passed on; a missing "token" key lands in
                    // the catch, which closes the dialog without a message.
                    token = response.getString("token");
                    UserInfoRequest(token,noHp,sukses);

                } catch (Exception e){
                    e.printStackTrace();
                    pDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();
                }
                pDialog.dismiss();
            }

        });


        AppController.getInstance().addToRequestQueue(jObjReq);
    }

    /**
     * Reads the profile for the token and saves it, storing the phone number as the local
     * password.
     */
    private void UserInfoRequest(final String token, final String noHp, final String sukses) {
        // Uri.encode keeps characters such as '+' or '/' in the token from altering the query
        // string; the log line below leaves the token out.
        String url = URL_BAR+"/getuserinfo_new?token="+Uri.encode(token);
        Log.d("URL_userinfo",URL_BAR+"/getuserinfo_new");

        JsonObjectRequest jObjReq = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                Log.d("response_userinfo", response.toString());

                try{
                    // All of these keys must exist under "user"; any missing one jumps to the
                    // catch, which shows the member-detail failure message.
                    JSONObject jsonObject = response.getJSONObject("user");
                    id = jsonObject.getString("member_id");
                    nama = jsonObject.getString("name");
                    email = jsonObject.getString("email");
                    password = noHp;
                    kode_cabang = jsonObject.getString("kode_cabang");
                    kode_member = jsonObject.getString("kodemember");

                    final RegisterConstructor regisData = new RegisterConstructor();
                    regisData.setId(id);
                    regisData.setNama(nama);
                    regisData.setEmail(email);
                    regisData.setPassword(password);
                    regisData.setKode_cabang(kode_cabang);
                    regisData.setKode_member(kode_member);
                    regisData.setToken(token);


                    DBManipulate dbManipulate = new DBManipulate(RegisterMember.this);
                    dbManipulate.open();
                    // The count arrives as a string field and is parsed here; deleteMember runs
                    // only when it is above zero, and the insert below follows in either case.
                    int jumlah = Integer.parseInt(dbManipulate.getCount().jumlah);
                    if(jumlah>0){
                        dbManipulate.deleteMember();
                    }

                    dbManipulate.insertMember(nama,email,kode_member,password,kode_cabang,token,id);
                    dbManipulate.close();

                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");

                    // Only "1" and "3" reach this method, so one of the two messages is always
                    // set.
                    if(sukses.equals("1")){
                        builder.setMessage("Pendaftaran telah berhasil dilakukan.");
                    }else if(sukses.equals("3")){
                        builder.setMessage("User sudah terdaftar dan belum terverifikasi.");
                    }

                    builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog stays behind this alert until OK is pressed.
                            // Code "1" then starts the OTP request, which opens its own dialog,
                            // and "3" goes straight to verification without one, finishing this
                            // screen so back does not return to the form.
                            pDialog.dismiss();
                            if(sukses.equals("1")){
                                RequestOtp(kode_member,"register");
                            }else if(sukses.equals("3")){
                                final Intent i = new Intent(RegisterMember.this,Verifikasi_Otp.class);
                                i.putExtra("info","register");
                                i.putExtra("kodemember",kode_member);
                                startActivity(i);
                                finish();
                            }
                        }
                    });
                    builder.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal mendapatkan detail member.");
                    builder.setPositiveButton("Ok",null);
                    builder.show();
                }


            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();
                }
                pDialog.dismiss();
            }

        });

        AppController.getInstance().addToRequestQueue(jObjReq);

    }

    /**
     * Asks the server to send an OTP for the member, with info as the process type ("register"
     * from this screen). On a "1" reply it opens Verifikasi_Otp with the same two values.
     */
    public void RequestOtp(final String kodemember, final String info) {
        // Replaces the field with a new dialog; the earlier one was already dismissed by the OK
        // handler that calls this.
        pDialog = new ProgressDialog(RegisterMember.this);
        pDialog.setMessage("Permintaan OTP ...");
        pDialog.setCancelable(false);
        pDialog.show();

        String url = URL_BAR+"/sms_bulk_beta";

        Map<String, String> params = new HashMap<String, String>();
        params.put("kodemember", kodemember);
        params.put("tipe_proses", info);

        JSONObject parameter = new JSONObject(params);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                Request.Method.POST, url, parameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Request_otp", response.toString());
                final AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                try {
                    Log.d("OtpMessage",response.getString("message"));
                    // Stored in a field because the OK listener reads it later. If parsing fails,
                    // the field keeps its previous value and the alert has no message.
                    sukses = response.getString("success");
                    builder.setMessage(response.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written as "1".equals so a null sukses simply fails to match. Any other
                        // code leaves the user on this screen after OK.
                        if("1".equals(sukses)){
                            Intent i = new Intent(RegisterMember.this,Verifikasi_Otp.class);
                            i.putExtra("info",info);
                            i.putExtra("kodemember",kodemember);
                            startActivity(i);
                            finish();
                        }
                    }
                });
                builder.show();
                // The alert is shown first and then the progress dialog closes, so the screen is
                // never left without feedback.
                pDialog.dismiss();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                        error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(RegisterMember.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok",null);
                    builder.show();

                }
                pDialog.dismiss();
            }
        });
        // Adding JsonObject request to request queue
        AppController.getInstance().addToRequestQueue(jsObjRequest);


    }
}
