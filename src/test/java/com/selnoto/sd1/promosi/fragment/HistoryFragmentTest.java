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
        HomeActivityTest.startHome("1001", "rahasia1");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HistoryFragment history = new HistoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, history).commitNow();

        final TextView total = (TextView) history.getView().findViewById(R.id.txtTotal);
        assertTrue(TestSupport.waitFor(() -> total.length() > 0));
        assertEquals("Total: Rp174.500,00", total.getText().toString());
        assertEquals("Tanggal: 2024-03-08 17:30:00",
                ((TextView) history.getView().findViewById(R.id.txtDateShop)).getText().toString());
        ListView list = (ListView) history.getView().findViewById(R.id.lv_history);
        ListAdapter rows = list.getAdapter();
        assertEquals(3, rows.getCount());
        assertEquals(Arrays.asList("GULA PASIR 1KG", "3", "Rp46.500,00"),
                TestSupport.visibleTexts(rows.getView(1, null, list)));
    }
}
