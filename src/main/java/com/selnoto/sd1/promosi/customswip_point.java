/*
 * Page adapter for a ViewPager that shows one remote image for each entry of a URL array, using
 * the point page layout. getCount follows the array, which setImageResource2 can replace.
 * instantiateItem inflates a page, loads the URL with Glide, adds the page to the container and
 * returns it as its key. destroyItem removes that same view when the pager drops the page.
 */
package com.selnoto.sd1.promosi;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

public class customswip_point extends PagerAdapter {

    public ImageView imageView;
    private ImageView imageView2;
    private int [] imageResource = {R.drawable.kartu_merah, R.drawable.kartu_biru, R.drawable.bg2, R.drawable.bg3};
    private String[] imageResource2 = {
            "https://media.promo.example/api/public/img/point/POINJUN1.jpg"
    };
    private Context ctx;
    private LayoutInflater layoutInflater;
    float height, width; //set to actual image width and height.
    private float scale = 1f;
    ScaleGestureDetector scaleGestureDetector;

    public customswip_point(Context ctx){
        this.ctx = ctx;
    }
    @Override
    public int getCount() {
        // Replacing the array changes this count, and the pager needs notifyDataSetChanged to
        // notice.
        return getImageResource2().length;
    }

    public String[] getImageResource2() {
        return imageResource2;
    }

    public void setImageResource2(String[] imageResource2) {
        this.imageResource2 = imageResource2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.activity_custom_swip_poin, container, false);
        imageView = (ImageView)v.findViewById(R.id.swip_image_view_poin);

        // The placeholder drawable shows while the image loads, and the same drawable stays if the
        // load fails.
        Glide.with(ctx).load(imageResource2[position]).placeholder(R.drawable.ic_menu_gallery).error(R.drawable.ic_menu_gallery).crossFade().into(imageView);

        container.addView(v);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("posisi", String.valueOf(position));
            }
        });

        return v;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The key returned by instantiateItem is the page view itself, so it can be removed from
        // the container directly.
        container.removeView((View) object);
    }
}
