/*
 * Opens the loyalty entry from HomeActivity's drawer and checks that the fragment shown is
 * InfoPencapaianLoyalti. It then checks that its pager uses customSwip and that a page with
 * swip_image_view eventually appears.
 */
package com.selnoto.sd1.promosi.fragment;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.activity.HomeActivity;
import com.selnoto.sd1.promosi.activity.HomeActivityTest;
import com.selnoto.sd1.promosi.customSwip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPencapaianLoyaltiTest {

    @Test
    public void mmLoyaltyEntryShowsTheLoyaltyPages() {
        TestSupport.reset();
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        HomeActivityTest.select(home, R.id.nav_loyalti);
        Fragment f = HomeActivityTest.shown(home, "loyalti");
        assertTrue(f instanceof InfoPencapaianLoyalti);
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager_loyalti);
        assertTrue(pager.getAdapter() instanceof customSwip);
        // Pages appear only after the adapter has loaded, so the test waits for one of them.
        assertTrue(TestSupport.waitFor(() -> pager.findViewById(R.id.swip_image_view) != null));
    }
}
