/*
 * Collects a suggestion text and a branch, then posts them as a form to the contact/complain
 * endpoint together with the member's email and member code. Member details come from the local
 * database in onCreate. When the member already has a branch, the spinner is disabled and that
 * stored branch is sent instead of the spinner choice. onClick checks the input and calls
 * uploadFeedback, whose AsyncTask sends the POST with 15-second timeouts and reads the "success"
 * field of the JSON reply. A thank-you dialog that closes the activity is shown when that field
 * equals "1". Connectivity changes, delivered through the listener registered in onResume, show or
 * hide the form and show a snackbar when offline.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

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
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FeedBackActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    public static final String UPLOAD_URL = new mdlPublic().GetURL() + "/contact/complain";

    Toolbar toolbar;
    EditText komplain;
    TextView txt_email_saran, txt_info;
    Button submit_button;
    RelativeLayout layout_feedback;
    /**
     * spinner_text holds the code for the chosen spinner entry, or null until one is picked; tes
     * receives the reply's "success" value.
     */
    String spinner_text,kode,email,kodemember,token, tes;

    /**
     * Index 0 is a placeholder; each index lines up with a case in onItemSelected, so adding or
     * reordering entries needs the switch changed to match.
     */
    private static final String[] paths = {"Pilih Cabang", "Bandung", "Banjarmasin","Bekasi", "Bogor", "Cipinang",
            "Kemayoran", "Manado", "Medan","Palembang", "Pekanbaru", "Pontianak", "Samarinda",
            "Semarang","Surabaya", "Tangerang", "Yogyakarta"};

    /**
     * The first onItemSelected call, which a Spinner delivers for its initial selection, is
     * ignored, so spinner_text stays null until the user picks an entry.
     */
    private boolean FirstItem = true;
    private Spinner spinner;
    private Uri filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        toolbar = (Toolbar) findViewById(R.id.toolbar_feedback);
        setSupportActionBar(toolbar);
        ActionBar userActionBar = getSupportActionBar();
        userActionBar.setHomeButtonEnabled(true);
        userActionBar.setDisplayHomeAsUpEnabled(true);
        userActionBar.setTitle("");

        findViewById(R.id.submit_button).setOnClickListener(this);
        komplain = (EditText) findViewById(R.id.editText);
        spinner = (Spinner) findViewById(R.id.spinner);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, paths);

        layout_feedback = (RelativeLayout)findViewById(R.id.layout_feedback);

        submit_button =(Button) findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);

        DBManipulate manipulate = new DBManipulate(getApplicationContext());
        manipulate.open();
        DBManipulate.Member member = manipulate.getAllMember();
        manipulate.close();

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);

        // cabang, email, kodemember and TokenID come from the single stored member; cabang must
        // not be null because equals and length are called on it.
        kode = member.cabang;
        email = member.email;
        kodemember = member.kodemember;
        token = member.TokenID;

        // A non-empty stored branch locks the spinner, and spinner_text then stays null, so
        // onClick takes its stored-branch path.
        if (!kode.equals("")){
            spinner.setEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?>parent, View view, int position, long id) {
        if(FirstItem) {
            FirstItem =false; // here you control the first event by setting the variable to false
        }else {
            // Maps the spinner position to the two-character code sent as the branch field, for
            // example position 1 "Bandung" gives "04"; position 0 sets null so that submitting
            // asks for a branch.
            switch (position){
                case 0:
                    spinner_text = null;
                    break;
                case 1:
                    spinner_text = "04";
                    break;
                case 2:
                    spinner_text = "27";
                    break;
                case 3:
                    spinner_text = "16";
                    break;
                case 4:
                    spinner_text = "25";
                    break;
                case 5:
                    spinner_text = "01";
                    break;
                case 6:
                    spinner_text = "18";
                    break;
                case 7:
                    spinner_text = "28";
                    break;
                case 8:
                    spinner_text = "15";
                    break;
                case 9:
                    spinner_text = "17";
                    break;
                case 10:
                    spinner_text = "20";
                    break;
                case 11:
                    spinner_text = "26";
                    break;
                case 12:
                    spinner_text = "21";
                    break;
                case 13:
                    spinner_text = "22";
                    break;
                case 14:
                    spinner_text = "03";
                    break;
                case 15:
                    spinner_text = "05";
                    break;
                case 16:
                    spinner_text = "06";
                    break;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Sets "" rather than null, so this value passes the spinner_text != null check in
        // onClick.
        spinner_text = "";
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    private void uploadFeedback(){

        // Despite its name, this task sends only text fields; its Bitmap parameters are not read.
        class UploadImage extends AsyncTask<Bitmap, Void, String> {

            String result2 = "";
            /**
             * This initializer runs when the task is constructed in uploadFeedback on the UI
             * thread, capturing the text before doInBackground starts.
             */
            String isikomplain = komplain.getText().toString();
            ProgressDialog loading;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                loading = ProgressDialog.show(FeedBackActivity.this, "Mengirim Saran", "Silahkan menunggu...", true, true);
            }

            @Override
            protected String doInBackground(Bitmap... params) {


                List<NameValuePair> nameValuePairs = new ArrayList<>();

                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("kodemember", kodemember));
                nameValuePairs.add(new BasicNameValuePair("message", isikomplain));

                // Without a stored branch the spinner code is sent; otherwise the member's own
                // branch is sent.
                if (kode.equals("")) {

                    nameValuePairs.add(new BasicNameValuePair("branch", spinner_text));

                } else {

                    nameValuePairs.add(new BasicNameValuePair("branch", kode));

                }

                HttpParams params5;
                params5 = new BasicHttpParams();
                // 15000 ms is used for both the connect timeout and the socket read timeout.
                int some_timeout = 15000;
                HttpConnectionParams.setConnectionTimeout(params5, some_timeout);
                HttpConnectionParams.setSoTimeout(params5, some_timeout);
                HttpClient httpclient = new DefaultHttpClient(params5);

                HttpPost httppost = new HttpPost(UPLOAD_URL);
                HttpResponse response;
                HttpEntity responseEntity;
                // Add all Http POST data
                try {

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    response = httpclient.execute(httppost);
                    responseEntity = response.getEntity();
                    // If anything before this line throws, result2 stays "" and onPostExecute
                    // treats that as being offline.
                    result2 = EntityUtils.toString(responseEntity);
                    Log.d("result2", result2);

                    JSONObject myObject = new JSONObject(result2);
                    // getString throws when the reply has no "success" key; the catch then sets
                    // tes to null, so a non-empty reply without that key leads to the failure
                    // dialog.
                    tes = myObject.getString("success");
                    Log.d("komplain_berhasil",email+" "+tes+" "+spinner_text+" "+isikomplain+" "+kodemember+" "+kode);

                }catch (Exception e) {
                    e.printStackTrace();
                    Log.d("komplain_result_ggal:",e.toString());
                    tes = null;
                }
                // Runs after both the success path and the catch, releasing the client's
                // connections.
                httpclient.getConnectionManager().shutdown();

                return tes;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // An empty body shows the offline snackbar; otherwise "1" shows the thank-you
                // popup, and any other value, including null, shows the retry dialog.
                if (result2.equals("") || result2.equals(null)) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG);
                    snackbar.show();
                    loading.dismiss();
                } else {
                    loading.dismiss();
                    if ("1".equals(s)) {
                        showSimplePopUp();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                        builder.setMessage("Saran gagal dikirim, silahkan coba lagi!");
                        builder.setPositiveButton("Ok", null);
                        builder.show();
                    }
                }

            }



        }

        UploadImage ui = new UploadImage();
        ui.execute();
    }

    /**
     * The activity is finished only when OK is pressed, so the user sees the confirmation first.
     */
    private void showSimplePopUp() {

        AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
        helpBuilder.setTitle("Terkirim");
        helpBuilder.setMessage("\nTerimakasih atas saran anda!\n\n");
        helpBuilder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                    }
                });
        helpBuilder.create().show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_button){
            // Checks run in order: a chosen branch with text uploads; else a stored branch uploads
            // if text is present; else a missing choice prompts for a branch; else the text must
            // be empty, so it prompts for text.
            if (spinner_text != null && komplain.getText().toString().length() != 0){

                Log.d("komplain:",komplain.getText().toString());
                uploadFeedback();

            } else if (kode.length() != 0) {

                int komplain_get_length = komplain.getText().toString().length();
                String result = String.valueOf(komplain_get_length);
                // The length is compared through its string form, so "0" means the text box is
                // empty.
                if (result.equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                    builder.setMessage("Silahkan isi saran");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                }else{
                    Log.d("komplain:", komplain.getText().toString());
                    uploadFeedback();
                }

            }else if (spinner_text == null){

                AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                builder.setMessage("Silahkan pilih cabang");
                builder.setPositiveButton("OK",null);
                builder.show();

            }else{

                int komplain_get_length = komplain.getText().toString().length();
                String result = String.valueOf(komplain_get_length);
                if (result.equals("0")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(FeedBackActivity.this);
                    builder.setMessage("Silahkan isi saran");
                    builder.setPositiveButton("Ok", null);
                    builder.show();
                }

            }

        }
    }

    /**
     * Reads the current state from ConnectivityReceiver and applies it through showSnack.
     */
    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }

    public void showSnack(boolean isConnected) {
        String message;
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.fab_feedback), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        // The snackbar is shown only when offline; INVISIBLE hides the form but keeps its space in
        // the layout.
        if (!isConnected) {
            snackbar.show();
            layout_feedback.setVisibility(View.INVISIBLE);
        } else {
            layout_feedback.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true once connect succeeds within timeout milliseconds; any exception, including a
     * malformed URL, gives false.
     */
    public boolean isConnectedToServer(String url, int timeout) {
        try{
            URL myUrl = new URL(url);
            URLConnection connection = myUrl.openConnection();
            connection.setConnectTimeout(timeout);
            connection.connect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        // The current state is applied at once, so the form matches the connection on each resume
        // and not only after a change is reported.
        checkConnection();
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Handles the change the same way as checkConnection.
        showSnack(isConnected);
    }
}
