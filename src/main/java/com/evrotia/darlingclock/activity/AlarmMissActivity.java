/*
 * Lists the missed-alarm records kept by the MissedAlarmManager singleton, with an empty view in
 * place of the list when there are none. onCreate sets up the toolbar, the RecyclerView and the
 * clear button. refresh copies the manager's current records into the adapter and shows or hides
 * the empty view. It runs on every onResume and right after a clear, so the list always matches
 * the manager when the screen comes back into view.
 */
package com.evrotia.darlingclock.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.evrotia.darlingclock.Manager.MissedAlarmManager;
import com.evrotia.darlingclock.adapter.AlarmMissRecyclerViewAdapter;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * The alarms that rang unanswered (MissedAlarmManager), opened from the missed-alarm
 * notification; clearing them also removes the notification.
 */
public class AlarmMissActivity extends AppCompatActivity {

    /**
     * Created in onCreate and refilled by refresh; refresh needs both this and emptyView to be
     * set, which the onCreate-before-onResume order guarantees.
     */
    private AlarmMissRecyclerViewAdapter adapter;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_miss);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.miss_alarm_screen_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.miss_alarm_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AlarmMissRecyclerViewAdapter(this);
        recyclerView.setAdapter(adapter);
        emptyView = findViewById(R.id.miss_alarm_empty);
        findViewById(R.id.miss_alarm_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing is followed by an immediate refresh so the emptied list and the empty
                // view appear at once, not on the next resume.
                MissedAlarmManager.getInstance().clearMissedAlarms();
                refresh();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    private void refresh() {
        // The result is used without a null check, so this code relies on getMissedAlarms
        // returning a list, possibly empty.
        List<MissedAlarmManager.MissedAlarmRecord> records = MissedAlarmManager.getInstance().getMissedAlarms();
        adapter.setAlarms(records);
        // The whole list is redrawn because no per-item change is worked out.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
