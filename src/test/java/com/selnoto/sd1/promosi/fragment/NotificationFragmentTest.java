/*
 * Tests the notification list inside HomeActivity: which rows load, and how read state is kept in
 * the "myPref" SharedPreferences under each notification's id. It covers the bold title and marker
 * on unread rows, opening a detail screen, refreshing by swipe and by the toolbar menu, the unread
 * badge in the drawer, the connection-failure dialog, and the static fields being released on
 * leaving. NotificationFragment keeps its views, its adapter and URL_BAR in static fields, so a
 * test that changes URL_BAR restores it, and TestSupport.reset runs before each test.
 */
package com.selnoto.sd1.promosi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.activity.DetailNotification;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {


    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void listShowsTheBranchNotificationsAndStoresNewIdsAsUnread() {
        HomeActivityTest.storeMember("1001", "rahasia1");
        // Marking id "1" as read before the first load shows that existing entries are kept while
        // new ids start as unread.
        prefs().edit().putBoolean("1", false).commit();
        // startHome() with no arguments uses the member stored just above.
        ListView list = open(HomeActivityTest.startHome(), 2);
        assertRow(list, 0, "Promo Minggu Ini", "Diskon 20% untuk minyak goreng di cabang Jakarta.", false);
        assertRow(list, 1, "Jam Buka Baru", "Mulai bulan depan cabang Jakarta buka pukul 07.00.", true);
        // Each default is the opposite of the expected value, so each check passes only if an
        // entry was written.
        assertFalse(prefs().getBoolean("1", true));
        assertTrue(prefs().getBoolean("2", false));
    }

    @Test
    public void tappingARowMarksItReadAndOpensItsDetail() {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        ListView list = open(home, 2);
        // Row 1 is notification id 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The tap stores id 2 as read.
        assertFalse(prefs().getBoolean("2", true));
        Intent next = TestSupport.nextStarted(home);
        assertEquals(DetailNotification.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the notification's image URL in the url extra.
        assertEquals("https://promo.example/img/notif/2.jpg", next.getStringExtra("url"));
        DetailNotification detail = TestSupport.start(DetailNotification.class, next);
        assertEquals(Arrays.asList("Notifikasi", "Jam Buka Baru", "Mulai bulan depan cabang Jakarta buka pukul 07.00.", "false"),
                TestSupport.visibleTexts(detail.getWindow().getDecorView()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.img_notification).getVisibility());
    }

    @Test
    public void swipeAndMenuRefreshReplaceTheListWithTheServersOneAndCountUnread() throws Exception {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        final ListView list = open(home, 2);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        // Adds notification id 4 for branch "01" with no image URL.
        TestSupport.API.addNotif(4, "01", "Promo Baru", "Gratis ongkir.", "");
        swipeDown(swipe);
        // The wait ends only when the new row is listed and the spinner has stopped.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 3 && !swipe.isRefreshing()));
        assertRow(list, 2, "Promo Baru", "Gratis ongkir.", true);
        // Ids 1 and 2 were stored as unread on the first load; adding id 4 makes three.
        assertEquals("3", badge(home).getText().toString());

        TestSupport.API.addNotif(5, "01", "Promo Lagi", "Diskon 10%.", "");
        // The toolbar refresh action reloads the list the same way a pull-down does.
        refresh(home);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 4 && !swipe.isRefreshing()));
        assertRow(list, 3, "Promo Lagi", "Diskon 10%.", true);
    }

    @Test
    public void unreachableServerShowsTheConnectionDialogAndStopsRefreshing() throws Exception {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        final ListView list = open(home, 2);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        String url = NotificationFragment.URL_BAR;
        // Binding port 0 picks a free port, and the socket closes when the try block ends, so
        // URL_BAR points at a port with nothing listening.
        try (ServerSocket s = new ServerSocket(0)) {
            NotificationFragment.URL_BAR = "http://127.0.0.1:" + s.getLocalPort() + "/api/public";
        }
        try {
            refresh(home);
            assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !swipe.isRefreshing()));
        } finally {
            // URL_BAR is static, so it is restored in finally even if the wait fails, or later
            // tests would keep failing to connect.
            NotificationFragment.URL_BAR = url;
        }
        assertEquals("Gagal menghubungkan ke server, silahkan periksa internet anda!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void zeroUnreadLeavesTheBadgeAsItWas() {
        HomeActivity home = HomeActivityTest.startHome("2001", "rahasia2");
        final ListView list = open(home, 1);
        // Member 2001 starts with one unread notification.
        assertEquals("1", badge(home).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        refresh(home);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == 1
                && !((SwipeRefreshLayout) list.getParent()).isRefreshing()));
        assertRow(list, 0, "Promo Surabaya", "Beli 2 gratis 1 untuk produk susu di cabang Surabaya.", false);
        // After the only row is read, the refresh finds no unread ones, yet the badge keeps
        // showing "1".
        assertEquals("1", badge(home).getText().toString());
        assertEquals(View.VISIBLE, badge(home).getVisibility());
    }

    @Test
    public void leavingReleasesTheScreenAndAReturnWithAFailedRequestStillOpensTheShownRows() {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        open(home, 2);
        HomeActivityTest.select(home, R.id.nav_home);
        HomeActivityTest.shown(home, "home");
        // Leaving for home sets each of these static fields to null.
        assertNull(NotificationFragment.listNotif);
        assertNull(NotificationFragment.swipeRefreshLayout);
        assertNull(NotificationFragment.progressBar);
        assertNull(NotificationFragment.adapter);

        // Only the next getAllNotif reply fails, with a 500 and an HTML body.
        TestSupport.API.answerNext("getAllNotif", 500, "<html>Internal Server Error</html>");
        ListView list = open(home, 2);
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // After the failed load, the two rows are still listed, and tapping row 1 still opens id
        // 2's detail.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("https://promo.example/img/notif/2.jpg", TestSupport.nextStarted(home).getStringExtra("url"));
    }

    @Test
    public void anAnswerOtherThanSuccessStopsThePullToRefresh() throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) open(HomeActivityTest.startHome("1001", "rahasia1"), 2).getParent();
        // A reply whose response is token_invalid must still end the pull-to-refresh.
        TestSupport.API.answerNext("getAllNotif", 200, "{\"response\": \"token_invalid\"}");
        swipeDown(swipe);
        assertTrue(TestSupport.waitFor(() -> !swipe.isRefreshing()));
    }

    /**
     * A pull-down: the spinner shows, then the screen's listener runs. (Robolectric ends no view
     * animation the way a drawn frame does, so the listener is called as the spinner's end calls it.)
     */
    private static void swipeDown(SwipeRefreshLayout swipe) throws Exception {
        // setRefreshing(true) called from code does not notify the listener, so the private
        // mListener is read by reflection and called directly. If the library renamed that field,
        // this would throw NoSuchFieldException.
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** HomeActivity's refresh action, shown on this screen. */
    private static void refresh(HomeActivity home) {
        ((Toolbar) home.findViewById(R.id.toolbar_first)).getMenu().performIdentifierAction(R.id.menu_refresh, 0);
    }

    private static TextView badge(HomeActivity home) {
        // The badge is a TextView inside the action view of the drawer's nav_notif item.
        return (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_notif)
                .getActionView().findViewById(R.id.cart_badge_navbar);
    }

    private static ListView open(HomeActivity home, final int rows) {
        HomeActivityTest.select(home, R.id.nav_notif);
        final ListView list = (ListView) HomeActivityTest.shown(home, "pesan").getView().findViewById(R.id.listNotif);
        // Waits until the loaded list has the expected number of rows.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter().getCount() == rows));
        return list;
    }

    private static void assertRow(ListView list, int i, String title, String body, boolean unread) {
        View row = list.getAdapter().getView(i, null, list);
        TextView t = (TextView) row.findViewById(R.id.txt_notif_title);
        assertEquals(title, t.getText().toString());
        assertEquals(body, ((TextView) row.findViewById(R.id.txt_notif_body)).getText().toString());
        // defaultFromStyle returns a shared cached Typeface, so an unread title is found by
        // comparing with ==.
        assertEquals(unread, t.getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD));
        assertEquals(unread, row.findViewById(R.id.view_notif_unread).getVisibility() == View.VISIBLE);
    }

    private static SharedPreferences prefs() {
        // Read state lives in the app's private "myPref" preferences, keyed by notification id as
        // a string.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }
}
