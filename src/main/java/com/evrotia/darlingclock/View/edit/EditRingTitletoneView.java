/*
 * Shows the alarm's ringtone name on an edit-page row and, when the row is tapped, builds a
 * full-screen ringtone picker that AlarmMainActivity displays. The static showRingtoneSelector
 * gathers built-in, theme-shop, system and local ringtones into three groups for a RecyclerView
 * adapter and passes it the current ringtone's title. Choosing an entry writes its Uri into the
 * alarm bean and previews it through AlarmPlayer. The static instance reference, set in
 * initTitleIcon, lets the picker's back button and RingtoneFragment.hideContent refresh the row
 * label through initFuncIcon. showDurationDialog edits the ring length, which is stored as the
 * bean's snooze times.
 */
package com.evrotia.darlingclock.View.edit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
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
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.View.RippleLinearLayout;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.adapter.RingtoneGroup;
import com.evrotia.darlingclock.adapter.RingtoneItem;
import com.evrotia.darlingclock.adapter.RingtoneListAdapter;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.bean.TimeAlarm;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 闹钟的铃音
 */
public class EditRingTitletoneView extends EditBaseView {
    /**
     * 更换名称显示
     */
    private TextView ringtoneNameView = null;

    private EditRingToneListView defaultListView = null;
    private EditRingToneListView systemListView = null;
    private EditRingToneListView localListView = null;
    private EditRingToneListView musicListView = null;

    /**
     * Holds the adapter built by the latest showRingtoneSelector call; each call replaces it.
     */
    public static RingtoneListAdapter ringtoneAdapter;
    /**
     * The view that most recently ran initTitleIcon, so static callbacks can reach it; it stays
     * null until a view initializes.
     */
    private static EditRingTitletoneView instance = null;

    public EditRingTitletoneView(Context context) {
        super(context);
    }

    public EditRingTitletoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditRingTitletoneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    void initTitleIcon() {
        ImageView imageView = (ImageView) getTitleIconView();
        if (imageView != null) {
            imageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_edit_ringtone)
            );
        }
        // Publishing this view here lets the picker's back action and RingtoneFragment.hideContent
        // call initFuncIcon on it; a later view that initializes takes its place.
        instance = this;
    }

    @Override
    void initTitleText() {
        TextView textView = (TextView) getTitleTextView();
        // Title styling is applied only when there is at least one alarm; the 170dp right margin
        // keeps the title clear of the ringtone name in the function area, which is capped at
        // 150dp.
        if (textView != null && alarms != null && alarms.size() > 0) {
            textView.setText(getContext().getResources().getString(R.string.ringtone_application_title));
            textView.setTextSize(16);
            ((RelativeLayout.LayoutParams) textView.getLayoutParams()).setMargins(((RelativeLayout.LayoutParams) textView
                    .getLayoutParams()).leftMargin, 0, DrawUtils.dip2px(170), 0);
            getTitleEditView().setVisibility(View.GONE);
        }
        // The listener is set even when there are no alarms; a tap casts the activity to
        // AlarmMainActivity, opens the picker for editIndex and logs that alarm's label and type
        // value.
        setTitleLayoutClickListner(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRingtoneSelector(activity, ((AlarmMainActivity) activity).ringtoneFragment, alarms, EditRingTitletoneView.this.editIndex);

                StatisticsReporter.getInstance(EditRingTitletoneView.this.getContext())
                        .uploadEventWithExtra("alr_click_edit_ring", alarms.get(EditRingTitletoneView.this.editIndex).alarmBean
                                .getLabel(), "2", "", alarms.get(EditRingTitletoneView.this.editIndex).alarmBean.getAlarmType()
                                .getTypeValue() + "");
            }
        });
    }

    @Override
    void initContent() {
    }

    @Override
    void initFuncIcon() {
        FrameLayout frameLayout = (FrameLayout) getFuncIconView();
        if (frameLayout != null) {
            // Clearing first means repeated calls, such as those after the picker closes, replace
            // the label instead of stacking TextViews.
            frameLayout.removeAllViews();
            ringtoneNameView = new TextView(getContext());
            ringtoneNameView.setTextSize(14);
            ringtoneNameView.setTextColor(getResources().getColor(R.color.colorAccent));
            ringtoneNameView.setMaxWidth(DrawUtils.dip2px(150));
            ringtoneNameView.setSingleLine();
            ringtoneNameView.setEllipsize(TextUtils.TruncateAt.END);
            // The label is filled only when editIndex is in range, otherwise an empty TextView is
            // added; AlarmUtils resolves the title from the stored Uri and the alarm type value.
            if (alarms != null && alarms.size() > editIndex) {
                Uri ringtone = alarms.get(editIndex).alarmBean.getRingtone();
                String name = AlarmUtils.getRingtoneTitle(getContext(), ringtone, alarms.get(editIndex).alarmBean.getAlarmType().getTypeValue());
                ringtoneNameView.setText(name);
            }
            frameLayout.addView(ringtoneNameView);
        }
    }

    /**
     * Builds the picker's content view, wires its toolbar, list and duration row, then hands the
     * view to AlarmMainActivity.showRingtonePage(false, view); activity must be an
     * AlarmMainActivity because of the casts.
     */
    public static void showRingtoneSelector(final Activity activity, Fragment fragment, final List<Alarm> alarms, final int index) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.edit_ringtone_selector_new, null);
        AppSettings appSettings = AppSettings.getInstance(DarlingAlarmApp.getInstance().getApplicationContext());
        boolean isThemeDark = appSettings.isThemeDark();
        Toolbar toolbar = (Toolbar) contentView.findViewById(R.id.toolbar);
        TextView textView = (TextView) contentView.findViewById(R.id.eidt_ringtone_length_txt);
        TextView textDuration = (TextView) contentView.findViewById(R.id.edit_ringtone_duration);

        // In the dark theme the toolbar is white with a dark title and light back icon, and in the
        // light theme it is accent-coloured with a white title.
        if (isThemeDark) {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.white));
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            toolbar.setNavigationIcon(R.drawable.ic_activity_back_lite);
            textDuration.setTextColor(activity.getResources().getColor(R.color.colorPrimaryDark));
            textView.setTextColor(activity.getResources().getColor(R.color.textColorSecondary));
        } else {
            toolbar.setBackgroundColor(activity.getResources().getColor(R.color.colorAccent));
            toolbar.setTitleTextColor(activity.getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(R.drawable.ic_activity_back);
            textDuration.setTextColor(activity.getResources().getColor(R.color.black));
            textView.setTextColor(activity.getResources().getColor(R.color.setting_description));
        }
        // Back stops any preview, refreshes the row label from the bean that selection may have
        // changed, logs the alarm, then closes the page with showRingtonePage(true, null).
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlarmPlayer.getInstance(activity).stop();
                if (instance != null) {
                    instance.initFuncIcon();
                }
                if (alarms != null && alarms.size() > index) {
                    String bellType = alarms.get(index).alarmBean.getLabel();
                    int type = alarms.get(index).alarmBean.getAlarmType().getTypeValue();
                    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra("alr_click_set_bell",
                            bellType, "2", "", String.valueOf(type));
                }
                ((AlarmMainActivity) activity).showRingtonePage(true, null);
            }
        });
        toolbar.setTitle(R.string.ringtone_application_title);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.edit_ringtone_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // Each map goes from a ringtone Uri to its display title; theme ringtones come separately
        // as ThemeInfo2 entries whose iconPath is used as the ringtone Uri.
        Map<Uri, String> builtinRingtones = AlarmUtils.getBuiltinRingtones(activity);
        Map<Uri, String> systemRingtones = AlarmUtils.getRingtoneOptions(activity);
        Map<Uri, String> localRingtones = com.evrotia.darlingclock.Utils.RingtoneScanner.loadMap(activity, "sdcard_ringtone");
        List<com.evrotia.darlingclock.theme.ThemeInfo2> themeRingtones = ThemeShopManager.getInstance().reloadThemes();

        List<RingtoneItem> builtinItems = new ArrayList<RingtoneItem>(builtinRingtones.size());
        List<RingtoneItem> systemItems = new ArrayList<RingtoneItem>(systemRingtones.size());
        // One extra slot for the trailing scan-music entry.
        List<RingtoneItem> localItems = new ArrayList<RingtoneItem>(localRingtones.size() + 1);

        for (Map.Entry<Uri, String> entry : builtinRingtones.entrySet()) {
            builtinItems.add(new RingtoneItem(entry.getValue(), entry.getKey()));
        }


        // Themes whose name appears in the stored shop-ringtone string go two places before the
        // end of the built-in list, and the rest go to the front. Example: built-ins [A,B,C,D]
        // plus used theme T gives [A,B,T,C,D], then unused U gives [U,A,B,T,C,D]; themes without
        // an iconPath are skipped. The containment check is a substring match, and inserting at
        // size - 2 needs at least two entries already in the list.
        String ringtones = AppSettings.getInstance(DarlingAlarmApp.getInstance()).getShopRingtones();
        for (com.evrotia.darlingclock.theme.ThemeInfo2 themeInfo : themeRingtones) {
            if (ringtones.contains(themeInfo.name)) {
                if (null != themeInfo.iconPath) {
                    builtinItems.add(builtinItems.size() - 2, new RingtoneItem(themeInfo.name, Uri.parse(themeInfo.iconPath)));
                }
            } else {
                if (null != themeInfo.iconPath) {
                    builtinItems.add(0, new RingtoneItem(themeInfo.name, Uri.parse(themeInfo.iconPath)));
                }
            }

        }


        for (Map.Entry<Uri, String> entry : systemRingtones.entrySet()) {
            systemItems.add(new RingtoneItem(entry.getValue(), entry.getKey()));
        }
        for (Map.Entry<Uri, String> entry : localRingtones.entrySet()) {
            localItems.add(new RingtoneItem(entry.getValue(), entry.getKey()));
        }
        // The final local entry has a null Uri and acts as the scan-music action rather than a
        // ringtone.
        localItems.add(new RingtoneItem(activity.getResources().getString(R.string.scan_music), null));

        RingtoneGroup builtinGroup = new RingtoneGroup(true, activity.getResources()
                .getString(R.string.ringtone_application_title), builtinItems);
        RingtoneGroup systemGroup = new RingtoneGroup(true, activity.getResources()
                .getString(R.string.ringtone_system_title), systemItems);
        RingtoneGroup localGroup = new RingtoneGroup(true, activity.getResources()
                .getString(R.string.ringtone_local_title), localItems);

        List<RingtoneGroup> groups = new ArrayList<RingtoneGroup>(4);
        groups.add(builtinGroup);
        groups.add(systemGroup);
        groups.add(localGroup);

        // The current ringtone is the bean's Uri, or the type's default Uri when that is null; it
        // stays null if index is out of range.
        Uri ringtoneUri = null;
        if (alarms != null && alarms.size() > index) {
            ringtoneUri = alarms.get(index).alarmBean.getRingtone();
            if (ringtoneUri == null) {
                ringtoneUri = AlarmUtils.getDefaultRingtoneUri(activity, alarms.get(index).alarmBean.getAlarmType().getTypeValue());
            }
        }
        // Title lookup runs built-in, system, local, then themes by parsed iconPath, and the first
        // match wins; if nothing matches, the adapter receives a null title.
        String currentTitle = builtinRingtones.get(ringtoneUri);
        if (currentTitle == null) {
            currentTitle = systemRingtones.get(ringtoneUri);
        }
        if (currentTitle == null) {
            currentTitle = localRingtones.get(ringtoneUri);
        }
        if (currentTitle == null) {
            for (ThemeInfo2 themeInfo : themeRingtones) {
                if (themeInfo.iconPath != null && Uri.parse(themeInfo.iconPath).equals(ringtoneUri)) {
                    currentTitle = themeInfo.name;
                    break;
                }
            }
        }

        // The Context parameter shadows the outer activity, so the preview below plays through
        // whatever context the list passes in.
        EditRingToneListView.OnRingtoneSelectListener onRingtoneSelectListener = new EditRingToneListView.OnRingtoneSelectListener() {
            @Override
            public void onRingtoneSelected(Context activity, String titleName, Uri uri) {
                if (alarms != null && alarms.size() > index) {
                    alarms.get(index).alarmBean.setRingtone(uri);
                    // For a TimeAlarm bean the choice is copied to every alarm in the list, not
                    // only the one at index.
                    if (alarms.get(index).alarmBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())) {
                        for (Alarm alarm : alarms) {
                            alarm.alarmBean.setRingtone(uri);
                        }
                    }
                }
                // Uri.EMPTY marks the silent choice and is logged as a no-ring event; any other
                // Uri is logged as a listen event.
                if (uri.equals(Uri.EMPTY)) {
                    if (alarms != null && alarms.size() > index) {
                        String bellType = alarms.get(index).alarmBean.getLabel();
                        int type = alarms.get(index).alarmBean.getAlarmType().getTypeValue();

                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra
                                ("alrt_ring_not", bellType, "2", "", String.valueOf(type));
                    }
                } else {
                    if (alarms != null && alarms.size() > index) {
                        String bellType = alarms.get(index).alarmBean.getLabel();
                        int type = alarms.get(index).alarmBean.getAlarmType().getTypeValue();
                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra
                                ("alr_click_listen", bellType, "2", "", String.valueOf(type));
                    }
                }

                AppSettings appSettings = AppSettings.getInstance(DarlingAlarmApp.getInstance());
                // Recording the chosen title feeds the contains check above, so a chosen theme
                // ringtone sits near the end of the built-in group the next time the picker opens.
                appSettings.addShopRingtone(titleName);
                // Every selection, including the silent one, is passed to the player as a preview.
                AlarmPlayer.getInstance(activity).play(uri, 0, false, false, null);

            }
        };
        ringtoneAdapter = new RingtoneListAdapter(activity, groups, currentTitle);

        ringtoneAdapter.setListener(onRingtoneSelectListener);
        recyclerView.setAdapter(ringtoneAdapter);

        RippleLinearLayout contentDuration = (RippleLinearLayout) contentView.findViewById(R.id.edit_ringtone_length_content);
        final TextView txtDuration = (TextView) contentView.findViewById(R.id.eidt_ringtone_length_txt);
        // snoozeTimes is used as an index into ringtoneLengthOptions; for example, snoozeTimes 2
        // shows the third option. Unlike the code above, this line does not check index against
        // the list size.
        txtDuration.setText(AlarmEditListStyleFragment.ringtoneLengthOptions.get(alarms.get(index).alarmBean.getSnoozeTimes()));
        contentDuration.getmEffect().setColor(DarlingAlarmApp.getInstance().getResources().getColor(R.color.main_button_selected));
        contentDuration.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens 150 ms after the tap on the main thread; its dismiss listener
                // re-reads snoozeTimes, so the label shows either the new choice or the unchanged
                // value.
                DarlingAlarmApp.getInstance().postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = showDurationDialog(activity, AlarmEditListStyleFragment.ringtoneLengthOptions, alarms, index);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                txtDuration.setText(AlarmEditListStyleFragment.ringtoneLengthOptions.get(alarms.get(index).alarmBean.getSnoozeTimes()));
                            }
                        });
                    }
                }, 150);
            }
        });
        // The toolbar grows by the status-bar height and takes the same top padding, so its
        // background fills the status-bar area while the title stays below it; the bottom padding
        // keeps the list above the navigation bar.
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        int navBarHeight = ScreenUtils.getNavigationBarHeight(activity);
        toolbar.getLayoutParams().height += statusBarHeight;
        toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight, toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        contentView.setPadding(0, 0, 0, navBarHeight);

        ((AlarmMainActivity) activity).showRingtonePage(false, contentView);

    }

    /**
     * Shows a WarningDialog with a radio list preselected from the current snoozeTimes and returns
     * the already shown dialog, so the caller can attach a dismiss listener. Choosing an item
     * stores its position as snoozeTimes, copies it to every alarm for a TimeAlarm bean, logs it
     * and dismisses the dialog.
     */
    public static Dialog showDurationDialog(final Activity activity, List<String> list, final List<Alarm> alarms, final int index) {
        WarningDialog.Builder builder = new WarningDialog.Builder(activity);
        EditRadioListView content = new EditRadioListView(activity);
        if (alarms != null && alarms.size() > index) {
            content.setItems(list, AlarmEditListStyleFragment.ringtoneLengthOptions.get(alarms.get(index).alarmBean.getSnoozeTimes()));
        }
        builder.setCustomView(content);
        final Dialog dialog = builder.create();
        dialog.show();
        content.setOnRadioSelectListener(new EditRadioListView.OnRadioSelectListener() {
            @Override
            public void onSelected(String text, int select) {
                if (alarms != null && alarms.size() > index) {
                    alarms.get(index).alarmBean.setSnoozeTimes(select);
                    if (alarms.get(index).alarmBean.getAlarmType().getBeanClassName().equals(TimeAlarm.class.getName())) {
                        for (Alarm item : alarms) {
                            item.alarmBean.setSnoozeTimes(alarms.get(index).alarmBean.getSnoozeTimes());
                        }
                    }

                    if (alarms != null && alarms.size() > index) {
                        String bellType = alarms.get(index).alarmBean.getLabel();
                        int type = alarms.get(index).alarmBean.getAlarmType().getTypeValue();
                        // The duration is logged one-based; for example, picking the first item
                        // (0) reports "1".
                        int duration = alarms.get(index).alarmBean.getSnoozeTimes();
                        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext()).uploadEventWithExtra
                                ("alr_duration_cli", bellType, String.valueOf(duration + 1), "", String.valueOf(type));
                    }

                }
                dialog.dismiss();

            }
        });
        return dialog;
    }


    /**
     * Hosts the picker content; setContentView before the view is created attaches it in
     * onCreateView, and replaceContent swaps it afterwards.
     */
    public static class RingtoneFragment extends Fragment {

        View contentView = null;
        LinearLayout contentLayout = null;


        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        @Override
        public View onCreateView(LayoutInflater localInflater, ViewGroup container, Bundle savedInstanceState) {
            View view = localInflater.inflate(R.layout.edit_custom_remark_layout, null);
            contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
            if (contentView != null) {
                contentLayout.addView(contentView);
            }
            // The inner content layout, not the inflated root, is what the fragment returns as its
            // view.
            return contentLayout;
        }

        public void replaceContent(View content) {
            this.contentView = content;
            if (contentLayout != null) {
                contentLayout.removeAllViews();
                contentLayout.addView(content);
            }
        }

        public void showContent() {
            AnimationUtils2.animateShow(contentLayout);
        }

        /**
         * Hiding also refreshes the edit row's ringtone label and stops the preview, but only when
         * a row instance exists.
         */
        public void hideContent() {
            AnimationUtils2.animateHide(contentLayout);
            if (instance != null) {
                instance.initFuncIcon();
                AlarmPlayer.getInstance(getContext()).stop();
            }
        }
    }

}
