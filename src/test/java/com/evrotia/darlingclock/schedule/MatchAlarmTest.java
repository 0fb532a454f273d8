package com.evrotia.darlingclock.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmSportsManagerActivity;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.activity.AlarmTeamDetailActivity;
import com.evrotia.darlingclock.alarm.AlarmCache;
import com.evrotia.darlingclock.bean.AlarmBean2;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/**
 * Sports: the league's screen lists its teams from the sports server; a team's page loads its
 * fixtures, and ticking an upcoming match and adding makes a MATCH alarm for its kick-off.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchAlarmTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The app's server calls reach the stub only because the static BASE_URL points at it.
        // tearDown sets it back to null.
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        // the user agrees on the start page (once), which starts the app's services
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        // The agree button may be absent from the start page, so a null skips the tap instead of
        // failing.
        if (agree != null) {
            Tap.on(agree);
        }
        // Runs the work the tap posted, so the services have started before the cache is read.
        shadowOf(Looper.getMainLooper()).idle();
        // the alarm cache outlives a test in the sandbox: it is loaded again as at app start
        AlarmCache.getInstance().reload(RuntimeEnvironment.getApplication(), false);
    }

    @After
    public void tearDown() {
        // BASE_URL is static and would otherwise carry this test's stub into the next test.
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void tickingAnUpcomingMatchOfTheTeamMakesAMatchAlarm() {
        // the football league's screen (sport 1), as the Discover page's sports tile opens it; its
        // teams tab lists the league's teams, and the first one opens its fixtures
        AlarmSportsManagerActivity sports = Robolectric.buildActivity(AlarmSportsManagerActivity.class,
                AlarmSportsManagerActivity.createIntent(1, "Football League")).setup().get();
        final View sportsRoot = sports.getWindow().getDecorView();
        // The second child of the tab strip inside sports_tabs is tapped. Per the comment above,
        // that opens the teams tab.
        Tap.on(((ViewGroup) ((ViewGroup) sports.findViewById(R.id.sports_tabs)).getChildAt(0)).getChildAt(1));
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // The list binds rows only during a layout pass, so each poll lays the screen out
                // again. Without it, no team cell would ever exist to be found.
                layout(sportsRoot, 1920);
                // A listed team shows that the teams have loaded. The team that is tapped is then
                // looked up in that same layout.
                return teamCell(sportsRoot, "Southgate Albion") != null;
            }
        });
        Tap.on(teamCell(sportsRoot, "Northbridge FC"));
        // Robolectric records the started intent instead of launching it, so the team page is
        // built from that intent.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmTeamDetailActivity.class.getName(), opened.getComponent().getClassName());
        AlarmTeamDetailActivity page = Robolectric.buildActivity(AlarmTeamDetailActivity.class, opened)
                .setup().get();
        final TextView title = (TextView) page.findViewById(R.id.team_title);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                // The title stays empty until the team's data has come from the server.
                return title.getText().length() > 0;
            }
        });
        assertEquals("Northbridge FC", title.getText().toString());
        RecyclerView list = (RecyclerView) page.findViewById(R.id.team_recycle_view);
        // the season header and the team's 14 fixtures of a double round robin of 8 teams
        assertEquals(1 + 14, list.getAdapter().getItemCount());

        // At 20000 pixels tall, all 15 rows are laid out as children. At a phone's height, only
        // the visible rows would exist.
        layout(page.getWindow().getDecorView(), 20000);
        // played matches are greyed out, the others can be ticked
        View played = null;
        View upcoming = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The season header has no match_content and is skipped.
            if (row.findViewById(R.id.match_content) == null) {
                continue;
            }
            // An alpha below 1 marks a played match. The last played row and the first upcoming
            // row are kept.
            if (row.getAlpha() < 1f) {
                played = row;
            } else if (upcoming == null) {
                upcoming = row;
            }
        }
        assertNotNull(played);
        assertNotNull(upcoming);
        String home = ((TextView) upcoming.findViewById(R.id.first_team_txt)).getText().toString();
        String away = ((TextView) upcoming.findViewById(R.id.second_team_txt)).getText().toString();

        // a played match cannot be ticked; the upcoming one can
        Tap.on(played.findViewById(R.id.match_content));
        // The played match was tapped first, so the single alarm asserted below also shows that
        // tap ticked nothing.
        Tap.on(upcoming.findViewById(R.id.match_content));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Tap.on(page.findViewById(R.id.team_match_add));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Adding the ticked matches finishes the team page.
        assertTrue(page.isFinishing());

        Application app = RuntimeEnvironment.getApplication();
        List<AlarmGroupBean> alarms = AlarmCache.getInstance().getSortedAlarms(app, false, false);
        // Exactly one alarm: the upcoming match's. The reload in setUp makes alarms of earlier
        // tests count only if they were stored.
        assertEquals(1, alarms.size());
        AlarmBean2 alarm = alarms.get(0).getAlarms().get(0).alarmBean;
        assertEquals(AlarmType.MATCH, alarm.getAlarmType());
        assertEquals(home + " vs " + away, alarm.getLabel());
        // The description is split on "##": index 1 is the kick-off in epoch millis, 2 is the home
        // team, 3 is the away team.
        String[] description = alarm.getDescription().split("##");
        assertEquals(home, description[2]);
        assertEquals(away, description[3]);
        // it rings at the kick-off the server gave for that match
        Calendar kickOff = Calendar.getInstance();
        // The kick-off is read in the default time zone, the same one the alarm's fields are
        // compared in.
        kickOff.setTimeInMillis(Long.parseLong(description[1]));
        assertEquals(kickOff.get(Calendar.DAY_OF_MONTH), alarm.getDayOfMonth());
        assertEquals(kickOff.get(Calendar.HOUR_OF_DAY), alarm.getHourOfDay());
        assertEquals(kickOff.get(Calendar.MINUTE), alarm.getMinute());
        assertTrue(alarm.isEnable());
    }

    /** The shown cell of the team list that names the team. */
    private static View teamCell(View view, String team) {
        if (view.getId() == R.id.team_content && view.isShown()
                && team.equals(((TextView) view.findViewById(R.id.team_name)).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = teamCell(((ViewGroup) view).getChildAt(i), team);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measures at an exact 1080 wide and the given height, then places the root at the origin.
     */
    private static void layout(View root, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, height);
    }

    private interface Condition {
        boolean done();
    }

    /** Runs the main looper until the condition holds, waiting for work of other threads. */
    private static void awaitMain(Condition condition) {
        // A 10-second wall-clock budget for server work. When it runs out, the wait fails with
        // "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // Runs the main tasks that are due. If that is not enough, poll blocks up to 50 ms for
            // messages other threads post, instead of spinning.
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.done()) {
                ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            }
        }
        // A final idle lets work posted along with the result run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
