/*
 * Builds the About screen: a toolbar with an Up arrow and a fixed title, and two labels that
 * onCreate fills once, with the app name resource and the installed version name from the package
 * manager. Pressing Up closes the screen.
 */
package com.selnoto.sd1.promosi.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.selnoto.sd1.promosi.R;

/**
 * Shows the application name and the installed version name.
 */
public class AboutActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView txt_app_name, txt_version;
    String version_apps = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        toolbar = (Toolbar) findViewById(R.id.toolbar_about);
        setSupportActionBar(toolbar);
        ActionBar userActionBar = getSupportActionBar();
        userActionBar.setHomeButtonEnabled(true);
        userActionBar.setDisplayHomeAsUpEnabled(true);
        userActionBar.setTitle("Tentang Aplikasi");

        txt_app_name = (TextView) findViewById(R.id.txt_app_name);
        txt_version = (TextView) findViewById(R.id.txt_version);

        try {
            // Asks the package manager about this app's own package; flags 0 asks for no extra
            // sections. If the lookup throws, version_apps keeps its initial empty string, so the
            // label reads "Versi " with nothing after it.
            version_apps = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        txt_app_name.setText(getString(R.string.app_name));
        txt_version.setText("Versi " + version_apps);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // finish() only schedules the close. The call still falls through to super, so any
            // other menu handling stays unchanged.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
