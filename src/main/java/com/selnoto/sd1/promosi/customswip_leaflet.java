/*
 * Page adapter for a ViewPager whose pages are the entries of the static datagambar list, each
 * loaded into its page with Glide. Because datagambar and imageResourceBitmap are static, every
 * instance and any other class reading them share one list and one array. The two-argument
 * constructor therefore replaces the list for all of them. Tapping a page opens ZoomImageActivity
 * with that page's position.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.selnoto.sd1.promosi.activity.ZoomImageActivity;

import java.util.ArrayList;

public class customswip_leaflet extends PagerAdapter {

    public ImageView imageView;
    private ImageView imageView2;
    private int [] imageResource = {R.drawable.kartu_merah, R.drawable.kartu_biru, R.drawable.bg2, R.drawable.bg3};
    private String[] imageResource2;

    Bitmap [] bitmapList;

    Bitmap myBitmap;

    public static Bitmap[] imageResourceBitmap;
    /**
     * Shared by all instances; the one-argument constructor leaves in place whatever list was last
     * set here.
     */
    public static ArrayList datagambar = new ArrayList();

    private Context ctx;
    private LayoutInflater layoutInflater;
    float height, width; //set to actual image width and height.
    private float scale = 1f;
    ScaleGestureDetector scaleGestureDetector;

    public customswip_leaflet(Context ctx){
        this.ctx = ctx;
    }

    public customswip_leaflet(Context ctx, ArrayList datagambar1){
        this.ctx = ctx;
        datagambar = datagambar1;
    }
    @Override
    public int getCount() {
        // The page count is the shared list's size, so a list replaced through another instance
        // changes this adapter's count too.
        return datagambar.size();
    }

    public String[] getImageResource2() {
        return imageResource2;
    }

    public void setImageResource2(String[] imageResource2) {
        this.imageResource2 = imageResource2;
    }

    public Bitmap[] getImageResourceBitmap() {
        return imageResourceBitmap;
    }

    public Bitmap getImageResourceBitmap(int position) {
        // Needs an array set beforehand through the setter, and a position within that array's
        // length.
        return imageResourceBitmap[position];
    }

    public void setImageResourceBitmap(Bitmap[] imageResourceBitmap) {
        customswip_leaflet.imageResourceBitmap = imageResourceBitmap;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.activity_custom_swip, container, false);
        imageView = (ImageView)v.findViewById(R.id.swip_image_view);

        // Each list element is passed to Glide as it is, so it must be something Glide can load,
        // such as a URL string.
        Glide.with(ctx).load(datagambar.get(position)).placeholder(R.drawable.ic_menu_gallery).error(R.drawable.ic_menu_gallery).crossFade().into(imageView);

        container.addView(v);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ZoomImageActivity.class);
                // The extra named url carries the page position as an int, so the receiving
                // activity must read it as an int index.
                intent.putExtra("url", position);
                v.getContext().startActivity(intent);
                Log.d("posisi", String.valueOf(position));
            }
        });

        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

    }
}
