/*
 * Shows the logged-in member's profile from the local database and lets the user change name and
 * email or password. Both edit buttons validate the form on the main thread, check connectivity
 * through ConnectivityReceiver, then start a SaveProfile task. The task posts the fields' current
 * values to the server in the background and reports the outcome in a dialog. A password change
 * must first pass the checkHash call before updatemember is called. The fragment registers itself
 * as the connectivity listener on each check and on resume, and clears that registration when its
 * view is destroyed.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.MyApplication;
import com.selnoto.sd1.promosi.function.UserLocalStoreMM;
import com.selnoto.sd1.promosi.mdlPublic;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The kodemember, nama, email, password, oldpassword and confirm fields are filled by the click
 * handlers and read later by SaveProfile on a background thread. sukses and msg are written by
 * that thread and read in onPostExecute.
 */
public class AccountFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener, NavigationView.OnNavigationItemSelectedListener {
    TextView txt_nama, txt_selamat_data;
    UserLocalStoreMM userLocalStoreMM;
    JSONParser jsonParser = new JSONParser();
    String kodemember,oldpassword, password, confirm, nama, email, token, msg, sukses;
    private static final String TAG_SUKSES = "success";
    private static final String TAG_MESSAGE = "message";
    String URL_BAR = new mdlPublic().GetURL();
    private ProgressDialog pDialog;
    private NavigationView navigationView;
    boolean resultCheck = false;
    public AccountFragment(){

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_account, container, false);
        inflater.inflate(R.layout.fragment_home, container, false);

        View header = inflater.inflate(R.layout.nav_header_home, container, false);
        txt_nama = (TextView) header.findViewById(R.id.tv_nama);
        txt_nama.setText("Halo, " + "coba");

        userLocalStoreMM = new UserLocalStoreMM(getContext());
        // Any exception in this block, including one from the database calls, is only logged. The
        // view is still returned, and buttons whose listener was not yet set then do nothing.
        try {
            DBManipulate dbcon = new DBManipulate(getContext());
            dbcon.open();
            DBManipulate.Member dataLogin1 = dbcon.getAllMember();
            DBManipulate.Member c = dbcon.getCount();
            dbcon.close();
            // The fields come from the single member row returned by getAllMember, and the change
            // handlers send them back later.
            token = dataLogin1.TokenID;
            nama = dataLogin1.nama;
            email = dataLogin1.email;
            kodemember = dataLogin1.kodemember;
            Log.i("data_akun", nama + " - " +email + " - " +c.jumlah);
            // The email and member code are shown only when a member code exists. The code view is
            // disabled so the user cannot edit it.
            if(kodemember != null) {
                TextView email_view = (TextView) rootview.findViewById(R.id.txt_edit_email);
                TextView kodem = (TextView) rootview.findViewById(R.id.txt_edit_kodemember);
                email_view.setText(email);
                kodem.setText(kodemember);
                kodem.setEnabled(false);

            }
            if(nama != null){
                TextView nama_view = (TextView) rootview.findViewById(R.id.txt_edit_nama);
                nama_view.setText(nama);
                nama_view.setEnabled(false);
            }

            // Handles the name/email change: it checks that both fields are filled, that the
            // device is connected and that the email is well formed, then stores the email locally
            // and posts the change.
            rootview.findViewById(R.id.btn_edit_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView edit_nama = (TextView) rootview.findViewById(R.id.txt_edit_nama);
                    nama = edit_nama.getText().toString();
                    TextView edit_email = (TextView) rootview.findViewById(R.id.txt_edit_email);
                    email = edit_email.getText().toString();
                    // A missing name and a missing email both lead to this same message, which
                    // names only the email.
                    if ( nama.equals("") || email.equals("") ) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        // set pesan dari dialog
                        alertDialogBuilder.setMessage("Email harus diisi!");
                        // aksi jika tombol "Ok" diklik
                        alertDialogBuilder.setPositiveButton("Ok",null);
                        // membuat alert dialog dari builder
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // menampilkan alert dialog
                        alertDialog.show();
                        return;
                    }

                    MyApplication.getInstance().setConnectivityListener(AccountFragment.this);
                    int tesyConnection = checkConnection();
                    // checkConnection returns 1 only when connected. When it returns 0, showSnack
                    // has already shown the offline message and nothing else happens.
                    if(tesyConnection == 1){
                        boolean success= isEmailValid(email);
                        if (success){
                            // Only a well-formed email that is being sent is stored locally.
                            DBManipulate myDB = new DBManipulate(getContext());
                            myDB.open();
                            myDB.update_profile_email(kodemember, email);
                            myDB.close();
                            // execute returns at once. The task reads nama, email and kodemember
                            // when doInBackground runs, not at this line.
                            new SaveProfile("change_name").execute();

                            // Reloads the member row, so email now holds the value just stored and
                            // nama holds the stored name.
                            DBManipulate dbcon = new DBManipulate(getContext());
                            dbcon.open();
                            DBManipulate.Member dataLogin1 = dbcon.getAllMember();
                            dbcon.close();

                            nama = dataLogin1.nama;
                            email = dataLogin1.email;
                            token = dataLogin1.TokenID;

                            txt_nama = (TextView) header.findViewById(R.id.tv_nama);
                            txt_nama.setText("Halo, " + "coba");
                            // Detaching and attaching the fragment rebuilds its view, so
                            // onCreateView runs again and refills the form from the database.
                            getFragmentManager().beginTransaction().detach(AccountFragment.this).attach(AccountFragment.this).commit();
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            // set pesan dari dialog
                            alertDialogBuilder.setMessage("Periksa format email anda");

                            // aksi jika tombol "Ok" diklik
                            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.dismiss();
                                }
                            });
                            // membuat alert dialog dari builder
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            // menampilkan alert dialog
                            alertDialog.show();
                        }
                    }
                }
            });
            // Handles the password change. The checks run in a fixed order: no field may be empty,
            // the new password must equal the confirmation, and it must be at least 6 characters.
            // The first check that fails shows its message and stops the handler.
            rootview.findViewById(R.id.btn_edit_password).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // kodemember is taken again from the disabled code view, overwriting the field
                    // set in onCreateView.
                    TextView kodem = (TextView) rootview.findViewById(R.id.txt_edit_kodemember);
                    kodemember = kodem.getText().toString();
                    TextView oldpass = (TextView) rootview.findViewById(R.id.txt_old_password);
                    oldpassword = oldpass.getText().toString();
                    TextView passw = (TextView) rootview.findViewById(R.id.txt_new_password);
                    password = passw.getText().toString();
                    TextView confirmpass = (TextView) rootview.findViewById(R.id.txt_confirm_password);
                    confirm = confirmpass.getText().toString();
                    if ( kodemember.equals("") || password.equals("") || oldpassword.equals("") || confirm.equals("") ) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        // set pesan dari dialog
                        alertDialogBuilder.setMessage("Kolom harus di isi");
                        // aksi jika tombol "Ok" diklik
                        alertDialogBuilder.setPositiveButton("Ok",null);
                        // membuat alert dialog dari builder
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // menampilkan alert dialog
                        alertDialog.show();
                        return;
                    }
                    if (!password.equals(confirm)) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                        alertDialogBuilder.setMessage("Konfirmasi password tidak sama");

                        // aksi jika tombol "Ok" diklik
                        alertDialogBuilder.setPositiveButton("Ok",null);

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                        return;

                    }
                    // For example, "abc12" typed in both boxes passes the equality check but fails
                    // here, because it is 5 characters long.
                    if (!(password.length()>=6 && confirm.length()>=6)) {

                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        // set pesan dari dialog
                        alertDialogBuilder.setMessage("Panjang password minimal 6 karakter.");

                        // aksi jika tombol "Ok" diklik
                        alertDialogBuilder.setPositiveButton("Ok", null);

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // menampilkan alert dialog
                        alertDialog.show();

                        return;
                    }
                    MyApplication.getInstance().setConnectivityListener(AccountFragment.this);
                    int tesyConnection = checkConnection();
                    if(tesyConnection == 1){
                        // The task runs the checkHash call first and calls updatemember only if
                        // that call succeeds.
                        new SaveProfile("change_password").execute();
                    }else{
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG);
                        snackbar.show();
                    }
                }
            });
        }catch (Exception e){
            Log.e("ERROR LOAD PROFILE ", e.toString());
        }

        return rootview;
    }
    /**
     * Returns true if connect() completes within the given connect timeout, and false on any
     * exception. Because it does blocking network work, it has to run off the main thread.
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


    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Registers again on every resume, so this fragment gets connectivity changes while it is
        // visible.
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }
    /**
     * Returns 1 if connected and 0 if not, and shows the offline snackbar as a side effect.
     */
    public int checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        return showSnack(isConnected);
    }
    /**
     * A snackbar is always built, but it is shown only when the device is offline. The online
     * message is never displayed, and the return value alone carries the result.
     */
    public int showSnack(boolean isConnected) {
        String message;
        int color = Color.WHITE;
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }
        // Needs the host activity to have a view with the id fab, to which the snackbar is
        // anchored.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        int x = 0;
        if(!isConnected){
            snackbar.show();
        }else{
            x = 1;
        }
        return x;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A listener left behind would be called after this screen is gone.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            MyApplication.getInstance().setConnectivityListener(null);
        }
    }
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // The network-change callback shows the offline snackbar only when isConnected is false.
        showSnack(isConnected);
    }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false means the selected navigation item is not shown as selected.
        return false;
    }
    /**
     * Sends one profile change in the background. flagSave picks the parameter set, and the task
     * stores the outcome in json1, sukses and msg for onPostExecute to read.
     */
    class SaveProfile extends AsyncTask<String, String, String> {

        String json = "";
        String json1 = "";
        String flagSave = "";
        public SaveProfile(String save_prof){
            this.flagSave = save_prof;

        }
        /**
         * Sebelum mulai thread utama (background thread)
         * Menampilkan progress dialog
         * */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Sedang diproses ...");
            pDialog.setIndeterminate(false);
            // Cancelling only closes this dialog; the background work keeps running and
            // onPostExecute still runs.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * mengambil data dan mengirim ke parameter
         * */
        @Override
        protected String doInBackground(String... args) {
            // json is reset so a task never reads a stale checkHash reply. json1 starts empty
            // because each task is a new object.
            json= "";
            List <NameValuePair> params = new ArrayList<NameValuePair>();
            // The name change sends name, email and kodemember with type "name" straight to
            // updatemember, without checkHash.
            if(flagSave == "change_name"){
                params.add(new BasicNameValuePair("name", nama));
                params.add(new BasicNameValuePair("email", email));
                params.add(new BasicNameValuePair("kodemember", kodemember));
                params.add(new BasicNameValuePair("type", "name"));
            }else if(flagSave == "change_password"){
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("oldpassword", oldpassword));
                params.add(new BasicNameValuePair("kodemember", kodemember));
                params.add(new BasicNameValuePair("type", "pass"));
                // Sends the old and new passwords to checkHash; a "success" value of "1" lets the
                // task continue to updatemember.
                json = jsonParser.makeHttpRequest(
                        URL_BAR + "/checkHash", "POST", params);
                Log.d("log_checkHash", json);

                // sukses is cleared so a value left by an earlier task cannot let this check pass.
                sukses = null;
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    sukses = jsonObj.getString("success");
                    msg = jsonObj.getString("message");
                    Log.e("updatemember", sukses);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("updatemember", e.toString());
                }
                // If the reply parsed but was not "1", for example {"success":"0"}, it is copied
                // to json1 so onPostExecute shows the failure dialog. If the reply was not JSON,
                // sukses stays null and json1 stays empty, so onPostExecute shows the offline
                // snackbar.
                if (!"1".equals(sukses)) {
                    if (sukses != null) {
                        json1 = json;
                    }
                    return null;
                }
            }


            // The same params list is posted to updatemember, so a password change sends the old
            // password there as well.
            json1 = jsonParser.makeHttpRequest(
                    URL_BAR + "/updatemember?", "POST", params);
            Log.e("log_updatemember", json1);
            // Only this answer decides the result, not one left from checkHash or an earlier save.
            sukses = null;

            try {
                JSONObject jsonObj1 = new JSONObject(json1);

                sukses = jsonObj1.getString("success");
                msg = jsonObj1.getString("message");
                Log.e("updatemember", sukses);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("updatemember", e.toString());
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            // dismiss dialog setelah proses selesai
            pDialog.dismiss();
            // An empty json1 means no answer was kept, and that case gets the offline snackbar in
            // the else branch.
            if (!json1.equals("") && !json1.equals(null)) {
                // If json1 is not JSON, sukses is null here; a value other than "1" or "0" shows
                // no dialog.
                if ("1".equals(sukses)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Data berhasil dirubah!");
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alertDialogBuilder.show();
                }else if("0".equals(sukses)){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage("Data gagal diubah!");
                    alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
                    alertDialogBuilder.show();
                }
                //proses data berhasil update atau tidak
                new Runnable() {
                    public void run() {
                        if (sukses.equals("1")){
                            DBManipulate myDB = new DBManipulate(getContext());
                            myDB.open();
                            myDB.deleteMember();
                            myDB.close();
                        } else {
                            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
                            b.setMessage(msg);
                            b.setPositiveButton("OK", null);
                            b.show();

                        }
                    }
                };

            }else {
                // The same offline message is used here, though it also covers a checkHash reply
                // that could not be parsed.
                Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG);
                snackbar.show();
            }
        }
    }

}
