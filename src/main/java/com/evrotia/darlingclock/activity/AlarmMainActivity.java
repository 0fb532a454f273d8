/*
 * Switches the main screen between its pages by showing and hiding fragments in one container.
 * Intents built by the create*Intent factories carry an entrance and a page code, and
 * handleIntent, run from both onCreate and onNewIntent, turns the page code, or an alarm uri in
 * the intent's data, into a page to open. currentPage and ringtonePageShown record what is on top,
 * and goBack and onBackPressed read them to decide what one step back does. Each page switch also
 * locks or unlocks the drawer. The static foreground and screenOn flags are kept current from the
 * lifecycle and a screen on/off receiver, and the alarm cache's reload callback takes down the
 * processing cover.
 */
package com.evrotia.darlingclock.activity;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.BehaviorManager;
import com.evrotia.darlingclock.Manager.PermissionManager2;
import com.evrotia.darlingclock.Manager.TimerManager;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.edit.EditRingTitletoneView;
import com.evrotia.darlingclock.activity.fragment.AlarmEditListStyleFragment;
import com.evrotia.darlingclock.activity.fragment.AlarmListFragment;
import com.evrotia.darlingclock.activity.fragment.AlarmMainFragment;
import com.evrotia.darlingclock.activity.fragment.TimerStopwatchFragment;
import com.evrotia.darlingclock.alarm.Alarm;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.analytics.event.EventTracker;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.goclockex.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The main screen. It hosts the main page (alarms, calendar, add page), the alarm editor, the
 * timer/stopwatch page and the ringtone selector over it, and a drawer with the app's other
 * screens. Intents from widgets and notifications say which page to open.
 */
public class AlarmMainActivity extends AppCompatActivity implements DataListener {

    private static final String TAG = "AlarmMainActivity";

    /**
     * Intent extra keys written by createIntent; handleIntent reads the page code from EXTRA_PAGE.
     */
    private static final String EXTRA_ENTRANCE = "entrance";
    private static final String EXTRA_PAGE = "main_page";

    /**
     * Page codes carried in EXTRA_PAGE. PAGE_ALARM (0) and PAGE_ADD (2) are also used as page
     * indexes of the main fragment (see updateCalendarMode). handleIntent turns PAGE_TIMER and
     * PAGE_STOPWATCH into timer modes 1 and 2. PAGE_KEEP, the default when the extra is absent,
     * leaves the shown page as it is.
     */
    private static final int PAGE_KEEP = -1;
    private static final int PAGE_ALARM = 0;
    private static final int PAGE_ADD = 2;
    private static final int PAGE_TIMER = 10;
    private static final int PAGE_STOPWATCH = 11;

    /**
     * Lets onActivityResult tell the scanner's result apart from any other result.
     */
    private static final int REQUEST_SCAN = 0x51;

    /**
     * True while this screen is in front; a timer that fires then shows its dialog here.
     */
    public static boolean foreground = false;
    /**
     * Whether the screen is on, as last seen here; passed to the ringing screens.
     */
    public static boolean screenOn = true;

    /**
     * Created lazily by showRingtonePage and found again by the tag "ringtone" after the screen is
     * recreated.
     */
    public Fragment ringtoneFragment;

    private DrawerLayout drawerLayout;
    private View drawerView;
    /**
     * Cover shown while the alarms reload; taken down through setProcessingVisibility.
     */
    private View processingLayout;

    /**
     * The pages live in one container under the tags "main", "edit" and "timer". After onCreate
     * mainFragment is never null; the editor and the timer page stay null until first opened,
     * unless they were restored.
     */
    private AlarmMainFragment mainFragment;
    private AlarmEditListStyleFragment editFragment;
    private TimerStopwatchFragment timerFragment;
    /**
     * The page on top, compared by identity in goBack, onBackPressed and onAlarmNoticeEmpty.
     */
    private Fragment currentPage;
    /**
     * True while the ringtone selector covers the editor; back checks it before currentPage, so
     * the selector closes first.
     */
    private boolean ringtonePageShown = false;
    /**
     * Starts true because the screen is not resumed before onResume runs.
     */
    private boolean paused = true;

    /**
     * A MODE_TAG_FOURTH entrance opens the add page; any other entrance gives PAGE_KEEP and leaves
     * the shown page unchanged.
     */
    public static Intent createDefaultIntent(Context context, String entrance) {
        return createIntent(context, entrance, AlarmListFragment.MODE_TAG_FOURTH.equals(entrance) ? PAGE_ADD : PAGE_KEEP);
    }

    public static Intent createMainIntent(Context context, String entrance) {
        return createIntent(context, entrance, PAGE_ALARM);
    }

    public static Intent createHomeIntent(Context context, String entrance) {
        return createIntent(context, entrance, PAGE_ADD);
    }

    public static Intent createTimerIntent(Context context, String entrance) {
        return createIntent(context, entrance, PAGE_TIMER);
    }

    public static Intent createStopwatchIntent(Context context, String entrance) {
        return createIntent(context, entrance, PAGE_STOPWATCH);
    }

    /**
     * Sports opens the same add page as the home intent.
     */
    public static Intent createSportsIntent(Context context, String entrance) {
        return createIntent(context, entrance, PAGE_ADD);
    }

    /**
     * NEW_TASK lets widgets, notifications and services start the screen without an activity
     * context; CLEAR_TOP closes any activities above an existing instance of this screen in its
     * task.
     */
    private static Intent createIntent(Context context, String entrance, int page) {
        Intent intent = new Intent(context, AlarmMainActivity.class);
        intent.putExtra(EXTRA_ENTRANCE, entrance);
        intent.putExtra(EXTRA_PAGE, page);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        drawerView = findViewById(R.id.main_drawer);
        processingLayout = findViewById(R.id.processing_layout);
        initDrawer();

        // After a recreation the fragment manager has already restored the fragments, so they are
        // looked up by tag rather than created again. Their hidden state is restored as well and
        // decides below which page is on top.
        FragmentManager fm = getSupportFragmentManager();
        mainFragment = (AlarmMainFragment) fm.findFragmentByTag("main");
        editFragment = (AlarmEditListStyleFragment) fm.findFragmentByTag("edit");
        timerFragment = (TimerStopwatchFragment) fm.findFragmentByTag("timer");
        ringtoneFragment = fm.findFragmentByTag("ringtone");
        ringtonePageShown = ringtoneFragment != null && !ringtoneFragment.isHidden();
        // commitNow adds the main page at once, so it exists before handleIntent at the end of
        // onCreate calls setCurrentPage on it.
        if (mainFragment == null) {
            mainFragment = new AlarmMainFragment();
            fm.beginTransaction().add(R.id.main_fragment_container, mainFragment, "main").commitNow();
        }
        currentPage = mainFragment;
        // The editor is checked before the timer page. Either one on top locks the drawer closed,
        // as the page switches do.
        if (editFragment != null && !editFragment.isHidden()) {
            currentPage = editFragment;
            lockDrawer();
        } else if (timerFragment != null && !timerFragment.isHidden()) {
            currentPage = timerFragment;
            lockDrawer();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as screen on. isScreenOn is read only here; later changes
        // reach screenOn through the receiver.
        screenOn = pm == null || pm.isScreenOn();
        // One receiver takes the timer-done action and the screen on/off broadcasts. From Android
        // 13 it is registered as not exported, so it only gets broadcasts from this app and from
        // the system.
        IntentFilter filter = new IntentFilter("action_show_timer_dialog");
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Makes onDataChanged get the cache's callbacks until onDestroy removes this listener.
        AlarmCache.getInstance().addListener(this);

        // Comes last, so the fragments and the drawer exist before the intent's page is opened.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent and not the one that created
        // the screen.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data != null) {
            // Opened from an alarm's notification: data is <alarm uri>/<alarm id>.
            openAlarmEditor(ContentUris.parseId(data));
            return;
        }
        // An unknown code falls to default and changes nothing. Example: createTimerIntent stores
        // 10, which opens the timer page in mode 1 with no page visit recorded.
        switch (intent.getIntExtra(EXTRA_PAGE, PAGE_KEEP)) {
            case PAGE_TIMER:
                showTimerPage(1, null);
                break;
            case PAGE_STOPWATCH:
                showTimerPage(2, null);
                break;
            case PAGE_ALARM:
                openMainPage(null);
                // Index 0 of the main page, the same value as PAGE_ALARM.
                mainFragment.setCurrentPage(0);
                break;
            case PAGE_ADD:
                // updateCalendarMode opens the main page itself and turns MODE_FOURTH into page
                // index 2.
                updateCalendarMode(AlarmListFragment.MODE_FOURTH);
                break;
            default:
                break;
        }
    }

    /**
     * Walks the cached groups in order until it finds the group holding the alarm, then opens a
     * copy of that group, not the cached object, in the editor in mode 13. Null groups, null alarm
     * lists or no matching id leave the screen as it is.
     */
    private void openAlarmEditor(long alarmId) {
        List<AlarmGroupBean> groups = AlarmCache.getInstance().getSortedAlarms(this, false, false);
        if (groups == null) {
            return;
        }
        for (AlarmGroupBean group : groups) {
            if (group.getAlarms() == null) {
                continue;
            }
            for (Alarm alarm : group.getAlarms()) {
                if (alarm.alarmBean.getId() == alarmId) {
                    try {
                        showEditPage(true, group.copy(), 13, AlarmListFragment.MODE_TAG_SECOND);
                    } catch (CloneNotSupportedException e) {
                        LogUtils2.log(TAG, "cannot copy alarm group", e);
                    }
                    // Stops at the first match, even when copying the group failed.
                    return;
                }
            }
        }
    }

    private void initDrawer() {
        // One listener serves all six entries: it closes the drawer first, then starts the chosen
        // screen. The theme store and the bedside clock get "5" as their entrance.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                switch (v.getId()) {
                    case R.id.drawer_setting:
                        startActivity(new Intent(AlarmMainActivity.this, AlarmSettingActivity.class));
                        break;
                    case R.id.drawer_theme_store:
                        AlarmShopManagerActivity.launch(AlarmMainActivity.this, "5");
                        break;
                    case R.id.drawer_bedside_clock:
                        startActivity(FullscreenClockActivity.createIntent(AlarmMainActivity.this, "5"));
                        break;
                    case R.id.drawer_missed_alarm:
                        startActivity(new Intent(AlarmMainActivity.this, AlarmMissActivity.class));
                        break;
                    case R.id.drawer_feedback:
                        startActivity(new Intent(AlarmMainActivity.this, AlarmFeedbackActivity.class));
                        break;
                    case R.id.drawer_about:
                        startActivity(new Intent(AlarmMainActivity.this, AlarmAboutActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.drawer_setting).setOnClickListener(listener);
        findViewById(R.id.drawer_theme_store).setOnClickListener(listener);
        findViewById(R.id.drawer_bedside_clock).setOnClickListener(listener);
        findViewById(R.id.drawer_missed_alarm).setOnClickListener(listener);
        findViewById(R.id.drawer_feedback).setOnClickListener(listener);
        findViewById(R.id.drawer_about).setOnClickListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears foreground, but the app's foreground activity set here is left as it is.
        paused = false;
        foreground = true;
        DarlingAlarmApp.setForegroundActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        foreground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreate to onDestroy, so screenOn keeps updating while the
        // screen is paused or stopped.
        unregisterReceiver(receiver);
        AlarmCache.getInstance().removeListener(this);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setProcessingVisibility(int visibility) {
        // findViewById gives null when the layout has no such view, and the call then does
        // nothing.
        if (processingLayout != null) {
            processingLayout.setVisibility(visibility);
        }
    }

    /**
     * Asks for the calendar permission that calendar sync needs; the alarms are reloaded when it
     * is granted (onRequestPermissionsResult), and the processing cover goes away with the reload.
     */
    public void refreshAlarmState() {
        // When the permission is already granted the reload starts at once; otherwise it waits for
        // the answer in onRequestPermissionsResult.
        if (PermissionManager2.getInstance().hasCalendarPermissions(this)) {
            AlarmCache.getInstance().reload(DarlingAlarmApp.getInstance(), true);
        } else {
            PermissionManager2.getInstance().requestCalendarPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled. When the permission is refused no reload will come to
        // hide the cover, so it is hidden here.
        if (requestCode == 0) {
            if (PermissionManager2.getInstance().hasCalendarPermissions(this)) {
                AlarmCache.getInstance().reload(DarlingAlarmApp.getInstance(), true);
            } else {
                setProcessingVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDataChanged(List list, int what, Object... extras) {
        // 4: the alarm cache was reloaded (e.g. after calendar sync was turned on).
        if (what == 4) {
            // The view change is posted to the main thread because views may only be touched
            // there, whatever thread the cache calls back on.
            DarlingAlarmApp.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    setProcessingVisibility(View.GONE);
                }
            });
        }
    }

    public void lockDrawer() {
        // Locked closed while the editor or the timer page is on top, so a swipe cannot pull the
        // drawer over them.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Shows the main page again, hiding the editor, the timer page and the ringtone page.
     */
    public void openMainPage(Object from) {
        // A finishing screen starts no transaction.
        if (isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only pages that exist and are visible are hidden; pages never opened are still null and
        // are skipped.
        if (editFragment != null && !editFragment.isHidden()) {
            transaction.hide(editFragment);
        }
        if (timerFragment != null && !timerFragment.isHidden()) {
            transaction.hide(timerFragment);
        }
        if (ringtoneFragment != null && !ringtoneFragment.isHidden()) {
            transaction.hide(ringtoneFragment);
        }
        // Cleared here because the ringtone page, if shown, is hidden in this same transaction.
        ringtonePageShown = false;
        transaction.show(mainFragment);
        // commitAllowingStateLoss lets this run after the state was saved, for example from a
        // callback while the screen is stopped; the page change may then be lost if the screen is
        // recreated.
        transaction.commitAllowingStateLoss();
        currentPage = mainFragment;
        unlockDrawer();
    }

    /**
     * One step back: the ringtone page closes to the editor, any other page to the main page,
     * and the main page closes the screen.
     */
    public void goBack() {
        // Example: with the selector open over the editor, the first back closes the selector, the
        // second returns to the main page, and the third finishes the screen.
        if (ringtonePageShown) {
            showRingtonePage(true, null);
        } else if (currentPage != mainFragment) {
            openMainPage(null);
        } else {
            finish();
        }
    }

    /**
     * Opens a shared alarm from its QR code; the scanning is done by a barcode scanner app.
     */
    public void openScanner() {
        // Implicit intent for an external QR scanner. When no app can handle it,
        // startActivityForResult throws and a toast says no scanner was found.
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (Exception e) {
            Toast.makeText(this, R.string.scanner_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanned text should be an alarm group as JSON. A good code opens the editor in mode
        // 12, as a new group; a missing or malformed text ends in the toast.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String text = data.getStringExtra("SCAN_RESULT");
            try {
                AlarmGroupBean group = AlarmGroupBean.fromJson(new JSONObject(text));
                showEditPage(true, group, 12, AlarmListFragment.MODE_TAG_SECOND);
            } catch (JSONException | NullPointerException e) {
                Toast.makeText(this, R.string.scanner_invalid_code, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Opens the timer page; pageId is the page visit recorded for it (EventTracker).
     */
    public void onTimerNotice(String pageId) {
        // Mode 1 is the timer and mode 2 the stopwatch, the same values handleIntent uses.
        showTimerPage(1, pageId);
    }

    public void onStopwatchNotice(String pageId) {
        showTimerPage(2, pageId);
    }

    /**
     * The first call creates the fragment in the given mode; later calls reuse it, switch its mode
     * through updateMode and show it. In both cases the other pages are hidden in the same
     * transaction. A null pageId records no page visit.
     */
    private void showTimerPage(int mode, String pageId) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (timerFragment == null) {
            timerFragment = TimerStopwatchFragment.newInstance(mode);
            transaction.add(R.id.main_fragment_container, timerFragment, "timer");
        } else {
            timerFragment.updateMode(mode);
            transaction.show(timerFragment);
        }
        hideOthers(transaction, timerFragment);
        transaction.commitAllowingStateLoss();
        currentPage = timerFragment;
        lockDrawer();
        if (pageId != null) {
            EventTracker.getInstance().track(pageId);
        }
    }

    /**
     * The main page's top notice was pulled back open: the preset guide is offered once.
     */
    public void onAlarmNoticeEmpty() {
        // Offered only while BehaviorManager has not marked 4 as shown and the main page is on
        // top, so it never appears over the editor or the timer page.
        if (!BehaviorManager.getInstance().isShown(4) && currentPage == mainFragment) {
            mainFragment.showPresetGuide();
        }
    }

    /**
     * Opens the editor for the group. editMode is the editor's mode (12 a new group, 13 a group of
     * the alarm list, 14 one of the calendar page); tag is the source passed on to the editor.
     */
    public void showEditPage(boolean show, AlarmGroupBean group, int editMode, String tag) {
        // show false means closing: it returns to the main page.
        if (!show) {
            openMainPage(null);
            return;
        }
        // A null group opens nothing and changes no state.
        if (group == null || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first call builds the editor with the group in its arguments; an existing editor is
        // shown and then bound to the new group below.
        if (editFragment == null) {
            editFragment = AlarmEditListStyleFragment.newInstance(group.getAlarmType(), group, 0, editMode, tag);
            transaction.add(R.id.main_fragment_container, editFragment, "edit");
        } else {
            transaction.show(editFragment);
        }
        hideOthers(transaction, editFragment);
        transaction.commitAllowingStateLoss();
        // A newly added editor has no view yet because the commit runs later, so it skips the
        // rebinding and uses the group it was created with.
        if (editFragment.getView() != null) {
            // The editor keeps its views; it is bound to the new group and animated in again
            // (its exit left the page at alpha 0).
            editFragment.getView().setAlpha(1f);
            editFragment.updateWithAlarm(group.getAlarmType(), group, 0, editMode, tag);
            editFragment.animateEnter();
        }
        currentPage = editFragment;
        // The drawer stays locked closed until openMainPage unlocks it again.
        lockDrawer();
    }

    /**
     * mainFragment always exists and is added, so it is hidden without checks. The editor and the
     * timer page are hidden only when they exist, are added and are not the page being shown.
     */
    private void hideOthers(FragmentTransaction transaction, Fragment shown) {
        if (mainFragment != shown) {
            transaction.hide(mainFragment);
        }
        if (editFragment != null && editFragment != shown && editFragment.isAdded()) {
            transaction.hide(editFragment);
        }
        if (timerFragment != null && timerFragment != shown && timerFragment.isAdded()) {
            transaction.hide(timerFragment);
        }
    }

    /**
     * Switches the main page: MODE_FOURTH opens the add page, the other modes the alarm list.
     */
    public void updateCalendarMode(int mode) {
        // Opening the main page first hides the editor, timer and ringtone pages. setCurrentPage
        // then gets index 2 for MODE_FOURTH and 0 for any other mode.
        openMainPage(null);
        mainFragment.setCurrentPage(mode == AlarmListFragment.MODE_FOURTH ? PAGE_ADD : PAGE_ALARM);
    }

    /**
     * The ringtone selector over the editor: back true closes it, otherwise content is shown in it.
     */
    public void showRingtonePage(boolean back, View content) {
        // Closing hides the content and the fragment but keeps the fragment for later opens. The
        // flag is cleared even when no fragment exists.
        if (back) {
            if (ringtoneFragment != null && ringtoneFragment.isAdded()) {
                ((EditRingTitletoneView.RingtoneFragment) ringtoneFragment).hideContent();
                getSupportFragmentManager().beginTransaction().hide(ringtoneFragment).commitAllowingStateLoss();
            }
            ringtonePageShown = false;
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first open creates the fragment around content; later opens swap the new content
        // into it. The editor is not hidden, so the selector shows over it in the same container.
        if (ringtoneFragment == null) {
            EditRingTitletoneView.RingtoneFragment fragment = new EditRingTitletoneView.RingtoneFragment();
            fragment.setContentView(content);
            ringtoneFragment = fragment;
            transaction.add(R.id.main_fragment_container, fragment, "ringtone");
        } else {
            ((EditRingTitletoneView.RingtoneFragment) ringtoneFragment).replaceContent(content);
            ((EditRingTitletoneView.RingtoneFragment) ringtoneFragment).showContent();
            transaction.show(ringtoneFragment);
        }
        transaction.commitAllowingStateLoss();
        ringtonePageShown = true;
    }

    @Override
    public void onBackPressed() {
        // Back handling goes in this order: open drawer, ringtone selector, editor, timer page,
        // then the main fragment. The default back, which finishes the screen, runs only when the
        // main fragment reports it did not handle back.
        if (drawerLayout.isDrawerOpen(drawerView)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (ringtonePageShown) {
            showRingtonePage(true, null);
        } else if (currentPage == editFragment && editFragment != null) {
            editFragment.saveAndExit(true);
        } else if (currentPage == timerFragment && timerFragment != null) {
            timerFragment.goBack();
        } else if (!mainFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * The timer-done action shows the timer dialog over this screen, while the screen on and off
     * broadcasts keep the static screenOn current for the ringing screens.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_show_timer_dialog".equals(action)) {
                TimerManager.getInstance().showDoneDialog(AlarmMainActivity.this);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
        }
    };
}
