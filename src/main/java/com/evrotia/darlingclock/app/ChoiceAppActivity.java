/*
 * Shows installed apps in a four-column grid and lets the user pick one, returning the choice
 * through the alarm event bus. launch passes a preselected app key as an extra. onCreate reads
 * that key, sets up the views and starts a loader. The AppsLoader result arrives in
 * onLoadFinished, which fills the shared apps list, creates the adapter on first load, reveals the
 * grid and hides the progress view. Tapping a cell toggles selectedKey and selectedApp together,
 * and the confirm button posts selectedApp, possibly null, before finishing.
 */
package com.evrotia.darlingclock.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppsLoader;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.goclockex.R;

import java.util.List;

public class ChoiceAppActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Intent extra key carrying the preselected app key, in the form AppsLoader.buildAppKey
     * produces.
     */
    private static String EXTRA_SELECT_APP = "select_app";
    private AppAdapter adapter;
    /**
     * Key of the highlighted app. It is set from the intent, changed by taps, and compared against
     * AppsLoader.buildAppKey for each cell.
     */
    private String selectedKey;

    private List<AppInfo> apps;
    private RecyclerView recyclerView;
    private TextView confirmButton;
    private View progressView;
    /**
     * App sent back on confirm. Only a tap sets it, so a key preselected through the intent leaves
     * it null until the user taps a cell.
     */
    private AppInfo selectedApp;


    /**
     * A null context falls back to the application context. Any non-Activity context needs
     * FLAG_ACTIVITY_NEW_TASK, because starting an activity from outside an activity requires a new
     * task.
     */
    public static void launch(Context context, String appKey) {
        if (context == null) {
            context = DarlingAlarmApp.getInstance().getApplicationContext();
        }
        Intent intent = new Intent(context, ChoiceAppActivity.class);
        intent.putExtra(EXTRA_SELECT_APP, appKey);
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent(getIntent());

        ScreenUtils.applyImmersive(getWindow());
        setContentView(R.layout.activity_alarm_select_app);
        initViews();
        // Loader id 0. initLoader reuses an existing loader across configuration changes, so
        // results reach onLoadFinished without loading again.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the key is updated here and the grid is not re-bound, so the new highlight appears
        // on the next bind.
        parseIntent(intent);
    }


    private void parseIntent(Intent intent) {
        selectedKey = intent.getStringExtra(EXTRA_SELECT_APP);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.select_app_recycler);
        confirmButton = (TextView) findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whatever is selected at click time, which is null when nothing has been
                // tapped.
                finishWithApp(selectedApp);
            }
        });
        progressView = findViewById(R.id.process);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs on every finish path, both back and confirm.
        overridePendingTransition(R.anim.fade_in, R.anim.right_drag_out_animte);
    }

    @Override
    public Loader<List<AppInfo>> onCreateLoader(int id, Bundle args) {
        return new AppsLoader(this);
    }

    private void finishWithApp(AppInfo appInfo) {
        // The chosen app travels as the only element of the Object array. finish follows at once,
        // so listeners get the event while this activity is closing.
        AlarmEventBus.getInstance().post(-3, this, 7, -1, new Object[]{appInfo});
        finish();
    }


    /**
     * Reads the activity's apps list and selection fields directly, so any change to them shows
     * after notifyDataSetChanged.
     */
    class AppAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public AppViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View rootView = inflater.inflate(R.layout.app_item_layout, parent, false);
            return new AppViewHolder(rootView);
        }

        public void bindItem(AppViewHolder holder, int position) {
            final AppInfo app = getApp(position);
            if (app != null && holder != null) {
                holder.labelView.setText(app.label);
                holder.iconView.setImageDrawable(app.getIcon());

                boolean isSelected = false;
                // A cell is highlighted when its built key equals selectedKey. A null selectedKey
                // highlights nothing.
                if (selectedKey != null && AppsLoader.buildAppKey(app.packageName, app.activityName).equals(selectedKey)) {
                    isSelected = true;
                }
                holder.maskView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);


                // Tapping the highlighted app clears the selection, and tapping any other app
                // moves the selection there. The whole grid is refreshed so that the old cell's
                // mask hides.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String key = AppsLoader.buildAppKey(app.packageName, app.activityName);
                        // An empty key counts as no selection, so a tap on any app then selects
                        // it.
                        if (selectedKey != null && !selectedKey.isEmpty()
                                && selectedKey.equals(key)) {
                            selectedKey = null;
                            selectedApp = null;
                        } else {
                            selectedKey = key;
                            selectedApp = app;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        private AppInfo getApp(int position) {
            // Relies on RecyclerView asking only for positions below getItemCount, which matches
            // apps.size().
            return apps == null ? null : apps.get(position);
        }

        @Override
        public int getItemCount() {
            return apps == null ? 0 : apps.size();
        }


        class AppViewHolder extends RecyclerView.ViewHolder {

            private View rootView;
            private TextView labelView;

            private ImageView iconView;
            private ImageView maskView;

            public AppViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                labelView = (TextView) itemView.findViewById(R.id.app_name);
                iconView = (ImageView) itemView.findViewById(R.id.app_icon);
                maskView = (ImageView) itemView.findViewById(R.id.app_mask);
                // The mask starts hidden. bindItem sets its visibility on every bind because
                // holders are recycled.
                maskView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on every loader delivery. The adapter and four-column layout are created once, and
     * later loads just swap the list and refresh.
     */
    public void onAppsLoaded(Loader<List<AppInfo>> loader, List<AppInfo> data) {
        apps = data;
        if (adapter == null) {
            adapter = new AppAdapter();
            recyclerView.setAdapter(adapter);
            GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 4);
            recyclerView.setLayoutManager(layoutManager);
        }
        // A grid that is INVISIBLE fades in over 1000 ms. Once it is VISIBLE, later loads skip the
        // fade.
        if(recyclerView.getVisibility() == View.INVISIBLE){
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.startAnimation(animation);

        }
        progressView.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The callbacks are raw-typed, so the data is cast. onCreateLoader returns a Loader of
        // List<AppInfo>.
        onAppsLoaded(loader, (List<AppInfo>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
