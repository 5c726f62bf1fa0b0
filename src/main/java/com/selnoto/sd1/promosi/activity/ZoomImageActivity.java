package com.selnoto.sd1.promosi.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.selnoto.sd1.promosi.R;
import com.selnoto.sd1.promosi.customswip_leaflet;

/**
 * Shows one leaflet full screen. The "url" extra is the page position (an int) in
 * customswip_leaflet.datagambar, the list of the pager that started this screen.
 */
public class ZoomImageActivity extends AppCompatActivity {

    ImageView img_zoom;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image);

        img_zoom = (ImageView) findViewById(R.id.img_zoom);

        // Defaults to 0, the first page, when the extra is missing.
        position = getIntent().getIntExtra("url", 0);
        // The list is static and shared with the pager; get throws when position is not below its
        // current size.
        String url = String.valueOf(customswip_leaflet.datagambar.get(position));

        Glide.with(this).load(url).placeholder(R.drawable.ic_menu_gallery).error(R.drawable.ic_menu_gallery).into(img_zoom);
    }
}
