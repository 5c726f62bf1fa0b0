/*
 * Shows the leaflet pages of one promotion in a swipeable pager. onCreate reads the promotion name
 * and id from the intent, reads the stored member's token from the local database, and starts
 * LoadLeaflet. That task fetches a JSON array from the server on a worker thread, collects each
 * entry's file address into datagambar, and hands the list to a customswip_leaflet adapter on the
 * UI thread. The progress bar is shown for the length of that request.
 */
package com.selnoto.sd1.promosi.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.customswip_leaflet;
import com.selnoto.sd1.promosi.mdlPublic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the leaflets of one promotion (extras PromoName and PromoID) in a pager. Tapping a page
 * opens it full screen in ZoomImageActivity.
 */
public class LeafletActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    ProgressBar progressBar;
    customswip_leaflet adapter;

    JSONParser jsonParser = new JSONParser();
    JSONArray leaflet = null;

    /**
     * Image addresses, one per leaflet, in the order the server returns them.
     */
    ArrayList datagambar = new ArrayList();

    private String token;
    private String PromoName, PromoID;
    /**
     * The base address comes from mdlPublic; the promotion id and token are appended per request.
     * For example, PromoID "7" and token "t1" give base + "/promotion/leaflet/get/7?token=t1".
     */
    private final String URL_Leaflet = new mdlPublic().GetURL() + "/promotion/leaflet/get/";
    static final String TAG_ID = "id";
    static final String TAG_URL_LEAFLET = "file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaflet);

        PromoName = getIntent().getStringExtra("PromoName");
        PromoID = getIntent().getStringExtra("PromoID");

        toolbar = (Toolbar) findViewById(R.id.toolbar_leaflet);
        setSupportActionBar(toolbar);
        ActionBar userActionBar = getSupportActionBar();
        userActionBar.setHomeButtonEnabled(true);
        userActionBar.setDisplayHomeAsUpEnabled(true);
        userActionBar.setTitle(PromoName);

        viewPager = (ViewPager) findViewById(R.id.viewpager_leaflet);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_leaflet);

        // The token must be read before LoadLeaflet starts, because doInBackground builds the
        // request address from it. With no stored member the fields read as null, and string
        // concatenation then puts the literal text "null" in the address.
        DBManipulate db = new DBManipulate(getApplicationContext());
        db.open();
        DBManipulate.Member member = db.getAllMember();
        db.close();
        token = member.TokenID;

        // Runs once per creation of the activity. Recreating the screen, for example on rotation,
        // fetches the list again.
        new LoadLeaflet().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the leaflet list of the promotion, then fills the pager on the UI thread.
     */
    private class LoadLeaflet extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            ArrayList params = new ArrayList();
            // The parameter list is empty; the promotion id and token travel in the address
            // itself.
            String json = jsonParser.makeHttpRequest(URL_Leaflet + PromoID + "?token=" + token, "GET", params);
            Log.d("leaflet", json);

            try {
                // An unreachable server gives an empty body, which cannot be parsed as an array
                // and throws here. That happens before datagambar is replaced, so the pager gets
                // the earlier list, empty on first load.
                leaflet = new JSONArray(json);
                datagambar = new ArrayList();
                for (int i = 0; i < leaflet.length(); i++) {
                    JSONObject c = leaflet.getJSONObject(i);
                    String id = c.getString(TAG_ID);
                    // A missing "id" or "file" key throws and ends the loop. The files added so
                    // far stay in the list, so a bad third entry still leaves two pages. The id is
                    // read only for the log line.
                    String file = c.getString(TAG_URL_LEAFLET);
                    Log.d("leaflet_new", id + " " + file);
                    datagambar.add(file);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The adapter also publishes the list in customswip_leaflet.datagambar, which
            // ZoomImageActivity reads by position.
            adapter = new customswip_leaflet(LeafletActivity.this, datagambar);
            // Runs on the UI thread after doInBackground returns, so the list it built is complete
            // here. With an empty list the pager shows no pages, and the progress bar is still
            // hidden below.
            viewPager.setAdapter(adapter);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }
}
