/*
 * Shows a fixed help page with a preview image of the simple widget; the toolbar's back arrow and
 * the OK button both close it.
 */
package com.evrotia.darlingclock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.goclockex.R;

/**
 * How to put the clock widget on the home screen; opened from the "theme applied" page.
 */
public class AlarmWidgetHelpTwoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_help);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.widget_help_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        // One listener serves both exits, so they always behave the same.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        toolbar.setNavigationOnClickListener(close);
        findViewById(R.id.widget_help_ok).setOnClickListener(close);
        ((ImageView) findViewById(R.id.widget_help_preview)).setImageResource(R.drawable.preview_widget_simple);
    }
}
