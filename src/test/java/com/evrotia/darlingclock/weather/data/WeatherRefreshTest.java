package com.evrotia.darlingclock.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Tap;
import com.evrotia.darlingclock.Utils.DataListener;
import com.evrotia.darlingclock.Utils.ServerUrls;
import com.evrotia.darlingclock.activity.AlarmStartActivity;
import com.evrotia.darlingclock.activity.AlarmWeatherActivity;
import com.evrotia.darlingclock.activity.WeatherDetailActivity;
import com.evrotia.darlingclock.weather.bean.WeatherData;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.utils.TemperatureFormatter;
import com.evrotia.goclockex.R;
import com.evrotia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Weather: a city found by search and picked gets its weather; with automatic location the
 * phone's position is turned into a city and its weather, and when locating fails the last known
 * city's weather is shown; a server error ends the refresh without weather and lets the next one
 * go out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherRefreshTest {

    private StubServer server;
    private Application app;
    private WeatherModel model;
    /** The result types the model reported, in order. */
    private final List<Integer> results = new ArrayList<Integer>();
    /**
     * The model may report from any thread. results is locked because awaitResult reads it from
     * the test thread.
     */
    private final DataListener<WeatherData> listener = new DataListener<WeatherData>() {
        @Override
        public void onDataChanged(List<WeatherData> list, int what, Object... extras) {
            synchronized (results) {
                results.add(what);
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        ServerUrls.BASE_URL = server.getBaseUrl();
        app = RuntimeEnvironment.getApplication();
        // the user agrees on the start page (once), which allows the app's network work
        View agree = Robolectric.buildActivity(AlarmStartActivity.class).setup().get()
                .findViewById(R.id.permission_agree);
        if (agree != null) {
            Tap.on(agree);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the model outlives a test in the sandbox: without listeners it starts over
        WeatherModel.getInstance(app).clear();
        model = WeatherModel.getInstance(app);
        // Added after clear, to the model that clear left.
        model.addListener(listener);
    }

    @After
    public void tearDown() {
        model.removeListener(listener);
        // later users of the weather start with a new model
        model.clear();
        ServerUrls.BASE_URL = null;
        server.stop();
    }

    @Test
    public void aSearchedCityOncePickedGetsItsWeather() {
        AlarmWeatherActivity screen = Robolectric.buildActivity(AlarmWeatherActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.weather_city_input)).setText("par");
        // Lays the screen out so the search button has bounds before it is tapped.
        layOut(screen.getWindow().getDecorView());
        Tap.on(screen.findViewById(R.id.weather_city_search));
        final LinearLayout rows = (LinearLayout) screen.findViewById(R.id.weather_city_list);
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                return rows.getChildCount() > 0;
            }
        });
        TextView paris = (TextView) rows.getChildAt(0);
        assertEquals("Paris, Ile-de-France, (France)", paris.getText().toString());
        // The result rows were added after the first layout, so the screen is laid out again
        // before one is tapped.
        layOut(screen.getWindow().getDecorView());
        Tap.on(paris);
        // Picking a city closes the search screen at once, before any weather arrives.
        assertTrue(screen.isFinishing());

        awaitResult(13);
        WeatherData weather = model.getCurrentWeather(app);
        assertEquals("1014", weather.cityId);
        assertEquals("Paris", weather.cityName);
        assertNotNull(weather.weather);
        assertEquals(5, weather.forecasts.size());
        // the picked city is kept: manual mode, saved as the weather city and first in the history
        assertFalse(model.isAutoLocation());
        assertEquals("1014", new WeatherCityManager(app).loadCurrentCity().getId());
        assertEquals("1014", model.getHistory().get(0).getId());

        // the widget's weather icon opens the detail through the start page: it shows the city and
        // today's temperature
        Intent fromWidget = WeatherDetailActivity.createIntent("3");
        Intent next = shadowOf(Robolectric.buildActivity(AlarmStartActivity.class, fromWidget).setup().get())
                .getNextStartedActivity();
        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class, next).setup().get();
        // Two seconds of looper time for the detail page to fill in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Gives the views checked below their bounds.
        layOut(detail.getWindow().getDecorView());
        assertEquals("Paris", ((TextView) Tap.seen(detail.findViewById(R.id.weather_current_city))).getText().toString());
        assertEquals(TemperatureFormatter.formatTemperature(weather.weather.getTemperature()),
                ((TextView) Tap.seen(detail.findViewById(R.id.weather_today_temp))).getText().toString());
        // its back arrow leaves it
        ViewGroup toolbar = (ViewGroup) detail.findViewById(R.id.toolbar);
        View back = null;
        // The last ImageButton among the toolbar's children is taken as the back arrow. back stays
        // null when there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            back = toolbar.getChildAt(i) instanceof ImageButton ? toolbar.getChildAt(i) : back;
        }
        Tap.on(back);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withAutomaticLocationThePhonesPositionGivesTheCityAndItsWeather() {
        // Permission and GPS are granted only here. The locating-fails test has neither.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Automatic location is the model's state after clear.
        assertTrue(model.isAutoLocation());
        // The refresh starts before the fix, so the fix arrives while the refresh waits for a
        // position.
        model.refreshWeather(app);

        // a GPS fix near Shibuya
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.66);
        fix.setLongitude(139.70);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);

        awaitResult(13);
        WeatherData weather = model.getCurrentWeather(app);
        assertEquals("1005", weather.cityId);
        assertEquals("Tokyo", weather.cityName);
        assertEquals("Tokyo", new WeatherCityManager(app).loadCurrentCity().getCity());
    }

    @Test
    public void whenLocatingFailsTheLastKnownCitysWeatherIsShown() {
        // automatic location found Berlin before; now the app may not read the location
        assertTrue(model.isAutoLocation());
        // With automatic location still on, the city set here becomes the last known one.
        model.updateCity(new City("1015", "Berlin", "Berlin", "Germany", "Europe/Berlin",
                "Berlin, Berlin, (Germany)"));
        model.refreshWeather(app);
        List<Integer> reported = awaitResult(13);
        // Type 2 must be among the results gathered up to type 13.
        assertTrue(reported.toString(), reported.contains(2));
        assertEquals("Berlin", model.getCurrentWeather(app).cityName);
    }

    @Test
    public void aServerErrorEndsTheRefreshWithoutWeatherAndTheNextOneGoesOut() {
        // Manual mode, so the refresh uses London instead of locating.
        model.setAutoLocation(false);
        model.updateCity(new City("1013", "London", "England", "United Kingdom", "Europe/London",
                "London, England, (United Kingdom)"));
        // the weather server answers this address with "not found"
        ServerUrls.BASE_URL = server.getBaseUrl() + "/gone";
        model.refreshWeather(app);
        // Waits for type 11. No 13 may be among the results gathered by then.
        List<Integer> reported = awaitResult(11);
        assertFalse(reported.contains(13));

        // the failed refresh does not hold back the next one
        ServerUrls.BASE_URL = server.getBaseUrl();
        model.refreshWeather(app);
        awaitResult(13);
        assertEquals("London", model.getCurrentWeather(app).cityName);
    }

    /** Waits until the model reports the result type; returns and forgets the results so far. */
    private List<Integer> awaitResult(final int type) {
        awaitMain(new Condition() {
            @Override
            public boolean done() {
                synchronized (results) {
                    // Locked like the listener's writes.
                    return results.contains(type);
                }
            }
        });
        synchronized (results) {
            // Copied and cleared under one lock, so a result added meanwhile is neither lost nor
            // seen twice.
            List<Integer> reported = new ArrayList<Integer>(results);
            results.clear();
            return reported;
        }
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // An exact 1080 by 1920 px screen.
        root.layout(0, 0, 1080, 1920);
    }

    private interface Condition {
        boolean done();
    }

    /** Runs the main looper until the condition holds, waiting for work of other threads. */
    private static void awaitMain(Condition condition) {
        // Gives up after 10 seconds of wall time, failing with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.done()) {
            assertFalse("timed out", System.currentTimeMillis() > end);
            // idleFor moves the looper clock 50 ms on, so the model's delayed messages also come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // poll waits up to 50 ms for another thread to post to the main looper.
            if (!condition.done()) {
                ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(50);
            }
        }
        // Runs whatever is due now before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
