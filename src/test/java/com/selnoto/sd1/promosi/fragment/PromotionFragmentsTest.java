/*
 * Tests the promotion type, other-promotion, coupon and leaflet screens, and the exchange pager
 * adapter. The tests queue one-off server answers with API.answerNext and start reloads by calling
 * the connectivity receiver through networkChanges. Lists and the intents that taps produce are
 * checked through helpers shared with PromotionAndCouponTest. Most tests log in as member 1001;
 * the pager test runs in a bare activity with no login.
 */
package com.selnoto.sd1.promosi.fragment;

import static com.selnoto.sd1.promosi.TestSupport.API;
import static com.selnoto.sd1.promosi.TestSupport.visibleTexts;
import static com.selnoto.sd1.promosi.TestSupport.waitFor;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.select;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.shown;
import static com.selnoto.sd1.promosi.activity.HomeActivityTest.startHome;
import static com.selnoto.sd1.promosi.activity.PromotionAndCouponTest.filled;
import static com.selnoto.sd1.promosi.activity.PromotionAndCouponTest.row;
import static com.selnoto.sd1.promosi.activity.PromotionAndCouponTest.rows;
import static com.selnoto.sd1.promosi.activity.PromotionAndCouponTest.tap;
import static com.selnoto.sd1.promosi.activity.PromotionAndCouponTest.types;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.ConnectivityReceiver;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.customswip_point;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.PromoListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Reloads, leaving early and odd rows in the promotion, coupon and leaflet fragments and their adapters. */
@RunWith(RobolectricTestRunner.class)
public class PromotionFragmentsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // A static field, so without this reset its value would carry over from one test to the
        // next.
        PromoListActivity.index = 0;
    }

    @Test
    public void aReloadOfTheLimitedPromotionTypesKeepsTheShownRowsUntilItAnswersAndATapOpensTheTappedType()
            throws Exception {
        HomeActivity home = startHome("1001", "rahasia1");
        ListView types = types(home);
        ListAdapter shownRows = types.getAdapter();
        // The reload will receive one row, while the list currently shows two.
        API.answerNext("promotion/get", 200, "[{\"id\": \"2\", \"promotion_type_name\": \"Hadiah Langsung\", \"image\": \"\"}]");
        networkChanges();
        // Nothing runs on the main thread meanwhile, so the shown rows must stay as they are.
        for (int i = 0; i < 100 && shownRows.getCount() == 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, shownRows.getCount());

        // Row 0 of the reloaded list must open type 2, the row from the new answer, not the old
        // first row.
        Intent next = tap(home, filled(types, 1), 0);
        assertEquals("2", next.getStringExtra("PromoID"));
        assertEquals("Hadiah Langsung", next.getStringExtra("PromoName"));
    }

    @Test
    public void aSecondLoadOfOtherPromotionsOpensTheTappedPromotion() {
        HomeActivity home = startHome("1001", "rahasia1");
        // The first load gets this single-row answer; the reload after the network change gets the
        // server's normal two rows.
        API.answerNext("promotion/leaflet", 200, "[{\"id\": \"2\", \"promotion_type_name\": \"Promo Gajian\", \"image\": \"\"}]");
        select(home, R.id.nav_promo_lainnya);
        ListView list = filled((ListView) shown(home, "promosi_lainnya").getView().findViewById(R.id.lv_promosi_lainnya), 1);
        networkChanges();
        Intent next = tap(home, filled(list, 2), 0);
        // Promotion 1 comes from the second answer, so the tap uses the rows currently shown
        // rather than those loaded first.
        assertEquals("1", next.getStringExtra("PromoID"));
        assertEquals("Katalog Mingguan", next.getStringExtra("PromoName"));
    }

    @Test
    public void screensLeftBeforeTheirLoadAnswersIgnoreTheAnswerAndLaterNetworkChanges() {
        HomeActivity home = startHome("1001", "rahasia1");
        FragmentManager fm = home.getSupportFragmentManager();
        // Parallel arrays: the leaflet screen has no progress bar id (0) and no queued empty
        // answer, so it is checked through its loading dialog.
        Fragment[] screens = {new Promotion_Fragment(), new PromosiLainnyaFragment(), new InboxFragment(), new LeafletFragment()};
        int[] bars = {R.id.progressBar_promo_type, R.id.progressBar_promo_lainnya_type, R.id.progressBar_kupon, 0};
        String[] emptyAnswers = {"promotion/get", "promotion/leaflet", "promotion/inbox", null};
        for (int i = 0; i < screens.length; i++) {
            if (emptyAnswers[i] != null) {
                // An empty body stands for a server that cannot be reached.
                API.answerNext(emptyAnswers[i], 200, "");
            }
            fm.beginTransaction().replace(R.id.frame, screens[i]).commitNow();
            // Looked up before the screen is removed, while its view still exists.
            final View bar = bars[i] == 0 ? null : screens[i].getView().findViewById(bars[i]);
            final Dialog loading = ShadowDialog.getLatestDialog();
            // The user goes elsewhere before the answer comes, then the network changes.
            fm.beginTransaction().remove(screens[i]).commitNow();
            networkChanges();
            // The check passes once the progress bar is hidden or, without one, once the dialog is
            // no longer showing.
            assertTrue(waitFor(() -> bar != null ? bar.getVisibility() != View.VISIBLE : !loading.isShowing()));
        }
    }

    @Test
    public void promotionRowsWithoutAYearMonthDayEndDateShowNoEndDate() {
        HomeActivity home = startHome("1001", "rahasia1");
        Intent discounts = tap(home, types(home), 0);
        // The end date is inserted raw, so "null" becomes a JSON null, while the quoted value is
        // day-month-year rather than year-month-day.
        String row = "{\"id\": \"%s\", \"promotion_desc\": \"%s\", \"allocation_left\": \"5\", \"max_allocation\": \"10\","
                + " \"image\": \"\", \"promotion_type\": \"1\", \"diskon\": \"1500\", \"start_date\": \"2030-01-01\","
                + " \"end_date\": %s, \"unique_code\": \"null\"}";
        API.answerNext("promotion/type", 200, "[" + String.format(row, "3", "Diskon Gula Pasir 1 kg", "null") + ", "
                + String.format(row, "4", "Diskon Kopi Sachet", "\"30-06-2030\"") + "]");
        ListView list = rows(TestSupport.start(PromoListActivity.class, discounts), 2);
        for (int i = 0; i < 2; i++) {
            List<String> texts = visibleTexts(row(list, i));
            // Neither row may show any text starting with "Berlaku".
            assertTrue(texts.toString(), texts.contains(i == 0 ? "Diskon Gula Pasir 1 kg" : "Diskon Kopi Sachet")
                    && texts.stream().noneMatch(t -> t.startsWith("Berlaku")));
        }
    }

    @Test
    public void theExchangePagerKeepsOnlyThePagesNextToTheShownOne() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        host.setContentView(pager);
        customswip_point pages = new customswip_point(host);
        // Image URLs that the test API serves as plain coloured pictures.
        String img = API.baseUrl() + "/img/promo/";
        pages.setImageResource2(new String[] {img + "a.png", img + "b.png", img + "c.png", img + "d.png"});
        pager.setAdapter(pages);
        // By default a ViewPager keeps one page on each side, so at page 0 only pages 0 and 1
        // exist.
        assertTrue(waitFor(() -> pager.getChildCount() == 2));
        for (int i = 1; i < 4; i++) {
            pager.setCurrentItem(i, false);
            waitFor(() -> true);
        }
        // At the last page (3), only pages 2 and 3 should remain. A count of 4 would mean pages
        // that left the range were never removed.
        assertEquals(2, pager.getChildCount());
    }

    /** The system reports a network change (still connected). */
    private static void networkChanges() {
        // Called directly rather than broadcast, so the receiver runs at once on the test thread.
        new ConnectivityReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
