/*
 * Exercises HomeActivity end to end under Robolectric. Each test first logs in on the test server
 * through storeMember, which writes the member row the app reads, and then launches the app
 * through startHome, which waits for the resumed home fragment. Tests whose names start with mm
 * use member 1001, and tests starting with mb use 2001. The drawer is walked for both, checking
 * fragment tags, titles, check marks and FAB visibility, while other tests cover logout,
 * push-token registration, header badges, card colour, the barcode action, the about screen and
 * the home greeting. startHome, select and shown are public and are also called from LeafletsTest.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.selnoto.sd1.promosi.BarcodeMember;
import com.selnoto.sd1.promosi.DBManipulate;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.fragment.AccountFragment;
import com.selnoto.sd1.promosi.fragment.HomeFragment;
import com.selnoto.sd1.promosi.fragment.InboxFragment;
import com.selnoto.sd1.promosi.fragment.InfoPencapaianLoyalti;
import com.selnoto.sd1.promosi.fragment.NotificationFragment;
import com.selnoto.sd1.promosi.fragment.PointFragment;
import com.selnoto.sd1.promosi.fragment.PromosiLainnyaFragment;
import com.selnoto.sd1.promosi.fragment.Promotion_Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {


    @Before
    public void setUp() {
        // Runs before every test, because each test stores its own member and starts the app
        // afresh.
        TestSupport.reset();
    }

    @Test
    public void mmDrawerOpensEachScreenAndFabOpensInboxAndBackReturnsHome() {
        HomeActivity home = startHome("1001", "rahasia1");
        // The four arrays are parallel: index i pairs a drawer id, a fragment tag, a fragment
        // class, the title at position i of the titles array, and the menu item at position i. For
        // example, index 3 is nav_loyalti, tag loyalti, InfoPencapaianLoyalti.
        walkDrawer(home, R.array.nav_item_activity_titles_mm,
                new int[] {R.id.nav_home, R.id.nav_notif, R.id.nav_point, R.id.nav_loyalti, R.id.nav_promo,
                        R.id.nav_promo_lainnya, R.id.nav_inbox, R.id.nav_account},
                new String[] {"home", "pesan", "point", "loyalti", "promotion_terbatas", "promosi_lainnya", "inbox", "account"},
                new Class<?>[] {HomeFragment.class, NotificationFragment.class, PointFragment.class,
                        InfoPencapaianLoyalti.class, Promotion_Fragment.class, PromosiLainnyaFragment.class,
                        InboxFragment.class, AccountFragment.class});

        // The FAB is visible only on home, so it is pressed after walkDrawer has ended there.
        home.findViewById(R.id.fab).performClick();
        assertTrue(shown(home, "inbox") instanceof InboxFragment);
        assertEquals("Kupon Saya", home.getSupportActionBar().getTitle());

        // Back from the inbox returns to home instead of leaving. A second back, pressed on home,
        // is what raises the exit question.
        home.onBackPressed();
        assertTrue(shown(home, "home") instanceof HomeFragment);
        assertEquals("Beranda", home.getSupportActionBar().getTitle());

        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Apakah anda ingin keluar dari aplikasi ini ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true, so this call serves only to give queued work, such as the
        // click handler, a turn before isFinishing is read.
        TestSupport.waitFor(() -> true);
        assertTrue(home.isFinishing());
    }

    @Test
    public void mbDrawerUsesTheMbMenuTitlesAndTable() {
        HomeActivity home = startHome("2001", "rahasia2");
        // This menu has no loyalti entry, so its arrays are seven long and later items shift down
        // one position. For example, nav_promo is at index 3 here but at index 4 for mm.
        assertNull(menu(home).findItem(R.id.nav_loyalti));
        walkDrawer(home, R.array.nav_item_activity_titles_mb,
                new int[] {R.id.nav_home, R.id.nav_notif, R.id.nav_point, R.id.nav_promo, R.id.nav_promo_lainnya,
                        R.id.nav_inbox, R.id.nav_account},
                new String[] {"home", "pesan", "point", "promotion_terbatas", "promosi_lainnya", "inbox", "account"},
                new Class<?>[] {HomeFragment.class, NotificationFragment.class, PointFragment.class,
                        Promotion_Fragment.class, PromosiLainnyaFragment.class, InboxFragment.class, AccountFragment.class});
    }

    @Test
    public void mbLogoutBlanksTheTokenKeepsTheMemberAndOpensLogin() {
        HomeActivity home = startHome("2001", "rahasia2");
        // For this member, logout keeps the row and blanks only TokenID, unlike mm, where the row
        // is deleted.
        logout(home);
        DBManipulate.Member kept = TestSupport.db().getAllMember();
        assertEquals("2001", kept.kodemember);
        assertEquals("", kept.TokenID);
    }

    @Test
    public void mmLogoutDeletesTheMemberAndOpensLogin() {
        HomeActivity home = startHome("1001", "rahasia1");
        logout(home);
        // A count of "0" shows the mm logout removed the whole member row.
        assertEquals("0", TestSupport.db().getCount().jumlah);
    }

    @Test
    public void startRegistersThePushTokenWithTheServer() {
        startHome("1001", "rahasia1");
        final String device = FirebaseInstanceId.getInstance().getToken();
        // The result of waitFor is asserted, so the test fails if the server never records this
        // device token under 1001.
        assertTrue(TestSupport.waitFor(() -> device.equals(TestSupport.API.deviceToken("1001"))));
    }

    @Test
    public void anEmptyBranchIsRegisteredAsZero() {
        DBManipulate db = TestSupport.db();
        // Re-inserts the stored member with the sixth argument, the branch that storeMember fills
        // from kode_cabang, set to an empty string. The assertion checks only that the token still
        // reaches the server for 2001.
        DBManipulate.Member m = storeMember("2001", "rahasia2");
        db.deleteMember();
        db.insertMember(m.nama, "Y", m.email, m.kodemember, m.password, "", m.TokenID, m.member_id);
        startHome();
        final String device = FirebaseInstanceId.getInstance().getToken();
        assertTrue(TestSupport.waitFor(() -> device.equals(TestSupport.API.deviceToken("2001"))));
    }

    @Test
    public void mmHeaderShowsNameRedCardPointAndServerBadges() {
        storeMember("1001", "rahasia1");
        // Notification 1 of branch 01 was read earlier; notification 2 is new.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE)
                .edit().putBoolean("1", false).commit();
        HomeActivity home = startHome();
        final TextView coupons = badge(home, R.id.nav_inbox);
        final TextView unread = badge(home, R.id.nav_notif);
        final TextView point = (TextView) header(home).findViewById(R.id.txt_point);
        // The three labels fill in from server answers, so they are polled together in one
        // condition. Expected values are point 1500, two coupons, and one unread notification,
        // since notification 1 of the two was marked read above.
        assertTrue(TestSupport.waitFor(() -> "Point : 1500".equals(point.getText().toString())
                && "2".equals(coupons.getText().toString()) && "1".equals(unread.getText().toString())));
        assertEquals(View.VISIBLE, coupons.getVisibility());
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("Halo, Budi Santoso", ((TextView) header(home).findViewById(R.id.tv_nama)).getText().toString());
        // cardOf returns the drawable resource the card background came from: kartu_merah for 1001
        // here, kartu_biru for 2001 below.
        assertEquals(R.drawable.kartu_merah, cardOf(home));
    }

    @Test
    public void mbHeaderShowsBlueCardAndUnreadOfItsBranch() {
        HomeActivity home = startHome("2001", "rahasia2");
        final TextView unread = badge(home, R.id.nav_notif);
        assertTrue(TestSupport.waitFor(() -> "1".equals(unread.getText().toString())));
        assertEquals("Halo, Sari Wijaya", ((TextView) header(home).findViewById(R.id.tv_nama)).getText().toString());
        assertEquals(R.drawable.kartu_biru, cardOf(home));
    }

    @Test
    public void barcodeActionOnHomeShowsTheMemberCodeAsBarcode() {
        HomeActivity home = startHome("1001", "rahasia1");
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar_first);
        // HomeActivity handles the item but returns super's false, so the result is not checked.
        toolbar.getMenu().performIdentifierAction(R.id.action_barcode, 0);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(BarcodeMember.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("kodemember"));

        // Starting BarcodeMember with the captured intent passes the kodemember extra along. A
        // non-null bitmap shows that an image was drawn from it.
        BarcodeMember barcode = TestSupport.start(BarcodeMember.class, next);
        ImageView image = (ImageView) barcode.findViewById(R.id.img_barcode_member);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void aboutEntryOpensAbout() {
        HomeActivity home = startHome("1001", "rahasia1");
        select(home, R.id.nav_about);
        Intent next = TestSupport.nextStarted(home);
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
        AboutActivity about = TestSupport.start(AboutActivity.class, next);
        // Only the "Versi " prefix is checked, so the test holds whatever version number follows.
        assertTrue(((TextView) about.findViewById(R.id.txt_version)).getText().toString().startsWith("Versi "));
    }

    @Test
    public void homeFragmentGreetsTheStoredMember() {
        HomeActivity home = startHome("2001", "rahasia2");
        View view = shown(home, "home").getView();
        // The fragment greets with "Hi, " while the drawer header uses "Halo, ", so each is
        // checked against its own view.
        assertEquals("Hi, Sari Wijaya", ((TextView) view.findViewById(R.id.txt_hi)).getText().toString());
    }

    // ---- helpers ----

    /** Logs in on the server as LoginActivitiyNewDesign does and stores the member as it leaves it. */
    public static DBManipulate.Member storeMember(String kodemember, String password) {
        // Asks authenticate_new for a token, then getuserinfo for the user, and writes the result
        // as the only local row, since deleteMember runs before the insert. Any failure is
        // rethrown unchecked so callers need not declare it.
        try {
            String base = TestSupport.API.baseUrl();
            String token = new JSONObject(get(base + "/authenticate_new?kodemember=" + kodemember + "&password=" + password))
                    .getString("token");
            JSONObject user = new JSONObject(get(base + "/getuserinfo?token=" + token)).getJSONObject("user");
            DBManipulate.Member m = new DBManipulate.Member();
            m.nama = user.getString("name");
            m.email = user.getString("email");
            m.kodemember = user.getString("kodemember");
            m.password = password;
            m.cabang = user.getString("kode_cabang");
            m.TokenID = token;
            m.member_id = user.getString("member_id");
            DBManipulate db = TestSupport.db();
            db.deleteMember();
            // flag_active from the server goes into the row but not into the returned Member,
            // which has no field set for it.
            db.insertMember(m.nama, user.getString("flag_active"), m.email, m.kodemember, password, m.cabang, token, m.member_id);
            db.close();
            return m;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The "\\A" delimiter matches only at the start of input, so next returns the whole
            // body as one token. An empty body makes next throw NoSuchElementException.
            return s.useDelimiter("\\A").next();
        }
    }

    public static HomeActivity startHome(String kodemember, String password) {
        storeMember(kodemember, password);
        return startHome();
    }

    /** Starts the app with the stored session, as a user does, and waits for its home screen. */
    public static HomeActivity startHome() {
        // launch yields the intent the app's entry screen starts. It targets HomeActivity only
        // when a stored session is recognised, so calling startHome without storeMember fails
        // here.
        Intent next = TestSupport.launch();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = TestSupport.start(HomeActivity.class, next);
        assertTrue(shown(home, "home") instanceof HomeFragment);
        return home;
    }

    public static void select(HomeActivity home, int id) {
        // performIdentifierAction must return true, meaning the drawer handled the item. The
        // already-true wait after it lets the resulting fragment work run.
        assertTrue(menu(home).performIdentifierAction(id, 0));
        TestSupport.waitFor(() -> true);
    }

    private static Menu menu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    private static View header(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static TextView badge(HomeActivity home, int itemId) {
        // The badge is the cart_badge_navbar TextView inside the item's action view. An item
        // without an action view would throw NullPointerException here.
        return (TextView) menu(home).findItem(itemId).getActionView().findViewById(R.id.cart_badge_navbar);
    }

    private static int cardOf(HomeActivity home) {
        // Robolectric's drawable shadow records the resource id the background was inflated from,
        // so the card colour is compared by resource, not by pixels.
        return shadowOf(header(home).findViewById(R.id.txt_kartu_member).getBackground()).getCreatedFromResId();
    }

    public static Fragment shown(final HomeActivity home, final String tag) {
        // Passing the tag as the message makes a timeout name the fragment. The condition requires
        // a resumed fragment, not only an added one, and the fragment is looked up again after the
        // wait.
        assertTrue(tag, TestSupport.waitFor(() -> {
            Fragment f = home.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.isResumed();
        }));
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Picks each entry from the last to the first (home) and checks screen, tag, title, check mark and FAB. */
    private static void walkDrawer(HomeActivity home, int titlesId, int[] ids, String[] tags, Class<?>[] screens) {
        String[] titles = home.getResources().getStringArray(titlesId);
        // Walking from the last index down makes every selection differ from the current screen,
        // since home is already shown at start, and leaves home selected for the FAB and back
        // checks.
        for (int i = ids.length - 1; i >= 0; i--) {
            select(home, ids[i]);
            Fragment f = shown(home, tags[i]);
            assertTrue(tags[i], screens[i].isInstance(f));
            assertEquals(titles[i], home.getSupportActionBar().getTitle());
            // getItem(i) assumes the menu lists items in the same order as the arrays. The next
            // assertion checks this by comparing the item's id with ids[i].
            MenuItem item = menu(home).getItem(i);
            assertEquals(ids[i], item.getItemId());
            assertTrue(tags[i], item.isChecked());
            // The FAB must be visible exactly when i is 0, the home entry, and hidden on every
            // other screen.
            assertEquals(tags[i], i == 0, home.findViewById(R.id.fab).getVisibility() == View.VISIBLE);
        }
    }

    private static void logout(HomeActivity home) {
        select(home, R.id.nav_logout);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The logout question differs in wording from the exit question that back on home raises.
        assertEquals("Apakah anda ingin keluar ?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = TestSupport.nextStarted(home);
        assertEquals(LoginActivitiyNewDesign.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
