/*
 * Shows promotional leaflet images full screen in a swipeable pager that opens at a chosen page.
 * onCreate reads the stored member's branch and token from the local database and the start page
 * from the "id" extra, then starts LoadLeaflet. Its background step fetches the leaflet list for
 * the token, downloads each image from a branch folder on the server and fills bitmapList in list
 * order. onPostExecute then builds a pager adapter over that array and jumps to the start page, so
 * the extra works as a page index into the list.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPagerActivity extends Activity {
    ViewPager viewPager;
    PagerAdapter adapter;

    ArrayList<HashMap<String, String>> promosiList;
    /**
     * One bitmap per leaflet, indexed like the JSON array; the pager shows exactly these entries.
     */
    Bitmap[] bitmapList;

    JSONParser jsonParser = new JSONParser();
    JSONArray promosi = null;

    private String token;
    private String branch;
    /**
     * The member token is appended right after "token=" when the request is made.
     */
    private final String URL_PromosiList = new mdlPublic().GetURL()+"/promotion/leaflet/get/?token=";
    private ProgressDialog pDialog;
    static final String TAG_ID = "id";
    static final String TAG_FILENAME = "filename";

    /**
     * Page to open first; setCurrentItem uses it as an index, and it is not matched against
     * leaflet ids.
     */
    Integer position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viewpager_main);
        viewPager = (ViewPager) findViewById(R.id.pager);

        DBManipulate db = new DBManipulate(getApplicationContext());
        db.open();
        DBManipulate.Member member = db.getAllMember();
        db.close();

        branch = member.cabang;
        token = member.TokenID;

        Intent i = getIntent();
        Bundle extras = i.getExtras();
        // getInt gives 0 when the key is absent, so the pager then opens on the first page.
        position = extras.getInt("id");
        new LoadLeaflet().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks for a garbage collection when the screen leaves the foreground; the runtime may
        // ignore this, and bitmapList still holds the decoded bitmaps.
        System.gc();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so the options menu has nothing in it.
        return true;
    }

    /**
     * Background Async Task to load all leaflets by making HTTP Request
     * */
    private class LoadLeaflet extends AsyncTask<String, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * getting all leaflets and their images from url
         * */
        protected Void doInBackground(String... args) {
            // Building Parameters
            ArrayList params = new ArrayList<>();

            // getting JSON string from URL
            String json = jsonParser.makeHttpRequest(URL_PromosiList+token, "GET", params);

            try {
                // Getting Array of leaflets
                promosi = new JSONArray(json);

                if (promosi != null) {
                    // looping through all leaflets
                    promosiList = new ArrayList<HashMap<String, String>>();
                    // Sized to the array up front so each image lands at its leaflet's index, even
                    // when an earlier fetch fails.
                    bitmapList = new Bitmap[promosi.length()];
                    Arrays.fill(bitmapList, null);
                    for (int i = 0; i < promosi.length(); i++) {
                        JSONObject c = promosi.getJSONObject(i);
                        // Storing each json item in variable
                        String id = c.getString(TAG_ID);
                        String filename = c.getString(TAG_FILENAME);

                        try {
                            // The image URL is base/img/leaflet/<branch>/<filename>; for example,
                            // branch 12 and file 3.jpg give base/img/leaflet/12/3.jpg.
                            InputStream in = (InputStream) new URL(new mdlPublic().GetURL()+"/img/leaflet/"+branch+"/" + filename).getContent();
                            bitmapList[i] = BitmapFactory.decodeStream(in);
                            in.close();
                        } catch (Exception e) {
                            // Any exception while fetching or decoding puts the bundled noimage
                            // drawable at the same index; a stream that decodes to null is stored
                            // as null with no fallback.
                            Bitmap noimage;
                            try {
                                noimage = BitmapFactory.decodeResource(getResources(), R.drawable.noimage);
                                bitmapList[i] = noimage;
                            } catch (Exception e1) {
                                // If even the fallback cannot be loaded, the background task stops
                                // with an unchecked exception.
                                throw new RuntimeException(e1);
                            }
                        }

                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_ID, id);
                        map.put(TAG_FILENAME, filename);

                        // adding HashList to ArrayList
                        promosiList.add(map);
                    }
                } else {
                    Log.d("PotonganL: ", "null");
                }

            } catch (JSONException e) {
                // A malformed response leaves the lists unset or only partly filled, and the error
                // is only printed.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * After completing background task jump to the selected page
         * **/
        protected void onPostExecute(Void i) {
            // One page per loaded leaflet bitmap.
            adapter = new PagerAdapter() {
                @Override
                public int getCount() {
                    return bitmapList.length;
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    // instantiateItem returns the ImageView itself as the page key, so an identity
                    // check is enough.
                    return view == o;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Here position is the page index passed in by the pager; it shadows the field
                    // of the same name.
                    ImageView imageView = new ImageView(FullPagerActivity.this);
                    imageView.setImageBitmap(bitmapList[position]);
                    container.addView(imageView);
                    return imageView;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    // Removes a page's view when it leaves the pager's kept range; bitmapList
                    // keeps the bitmap, so the page can be built again.
                    container.removeView((View) object);
                }
            };
            viewPager.setAdapter(adapter);
            // Runs after the adapter is set, so the index is checked against its count; for
            // example, an extra of 2 opens the third leaflet.
            viewPager.setCurrentItem(position);
        }

    }
}
