package com.evrotia.darlingclock.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.bean.AlarmGroupBean;
import com.evrotia.darlingclock.bean.AlarmType;
import com.evrotia.darlingclock.schedule.entry.AlarmGroup;
import com.evrotia.darlingclock.schedule.entry.AlarmItem;
import com.evrotia.darlingclock.schedule.entry.TimeSlot;
import com.evrotia.goclockex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the fixture list of one sport (league virtual id) from the sports server and keeps the
 * last answer of each sport in prefs, so the recommended list and the MATCH alarm screens can read
 * it without a request.
 *
 * Request: GET {SERVER_URL}/api/sports/schedule?id=<sportId>. Answer:
 * {"teams":[{"id","name","logo","icon","background","color"}],
 *  "matches":[{"id","round","time","home","away","hot"}]}
 * where time is the kick-off in epoch milliseconds, home/away are team names and color is hex
 * without "#".
 *
 * The parsed data goes into the schedule entries as the sports screens read them: a match is an
 * AlarmItem (status = match id, label/note = home/away team, ringtone/summary = their logos,
 * repeatIndex = round, count = sport id); a team is an AlarmGroup (status = team id, header = logo,
 * footer = alarm icon, extra = background image) whose TimeSlots are its matches (position = match
 * id, title/label = home/away team, detail = opponent logo, repeatType = round).
 */
public class AlarmLoader {

    public static String SERVER_URL = "https://sports.example";

    private static final String PREFS_NAME = "sports_schedule";
    /**
     * KEY_TIME also starts with this prefix, so scans over all prefs must skip timestamps
     * explicitly.
     */
    private static final String KEY_SCHEDULE = "schedule_";
    private static final String KEY_TIME = "schedule_time_";
    // A cached schedule is used without a request for one hour
    private static final long CACHE_TIME = 60 * 60 * 1000L;

    public interface TeamLoadListener {

        void onLoaded(List<AlarmItem> matches, List<AlarmGroup> teams);

        void onLoadFailed();
    }

    /**
     * Reports on the main thread. With useCache a schedule fetched within the last hour is used
     * as it is; a failed request falls back to any cached copy before reporting failure.
     */
    public void load(final int sportId, final boolean useCache, final TeamLoadListener listener) {
        DarlingAlarmApp.postToTaskThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sp = getPrefs(DarlingAlarmApp.getInstance());
                String json = null;
                // A sport never fetched has time 0, so its cache always counts as stale here.
                if (useCache && System.currentTimeMillis() - sp.getLong(KEY_TIME + sportId, 0) < CACHE_TIME) {
                    json = sp.getString(KEY_SCHEDULE + sportId, null);
                }
                if (json == null) {
                    json = fetch(sp, sportId);
                }
                // Last resort: a cached copy of any age, even one the freshness check rejected.
                if (json == null) {
                    json = sp.getString(KEY_SCHEDULE + sportId, null);
                }
                final List<AlarmItem> matches = new ArrayList<AlarmItem>();
                final List<AlarmGroup> teams = new ArrayList<AlarmGroup>();
                // Hot matches are not collected here; only the full list and the teams go to the
                // listener.
                final boolean parsed = json != null && parse(json, sportId, matches, null, teams);
                DarlingAlarmApp.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parsed) {
                            listener.onLoaded(matches, teams);
                        } else {
                            listener.onLoadFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * The hot matches of every cached sport, read at once from the cache. Without useCache each
     * cached sport is fetched again first, so only call it that way off the main thread.
     */
    public List<AlarmItem> loadAlarms(Context context, boolean useCache) {
        SharedPreferences sp = getPrefs(context);
        List<AlarmItem> hot = new ArrayList<AlarmItem>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            // Keeps schedule entries only; "schedule_time_<id>" matches the first prefix too and
            // is skipped by the second test.
            if (!entry.getKey().startsWith(KEY_SCHEDULE) || entry.getKey().startsWith(KEY_TIME)) {
                continue;
            }
            // The key suffix is the sport id, for example "schedule_7" gives 7.
            int sportId = Integer.parseInt(entry.getKey().substring(KEY_SCHEDULE.length()));
            // A successful fetch also rewrites the cached copy; on failure the cached JSON is
            // parsed instead.
            String json = useCache ? null : fetch(sp, sportId);
            parse(json != null ? json : (String) entry.getValue(), sportId, null, hot, null);
        }
        return hot;
    }

    /**
     * The cached hot match a MATCH alarm was made for, by the match id in the first "##" field of
     * its description; null when no cached sport holds it.
     */
    public static AlarmItem findAlarmItem(AlarmGroupBean groupBean) {
        String matchId = getMatchId(groupBean);
        if (matchId != null) {
            // Reads the cache only; no request is made.
            for (AlarmItem item : new AlarmLoader().loadAlarms(DarlingAlarmApp.getInstance(), true)) {
                // Compared as text, so the id "0123" would not match status 123.
                if (matchId.equals(String.valueOf(item.getStatus()))) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The cached team whose fixtures hold the match of a MATCH alarm; when both teams are cached
     * the one named first in the description wins.
     */
    public static AlarmGroup findAlarmGroup(AlarmGroupBean groupBean) {
        String matchId = getMatchId(groupBean);
        if (matchId == null) {
            return null;
        }
        // alarms holds at least one element here, because getMatchId returned non-null.
        String[] fields = groupBean.alarms.get(0).alarmBean.getDescription().split("##");
        AlarmGroup found = null;
        SharedPreferences sp = getPrefs(DarlingAlarmApp.getInstance());
        // Sports are visited in whatever order getAll returns, which decides the fallback team.
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            if (!entry.getKey().startsWith(KEY_SCHEDULE) || entry.getKey().startsWith(KEY_TIME)) {
                continue;
            }
            List<AlarmGroup> teams = new ArrayList<AlarmGroup>();
            parse((String) entry.getValue(), Integer.parseInt(entry.getKey().substring(KEY_SCHEDULE.length())),
                    null, null, teams);
            for (AlarmGroup team : teams) {
                for (TimeSlot slot : team.getSortedItems()) {
                    if (matchId.equals(String.valueOf(slot.getPosition()))) {
                        // The third "##" field names the preferred team. Without it, or without a
                        // team of that name, the first team found holding the match is kept.
                        if (fields.length > 2 && fields[2].equals(team.getGroupName())) {
                            return team;
                        }
                        if (found == null) {
                            found = team;
                        }
                    }
                }
            }
        }
        return found;
    }

    /**
     * A schedule colour (hex without "#") as a colour int; 0 when it is empty or malformed.
     */
    public static int parseColor(String color) {
        try {
            // For example "ff8800" becomes "#ff8800". An unknown colour makes parseColor throw,
            // which is caught here.
            return Color.parseColor("#" + color);
        } catch (Exception e) {
            // 0 is also fully transparent black, so callers cannot tell it from a real "00000000".
            return 0;
        }
    }

    /**
     * The league name of a sports tile, or the generic teams title when the config gave none.
     */
    public static String getSportsTitle(int sportId, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        return DarlingAlarmApp.getInstance().getString(R.string.sports_football_team);
    }

    /**
     * Sports tiles share the MATCH alarm type's themed background.
     */
    public static Drawable getSportsBackground(int sportId) {
        return AlarmType.MATCH.getBGByTheme();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getMatchId(AlarmGroupBean groupBean) {
        if (groupBean == null || groupBean.alarms == null || groupBean.alarms.size() == 0) {
            return null;
        }
        String description = groupBean.alarms.get(0).alarmBean.getDescription();
        if (TextUtils.isEmpty(description) || !description.contains("##")) {
            return null;
        }
        // "1234##x##Team" gives "1234".
        return description.split("##")[0];
    }

    /**
     * Requests the schedule and caches a parsable answer; null on any failure.
     */
    private static String fetch(SharedPreferences sp, int sportId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerUrls.of(SERVER_URL + "/api/sports/schedule?id=" + sportId)).openConnection();
            // Each timeout is 15 s, so a dead server holds the task thread for up to about 30 s.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A non-200 answer returns null and leaves the cached copy as it was.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            String json = out.toString("utf-8");
            // Parsed with all lists null only to check it; an answer that will not parse never
            // replaces a good cached copy.
            if (!parse(json, sportId, null, null, null)) {
                return null;
            }
            // Schedule and time are written in one edit, so the age check always matches the
            // stored JSON.
            sp.edit().putString(KEY_SCHEDULE + sportId, json)
                    .putLong(KEY_TIME + sportId, System.currentTimeMillis()).apply();
            return json;
        } catch (Exception e) {
            LogUtils2.info("AlarmLoader", "schedule request failed: " + e);
            return null;
        } finally {
            // Runs on every exit path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fills whichever of the lists is not null: all matches, hot matches, teams with their
     * fixtures. False when the JSON is malformed.
     */
    private static boolean parse(String json, int sportId, List<AlarmItem> matches,
                                 List<AlarmItem> hot, List<AlarmGroup> teams) {
        try {
            JSONObject root = new JSONObject(json);
            // A missing "teams" or "matches" array throws and makes the whole schedule malformed.
            JSONArray teamArray = root.getJSONArray("teams");
            JSONArray matchArray = root.getJSONArray("matches");
            Map<String, JSONObject> teamsByName = new HashMap<String, JSONObject>();
            for (int i = 0; i < teamArray.length(); i++) {
                JSONObject team = teamArray.getJSONObject(i);
                // Teams are looked up by name; with duplicate names the later team wins.
                teamsByName.put(team.optString("name"), team);
            }
            for (int i = 0; i < matchArray.length(); i++) {
                JSONObject match = matchArray.getJSONObject(i);
                // A match naming an unknown team still gets through, with empty logo and colour
                // for that side.
                JSONObject home = teamsByName.get(match.optString("home"));
                JSONObject away = teamsByName.get(match.optString("away"));
                AlarmItem item = new AlarmItem();
                // optInt gives 0 when the id is missing, so such matches share id 0.
                item.setStatus(match.optInt("id"));
                item.setLabel(match.optString("home"));
                item.setNote(match.optString("away"));
                item.setRingtone(home != null ? home.optString("logo") : "");
                item.setSummary(away != null ? away.optString("logo") : "");
                item.setRepeatIndex(match.optInt("round"));
                item.setTime(match.optLong("time"));
                item.setColor(home != null ? home.optString("color") : "");
                item.setCount(sportId);
                if (matches != null) {
                    matches.add(item);
                }
                if (hot != null && match.optBoolean("hot")) {
                    hot.add(item);
                }
            }
            if (teams != null) {
                for (int i = 0; i < teamArray.length(); i++) {
                    JSONObject team = teamArray.getJSONObject(i);
                    String name = team.optString("name");
                    AlarmGroup group = new AlarmGroup();
                    // The order follows the position in the teams array.
                    group.setOrder(i);
                    group.setStatus(team.optInt("id"));
                    group.setGroupName(name);
                    group.setHeader(team.optString("logo"));
                    // Without an icon the alarm icon falls back to the team logo.
                    group.setFooter(team.optString("icon", team.optString("logo")));
                    group.setExtra(team.optString("background"));
                    group.setColor(team.optString("color"));
                    group.setCount(sportId);
                    List<TimeSlot> slots = new ArrayList<TimeSlot>();
                    for (int j = 0; j < matchArray.length(); j++) {
                        JSONObject match = matchArray.getJSONObject(j);
                        String homeName = match.optString("home");
                        String awayName = match.optString("away");
                        // A team's fixtures are the matches that name it as home or away.
                        if (!name.equals(homeName) && !name.equals(awayName)) {
                            continue;
                        }
                        JSONObject opponent = teamsByName.get(name.equals(homeName) ? awayName : homeName);
                        TimeSlot slot = new TimeSlot();
                        slot.setPosition(match.optInt("id"));
                        slot.setTitle(homeName);
                        slot.setLabel(awayName);
                        slot.setDetail(opponent != null ? opponent.optString("logo") : "");
                        slot.setRepeatType(match.optInt("round"));
                        slot.setTimeMillis(match.optLong("time"));
                        slots.add(slot);
                    }
                    group.setItems(slots);
                    teams.add(group);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils2.info("AlarmLoader", "bad schedule: " + e);
            return false;
        }
    }
}
