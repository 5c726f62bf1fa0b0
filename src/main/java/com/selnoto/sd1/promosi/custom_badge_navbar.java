/*
 * Activity that only sets the custom navbar badge layout as its content when it is created.
 */
package com.selnoto.sd1.promosi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class custom_badge_navbar extends AppCompatActivity {

    private TextView txt_badge;
    private Activity HomActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_icon_badge_layout_navbar);
    }
}
