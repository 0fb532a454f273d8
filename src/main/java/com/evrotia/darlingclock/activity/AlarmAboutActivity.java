/*
 * Sets up the about screen. It shows a toolbar whose back icon closes the page and a version line
 * filled from the installed version name. It also has a rate row that opens the app's store page.
 */
package com.evrotia.darlingclock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

/**
 * The about page of the settings: the app's name and version, and a link to its store page.
 */
public class AlarmAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title, its colour and the back icon are set in code, the same way on every settings
        // page here.
        toolbar.setTitle(R.string.about_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.about_version)).setText(
                getString(R.string.about_version, AlarmUtils.getVersionName(this)));
        // The store page is found by this app's own package name, so it follows the package the
        // build is installed under.
        findViewById(R.id.about_rate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmUtils.openMarketPage(AlarmAboutActivity.this, getPackageName());
            }
        });
    }
}
