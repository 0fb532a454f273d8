/*
 * Registers a calendar content provider backed by an in-memory database and grants calendar
 * permissions. Setup also rebuilds the cache manager for this app and makes every media source
 * report 60 seconds so the reminder can play. The single test inserts a calendar and an event with
 * a 30-minute reminder, turns sync on with the settings switch, finds the AlarmManager entry at
 * the reminder time and fires it. It then checks the notification, the fired instance and the
 * player. After that it adds a second event, waits for its entry, switches sync off, and requires
 * both entries and all calendar-type instances to be gone. settle() is what orders each step after
 * the background reload that a change starts.
 */
package com.evrotia.darlingclock.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AlarmCacheManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.activity.AlarmSettingActivity;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.service.AlarmNotifier;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.goclockex.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Calendar sync from the settings switch: each event reminder becomes an alarm that rings its
 * lead time before the event, an event added while sync is on is picked up, and sync off takes
 * the event alarms off AlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

    /**
     * Milliseconds in a minute, used to turn reminder lead times into trigger-time offsets.
     */
    private static final long MINUTE = 60 * 1000;

    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // ShadowMediaPlayer needs media info for a data source before it will accept it; this
        // gives any source a 60000 ms duration with no preparation delay, so the ringtone can
        // start when the reminder fires.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // Calendar queries from the app go to the authority under CalendarContract.AUTHORITY, so
        // registering DeviceCalendar there makes them read its tables.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        AlarmNotifier.currentInstance = null;
        // The manager is made once a process and keeps that process's context: a new one for this app.
        ReflectionHelpers.setStaticField(AlarmCacheManager.class, "instance", null);
        AlarmCache.getInstance().reload(app, false);
    }

    @After
    public void tearDown() {
        // The fired reminder leaves the player running, so it is stopped here along with clearing
        // the notifier.
        AlarmPlayer.getInstance(app).stop();
        AlarmNotifier.currentInstance = null;
    }

    @Test
    public void syncSwitchSchedulesRemindersAheadFollowsNewEventsAndCancelsWhenOff() throws Exception {
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.ACCOUNT_NAME, "me@gmail.com");
        calendar.put(Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(Calendars.OWNER_ACCOUNT, "me@gmail.com");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        app.getContentResolver().insert(Calendars.CONTENT_URI, calendar);
        // With seconds and milliseconds zeroed and two hours added, a start taken at 14:07:42.500
        // becomes 16:07:00.000, and its reminder falls exactly on 15:37:00.000, which the exact
        // match in scheduledAt needs.
        Calendar dentist = Calendar.getInstance();
        dentist.set(Calendar.SECOND, 0);
        dentist.set(Calendar.MILLISECOND, 0);
        dentist.add(Calendar.HOUR_OF_DAY, 2);
        long dentistId = addEvent("Dentist", dentist, 30);

        ActivityController<AlarmSettingActivity> settings = Robolectric.buildActivity(AlarmSettingActivity.class).setup();
        SwitchButton sync = (SwitchButton) settings.get().findViewById(R.id.alarm_setting_calendar_sync);
        // In a fresh sandbox sync starts off, so the first tap turns it on.
        assertFalse(sync.isChecked());
        Tap.on(sync);
        settle();
        assertTrue(AppSettings.getInstance(app).isSyncGoogleCalendar());
        // scheduledAt throws unless an entry sits exactly at the reminder time, 30 minutes before
        // the event.
        ScheduledAlarm reminder = scheduledAt(dentist.getTimeInMillis() - 30 * MINUTE);

        // fireAlarm sends the entry's operation as AlarmManager would at its time, and the
        // one-second idle lets the resulting work on the main thread run.
        shadowOf(alarmManager).fireAlarm(reminder);
        idle(1000);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull("the reminder's notification", shadowOf(notifications).getNotification(8755));
        // The instance is looked up with the event id as the alarm id plus the calendar type
        // value, and it must be in the fired state.
        AlarmInstance ringing = AlarmInstance.getInstancesByAlarm(app.getContentResolver(), dentistId,
                AlarmType.CALENDAR.getTypeValue()).get(0);
        assertEquals(AlarmInstance.FIRED_STATE, ringing.state);
        assertTrue("the reminder sounds", AlarmPlayer.getInstance(app).isPlaying());

        // The calendar provider tells its observers of the new event and its reminder.
        Calendar teamCall = (Calendar) dentist.clone();
        teamCall.add(Calendar.DAY_OF_YEAR, 2);
        teamCall.set(Calendar.HOUR_OF_DAY, 9);
        teamCall.set(Calendar.MINUTE, 30);
        // DeviceCalendar.insert sends a change notice for each new row, which is what makes the
        // app reload; settle then waits for that reload.
        addEvent("Team call", teamCall, 10);
        settle();
        // The return value is unused: the call fails the test when no entry is found at the second
        // reminder time.
        scheduledAt(teamCall.getTimeInMillis() - 10 * MINUTE);

        Tap.on(sync);
        settle();
        assertFalse(AppSettings.getInstance(app).isSyncGoogleCalendar());
        // Other entries may remain, so the loop only requires that neither reminder time is still
        // scheduled.
        for (ScheduledAlarm left : shadowOf(alarmManager).getScheduledAlarms()) {
            assertTrue("an event alarm is left at " + left.triggerAtTime,
                    left.triggerAtTime != teamCall.getTimeInMillis() - 10 * MINUTE
                            && left.triggerAtTime != dentist.getTimeInMillis() - 30 * MINUTE);
        }
        // Switching off must also leave no stored instances of the calendar type.
        assertEquals(0, AlarmInstance.getInstances(app.getContentResolver(), "alarm_type=?",
                String.valueOf(AlarmType.CALENDAR.getTypeValue())).size());
        // Drives the settings screen through the rest of its lifecycle before the test ends.
        settings.pause().stop().destroy();
    }

    /**
     * Inserts a one-hour, not-all-day event into calendar 1, the first row of a new calendars
     * table, plus one alert reminder the given number of minutes early, and returns the event's id
     * parsed from the inserted URI.
     */
    private long addEvent(String title, Calendar start, int minutesEarly) {
        ContentValues event = new ContentValues();
        event.put(Events.TITLE, title);
        event.put(Events.DTSTART, start.getTimeInMillis());
        event.put(Events.DTEND, start.getTimeInMillis() + 60 * MINUTE);
        event.put(Events.ALL_DAY, 0);
        event.put(Events.CALENDAR_ID, 1);
        event.put(Events.ACCOUNT_NAME, "me@gmail.com");
        event.put(Events.ACCOUNT_TYPE, "com.google");
        event.put(Events.OWNER_ACCOUNT, "me@gmail.com");
        event.put(Events.HAS_ATTENDEE_DATA, 1);
        long eventId = ContentUris.parseId(app.getContentResolver().insert(Events.CONTENT_URI, event));
        ContentValues reminder = new ContentValues();
        reminder.put(Reminders.EVENT_ID, eventId);
        reminder.put(Reminders.MINUTES, minutesEarly);
        reminder.put(Reminders.METHOD, Reminders.METHOD_ALERT);
        app.getContentResolver().insert(Reminders.CONTENT_URI, reminder);
        return eventId;
    }

    /**
     * Matches trigger times exactly, not within a tolerance; the failure message gives how many
     * entries were scheduled.
     */
    private ScheduledAlarm scheduledAt(long time) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.triggerAtTime == time) {
                return alarm;
            }
        }
        throw new AssertionError("nothing scheduled at " + time + " in " + shadowOf(alarmManager).getScheduledAlarms().size());
    }

    /** The reload on the task thread ends, then the main thread runs what it posted. */
    private static void settle() throws InterruptedException {
        // The marker runs on the task thread only after the work queued ahead of it; waiting up to
        // five seconds for it, then idling the main looper for 500 ms, lets results posted back to
        // the main thread run.
        final CountDownLatch latch = new CountDownLatch(1);
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        idle(500);
    }

    /**
     * idleFor moves the paused main looper's clock forward by that much and runs every task that
     * falls due in that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Stands for the device's calendar provider: its calendars, events and reminders tables. */
    public static class DeviceCalendar extends ContentProvider {

        /**
         * Created in onCreate with SQLiteDatabase.create(null), an in-memory database, so each
         * registered provider starts with empty tables.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Apart from _id, the columns are untyped and named after the CalendarContract columns
            // the app's queries use.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type,"
                    + " name, calendar_displayName, ownerAccount, calendar_access_level, maxReminders,"
                    + " calendar_color_index)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, rrule, title, description, allDay,"
                    + " dtstart, account_name, account_type, calendar_id, ownerAccount, hasAttendeeData,"
                    + " original_id, dtend, duration, organizer)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, minutes, method)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI with an id segment, such as .../events/5, selects that row alone: the caller's
            // selection is replaced by _id=? with "5". The first path segment is always taken as
            // the table name.
            if (uri.getPathSegments().size() > 1) {
                selection = "_id=?";
                args = new String[] { uri.getLastPathSegment() };
            }
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id returned by the database insert is appended to the table URI, and the
            // notice is sent for that row URI so the app's observers hear of new events and
            // reminders.
            Uri row = ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
