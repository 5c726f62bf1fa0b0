/*
 * Shows HistoryFragment alone in a plain FragmentActivity after member 1001 has logged in, and
 * checks the purchase history it loads. The checks cover the total in rupiah, the date shown, and
 * the rows. One test uses the server's own history; the other replaces it with two items, one of
 * them with a decimal amount.
 */
package com.selnoto.sd1.promosi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {


    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void showsTheMembersPurchasesInRupiahWithTotalAndLastDate() {
        HistoryFragment history = open();
        final TextView total = (TextView) history.getView().findViewById(R.id.txtTotal);
        assertTrue(TestSupport.waitFor(() -> total.length() > 0));
        // Rupiah amounts use a dot between thousands and a comma before two decimals.
        assertEquals("Total: Rp174.500,00", total.getText().toString());
        assertEquals("Tanggal: 2024-03-08 17:30:00",
                ((TextView) history.getView().findViewById(R.id.txtDateShop)).getText().toString());
        ListView list = (ListView) history.getView().findViewById(R.id.lv_history);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        // Each row shows the product name, the quantity and the amount, in that order.
        assertEquals(Arrays.asList("GULA PASIR 1KG", "3", "Rp46.500,00"),
                TestSupport.visibleTexts(rows.getView(1, null, list)));
    }

    @Test
    public void amountsWithADecimalPartAreShownAndSummed() {
        // Set before open, so the fragment's first history request gets this reply.
        TestSupport.API.answerNext("get-history-trx", 200, "{\"data\": ["
                + "{\"prd_deskripsipendek\": \"MINYAK 2L\", \"trjd_quantity\": \"1\", \"trjd_nominalamt\": \"35000.50\", \"trjd_create_dt\": \"2024-03-09 10:00:00\"},"
                + "{\"prd_deskripsipendek\": \"TELUR 1KG\", \"trjd_quantity\": \"2\", \"trjd_nominalamt\": \"56000\", \"trjd_create_dt\": \"2024-03-09 10:00:00\"}]}");
        HistoryFragment history = open();
        final TextView total = (TextView) history.getView().findViewById(R.id.txtTotal);
        assertTrue(TestSupport.waitFor(() -> total.length() > 0));
        // The total is 35000.50 plus 56000, which is 91000.50. The 56000 item with quantity 2 is
        // counted once, so the amounts are summed as given and not multiplied by quantity.
        assertEquals("Total: Rp91.000,50", total.getText().toString());
        ListView list = (ListView) history.getView().findViewById(R.id.lv_history);
        assertEquals(Arrays.asList("MINYAK 2L", "1", "Rp35.000,50"),
                TestSupport.visibleTexts(list.getAdapter().getView(0, null, list)));
    }

    private static HistoryFragment open() {
        // Only the stored login matters here; the home activity itself is not used.
        HomeActivityTest.startHome("1001", "rahasia1");
        // A bare host runs only this fragment, without HomeActivity's other screens.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryFragment history = new HistoryFragment();
        // commitNow adds the fragment and creates its view before returning, so getView() is ready
        // for the caller.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();
        return history;
    }
}
