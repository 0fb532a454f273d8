// Stand-in for the sports schedule server the app calls (schedule.AlarmLoader):
// GET /api/sports/schedule?id=<sportId> answers {"teams":[{"id","name","logo","icon","background",
// "color"}],"matches":[{"id","round","time","home","away","hot"}]}. The fixtures are a double
// round robin of the league's teams, one round a week around the current date, so there are
// always played and coming matches; a match between two of the league's strongest teams is hot.
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class SportsService {

    static final String PATH = "/api/sports/schedule";

    /** Rounds already played when the season is built around the current week. */
    private static final int PLAYED_ROUNDS = 3;
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long WEEK = 7 * 24 * HOUR;

    static final class Team {
        final int id;
        final String name;
        final int color;
        /** Strength 0-100; the strongest teams' matches are hot. */
        final int rating;

        Team(int id, String name, int color, int rating) {
            this.id = id;
            this.name = name;
            this.color = color;
            this.rating = rating;
        }
    }

    static final class League {
        final int sportId;
        final String name;
        /** First kick-off of a round, hours after the round's Saturday 00:00 UTC. */
        final int kickOffHour;
        /** Hours between two kick-offs of one round. */
        final int slotHours;
        final List<Team> teams;

        League(int sportId, String name, int kickOffHour, int slotHours, Team... teams) {
            this.sportId = sportId;
            this.name = name;
            this.kickOffHour = kickOffHour;
            this.slotHours = slotHours;
            this.teams = Arrays.asList(teams);
        }
    }

    static final List<League> LEAGUES = Arrays.asList(
            new League(1, "Football League", 12, 2,
                    new Team(101, "Northbridge FC", 0xC62828, 88),
                    new Team(102, "Riverside United", 0x1565C0, 84),
                    new Team(103, "Eastport Rovers", 0x2E7D32, 79),
                    new Team(104, "Hillcrest Athletic", 0xF9A825, 75),
                    new Team(105, "Old Harbour Town", 0x4527A0, 68),
                    new Team(106, "Westfield City", 0x00838F, 64),
                    new Team(107, "Kingsmoor Wanderers", 0x6D4C41, 58),
                    new Team(108, "Southgate Albion", 0xAD1457, 52)),
            new League(2, "Basketball League", 18, 3,
                    new Team(201, "Metro Comets", 0xFF6F00, 90),
                    new Team(202, "Bay Mariners", 0x0D47A1, 83),
                    new Team(203, "Capital Falcons", 0x37474F, 77),
                    new Team(204, "Valley Foxes", 0xD84315, 70),
                    new Team(205, "Lakeshore Giants", 0x1B5E20, 63),
                    new Team(206, "Summit Owls", 0x4A148C, 57)));

    private SportsService() {
    }

    static League league(int sportId) {
        for (League league : LEAGUES) {
            if (league.sportId == sportId) {
                return league;
            }
        }
        return null;
    }

    /** The colour of a team of any league; -1 when there is no such team. */
    static int teamColor(int teamId) {
        for (League league : LEAGUES) {
            for (Team team : league.teams) {
                if (team.id == teamId) {
                    return team.color;
                }
            }
        }
        return -1;
    }

    static final StubHandler SCHEDULE = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            Map<String, String> params = params(exchange);
            int sportId = parseInt(params.containsKey("id") ? params.get("id") : "", -1);
            League league = league(sportId);
            if (league == null) {
                sendJson(exchange, 404, Json.obj("error", "no sport " + params.get("id")));
                return;
            }
            sendJson(exchange, 200, schedule(league, baseUrl(exchange), System.currentTimeMillis()));
        }
    };

    static Map<String, Object> schedule(League league, String base, long now) {
        List<Object> teams = new ArrayList<Object>();
        for (Team team : league.teams) {
            String images = base + "/images/team/" + team.id + "/";
            teams.add(Json.obj(
                    "id", team.id,
                    "name", team.name,
                    "logo", images + "logo.png",
                    "icon", images + "icon.png",
                    "background", images + "background.png",
                    "color", String.format("%06X", team.color)));
        }

        // Circle method: team 0 stays, the others turn one place each round; the second half of
        // the season repeats the first with home and away swapped.
        List<Team> order = new ArrayList<Team>(league.teams);
        int n = order.size();
        int roundsPerHalf = n - 1;
        int hotRating = hotRating(league);
        long seasonStart = saturday(now) - PLAYED_ROUNDS * WEEK;
        List<Object> matches = new ArrayList<Object>();
        for (int round = 1; round <= 2 * roundsPerHalf; round++) {
            int r = (round - 1) % roundsPerHalf;
            boolean secondHalf = round > roundsPerHalf;
            long roundStart = seasonStart + (round - 1) * WEEK + league.kickOffHour * HOUR;
            for (int i = 0; i < n / 2; i++) {
                Team a = order.get(position(i, r, n));
                Team b = order.get(position(n - 1 - i, r, n));
                // alternate home sides so no team is always at home
                boolean aHome = (i + r) % 2 == 0;
                if (secondHalf) {
                    aHome = !aHome;
                }
                Team home = aHome ? a : b;
                Team away = aHome ? b : a;
                matches.add(Json.obj(
                        "id", league.sportId * 10000 + round * 100 + i + 1,
                        "round", round,
                        "time", roundStart + i * league.slotHours * HOUR,
                        "home", home.name,
                        "away", away.name,
                        "hot", home.rating >= hotRating && away.rating >= hotRating));
            }
        }
        return Json.obj("teams", teams, "matches", matches);
    }

    /** Index into the team list of slot `slot` in round r of the circle method. */
    private static int position(int slot, int r, int n) {
        if (slot == 0) {
            return 0;
        }
        return 1 + (slot - 1 + r) % (n - 1);
    }

    /** The rating of the league's fourth strongest team: matches of the top four are hot. */
    private static int hotRating(League league) {
        List<Integer> ratings = new ArrayList<Integer>();
        for (Team team : league.teams) {
            ratings.add(team.rating);
        }
        java.util.Collections.sort(ratings, java.util.Collections.<Integer>reverseOrder());
        return ratings.get(Math.min(3, ratings.size() - 1));
    }

    /** 00:00 UTC of the Saturday of the week (Monday to Sunday) holding the time. */
    private static long saturday(long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        return calendar.getTimeInMillis();
    }
}
