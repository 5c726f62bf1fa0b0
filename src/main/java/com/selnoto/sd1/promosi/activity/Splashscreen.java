/*
 * Startup screen that shows an animated splash, reads the locally stored member record, and sends
 * the user to login, OTP verification or the home screen based on server replies. When the local
 * member count is above zero it first posts the stored token to the session-check endpoint, and a
 * valid session with an active member then continues to the update check; with no members it goes
 * straight to the update check. The update check compares the server's version and status with the
 * installed versionName to decide between continuing, prompting for an update or showing an error.
 * The fields cek_version_apps and cek_status_app are shared by the Volley callbacks and the
 * AsyncTask, and the activity finishes itself whenever it is paused, so each navigation leaves it
 * off the back stack.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.OpenHelper;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the connectivity listener in onCreate, but its
 * onNetworkConnectionChanged body is empty, so network changes do not affect routing here.
 */
public class Splashscreen extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    ImageView imageSplash;
    private OpenHelper openHelper;
    /**
     * prefs and editor are public static, so they are shared across instances and reachable from
     * other classes; they stay null until onCreate assigns them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static SharedPreferences prefsKdMember;
    /**
     * json1 and json2 hold raw response bodies read in the AsyncTask; cek_status_app stays null
     * until a version response sets it, and the comparisons below call equalsIgnoreCase on it.
     */
    String json1, token, json2, cek_status_app;
    /**
     * Milliseconds, applied to both the connect timeout and the socket read timeout of the
     * re-authentication POST.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    SQLiteDatabase database;
    /**
     * Default used only if the package lookup in onCreate fails; otherwise it is replaced by the
     * installed versionName, which is the value compared with the server's version string.
     */
    String version_apps = "1.0.20";
    String token2= "";
    /**
     * Starts empty; if it is still empty after a check, no version was read, and both
     * onPostExecute and LoginRequest treat that as a failure.
     */
    String cek_version_apps = "";
    JSONParser jsonParser = new JSONParser();
    JSONArray cek_version = null, userInfo = null;
    /**
     * Both URLs are built once, when the class is initialised, from the base address returned by
     * mdlPublic.GetURL().
     */
    private static final String URL_AUTH = new mdlPublic().GetURL()+"/authenticate_new";
    private static final String URL_BAR = new mdlPublic().GetURL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        try {
            // Reads versionName from the installed package; on NameNotFoundException the default
            // above is kept and the trace is printed.
            version_apps = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("version_apps", version_apps);
        getApplication();
        // prefs and editor both point at the same private "myPref" file, so edits made through
        // editor are visible through prefs after they are applied.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        Log.d("mypref", getSharedPreferences("myPref", MODE_PRIVATE).getString("id", "test"));
        imageSplash = (ImageView)findViewById(R.id.imageSplashscreen);
        // asGif makes Glide play the splash drawable as an animation instead of a single still
        // frame.
        Glide.with(getApplicationContext()).load(R.drawable.splashmyindogrosir1).asGif().into(imageSplash);

        // Any launch extra whose value is a String sets HomeActivity.myIndex to 1 before any
        // navigation; Bundle.getString returns null for non-string values, so those extras only
        // log and leave the index unchanged.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                String value = getIntent().getExtras().getString(key);
                Log.d("TAG", "KEY : " + key + "Value : " + value);
                if(value != null)
                {
                    Log.d("TAG","KEY : true");
                    HomeActivity.myIndex=1;
                }else{
                    Log.d("TAG","KEY : false");
                }
            }
        }

        // The count is read and the database closed before routing; jumlah is a string parsed
        // below, so it must hold a decimal integer or parseInt throws NumberFormatException out of
        // onCreate.
        DBManipulate dataHelper = new DBManipulate(getApplicationContext());
        dataHelper.open();
        DBManipulate.Member jumlahMember = dataHelper.getCount();
        dataHelper.close();
        Log.d("jumlahMemer", String.valueOf(jumlahMember.jumlah));

        // Registers this activity for connectivity callbacks; routing below does not wait for or
        // depend on that callback.
        MyApplication.getInstance().setConnectivityListener(this);
        ConnectivityReceiver.isConnected();

        // A stored member means a saved session exists, so it is validated first; for example
        // jumlah "1" calls CheckSession, while "0" goes straight to LoginRequest.
        if (Integer.parseInt(jumlahMember.jumlah) > 0) {
            Log.d("testBro", "true");
            CheckSession();
        }else {
            Log.d("testBro", "false");
            LoginRequest();
        }

    }

    /**
     * Clears the app's cache directory; any exception is swallowed, so a failed clear is silent
     * and the caller continues.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {}
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories; the first child that
     * fails returns false at once, leaving the remaining entries and the parent in place. A null
     * or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Reads the stored member on a new thread, waits 5000 ms, then in finally closes the database
     * and opens the login screen when TokenID is null or the home screen otherwise; finally means
     * navigation still happens if the sleep is interrupted.
     */
    public void timer(){
        Thread timer = new Thread(){
            public void run(){
                DBManipulate dbManipulate = new DBManipulate(getApplicationContext());
                dbManipulate.open();
                DBManipulate.Member members = dbManipulate.getAllMember();
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }finally {
                    dbManipulate.close();
                    if (members.TokenID == null) {
                        Intent intent3 = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                        startActivity(intent3);
                    }else {
                        Intent intent3 = new Intent(Splashscreen.this, HomeActivity.class);
                        startActivity(intent3);
                    }
                }
            }
        };
        timer.start();
    }

    /**
     * Background version check with token refresh: doInBackground performs blocking HTTP calls and
     * fills the shared fields, then onPostExecute on the main thread reads those fields to decide
     * which dialog, if any, to show.
     */
    private class LoadRequestToken extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... args) {

            try {
                DBManipulate dbManipulate = new DBManipulate(Splashscreen.this);
                dbManipulate.open();
                DBManipulate.Member members = dbManipulate.getAllMember();
                // With no stored member there is no token to check, so the login screen is opened
                // and no request is made.
                if (members == null) {
                    Intent intent3 = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                    startActivity(intent3);
                }else{
                    List<NameValuePair> params11 = new ArrayList<>();
                    // The token travels only in the query string; the params list passed alongside
                    // it is empty.
                    json2 = jsonParser.makeHttpRequest(URL_BAR + "/get_update?token=" + members.TokenID, "GET", params11);
                    Log.d("json2", json2);
                    Log.d("LogJson1", URL_BAR + "/get_update");
                    try {
                        cek_version = new JSONArray(json2);
                        if (cek_version != null) {
                            // Each element overwrites the two fields, so the last one wins; for
                            // example
                            // [{"version":"1.0.19","status":"Minor"},{"version":"1.0.20","status":"Mayor"}]
                            // leaves "1.0.20" and "Mayor".
                            for (int i=0; i < cek_version.length();i++){
                                // Storing each json item in variable
                                JSONObject u = cek_version.getJSONObject(i);
                                cek_version_apps = u.getString("version");
                                cek_status_app = u.getString("status");
                            }
                            // && binds tighter than ||, so this reads as (versions differ and
                            // Minor) or (versions match and Minor) or (versions match and Mayor):
                            // any Minor status proceeds, Mayor proceeds only on a matching
                            // version. Installed "1.0.20" with server "1.0.21"/"Mayor" is false,
                            // nothing more happens here, and onPostExecute shows the update
                            // dialog.
                            if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor") || cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor") || cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Mayor")){
                                Log.d("cek_version", "minor");
                                List<NameValuePair> params1 = new ArrayList<>();
                                json1 = jsonParser.makeHttpRequest(URL_BAR + "/getuserinfo_new?token=" + members.TokenID, "GET", params1);
                                // A null body from the user-info request routes to the
                                // LoginActivity screen without a timer delay.
                                if (json1 == null){
                                    Intent intent3 = new Intent(Splashscreen.this, LoginActivity.class);
                                    startActivity(intent3);
                                } else {
                                    Log.d("regsiter_new2", URL_BAR + "/getuserinfo_new");
                                    Log.d("regsiter_new", json1);
                                    Log.d("regsiter_new", json1.substring(0, 1));

                                    // A leading "[" marks a JSON array reply; any other shape is
                                    // only logged, and the flow still reaches timer().
                                    if (json1.substring(0, 1).equals("[")) {

                                        userInfo = new JSONArray(json1);
                                        // A first array element equal to "token_invalid" means the
                                        // stored token was rejected, so the member code and stored
                                        // password are posted to the authenticate endpoint to get
                                        // a new one.
                                        if (userInfo.get(0).equals("token_invalid")) {
                                            Log.d("regsiter_new", json1 + "Tidak ada data");
                                            // Token expired: authenticate again and store the new token
                                            BasicHttpParams httpParams = new BasicHttpParams();
                                            // Both timeouts use CONNECTION_TIMEOUT, so either a
                                            // slow connect or a stalled read fails after 15
                                            // seconds and throws into the catch below.
                                            HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
                                            HttpConnectionParams.setSoTimeout(httpParams, CONNECTION_TIMEOUT);
                                            HttpClient httpClient = new DefaultHttpClient(httpParams);
                                            List<NameValuePair> params2 = new ArrayList<>();
                                            params2.add(new BasicNameValuePair("kodemember", members.kodemember));
                                            params2.add(new BasicNameValuePair("password", members.password));
                                            HttpPost httpPost = new HttpPost(URL_AUTH);
                                            httpPost.setEntity(new UrlEncodedFormEntity(params2, "utf-8"));
                                            HttpResponse httpResponse = httpClient.execute(httpPost);
                                            HttpEntity httpEntity = httpResponse.getEntity();
                                            String json = EntityUtils.toString(httpEntity);
                                            // The reply must be a JSON object with a "token" key;
                                            // a missing key throws JSONException into the inner
                                            // catch, which also skips the timer() call.
                                            JSONObject jsonObject = new JSONObject(json);
                                            token2 = jsonObject.getString("token");
                                            Log.d("token2", "updated");
                                            // Persists the refreshed token through update_token,
                                            // so the next getAllMember read can use it.
                                            dbManipulate.update_token(token2);
                                        }
                                    } else {
                                        Log.d("regsiter_new", json1);
                                    }
                                    // Navigation happens here after the 5 second delay, whether or
                                    // not a token refresh was needed.
                                    timer();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any HTTP or parsing failure leaves the shared fields as they were at
                        // that point, and onPostExecute decides from them alone.
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // An empty version string means no version was read from the server, so a
            // connection-failure dialog is shown instead of an update check.
            if (cek_version_apps.equals("") || cek_version_apps.equals(null)){
                final AlertDialog.Builder builder1 = new AlertDialog.Builder(Splashscreen.this);
                builder1.setMessage("Maaf, gagal terhubung ke server");
                builder1.setPositiveButton("Ok", null);
                builder1.show();
            }else {
                // A differing version with Minor status only logs here; doInBackground already
                // passed that case and triggered navigation through timer().
                if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor")){
                    Log.d("cek_version", "minor");
                }else if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Mayor")){
                    Log.d("cek_version", "mayor");
                    // A differing version with Mayor status shows a non-cancelable dialog whose Ok
                    // clears the cache directory and opens the app's store listing through
                    // ACTION_VIEW; matching versions show nothing here.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                    builder.setMessage("Tersedia pembaharuan terbaru dari aplikasi ini di Playstore.");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteCache(Splashscreen.this);
                            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.selnoto.sd1.promosi");
                            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent2);

                        }
                    });

                    builder.setCancelable(false);
                    builder.show();
                }
            }

        }
    }

    /**
     * Reads the stored member, then either opens login when there is no token or queues a Volley
     * request for the update list, whose callbacks run on the main thread and decide where to go.
     */
    private void LoginRequest() {
        DBManipulate dbManipulate = new DBManipulate(this);
        dbManipulate.open();
        final DBManipulate.Member members  = dbManipulate.getAllMember();
        dbManipulate.close();

        // Built before the null check, so with no token the URL would contain "null", but it is
        // only sent in the branch that has a token.
        String Login_URL = URL_BAR + "/get_update?token="+members.TokenID;

        Log.d("URL_Login", URL_BAR + "/get_update");

        if (members.TokenID == null) {
            startActivity(new Intent(Splashscreen.this, LoginActivitiyNewDesign.class));
        }else{
        JsonArrayRequest getUpdateRequest = new JsonArrayRequest(Login_URL,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d("Req_getUpdate", response.toString());
                        try {
                            for (int i=0; i < response.length(); i++){
                                // Storing each json item in variable
                                JSONObject u = (JSONObject) response.get(i);
                                cek_version_apps = u.getString("version");
                                cek_status_app = u.getString("status");
                            }
                            // Same precedence as in doInBackground: any Minor status, or Mayor
                            // with a matching version, opens the next screen; the null-token case
                            // was already sent to login before the request was queued.
                            if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor") || cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor") || cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Mayor")){
                                Log.d("cek_version", "minor");

                                if (members.TokenID == null) {
                                    Intent intent3 = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                                    startActivity(intent3);
                                } else {
                                    Intent intent3 = new Intent(Splashscreen.this, HomeActivity.class);
                                    startActivity(intent3);
                                }
                            }else{
                                // Reached with an empty version only when cek_status_app already
                                // holds a value; with an empty array and no earlier status, the
                                // equalsIgnoreCase call above throws and the catch shows the same
                                // session message.
                                if (cek_version_apps.equals("") || cek_version_apps.equals(null)){
                                    final AlertDialog.Builder builder1 = new AlertDialog.Builder(Splashscreen.this);
                                    builder1.setTitle("Info");
                                    builder1.setMessage("Maaf, sesi anda telah berakhir.");
                                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            Intent intent3 = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                                            startActivity(intent3);
                                        }
                                    });
                                    builder1.show();


                                }else{
                                    if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Minor")) {
                                        Log.d("cek_version", "minor");
                                    } else if (!cek_version_apps.equals(version_apps) && cek_status_app.equalsIgnoreCase("Mayor")) {
                                        Log.d("cek_version", "mayor");
                                        // A differing version with Mayor status shows the
                                        // non-cancelable update dialog; any other status on a
                                        // differing version shows nothing and leaves the splash on
                                        // screen.
                                        final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                                        builder.setMessage("Tersedia pembaharuan terbaru dari aplikasi ini di Playstore.");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                deleteCache(Splashscreen.this);
                                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.selnoto.sd1.promosi");
                                                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent2);

                                            }
                                        });

                                        builder.setCancelable(false);
                                        builder.show();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any exception from reading or comparing the response is treated as
                            // an ended session, and Ok opens the login screen.
                            e.printStackTrace();

                            final AlertDialog.Builder builder1 = new AlertDialog.Builder(Splashscreen.this);
                            builder1.setTitle("Info");
                            builder1.setMessage("Maaf, sesi anda telah berakhir.");
                            builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent3 = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                                    startActivity(intent3);
                                }
                            });
                            builder1.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        // Each of the six listed error types shows a non-cancelable dialog whose
                        // Ok finishes the activity; other VolleyError subclasses only log.
                        if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError ||
                                error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {

                            final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                            builder.setTitle("Info");
                            builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                }
        );
        // The request is added to the shared queue held by AppController, which sends it off the
        // main thread.
        AppController.getInstance().addToRequestQueue(getUpdateRequest);
        }
    }

    /**
     * Validates the stored token by sending it both in the query string and in a JSON body
     * {"token": ...} in a POST; the reply decides between OTP verification, the update check in
     * LoginRequest, or login.
     */
    public void CheckSession() {

        DBManipulate dbManipulate = new DBManipulate(this);
        dbManipulate.open();
        DBManipulate.Member members = dbManipulate.getAllMember();
        dbManipulate.close();
        String url = URL_BAR + "/check_session?token="+members.TokenID;
        Log.d("URL_CHECKSESSION", URL_BAR + "/check_session");

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", members.TokenID);
        Log.d("CheckSessionToken", members.TokenID != null ? "present" : "null");
        JSONObject jsonObject = new JSONObject(params);

        JsonObjectRequest checkSessionRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("resultCheckSession", response.toString());
                        try {
                            // getString coerces a boolean true to "true", so either form passes; a
                            // missing "response" key throws JSONException, which is only printed,
                            // and no navigation follows.
                            if (response.getString("response").equals("true")) {
                                dbManipulate.open();
                                // dbManipulate was closed right after the first read, so it is
                                // reopened to fetch the member again through getAllMember2, which
                                // supplies flag and nama.
                                DBManipulate.Member members = dbManipulate.getAllMember2();
                                dbManipulate.close();
                                Log.d("cekFlag", members.flag);
                                // Flag "N" marks an account that is not yet active. nama longer
                                // than one character leads to OTP verification with info
                                // "register"; exactly "0" (length 1, so it fails the first test)
                                // leads to "reset_password"; any other single character or empty
                                // nama shows a dialog with only the title and no button.
                                if (members.flag.equals("N")){
                                    final String kodemember = members.kodemember;
                                    final android.app.AlertDialog.Builder  builder = new android.app.AlertDialog.Builder (Splashscreen.this);
                                    builder.setTitle("Info");
                                    if (members.nama.length()>1) {
                                        builder.setMessage("Kode member '" + kodemember + "' belum aktif. Silahkan verifikasi OTP!");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(Splashscreen.this, Verifikasi_Otp.class);
                                                intent.putExtra("info", "register");
                                                intent.putExtra("kodemember", kodemember);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    else if (members.nama.equals("0")){
                                        builder.setMessage("Kode member '" + kodemember + "' belum verifikasi OTP!");
                                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                Intent intent = new Intent(Splashscreen.this, Verifikasi_Otp.class);
                                                intent.putExtra("info", "reset_password");
                                                intent.putExtra("kodemember", kodemember);
                                                startActivity(intent);
                                            }
                                        });
                                    }
                                    builder.show();
                                }else {
                                    // Any other flag means an active account, so the update check
                                    // runs next.
                                    LoginRequest();
                                }
                            }else{
                                // Any response value other than "true" means the session is over,
                                // and Ok opens the login screen.
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                                builder.setMessage("Sesi anda telah habis, silahkan login kembali!");
                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                                        startActivity(intent);
                                    }
                                });
                                builder.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        // Connection-type errors show a dialog whose Ok finishes the activity,
                        // while auth and parse errors are treated as an ended session and lead to
                        // login; unlike LoginRequest, these dialogs stay cancelable, and unlisted
                        // error types show nothing.
                        if (error instanceof NetworkError || error instanceof ServerError || error instanceof NoConnectionError ||
                                error instanceof TimeoutError) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                            builder.setTitle("Info");
                            builder.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                            builder.show();
                        } else if (error instanceof AuthFailureError ||
                                error instanceof ParseError) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Splashscreen.this);
                            builder.setTitle("Info");
                            builder.setMessage("Sesi anda telah habis, silahkan login kembali!");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(Splashscreen.this, LoginActivitiyNewDesign.class);
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                    }
                }
        );
        AppController.getInstance().addToRequestQueue(checkSessionRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on every pause, including when the next activity starts, removes the splash
        // from the back stack, so pressing Back on the next screen does not return here.
        finish();
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
    }
}
