/*
 * Tests the point screen against the test API server: each test logs in, opens the point tab and
 * waits for values that arrive from network calls. The screen fills its balance and MyPoin fields
 * first, and its branch transaction list only after a countdown, which the tests run out by
 * advancing the main looper's clock. Expected figures follow from the rows served, for example a
 * balance of 1000 − 250 + 750 = 1500.
 */
package com.selnoto.sd1.promosi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.MutasiListAdapter;
import com.selnoto.sd1.promosi.MutasiMyPointAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;
import com.selnoto.sd1.promosi.customswip_point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointFragmentTest {

    /**
     * Kept so that tests can navigate away from the point screen after openPoint returns.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // Runs before each test so that queued answers and server state from an earlier test do
        // not leak in.
        TestSupport.reset();
    }

    @Test
    public void balanceShowsTheSaldoPointGroupedByThousands() {
        View v = openPoint("1001", "rahasia1");
        // Matching on "1,500" also checks the grouping: the balance is shown with thousands
        // separators.
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_point, "1,500")));
    }

    @Test
    public void afterTheCountdownMutasiListsTheBranchTransactions() {
        View v = openPoint("1001", "rahasia1");
        // The balance first: a SaldoPoint still running when the countdown ends offers a retry instead.
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_point, "1,500")));
        // Sixteen seconds on the main looper's clock is enough for the countdown to end, which is
        // what starts the branch transaction load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        ListView list = (ListView) v.findViewById(R.id.lv_mutasi);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof MutasiListAdapter));
        // Each row reads date, label, receipt and spending. The three receipts and spendings give
        // 1000 − 0 + 0 − 250 + 750 − 0 = 1500, the balance asserted above.
        assertEquals(Arrays.asList("01-03-2024 Penerimaan 1000 0", "15-03-2024 Perolehan 0 250",
                "02-04-2024 Penerimaan 750 0"), rows(list));
    }

    @Test
    public void aBalanceWithADecimalPartIsShownRounded() {
        // Replaces only the next get_point answer; the balance "1234567.00" must appear as
        // "1,234,567".
        TestSupport.API.answerNext("get_point", 200, "[{\"poc_saldopoint\": \"1234567.00\"}]");
        View v = openPoint("1001", "rahasia1");
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_point, "1,234,567")));
    }

    @Test
    public void afterLeavingTheScreenNeitherANetworkChangeNorTheCountdownReachesIt() {
        View v = openPoint("1001", "rahasia1");
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_point, "1,500")));
        HomeActivityTest.select(home, R.id.nav_home);
        HomeActivityTest.shown(home, "home");
        // Reaches the receiver directly, as if the system had reported a network change after the
        // user left.
        new ConnectivityReceiver().onReceive(home, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // An empty body is what the app gets when the server cannot be reached.
        TestSupport.API.answerNext("get_mutasi", 200, "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Nothing here is asserted. The test passes as long as the broadcast, the countdown and
        // two seconds of real time end without an exception.
        long end = System.currentTimeMillis() + 2000;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void myPoinShowsThePointIgrOfTheMembersPhone() {
        View v = openPoint("1001", "rahasia1");
        // 455 is the MyPoin history total: incoming 500 + 75 minus outgoing 120.
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_pointIgr, "455")));
    }

    @Test
    public void myPoinHistoryCutsTheDateAndTellsInFromOut() {
        View v = openPoint("1001", "rahasia1");
        ListView list = (ListView) v.findViewById(R.id.lv_mutasiMyPoin);
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof MutasiMyPointAdapter));
        // The dates are cut to year-month-day, and the type picks the label and column: incoming
        // amounts go in the first column, outgoing ones in the second.
        assertEquals(Arrays.asList("2024-04-02 Pemasukan 500 0", "2024-04-10 Pengeluaran 0 120",
                "2024-05-01 Pemasukan 75 0"), rows(list));
    }

    @Test
    public void aMemberWithoutPointsSeesZeroNoDataAndMyPoinsMessage() {
        // Member 2001 has no transactions, so the balance falls back to 0, and the MyPoin answer
        // for the phone number comes back as a failure whose message shows in a dialog.
        View v = openPoint("2001", "rahasia2");
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_point, "0")
                && shows(v, R.id.txt_no_data_myPoin, "Tidak ada data")
                && "Nomor 081234560002 belum terdaftar di MyPoin.".equals(dialogMessage())));
        // Once the countdown ends, the empty transaction list shows its own no-data text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_no_data, "Tidak ada data")));
    }

    @Test
    public void anUnreachableMyPoinShowsItsDialogAndZero() throws Exception {
        // Binding port 0 and closing the socket right away leaves a port with nothing listening,
        // so the MyPoin request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("promosi.mypoin.url", "http://127.0.0.1:" + closed.getLocalPort() + "/api/public");
        }
        View v = openPoint("1001", "rahasia1");
        assertTrue(TestSupport.waitFor(() -> shows(v, R.id.txt_mypoint, "0")
                && "Gagal menghubungkan ke server My Poin, silahkan periksa internet anda!".equals(dialogMessage())));
    }

    @Test
    public void pointImageOpensTheExchangePagesUnderTheirTitle() {
        View v = openPoint("1001", "rahasia1");
        v.findViewById(R.id.img_poin).performClick();
        Fragment f = HomeActivityTest.shown(home, "Penukaran Point/Star");
        assertTrue(f instanceof PenukaranPointFragment_coba);
        assertEquals("Penukaran Point/Star", ((Toolbar) home.findViewById(R.id.toolbar_first)).getTitle().toString());
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager_point);
        assertTrue(pager.getAdapter() instanceof customswip_point);
        // The pager builds its pages after layout, so the first page's image view is waited for.
        assertTrue(TestSupport.waitFor(() -> pager.findViewById(R.id.swip_image_view_poin) != null));
    }

    private View openPoint(String kodemember, String password) {
        home = HomeActivityTest.startHome(kodemember, password);
        HomeActivityTest.select(home, R.id.nav_point);
        return HomeActivityTest.shown(home, "point").getView();
    }

    private static boolean shows(View v, int id, String text) {
        TextView t = (TextView) v.findViewById(id);
        // A hidden view with the right text does not count.
        return t.getVisibility() == View.VISIBLE && text.equals(t.getText().toString());
    }

    private static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null until a dialog has appeared, so a comparison on the message is simply false while
        // waiting.
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Each row as the adapter shows it: its visible texts joined by spaces. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds a fresh row for every position, so rows the
        // ListView has not laid out are read as well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" ", TestSupport.visibleTexts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }
}
