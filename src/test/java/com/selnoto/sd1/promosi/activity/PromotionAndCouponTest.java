/*
 * Robolectric tests that drive the promotion flow end to end: the home screen's limited-promotion
 * types lead to a promotion list, whose rows open a detail screen that sends a claim, and claimed
 * coupons show in the home inbox, where an unused one opens a barcode screen that redeems on a
 * cashier code. Each test logs in through HomeActivityTest.startHome and then chains the static
 * helpers below: filled waits until a list's adapter holds an exact row count, row builds a row
 * view, and tap clicks a row and returns the intent that screen started. get calls the server at
 * TestSupport.API's base URL directly, so another member's claim can use up an allocation between
 * two screens. holdBackgroundTasks queues AsyncTask work in a list so a test can order a task's
 * answer against rotation, back presses or reconnects.
 */
package com.selnoto.sd1.promosi.activity;

import static com.selnoto.sd1.promosi.TestSupport.nextStarted;
import static com.selnoto.sd1.promosi.TestSupport.start;
import static com.selnoto.sd1.promosi.TestSupport.visibleTexts;
import static com.selnoto.sd1.promosi.TestSupport.waitFor;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.select;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.shown;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;
import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.fragment.InboxFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Reflector;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Limited promotions, claiming an i-Kupon, the coupon inbox and redeeming at the cashier. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndCouponTest {


    @Before
    public void setUp() {
        TestSupport.reset();
        // index is static and survives between activities and tests, so it is zeroed before each
        // test.
        PromoListActivity.index = 0;
    }

    @Test
    public void limitedPromotionTypesOpenTheirPromotionList() {
        HomeActivity home = startHome("1001", "rahasia1");
        ListView types = types(home);
        // Row 1 is the gift type; tapping it must pass PromoID "2" and the type's shown name to
        // PromoListActivity.
        assertTrue(visibleTexts(row(types, 1)).contains("Hadiah Langsung"));
        Intent next = tap(home, types, 1);
        assertEquals(PromoListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("PromoID"));
        assertEquals("Hadiah Langsung", next.getStringExtra("PromoName"));
    }

    @Test
    public void promotionListShowsRowsAndBadgeAndEachTapAndTheCartLeadToTheInbox() {
        HomeActivity home = startHome("1001", "rahasia1");
        PromoListActivity list = start(PromoListActivity.class, tap(home, types(home), 0));
        ListView rows = rows(list, 4);
        final TextView badge = badge(list);
        // The cart badge is set after the screen loads, so the test polls until it reads 2.
        assertTrue(waitFor(() -> "2".equals(badge.getText().toString())));
        List<String> taken = visibleTexts(row(rows, 0));
        assertTrue(taken.toString(), taken.contains("Diskon - Rp 25,000") && taken.contains("Berlaku sampai : 31 Desember 2030"));
        // Rows the member cannot claim (row 0 already taken, row 1 sold out, as the toasts below
        // show) get the grey 0xFFECECEC background, while claimable row 2 stays white.
        assertEquals(0xFFECECEC, ((ColorDrawable) row(rows, 0).getBackground()).getColor());
        assertEquals(0xFFECECEC, ((ColorDrawable) row(rows, 1).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(rows, 2).getBackground()).getColor());

        // Tapping a greyed row answers with a toast naming why it cannot be claimed.
        rows.performItemClick(row(rows, 1), 1, 0);
        assertEquals("Promo ini sudah habis", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(row(rows, 0), 0, 0);
        assertEquals("Promo ini sudah anda ambil", ShadowToast.getTextOfLatestToast());
        // The detail intent carries the row's fields as strings: discount "1500", remaining "5"
        // and promo_id "1".
        Intent detail = tap(list, rows, 2);
        assertEquals(PromoDetail2Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("idContent"));
        assertEquals("Diskon Gula Pasir 1 kg", detail.getStringExtra("nameContent"));
        assertEquals("1500", detail.getStringExtra("diskonContent"));
        assertEquals("5", detail.getStringExtra("sisaContent"));
        assertEquals("2030-06-30", detail.getStringExtra("endContent"));
        assertEquals("1", detail.getStringExtra("promo_id"));

        ((View) badge.getParent()).performClick();
        // Clicking the badge's parent, the cart action view, finishes the list; once home pauses
        // and resumes, its shown fragment must be the inbox.
        assertTrue(list.isFinishing());
        backTo(home);
        assertTrue(shown(home, "Kupon") instanceof InboxFragment);
    }

    @Test
    public void claimSucceedsOnceAndFailsWhenTheAllocationIsUsedUp() throws Exception {
        HomeActivity home = startHome("1001", "rahasia1");
        PromoListActivity list = start(PromoListActivity.class, tap(home, types(home), 0));
        ListView rows = rows(list, 4);
        // Both detail intents are captured before the other member's claim changes the server's
        // counts.
        Intent gula = tap(list, rows, 2);
        Intent kopi = tap(list, rows, 3);
        // Meanwhile another member takes the last Kopi coupon.
        get("/promotion/get/4/mm?token=" + token("2001", "rahasia2"));
        // The captured intent still shows stock left, yet the claim is refused, so the answer
        // follows the server's count, not the intent's.
        assertEquals("Alokasi untuk promosi ini sudah habis", claim(start(PromoDetail2Activity.class, kopi)));

        PromoDetail2Activity detail = start(PromoDetail2Activity.class, gula);
        // This screen shows the name upper-cased, "1500" as "Rp 1,500", "Sisa : " with the count,
        // and both dates with the month spelled out.
        List<String> texts = visibleTexts(detail.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("DISKON GULA PASIR 1 KG", "Potongan Harga", "Rp 1,500",
                "Sisa : 5", "01 Januari 2030", "30 Juni 2030")));
        assertEquals("Pengambilan kupon anda berhasil! Silahkan Cek Daftar Kupon Anda..", claim(detail));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog starts the promotion list again rather than just closing
        // the detail screen.
        Intent back = nextStarted(detail);
        assertEquals(PromoListActivity.class.getName(), back.getComponent().getClassName());
        ListView again = rows(start(PromoListActivity.class, back), 4);
        // The reopened list reloads from the server: the claimed row's remaining count went from 5
        // to 4.
        assertEquals("4", ((TextView) row(again, 2).findViewById(R.id.tvsisa)).getText().toString());
        // A second claim by the same member from the same screen is refused with a different
        // message.
        assertEquals("Anda tidak bisa mendapatkan promo lagi untuk periode ini", claim(detail));

        // The inbox now holds two discount coupons, the new one at row 1.
        assertTrue(visibleTexts(row(inbox(home, R.id.listInbox, 2), 1)).contains("Diskon Gula Pasir 1 kg"));
    }

    @Test
    public void olderDetailShowsDiscountOrGiftAndClaimsTheSameThreeWays() throws Exception {
        // This test runs as member 2001 so that member 1001's token below can take the last Kopi
        // coupon.
        HomeActivity home = startHome("2001", "rahasia2");
        ListView types = types(home);
        PromoListActivity discounts = start(PromoListActivity.class, tap(home, types, 0));
        Intent kopi = tap(discounts, rows(discounts, 4), 3);
        PromoListActivity gifts = start(PromoListActivity.class, tap(home, types, 1));
        Intent payung = tap(gifts, rows(gifts, 2), 0);

        // setClass sends the list's intent, extras unchanged, to the older PromoDetailActivity
        // instead.
        PromoDetailActivity discount = start(PromoDetailActivity.class, kopi.setClass(home, PromoDetailActivity.class));
        List<String> texts = visibleTexts(discount.findViewById(android.R.id.content));
        // The older screen shows plain values: the name as given, "Diskon : " with a thousands
        // separator, and dates in their raw form.
        assertTrue(texts.toString(), texts.contains("Diskon Kopi Sachet") && texts.contains("Diskon : 2,000")
                && texts.contains("Sisa : 1") && texts.contains("2030-06-30"));
        get("/promotion/get/4/mm?token=" + token("1001", "rahasia1"));
        assertEquals("Alokasi untuk promosi ini sudah habis", claim(discount));

        PromoDetailActivity gift = start(PromoDetailActivity.class, payung.setClass(home, PromoDetailActivity.class));
        // A gift-type row shows "Hadiah" where a discount would show its amount.
        assertEquals("Hadiah", ((TextView) gift.findViewById(R.id.txt_detail_diskon)).getText().toString());
        assertEquals("Sukses! Silahkan Cek Inbox Anda..", claim(gift));
        // A repeated gift claim is refused, with a message different from the newer screen's
        // refusal.
        assertEquals("Anda tidak bisa mendapatkan promo lagi untuk hari ini", claim(gift));
    }

    @Test
    public void promotionListReloadShowsTheServersNewRowsAndBackStopsARunningLoad() throws Exception {
        HomeActivity home = startHome("1001", "rahasia1");
        Intent discounts = tap(home, types(home), 0);
        PromoListActivity list = start(PromoListActivity.class, discounts);
        ListView rows = rows(list, 4);
        // Fetches the full type-1 list straight from the server, then primes the next
        // promotion/type reply with only its fourth element, the promotion with id 4.
        JSONArray all = new JSONArray(get("/promotion/type/1?token=" + token("1001", "rahasia1")));
        TestSupport.API.answerNext("promotion/type", 200, new JSONArray().put(all.get(3)).toString());
        List<Runnable> held = holdBackgroundTasks();
        // A reconnect starts a reload whose task is held, not run.
        list.onNetworkConnectionChanged(true);
        held.remove(0).run(); // the reload's answer is in, not yet shown: the list's window resizes meanwhile
        // The list is laid out one pixel shorter while the answer is pending.
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom() - 1);
        // rows(list, 1) waits until the one-row answer is applied, so row 0 is now id 4, not the
        // first of the old four rows.
        assertEquals("4", tap(list, rows(list, 1), 0).getStringExtra("idContent"));

        // A second list from the same intent is left with back while its load task is still held.
        PromoListActivity leaving = start(PromoListActivity.class, discounts);
        leaving.onBackPressed();
        held.forEach(Runnable::run);
        waitFor(() -> true);
        // Running the held tasks after back must not fill the leaving screen's list: its adapter
        // stays null.
        assertNull(((ListView) leaving.findViewById(R.id.PromosiDetailList)).getAdapter());
    }

    @Test
    public void couponDetailRotatedDuringAClaimKeepsItsPromoAndAReconnectClaimsNothing() {
        HomeActivity home = startHome("1001", "rahasia1");
        PromoListActivity list = start(PromoListActivity.class, tap(home, types(home), 0));
        List<Runnable> held = holdBackgroundTasks();
        // An ActivityController is used instead of start so the screen can be recreated mid-claim;
        // rotateDuringClaim returns the new instance.
        PromoDetail2Activity detail = rotateDuringClaim(
                Robolectric.buildActivity(PromoDetail2Activity.class, tap(list, rows(list, 4), 2)).setup(), held);
        // The recreated screen shows the same promotion, so its data survives recreation.
        List<String> texts = visibleTexts(detail.findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("DISKON GULA PASIR 1 KG", "Potongan Harga", "Rp 1,500",
                "Sisa : 5", "01 Januari 2030", "30 Juni 2030")));

        // A fresh claim from the new screen; running its held task brings the answer dialog.
        detail.findViewById(R.id.buttonok).performClick();
        held.remove(0).run();
        AlertDialog answer = message();
        // A connectivity broadcast after the answer must start no new claim: the latest dialog is
        // unchanged and no task is queued.
        new ConnectivityReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertSame(answer, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(held.isEmpty());
    }

    @Test
    public void olderDetailShowsAGiftForAMissingDiscountAndKeepsItsPromoWhenRotatedDuringAClaim() {
        HomeActivity home = startHome("1001", "rahasia1");
        PromoListActivity list = start(PromoListActivity.class, tap(home, types(home), 0));
        Intent gula = tap(list, rows(list, 4), 2).setClass(home, PromoDetailActivity.class);
        Intent noDiscount = new Intent(gula);
        // A copy without the discount extra makes the older screen fall back to the gift label.
        noDiscount.removeExtra("diskonContent");
        List<String> texts = visibleTexts(start(PromoDetailActivity.class, noDiscount).findViewById(android.R.id.content));
        assertTrue(texts.toString(), texts.contains("Hadiah") && texts.contains("Sisa : 5") && texts.contains("2030-06-30"));

        List<Runnable> held = holdBackgroundTasks();
        // The full intent, still holding the discount, is used for the rotation check on the older
        // screen.
        PromoDetailActivity detail = rotateDuringClaim(Robolectric.buildActivity(PromoDetailActivity.class, gula).setup(), held);
        texts = visibleTexts(detail.findViewById(android.R.id.content));
        // After rotation the older screen still shows its name, discount and both raw dates.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Diskon Gula Pasir 1 kg", "Diskon : 1,500", "Sisa : 5",
                "2030-01-01", "2030-06-30")));
    }

    @Test
    public void inboxListsDiscountsAndGiftsAndOpensOnlyUnusedCoupons() {
        HomeActivity home = startHome("1001", "rahasia1");
        // Discount and gift coupons sit in two lists of one inbox fragment: one discount and two
        // gifts for this member.
        ListView discounts = inbox(home, R.id.listInbox, 1);
        ListView gifts = inbox(home, R.id.listInbox_gift, 2);
        List<String> texts = visibleTexts(row(discounts, 0));
        assertTrue(texts.toString(), texts.contains("Diskon Minyak Goreng 2 L") && texts.contains("KPN-1001-A")
                && texts.contains("Kadaluarsa 31-Dec-2030"));
        // Gift row 1 is already used; it is marked taken and tapping it only shows a toast.
        assertTrue(visibleTexts(row(gifts, 1)).contains("Sudah diambil"));

        gifts.performItemClick(row(gifts, 1), 1, 0);
        assertEquals("Promo ini sudah anda ambil", ShadowToast.getTextOfLatestToast());
        // The unused discount coupon opens BarcodeActivity with its id, name, unique code and type
        // "1".
        Intent next = tap(home, discounts, 0);
        assertEquals(BarcodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("id"));
        assertEquals("Diskon Minyak Goreng 2 L", next.getStringExtra("promotion_name"));
        assertEquals("KPN-1001-A", next.getStringExtra("unique"));
        assertEquals("1", next.getStringExtra("type"));
    }

    @Test
    public void inboxWithoutCouponsShowsTheNoDataText() {
        // This member has no coupons, so the inbox must show its no-data text once loading ends.
        HomeActivity home = startHome("1004", "rahasia4");
        select(home, R.id.nav_inbox);
        final View none = shown(home, "inbox").getView().findViewById(R.id.txt_nodata);
        assertTrue(waitFor(() -> none.getVisibility() == View.VISIBLE));
    }

    @Test
    public void barcodeRedeemsOnlyWithACashierCode() {
        HomeActivity home = startHome("1001", "rahasia1");
        BarcodeActivity barcode = start(BarcodeActivity.class, tap(home, inbox(home, R.id.listInbox, 1), 0));
        ImageView image = (ImageView) barcode.findViewById(R.id.barcode);
        // A width above zero shows that a barcode bitmap was drawn, not an empty placeholder.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        assertEquals("KPN-1001-A", ((TextView) barcode.findViewById(R.id.tvnamainboxd)).getText().toString());

        // A wrong cashier code answers with a toast; an accepted code finishes the barcode screen.
        assertTrue(cashierCode(barcode, "kasir01", () -> "Kode kasir salah".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(cashierCode(barcode, "IGR01", barcode::isFinishing));

        backTo(home);
        ListView discounts = inbox(home, R.id.listInbox, 1);
        // Back on home, the redeemed coupon is marked taken.
        assertTrue(visibleTexts(row(discounts, 0)).contains("Sudah diambil"));
        final TextView badge = (TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_inbox).getActionView().findViewById(R.id.cart_badge_navbar);
        // The drawer's inbox badge is filled after a load, so the test polls until it reads 1.
        assertTrue(waitFor(() -> "1".equals(badge.getText().toString())));
    }

    // ---- helpers ----

    public static ListView types(HomeActivity home) {
        select(home, R.id.nav_promo);
        // Opens the promotion fragment from the drawer and waits for exactly two type rows.
        return filled((ListView) shown(home, "promotion_terbatas").getView().findViewById(R.id.listPromosi), 2);
    }

    public static ListView rows(PromoListActivity list, int count) {
        return filled((ListView) list.findViewById(R.id.PromosiDetailList), count);
    }

    private static TextView badge(PromoListActivity list) {
        // The toolbar menu is inflated after start, so the badge is read only once the menu has an
        // item.
        waitFor(() -> ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().size() > 0);
        return (TextView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_cart)
                .getActionView().findViewById(R.id.cart_badge);
    }

    private static ListView inbox(HomeActivity home, int listId, int count) {
        select(home, R.id.nav_inbox);
        return filled((ListView) shown(home, "inbox").getView().findViewById(listId), count);
    }

    public static ListView filled(final ListView list, final int count) {
        // Fails the test unless the adapter exists and holds exactly count rows; more or fewer
        // rows fail too.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count));
        return list;
    }

    public static View row(ListView list, int position) {
        // Builds a new view from the adapter with no view to reuse, so it shows current data but
        // is not the child on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row and returns what the screen of the list opens. */
    public static Intent tap(Activity screen, ListView list, int position) {
        // performItemClick runs the list's item click listener with id 0; nextStarted then returns
        // the intent the screen started.
        list.performItemClick(row(list, position), position, 0);
        return nextStarted(screen);
    }

    /** Taps the claim button and returns the message of the answer's dialog. */
    private static String claim(Activity detail) {
        // Remembering the earlier dialog lets the wait skip both it and the progress dialog shown
        // during the request.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.findViewById(R.id.buttonok).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Holds the app's background tasks until the test runs them. */
    private static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask's work goes to held.add, so it runs only when a test calls that Runnable.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /**
     * Taps claim, rotates the screen, then lets the claim's answer come: the rotated-away screen shows no
     * dialog and keeps no progress dialog. Returns the new screen.
     */
    private static <T extends Activity> T rotateDuringClaim(ActivityController<T> screen, List<Runnable> held) {
        screen.get().findViewById(R.id.buttonok).performClick();
        // The progress dialog shown by the click is captured before the screen is recreated.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        T rotated = screen.recreate().get();
        assertFalse(progress.isShowing());
        held.remove(0).run();
        waitFor(() -> true);
        // After the held answer runs, no newer dialog may appear: the answer does not reach the
        // destroyed screen.
        assertSame(progress, ShadowAlertDialog.getLatestAlertDialog());
        return rotated;
    }

    /** Waits for a shown dialog that is not the progress one. */
    private static AlertDialog message() {
        // Unlike claim, this accepts any showing non-progress dialog, even one that already
        // existed.
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean cashierCode(BarcodeActivity barcode, String code, Callable<Boolean> then) {
        barcode.findViewById(R.id.btn_gunakan).performClick();
        // The cashier dialog opened by the use button is the latest dialog; the code is typed into
        // it and confirmed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txt_codekasir)).setText(code);
        dialog.findViewById(R.id.btn_ok_kasir).performClick();
        // Returns whether then held within waitFor's limit, so callers can pass a toast check or
        // finishing.
        return waitFor(then);
    }

    /** The user comes back to home from a screen it started: home pauses and resumes. */
    private static void backTo(HomeActivity home) {
        // Robolectric's reflector calls the activity's internal performPause and performResume,
        // replaying the lifecycle of coming back without starting a real activity on top.
        ActivityReflector activity = Reflector.reflector(ActivityReflector.class, home);
        activity.performPause();
        activity.performResume(false, "back");
        waitFor(() -> true);
    }

    /** Logs another member in on the server, as the app would on another phone. */
    private static String token(String kodemember, String password) throws Exception {
        // Authenticates on the server and returns the token field of its JSON reply.
        return new JSONObject(get("/authenticate_new?kodemember=" + kodemember + "&password=" + password)).getString("token");
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL(TestSupport.API.baseUrl() + path).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the input's start, so next() returns the whole
            // body; try-with-resources closes the scanner and stream.
            return s.useDelimiter("\\A").next();
        }
    }
}
