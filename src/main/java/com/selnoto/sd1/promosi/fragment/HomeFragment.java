/*
 * Greets the signed-in member by name on the home screen. onCreateView reads the member record
 * from the local database, copies its name, email, branch and token into static fields, and writes
 * the greeting into txt_hi.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HomeFragment extends Fragment {

    public final static String TAG_IMAGE = "image";
    public final static String TAG_NAMA_PROMOSI = "promotion_type_name";
    static final String TAG_ID = "id";

    /**
     * Static, so every instance shares these values, and each view creation overwrites them with
     * the current member's data.
     */
    static String nama, email, kode_cbg, token, lokasi;
    TextView txt_selamat_data;

    JSONParser jsonParser = new JSONParser();
    ListView listView;
    ArrayList<HashMap<String, String>> promosiList;

    // url untuk ambil list
    private static final String URL_PromosiList = new mdlPublic().GetURL() + "/promotion";
    private static final String URL_coba = "/get/type?token=";

    JSONArray promosi = null;
    List<String> itemID = new ArrayList<String>();
    List<String> itemName = new ArrayList<String>();
    ArrayAdapter<String> adapter1;

    private ProgressDialog pDialog;
    View mView;

    public HomeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Ambil data dari sqlite
        DBManipulate db = new DBManipulate(getContext());
        // The database is opened only for this single read and is closed before the values are
        // used.
        db.open();
        DBManipulate.Member member = db.getAllMember();
        db.close();
        nama = member.nama;
        email = member.email;
        kode_cbg = member.cabang;
        token = member.TokenID;

        txt_selamat_data = rootView.findViewById(R.id.txt_hi);

        // Java string concatenation shows "Hi, null" if the stored name is null.
        txt_selamat_data.setText("Hi, " + nama);



        return rootView;
    }
}
