/*
 * Shows the activity_full_screen layout and nothing more; it reads no extras and holds no state.
 */
package com.selnoto.sd1.promosi.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.selnoto.sd1.promosi.R;

public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
    }
}
