/*
 * Lists custom ringtones together with built-in ones in a vertical list that has a delete edit
 * mode. refreshThemes reloads ThemeInfo2 entries from ThemeShopManager on a task thread and
 * appends the built-in ringtones. On the main thread it stores each entry's duration in seconds
 * into path and hands the list to the RingtoneAdapter. When the adapter requests edit mode, the
 * delete button slides in and the tab bar hides. After a confirmed delete, the selected files are
 * removed, the list reloads and buildRingtoneList slides the button back out. updateNetworkState
 * switches between the progress view, the list and the empty or no-network layout.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.RippleTextView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.adapter.RingtoneAdapter;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义铃声集合
 */
public class RingtoneSetFragment extends RingtoneListFragment implements RingtoneAdapter.EditModeListener {
    private static final String TAG2 = RingtoneSetFragment.class.getName();

    private WeakReference<ThemeShopManager.ShopListener> selfRef2 = new WeakReference<ThemeShopManager.ShopListener>(this);
    private Map<AlarmGroupBean, Boolean> selectionMap = new HashMap<>();
    private RelativeLayout ringtoneSetLayout2;
    private LinearLayout ringtoneContentLayout2;
    private View noAlarmView2;
    private RingtoneAdapter ringtoneAdapter;
    private List<ThemeInfo2> themes;

    private LayoutInflater inflater2 = null;
    private boolean isEditing = false;
    private boolean deleteShown = false;
    private Runnable loadRunnable;
    private Runnable applyRunnable;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast to ViewGroup because the ringtone-set content is added into this root below.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        ((RelativeLayout.LayoutParams) recyclerView.getLayoutParams()).setMargins(DrawUtils.dip2px(0), DrawUtils.dip2px(0), DrawUtils.dip2px(0), 0);

        LayoutInflater mInflate = inflater;
        // Inflated without a parent, then attached to root further down.
        View contentView = mInflate.inflate(R.layout.layout_set_ringtype, null);
        ringtoneSetLayout2 = (RelativeLayout) contentView.findViewById(R.id.ringtone_set_layout);
        ringtoneContentLayout2 = (LinearLayout) contentView.findViewById(R.id.ringtone_set_content_layout);
        // Fills the deleteButton field used by onEditModeRequested and buildRingtoneList to slide
        // the button in and out.
        deleteButton = (RippleTextView) contentView.findViewById(R.id.ringtone_delete);
        // Opaque grey ripple on the delete button.
        deleteButton.getEffect().setColor(0xFF888888);
        noAlarmView2 = contentView.findViewById(R.id.ringtone_detail_no_alarm);
        root.addView(contentView);
        // Runs only after the content views exist, because the load's apply step updates the
        // adapter and the status views.
        refreshThemes();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null == adapter) {
                    return;
                }
                final List<ThemeInfo2> ringtones = ((RingtoneAdapter) adapter).getRingtones();
                // Selected items are list indices kept as strings; "2", for example, refers to the
                // third entry of getRingtones(). With an empty selection no dialog is shown.
                final List<String> selectedItems = ((RingtoneAdapter) adapter).getSelectedItems();
                if (selectedItems.size() == 0) {
                    return;
                }
                showDeleteConfirm(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int i) {
                        for (String s : selectedItems) {
                            // Each selected index is parsed back to an int to find its entry in
                            // the same list the selection refers to.
                            ThemeInfo2 info = ringtones.get(Integer.parseInt(s));
                            if (info != null) {
                                // The ringtone file on disk is named after the entry's versionCode
                                // inside themeDir.
                                FileUtils.deleteFile(FileUtils.themeDir + File.separator + info.versionCode);
                                // One statistics event per deleted entry, carrying its name.
                                StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()).uploadEventWithExtra("c000_pr_ring_de", "",
                                        "", "", info.name);
                            }
                        }
                        // The dialog closes first and the stale selection is cleared before
                        // reloading. Then buildRingtoneList slides the delete button out and
                        // restores the tab bar, which ends edit mode.
                        dialog.dismiss();
                        ((RingtoneAdapter) adapter).clearSelection();
                        refreshThemes();
                        buildRingtoneList();
                    }
                });
            }
        });
        deleteShown = false;
        return root;

    }

    /**
     * Cancel also reloads and calls buildRingtoneList, so either dialog button leaves edit mode.
     */
    public void showDeleteConfirm(Context context, DialogInterface.OnClickListener okListener) {
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        builder.setContent(context.getResources().getString(R.string.sure_to_delete));
        builder.setTitle(context.getString(R.string.dialog_delete_title));
        builder.setOkButton(context.getString(R.string.dialog_delete_sure), okListener);
        builder.setCancelButton(context
                .getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                refreshThemes();
                buildRingtoneList();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        return manager;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //其实就是恢复主题列表，刷新适配器
    @Override
    public void refreshThemes() {
        // The progress view is looked up once and shown while the reload runs; updateNetworkState
        // hides it again.
        if (processView == null && rootView != null) {
            processView = rootView.findViewById(R.id.process_layout);
        }
        if (processView != null) {
            processView.setVisibility(View.VISIBLE);
        }
        loadRunnable = new Runnable() {
            @Override
            public void run() {
                loadRunnable = null;
                // Runs on the task thread; built-in ringtones are appended to the shop list before
                // returning to the main thread.
                final List<ThemeInfo2> loaded = ThemeShopManager.getInstance().reloadThemes();
                final List<ThemeInfo2> builtinAppliedThemes = AlarmUtils.appendBuiltinRingtones(getContext(), loaded);
                applyRunnable = new Runnable() {
                    @Override
                    public void run() {
                        applyRunnable = null;
                        // The fragment may have been detached while loading; returning early
                        // avoids using a null Context below.
                        if (getActivity() == null) {
                            return;
                        }
                        themes = builtinAppliedThemes;
                        for (ThemeInfo2 themeInfo2 : themes) {
                            if (themeInfo2.iconPath != null) {
                                // Only entries with an iconPath are measured, using it as the
                                // audio URI. path receives whole seconds as a string: 95500 ms
                                // becomes "95".
                                int length = AlarmPlayer.getInstance(getContext()).measureDuration(Uri.parse(themeInfo2.iconPath));
                                themeInfo2.path = length / 1000 + "";
                            }
                        }
                        ((RingtoneAdapter) adapter).setViewType(2);
                        ((RingtoneAdapter) adapter).setRingtones(themes);
                        // Notifies the adapter and then calls showStatus(1), which reveals the
                        // list and hides the progress and empty layouts.
                        notifyDataChanged();
                        showStatus(1);
                    }
                };
                DarlingAlarmApp.postToMainThread(applyRunnable);
            }
        };
        DarlingAlarmApp.postToTaskThread(loadRunnable);
    }


    @Override
    public ThemeBaseFragment.ThemeBaseAdapter createAdapter() {
        // Turning off change animations stops items from cross-fading when they are updated in
        // place. This applies only if the RecyclerView already exists when the adapter is created.
        if (recyclerView != null && recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The adapter starts with an empty list; refreshThemes later supplies the loaded list
        // through setRingtones.
        themes = new ArrayList<>();
        ringtoneAdapter = new RingtoneAdapter(getActivity(), themes, 2);
        ringtoneAdapter.setEditModeListener(this);
        ringtoneAdapter.setRingtoneApplyListener(new RingtoneAdapter.RingtoneApplyListener() {
            @Override
            public void onApply(int index) {
                // Forwards the tapped index to onItemSelected, inherited from the parent fragment.
                onItemSelected(index);
            }
        });
        return ringtoneAdapter;
    }


    @Override
    public void finishActivity() {
        // When the adapter is in view type 3, back reloads the list, restores the tab bar,
        // refreshes the "mine" fragment and slides the delete button out instead of finishing. The
        // casts require the host to be an AlarmShopManagerActivity.
        if (((RingtoneAdapter) adapter).getViewType() == 3) {
            refreshThemes();
            ((AlarmShopManagerActivity) getActivity()).showTabBar();
            ((AlarmShopManagerActivity) getActivity()).refreshMineFragment();
            buildRingtoneList();
        } else {
            super.finishActivity();
            ((AlarmShopManagerActivity) getActivity()).refreshMineFragment();
        }
    }

    private void showStatus(final int status) {
        // Status views may only be changed on the main thread, so a call from any other thread is
        // posted there.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateNetworkState(status);
                }
            });

        } else {
            updateNetworkState(status);
        }
    }

    /**
     * Status views are looked up lazily in updateNetworkState; a null abnormalImage2 triggers the
     * lookup of the whole group.
     */
    ImageView abnormalImage2 = null;
    TextView retryView = null;
    TextView noMoreView2 = null;
    View processView = null;
    ViewGroup emptyLayout2 = null;
    RippleTextView deleteButton = null;

    /**
     * Status 0 shows the no-network layout, 1 shows the list and 2 shows the empty-ringtone
     * layout. The progress view is hidden first for every status, so any other value only hides
     * it.
     */
    private void updateNetworkState(int status) {
        if (getActivity() == null) {
            return;
        }
        LogUtils2.log("ThemeData", "网络界面的状态刷新=" + status);
        if (abnormalImage2 == null && rootView != null) {
            abnormalImage2 = (ImageView) rootView.findViewById(R.id.theme_abnormal_Imageview);
            retryView = (TextView) rootView.findViewById(R.id.theme_retry);
            emptyLayout2 = (ViewGroup) rootView.findViewById(R.id.theme_empty_layout);
            noMoreView2 = (TextView) rootView.findViewById(R.id.theme_no_more_resources);
            processView = rootView.findViewById(R.id.process_layout);
            // Retry re-runs the full load.
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshThemes();
                }
            });

        }
        if (processView != null) {
            processView.setVisibility(View.GONE);
        }

        switch (status) {
            case 0:
                if (emptyLayout2 == null) {
                    return;
                }
                emptyLayout2.setVisibility(View.VISIBLE);
                abnormalImage2.setImageDrawable(getResources().getDrawable(R.drawable.pic_nonetwork));
                retryView.setVisibility(View.GONE);
                noMoreView2.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                noMoreView2.setVisibility(View.VISIBLE);
                noMoreView2.setText(getResources().getString(R.string.theme_no_netowork));
                break;
            case 1:
                emptyLayout2.setVisibility(View.GONE);
                processView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 2://加载数据无结果
                if (emptyLayout2 == null) {
                    return;
                }
                emptyLayout2.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                noMoreView2.setVisibility(View.VISIBLE);
                noMoreView2.setText(getResources().getString(R.string.theme_no_more));
                abnormalImage2.setImageDrawable(getResources().getDrawable(R.drawable.pic_empty_rington));
                recyclerView.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void notifyDataChanged() {
        if (adapter == null) {
            return;
        }
        // Same main-thread rule as showStatus: notifications from other threads are posted instead
        // of run directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            return;

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEditModeRequested() {
        // Slides the delete button up from 56dp below into place and hides the tab bar, entering
        // edit mode.
        AnimationUtils2.translateIn(deleteButton, DrawUtils.dip2px(56), 0);
        ((AlarmShopManagerActivity) getActivity()).hideTabBar();
    }


    void buildRingtoneList() {
        // Reverse of onEditModeRequested: slides the button 56dp down out of view and shows the
        // tab bar again.
        AnimationUtils2.translateOut(deleteButton, 0, DrawUtils.dip2px(56));
        ((AlarmShopManagerActivity) getActivity()).showTabBar();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending apply step so it cannot touch the adapter after destruction.
        if (applyRunnable != null) {
            DarlingAlarmApp.cancelMainThreadTask(applyRunnable);
        }
    }
}
