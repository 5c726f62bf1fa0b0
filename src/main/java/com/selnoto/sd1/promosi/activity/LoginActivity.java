/*
 * Runs the member sign-in screen together with self-registration and OTP-based password reset,
 * switching between three panels inside one layout from a single click handler. Sign-in checks the
 * entered member code and password locally, then hands them to ServerRequestMM; a successful
 * result is saved through UserLocalStoreMM and DBManipulate before HomeActivity opens.
 * Registration chains several background tasks: AddUser_new registers the member and fetches their
 * details, reset_password requests an OTP, Verifikasi_otp checks it, and load_ubah_password or
 * SaveNewPassword stores the chosen password. These tasks pass data through activity fields such
 * as json1, sukses, msg, token_new and the *_new values, so each step depends on the previous task
 * having finished and written them.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.ServerRequestMM;
import com.selnoto.sd1.promosi.function.GetUserCallbackMM;
import com.selnoto.sd1.promosi.function.UserLocalStoreMM;
import com.selnoto.sd1.promosi.function.UserMM;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and link wired in onCreate, and as the connectivity
 * listener registered with MyApplication in onResume.
 */
public class LoginActivity extends Activity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {
    Button signup, login;
    ArrayList<HashMap<String, String>> promosiList;
    private ViewFlipper mViewFlipper;
    private Animation.AnimationListener mAnimationListener;
    /**
     * The *_new values describe a freshly registered member; AddUser_new or RequestToken fill them
     * on a background thread, and gift_register and load_ubah_password later read them to build
     * the HomeActivity intent and the local database row.
     */
    String nama_new,id_new,email_new,password_new,kode_cabang_new,kode_member_new,otp,txt_ubah_password,txt_konfirmasi_ubah_password,token_new;
    TextView txt_forgot, txt_signup, txt_log_email, txt_log_pass,txt_sign_member,txt_sign_no_hp,txt_sign_member_new,txt_sign_no_hp_new;
    JSONArray promosi = null,otpArray = null;
    /**
     * Shared progress dialog: AddUser_new and AddUser create it, and RequestToken only dismisses
     * it, so RequestToken needs one of those to have run first.
     */
    ProgressDialog pDialog;
    /**
     * One parser instance serves every task; makeHttpRequest returns the response body as a string
     * that the callers parse or compare.
     */
    JSONParser jsonParser = new JSONParser();
    TextView txt_sign_name, txt_sign_email, txt_sign_pass, txt_sign_confirm,txt_email_reset,txt_back;
    String sign_nama, sign_email, sign_pass,sign_phone,sign_member,sign_phone_new,sign_member_new;
    /**
     * Endpoint built once from the base URL; only save_new_user posts to it.
     */
    private final String URL_PromosiList = new mdlPublic().GetURL() + "/cekdatauser";
    LinearLayout linear_login, linear_signup,linear_forgot;
    private static final int RC_SIGN_IN = 7;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private GoogleApiClient mGoogleApiClient;
    /**
     * sukses and msg hold the status code and message parsed from the latest server reply, and
     * json1 holds the raw body of the latest request made by most tasks; they are written in
     * doInBackground and read later in onPostExecute or in dialog callbacks.
     */
    String sukses,msg,flagSC = "none",json1,json2;
    /**
     * Base address that every endpoint path is appended to, for example URL_BAR + "/check_otp".
     */
    String URL_BAR = new mdlPublic().GetURL();
    /**
     * JSON keys for the status code and the readable message in server replies.
     */
    String TAG_SUKSES = "success";
    String TAG_MESSAGE = "message";
    /**
     * dialogOTP is created by reset_password and dismissed by Verifikasi_otp once the code is
     * accepted; dialogResetPassword is created by Verifikasi_otp and dismissed by SaveNewPassword
     * after a successful save, so each must exist before the later task touches it.
     */
    Dialog dialogOTP,dialogResetPassword;
    JSONArray jsonArray;
    Button reset,cancel;
    ImageView imageViewGiftRegister;
    TextView txt_close_GiftRegister,message_error;
    Button btn_ok_gagal_login;
    /**
     * Raw reply of the authenticate_new request, parsed for the "token" value that becomes
     * token_new.
     */
    String json_token;
    /**
     * Password and confirmation fields of the set-password dialog shown after a registration OTP
     * is verified; they are looked up again on every click of its save button.
     */
    TextView ubah_password, konfirmasi_ubah_password;

    /**
     * Keeps the signed-in user and the logged-in flag; logUserIn writes both before opening
     * HomeActivity.
     */
    UserLocalStoreMM userLocalStoreMM;

    /**
     * Binds the three panels (login, sign-up, reset) and their fields, and routes the panel links
     * and buttons to onClick. When no active, connected and available network is reported at
     * launch, an alert appears whose OK button ends the app process.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        txt_forgot = (TextView) findViewById(R.id.txt_forgot);
        // The underline paint flag makes the forgot-password text look like a link.
        txt_forgot.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_log_email = (TextView) findViewById(R.id.txt_email);
        txt_log_pass = (TextView) findViewById(R.id.txt_pwd);
        linear_login = (LinearLayout) findViewById(R.id.layout_login);
        linear_signup = (LinearLayout) findViewById(R.id.layout_signup);
        linear_forgot = (LinearLayout) findViewById(R.id.layout_reset_password);
        txt_signup = (TextView) findViewById(R.id.txt_sign_up);
        findViewById(R.id.txt_sign_up).setOnClickListener(this);
        txt_email_reset = (TextView) findViewById(R.id.txt_email_reset);
        txt_back= (TextView) findViewById(R.id.txt_back);
        txt_sign_member = (TextView) findViewById(R.id.txt_sign_kode_member);
        txt_sign_no_hp = (TextView) findViewById(R.id.txt_sign_no_hp);
        txt_sign_member_new = (TextView) findViewById(R.id.txt_sign_kode_member_new);
        txt_sign_no_hp_new = (TextView) findViewById(R.id.txt_sign_no_hp_new);

        cancel = (Button) findViewById(R.id.btn_cancel);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        signup = (Button) findViewById(R.id.btn_signup);
        findViewById(R.id.btn_signup).setOnClickListener(this);
        findViewById(R.id.txt_forgot).setOnClickListener(this);
        findViewById(R.id.txt_back).setOnClickListener(this);


        // getActiveNetworkInfo returns null when no network is active, so the null test comes
        // first and covers that case before isConnected and isAvailable are called.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || !activeNetworkInfo.isAvailable()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Untuk melanjutkan, silahkan terhubung dengan internet terlebih dahulu");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Pressing OK terminates the whole app process, so the login screen is not
                    // used without a connection at launch.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            });
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }


        // Created before the login button gets its listener, so logUserIn can rely on it being
        // set.
        userLocalStoreMM = new UserLocalStoreMM(this);
        mContext = this;

        // These listeners are attached even while the offline alert is showing, because the
        // network check above does not return early.
        login = (Button) findViewById(R.id.btn_login);
        findViewById(R.id.btn_login).setOnClickListener(this);


        reset = (Button) findViewById(R.id.btn_reset);
        findViewById(R.id.btn_reset).setOnClickListener(this);

    }

    private Context mContext;

    /**
     * Registers this activity as the connectivity listener on every resume and starts a background
     * reachability probe; onNetworkConnectionChanged has an empty body, so change events do
     * nothing here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    /**
     * Starts a name-resolution probe on a new thread with a 7000 ms limit and only logs the
     * outcome; no view or field is changed by it.
     */
    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        // The probe can block for up to seven seconds, and Android rejects network work on the
        // main thread, so it runs on its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean isConnected2 = internetConnectionAvailable(7000);
                Log.d("isConnecte2", String.valueOf(isConnected2));
            }
        }).start();
    }

    /**
     * Dispatches on the clicked view's id. Panel switches use INVISIBLE, which hides a panel while
     * it still takes up its layout space.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the reset panel and hides the other two.
            case R.id.txt_forgot:
                linear_login.setVisibility(View.INVISIBLE);
                linear_signup.setVisibility(View.INVISIBLE);
                linear_forgot.setVisibility(View.VISIBLE);
                break;
            // The sign-up link is hidden while the sign-up panel is open; only the cancel button
            // makes it visible again, and txt_back leaves it as it is.
            case R.id.txt_sign_up:
                linear_login.setVisibility(View.INVISIBLE);
                linear_forgot.setVisibility(View.INVISIBLE);
                linear_signup.setVisibility(View.VISIBLE);
                txt_signup.setVisibility(View.INVISIBLE);
                break;

            // Returns from the reset panel to the login panel.
            case R.id.txt_back:
                linear_login.setVisibility(View.VISIBLE);
                linear_signup.setVisibility(View.INVISIBLE);
                linear_forgot.setVisibility(View.INVISIBLE);
                break;

            // Leaves the sign-up panel for the login panel and restores the sign-up link.
            case R.id.btn_cancel:
                linear_login.setVisibility(View.VISIBLE);
                linear_forgot.setVisibility(View.INVISIBLE);
                linear_signup.setVisibility(View.INVISIBLE);
                txt_signup.setVisibility(View.VISIBLE);
                break;
            // The field named txt_log_email carries the member code; it becomes UserMM's first
            // argument, with the password second, before authenticate checks them.
            case R.id.btn_login:
                String kodemember = txt_log_email.getText().toString();
                String pass = txt_log_pass.getText().toString();
                UserMM user = new UserMM(kodemember, pass);
                authenticate(user);
                break;
            case R.id.btn_reset:
                // The request goes ahead only when the typed member code is non-empty after all
                // spaces are removed; for example "  " strips to "" and shows the fill-in prompt.
                // The "reset_password" tag travels through reset_password to Verifikasi_otp, which
                // then opens the new-password dialog.
                String kode_member_reset = String.valueOf(txt_email_reset.getText());
                if(!txt_email_reset.equals(null) && !txt_email_reset.equals("") && !kode_member_reset.replace(" ","").equals("")){
                    new reset_password(String.valueOf(txt_email_reset.getText()),"reset_password").execute();
                }else{
                    AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                    adb.setMessage("Silahkan isi kode member anda !");
                    adb.setPositiveButton("Ok", null);
                    adb.show();
                }
                break;
            case R.id.btn_signup:
                // The raw field values, spaces included, go into sign_member and sign_phone for
                // AddUser_new to send; only the stripped copies are tested, so " 123 " passes the
                // check and is sent with its spaces.
                sign_member = txt_sign_member.getText().toString();
                sign_phone = txt_sign_no_hp.getText().toString();
                String member = sign_member.replace(" ","");
                String no_hp = sign_phone.replace(" ","");
                if(!member.equals("") && !no_hp.equals("")){
                    new AddUser_new().execute();
                }else{
                    AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                    adb.setMessage("Silahkan isi seluruh kolom !");
                    adb.setPositiveButton("Ok", null);
                    adb.show();
                }
                break;
        }
    }

    /**
     * Runs the system ping command as a child process and waits for it to exit; exit status 0
     * gives true, and any other status or any exception gives false. The call blocks the calling
     * thread for as long as ping runs.
     */
    public boolean isConnected2() {
        Runtime runtime = Runtime.getRuntime();
        try {
            Process ipProcess = runtime.exec("ping google.com");
            int exitValue = ipProcess.waitFor();
            return (exitValue == 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves a fixed host name on a single-thread executor and waits at most timeOut
     * milliseconds for it. Timeout, interruption and execution failures are all swallowed, leaving
     * inetAddress null, so the method reports true only when an address came back in time; with
     * timeOut 7000, a lookup taking 8 s ends in TimeoutException and returns false.
     */
    private boolean internetConnectionAvailable(int timeOut) {
        InetAddress inetAddress = null;
        boolean cek_connection = false;
        try {
            Future<InetAddress> future = Executors.newSingleThreadExecutor().submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() {
                    try {
                        // An unknown host is turned into null instead of an exception, so it lands
                        // in the same false result as a timeout.
                        return InetAddress.getByName("google.com");
                    } catch (UnknownHostException e) {
                        return null;
                    }
                }
            });
            inetAddress = future.get(timeOut, TimeUnit.MILLISECONDS);
            // Reached only when get returned in time; the timeout path goes straight to the catch
            // blocks.
            future.cancel(true);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        } catch (TimeoutException e) {
        }

            // Any non-null address yields true.
            if (inetAddress != null && !inetAddress.equals("")) {
                cek_connection = true;
            } else {
                cek_connection = false;
            }
        return cek_connection;
    }

    public final static boolean isValidPassword(String target) {
        Pattern pattern = Pattern.compile("(?=.*[a-z])");
        Matcher res = pattern.matcher(target);
        boolean hasil = res.matches();
        return hasil;
    }

    /**
     * Validates the member code and password locally before any network call, then asks
     * ServerRequestMM to log in and reacts to its callback. Empty input goes to showErrorMessage,
     * characters that URL-encoding would change bring a wrong-credentials alert, no connectivity
     * brings a custom dialog, and only the remaining case reaches the server.
     */
    private void authenticate(UserMM user) {
        Boolean cekPass = false;
        Boolean cekKodeMember = false;

        // input is accepted only if URL-encoding leaves it unchanged once spaces are removed
        try {
            // URLEncoder leaves letters, digits and . - * _ unchanged and turns a space into +, so
            // "abc_12" passes, "a b" fails ("ab" against "a+b") and "p@ss" fails ("p%40ss").
            String pwd_encode = URLEncoder.encode(user.password, "utf-8");
            if(user.password.replace(" ","").equals(pwd_encode)){
                cekPass = true;
            }else {
                cekPass = false;
            }

            String member_encode = URLEncoder.encode(user.kodemember, "utf-8");
            if(user.kodemember.replace(" ","").equals(member_encode)){
                cekKodeMember = true;
            }else {
                cekKodeMember = false;
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by Java, so this catch is not expected to run; if it did,
            // both flags would stay false and the wrong-credentials alert would show.
            e.printStackTrace();
        }


        // Logs the two flags as text, for example "true false" when only the password was
        // rejected.
        String checkData = String.valueOf(cekKodeMember+" "+cekPass);
        Log.d("CekTeks",checkData);

        // Both fields must be non-empty to go further; an empty value in either one goes to
        // showErrorMessage instead.
        if (!"".equals(user.kodemember) &&
                !"".equals(user.password)) {
            // A rejected character in either value stops here with the wrong-credentials alert,
            // and no request is sent.
            if (cekKodeMember==false || cekPass==false) {
                AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                adb.setTitle("Info");
                adb.setMessage("Kode member atau password anda salah");
                adb.setPositiveButton("Ok", null);
                adb.show();
            } else if ("".equals(user.kodemember) && "".equals(user.password)) {
                AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                adb.setMessage("Data tidak boleh kosong");
                adb.setPositiveButton("Ok", null);
                adb.show();
            } else {
                // Uses the connectivity flag kept by ConnectivityReceiver rather than a fresh
                // probe.
                boolean isConnected = ConnectivityReceiver.isConnected();
                Log.d("Koneksi", String.valueOf(isConnected));
                if (isConnected) {
                    ServerRequestMM serverRequest = new ServerRequestMM(this);
                    // The callback decides the outcome: a non-null returnedUser goes through
                    // logUserIn, which stores the user; a null returnedUser with logged set opens
                    // HomeActivity with extras from userinfo and the "SC" flag, storing nothing
                    // locally; a null returnedUser without logged shows the wrong-credentials
                    // alert.
                    serverRequest.fetchUserDataAsyncTaskMM(user, new GetUserCallbackMM() {
                        @Override
                        public void done(UserMM returnedUser, boolean logged, UserMM userinfo) {

                            if (returnedUser == null) {
                                if (logged) {
                                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                    intent.putExtra("nama", userinfo.nama);
                                    intent.putExtra("email", userinfo.password);
                                    intent.putExtra("flag", "SC");
                                    startActivity(intent);
                                    // finish removes the login screen from the back stack, so
                                    // pressing back in HomeActivity does not return here.
                                    finish();
                                } else {
                                    AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                                    adb.setMessage("Kode member atau password anda salah");
                                    adb.setPositiveButton("Ok", null);
                                    adb.show();
                                }
                            } else {
                                logUserIn(returnedUser);

                            }
                        }
                    });
                } else {
                    // The offline dialog reuses the failed-login layout; message_error and
                    // btn_ok_gagal_login are reassigned each time such a dialog is built, so they
                    // point at the most recent one.
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText("Periksa kembali koneksi internet anda!");
                    cekMessage.show();

                    btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                    btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });
                }
            }
        } else {
            showErrorMessage();
        }

    }

    /**
     * Persists the logged-in user in order: UserLocalStoreMM with the logged-in flag, the intent
     * extras for HomeActivity, then a row in the DBManipulate database. The activity finishes
     * after starting HomeActivity so back does not return to login.
     */
    private void logUserIn(UserMM user) {
        userLocalStoreMM.storeUserData(user);
        userLocalStoreMM.setUserLoggedIn(true);

        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

        intent.putExtra("member_id", user.member_id);
        intent.putExtra("name", user.nama);
        intent.putExtra("email", user.email);
        intent.putExtra("kodemember", user.kodemember);
        intent.putExtra("password", user.password);
        intent.putExtra("kode_cbg", user.kode_cbg);
        intent.putExtra("token", user.token);
        intent.putExtra("token",user.token);

        // The helper is opened just before the insert and closed right after, keeping the database
        // open only for this one write.
        DBManipulate dbhelper = new DBManipulate(getApplicationContext());
        dbhelper.open();

        String member_id = user.member_id;
        String nama = user.nama;
        String email = user.email;
        String kode_member = user.kodemember;
        String password = user.password;
        String kode_cabang = user.kode_cbg;
        String token = user.token;

        // insertMember takes name, email, member code, password, branch code, token and then
        // member id last, which differs from the order of the intent extras above.
        dbhelper.insertMember(nama,email,kode_member,password,kode_cabang,token,member_id);
        dbhelper.close();

        startActivity(intent);
        finish();
    }

    /**
     * Same steps as logUserIn, except that the intent carries no "kodemember" extra; the database
     * row still receives the member code.
     */
    private void logUserIn_new(UserMM user) {
        userLocalStoreMM.storeUserData(user);
        userLocalStoreMM.setUserLoggedIn(true);

        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

        intent.putExtra("member_id", user.member_id);
        intent.putExtra("name", user.nama);
        intent.putExtra("email", user.email);
        intent.putExtra("password", user.password);
        intent.putExtra("kode_cbg", user.kode_cbg);
        intent.putExtra("token", user.token);
        intent.putExtra("token",user.token);

        DBManipulate dbhelper = new DBManipulate(getApplicationContext());
        dbhelper.open();

        String member_id = user.member_id;
        String nama = user.nama;
        String email = user.email;
        String kode_member = user.kodemember;
        String password = user.password;
        String kode_cabang = user.kode_cbg;
        String token = user.token;

        dbhelper.insertMember(nama,email,kode_member,password,kode_cabang,token,member_id);
        dbhelper.close();

        startActivity(intent);
        finish();
    }

    /**
     * Shown when the member code or the password is empty.
     */
    private void showErrorMessage() {
        AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
        adb.setMessage("Silahkan masukkan kode member dan password");
        adb.setPositiveButton("Ok", null);
        adb.show();
    }

    /**
     * Needs an active, connected network first, then makes an HTTP request to a fixed address with
     * a 10-second connect timeout and returns true only for status 200. Any IOException, a non-200
     * status or no network gives false. It blocks on the network, so callers must run it on a
     * background thread, since Android rejects network calls on the main thread.
     */
    public static boolean isURLReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            try {
                URL url = new URL("http://google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(10 * 1000);          // 10 s.
                urlc.connect();
                if (urlc.getResponseCode() == 200) {        // 200 = "OK" code (http connection is fine).
                    Log.wtf("Connection", "Success !");
                    return true;
                } else {
                    Log.wtf("Connection", "Failed !");
                    return false;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true as soon as a connection to the given URL opens within timeout milliseconds; no
     * response is read, so any HTTP status counts as reachable. A malformed URL, a refused
     * connection or a timeout all give false.
     */
    public boolean isConnectedToServer(String url, int timeout) {
        try {
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            Log.d("statusConnection", "true");
            return true;
        } catch (Exception e) {
            Log.d("statusConnection", "false ");
            return false;
        }
    }

    /**
     * Connectivity changes reported to this listener are ignored.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }

    /**
     * Has no background work; onPostExecute builds the HomeActivity intent and the local member
     * row from the *_new fields, taking the member code from the constructor argument. Those
     * fields must already have been filled by AddUser_new or RequestToken, otherwise null values
     * are passed on.
     */
    private class gift_register extends AsyncTask<String, String, String> {

        public gift_register(String kodemember_new) {
            get_kodemember = kodemember_new;
        }

        String get_kodemember;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

            intent.putExtra("member_id", id_new);
            intent.putExtra("name", nama_new);
            intent.putExtra("email", email_new);
            intent.putExtra("password", password_new);
            intent.putExtra("kode_cbg", kode_cabang_new);
            intent.putExtra("token", token_new);
            intent.putExtra("token",token_new);

            DBManipulate dbhelper = new DBManipulate(getApplicationContext());
            dbhelper.open();

            String member_id = id_new;
            String nama = nama_new;
            String email = email_new;
            String kode_member = get_kodemember;
            String password = password_new;
            String kode_cabang = kode_cabang_new;
            String token = token_new;

            dbhelper.insertMember(nama,email,kode_member,password,kode_cabang,token,member_id);
            dbhelper.close();

            startActivity(intent);
            finish();
        }
    }

    /**
     * Saves the password chosen after registration, then checks whether a registration gift is on
     * offer before opening HomeActivity. The background step sends two requests in sequence,
     * keeping the raw password reply in json1 and the gift status in status; onPostExecute stops
     * on a failed save and otherwise stores the member and moves on, with or without the gift
     * dialog in between.
     */
    class load_ubah_password extends AsyncTask<String, String, String> {
        String get_ubah_password;
        String get_kodemember;
        String status;
        public load_ubah_password(String txt_ubah_password, String get_kodemember) {
            this.get_ubah_password = txt_ubah_password;
            this.get_kodemember = get_kodemember;
        }
        ProgressDialog dialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Menyimpan password  ...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("password", get_ubah_password));
            list.add(new BasicNameValuePair("kodemember", get_kodemember));
            // Posts the new password together with the member code; the reply is expected to be
            // the bare text true.
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/password_new", "POST", list);
            Log.d("ubah_password", json1);



            List<NameValuePair> list_data = new ArrayList<NameValuePair>();
            // Uses token_new from the registration flow; if it was never set, string concatenation
            // puts the text "null" into the query.
            json2 = jsonParser.makeHttpRequest(URL_BAR + "/getGiftRegister?token="+token_new, "GET", list_data);
            Log.d("barcode", json2);



            try {
                // Reads "success" from the gift reply; on a parse error status stays null and the
                // later check picks the no-gift branch.
                JSONObject jsonObject = new JSONObject(json2);

                status = jsonObject.getString(TAG_SUKSES);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Newlines are removed before the comparison, so a reply of "true\n" counts as success
            // while "false" or an empty body shows the failure alert. The progress dialog is
            // dismissed first so it does not stay over the alert, and return leaves the user on
            // this screen.
            if (!json1.replace("\n", "").equals("true")) {
                dialog.dismiss();
                AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                adb.setMessage("Password gagal diubah");
                adb.setPositiveButton("Ok", null);
                adb.show();
                return;
            }
            // From here on the chosen password replaces the phone number that AddUser_new stored
            // in password_new, so the extras and the database row carry the new password.
            password_new = get_ubah_password;

            // The literal comes first so a null status picks the else branch instead of throwing.
            if("1".equals(status)){
                final Dialog uploadGiftRegister = new Dialog(LoginActivity.this);
                uploadGiftRegister.setContentView(R.layout.layout_custom_gift_register);
                imageViewGiftRegister = (ImageView) uploadGiftRegister.findViewById(R.id.image_giftregister);
                txt_close_GiftRegister = (TextView) uploadGiftRegister.findViewById(R.id.txt_close);

                // Loads the gift image from a fixed address into the dialog, falling back to
                // ic_menu_gallery if loading fails.
                Glide.with(getApplicationContext())
                        .load("https://promo.example/api/public/img/gift_register/gift_register.jpg")
                        .error(R.drawable.ic_menu_gallery)
                        .crossFade()
                        .into(imageViewGiftRegister);

                dialog.dismiss();

                uploadGiftRegister.show();

                // In this branch, closing the gift dialog is what stores the member and opens
                // HomeActivity.
                txt_close_GiftRegister.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

                        intent.putExtra("member_id", id_new);
                        intent.putExtra("name", nama_new);
                        intent.putExtra("email", email_new);
                        intent.putExtra("password", password_new);
                        intent.putExtra("kode_cbg", kode_cabang_new);
                        intent.putExtra("token", token_new);
                        intent.putExtra("token",token_new);

                        DBManipulate dbhelper = new DBManipulate(getApplicationContext());
                        dbhelper.open();

                        String member_id = id_new;
                        String nama = nama_new;
                        String email = email_new;
                        String kode_member = get_kodemember;
                        String password = password_new;
                        String kode_cabang = kode_cabang_new;
                        String token = token_new;

                        dbhelper.insertMember(nama,email,kode_member,password,kode_cabang,token,member_id);
                        dbhelper.close();

                        startActivity(intent);
                        finish();
                    }
                });
            }else{
                // With no gift on offer, the member is stored and HomeActivity opens at once; the
                // steps match the close handler above.
                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);

                intent.putExtra("member_id", id_new);
                intent.putExtra("name", nama_new);
                intent.putExtra("email", email_new);
                intent.putExtra("password", password_new);
                intent.putExtra("kode_cbg", kode_cabang_new);
                intent.putExtra("token", token_new);
                intent.putExtra("token",token_new);

                DBManipulate dbhelper = new DBManipulate(getApplicationContext());
                dbhelper.open();

                String member_id = id_new;
                String nama = nama_new;
                String email = email_new;
                String kode_member = get_kodemember;
                String password = password_new;
                String kode_cabang = kode_cabang_new;
                String token = token_new;

                dbhelper.insertMember(nama,email,kode_member,password,kode_cabang,token,member_id);
                dbhelper.close();

                startActivity(intent);
                finish();
            }
        }
    }


    /**
     * Posts the member code and phone number to getuserinfo_new and keeps only the raw reply in
     * json1 and the log; nothing is parsed or shown.
     */
    class get_token_new extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("kodemember", sign_member));
            list.add(new BasicNameValuePair("no_hp", sign_phone));
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/getuserinfo_new", "POST", list);
            Log.d("regsiter_new", json1 + " " + sign_member);
            return null;
        }
    }

    /**
     * Registers a member by code and phone number and, on success, logs in as the new member and
     * loads their details, all within one background call. onPostExecute then reports the outcome,
     * and on success starts reset_password in "register" mode so the member verifies an OTP and
     * chooses a password.
     */
    class AddUser_new extends AsyncTask<String, String, String> {
        public AddUser_new asyncObject;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in the shared pDialog field so RequestToken can dismiss the same dialog.
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Silahkan menunggu  ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("kodemember", sign_member));
            list.add(new BasicNameValuePair("no_hp", sign_phone));
            // The reply carries "success" and "message"; sukses "1" means the member was
            // registered.
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/registermember_new", "POST", list);
            Log.d("regsiter_new", json1 + " " + sign_member);

            try {
                JSONObject jsonObject = new JSONObject(json1);
                sukses = jsonObject.getString(TAG_SUKSES);
                msg = jsonObject.getString(TAG_MESSAGE);
                Log.d("signup", msg + sukses);

                if (sukses.equals("1")) {

                    List<NameValuePair> list_new = new ArrayList<NameValuePair>();

                    list_new.add(new BasicNameValuePair("kodemember", sign_member));
                    // The phone number doubles as the first password, both for this token request
                    // and later in password_new.
                    list_new.add(new BasicNameValuePair("password", sign_phone));
                    json_token = jsonParser.makeHttpRequest(URL_BAR + "/authenticate_new", "POST", list_new);
                    // The log line shows only the member code; the request itself is a POST with
                    // the body built above.
                    Log.d("newtoken1", URL_BAR + "/authenticate_new?kodemember=" + sign_member);

                    try {
                        JSONObject jsonObject_new = new JSONObject(json_token);

                        // If the token reply cannot be parsed, token_new keeps its earlier value
                        // and the user-info request still goes out with it.
                        token_new = jsonObject_new.getString("token");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    List<NameValuePair> list_data = new ArrayList<NameValuePair>();
                    // Making a request to url and getting response
                    try {
                        // User details come from the nested "user" object; kode_member_new is what
                        // the "register" branch of Verifikasi_otp later hands to
                        // load_ubah_password.
                        String userinfo = jsonParser.makeHttpRequest(URL_BAR + "/getuserinfo_new?token=" + token_new, "GET", list_data);

                        Log.d("Userinfo", userinfo);

                        JSONObject userObj = new JSONObject(userinfo);

                        id_new = userObj.getJSONObject("user").getString("member_id");
                        nama_new = userObj.getJSONObject("user").getString("name");
                        email_new = userObj.getJSONObject("user").getString("email");
                        password_new = sign_phone;
                        kode_cabang_new = userObj.getJSONObject("user").getString("kode_cabang");
                        kode_member_new = userObj.getJSONObject("user").getString("kodemember");

                        Log.d("Userinfo2", id_new + " " + nama_new + " " + email_new + " " + kode_cabang_new);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } catch (JSONException e) {
                // A reply that is not JSON sets sukses to "" so onPostExecute shows the connection
                // error instead of acting on a status left by an earlier task.
                e.printStackTrace();
                Log.e("registermember", e.toString());
                sukses = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // An empty reply body is treated as a lost connection.
            if (json1.equals("") || json1.equals(null)) {
                final Dialog cekMessage = new Dialog(LoginActivity.this);
                cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                message_error.setText("Periksa kembali koneksi internet anda!");
                cekMessage.show();

                btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cekMessage.dismiss();
                    }
                });

            } else {
                // Codes "2" and "0" both show the server's own message in the failed-login layout.
                if (sukses.equals("2")) {
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText(msg);
                    cekMessage.show();
                    cekMessage.setCancelable(true);

                    ((Button) cekMessage.findViewById(R.id.btn_ok_gagal_login)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });

                } else if (sukses.equals("0")) {
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText(msg);
                    cekMessage.show();
                    cekMessage.setCancelable(true);

                    ((Button) cekMessage.findViewById(R.id.btn_ok_gagal_login)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });
                } else if (sukses.equals("1")) {

                    // After the success alert, OK requests an OTP for the member code as it stands
                    // in the field at that moment, tagged "register".
                    AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                    adb.setMessage("Pendaftaran anda telah berhasil.");
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new reset_password(String.valueOf(txt_sign_member.getText()), "register").execute();
                        }
                    });
                    adb.create().show();
                } else {
                    // Any other code, including the "" set on a parse error, shows the connection
                    // message.
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText("Periksa kembali koneksi internet anda!");
                    cekMessage.show();

                    btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                    btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });

                }

            }
        }
    }

    /**
     * Repeats the token and user-info steps of AddUser_new without registering, filling token_new
     * and the *_new fields. Its onPostExecute branches on json1, sukses and msg, which it does not
     * set itself, and dismisses the shared pDialog, so it expects a preceding AddUser_new or
     * AddUser to have left those values and that dialog.
     */
    class RequestToken extends AsyncTask{

        String json;
        public RequestToken(String s) {
            json = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {

            List<NameValuePair> list_new = new ArrayList<NameValuePair>();

            list_new.add(new BasicNameValuePair("kodemember", sign_member));
            // As in AddUser_new, the phone number is sent as the password.
            list_new.add(new BasicNameValuePair("password", sign_phone));
            json_token = jsonParser.makeHttpRequest(URL_BAR + "/authenticate_new", "POST", list_new);
            Log.d("newtoken1", URL_BAR + "/authenticate_new?kodemember=" + sign_member);

            try {
                JSONObject jsonObject_new = new JSONObject(json_token);

                token_new = jsonObject_new.getString("token");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            List<NameValuePair> list_data = new ArrayList<NameValuePair>();
            // Making a request to url and getting response
            try {
                String userinfo = jsonParser.makeHttpRequest(URL_BAR + "/getuserinfo_new?token=" + token_new, "GET", list_data);

                Log.d("Userinfo", userinfo);

                JSONObject userObj = new JSONObject(userinfo);

                id_new = userObj.getJSONObject("user").getString("member_id");
                nama_new = userObj.getJSONObject("user").getString("name");
                email_new = userObj.getJSONObject("user").getString("email");
                password_new = sign_phone;
                kode_cabang_new = userObj.getJSONObject("user").getString("kode_cabang");
                kode_member_new = userObj.getJSONObject("user").getString("kodemember");

                Log.d("Userinfo2", id_new + " " + nama_new + " " + email_new + " " + kode_cabang_new);
            } catch (JSONException e) {
                e.printStackTrace();
            }



            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            pDialog.dismiss();
            // Same outcome handling as AddUser_new.onPostExecute, driven by the values that task
            // left behind.
            if (json1.equals("") || json1.equals(null)) {
                final Dialog cekMessage = new Dialog(LoginActivity.this);
                cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                message_error.setText("Periksa kembali koneksi internet anda!");
                cekMessage.show();

                btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cekMessage.dismiss();
                    }
                });

            } else {
                if (sukses.equals("2")) {
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText(msg);
                    cekMessage.show();
                    cekMessage.setCancelable(true);

                    ((Button) cekMessage.findViewById(R.id.btn_ok_gagal_login)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });

                } else if (sukses.equals("0")) {
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText(msg);
                    cekMessage.show();
                    cekMessage.setCancelable(true);

                    ((Button) cekMessage.findViewById(R.id.btn_ok_gagal_login)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });
                } else if (sukses.equals("1")) {

                    AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                    adb.setMessage("Pendaftaran anda telah berhasil.");
                    adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new reset_password(String.valueOf(txt_sign_member.getText()), "register").execute();
                        }
                    });
                    adb.create().show();
                } else {
                    final Dialog cekMessage = new Dialog(LoginActivity.this);
                    cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                    message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                    message_error.setText("Periksa kembali koneksi internet anda!");
                    cekMessage.show();

                    btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                    btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cekMessage.dismiss();
                        }
                    });

                }

            }

        }
    }

    /**
     * Registers with name, email, password, member code and phone number in one request, and on
     * success logs straight in through authenticate.
     */
    class AddUser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Memuat data  ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("name", sign_nama));
            list.add(new BasicNameValuePair("email", sign_email));
            list.add(new BasicNameValuePair("password", sign_pass));
            list.add(new BasicNameValuePair("kode_member", sign_member));
            list.add(new BasicNameValuePair("no_hp", sign_phone));
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/registermember", "POST", list);
            try {
                JSONObject jsonObject = new JSONObject(json1);
                sukses = jsonObject.getString(TAG_SUKSES);
                msg = jsonObject.getString(TAG_MESSAGE);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("registermember", e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            pDialog.dismiss();
            // onPostExecute already runs on the main thread, and runOnUiThread runs the Runnable
            // at once when called there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Status "1" signs in with the submitted email as the member code plus the
                    // submitted password, which then pass through all of authenticate's local
                    // checks.
                    if (sukses.equals("1")) {
                        UserMM userMM = new UserMM(sign_email, sign_pass);
                        authenticate(userMM);
                    } else if (sukses.equals('2')) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                        adb.setMessage(msg);
                        adb.setPositiveButton("Ok", null);
                        adb.show();

                    } else {
                        // Any other status shows the server's message.
                        AlertDialog.Builder adb = new AlertDialog.Builder(LoginActivity.this);
                        adb.setMessage(msg);
                        adb.setPositiveButton("Ok", null);
                        adb.show();
                    }
                }
            });
        }
    }

    /**
     * Saves a new password after a reset OTP was verified; only the password and that OTP are
     * sent, with no member code. Its own non-cancelable progress dialog shadows the activity's
     * pDialog.
     */
    class SaveNewPassword extends AsyncTask<String, String, String> {
        String password;
        String my_otp;

        public SaveNewPassword(String s, String otp) {
            password = s;
            my_otp = otp;
        }

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(LoginActivity.this);
            pDialog.setMessage("Menyimpan password ...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("password", password));
            list.add(new BasicNameValuePair("otp", my_otp));
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/ubah_password", "POST", list);
            Log.d("return_password", json1);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            AlertDialog.Builder adb;
            adb = new AlertDialog.Builder(LoginActivity.this);
            // On "true" (newlines removed) the success alert shows and the reset dialog closes; on
            // any other reply the reset dialog stays open so the user can try again.
            if (json1.replace("\n", "").equals("true")) {
                adb.setMessage("Password anda berhasil diubah");
                adb.setPositiveButton("Ok", null);
                adb.show();
                dialogResetPassword.dismiss();
            } else {
                adb.setMessage("Password gagal diubah");
                adb.setPositiveButton("Ok", null);
                adb.show();
            }
        }
    }

    /**
     * Checks a typed OTP with the server, then opens the next dialog according to info:
     * "reset_password" leads to the new-password dialog and SaveNewPassword, and "register" leads
     * to the set-password dialog and load_ubah_password. A wrong or expired code leaves the OTP
     * dialog open.
     */
    class Verifikasi_otp extends AsyncTask<String, String, String> {
        String otp;
        String info;

        public Verifikasi_otp(String otp, String info) {
            this.otp = otp;
            this.info = info;
        }

        /**
         * Built when the task object is constructed, which happens in the OTP dialog's click
         * handler on the main thread.
         */
        ProgressDialog pDialog = new ProgressDialog(LoginActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Verifikasi OTP ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("kode_otp", otp));
            // The code goes as the kode_otp parameter of a GET request; the reply is expected to
            // be the bare text true.
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/check_otp", "GET", list);
            Log.d("return_otp", json1);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();

            // An empty reply body shows the empty-OTP message.
            if (json1.equals(null) || json1.equals("")) {
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(LoginActivity.this);
                adb.setMessage("OTP tidak boleh kosong.");
                adb.setPositiveButton("Ok", null);
                adb.show();
            } else if (json1.replace("\n", "").equals("true")) {
                // Only an accepted code closes the OTP dialog.
                dialogOTP.dismiss();
                if (info.equals("reset_password")) {
                    dialogResetPassword = new Dialog(LoginActivity.this);
                    dialogResetPassword.setContentView(R.layout.layout_custome_reset_password);
                    AutoCompleteTextView txt_password_baru = (AutoCompleteTextView) dialogResetPassword.findViewById(R.id.txt_password_baru);
                    AutoCompleteTextView txt_password_ulang = (AutoCompleteTextView) dialogResetPassword.findViewById(R.id.txt_password_ulang);
                    Button btn_save = (Button) dialogResetPassword.findViewById(R.id.btn_simpan_password);
                    btn_save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String password_baru = String.valueOf(txt_password_baru.getText());
                            String ulangi_password = String.valueOf(txt_password_ulang.getText());

                            // Checks run in order: both filled, both at least 6 characters, then
                            // equal; "abc12" stops at the length rule, and "abcdef" with "abcdeg"
                            // stops at the match rule.
                            if (password_baru.isEmpty() || ulangi_password.isEmpty()) {
                                AlertDialog.Builder adb;
                                adb = new AlertDialog.Builder(LoginActivity.this);
                                adb.setMessage("Password anda wajib diisi.");
                                adb.setPositiveButton("Ok", null);
                                adb.show();
                            } else if (password_baru.length() < 6 || ulangi_password.length() < 6) {
                                AlertDialog.Builder adb;
                                adb = new AlertDialog.Builder(LoginActivity.this);
                                adb.setMessage("Panjang password minimal 6 karakter.");
                                adb.setPositiveButton("Ok", null);
                                adb.show();
                            } else if(!password_baru.equals(ulangi_password)){
                                AlertDialog.Builder adb;
                                adb = new AlertDialog.Builder(LoginActivity.this);
                                adb.setMessage("Silahkan periksa kembali password anda.");
                                adb.setPositiveButton("Ok", null);
                                adb.show();
                            }else{
                                // The OTP verified above goes along with the new password, since
                                // SaveNewPassword sends no member code.
                                new SaveNewPassword(String.valueOf(txt_password_baru.getText()),otp).execute();
                            }
                        }

                    });
                    // Not cancelable, so back and outside touches do not close it; only a
                    // successful save in SaveNewPassword dismisses it.
                    dialogResetPassword.setCancelable(false);
                    dialogResetPassword.show();
                }else if(info.equals("register")){
                    final Dialog cekPassSignUp = new Dialog(LoginActivity.this);
                    cekPassSignUp.setContentView(R.layout.layout_custome_dialog_password);
                    cekPassSignUp.show();
                    // Also not cancelable, so back and outside touches do not close it.
                    cekPassSignUp.setCancelable(false);

                    Button btn_ubah_password = (Button) cekPassSignUp.findViewById(R.id.btn_simpan_password);
                    btn_ubah_password.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ubah_password = (TextView) cekPassSignUp.findViewById(R.id.txt_ubah_password);
                            konfirmasi_ubah_password = (TextView) cekPassSignUp.findViewById(R.id.txt_konfir_ubah_password);

                            txt_ubah_password = String.valueOf(ubah_password.getText());
                            txt_konfirmasi_ubah_password = String.valueOf(konfirmasi_ubah_password.getText());

                            // No separate empty check is needed here: an empty field has length 0
                            // and fails the 6-character rule.
                            if (txt_ubah_password.length() < 6 || txt_konfirmasi_ubah_password.length() < 6) {
                                AlertDialog.Builder adb;
                                adb = new AlertDialog.Builder(LoginActivity.this);
                                adb.setMessage("Panjang password minimal 6 karakter.");
                                adb.setPositiveButton("Ok", null);
                                adb.show();
                            } else {
                                if (txt_ubah_password.equals(txt_konfirmasi_ubah_password)) {
                                    // kode_member_new comes from the user-info lookup in
                                    // AddUser_new or RequestToken, not from the sign-up field.
                                    new load_ubah_password(txt_ubah_password, kode_member_new).execute();

                                } else {
                                    AlertDialog.Builder dialog = new AlertDialog.Builder(LoginActivity.this);
                                    dialog.setMessage("Password dan konfirmasi password harus sesuai!");
                                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    AlertDialog alert = dialog.create();
                                    alert.show();

                                }
                            }
                        }
                    });
                }
            } else {
                // Any reply other than true, for example false, is reported as a wrong or expired
                // code.
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(LoginActivity.this);
                adb.setMessage("Kode OTP salah atau kadaluarsa.");
                adb.setPositiveButton("Ok", null);
                adb.show();
            }
        }
    }

    /**
     * Asks the server to send an OTP for a member code, then shows the server's message; when it
     * reports success, OK opens the OTP dialog, whose verify button starts Verifikasi_otp with the
     * same info tag. The tag is "reset_password" from the reset panel and "register" after
     * sign-up.
     */
    class reset_password extends AsyncTask<String, String, String> {
        String kodemember = "";
        String info = "";
        String hasil;
        ProgressDialog dialog;

        public reset_password(String kodemember, String info) {
            this.kodemember = kodemember;
            this.info = info;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Permintaan OTP ...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("kodemember", kodemember));
            Log.d("kodemember_reset", kodemember);
            // The member code is the only parameter; the reply carries "success" and "message".
            json1 = jsonParser.makeHttpRequest(URL_BAR + "/sms_bulk_beta", "POST", list);
            Log.d("resetJson", json1);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty reply is treated as a lost connection; the progress dialog is cancelled in
            // both branches before any message appears.
            if (json1.equals("") || json1.equals(null)) {
                dialog.cancel();

                final Dialog cekMessage = new Dialog(LoginActivity.this);
                cekMessage.setContentView(R.layout.layout_custome_gagal_login);
                message_error = (TextView) cekMessage.findViewById(R.id.message_login);
                message_error.setText("Periksa kembali koneksi internet anda!");
                cekMessage.show();

                btn_ok_gagal_login = (Button) cekMessage.findViewById(R.id.btn_ok_gagal_login);
                btn_ok_gagal_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cekMessage.dismiss();
                    }
                });

            } else {
                dialog.cancel();
                AlertDialog.Builder adb;
                adb = new AlertDialog.Builder(LoginActivity.this);
                try {
                    JSONObject jsonObject = new JSONObject(json1);
                    Log.d("OtpMessage", jsonObject.getString("message"));
                    sukses = jsonObject.getString("success");
                    adb.setMessage(jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // sukses is set to "" here so a status left by an earlier task cannot open the
                    // OTP dialog.
                    sukses = "";
                    adb.setMessage("Periksa kembali koneksi internet anda!");
                }

                adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sukses is read when OK is pressed, not when the reply was parsed.
                        if (sukses.equals("1")) {
                            // The OTP dialog is created fresh each time and stored in dialogOTP so
                            // Verifikasi_otp can dismiss it.
                            dialogOTP = new Dialog(LoginActivity.this);
                            dialogOTP.setContentView(R.layout.layout_custome_otp);
                            dialogOTP.show();
                            EditText edt_kode_otp = (EditText) dialogOTP.findViewById(R.id.txt_otp);
                            Button btn_verifikasi_otp = (Button) dialogOTP.findViewById(R.id.btn_verifikasi_otp);
                            otp = String.valueOf(edt_kode_otp.getText());

                                    btn_verifikasi_otp.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The typed code is read at click time; an empty field
                                            // shows a prompt and nothing is sent.
                                            if (String.valueOf(edt_kode_otp.getText()).equals("") || String.valueOf(edt_kode_otp.getText()).equals(null)) {
                                                AlertDialog.Builder adb;
                                                adb = new AlertDialog.Builder(LoginActivity.this);
                                                adb.setMessage("OTP tidak boleh kosong.");
                                                adb.setTitle("Info");
                                                adb.setPositiveButton("Ok", null);
                                                adb.show();
                                            } else {
                                                new Verifikasi_otp(String.valueOf(edt_kode_otp.getText()), info).execute();
                                            }
                                        }
                                    });
                        }
                    }
                });
                adb.show();
            }
        }
    }

    /**
     * Posts an empty parameter list to URL_PromosiList and does nothing with the reply;
     * onPostExecute adds no steps of its own.
     */
    class save_new_user extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginActivity.this);
            dialog.setMessage("Mengecek Data  ...");
            dialog.setIndeterminate(false);
            dialog.setCancelable(true);
            dialog.show();
        }

        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... strings) {
            ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
            jsonParser.makeHttpRequest(URL_PromosiList, "POST", list);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }


}
