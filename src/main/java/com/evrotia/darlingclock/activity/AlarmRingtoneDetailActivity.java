/*
 * Shows one ringtone picked by list position from the launching intent, lets the user preview it,
 * delete it when it has a delete button, and assign it to chosen alarm groups. applyIntent
 * resolves the ThemeInfo2 and fills the detail views. The play toggle drives AlarmPlayer and a
 * PlayTimerThread countdown. The OK button leads to enterSetMode, collectAlarms and
 * populateAlarmList, and the done button leads to applyRingtoneToAlarms. Two pieces of shared
 * state tie this together: the bgPlayView tag records whether play or stop is showing, and
 * alarmCheckedMap carries tick state between the rows, the select-all row and the apply step.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.ScreenUtils;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.AnimationUtils2;
import com.evrotia.darlingclock.Utils.FileUtils;
import com.evrotia.darlingclock.View.ShopApplyCompleteView;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmRingtoneDetailActivity extends Activity {
    /**
     * Starts as an empty ThemeInfo2, but applyIntent sets it to null whenever a position arrives,
     * so it stays null for an out-of-range index; the delete, play and apply paths each check it
     * for null.
     */
    private ThemeInfo2 selectedRingtone = new ThemeInfo2();
    private View toolBarLayout = null;
    private View navigationMask = null;
    private ImageView bgImage = null;
    private ImageView deleteButton = null;
    private FloatingActionButton okButton = null;
    private TextView headerText = null;
    /**
     * Maps each collected alarm group to whether it is ticked. Being a HashMap, its iteration
     * order, and so the row order on screen, follows hashing rather than the sorted order
     * AlarmCache returned.
     */
    private Map<AlarmGroupBean, Boolean> alarmCheckedMap = new HashMap();
    private RecyclerView recyclerView = null;
    private LayoutInflater layoutInflater = null;
    private LinearLayout contentLayout = null;
    private View setLayout = null;
    private TextView doneText = null;
    private View detailLayout = null;
    private TextView nameText = null;
    private TextView detailText = null;
    private TextView bestMatchText = null;
    private ShopApplyCompleteView applyCompleteView = null;
    /**
     * Only the select-all row sets this to true; unticking any single row sets it back to false.
     */
    private boolean allSelected = false;
    private TextView titleText = null;
    private View playButton = null;
    private View stopButton = null;
    private TextView lengthText;
    /**
     * Ringtone length in milliseconds, measured in applyIntent; it feeds the mm:ss label and is
     * the base the countdown subtracts from.
     */
    private int durationMs = 0;
    /**
     * A new thread is created on each playback start and told to stop through its flag when
     * playback ends.
     */
    private PlayTimerThread timerThread = null;
    private View backButton = null;
    private View noAlarmView = null;
    private View bgMask = null;
    private View bgPlayView = null;
    private View defaultMask = null;

    /**
     * Binds views, wires listeners and sizes the bars first, because applyIntent at the end writes
     * into these views.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_ringtone_detail);
        ScreenUtils.applyImmersive(this.getWindow());
        okButton = (FloatingActionButton) this.findViewById(R.id.ringtone_detail_ok);
        toolBarLayout = this.findViewById(R.id.theme_tool_bar_layout);
        // Adds the status bar height to the toolbar's layout height; since this runs before the
        // first layout pass, the changed params apply without a requestLayout.
        toolBarLayout.getLayoutParams().height += ScreenUtils.getStatusBarHeight();
        bgImage = (ImageView) findViewById(R.id.bg_img);
        deleteButton = (ImageView) findViewById(R.id.ringtone_detail_delete);
        setLayout = findViewById(R.id.ringtone_set_layout);
        doneText = (TextView) findViewById(R.id.rontone_setting_done);
        detailLayout = findViewById(R.id.ringtone_detail_layout);
        nameText = (TextView) findViewById(R.id.ringtone_name);
        titleText = (TextView) findViewById(R.id.ringtone_title);
        contentLayout = (LinearLayout) findViewById(R.id.ringtone_set_content_layout);
        applyCompleteView = (ShopApplyCompleteView) findViewById(R.id.complete_apply_view);
        detailText = (TextView) findViewById(R.id.ringtone_detail);
        bestMatchText = (TextView) findViewById(R.id.ringtone_bestmatch);
        lengthText = (TextView) findViewById(R.id.ringtone_length);
        noAlarmView = findViewById(R.id.ringtone_detail_no_alarm);
        backButton = findViewById(R.id.ringtone_manager_back);
        bgMask = findViewById(R.id.bg_mask);
        defaultMask = findViewById(R.id.bg_default_mask);
        playButton = findViewById(R.id.ringtone_play);
        stopButton = findViewById(R.id.ringtone_stop);
        bgPlayView = findViewById(R.id.bg_play);
        // The whole background area works as the play/stop toggle; playToggleListener chooses its
        // action from the tag set next.
        bgPlayView.setOnClickListener(playToggleListener);
        // The tag holds the id of the button currently shown (play or stop)
        bgPlayView.setTag(playButton.getId());
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The confirmation dialog opens 150 ms after the tap, and deletion happens only
                // when the user confirms.
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    public void run() {
                        AlarmRingtoneDetailActivity.this.showDeleteDialog(AlarmRingtoneDetailActivity.this, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Removes the folder named after versionCode under
                                // FileUtils.themeDir, for example themeDir + "/12" for versionCode
                                // 12, then reloads the theme list and closes this screen.
                                // applyIntent hides the delete button for entries with versionCode
                                // -1.
                                if (AlarmRingtoneDetailActivity.this.selectedRingtone != null && AlarmRingtoneDetailActivity.this.selectedRingtone.iconPath != null) {
                                    FileUtils.deleteFile(new StringBuilder().append(FileUtils.themeDir).append(File.separator).append(AlarmRingtoneDetailActivity.this.selectedRingtone.versionCode).toString());
                                    ThemeShopManager.getInstance().reloadThemes();
                                    AlarmRingtoneDetailActivity.this.finish();
                                }
                            }
                        });
                    }
                }, 150);
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DarlingAlarmApp.getInstance();
                DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                    public void run() {
                        // Set mode opens 150 ms after the tap.
                        AlarmRingtoneDetailActivity.this.enterSetMode();
                    }
                }, 150);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlarmRingtoneDetailActivity.this.finish();
            }
        });
        // Applies the ringtone by default; enterSetMode replaces this listener when there are no
        // alarms to offer.
        doneText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlarmRingtoneDetailActivity.this.applyRingtoneToAlarms();
            }
        });
        navigationMask = findViewById(R.id.soft_navigation_mask);
        // The navigation mask is optional in the layout; when present it is sized to the
        // navigation bar height.
        if (navigationMask != null) {
            navigationMask.getLayoutParams().height = ScreenUtils.getNavigationBarHeight(this);
        }
        applyIntent(getIntent());
    }

    /**
     * A new intent delivered to a running instance goes through the same applyIntent path, so the
     * screen switches to the new position.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyIntent(intent);
    }

    /**
     * A missing position extra gives -1 and changes nothing. An index past the end of the list
     * leaves selectedRingtone null and the views untouched.
     */
    private void applyIntent(Intent intent) {
        if (intent != null) {
            int position = intent.getIntExtra("para_theme_position", -1);
            intent.getBooleanExtra("para_theme_net_type", false);
            if (position != -1) {
                this.selectedRingtone = null;
                // The position indexes the combined list returned by appendBuiltinRingtones, which
                // is built from freshly reloaded themes on every call.
                List<ThemeInfo2> localRingtones = AlarmUtils.appendBuiltinRingtones(this, ThemeShopManager.getInstance().reloadThemes());
                if (localRingtones.size() > position) {
                    this.selectedRingtone = localRingtones.get(position);
                    if (selectedRingtone != null) {
                        // The title drops ".mp3" wherever it appears, so "Birds.mp3" shows as
                        // "Birds".
                        titleText.setText(selectedRingtone.name.replace(".mp3", ""));
                        detailText.setText(selectedRingtone.description);
                        String bestMatch = "";
                        // Each tag is parsed as an alarm type id, and that type's edit title is
                        // appended with ";", so tags "1" and "3" give "Title1;Title3;". A tag of
                        // "99" replaces everything gathered so far with the ringtone_all string
                        // and ends the loop. Tags that fail to parse or to map to a type throw and
                        // are skipped by the empty catch.
                        Iterator it = this.selectedRingtone.tags.iterator();
                        while (it.hasNext()) {
                            try {
                                int typeId = Integer.valueOf((String) it.next()).intValue();
                                if (typeId == 99) {
                                    bestMatch = getString(R.string.ringtone_all);
                                    break;
                                }
                                int tile = AlarmType.produceAlarmType(typeId).getEditTile();
                                bestMatch = new StringBuilder().append(bestMatch).append(getResources().getString(tile)).append(";").toString();
                            } catch (Exception e) {
                            }
                        }
                        bestMatchText.setText(bestMatch);
                        // The Uri built from iconPath is the same one that is played in the toggle
                        // and written onto alarms in applyRingtoneToAlarms.
                        this.durationMs = AlarmPlayer.getInstance(this).measureDuration(Uri.parse(selectedRingtone.iconPath));
                        // Integer division truncates the parts: 125000 ms gives 125000/60/1000 = 2
                        // minutes and 125 % 60 = 5 seconds, shown as "02:05".
                        int minutes = (this.durationMs / 60) / 1000;
                        int seconds = (this.durationMs / 1000) % 60;
                        this.lengthText.setText(String.format("%02d:%02d", minutes, seconds));
                        // Entries with versionCode -1 get the sunrise background and the default
                        // mask and lose the delete button. Other entries show every screenshot
                        // whose path lacks "preview", each requested in turn into the same
                        // background view.
                        if (this.selectedRingtone.versionCode != -1) {
                            for (String screenshot : this.selectedRingtone.screenshots) {
                                if (!screenshot.toLowerCase().contains("preview")) {
                                    ImageLoader.getInstance().displayImage("file://" + screenshot, bgImage);
                                }
                            }
                        } else {
                            this.deleteButton.setVisibility(View.GONE);
                            this.defaultMask.setVisibility(View.VISIBLE);
                            bgImage.setImageDrawable(getResources().getDrawable(R.drawable.sunrise));
                        }
                    }
                }
            }
        }
    }

    /**
     * Brings the toggle in line with the player. If sound is playing but the tag does not say
     * stop, the tag is set to play and clicked, so the play branch runs. If nothing plays but the
     * tag does not say play, the tag is set to stop and clicked, so the stop branch resets the
     * buttons. For example, returning after onStop halted a preview finds the tag at stop and the
     * player idle.
     */
    protected void onResume() {
        super.onResume();
        AdManager2.getInstance().loadNext(4028, false);
        if (AlarmPlayer.getInstance(this).isPlaying()) {
            if (((Integer)this.bgPlayView.getTag()).intValue() != this.stopButton.getId()) {
                this.bgPlayView.setTag(this.playButton.getId());
                this.bgPlayView.performClick();
            }
        } else {
            if (((Integer)this.bgPlayView.getTag()).intValue() != this.playButton.getId()) {
                this.bgPlayView.setTag(this.stopButton.getId());
                this.bgPlayView.performClick();
            }
        }
    }

    public void onBackPressed() {
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Leaving the screen silences the preview, so onResume later finds the player idle.
     */
    protected void onStop() {
        super.onStop();
        AlarmPlayer.getInstance(this).stop();
    }

    /**
     * Confirming runs the caller's listener; cancelling only dismisses the dialog.
     */
    public void showDeleteDialog(Context context, DialogInterface.OnClickListener onClickListener) {
        WarningDialog.Builder builder = new WarningDialog.Builder(context);
        builder.setContent(context.getResources().getString(R.string.sure_to_delete));
        builder.setTitle(context.getString(R.string.dialog_delete_title));
        builder.setOkButton(context.getString(R.string.dialog_delete_sure), onClickListener);
        builder.setCancelButton(context.getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A two-state toggle keyed on the view's tag. The play branch needs a selected ringtone: it
     * fades play out and stop in, makes only stop clickable, starts playback when iconPath is set,
     * and sets the tag to stop even when iconPath is null. The stop branch reverses the buttons,
     * stops the player and sets the tag to play. A tag matching neither id does nothing.
     */
    private View.OnClickListener playToggleListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (((Integer)view.getTag()).intValue() == playButton.getId()) {
                if (AlarmRingtoneDetailActivity.this.selectedRingtone != null) {
                    AnimationUtils2.fadeOut(AlarmRingtoneDetailActivity.this.playButton, 1.0F, 0.0F);
                    AnimationUtils2.fadeIn(AlarmRingtoneDetailActivity.this.stopButton, 0.0F, 1.0F);
                    AlarmRingtoneDetailActivity.this.stopButton.setClickable(true);
                    AlarmRingtoneDetailActivity.this.playButton.setClickable(false);
                    if (AlarmRingtoneDetailActivity.this.selectedRingtone.iconPath != null) {
                        // onStart begins the countdown thread. onStop resets the buttons, ends the
                        // thread and restores the full length label.
                        AlarmPlayer.getInstance(AlarmRingtoneDetailActivity.this).play(Uri.parse(AlarmRingtoneDetailActivity.this.selectedRingtone.iconPath), 0, false, false, new AlarmPlayer.KlaxonListener() {
                            @Override
                            public void onStart() {
                                timerThread = new PlayTimerThread();
                                AlarmRingtoneDetailActivity.this.timerThread.start();
                            }

                            @Override
                            public void onStop() {
                                // When playback ends, the tag was already set to stop below, so
                                // this click runs the stop branch and swaps the buttons back.
                                bgPlayView.performClick();
                                if (AlarmRingtoneDetailActivity.this.timerThread != null) {
                                    // The thread reads this flag between one-second sleeps, so it
                                    // exits on its next pass rather than at once.
                                    AlarmRingtoneDetailActivity.this.timerThread.stopRequested = true;
                                }
                                int minutes = (AlarmRingtoneDetailActivity.this.durationMs / 60) / 1000;
                                int seconds = (AlarmRingtoneDetailActivity.this.durationMs / 1000) % 60;
                                AlarmRingtoneDetailActivity.this.lengthText.setText(String.format("%02d:%02d", minutes, seconds));
                            }
                        });
                        // The play event is logged with the ringtone name only when there was a
                        // path to play.
                        StatisticsReporter.getInstance(view.getContext()).uploadEventWithExtra("c000_pr_ring_pl", "", "", "", AlarmRingtoneDetailActivity.this.selectedRingtone.name);
                    }
                    // The tag moves to stop after playback was requested, so the next tap takes
                    // the stop branch.
                    view.setTag(AlarmRingtoneDetailActivity.this.stopButton.getId());
                }
            } else if (((Integer)view.getTag()).intValue() == AlarmRingtoneDetailActivity.this.stopButton.getId()) {
                AnimationUtils2.fadeOut(AlarmRingtoneDetailActivity.this.stopButton, 1.0F, 0.0F);
                AnimationUtils2.fadeIn(AlarmRingtoneDetailActivity.this.playButton, 0.0F, 1.0F);
                AlarmRingtoneDetailActivity.this.stopButton.setClickable(false);
                AlarmRingtoneDetailActivity.this.playButton.setClickable(true);
                AlarmPlayer.getInstance(AlarmRingtoneDetailActivity.this).stop();
                view.setTag(AlarmRingtoneDetailActivity.this.playButton.getId());
            }
        }
    };

    // Updates the remaining play time once per second
    private class PlayTimerThread extends Thread {
        /**
         * Written by the player's onStop listener; the loop checks it once per pass.
         */
        public boolean stopRequested = false;

        public void run() {
            while (!this.stopRequested) {
                if (!this.stopRequested) {
                    // Remaining time is durationMs minus the player position; a duration of 125000
                    // and a position of 30500 give 94500 ms, which is 94500/60/1000 = 1 minute and
                    // 94 % 60 = 34 seconds, shown as "01:34".
                    int b = AlarmPlayer.getInstance(AlarmRingtoneDetailActivity.this).getPosition();
                    b = AlarmRingtoneDetailActivity.this.durationMs - b;
                    final int minutes = (b / 60) / 1000;
                    final int seconds = (b / 1000) % 60;
                    DarlingAlarmApp.getInstance();
                    // The label is written on the main thread because views may only be changed
                    // there.
                    DarlingAlarmApp.postToMainThread(new Runnable() {
                        public void run() {
                            AlarmRingtoneDetailActivity.this.lengthText.setText(String.format("%02d:%02d", minutes, seconds));
                        }
                    });
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds the map from scratch on each entry to set mode, so earlier ticks are lost. Every
     * group without a base calendar bean is added unticked.
     */
    private void collectAlarms() {
        this.alarmCheckedMap.clear();
        for (AlarmGroupBean alarmGroupBean : AlarmCache.getInstance().getSortedAlarms(this, false, false)) {
            if (!alarmGroupBean.hasBaseCalendarBean()) {
                this.alarmCheckedMap.put(alarmGroupBean, false);
            }
        }
    }

    /**
     * Stops the preview and gathers alarms. It then fades the detail panel out and the set panel
     * in, and disables OK and the play toggle so only the set panel responds. Note that the
     * emptiness check uses the unfiltered map, so a non-empty map can still yield no rows once
     * populateAlarmList filters it.
     */
    private void enterSetMode() {
        AlarmPlayer.getInstance(this).stop();
        collectAlarms();
        nameText.setAlpha(0.0F);
        nameText.setVisibility(View.VISIBLE);
        AnimationUtils2.animateAlpha(nameText, 0.0F, 1.0F, 200);
        AnimationUtils2.animateAlpha(setLayout, 0.0F, 1.0F, 100);
        AnimationUtils2.animateAlpha(detailLayout, 1.0F, 0.0F, 0);
        AnimationUtils2.animateAlpha(bgMask, 0.0F, 1.0F, 0);
        nameText.setText(getString(R.string.set_ringtone));
        deleteButton.setVisibility(View.GONE);
        setLayout.setClickable(true);
        doneText.setAlpha(0.0F);
        okButton.setClickable(false);
        bgPlayView.setClickable(false);
        if (this.alarmCheckedMap.size() != 0) {
            DarlingAlarmApp.getInstance();
            // Rows are built after a 370 ms delay, and the event is logged with "0" to mark that
            // alarms exist.
            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                public void run() {
                    AlarmRingtoneDetailActivity.this.populateAlarmList();
                }
            }, 370);
            StatisticsReporter.getInstance(this).uploadEvent("f000_pr_ring_app", "", "0");
        } else {
            // With no alarms, the done text slides up from one height below its place and becomes
            // an add-alarm button. That button opens the main activity, closes the shop manager if
            // it is running, and closes this screen; the event is logged with "1".
            AnimationUtils2.animateTranslationY(doneText, doneText.getHeight(), 0.0F, 200);
            doneText.setText(getResources().getString(R.string.add_new_reminder));
            noAlarmView.setVisibility(View.VISIBLE);
            doneText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    StatisticsReporter.getInstance(AlarmRingtoneDetailActivity.this).uploadEvent("c000_pr_add_alarm", "", "");
                    Intent createSportsIntent = AlarmMainActivity.createSportsIntent(DarlingAlarmApp.getInstance(), "ringtone_detail");
                    AlarmRingtoneDetailActivity.this.startActivity(createSportsIntent);
                    AlarmShopManagerActivity.finishIfRunning();
                    AlarmRingtoneDetailActivity.this.finish();
                }
            });
            StatisticsReporter.getInstance(this).uploadEvent("f000_pr_ring_app", "", "1");
        }
    }

    /**
     * Clears and rebuilds the rows. Groups whose first alarm is the CHRISTMAS_HOLLIDAY type are
     * skipped, as are groups with no next alarm or a trigger time of -1 or less; isListed applies
     * the same test. The select-all row is added just before the first kept group, so child 0 is
     * select-all and children 1 onward are alarms, which the listeners rely on. If no group is
     * kept, there is no select-all row either.
     */
    private void populateAlarmList() {
        contentLayout.removeAllViews();
        int i = 0;
        for (final Map.Entry<AlarmGroupBean, Boolean> checkedEntry : alarmCheckedMap.entrySet()) {
            AlarmGroupBean alarmGroupBean = checkedEntry.getKey();
            if (alarmGroupBean.getAlarms() != null && alarmGroupBean.getAlarms().size() != 0 && alarmGroupBean.getAlarms().get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {
                continue;
            }
            if (alarmGroupBean.getNextAlarm() == null || (alarmGroupBean.getNextAlarm() != null && alarmGroupBean.getNextAlarm().alarmBean.getTriggerTime() <= -1)) {
                continue;
            }
            if (i == 0) {
                final View selectAllView = layoutInflater.inflate(R.layout.view_todo_list_layout, null);
                // Flips allSelected, redraws every alarm row's checkbox and then its own, and
                // writes the new value into the map.
                bindSelectAllItem(selectAllView, getString(R.string.ringtone_all), allSelected, new View.OnClickListener() {
                    public void onClick(View view) {
                        allSelected = !allSelected;
                        // Starts at 1 to skip the select-all row at child 0.
                        for (int i = 1; i < contentLayout.getChildCount(); i++) {
                            if (!allSelected) {
                                ((ImageView) contentLayout.getChildAt(i).findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
                            } else {
                                ((ImageView) contentLayout.getChildAt(i).findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
                            }
                        }
                        // Checks or unchecks only the listed groups in the map, so skipped groups
                        // are never applied when everything is selected.
                        for (Map.Entry<AlarmGroupBean, Boolean> entry : alarmCheckedMap.entrySet()) {
                            if (isListed(entry.getKey())) {
                                entry.setValue(allSelected);
                            }
                        }
                        if (!allSelected) {
                            ((ImageView) selectAllView.findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
                        } else {
                            ((ImageView) selectAllView.findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
                        }
                    }
                });
                contentLayout.addView(selectAllView);
                // The height is set after addView because a view inflated with a null parent has
                // no LayoutParams until the container adds it. Rows start at alpha 0 and are
                // handed to slideInY below.
                selectAllView.getLayoutParams().height = DrawUtils.dip2px(64.0f);
                selectAllView.setAlpha(0.0f);
            }
            final View itemView = layoutInflater.inflate(R.layout.view_todo_list_layout, null);
            bindAlarmItem(itemView, alarmGroupBean, checkedEntry.getValue(), new View.OnClickListener() {
                public void onClick(View view) {
                    View selectAllRow;
                    // Child 0 is taken as the select-all row; it always exists here, since this
                    // row is itself a child.
                    if (contentLayout.getChildCount() >= 1) {
                        selectAllRow = contentLayout.getChildAt(0);
                    } else {
                        selectAllRow = null;
                    }
                    // setValue on a HashMap entry writes through to the map, so
                    // applyRingtoneToAlarms sees the change. Unticking also unticks select-all;
                    // ticking leaves it as it is.
                    checkedEntry.setValue(!checkedEntry.getValue());
                    if (!checkedEntry.getValue()) {
                        ((ImageView) itemView.findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
                        if (selectAllRow != null) {
                            ((ImageView) selectAllRow.findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
                            allSelected = false;
                        }
                    } else {
                        ((ImageView) itemView.findViewById(R.id.icon_bell)).setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
                    }
                }
            });
            contentLayout.addView(itemView);
            itemView.setAlpha(0.0f);
            itemView.getLayoutParams().height = DrawUtils.dip2px(64.0f);
            i++;
        }
        // Staggers the rows: row n starts sliding up from 350 px below after n*100 ms, so
        // select-all plus three alarms start at 0, 100, 200 and 300 ms. rowIndex is a per-pass
        // final copy so each Runnable holds its own index.
        for (int row = 0; row < contentLayout.getChildCount(); row++) {
            DarlingAlarmApp.getInstance();
            final int rowIndex = row;
            DarlingAlarmApp.postToMainThreadDelayed(new Runnable() {
                public void run() {
                    AnimationUtils2.slideInY(contentLayout.getChildAt(rowIndex), 350.0f, 0.0f);
                }
            }, row * 100);
        }
        // The last argument grows by 100 per row, so the done text's timing follows the list
        // length.
        AnimationUtils2.animateTranslationY(doneText, doneText.getHeight(), 0.0f, contentLayout.getChildCount() * 100);
    }

    /**
     * Mirrors the two skip conditions in populateAlarmList, so select-all only changes groups that
     * have a row. For example, a group whose next alarm has trigger time -1 returns false.
     */
    private boolean isListed(AlarmGroupBean group) {
        if (group.getAlarms() != null && group.getAlarms().size() != 0 && group.getAlarms().get(0).alarmBean.getAlarmType().getTypeValue() == AlarmType.CHRISTMAS_HOLLIDAY.getTypeValue()) {
            return false;
        }
        return group.getNextAlarm() != null && group.getNextAlarm().alarmBean.getTriggerTime() > -1;
    }

    /**
     * Fills a row from the group's next alarm. When there is no next alarm or the group has a base
     * calendar bean, only the time view is hidden and no listener is attached. The listener goes
     * on both the checkbox and the text area, so tapping either toggles the row.
     */
    public void bindAlarmItem(View view, AlarmGroupBean alarmGroupBean, boolean checked, View.OnClickListener onClickListener) {
        TextView titleView = (TextView) view.findViewById(R.id.alarm_title);
        TextView descrView = (TextView) view.findViewById(R.id.alarm_descr);
        TextView timeView = (TextView) view.findViewById(R.id.alarm_time);
        ImageView iconView = (ImageView) view.findViewById(R.id.title_image);
        ImageView checkboxView = (ImageView) view.findViewById(R.id.icon_bell);
        View textLayout = view.findViewById(R.id.item_text_layout);
        timeView.setVisibility(View.GONE);
        if (alarmGroupBean.getNextAlarm() != null && !alarmGroupBean.hasBaseCalendarBean()) {
            AlarmBean2 alarmBean = alarmGroupBean.getNextAlarm().alarmBean;
            iconView.setImageDrawable(getResources().getDrawable(alarmBean.getAlarmType().getIcon()));
            iconView.setBackgroundDrawable(AlarmUtils.tintDrawable(getResources().getDrawable(R.drawable.bg_circle_yellow), ColorStateList.valueOf(alarmBean.getAlarmType().getBGColor())));
            descrView.setText(alarmBean.getDescription());
            descrView.setTextSize(12.0f);
            descrView.setTextColor(-1711276033);
            titleView.setText(alarmBean.getLabel());
            titleView.setTextSize(16.0f);
            titleView.setTextColor(-1);
            checkboxView.setVisibility(View.VISIBLE);
            // An empty description hides the second line, so the row shows only its label.
            if (alarmBean.getDescription().equals("")) {
                descrView.setVisibility(View.GONE);
            } else {
                descrView.setText(alarmBean.getDescription());
                descrView.setVisibility(View.VISIBLE);
            }
            if (!checked) {
                checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
            } else {
                checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
            }
            if (onClickListener != null) {
                checkboxView.setOnClickListener(onClickListener);
                textLayout.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Uses the same row layout as the alarm rows, but hides the icon, time and description and
     * shows a larger title.
     */
    public void bindSelectAllItem(View view, String title, boolean checked, View.OnClickListener onClickListener) {
        TextView titleView = (TextView) view.findViewById(R.id.alarm_title);
        TextView descrView = (TextView) view.findViewById(R.id.alarm_descr);
        TextView timeView = (TextView) view.findViewById(R.id.alarm_time);
        ImageView iconView = (ImageView) view.findViewById(R.id.title_image);
        ImageView checkboxView = (ImageView) view.findViewById(R.id.icon_bell);
        View textLayout = view.findViewById(R.id.item_text_layout);
        iconView.setVisibility(View.GONE);
        titleView.setTextSize(18.0f);
        titleView.setTextColor(-1);
        if (!checked) {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_inactive));
        } else {
            checkboxView.setImageDrawable(getResources().getDrawable(R.drawable.preset_checkbox_active));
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
     * For each ticked group, writes the ringtone Uri into every alarm bean and saves the group
     * through AlarmCache.updateGroup. With no ringtone selected nothing is applied.
     */
    private void applyRingtoneToAlarms() {
        if (this.selectedRingtone != null) {
            StatisticsReporter.getInstance(this).uploadEventWithExtra("f000_pr_ring_fin_sh", "", "", "", this.selectedRingtone.name);
        }
        boolean applied = false;
        for (Map.Entry<AlarmGroupBean, Boolean> entry : this.alarmCheckedMap.entrySet()) {
            if (this.selectedRingtone != null && entry.getValue()) {
                if (entry.getKey().getAlarms() != null) {
                    for (Alarm alarm : entry.getKey().getAlarms()) {
                        // selectedRingtone is non-null here, as checked above.
                        alarm.alarmBean.setRingtone(Uri.parse(this.selectedRingtone.iconPath));
                    }
                    AlarmCache.getInstance().updateGroup(entry.getKey(), this, false);
                }
                // A ticked group counts as applied even when its alarm list is null and nothing
                // was written.
                applied = true;
            }
        }
        // If any ticked group was applied, the set panel fades out and the completion view appears
        // while the screen stays open. If nothing was ticked, done simply closes the screen.
        if (applied) {
            AnimationUtils2.animateAlpha(this.setLayout, 1.0F, 0.0F, 0);
            AnimationUtils2.animateAlpha(this.applyCompleteView, 0.0F, 1.0F, 200);
            this.applyCompleteView.setVisibleToToolBar(false);
            this.applyCompleteView.reset();
            this.applyCompleteView.setClickable(true);
            return;
        }
        finish();
    }
}
