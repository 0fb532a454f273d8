/*
 * Shows a list of online ringtones and lets the user apply one to chosen alarm groups.
 * refreshThemes starts a ThemeShopManager request tagged with themeKey. The manager answers
 * through onThemesLoaded or onRequestFailed, and both post main-thread work that refills themeList
 * and switches the status views through updateNetworkState. When the adapter reports an apply at a
 * position, onItemSelected rebuilds checkedMap from AlarmCache and opens a checkbox panel with one
 * row per eligible group. The done button then writes the theme's iconPath as the ringtone of
 * every ticked group. checkedMap, allChecked and the panel's child views hold the selection
 * together, and resetView closes the panel or the completion view before the activity is finished.
 */
package com.evrotia.darlingclock.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.RingApplyCompleteView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.AlarmShopManagerActivity;
import com.evrotia.darlingclock.adapter.RingtoneAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingtoneListFragment extends ThemeBaseFragment implements ThemeShopManager.ShopListener {

    private static final String TAG = RingtoneListFragment.class.getName();

    private WeakReference<ThemeShopManager.ShopListener> selfRef = new WeakReference<ThemeShopManager.ShopListener>(this);
    /**
     * Created in createAdapter and handed to the RingtoneAdapter, then cleared and refilled in
     * place so the adapter sees new data after notifyDataSetChanged. refreshThemes clears it, so
     * createAdapter must already have run; super.onCreateView does that first.
     */
    private List<ThemeInfo2> themeList;
    private RelativeLayout ringtoneSetLayout;
    private LinearLayout ringtoneContentLayout;
    private TextView doneButton;
    private RingtoneAdapter themeAdapter;
    private View noAlarmView;
    private FrameLayout completeApplyContainer;
    private RingApplyCompleteView applyCompleteView;
    /**
     * One entry per alarm group that has no base calendar bean, true when that group is ticked;
     * rebuilt at each onItemSelected. Rows are built in HashMap iteration order, which need not
     * match the sorted order AlarmCache returns.
     */
    private Map<AlarmGroupBean, Boolean> checkedMap = new HashMap<>();
    private LayoutInflater inflater = null;
    /**
     * State of the "all" row; set to false whenever a single row is unticked and again in
     * resetView.
     */
    private boolean allChecked = false;
    ImageView abnormalImage = null;
    View processLayout = null;
    TextView retryButton = null;
    TextView noMoreView = null;
    ViewGroup emptyLayout = null;

    /**
     * Holds the latest posted theme-list update so onDestroy can cancel it; the runnable sets this
     * to null when it runs.
     */
    private Runnable pendingRunnable;
    /**
     * Appending this (class name and identity hash) gives each fragment instance its own request
     * key, used both to request and to cancel.
     */
    private String themeKey = "com.evrotia.darlingclockex.ring." + this;

    public RingtoneListFragment() {
        super(ThemeBaseFragment.netRingtoneTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates or reuses rootView and recyclerView and calls createAdapter, so
        // themeList exists before refreshThemes runs below.
        ViewGroup rootView = (ViewGroup)super.onCreateView(inflater, container, savedInstanceState);
        // The cast relies on the recycler sitting in a RelativeLayout in the base layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)recyclerView.getLayoutParams();
        layoutParams.setMargins(DrawUtils.dip2px(0), DrawUtils.dip2px(0), DrawUtils.dip2px(0), 0);
        // The ringtone-setting panel is inflated without a parent and added over the root view;
        // its parts are looked up once and kept in fields for onItemSelected and resetView.
        View view = inflater.inflate(R.layout.layout_set_ringtype, null);
        ringtoneSetLayout = (RelativeLayout) view.findViewById(R.id.ringtone_set_layout);
        ringtoneContentLayout = (LinearLayout) view.findViewById(R.id.ringtone_set_content_layout);
        doneButton = (TextView) view.findViewById(R.id.rontone_setting_done);
        noAlarmView = view.findViewById(R.id.ringtone_detail_no_alarm);
        completeApplyContainer = (FrameLayout) view.findViewById(R.id.complete_apply_view);
        rootView.addView(view);
        refreshThemes();
        return rootView;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    /**
     * Clears the map and reloads the groups from AlarmCache. Groups with a base calendar bean get
     * no entry, and every remaining group starts unticked.
     */
    private void refreshCheckedMap() {
        checkedMap.clear();
        List<AlarmGroupBean> alarmGroupBeans = AlarmCache.getInstance().getSortedAlarms(getActivity(), false, false);
        for (AlarmGroupBean alarmGroupBean : alarmGroupBeans) {
            if (!alarmGroupBean.hasBaseCalendarBean())
                checkedMap.put(alarmGroupBean, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any ringtone preview once the fragment is no longer visible.
        AlarmPlayer.getInstance(getActivity()).stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a theme-list update that has not run yet, so it cannot touch views after
        // destruction, and cancels the request under the same key that started it.
        if(pendingRunnable != null) {
            DarlingAlarmApp.cancelMainThreadTask(pendingRunnable);
        }
        ThemeShopManager.getInstance().cancelRequest(themeKey);
    }

    /**
     * Entry point from the adapter's apply listener. It opens the panel and captures position,
     * which the done-button listener uses later to find the theme.
     */
    public void onItemSelected(final int position) {
        AlarmPlayer.getInstance(getActivity()).stop();

        ((AlarmShopManagerActivity)getActivity()).setTitleText(getResources().getString(R.string.set_ringtone));
        // Selections are reset, so each opening of the panel starts with all groups unticked.
        refreshCheckedMap();
        AnimationUtils2.animateAlpha(ringtoneSetLayout, 0f, 1f, 100);
        ringtoneSetLayout.setClickable(true);
        // Hidden here; buildRingtoneList or the empty branch below brings the done button in.
        doneButton.setAlpha(0f);
        // A non-empty map means there are groups to choose from. An empty one turns the done
        // button into a shortcut for creating an alarm.
        if (checkedMap.size() != 0) {
            // The list is built 370 ms (330 + 40) later, after the panel's 100 ms fade-in has
            // ended.
            DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    buildRingtoneList();
                }
            }, 330+40);
            StatisticsReporter.getInstance(getContext()).uploadEvent("f000_pr_ring_app", "", "0");
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    completeApplyContainer.removeAllViews();
                    applyCompleteView = new RingApplyCompleteView(getActivity());
                    completeApplyContainer.addView(applyCompleteView);
                    ThemeInfo2 theme;
                    // Both branches index by the position captured when the panel opened, so the
                    // backing lists must keep that order until done is pressed.
                    if (adapter.getItemViewType(position) == 1) {   // 网络
                        theme = ThemeShopManager.getInstance().findTheme(themeList.get(position));
                    } else {
                        theme = ((RingtoneAdapter) adapter).getRingtones().get(position);
                    }
                    applyTheme(theme);
                }
            });

            if (((RingtoneAdapter)adapter).getViewType() == 2) {
                StatisticsReporter.getInstance(getContext()).uploadEvent("f000_pr_ring_app", "", "0");
            }
        } else {
            // With no groups, the button slides up from its own height over 200 ms, is relabelled
            // to add a reminder, and the no-alarm view is shown.
            AnimationUtils2.animateTranslationY(doneButton, doneButton.getHeight(), 0, 200);
            doneButton.setText(getResources().getString(R.string.add_new_reminder));
            noAlarmView.setVisibility(View.VISIBLE);
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the shop entirely: it starts the main activity, closes any running
                    // shop manager, then finishes this activity.
                    Intent intent = AlarmMainActivity.createSportsIntent(DarlingAlarmApp.getInstance(), "ringtone_detail");
                    startActivity(intent);
                    AlarmShopManagerActivity.finishIfRunning();
                    getActivity().finish();
                    if (((RingtoneAdapter)adapter).getViewType() == 2) {
                        StatisticsReporter.getInstance(getContext()).uploadEvent("c000_pr_add_alarm", "", "");
                    }
                }
            });
            if (((RingtoneAdapter)adapter).getViewType() == 2) {
                StatisticsReporter.getInstance(getContext()).uploadEvent("f000_pr_ring_app", "", "1");
            }
        }

        if (((RingtoneAdapter)adapter).getViewType() == 2) {
            ThemeInfo2 theme = ((RingtoneAdapter) adapter).getRingtones().get(position);
            if(theme != null) {
                StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("c000_pr_ring_fin_sh", "", "", "", theme.name);
            }
        }
    }

    /**
     * Returns at once for a null theme. Otherwise every alarm of each ticked group gets
     * Uri.parse(theme.iconPath) as its ringtone, and each such group is saved once through
     * AlarmCache.updateGroup. Example: A ticked with two alarms and B unticked gives both of A's
     * alarms the Uri, one update of A, and B untouched. With nothing ticked, nothing is written
     * and the panel stays open.
     */
    private void applyTheme(ThemeInfo2 theme) {
        if(theme != null) {
            StatisticsReporter.getInstance(getActivity()).uploadEventWithExtra("f000_pr_ring_fin_sh", "", "", "", theme.name);
        } else {
            return;
        }


        boolean hasFlagTrue = false;
        for (Map.Entry<AlarmGroupBean, Boolean> entry : checkedMap.entrySet()) {
            if (entry.getValue()) {
                hasFlagTrue = true;
                // A ticked group whose alarm list is null still counts toward hasFlagTrue, but
                // nothing is written for it.
                if (entry.getKey().getAlarms() != null) {
                    for (Alarm alarm : entry.getKey().getAlarms()) {
                        alarm.alarmBean.setRingtone(Uri.parse(theme.iconPath));
                    }
                    AlarmCache.getInstance().updateGroup(entry.getKey(), getActivity(), false);
                }
            }
        }
        if (hasFlagTrue) {
            // The panel vanishes at once (0 ms) while the completion view fades in over 200 ms.
            // applyCompleteView was created by the done click just before this call.
            AnimationUtils2.animateAlpha(ringtoneSetLayout, 1f, 0, 0);
            AnimationUtils2.animateAlpha(completeApplyContainer, 0f, 1f, 200);
            applyCompleteView.showComplete();
            applyCompleteView.setClickable(true);
            StatisticsReporter.getInstance(getActivity())
                    .uploadEventWithExtra("c000_music_apply", "", "", "", theme.name);
        }
    }

    /**
     * Also wired to the retry button. It shows the progress layout, looking it up on first use,
     * and starts the request. A non-zero result from requestModule is shown as the no-network
     * state right away; otherwise the answer arrives through onThemesLoaded or onRequestFailed.
     */
    @Override
    public void refreshThemes() {
        themeList.clear();
        if(processLayout == null && rootView != null) {
            processLayout = rootView.findViewById(R.id.process_layout);
        }

        if(processLayout != null) {
            processLayout.setVisibility(View.VISIBLE);
        }

        int requestModule = ThemeShopManager.getInstance().requestModule(334, this, themeKey);
        if(requestModule != 0) {
            showStatus(0);
        }
    }

    /**
     * Called by the base onCreateView on every view creation, so each call makes a fresh themeList
     * and adapter. Turning off change animations stops notifyDataSetChanged from cross-fading
     * rows; the cast relies on the recycler's animator being a SimpleItemAnimator.
     */
    @Override
    public ThemeBaseAdapter createAdapter() {
        if (recyclerView != null && recyclerView.getItemAnimator() != null) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        themeList = new ArrayList<ThemeInfo2>();
        themeAdapter = new RingtoneAdapter(getContext(), themeList, 1);
        themeAdapter.setRingtoneApplyListener(new RingtoneAdapter.RingtoneApplyListener() {
            @Override
            public void onApply(int position) {
                onItemSelected(position);
            }
        });
        return themeAdapter;
    }

    /**
     * 显示网络页面的各种状态
     */
    private void showStatus(final int state) {
        // Manager callbacks may arrive on another thread, so view updates are moved to the main
        // thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                @Override
                public void run() {
                    updateNetworkState(state);
                }
            });
        } else {
            updateNetworkState(state);
        }


    }

    /**
     * State 0 is no network, 1 is data loaded and 2 is an empty result; any other value only hides
     * the progress layout. Nothing happens once detached. The status views are looked up on the
     * first call, keyed on abnormalImage being null, and retry is hooked to refreshThemes then.
     */
    private void updateNetworkState(int state) {
        if (getActivity() == null)  return;
        LogUtils2.log("ThemeData", "网络界面的状态刷新=" + state);
        if ((abnormalImage == null) && rootView != null) {
            abnormalImage = (ImageView) rootView.findViewById(R.id.theme_abnormal_Imageview);
            retryButton = (TextView) rootView.findViewById(R.id.theme_retry);
            emptyLayout = (ViewGroup) rootView.findViewById(R.id.theme_empty_layout);
            noMoreView = (TextView) rootView.findViewById(R.id.theme_no_more_resources);
            processLayout = rootView.findViewById(R.id.process_layout);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshThemes();
                }
            });
        }
        if(processLayout != null) {
            processLayout.setVisibility(View.GONE);
        }
        switch (state) {
            case 0: // no network
                // noMoreView is hidden and then shown again with the no-network text, so it ends
                // visible, while retry stays hidden.
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    abnormalImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_nonetwork));
                    retryButton.setVisibility(View.GONE);
                    noMoreView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    noMoreView.setVisibility(View.VISIBLE);
                    noMoreView.setText(getResources().getString(R.string.theme_no_netowork));
                }
                break;
            case 1: // data loaded
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                break;
            case 2: // nothing to show
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    noMoreView.setVisibility(View.VISIBLE);
                    noMoreView.setText(getResources().getString(R.string.theme_no_more));
                    abnormalImage.setImageDrawable(getResources().getDrawable(R.drawable.pic_empty_rington));
                    recyclerView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs notifyDataSetChanged on the main thread, posting it there when called from another
     * thread; does nothing before an adapter exists.
     */
    public void notifyDataChanged() {
        if(adapter != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                DarlingAlarmApp.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Banners are not used by this list.
     */
    @Override
    public void onBannersLoaded(List<ThemeInfo3> themesInfo, List<ThemeInfo3> mineThemesInfo) {

    }

    /**
     * Ignored while the fragment is hidden. Each fetched theme is swapped for the installed theme
     * with the same versionCode, after copying the fetched path and position onto it; otherwise
     * the fetched theme is kept, in fetched order. Example: fetched [5, 7] and installed [7] gives
     * the fetched 5, then the installed 7 carrying the fetched path and position.
     */
    @Override
    public void onThemesLoaded(List<ThemeInfo2> themes) {
        if(!isHidden()) {
            final List<ThemeInfo2> loaded;
            if (themes != null) {
                List<ThemeInfo2> installedThemes = ThemeShopManager.getInstance().reloadThemes();
                // With nothing installed, the fetched list is used as is. A null list becomes null
                // here and ends up as the empty state 2.
                if (installedThemes.size() != 0) {
                    List<ThemeInfo2> result = new ArrayList<>();
                    for (int i = 0; i < themes.size(); i++) {
                        ThemeInfo2 theme = themes.get(i);
                        for (int j = 0; j < installedThemes.size(); j++) {
                            ThemeInfo2 themeInfo = installedThemes.get(j);
                            // break takes the first match, so the j == last check below adds the
                            // fetched theme only when the last installed entry was checked without
                            // a match.
                            if (themeInfo.versionCode == theme.versionCode) {
                                themeInfo.path = theme.path;
                                themeInfo.position = theme.position;
                                result.add(themeInfo);
                                break;
                            }
                            if (j == installedThemes.size() - 1) {
                                result.add(theme);
                            }
                        }
                    }
                    loaded = result;
                } else {
                    loaded = themes;
                }
            } else {
                loaded = null;
            }
            // The list swap runs on the main thread. The runnable clears pendingRunnable first, so
            // onDestroy will not try to cancel a task that has already run.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    pendingRunnable = null;
                    themeList.clear();
                    if (loaded != null) {
                        themeList.addAll(loaded);
                    }
                    if (themeList.size() == 0) {
                        showStatus(2);
                    } else {
                        showStatus(1);
                        notifyDataChanged();
                    }
                }
            };
            DarlingAlarmApp.postToMainThread(pendingRunnable);
        }
    }

    @Override
    public void onRequestFailed() {
        // A failed request shows the no-network state, set on the main thread.
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                updateNetworkState(0);
            }
        });
    }

    /**
     * Adds an "all" row as child 0 just before the first eligible group row. If no group is
     * eligible, no rows are added, yet the done button still slides in. Eligible means no alarms
     * or a first alarm not of type CHRISTMAS_HOLLIDAY, and a next alarm whose trigger time is
     * above -1.
     */
    private void buildRingtoneList() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ringtoneContentLayout.removeAllViews();
        final int animationDelay = 100;
        int i = 0;
        for (final Map.Entry<AlarmGroupBean, Boolean> entry : checkedMap.entrySet()) {
            final AlarmGroupBean alarmGroupBean = entry.getKey();
            // Next alarm is already known non-null here, so the last clause reduces to triggerTime
            // > -1; a next alarm with trigger time -1 is left out.
            if ((alarmGroupBean.getAlarms() == null || alarmGroupBean.getAlarms().size() == 0
                    || alarmGroupBean.getAlarms().get(0).alarmBean.getAlarmType().getTypeValue() != AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue())
                    && alarmGroupBean.getNextAlarm() != null
                    && !(alarmGroupBean.getNextAlarm() != null && alarmGroupBean.getNextAlarm().alarmBean.getTriggerTime() <= -1)) {
                // i counts group rows added so far, so the "all" row is made once, before the
                // first one.
                if (i == 0) {
                    final View viewAll = inflater.inflate(R.layout.view_todo_list_layout, null);
                    bindAllItem(viewAll, getString(R.string.ringtone_all), allChecked, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggling "all" flips only the entries in checkedMap of the eligible
                            // groups, the ones with a row.
                            allChecked = allChecked ? false : true;
                            // Starts at 1 because child 0 is the "all" row itself.
                            for (int j = 1; j < ringtoneContentLayout.getChildCount(); j++) {
                                if (!allChecked) {
                                    ImageView imageView = (ImageView) ringtoneContentLayout.getChildAt(j).findViewById(R.id.icon_bell);
                                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
                                } else {
                                    ImageView imageView = (ImageView) ringtoneContentLayout.getChildAt(j).findViewById(R.id.icon_bell);
                                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_active));
                                }
                            }

                            // Uses the same eligibility test as the build loop, so groups without
                            // a row keep false and applyTheme never changes them.
                            for (Map.Entry<AlarmGroupBean, Boolean> item : checkedMap.entrySet()) {
                                AlarmGroupBean group = item.getKey();
                                if ((group.getAlarms() == null || group.getAlarms().size() == 0
                                        || group.getAlarms().get(0).alarmBean.getAlarmType().getTypeValue() != AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue())
                                        && group.getNextAlarm() != null && group.getNextAlarm().alarmBean.getTriggerTime() > -1) {
                                    item.setValue(allChecked);
                                }
                            }
                            if (!allChecked) {
                                ImageView imageView = (ImageView) viewAll.findViewById(R.id.icon_bell);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
                            } else {
                                ImageView imageView = (ImageView) viewAll.findViewById(R.id.icon_bell);
                                imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_active));
                            }
                        }
                    });
                    ringtoneContentLayout.addView(viewAll);
                    // Heights are set after addView because a view inflated with a null root gets
                    // layout params only when added to a parent.
                    viewAll.getLayoutParams().height = DrawUtils.dip2px(64);
                    // Rows start transparent and are brought in by the staggered slide below.
                    viewAll.setAlpha(0);
                }

                final View view = inflater.inflate(R.layout.view_todo_list_layout, null);
                bindAlarmItem(view, alarmGroupBean, entry.getValue(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Child 0, the "all" row if any row exists. Unticking any row also unticks
                        // "all"; ticking every row does not tick it again.
                        View allView;
                        if (ringtoneContentLayout.getChildCount() >= 1) {
                            allView = ringtoneContentLayout.getChildAt(0);
                        } else {
                            allView = null;
                        }
                        // entry is the live map entry, so the toggle writes straight into
                        // checkedMap, which applyTheme later reads.
                        entry.setValue(!entry.getValue());
                        if (!entry.getValue()) {
                            ImageView imageView = (ImageView) view.findViewById(R.id.icon_bell);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
                            if (allView != null) {
                                ImageView allCheckbox = (ImageView) allView.findViewById(R.id.icon_bell);
                                allCheckbox.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
                                allChecked = false;
                            }
                        } else {
                            ImageView imageView = (ImageView) view.findViewById(R.id.icon_bell);
                            imageView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_active));
                        }
                    }
                });
                ringtoneContentLayout.addView(view);
                view.setAlpha(0);
                view.getLayoutParams().height = DrawUtils.dip2px(64);
                i++;
            }
        }

        // Child j slides in after j * 100 ms. Example: "all" plus three groups gives 0, 100, 200
        // and 300 ms, and the done button below animates over 400 ms.
        for (int j = 0; j < ringtoneContentLayout.getChildCount(); j++) {
            final int index = j;
            DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils2.slideIn(ringtoneContentLayout.getChildAt(index), 350f, 0);
                }
            }, j * animationDelay);
        }
        AnimationUtils2.animateTranslationY(doneButton, doneButton.getHeight(), 0, ringtoneContentLayout.getChildCount() * animationDelay);
        ((AlarmShopManagerActivity)getActivity()).hideTabBar();
        if (((RingtoneAdapter)adapter).getViewType() == 2) {
            ((AlarmShopManagerActivity)getActivity()).pauseMineFragment();
        }
    }

    /**
     * Fills a row from the group's next alarm. If there is none, or the group has a base calendar
     * bean, it returns early with only the time hidden and no click listener attached. An empty
     * description hides its text view.
     */
    public void bindAlarmItem(View view, final AlarmGroupBean alarmGroupBean, boolean isCheck, View.OnClickListener onClickListener) {
        TextView titleView = (TextView) view.findViewById(R.id.alarm_title);
        TextView descrView = (TextView) view.findViewById(R.id.alarm_descr);
        TextView timeView = (TextView) view.findViewById(R.id.alarm_time);
        ImageView iconView = (ImageView) view.findViewById(R.id.title_image);
        ImageView checkboxView = (ImageView) view.findViewById(R.id.icon_bell);
        View textLayout = view.findViewById(R.id.item_text_layout);
        timeView.setVisibility(View.GONE);
        if (alarmGroupBean.getNextAlarm() == null)
            return;
        if (alarmGroupBean.hasBaseCalendarBean())
            return;
        AlarmBean2 alarmBean = alarmGroupBean.getNextAlarm().alarmBean;
        iconView.setImageDrawable(getResources().getDrawable(alarmBean.getAlarmType().getIcon()));
        iconView.setBackgroundDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.bg_circle_yellow), ColorStateList.valueOf(alarmBean.getAlarmType().getBGColor())));
        descrView.setText(alarmBean.getDescription());
        descrView.setTextSize(12f);
        descrView.setTextColor(getResources().getColor(R.color.textColorSecondary));
        titleView.setText(alarmBean.getLabel());
        titleView.setTextSize(16f);
        titleView.setTextColor(getResources().getColor(R.color.textColorPrimary));
        checkboxView.setVisibility(View.VISIBLE);
        if (!alarmBean.getDescription().equals("")) {
            descrView.setText(alarmBean.getDescription());
            descrView.setVisibility(View.VISIBLE);
        } else {
            descrView.setVisibility(View.GONE);
        }
        if (!isCheck) {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
        } else {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_active));
        }
        // Both the checkbox and the text area toggle the row.
        if (onClickListener != null) {
            checkboxView.setOnClickListener(onClickListener);
            textLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Same row layout as bindAlarmItem, with the icon, time and description hidden and a larger
     * title.
     */
    public void bindAllItem(View view, String title, boolean checked, View.OnClickListener onClickListener) {
        TextView titleView = (TextView) view.findViewById(R.id.alarm_title);
        TextView descrView = (TextView) view.findViewById(R.id.alarm_descr);
        TextView timeView = (TextView) view.findViewById(R.id.alarm_time);
        ImageView iconView = (ImageView) view.findViewById(R.id.title_image);
        ImageView checkboxView = (ImageView) view.findViewById(R.id.icon_bell);
        View textLayout = view.findViewById(R.id.item_text_layout);
        iconView.setVisibility(View.GONE);
        titleView.setTextSize(18f);
        titleView.setTextColor(getResources().getColor(R.color.textColorPrimary));
        if (!checked) {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_inactive));
        } else {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.checkbox_active));
        }
        timeView.setVisibility(View.GONE);
        descrView.setVisibility(View.GONE);
        titleView.setText(title);
        if (onClickListener != null) {
            checkboxView.setOnClickListener(onClickListener);
            textLayout.setOnClickListener(onClickListener);
        }
    }

    /**
     * Back handling goes through resetView, which may close an open layer instead of finishing.
     */
    @Override
    public void finishActivity() {
        resetView();
    }

    /**
     * Chooses the title by exact runtime class, so only this class and RingtoneSetFragment get a
     * title here. If the panel and completion views are both gone, the activity finishes;
     * otherwise each open layer is closed, the tab bar returns, and the activity stays.
     */
    public void resetView() {
        if (getClass() == RingtoneListFragment.class) {
            ((AlarmShopManagerActivity) getActivity()).setTitleText(getResources().getString(R.string.net_ringtone_title));
        } else if (getClass() == RingtoneSetFragment.class) {
            ((AlarmShopManagerActivity) getActivity()).setTitleText(getResources().getString(R.string.ringtone_mine));
        }
        if (ringtoneSetLayout != null && completeApplyContainer != null) {
            if (ringtoneSetLayout.getVisibility() == View.GONE && completeApplyContainer.getVisibility() == View.GONE) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                if (ringtoneSetLayout.getVisibility() != View.GONE) {
                    ringtoneSetLayout.setVisibility(View.GONE);
                    // Clearing the rows and allChecked makes the next opening rebuild the panel
                    // from scratch.
                    ringtoneContentLayout.removeAllViews();
                    allChecked = false;
                }
                if (completeApplyContainer.getVisibility() != View.GONE) {
                    // The completion view runs its hide first, and its container is set to gone
                    // 600 ms later.
                    applyCompleteView.hideComplete();
                    DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            completeApplyContainer.setVisibility(View.GONE);
                        }
                    }, 600);
                }
                ((AlarmShopManagerActivity) getActivity()).showTabBar();
            }

        } else {
            if(getActivity() != null) {
                getActivity().finish();
            }
        }

    }

}
