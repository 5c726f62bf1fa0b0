/*
 * Tests the other-promotions list and the leaflet screens for member 1001, logged in through
 * HomeActivityTest.startHome. The list tests open the promosi_lainnya drawer entry, wait for its
 * adapter and tap a row to capture the LeafletActivity intent. That activity's pager fills the
 * static customswip_leaflet.datagambar with page URLs and opens ZoomImageActivity on a tap.
 * LeafletFragment and FullPagerActivity are checked by taking the bitmap at each adapter position
 * and comparing the set in assertLeaflets, and calculateInSampleSize is called directly with
 * chosen option sizes.
 */
package com.selnoto.sd1.promosi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.selnoto.sd1.promosi.CustomListViewAdapter;
import com.selnoto.sd1.promosi.ImageAdapter;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.TestSupport;
import com.selnoto.sd1.promosi.customswip_leaflet;
import com.selnoto.sd1.promosi.fragment.LeafletFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Other promotions and the leaflet screens, for member 1001 of branch 01 (seed: leaflets 1-4, the 4th not uploaded). */
@RunWith(RobolectricTestRunner.class)
public class LeafletsTest {


    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void otherPromotionsListTheBranchLeafletPromotionsAndATapOpensItsLeaflets() {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        ListView list = otherPromotions(home);
        // visibleTexts returns the texts of the shown rows, so both the number and the order of
        // the two promotions are checked.
        assertEquals(Arrays.asList("Katalog Mingguan", "Promo Gajian"), TestSupport.visibleTexts(list));
        Intent next = tap(home, list, 1);
        assertEquals(LeafletActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Promo Gajian", next.getStringExtra("PromoName"));
        // Row 1 is the second promotion, whose PromoID extra is the string "2".
        assertEquals("2", next.getStringExtra("PromoID"));
    }

    @Test
    public void leafletActivityShowsAPagePerLeafletAndATapZoomsThatPage() {
        HomeActivity home = HomeActivityTest.startHome("1001", "rahasia1");
        LeafletActivity leaflets = TestSupport.start(LeafletActivity.class, tap(home, otherPromotions(home), 0));
        assertEquals("Katalog Mingguan", leaflets.getSupportActionBar().getTitle());
        final ViewPager pager = (ViewPager) leaflets.findViewById(R.id.viewpager_leaflet);
        // ViewPager's default offscreen limit of one page keeps both pages of a two-page adapter
        // as children, so getChildAt(0) and getChildAt(1) below both exist.
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter() instanceof customswip_leaflet && pager.getChildCount() == 2));
        String img = TestSupport.API.baseUrl() + "/img/leaflet/01/";
        // datagambar is static, so it is read straight from the class. Each URL is the base, then
        // /img/leaflet/01/, then the file name.
        assertEquals(Arrays.asList(img + "mingguan-1.bmp", img + "mingguan-2.bmp"), customswip_leaflet.datagambar);
        final ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.swip_image_view);
        final ImageView second = (ImageView) pager.getChildAt(1).findViewById(R.id.swip_image_view);
        // Both pages must finish loading before the tap, so that a fetched image, not a
        // placeholder, is what gets clicked.
        assertTrue(TestSupport.waitFor(() -> fetched(first) && fetched(second)));

        second.performClick();
        Intent next = TestSupport.nextStarted(leaflets);
        assertEquals(ZoomImageActivity.class.getName(), next.getComponent().getClassName());
        // The "url" extra carries the tapped page index, 1 here, as an int, not a URL string.
        assertEquals(1, next.getIntExtra("url", -1));
        final ImageView zoom = (ImageView) TestSupport.start(ZoomImageActivity.class, next).findViewById(R.id.img_zoom);
        assertTrue(TestSupport.waitFor(() -> fetched(zoom)));
    }

    @Test
    public void leafletFragmentShowsABitmapAndADotPerLeafletAndNoimageForAMissingOne() {
        HomeActivityTest.startHome("1001", "rahasia1");
        // A plain AppCompatActivity with the activity_home layout gives the fragment its
        // R.id.frame container without starting HomeActivity. commitNow attaches it at once, so
        // getView is non-null on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setContentView(R.layout.activity_home);
        LeafletFragment fragment = new LeafletFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.frame, fragment).commitNow();
        final Gallery gallery = (Gallery) fragment.getView().findViewById(R.id.gallery);
        assertTrue(TestSupport.waitFor(() -> gallery.getAdapter() instanceof ImageAdapter));
        Bitmap[] shown = new Bitmap[gallery.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            // getView is called with a null convertView so every position builds its own ImageView
            // and bitmap.
            shown[i] = bitmap((ImageView) gallery.getAdapter().getView(i, null, gallery));
        }
        assertLeaflets(shown);

        gallery.setSelection(2);
        TestSupport.waitFor(() -> true);
        LinearLayout dots = (LinearLayout) fragment.getView().findViewById(R.id.image_count);
        // There is one dot per leaflet, four in all, counting the leaflet shown as noimage.
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            // Only the dot at the selected position 2 takes ColorSuperLight, and every other dot
            // stays ColorDark.
            int color = host.getResources().getColor(i == 2 ? R.color.ColorSuperLight : R.color.ColorDark);
            assertEquals(color, ((TextView) dots.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void fullPagerOpensOnTheGivenPageAndShowsEachLeaflet() {
        HomeActivityTest.startHome("1001", "rahasia1");
        FullPagerActivity full = TestSupport.start(FullPagerActivity.class, new Intent().putExtra("id", 2));
        final ViewPager pager = (ViewPager) full.findViewById(R.id.pager);
        assertTrue(TestSupport.waitFor(() -> pager.getAdapter() != null));
        // The "id" extra of 2 makes the pager open on page 2 rather than page 0.
        assertEquals(2, pager.getCurrentItem());
        Bitmap[] shown = new Bitmap[pager.getAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) {
            // Each page is instantiated into a throwaway FrameLayout. The cast assumes the adapter
            // returns the ImageView itself.
            shown[i] = bitmap((ImageView) pager.getAdapter().instantiateItem(new FrameLayout(full), i));
        }
        assertLeaflets(shown);
    }

    @Test
    public void sampleSizeHalvesOnlyWhileBothHalvesStayAboveTheRequest() {
        LeafletFragment fragment = new LeafletFragment();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1144;
        options.outHeight = 800;
        // With a 1144 by 800 source and a 286 by 200 request, the halves are 572 and 400, both
        // above the request, giving 2. Dividing them by 2 leaves exactly 286 and 200, which is not
        // above, so the size stays 2.
        assertEquals(2, fragment.calculateInSampleSize(options, 286, 200));
        options.outHeight = 100;
        // With height 100 the half is 50, already below 200, so no halving happens and the size
        // stays 1.
        assertEquals(1, fragment.calculateInSampleSize(options, 286, 200));
    }

    private static ListView otherPromotions(HomeActivity home) {
        HomeActivityTest.select(home, R.id.nav_promo_lainnya);
        final ListView list = (ListView) HomeActivityTest.shown(home, "promosi_lainnya").getView()
                .findViewById(R.id.lv_promosi_lainnya);
        // Waits for rows as well as the adapter, since tap reads getChildAt(row) and would get
        // null on an empty list.
        assertTrue(TestSupport.waitFor(() -> list.getAdapter() instanceof CustomListViewAdapter && list.getChildCount() > 0));
        return list;
    }

    private static Intent tap(HomeActivity home, ListView list, int row) {
        // The row index serves as both position and id, which matches the list here, whose PromoID
        // for row 1 is "2".
        list.performItemClick(list.getChildAt(row), row, row);
        return TestSupport.nextStarted(home);
    }

    /** Whether the view shows an image that Glide fetched (not its placeholder or error image). */
    private static boolean fetched(ImageView view) {
        Drawable d = view.getDrawable();
        return d instanceof GlideBitmapDrawable
                || d instanceof TransitionDrawable && ((TransitionDrawable) d).getDrawable(1) instanceof GlideBitmapDrawable;
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Leaflets 1-3 in their seed colours, then the noimage placeholder for leaflet 4. */
    private static void assertLeaflets(Bitmap[] shown) {
        // sameAs compares size, config and pixels, so the missing leaflet must be exactly the
        // decoded noimage drawable.
        Bitmap noimage = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.noimage);
        assertEquals(4, shown.length);
        // The first pixel of each page identifies its seed image, so pages 1 to 3 must appear in
        // seed order.
        assertEquals(0xffd32f2f, shown[0].getPixel(0, 0));
        assertEquals(0xff1976d2, shown[1].getPixel(0, 0));
        assertEquals(0xff388e3c, shown[2].getPixel(0, 0));
        assertTrue(noimage.sameAs(shown[3]));
    }
}
