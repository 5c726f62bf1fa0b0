/*
 * Shows promotional leaflet images in a horizontal Gallery with a row of dots marking the current
 * image. onCreateView reads the stored member's name, branch and token from the local database and
 * starts LoadLeaflet. LoadLeaflet requests a JSON array of leaflets on a background thread and
 * downloads and downsamples each image. Back on the main thread it binds an ImageAdapter and adds
 * one dot per gallery item, and selecting an item recolors the dots. Separately, each resume
 * registers the fragment as the app's connectivity listener and shows a Snackbar when offline, and
 * onDestroyView withdraws that registration.
 */
package com.selnoto.sd1.promosi.fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.ImageAdapter;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.activity.MyApplication;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeafletFragment extends Fragment implements ConnectivityReceiver.ConnectivityReceiverListener {
    Gallery gallery;
    private int mDotsCount;
    private String branch;
    private LinearLayout mDotsLayout;
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();
    JSONArray promosi = null;
    private String NameShow;
    ArrayList<HashMap<String, String>> promosiList;
    /**
     * Static, so every instance of this fragment shares one dot array; the most recent
     * onPostExecute replaces it.
     */
    static TextView[] mDotsText;
    private String token;
    static final String TAG_ID = "id";
    static final String TAG_URL_LEAFLET = "file";
    static final String TAG_FILENAME = "filename";
    static final String TAG_FILENAME1 = "nama_file";
    /**
     * After LoadLeaflet finishes, this holds only the "file" value of the last array entry, and
     * that single value is what goes to ImageAdapter.
     */
    String filename;
    /**
     * One bitmap per array entry, in response order, so index i pairs with entry i of promosiList.
     */
    Bitmap[] bitmapList;
    /**
     * Endpoint built from the mdlPublic base URL; the member token is appended as the query value
     * when the request is made.
     */
    private final String URL_PromosiList = new mdlPublic().GetURL() + "/promotion/leaflet/get?token=";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leaflet, container, false);
        // The member record is read before LoadLeaflet starts because doInBackground appends token
        // to the request URL.
        DBManipulate db = new DBManipulate(getContext());
        db.open();
        DBManipulate.Member data = db.getAllMember();
        db.close();
        NameShow = data.nama;
        branch = data.cabang;
        token = data.TokenID;
        // gallery must be assigned before the task runs: the placeholder decode reads its
        // resources and onPostExecute sets its adapter.
        gallery = (Gallery) view.findViewById(R.id.gallery);
        new LoadLeaflet().execute();

        return view;
    }



    /**
     * Returns the largest power of two that keeps both halved dimensions above the request.
     * Example: a 1144x800 image at request 286x200 gives halves 572x400. With a factor of 1,
     * 572>286 and 400>200, so the factor becomes 2. Then 400/2=200 is not above 200, so 2 is
     * returned and the image decodes at 572x400. An image no larger than the request on either
     * side returns 1, meaning no downsampling.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Opens the URL through URL.getContent and casts the result to a stream; any exception,
     * including a failed cast, yields null, which callers treat as a failed fetch.
     */
    public InputStream getHTTPConnectionInputStream(URL url){
        InputStream inputStream = null;

        try
        {
            inputStream = (InputStream) url.getContent();
        }
        catch(Exception e)
        {
            inputStream = null;
        }
        return inputStream;
    }
    /**
     * Fetches the URL twice. The bounds-only pass consumes the first stream, so a second
     * connection is opened for the real decode. If a fetch or the decode fails, the bundled noimage
     * drawable is decoded at the same requested size.
     */
    public Bitmap decodeSampledBitmapFromStream(String fileURLName, int reqWidth, int reqHeight) {


        InputStream inputStream = null;
        Bitmap bitmap = null;

        try{

            URL url = new URL(fileURLName);
            inputStream = getHTTPConnectionInputStream(url);
            Log.d("leaflet",fileURLName);

        }catch(Exception e){

            inputStream = null;
        }

        if(inputStream!=null){

            //-- First decode with inJustDecodeBounds=true to check dimensions --
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeStream(inputStream, null, options);

            //-- Calculate inSampleSize --
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            //-- Decode bitmap with inSampleSize set --
            options.inJustDecodeBounds = false;

            InputStream inputStream2 = null;
            try {
                // The spent stream is closed before a fresh connection is opened. If reopening
                // throws, inputStream2 stays null, decodeStream returns null and the placeholder
                // branch below runs.
                inputStream.close();
                URL url = new URL(fileURLName);
                inputStream2 = getHTTPConnectionInputStream(url);
            }
            catch(Exception e){}

            bitmap = BitmapFactory.decodeStream(inputStream2, null, options);
            try {
                if (inputStream2 != null) inputStream2.close();
            }
            catch(Exception e){}

        }
        // Reached when either fetch failed or the downloaded data could not be decoded.
        if(bitmap==null){

            // Same two-pass sizing as above, applied to the placeholder resource. The gallery's
            // resources stay at hand when the user has left the screen during the load.
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(gallery.getResources(), R.drawable.noimage, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeResource(gallery.getResources(), R.drawable.noimage, options);
        }
        return bitmap;
    }


    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker;
     * results pass between them through the fragment's fields, not the return value, which is
     * always null.
     */
    private class LoadLeaflet extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Loading, please wait ...");
            pDialog.setIndeterminate(false);
            // The dialog can be cancelled, but no cancel listener is set, so cancelling it does
            // not stop the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            List nameValuePairs = new ArrayList();
            // The parameter list is empty; the token travels only in the URL query.
            String json = jsonParser.makeHttpRequest(URL_PromosiList+token, "GET", nameValuePairs);
            Log.d("leaflet", json);
            try {
                // A response that is not a JSON array throws here, before this run assigns
                // promosiList or bitmapList.
                promosi = new JSONArray(json);
                if (promosi != null) {
                    promosiList = new ArrayList();
                    bitmapList = new Bitmap[promosi.length()];
                    Arrays.fill(bitmapList, null);
                    for (int i = 0; i < promosi.length(); i++) {
                        JSONObject c = promosi.getJSONObject(i);
                        // A missing "id" or "file" key throws JSONException and ends the loop;
                        // entries already added stay, and the later slots of bitmapList stay null.
                        String id = c.getString(TAG_ID);
                        filename = c.getString(TAG_URL_LEAFLET);
                        Log.d("leaflet_new",filename);
                        // Each image is fetched and decoded in turn on the worker thread at a
                        // requested size of 286x200, so load time grows with the number of
                        // leaflets.
                        bitmapList[i] = decodeSampledBitmapFromStream(filename, 286, 200);
                        HashMap map = new HashMap();
                        map.put(TAG_ID, id);
                        // The file URL is stored under "nama_file", not under the "file" key it
                        // was read from.
                        map.put(TAG_FILENAME1, filename);
                        promosiList.add(map);
                    }
                } else {
                    Log.d("PotonganL: ", "null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // bitmapList stays null when the response fails to parse as a JSON array, because the
            // exception is thrown before it is allocated. In that case, or when the user has left
            // the screen meanwhile, no adapter or dots are created.
            if (bitmapList != null && getView() != null) {
                gallery.setAdapter(new ImageAdapter(getContext(), promosiList,branch,filename, bitmapList));
                mDotsLayout = (LinearLayout) getView().findViewById(R.id.image_count);
                // The dot count follows the adapter's count, and the listener below indexes
                // mDotsText by gallery position, so the two must agree.
                mDotsCount = gallery.getAdapter().getCount();
                mDotsText = new TextView[mDotsCount];
                for (int i = 0; i < mDotsCount; i++) {
                    // Each dot starts gray; the colors switch to ColorDark and ColorSuperLight on
                    // the first selection.
                    mDotsText[i] = new TextView(getContext());
                    mDotsText[i].setText("•");
                    mDotsText[i].setTextSize(45);
                    mDotsText[i].setTypeface(null, Typeface.BOLD);
                    mDotsText[i].setTextColor(Color.GRAY);
                    mDotsLayout.addView(mDotsText[i]);
                }

                gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Every dot is reset to ColorDark, then the selected position's dot is set to
                    // ColorSuperLight, so exactly one dot stands out.
                    for(int i = 0; i< mDotsCount; i++) {
                        mDotsText[i].setTextColor(getResources().getColor(R.color.ColorDark));
                    }
                    mDotsText[position].setTextColor(getResources().getColor(R.color.ColorSuperLight));
                }
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            }
            pDialog.dismiss();
        }
    }


    @Override
    public void onResume() {
        // Registering on each resume lets the receiver's changes reach onNetworkConnectionChanged;
        // checkConnection reports the current state right away.
        super.onResume();
        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();

    }


    // Method to manually check connection status
    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
    }


    // Showing the status in Snackbar when not connected
    public void showSnack(boolean isConnected) {
        String message;
        int color = Color.WHITE;
        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }
        // The Snackbar is anchored at the activity's R.id.fab view and built for both states, but
        // show is called only when disconnected.
        Snackbar snackbar = Snackbar
                .make(getActivity().findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        if (!isConnected) {
            snackbar.show();
        }
    }

    /**
     * Callback will be triggered when there is change in
     * network connection
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Reuses showSnack, so only a lost connection produces a visible message.
        showSnack(isConnected);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A later network change must not reach this fragment once its view is gone; a screen
        // that registered since keeps its place.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            MyApplication.getInstance().setConnectivityListener(null);
        }
    }
}
