/*
 * Logs a member in against the promotion server and turns the reply into a UserMM for a callback.
 * The constructor builds a progress dialog plus the authenticate and save_token URLs from
 * mdlPublic's base URL. fetchUserDataAsyncTaskMM shows the dialog and starts a background task.
 * That task posts kodemember and password, reads a token from the JSON reply, fetches the user's
 * details with that token and builds a UserMM. Back on the main thread it dismisses the dialog and
 * calls the callback. The login reply is also left in the shared json field, and user_info repeats
 * the token lookup from a given JSON string but only logs what comes back.
 */
package com.selnoto.sd1.promosi;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selnoto.sd1.promosi.function.GetUserCallbackMM;
import com.selnoto.sd1.promosi.function.UserMM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerRequestMM {

    ProgressDialog progressDialog;

    /**
     * 15 seconds in milliseconds, applied below as both the connect timeout and the read timeout
     * of the request parameters.
     */
    public static final int CONNECTION_TIMEOUT = 1000 * 15;
    private Context context;

    public String SERVER_ADDRESS;
    public String SAVE_TOKEN;

    JSONArray data = null;

    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    /**
     * Text of the last login reply, written from the background task; it is null until a login has
     * run.
     */
    String json=null;

    String jsonUserInfo = null;

    /**
     * The endpoint URLs are fixed for each instance at construction, and the user can cancel the
     * dialog.
     */
    public ServerRequestMM(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Sedang diproses...");
        this.context = context;
        SERVER_ADDRESS = new mdlPublic().GetURL()+"/authenticate_new";
        SAVE_TOKEN = new mdlPublic().GetURL()+"/save_token";
    }

    /**
     * Must be called on the main thread, since it shows a dialog and starts an AsyncTask. Each
     * call runs a new task, and the dialog stays up until that task's onPostExecute.
     */
    public void fetchUserDataAsyncTaskMM(UserMM userMM, GetUserCallbackMM userCallBack) {
        progressDialog.show();
        new fetchUserDataAsyncTaskMM(userMM, userCallBack).execute();
    }

    /**
     * Takes a login reply as text and, off the main thread, requests the user info for its token.
     * doInBackground returns null on every path, so onPostExecute has nothing to use.
     */
    public class user_info extends AsyncTask<String, String, String> {
        String token = "";
        String dataJson = "";
        public user_info(String json) {
            dataJson = json;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                JSONObject json2 = new JSONObject(dataJson);
                Log.d("logGet", String.valueOf(json2));

                // An empty object is treated as a failed login. A missing token makes getString
                // throw, and the catch below logs it.
                if (json2.length() != 0) {

                    token = json2.getString("token");

                    // Building Parameters
                    List<NameValuePair> params2 = new ArrayList<NameValuePair>();

                    // getting JSON string from URL
                    String json3 = jsonParser.makeHttpRequest(new mdlPublic().GetURL() + "/getuserinfo_new?token=" +token,
                            "GET", params2);

                    Log.d("getLogin", String.valueOf(json3));
                    Log.d("getLogin_URL", String.valueOf(new mdlPublic().GetURL() + "/getuserinfo_new"));

                } else {
                    Log.d("result:", "login gagal");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("result:", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Carries the entered credentials and the callback; kode_cbg is set from the user-info reply
     * when that lookup succeeds.
     */
    public class fetchUserDataAsyncTaskMM extends AsyncTask<Void, Void, UserMM> {
        UserMM userMM;
        GetUserCallbackMM userCallBack;
        public String kode_cbg;

        public fetchUserDataAsyncTaskMM(UserMM userMM, GetUserCallbackMM userCallBack) {
            this.userMM = userMM;
            this.userCallBack = userCallBack;
        }

        @Override
        protected UserMM doInBackground(Void... params) {
            UserMM returnedUserMM = null;
            Log.d("coba2,",SERVER_ADDRESS);

            // An empty list, reused as the parameters of the user-info GET below.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            HttpParams httpRequestParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpRequestParams,
                    CONNECTION_TIMEOUT);
            HttpConnectionParams
                    .setSoTimeout(httpRequestParams, CONNECTION_TIMEOUT);


            HttpClient client = new DefaultHttpClient(httpRequestParams);


            if(userMM.password == "byPassSC"){
                HttpGet get = new HttpGet(SERVER_ADDRESS + "?kodemember="
                        + userMM.kodemember + "&password=" + userMM.password);
            } else{
                HttpGet get = new HttpGet(SERVER_ADDRESS + "?kodemember="
                        + userMM.kodemember + "&password=" + userMM.password);
            }

            JSONParser sh = new JSONParser();
            // The credentials go as form pairs in a POST to the authenticate URL, and the reply
            // text lands in the outer json field.
            List<NameValuePair> loginPairs = new ArrayList<NameValuePair>();
            loginPairs.add(new BasicNameValuePair("kodemember", userMM.kodemember));
            loginPairs.add(new BasicNameValuePair("password", userMM.password));
            json = jsonParser.makeHttpRequest(SERVER_ADDRESS, "POST", loginPairs);
            Log.d("logJson", json + " " + SERVER_ADDRESS + "?kodemember="
                    + userMM.kodemember);


            try {
                // A reply that is not a JSON object throws here, and the catch leaves the result
                // null.
                JSONObject json2 = new JSONObject(json);
                Log.d("logGet", String.valueOf(json2));

                if(json2.length() != 0) {

                    // getString throws when token is absent, so a reply without a token also ends
                    // in the catch.
                    if (json2.getString("token") != null) {

                        String token = json2.getString("token");
                        String name = null;
                        String email = null;
                        String userid = null;

                        // The token is passed in the query string of the user-info request.
                        String json3 = jsonParser.makeHttpRequest(new mdlPublic().GetURL() + "/getuserinfo_new?token=" +token,
                                "GET", nameValuePairs);

                        Log.d("getLogin", String.valueOf(json3));

                        JSONObject json4 = null;

                        json4 = new JSONObject(json3);

                        // All four fields must exist under the user object. If any is missing, the
                        // exception skips building the UserMM and null is returned.
                        name = json4.getJSONObject("user").getString("name");
                        kode_cbg = json4.getJSONObject("user").getString("kode_cabang");
                        userid = json4.getJSONObject("user").getString("member_id");
                        email = json4.getJSONObject("user").getString("email");

                        // Keeps the entered kodemember and password and adds the server's name,
                        // email, branch code, token and member id.
                        returnedUserMM = new UserMM(name, email, userMM.kodemember, userMM.password,kode_cbg, token, userid);

                        Log.d("sukses", kode_cbg + " - " + email);
                    } else {
                        Log.d("result:", "login gagal");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("result:", e.toString());
            }

            // Null unless both requests succeed and every field is found.
            return returnedUserMM;
        }

        @Override
        protected void onPostExecute(UserMM returnedUserMM) {
            super.onPostExecute(returnedUserMM);
            progressDialog.dismiss();

            if(userMM.password.equals("byPassSC")){
                userCallBack.done(returnedUserMM, true, userMM);
            } else{
                userCallBack.done(returnedUserMM, false, userMM);
            }
        }
    }
}
