package com.evrotia.darlingclock.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.adapter.TabPagerAdapter;
import com.evrotia.darlingclock.schedule.AlarmLoader;
import com.evrotia.goclockex.R;

/**
 * The matches of one sport (league), opened from its tile on the add page: two tabs, the
 * recommended matches to set MATCH alarms for and the teams (each opens its fixtures).
 */
public class AlarmSportsManagerActivity extends AppCompatActivity {

    private static final String EXTRA_SPORT_ID = "para_sport_id";
    private static final String EXTRA_SPORT_TITLE = "para_sport_title";

    private int sportId;

    public static Intent createIntent(int sportId, String title) {
        Intent intent = new Intent();
        // The component is named from the app's package, so the intent can be built without a
        // Context; the caller starts it.
        intent.setComponent(new ComponentName(DarlingAlarmApp.getInstance().getPackageName(),
                AlarmSportsManagerActivity.class.getName()));
        intent.putExtra(EXTRA_SPORT_ID, sportId);
        intent.putExtra(EXTRA_SPORT_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sports_manager);
        // Without the extra the sport id is 0.
        sportId = getIntent().getIntExtra(EXTRA_SPORT_ID, 0);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title passed by the caller goes to AlarmLoader together with the sport id.
        toolbar.setTitle(AlarmLoader.getSportsTitle(sportId, getIntent().getStringExtra(EXTRA_SPORT_TITLE)));
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewPager viewPager = (ViewPager) findViewById(R.id.sports_viewpager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.sports_tabs)).setupWithViewPager(viewPager);
    }

    /**
     * The sport (league virtual id) whose teams are listed.
     */
    public int getSportsType() {
        // Returns the same value as getSportId; both come from the intent extra.
        return sportId;
    }

    /**
     * The sport id passed on to a team's fixtures page.
     */
    public int getSportId() {
        return sportId;
    }

    /**
     * This activity itself, handed out as a Context.
     */
    public Context getAlarmContext() {
        return this;
    }
}
