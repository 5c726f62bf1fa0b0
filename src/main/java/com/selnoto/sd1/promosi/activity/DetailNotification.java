/*
 * Shows one notification on its own screen. Four string extras are read once in onCreate: title,
 * body and status go straight into labels, and url decides whether an image view is shown and
 * loaded through Glide. The toolbar's Up arrow closes the screen. Nothing is refreshed after
 * creation, so a new notification needs a new launch of this activity.
 */
package com.selnoto.sd1.promosi.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.selnoto.sd1.promosi.R;

/**
 * Shows one notification from the extras title, body, url (an image address, may be empty) and
 * status, as NotificationFragment passes them.
 */
public class DetailNotification extends AppCompatActivity {

    Toolbar toolbar;
    TextView txt_title, txt_body, txt_status;
    ImageView img_notification;
    String title, body, url, status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_notification);

        toolbar = (Toolbar) findViewById(R.id.toolbar_detail_notification);
        setSupportActionBar(toolbar);
        ActionBar userActionBar = getSupportActionBar();
        userActionBar.setHomeButtonEnabled(true);
        userActionBar.setDisplayHomeAsUpEnabled(true);
        userActionBar.setTitle("Notifikasi");

        txt_title = (TextView) findViewById(R.id.txt_title_notification);
        txt_body = (TextView) findViewById(R.id.txt_body_notification);
        txt_status = (TextView) findViewById(R.id.txt_status_notification);
        img_notification = (ImageView) findViewById(R.id.img_notification);

        // getStringExtra gives null for a missing extra. TextView.setText(null) shows an empty
        // label, so an absent title, body or status leaves a blank line rather than failing.
        title = getIntent().getStringExtra("title");
        body = getIntent().getStringExtra("body");
        url = getIntent().getStringExtra("url");
        status = getIntent().getStringExtra("status");

        txt_title.setText(title);
        txt_body.setText(body);
        txt_status.setText(status);

        // The image is shown only when the notification has an image address.
        if (url != null && !url.equals("")) {
            img_notification.setVisibility(View.VISIBLE);
            // The gallery icon shows while the image loads, and noimage replaces it if the load
            // fails, for example for an unreachable address. The view must be made VISIBLE first
            // because it may have been hidden.
            Glide.with(this).load(url).placeholder(R.drawable.ic_menu_gallery).error(R.drawable.noimage).into(img_notification);
        } else {
            // GONE rather than INVISIBLE, so a notification without an image takes no space for it
            // and the text moves up. A null url and an empty url both land here.
            img_notification.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
