/*
 * Main screen shown after login: a navigation drawer swaps fragments into one frame, chosen by the
 * shared pair navItemIndex and CURRENT_TAG. The member type stored in the local database ("2" or
 * any other value) decides the drawer menu, the toolbar titles and how each index maps to a
 * fragment, so those three must stay in step. onCreate loads the member (from intent extras or the
 * database), picks the first fragment, and starts background tasks that register the Firebase
 * token and fetch the point balance. Every resume registers this activity for connectivity changes
 * and, when online, reloads the inbox and notification badges through LoadBadge and
 * RequestDataMessage.
 */
package com.selnoto.sd1.promosi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnoto.sd1.promosi.AppController;
import com.selnoto.sd1.promosi.BarcodeMember;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.Current_Tag;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.JSONParser;
import com.selnoto.sd1.promosi.NotificationAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.fragment.AccountFragment;
import com.selnoto.sd1.promosi.fragment.HomeFragment;
import com.selnoto.sd1.promosi.fragment.InboxFragment;
import com.selnoto.sd1.promosi.fragment.InfoPencapaianLoyalti;
import com.selnoto.sd1.promosi.fragment.NotificationFragment;
import com.selnoto.sd1.promosi.fragment.PointFragment;
import com.selnoto.sd1.promosi.fragment.PromosiLainnyaFragment;
import com.selnoto.sd1.promosi.fragment.Promotion_Fragment;
import com.selnoto.sd1.promosi.mdlPublic;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the connectivity listener so that onNetworkConnectionChanged is called once onResume
 * or onRestart has registered this instance with MyApplication.
 */
public class HomeActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    private static final String TAG_LOCATION = "location";
    /**
     * JSON keys read from each branch object in LoadBranches to fill the four parallel branch
     * lists.
     */
    public static final String TAG_NAME = "branch_name";
    public static final String TAG_ADDRESS = "address";
    public static final String TAG_LONGITUDE = "longitude";
    public static final String TAG_LATITUDE = "latitude";
    /**
     * The endpoint URLs are built once, when the class loads, from the base address returned by
     * mdlPublic; URL_FCM and URL_POINT end in a slash because path segments are appended to them.
     */
    private static final String URL_Cordinate = new mdlPublic().GetURL() + "/get_branch";
    private static final String URL_FCM = new mdlPublic().GetURL() + "/save_token/";
    private static final String URL_POINT = new mdlPublic().GetURL() + "/point/";

    /**
     * Static, so it outlives this activity instance: onCreate sets it to 1 whenever extras are
     * present, and a later launch in the same process without extras still opens the notification
     * screen until something sets it back to 0.
     */
    public static int myIndex = 0;
    /**
     * Handler created on the main thread in onCreate; loadHomeFragment posts the fragment swap
     * through it so that the swap runs after the current callback returns.
     */
    private Handler mHandler;

    /**
     * These strings are used as fragment tags in the FragmentManager and as values of CURRENT_TAG;
     * loadHomeFragment looks a fragment up by this tag to decide whether the screen is already
     * showing.
     */
    public static final String TAG_NOTIF = "pesan";
    public static final String TAG_HOME = "home";
    public static final String TAG_HISTORY = "history";
    private static final String TAG_INBOX = "inbox";
    private static final String TAG_ACCOUNT = "account";
    public static final String TAG_PENUKARAN = "penukaran";
    public static final String TAG_PROMO = "promotion_terbatas";
    public static final String TAG_PROMO_LAINNYA = "promosi_lainnya";
    public static final String TAG_POINT = "point";
    public static final String TAG_MYPOINT = "mypoint";
    public static final String TAG_LOYALTI = "loyalti";
    private static final String TAG_LEAFLET = "leaflet";
    /**
     * Static tag of the fragment that should be showing; it is always set together with
     * navItemIndex before loadHomeFragment is called.
     */
    public static String CURRENT_TAG="";
    /**
     * Written by LoadConnection: "true" on an HTTP 200 response, "false" on any other code, and
     * left unchanged when the connection throws.
     */
    public static String statusKoneksi;

    /**
     * Member details filled in onCreate, from the launch extras when there are any, otherwise from
     * the database; point starts as "" so that an empty point response shows no number.
     */
    public String nama; public String point = ""; public String email; public String kodemember, kode_cbg, pointORstar; public String token, password;
    private static final String URL_BADGE = new mdlPublic().GetURL()+"/get_badge";
    /**
     * Static badge views taken from the action views of the inbox and notification drawer items at
     * the end of onCreate; LoadBadge and the static RequestDataMessage write counts into them.
     */
    public static TextView textCartItemCount, textMessageItemCount, textCartItemCount2;
    ArrayList<HashMap<String, String>> lokasiList;
    /**
     * Toolbar titles indexed by navItemIndex; the array resource is picked by member type, so its
     * order must match the index mapping of that type's navigation listener.
     */
    private String[] activityTitles;
    private ProgressDialog pDialog;
    private DrawerLayout drawer;
    /**
     * Index of the selected screen; it is used as the menu position in selectNavMenu, as the title
     * index, and as the switch key in getHomeFragmentMB/MM.
     */
    public int navItemIndex = 0;
    private View navHeader;
    private NavigationView navigationView;
    private boolean shouldLoadHomeFragOnBackPress = true;
    Toolbar toolbar;
    /**
     * Four parallel lists filled by LoadBranches; position i in each list refers to the same
     * branch.
     */
    public List<String> list_logitude = new ArrayList<>();
    public List<String> list_latitude = new ArrayList<>();
    public List<String> list_address = new ArrayList<>();
    public List<String> list_name = new ArrayList<>();
    /**
     * Shared by LoadPoint and LoadBranches, and each of them overwrites it with its own parsed
     * response.
     */
    JSONArray jsonArray;
    JSONParser jsonParser = new JSONParser();
    HashMap<String, String> map = new HashMap<>();
    /**
     * Firebase registration token read in onCreate and sent by LoadFcm as the first path segment.
     */
    String token_phone = "";
    /**
     * Holds the parsed badge response in LoadBadge.
     */
    JSONArray promosiItem = null;
    TextView txt_selamat_data, txt_nama, txt_kartumember, txt_point;
    ImageView img_igr;
    RelativeLayout relativeBadgeKupon, relativeBadgeMessage;
    Context context;
    String notif = "";
    TextView message_error;

    /**
     * Setup order matters here: the badge views are assigned at the very end, and onResume runs
     * after onCreate and starts the badge requests that write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar_first);
        setSupportActionBar(toolbar);


        // Firebase is initialised before the instance id is queried for the device token.
        FirebaseApp.initializeApp( this );
        token_phone =  FirebaseInstanceId.getInstance().getToken();
        Log.d("token_phone", String.valueOf(token_phone));

        // The database is opened only long enough to read the stored member and the row count,
        // then closed; data is kept for the member-type checks below.
        final DBManipulate db = new DBManipulate(this);
        db.open();

        final DBManipulate.Member data = db.getAllMember();
        DBManipulate.Member count = db.getCount();
        db.close();
        Bundle bundle = getIntent().getExtras();
        // Without extras the stored member supplies the profile; with extras the bundle values
        // replace them, and password is only set in that case.
        if (bundle == null) {
            nama = data.nama;
            email = data.email;
            kodemember = data.kodemember;
            kode_cbg = data.cabang;
            token = data.TokenID;
            Log.d("MyNotif", getIntent().getExtras()+ " null "+myIndex);
        } else {
            nama = bundle.getString("name");
            email = bundle.getString("email");
            kodemember = bundle.getString("kodemember");
            kode_cbg = bundle.getString("kode_cbg");
            token = bundle.getString("token");
            password = bundle.getString("password");
            Log.d("MyNotif", getIntent().getExtras()+"" + myIndex);
            // Marks a launch with extras so that the start-up branch below opens the notification
            // screen instead of home.
            myIndex = 1;
        }

        Log.d("myToken", "count: " + count.jumlah);
        txt_selamat_data = (TextView) findViewById(R.id.txt_hi);
        txt_selamat_data.setText("Hi, " + nama);
        mHandler = new Handler();

        // Member type "2" uses the _mb titles and menu; any other value uses the _mm set. The same
        // test picks the fragment mapping in loadHomeFragment.
        if (data.member_id.equals("2")) {
            activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles_mb);
        }
        else {
            activityTitles = getResources().getStringArray(R.array.nav_item_activity_titles_mm);
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.fab );
        // The button opens the inbox, whose index differs by member type: 5 in the "2" mapping and
        // 6 in the other, matching the inbox case of getHomeFragmentMB and getHomeFragmentMM.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.member_id.equals("2")) {
                    navItemIndex = 5;
                    CURRENT_TAG = TAG_INBOX;
                }
                else {
                    navItemIndex = 6;
                    CURRENT_TAG = TAG_INBOX;
                }
                loadHomeFragment();
            }
        });

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // For member type "2" the default drawer menu is replaced with home_mb, so menu positions
        // line up with the indices used by the "2" listener.
        if (data.member_id.equals("2")) {
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.home_mb);
        }

        // This toggle is replaced later by the one created in setUpNavigationView, which calls
        // setDrawerListener again.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        View headerView = navigationView.getHeaderView(0);
        txt_nama = (TextView) headerView.findViewById(R.id.tv_nama);
        txt_nama.setText("Halo, "+nama);
        txt_kartumember = (TextView) headerView.findViewById(R.id.txt_kartu_member);
        // Member type "1" gets the red card background in the drawer header; every other type gets
        // blue.
        if (data.member_id.equals("1"))
        {
            txt_kartumember.setBackgroundResource(R.drawable.kartu_merah);
        }
        else
        {
            txt_kartumember.setBackgroundResource(R.drawable.kartu_biru);
        }

        if (data.member_id.equals("1"))
        {
            txt_kartumember.setBackgroundResource(R.drawable.kartu_merah);
        }
        else
        {
            txt_kartumember.setBackgroundResource(R.drawable.kartu_biru);
        }
        // Fixed web address opened in an external browser when the header logo is tapped.
        final Uri uri = Uri.parse("http://www.store-home.example/");

        img_igr = (ImageView) headerView.findViewById(R.id.imageView);
        img_igr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });


        // Installs the drawer item listener before the first fragment is loaded.
        setUpNavigationView();
        Log.d("myIndex", new Current_Tag().getNavIndex() + " " + String.valueOf(myIndex));

        // myIndex 0 opens home (index 0) and 1 opens notifications (index 1); both member types
        // use the same indices for these two screens.
        if (myIndex == 0) {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
        else if (myIndex == 1) {
            navItemIndex = 1;
            CURRENT_TAG = TAG_NOTIF;
            loadHomeFragment();
        }



        //kirim token FCM ke server
        new LoadFcm().execute();
        // The point balance is fetched in the background and written into the drawer header by
        // LoadPoint.onPostExecute.
        new LoadPoint().execute();

        // The inbox and notification items carry a custom action view; the badge TextView inside
        // each one is found by the same id cart_badge_navbar.
        relativeBadgeKupon = ( RelativeLayout ) MenuItemCompat.getActionView( navigationView.getMenu()
                .findItem( R.id.nav_inbox ) );
        relativeBadgeMessage = ( RelativeLayout ) MenuItemCompat.getActionView( navigationView.getMenu()
                .findItem( R.id.nav_notif ) );

        textCartItemCount2 = ( TextView ) relativeBadgeKupon.findViewById( R.id.cart_badge_navbar );
        textMessageItemCount = ( TextView ) relativeBadgeMessage.findViewById( R.id.cart_badge_navbar );

    }

    /**
     * Re-registers the connectivity listener and checks the network; onResume follows a restart
     * and does the same again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }

    /**
     * Back from any other screen returns to home; back on home asks for confirmation and finishes
     * the activity only on "Ya".
     */
    public void onBackPressed() {
        if (navItemIndex != 0)
        {
            navItemIndex = 0;
            CURRENT_TAG = TAG_HOME;
            loadHomeFragment();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Apakah anda ingin keluar dari aplikasi ini ?");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });

            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }


    /**
     * Resets to index 0 with the home tag and reloads, the same as pressing back from another
     * screen.
     */
    public void moveToPoin() {
        navItemIndex = 0;
        CURRENT_TAG = TAG_HOME;
        loadHomeFragment();
    }

    /**
     * Rebuilt after every fragment change because loadHomeFragment calls invalidateOptionsMenu;
     * index 0 or 8 gets the member-code menu, index 1 (notifications in both mappings) gets the
     * refresh menu, and any other index gets no items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (navItemIndex == 8 || navItemIndex == 0)
        {
            getMenuInflater().inflate(R.menu.menu_kodemember, menu);
        }
        if (navItemIndex == 1)
        {
            getMenuInflater().inflate(R.menu.menu_refresh, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the member barcode screen and passes the current member code as the "kodemember"
        // extra.
        if (id == R.id.action_barcode)
        {
            Intent i = new Intent(this, BarcodeMember.class);
            i.putExtra("kodemember", kodemember);
            startActivity(i);

        }
        if (id == R.id.menu_refresh)
        {
            // Refresh works on NotificationFragment's static fields: it shows the spinner,
            // replaces the four lists with empty ones, binds a new adapter to the list view and
            // requests the data again. The fragment's static views must therefore already exist,
            // which holds while index 1 is showing.
            NotificationFragment.swipeRefreshLayout.setRefreshing(true);

            NotificationFragment.idList = new ArrayList<Integer>();
            NotificationFragment.title = new ArrayList<String>();
            NotificationFragment.body = new ArrayList<String>();
            NotificationFragment.url = new ArrayList<String>();
            NotificationFragment.adapter = new NotificationAdapter(this, NotificationFragment.title,NotificationFragment.body,NotificationFragment.idList);
            NotificationFragment.listNotif.setAdapter(NotificationFragment.adapter);
            NotificationFragment.RequestData(this);


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts a badge reload; the connectivity callbacks start the same task directly.
     */
    private void setupBadge() {
        new LoadBadge().execute();
    }

    /**
     * Fetches the inbox badge count for the current token and shows it on the inbox drawer item.
     */
    private class LoadBadge extends AsyncTask<String, String, Void> {
        String json = "";
        Integer jumlah;
        Boolean status;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params) {

            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            // Blocking GET through JSONParser with the token as a query parameter; it runs on the
            // AsyncTask worker thread.
            json = jsonParser.makeHttpRequest(URL_BADGE + "?token=" + token, "GET", params2);

            try{
                promosiItem = new JSONArray(json);

                if (promosiItem != null) {
                    // Each element overwrites jumlah, so the value of the last element wins; a
                    // response of [{"jumlah":"3"}] gives 3. A parse failure leaves jumlah null.
                    for (int i = 0; i < promosiItem.length(); i++) {
                        JSONObject c = promosiItem.getJSONObject(i);
                        jumlah = Integer.parseInt(c.getString("jumlah"));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void v) {

                // An empty response, or a response from which no count could be read, shows the
                // offline snackbar anchored on the floating button.
                if (json.equals(null) || json.equals("")) {
                    Snackbar.make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG).show();
                }
                else {

                    if (jumlah == null) {
                        Snackbar.make(findViewById(R.id.fab), "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG).show();
                    } else {
                        // Only a positive count changes the badge; with 0 the badge keeps whatever
                        // text and visibility it already had.
                        if (jumlah > 0) {
                            textCartItemCount2.setText(String.valueOf(jumlah));
                            textCartItemCount2.setVisibility(View.VISIBLE);
                        }

                    }
                    super.onPostExecute(v);
                }

        }
    }
    /**
     * Reads the member type once and installs one of two item listeners; the two differ in their
     * index mapping and in what logout deletes.
     */
    private void setUpNavigationView() {
        // ambil data dari db
        DBManipulate db = new DBManipulate(this);
        db.open();

        // Get data from db
        DBManipulate.Member data = db.getAllMember();
        db.close();
        if (data.member_id.equals("2")) {
            // Mapping for member type "2": home 0, notifications 1, points 2, promotion 3, other
            // promotions 4, inbox 5, account 6, matching getHomeFragmentMB.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

                //Menanganin navigasi menu
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    //Jika menu diklik, mockup fragment harus berubah
                    switch (menuItem.getItemId()) {
                        //Menu Home
                        case R.id.nav_home:
                            navItemIndex = 0;
                            CURRENT_TAG = TAG_HOME;
                            break;

                        //menu notification
                        case R.id.nav_notif:
                            navItemIndex = 1;
                            CURRENT_TAG = TAG_NOTIF;
                            break;


                        //menu point
                        case R.id.nav_point:
                            navItemIndex = 2;
                            CURRENT_TAG = TAG_POINT;
                            break;


                        case R.id.nav_promo_lainnya:
                            navItemIndex = 4;
                            CURRENT_TAG = TAG_PROMO_LAINNYA;
                            break;

                        case R.id.nav_promo:
                            navItemIndex = 3;
                            CURRENT_TAG = TAG_PROMO;
                            break;


                        case R.id.nav_inbox:
                            navItemIndex = 5;
                            CURRENT_TAG = TAG_INBOX;
                            break;

                        case R.id.nav_account:
                            navItemIndex = 6;
                            CURRENT_TAG = TAG_ACCOUNT;
                            break;


                        // Feedback and about start separate activities and return early, so the
                        // index, tag and fragment stay as they were.
                        case R.id.nav_feedback:
                            startActivity(new Intent(HomeActivity.this, FeedBackActivity.class));
                            drawer.closeDrawers();
                            return true;

                        case R.id.nav_about:
                            startActivity(new Intent(HomeActivity.this, AboutActivity.class));
                            drawer.closeDrawers();
                            return true;

                        // Location starts LoadBranches, which opens the map once the branch list
                        // has been loaded; the drawer is closed only then.
                        case R.id.nav_location:
                            new LoadBranches().execute();
                            return true;

                        // Logout asks for confirmation first; "Ya" changes the stored member,
                        // opens the login screen and finishes this activity.
                        case R.id.nav_logout:

                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setMessage("Apakah anda ingin keluar ?");
                            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {

                                    DBManipulate db = new DBManipulate(HomeActivity.this);
                                    db.open();
                                    // For this member type, logout only clears the stored token
                                    // and keeps the member row.
                                    db.update_token("");
                                    db.close();

                                    Intent login_ = new Intent(HomeActivity.this, LoginActivitiyNewDesign.class);
                                    startActivity(login_);
                                    finish();

                                }
                            });

                            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();

                            return true;

                        // An unknown item resets the index to home but leaves CURRENT_TAG
                        // unchanged.
                        default:
                            navItemIndex = 0;
                    }

                    //Checking if the item is in checked state or not, if not make it in checked state
                    if (menuItem.isChecked()) {
                        menuItem.setChecked(false);
                    } else {
                        menuItem.setChecked(true);
                    }
                    menuItem.setChecked(true);

                    // Called after the index and tag have been set by the switch; feedback, about,
                    // location and logout never reach this point.
                    loadHomeFragment();


                    // The header name and card colour are reloaded from the database after each
                    // navigation, so changes saved by other screens show up here.
                    DBManipulate db = new DBManipulate(HomeActivity.this);
                    db.open();

                    // Get data from db
                    DBManipulate.Member data = db.getAllMember();
                    db.close();

                    View headerView = navigationView.getHeaderView(0);
                    txt_nama = (TextView) headerView.findViewById(R.id.tv_nama);
                    txt_nama.setText("Halo, " + data.nama);

                    txt_kartumember = (TextView) headerView.findViewById(R.id.txt_kartu_member);
                    if (data.member_id.equals("1")) {
                        txt_kartumember.setBackgroundResource(R.drawable.kartu_merah);
                    } else {
                        txt_kartumember.setBackgroundResource(R.drawable.kartu_biru);
                    }

                    return true;
                }
            });

        } else {
            // Mapping for the other member types: home 0, notifications 1, points 2, loyalty 3,
            // promotion 4, other promotions 5, inbox 6, account 7, matching getHomeFragmentMM.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                //Menanganin navigasi menu
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {

                    //Jika menu diklik, mockup fragment harus berubah
                    switch (menuItem.getItemId()) {
                        //Menu Home
                        case R.id.nav_home:
                            navItemIndex = 0;
                            CURRENT_TAG = TAG_HOME;
                            break;

                        //menu notification
                        case R.id.nav_notif:
                            navItemIndex = 1;
                            CURRENT_TAG = TAG_NOTIF;
                            break;


                        //menu point
                        case R.id.nav_point:
                            navItemIndex = 2;
                            CURRENT_TAG = TAG_POINT;
                            break;

                        case R.id.nav_loyalti:
                            navItemIndex = 3;
                            CURRENT_TAG = TAG_LOYALTI;
                            break;

                        case R.id.nav_promo_lainnya:
                            navItemIndex = 5;
                            CURRENT_TAG = TAG_PROMO_LAINNYA;
                            break;

                        case R.id.nav_promo:
                            navItemIndex = 4;
                            CURRENT_TAG = TAG_PROMO;
                            break;


                        case R.id.nav_inbox:
                            navItemIndex = 6;
                            CURRENT_TAG = TAG_INBOX;
                            break;

                        case R.id.nav_account:
                            navItemIndex = 7;
                            CURRENT_TAG = TAG_ACCOUNT;
                            break;

                        case R.id.nav_feedback:
                            startActivity(new Intent(HomeActivity.this, FeedBackActivity.class));
                            drawer.closeDrawers();
                            return true;

                        case R.id.nav_about:
                            startActivity(new Intent(HomeActivity.this, AboutActivity.class));
                            drawer.closeDrawers();
                            return true;

                        case R.id.nav_location:
                            new LoadBranches().execute();
                            return true;

                        case R.id.nav_logout:

                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                            builder.setMessage("Apakah anda ingin keluar ?");
                            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {

                                    DBManipulate db = new DBManipulate(HomeActivity.this);
                                    db.open();
                                    // For this member type, logout deletes the stored member row
                                    // entirely.
                                    db.deleteMember();
                                    db.close();

                                    Intent login_ = new Intent(HomeActivity.this, LoginActivitiyNewDesign.class);
                                    startActivity(login_);
                                    finish();

                                }
                            });

                            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                                @Override public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            builder.show();

                            return true;

                        default:
                            navItemIndex = 0;
                    }

                    //Checking if the item is in checked state or not, if not make it in checked state
                    if (menuItem.isChecked()) {
                        menuItem.setChecked(false);
                    } else {
                        menuItem.setChecked(true);
                    }
                    menuItem.setChecked(true);

                    loadHomeFragment();

                    // ambil data dari db
                    DBManipulate db = new DBManipulate(HomeActivity.this);
                    db.open();

                    // Get data from db
                    DBManipulate.Member data = db.getAllMember();
                    db.close();

                    View headerView = navigationView.getHeaderView(0);
                    txt_nama = (TextView) headerView.findViewById(R.id.tv_nama);
                    txt_nama.setText("Halo, " + data.nama);

                    txt_kartumember = (TextView) headerView.findViewById(R.id.txt_kartu_member);
                    if (data.member_id.equals("1")) {
                        txt_kartumember.setBackgroundResource(R.drawable.kartu_merah);
                    } else {
                        txt_kartumember.setBackgroundResource(R.drawable.kartu_biru);
                    }


                    return true;
                }
            });
        }
        /**
         Add ActionBarDrawerToggle
         */

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank

                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Code here will be triggered once the drawer open as we dont want anything to happen so we leave this blank

                super.onDrawerOpened(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawer.setDrawerListener(actionBarDrawerToggle);
        //calling sync state is necessary or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }


    /**
     * Checks the menu item at position navItemIndex, so the order of items in the inflated menu
     * must match the index mapping.
     */
    private void selectNavMenu() {
        //ambil menu item index
        navigationView.getMenu().getItem(navItemIndex).setChecked(true);
    }

    /**
     * Takes the title at position navItemIndex; an index past the end of the title array would
     * throw here.
     */
    private void setToolbarTitle() {
        getSupportActionBar().setTitle(activityTitles[navItemIndex]);
    }


    /**
     * Shared entry point for every screen change: callers set navItemIndex and CURRENT_TAG first,
     * and this method updates the menu check and the title and then replaces the fragment in
     * R.id.frame.
     */
    public void loadHomeFragment()
    {
        // Hides the home layout on every call, including the early-return path below.
        findViewById(R.id.linear_home).setVisibility(View.INVISIBLE);
        // mengatur menu ketika laod
        selectNavMenu();

        //mengatur title di toolbar
        setToolbarTitle();

        // ketika mengklik di item yang sama di menu ambil aksi dan close drawer
        if (getSupportFragmentManager().findFragmentByTag(CURRENT_TAG) != null) {
            // If a fragment with this tag is already attached, nothing is rebuilt and the options
            // menu is not invalidated; the drawer only closes.
            drawer.closeDrawers();

            return;
        }

        //ganti Fragment sesuai jenis member
        Runnable mPendingRunnable = new Runnable() {
            @Override
            public void run() {

                // The member type is read from the database again inside the runnable, so the
                // mapping follows the stored member at the moment the swap runs.
                DBManipulate db = new DBManipulate(HomeActivity.this);
                db.open();

                Fragment fragment = null;

                // Get data from db
                DBManipulate.Member data = db.getAllMember();
                db.close();



                if (data.member_id.equals("2")) {
                    fragment = getHomeFragmentMB();
                }
                else {
                    fragment = getHomeFragmentMM();
                }


                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // The new fragment replaces whatever is in the frame and is tagged with
                // CURRENT_TAG, which is what the lookup above finds next time.
                fragmentTransaction.replace(R.id.frame, fragment, CURRENT_TAG);
                // commitAllowingStateLoss lets the posted transaction commit even when it runs
                // after the activity state has been saved, instead of throwing.
                fragmentTransaction.commitAllowingStateLoss();
            }
        };

        // Posting defers the transaction until the current click or lifecycle callback has
        // returned, while the drawer starts closing right away.
        mHandler.post(mPendingRunnable);

        drawer.closeDrawers();

        //mengatur ulang options menu
        invalidateOptionsMenu();
    }

    /**
     * Maps navItemIndex to a fragment for non-"2" members and shows the floating button only on
     * home; any index outside 0–7 falls back to home.
     */
    private Fragment getHomeFragmentMM() {

        Fragment fragment;
        FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.fab );

        switch (navItemIndex) {
            case 0:
                // home fragment
                fragment = new HomeFragment();
                fab.setVisibility(View.VISIBLE);
                return fragment;

            case 1:
                // notif fragment
                fragment = new NotificationFragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 2:
                // point fragment
                fragment = new PointFragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 3:
                // info pencapaian loyalti fragment
                fragment = new InfoPencapaianLoyalti();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 4:
                // Promotion  fragment
                fragment = new Promotion_Fragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 5:
                // Promotion lainnya fragment
                fragment = new PromosiLainnyaFragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 6:
                fragment = new InboxFragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            case 7:
                fragment = new AccountFragment();
                fab.setVisibility(View.INVISIBLE);
                return fragment;

            default:
                fragment = new HomeFragment();
                fab.setVisibility(View.VISIBLE);
                return fragment;

        }
    }

    /**
     * Maps navItemIndex to a fragment for member type "2" (no loyalty screen, so promotion is
     * index 3); the button is shown only on home, and any index outside 0–6 falls back to home.
     */
    private Fragment getHomeFragmentMB() {

        Fragment fragment;
        FloatingActionButton fab = (FloatingActionButton) findViewById( R.id.fab );

        switch (navItemIndex) {
            case 0:
                // home fragment
                fragment = new HomeFragment();
                fab.show();
                return fragment;

            case 1:
                // notif fragment
                fragment = new NotificationFragment();
                fab.hide();
                return fragment;

            case 2:
                // point fragment
                fragment = new PointFragment();
                fab.hide();
                return fragment;

            case 3:
                // Promotion  fragment
                fragment = new Promotion_Fragment();
                fab.hide();
                return fragment;

            case 4:
                // Promotion lainnya fragment
                fragment = new PromosiLainnyaFragment();
                fab.hide();
                return fragment;

            case 5:
                fragment = new InboxFragment();
                fab.hide();
                return fragment;

            case 6:
                fragment = new AccountFragment();
                fab.hide();
                return fragment;

            default:
                fragment = new HomeFragment();
                fab.show();
                return fragment;

        }
    }

    /**
     * Loads the member's point balance by email and writes it into the drawer header.
     */
    private class LoadPoint extends AsyncTask<String, String, Void> {
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params) {
            DBManipulate db = new DBManipulate(HomeActivity.this);
            db.open();

            // Get data from db
            DBManipulate.Member data = db.getAllMember();
            db.close();


            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            // The stored email is appended to URL_POINT as the last path segment.
            json = jsonParser.makeHttpRequest(URL_POINT + data.email, "GET", params2);
            Log.d("pointmesah", json);

            try{
                jsonArray = new JSONArray(json);

                // Each element overwrites point, so the last element wins; [{"point":"120"}] makes
                // the header read "Point : 120". An empty array sets an empty prefix, and with
                // point still at its initial "" the header text becomes empty.
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);

                        point = c.getString("point");
                        pointORstar = "Point : ";
                    }
                }
                else if (jsonArray.length() == 0) {
                    pointORstar = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            // An empty response leaves the header untouched; anything else writes prefix plus
            // point, even if parsing failed.
            if (json.equals("") || json.equals(null)) {

            }
            else {
                View headerView = navigationView.getHeaderView(0);
                txt_point = (TextView) headerView.findViewById(R.id.txt_point);
                txt_point.setText(pointORstar + point);
            }
        }
    }

    /**
     * Reads the current network state and lets showSnack either warn or refresh the badges.
     */
    public void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();

        showSnack(isConnected);
    }
    /**
     * Calls doInBackground directly, so the request runs synchronously on the calling thread
     * rather than through execute; the result is true only on an HTTP 200 from the fixed address,
     * and anything else shows the offline snackbar and returns false.
     */
    public boolean isConnectedToServer() {
        String returnStr = "";

        LoadConnection connection = new LoadConnection("https://www.google.co.id");

        returnStr = connection.doInBackground();

        Log.d("statucabc", returnStr);

        if (returnStr.equals("true")) {
            return true;
        }
        else {
            Snackbar.make(findViewById(R.id.fab) , "Maaf! Anda tidak terhubung ke internet.", Snackbar.LENGTH_LONG).show();
            return false;
        }


    }
    /**
     * Used for the map flow: when online, showSnack_maps loads the branches, which then opens the
     * map.
     */
    public void checkConnection_maps() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        boolean isConnected2 = ConnectivityReceiver.isConnected2();
        showSnack_maps(isConnected);
    }
    /**
     * Shown only when offline. When online, the snackbar is built but not shown and the inbox
     * and notification badges are reloaded instead, so every resume or reconnect refreshes them.
     */
    public void showSnack(boolean isConnected) {
        String message;

        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (!isConnected){
            snackbar.show();
        }
        else
        {
            new LoadBadge().execute();
            RequestDataMessage(this);
        }
    }
    /**
     * Same as showSnack, except that when online only the inbox badge is reloaded, not the
     * notification badge.
     */
    public void showSnack2(boolean isConnected) {
        String message;

        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (!isConnected){
            snackbar.show();
        }
        else
        {
            new LoadBadge().execute();
        }
    }
    /**
     * Same check as showSnack, but when online it starts LoadBranches instead of reloading badges.
     */
    public void showSnack_maps(boolean isConnected) {
        String message;

        if (isConnected) {
            message = "Good! Connected to Internet";
        } else {
            message = "Maaf! Anda tidak terhubung ke internet.";
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.fab), message, Snackbar.LENGTH_LONG);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        if (!isConnected){
            snackbar.show();
        }
        else
        {
            new LoadBranches().execute();
        }
    }

    /**
     * Probes one URL and reports reachability as the string "true" or "false", updating
     * statusKoneksi as a side effect.
     */
    private class LoadConnection extends AsyncTask<String, String, String> {
        String myUrl;
        private LoadConnection(String myUrl) {
            this.myUrl = myUrl;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... params) {
            // Stays "false" unless the server answers 200; malformed URLs and I/O errors are
            // logged and also give "false".
            String returnStr = "false";


            try {
                URL url = new URL(myUrl);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setRequestProperty("User-Agent", "Android Application:");
                urlc.setRequestProperty("Connection", "close");
                // Waits at most 30 seconds for the connection; no read timeout is set.
                urlc.setConnectTimeout(30 * 1000);
                urlc.connect();
                if (urlc.getResponseCode() == 200) {
                    Log.d("responConn", "getResponseCode == 200");
                    returnStr = "true";
                    statusKoneksi = "true";
                }
                else {
                    statusKoneksi = "false";
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            }
            return returnStr;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Registers this activity for connectivity callbacks on every resume, then checks right away,
     * so the badges refresh each time the screen comes back while online.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // register connection status listener
        MyApplication.getInstance().setConnectivityListener(this);
        checkConnection();
    }
    /**
     * Called by the receiver whenever connectivity changes after registration; a reconnect reloads
     * both badges, and a disconnect shows the offline snackbar.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        showSnack(isConnected);
    }

    /**
     * Loads all branch locations behind a progress dialog and opens the map screen with them.
     */
    private class LoadBranches extends AsyncTask<String, String, Void> {
        String json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared pDialog field and dismissed in onPostExecute; it
            // is cancelable by the user.
            pDialog = new ProgressDialog(HomeActivity.this);
            pDialog.setMessage("Sedang diproses ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected Void doInBackground(String... params) {
            // The lists are cleared first so that repeated taps on location do not append
            // duplicate branches.
            list_address.clear();
            list_logitude.clear();
            list_latitude.clear();
            list_name.clear();

            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            json = jsonParser.makeHttpRequest(URL_Cordinate, "GET", params2);
            Log.d("mapsJson", json);
            try{
                jsonArray = new JSONArray(json);
                if (jsonArray != null) {
                    // All four getString calls come before any add, so a missing key throws before
                    // anything is appended for that branch and the four lists stay the same
                    // length.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject c = jsonArray.getJSONObject(i);
                        String address = c.getString(TAG_ADDRESS);
                        String longitude = c.getString(TAG_LONGITUDE);
                        String latitude = c.getString(TAG_LATITUDE);
                        String nama_cabang = c.getString(TAG_NAME);

                        list_address.add(address);
                        list_logitude.add(longitude);
                        list_latitude.add(latitude);
                        list_name.add(nama_cabang);
                        Log.d("alamat", address);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            pDialog.dismiss();

                // An empty response only dismisses the dialog; otherwise the map opens, even if
                // some or all entries failed to parse.
                if (json.equals("") || json.equals(null)) {

                }
                else {
                    Intent movemaps = new Intent(HomeActivity.this, MapsActivity.class);
                    // The casts hold because the fields are created as ArrayList; the addresses
                    // travel under the extra key "size".
                    movemaps.putStringArrayListExtra("size", (ArrayList<String>) list_address);
                    movemaps.putStringArrayListExtra("longitude", (ArrayList<String>) list_logitude);
                    movemaps.putStringArrayListExtra("latitude", (ArrayList<String>) list_latitude);
                    movemaps.putStringArrayListExtra("name", (ArrayList<String>) list_name);
                    startActivity(movemaps);
                    drawer.closeDrawers();
                }
        }
    }

    //Function untuk mnerima dan mendapatkan data dari server
    public static void RequestDataMessage(final Context context) {
        // Static so that it can be called with only a Context: it posts the branch code and token
        // as JSON to /getAllNotif through the Volley queue and counts unread notifications for the
        // notification badge.
        String link_URL = new mdlPublic().GetURL() + "/getAllNotif";
        Log.d("URL_requestData", link_URL);

        final ArrayList<Integer> idList = new ArrayList<Integer>();
        final DBManipulate db = new DBManipulate(context);
        db.open();

        DBManipulate.Member data = db.getAllMember();
        db.close();
        JSONObject jsonBody = null;

        // Set data call
        Map<String, String> params = new HashMap<String, String>();
        // The request body carries the stored branch code as "kodeIgr" and the stored token as
        // "token", both read from the database at call time.
        params.put("kodeIgr", data.cabang);
        params.put("token", data.TokenID);
        jsonBody = new JSONObject(params);

        // Volley delivers these callbacks on the main thread, so the badge view can be updated
        // directly.
        JsonObjectRequest jreq = new JsonObjectRequest(Request.Method.POST, link_URL, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("resultRequestData", response.toString());
                try {

                    final String status = response.getString("response");
                    if (status.equals("success")) {
                        JSONArray json_array = new JSONArray(response.getString("data"));
                        int countmessage = 0;

                        for (int i = 0; i < json_array.length(); i++) {
                            // Ids not yet in the shared preferences from Splashscreen are stored
                            // with true, which marks them unread; ids already present keep their
                            // stored value.
                            if ( !( Splashscreen.prefs.contains( json_array.getJSONObject( i )
                                    .getString( "id" ) ) ) ) {
                                Splashscreen.editor.putBoolean(json_array.getJSONObject( i )
                                        .getString( "id" ) , true );
                                Splashscreen.editor.commit();
                                Log.d("addMyPref", "belum ada");
                            }
                            else{
                                Log.d("addMyPref", "sudah ada");
                            }
                            // An id counts when its preference is true. For example, with ids 4
                            // and 7, where 4 is already stored as false and 7 is new, 7 is stored
                            // as true and the count is 1.
                            idList.add( json_array.getJSONObject( i ).getInt( "id" ) );
                            if ( Splashscreen.prefs.getBoolean( idList.get( i ).toString(), false ) ) {
                                countmessage ++;
                            }
                        }

                        // The badge is set only for a positive count; with 0 unread it keeps its
                        // previous state.
                        if (countmessage > 0) {
                            textMessageItemCount.setText(String.valueOf(countmessage));
                            textMessageItemCount.setVisibility(View.VISIBLE);
                        }
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // Each of the Volley error types listed opens an info dialog built on the passed
                // context; all errors are logged first.
                if (error instanceof NetworkError || error instanceof ServerError || error instanceof AuthFailureError || error instanceof ParseError || error instanceof NoConnectionError || error instanceof TimeoutError) {
                    AlertDialog.Builder alert_dialog = new AlertDialog.Builder(context);
                    alert_dialog.setTitle("Info");
                    alert_dialog.setMessage("Gagal menghubungkan ke server, silahkan periksa internet anda!");
                    alert_dialog.setPositiveButton("Ok", null);
                    alert_dialog.show();
                }
            }
        });

        // The request is queued on the application-wide Volley queue and runs asynchronously; this
        // method returns before any response arrives.
        AppController.getInstance().addToRequestQueue(jreq);
    }

    /**
     * Registers the device token with the server by encoding the token and member fields into the
     * request path.
     */
    private class LoadFcm extends AsyncTask<String, String, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(String... params) {
            DBManipulate db = new DBManipulate(HomeActivity.this);
            db.open();
            DBManipulate.Member data = db.getAllMember();
            db.close();


            String kdigr ;
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            try{
                // An empty branch code is sent as "0" so that the last path segment is never
                // empty.
                if (data.cabang.length() == 0 )  {
                    kdigr = "0";
                }
                else {
                    kdigr = data.cabang;
                }
                // The name is escaped as one path segment, so a slash or question mark in it
                // cannot shift or cut the segments that follow.
                String Json = jsonParser.makeHttpRequest(URL_FCM + token_phone + "/" + Uri.encode(data.nama) + "/" + data.kodemember + "/" + kdigr, "GET", params2);
                // The response is only logged; nothing reads it or reports a failure to the user.
                Log.d("TokenJson", Json );
                Log.d("TokenJson2", URL_FCM + token_phone + "/" + Uri.encode(data.nama) + "/" + data.kodemember + "/" + kdigr );


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
        @Override
        protected void onPostExecute( Void v) {
            super.onPostExecute(v);
        }
    }
}
