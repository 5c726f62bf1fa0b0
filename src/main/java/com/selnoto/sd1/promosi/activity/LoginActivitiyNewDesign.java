/*
 * Signs a member in with a member code and password through two chained network calls, then stores
 * the resulting account locally. onCreate fills in the member code from the local database.
 * onClick checks that both fields are filled and starts LoginRequest, whose success handler passes
 * the returned token to UserInfoRequest. UserInfoRequest fetches the profile and either sends an
 * unverified account to OTP verification or replaces the stored member and opens the home screen.
 * Both requests go through the app-wide Volley queue and share the pDialog progress dialog and the
 * URL_BAR base address; failures either mark the input fields or show an alert.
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
import android.widget.TextView;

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
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivitiyNewDesign extends AppCompatActivity implements View.OnClickListener {
    EditText et_kodemember, et_password;
    Button btn_login;
    TextInputLayout input_layout_kodemember, input_layout_password;
    TextView tv_register,tv_lupaPassword;
    /**
     * Log tag used by both Volley error listeners; it takes the simple name of HomeActivity, not
     * of this class.
     */
    private static String TAG = HomeActivity.class.getSimpleName();
    /**
     * A new dialog is created in each LoginRequest, and UserInfoRequest's callbacks reuse that
     * same instance to close it.
     */
    private ProgressDialog pDialog;
    private TextView txtResponse;
    private String jsonResponse;
    /**
     * Base server address; the login and user-info endpoints are built by appending a path to it.
     */
    String URL_BAR = new mdlPublic().GetURL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_activitiy_new_design);

        input_layout_kodemember = findViewById(R.id.input_layout_kodemember);
        input_layout_password = findViewById(R.id.input_layout_password);
        et_kodemember = findViewById(R.id.input_kodemember);
        et_password = findViewById(R.id.input_password);
        tv_lupaPassword = findViewById(R.id.tv_forgot_password);
        tv_lupaPassword.setOnClickListener(this);
        tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
        btn_login = findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        //check if registered or not
        DBManipulate dbManipulate = new DBManipulate(this);
        // The database is opened only for the two reads below and closed again at the end of
        // onCreate.
        dbManipulate.open();
        DBManipulate.Member memberCount, allMember;
        memberCount = dbManipulate.getCount();
        allMember = dbManipulate.getAllMember();

        // jumlah is a count held as a string, so parseInt throws NumberFormatException if it is
        // not numeric; with a count of 1 the stored member's code is filled in and the user only
        // types the password.
        if (Integer.parseInt(memberCount.jumlah) > 0) {
            et_kodemember.setText(allMember.kodemember);
        } else {
            Log.d("memberCount", String.valueOf(memberCount.jumlah));
        }
        dbManipulate.close();
    }
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the three views registered in onCreate are the only
        // ones that reach this method.
        switch (view.getId()){
            case R.id.btn_login :
                String kodemember = et_kodemember.getText().toString();
                String password = et_password.getText().toString();

                // Only empty text is rejected, so whitespace passes; when both are empty, both
                // errors are set at once instead of stopping at the first.
                if(kodemember.length() == 0 && password.length() == 0){
                    et_kodemember.setError("Kode member tidak boleh kosong.");
                    et_password.setError("Password tidak boleh kosong.");
                } else if(kodemember.length() == 0){
                    et_kodemember.setError("Kode member tidak boleh kosong.");
                } else if (password.length() == 0){
                    et_password.setError("Password tidak boleh kosong.");
                } else {
                    // The network login starts only when both fields are non-empty.
                    LoginRequest(kodemember, password);
                }
            break;
            case R.id.tv_forgot_password:
                startActivity(new Intent(this, ForgotPassword.class));
                break;
            // No break is needed because this is the final case.
            case R.id.tv_register:
                startActivity(new Intent(this, RegisterMember.class));
        }
    }

    /**
     * Posts the credentials as a JSON body, e.g. {"kodemember":"A1","password":"x"}, to URL_BAR +
     * "/authenticate_new", and chains into UserInfoRequest when a real token comes back. The
     * dialog is not cancelable, so it blocks the screen until a callback dismisses it.
     */
    private void LoginRequest(String kodemember, String password){
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Silahkan tunggu...");
        pDialog.setCancelable(false);
        pDialog.show();
        String URL_login = URL_BAR+"/authenticate_new";
        Log.d("URL_Login", URL_BAR+"/authenticate_new");
        Map<String, String> params = new HashMap<String, String>();
        params.put("kodemember", kodemember);
        params.put("password", password);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                URL_login, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Req_login", response.toString());
                         // Clears earlier validation errors before the new outcome sets them
                         // again.
                         et_kodemember.setError(null);
                         et_password.setError(null);

                        try {
                            String token;
                            // getString throws JSONException when the token key is absent; that
                            // lands in the catch below and is treated as wrong credentials.
                            token = response.getString("token");

                            // Rejected credentials come back as the literal string "false" in the
                            // token field, not as an HTTP error.
                            if(token.equals("false") ){
                                pDialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivitiyNewDesign.this);
                                builder.setTitle("Info");
                                builder.setMessage("Kode member atau password anda salah");
                                builder.setPositiveButton("Ok", null);
                                builder.show();
                                et_kodemember.setError("Kode member anda salah.");
                                et_password.setError("Password anda salah.");
                            }else {
                                // Any other token value is taken as valid and used to fetch the
                                // user profile.
                                UserInfoRequest(token);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            pDialog.dismiss();
                            et_kodemember.setError("Kode member anda salah.");
                            et_password.setError("Password anda salah.");
                        }

                        // Runs on every path, so the dialog closes as soon as this handler
                        // finishes, even while the user-info request is still pending.
                        pDialog.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // These Volley error types are all reported as a connection problem; any other
                // VolleyError marks both fields as wrong instead.
                if (error instanceof NetworkError || error instanceof ServerError || error
                        instanceof AuthFailureError || error instanceof ParseError
                        || error instanceof NoConnectionError || error instanceof TimeoutError){
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivitiyNewDesign.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                }else {
                    et_kodemember.setError("Kode member anda salah.");
                    et_password.setError("Password anda salah.");
                }
                pDialog.dismiss();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Fetches the profile with a GET to URL_BAR + "/getuserinfo?token=" + token and decides where
     * the user goes next. The token is appended to the URL as given, and only the base path is
     * logged.
     */
    private void UserInfoRequest(final String token){
        String URL_userinfo = URL_BAR+"/getuserinfo"+"?token="+token;
        Log.d("URL_userinfo", URL_BAR+"/getuserinfo");

        JsonObjectRequest jsonObjReqUser = new JsonObjectRequest(Request.Method.GET,
                URL_userinfo, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        // Parsing json object response
                        // response will be a json object
                        try {
                            Log.d("Req_userinfo", response.toString());
                            // The profile sits under the user key; a missing key or any missing
                            // field below throws JSONException and is handled as a failed login.
                            JSONObject user_info = response.getJSONObject("user");
                            // Declared final so the dialog's click listener below can read them.
                            final String nama, flag_active, kode_cbg, email, member_id, kodemember;

                            nama = user_info.getString("name");
                            flag_active = user_info.getString("flag_active");
                            kode_cbg = user_info.getString("kode_cabang");
                            email = user_info.getString("email");
                            member_id = user_info.getString("member_id");
                            kodemember = user_info.getString("kodemember");

                            // The password is read from the field when the profile arrives, not
                            // taken from the value sent to authenticate.
                            String password = et_password.getText().toString();

                            // A flag_active of N marks an account that is not yet verified; every
                            // other value counts as active.
                            if(flag_active.equals("N")){
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivitiyNewDesign.this);
                                builder.setTitle("Info");
                                builder.setMessage("Akun anda belum diverifikasi.");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Saving happens only after the user taps Ok. It uses the
                                        // seven-argument insertMember, which has no flag_active,
                                        // and does not delete existing rows first.
                                        DBManipulate dbManipulate = new DBManipulate(getApplicationContext());
                                        dbManipulate.open();
                                        dbManipulate.insertMember(nama, email, kodemember, password, kode_cbg, token, member_id);
                                        dbManipulate.close();
                                        Intent intent = new Intent(LoginActivitiyNewDesign.this, Verifikasi_Otp.class);
                                        intent.putExtra("info","register");
                                        intent.putExtra("kodemember", kodemember);
                                        startActivity(intent);
                                    }
                                });
                                builder.show();

                            } else {
                                DBManipulate dbManipulate = new DBManipulate(getApplicationContext());
                                dbManipulate.open();
                                // Existing rows are deleted before the insert, so only the newly
                                // logged-in member remains for the count check in onCreate.
                                dbManipulate.deleteMember();
                                dbManipulate.insertMember(nama, flag_active, email, kodemember, password, kode_cbg, token, member_id);
                                dbManipulate.close();

                                Intent intent = new Intent (LoginActivitiyNewDesign.this, HomeActivity.class);
                                pDialog.dismiss();
                                startActivity(intent);
                                // finish removes the login screen from the back stack, so Back
                                // from HomeActivity does not return here.
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            et_kodemember.setError("Kode member anda salah.");
                            et_password.setError("Password anda salah.");
                            pDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                // Unlike the login error listener, other error types here only close the dialog
                // and leave the fields unmarked.
                if (error instanceof NetworkError || error instanceof ServerError || error
                        instanceof AuthFailureError || error instanceof ParseError
                        || error instanceof NoConnectionError || error instanceof TimeoutError) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivitiyNewDesign.this);
                    builder.setTitle("Info");
                    builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    builder.setPositiveButton("Ok", null);
                    builder.show();

                }
                // Closes the dialog on every error path.
                pDialog.dismiss();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReqUser);
    }

}
