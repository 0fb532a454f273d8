// Stand-in for the weather and city servers the app calls (weather.location.CityApi,
// weather.data.CitySearcher, weather.task.WeatherFetchTask), over a data set of cities with their
// climate:
//   GET /api/citypry/gps?latlng=<lat,lng>&params=..  the city nearest to the point:
//       {"result":1,"cities":[{"cityId","city","oldId","state","country","timeZone"}]}
//   GET /api/city/search?params=..&k=<text>          the cities whose name, state or country
//       holds the text: {"head":{"result":1},"cities":[...],"more":"NULL"}
//   GET /api/weather/forecast?params=..&cityId=..     {"head":{"result":1},"current":{"temp",
//       "high","low","type","desc"},"forecasts":[{"date":"yyyy/MM/dd","high","low","type"}]}
// The weather is worked out from the city's climate, the season and the day (the same day gives
// the same weather), in degrees Celsius, with the type codes of WeatherIcons (2 sunny, 3 cloudy,
// 4 overcast, 5 snow, 6 fog, 7 rain, 8 thunder). The weather and city protocol's payload codec is
// plain text (PayloadCodec), so parameters and answers are plain.
package com.evrotia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class WeatherService {

    static final String GPS_PATH = "/api/citypry/gps";
    static final String SEARCH_PATH = "/api/city/search";
    static final String FORECAST_PATH = "/api/weather/forecast";

    private static final int FORECAST_DAYS = 5;

    static final class City {
        final String id;
        final String oldId;
        final String name;
        final String state;
        final String country;
        final String timeZone;
        final double lat;
        final double lng;
        /** Mean temperature of the year and half the swing between summer and winter, Celsius. */
        final double meanTemp;
        final double swing;
        /** 0 dry to 1 wet: how often it rains. */
        final double wetness;

        City(String id, String oldId, String name, String state, String country, String timeZone,
                double lat, double lng, double meanTemp, double swing, double wetness) {
            this.id = id;
            this.oldId = oldId;
            this.name = name;
            this.state = state;
            this.country = country;
            this.timeZone = timeZone;
            this.lat = lat;
            this.lng = lng;
            this.meanTemp = meanTemp;
            this.swing = swing;
            this.wetness = wetness;
        }
    }

    static final List<City> CITIES = Arrays.asList(
            new City("1001", "CHXX0008", "Beijing", "Beijing", "China", "Asia/Shanghai", 39.90, 116.41, 12.9, 15.5, 0.25),
            new City("1002", "CHXX0116", "Shanghai", "Shanghai", "China", "Asia/Shanghai", 31.23, 121.47, 17.1, 11.5, 0.45),
            new City("1003", "CHXX0037", "Guangzhou", "Guangdong", "China", "Asia/Shanghai", 23.13, 113.26, 22.6, 7.5, 0.5),
            new City("1004", "CHXX0049", "Hong Kong", "Hong Kong", "China", "Asia/Hong_Kong", 22.32, 114.17, 23.5, 6.5, 0.45),
            new City("1005", "JAXX0085", "Tokyo", "Tokyo", "Japan", "Asia/Tokyo", 35.68, 139.69, 15.8, 10.5, 0.4),
            new City("1006", "KSXX0037", "Seoul", "Seoul", "South Korea", "Asia/Seoul", 37.57, 126.98, 12.8, 14.5, 0.3),
            new City("1007", "SNXX0006", "Singapore", "Singapore", "Singapore", "Asia/Singapore", 1.35, 103.82, 27.5, 1.0, 0.55),
            new City("1008", "ASXX0112", "Sydney", "New South Wales", "Australia", "Australia/Sydney", -33.87, 151.21, 18.4, 5.5, 0.35),
            new City("1009", "INXX0087", "Mumbai", "Maharashtra", "India", "Asia/Kolkata", 19.08, 72.88, 27.2, 2.5, 0.3),
            new City("1010", "INXX0096", "New Delhi", "Delhi", "India", "Asia/Kolkata", 28.61, 77.21, 25.0, 9.0, 0.2),
            new City("1011", "AEXX0004", "Dubai", "Dubai", "United Arab Emirates", "Asia/Dubai", 25.20, 55.27, 28.0, 8.0, 0.05),
            new City("1012", "RSXX0063", "Moscow", "Moscow", "Russia", "Europe/Moscow", 55.76, 37.62, 5.8, 13.5, 0.35),
            new City("1013", "UKXX0085", "London", "England", "United Kingdom", "Europe/London", 51.51, -0.13, 11.3, 6.5, 0.45),
            new City("1014", "FRXX0076", "Paris", "Ile-de-France", "France", "Europe/Paris", 48.86, 2.35, 12.3, 8.0, 0.4),
            new City("1015", "GMXX0007", "Berlin", "Berlin", "Germany", "Europe/Berlin", 52.52, 13.40, 10.0, 9.5, 0.35),
            new City("1016", "SPXX0050", "Madrid", "Madrid", "Spain", "Europe/Madrid", 40.42, -3.70, 15.0, 10.0, 0.2),
            new City("1017", "ITXX0067", "Rome", "Lazio", "Italy", "Europe/Rome", 41.90, 12.50, 15.5, 8.5, 0.25),
            new City("1018", "EGXX0004", "Cairo", "Cairo", "Egypt", "Africa/Cairo", 30.04, 31.24, 22.0, 7.5, 0.03),
            new City("1019", "SFXX0023", "Johannesburg", "Gauteng", "South Africa", "Africa/Johannesburg", -26.20, 28.05, 16.0, 5.0, 0.3),
            new City("1020", "USNY0996", "New York", "New York", "United States", "America/New_York", 40.71, -74.01, 13.0, 12.0, 0.35),
            new City("1021", "USCA0638", "Los Angeles", "California", "United States", "America/Los_Angeles", 34.05, -118.24, 18.5, 4.5, 0.1),
            new City("1022", "USIL0225", "Chicago", "Illinois", "United States", "America/Chicago", 41.88, -87.63, 10.5, 14.0, 0.35),
            new City("1023", "CAXX0504", "Toronto", "Ontario", "Canada", "America/Toronto", 43.65, -79.38, 9.0, 13.5, 0.35),
            new City("1024", "MXDF0132", "Mexico City", "Mexico City", "Mexico", "America/Mexico_City", 19.43, -99.13, 17.0, 3.0, 0.35),
            new City("1025", "BRXX0232", "Sao Paulo", "Sao Paulo", "Brazil", "America/Sao_Paulo", -23.55, -46.63, 20.5, 3.5, 0.45),
            new City("1026", "ARBA0009", "Buenos Aires", "Buenos Aires", "Argentina", "America/Argentina/Buenos_Aires", -34.60, -58.38, 18.0, 6.5, 0.3));

    private static final String[] DESCRIPTIONS = {
            "", "", "Sunny", "Cloudy", "Overcast", "Snow", "Fog", "Rain", "Thunderstorm"};

    private WeatherService() {
    }

    static City city(String id) {
        for (City city : CITIES) {
            if (city.id.equals(id)) {
                return city;
            }
        }
        return null;
    }

    private static Map<String, Object> cityJson(City city) {
        return Json.obj(
                "cityId", city.id,
                "city", city.name,
                "oldId", city.oldId,
                "state", city.state,
                "country", city.country,
                "timeZone", city.timeZone);
    }

    static final StubHandler GPS = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            String latlng = params(exchange).get("latlng");
            double[] point = parsePoint(latlng);
            if (point == null) {
                sendJson(exchange, 200, Json.obj("result", 0, "cities", new ArrayList<Object>()));
                return;
            }
            City nearest = null;
            double best = Double.MAX_VALUE;
            for (City city : CITIES) {
                double d = distanceKm(point[0], point[1], city.lat, city.lng);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            List<Object> cities = new ArrayList<Object>();
            cities.add(cityJson(nearest));
            sendJson(exchange, 200, Json.obj("result", 1, "cities", cities));
        }
    };

    static final StubHandler SEARCH = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            String k = params(exchange).get("k");
            String query = k == null ? "" : fold(k);
            if (query.isEmpty()) {
                sendJson(exchange, 200, Json.obj("head", Json.obj("result", 0)));
                return;
            }
            // names that start with the text first, then those that hold it elsewhere
            List<Object> starts = new ArrayList<Object>();
            List<Object> holds = new ArrayList<Object>();
            for (City city : CITIES) {
                String name = fold(city.name);
                if (name.startsWith(query)) {
                    starts.add(cityJson(city));
                } else if (name.contains(query) || fold(city.state).contains(query)
                        || fold(city.country).contains(query)) {
                    holds.add(cityJson(city));
                }
            }
            starts.addAll(holds);
            sendJson(exchange, 200, Json.obj(
                    "head", Json.obj("result", 1),
                    "cities", starts,
                    "more", "NULL"));
        }
    };

    static final StubHandler FORECAST = new StubHandler() {
        @Override
        protected void serve(HttpExchange exchange) throws Exception {
            String cityId = params(exchange).get("cityId");
            City city = city(cityId);
            if (city == null) {
                // a good request for a city without weather data
                sendJson(exchange, 200, Json.obj("head", Json.obj("result", 1)));
                return;
            }
            sendJson(exchange, 200, forecast(city, System.currentTimeMillis()));
        }
    };

    static Map<String, Object> forecast(City city, long now) {
        TimeZone zone = TimeZone.getTimeZone(city.timeZone);
        Calendar day = Calendar.getInstance(zone, Locale.US);
        day.setTimeInMillis(now);
        int hour = day.get(Calendar.HOUR_OF_DAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        format.setTimeZone(zone);

        List<Object> forecasts = new ArrayList<Object>();
        double[] today = null;
        for (int i = 0; i < FORECAST_DAYS; i++) {
            double[] weather = dayWeather(city, day);
            if (i == 0) {
                today = weather;
            }
            forecasts.add(Json.obj(
                    "date", format.format(day.getTime()),
                    "high", weather[0],
                    "low", weather[1],
                    "type", (int) weather[2]));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        // coolest at 05:00, warming until 15:00, then cooling until 05:00
        int sinceDawn = (hour - 5 + 24) % 24;
        double warmth = sinceDawn <= 10 ? sinceDawn / 10.0 : 1 - (sinceDawn - 10) / 14.0;
        double temp = round1(today[1] + (today[0] - today[1]) * warmth);
        int type = (int) today[2];
        return Json.obj(
                "head", Json.obj("result", 1),
                "current", Json.obj("temp", temp, "high", today[0], "low", today[1],
                        "type", type, "desc", DESCRIPTIONS[type]),
                "forecasts", forecasts);
    }

    /**
     * {high, low, type} of one day in the city: the season's temperature from the climate, moved
     * by a few degrees that depend on the city and date only.
     */
    private static double[] dayWeather(City city, Calendar day) {
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        int year = day.get(Calendar.YEAR);
        // warmest around 20 July in the north, 20 January in the south
        int warmestDay = city.lat >= 0 ? 201 : 20;
        double season = Math.cos(2 * Math.PI * (dayOfYear - warmestDay) / 365.0);
        long seed = (city.id.hashCode() * 31L + year) * 400L + dayOfYear;
        double r1 = random(seed, 1);
        double r2 = random(seed, 2);
        double r3 = random(seed, 3);
        double mean = city.meanTemp + city.swing * season + (r1 - 0.5) * 6;
        double range = 5 + r2 * 6 * (1 - city.wetness);
        double high = round1(mean + range / 2);
        double low = round1(mean - range / 2);
        int type;
        if (r3 < city.wetness * 0.6) {
            if (mean < 1) {
                type = 5;
            } else if (mean > 24 && r3 < city.wetness * 0.15) {
                type = 8;
            } else {
                type = 7;
            }
        } else if (r3 < city.wetness * 0.6 + 0.05 && range < 7) {
            type = 6;
        } else if (r3 < 0.6) {
            type = 2;
        } else if (r3 < 0.85) {
            type = 3;
        } else {
            type = 4;
        }
        return new double[]{high, low, type};
    }

    /** A number in [0, 1) fixed by the seed and the draw. */
    private static double random(long seed, int draw) {
        long x = seed * 0x9E3779B97F4A7C15L + draw * 0xBF58476D1CE4E5B9L;
        x ^= x >>> 31;
        x *= 0x94D049BB133111EBL;
        x ^= x >>> 29;
        return (x >>> 11) / (double) (1L << 53);
    }

    private static double round1(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /** "lat,lng" as two numbers in range; null when it is not that. */
    private static double[] parsePoint(String latlng) {
        if (latlng == null) {
            return null;
        }
        String[] parts = latlng.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
                return null;
            }
            return new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Lower case without accents, for matching search text. */
    private static String fold(String text) {
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
