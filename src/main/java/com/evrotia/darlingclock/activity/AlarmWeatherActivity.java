/*
 * Lets the user choose how WeatherModel gets its city. A switch turns automatic location on or
 * off. A search box runs a CitySearcher query whose results replace the list, which first shows
 * the model's recent cities. onResult is called on a worker thread and posts its work to the main
 * thread before touching any view. Tapping a row fixes that city in the model, refreshes the
 * weather and closes the screen, and onDestroy detaches the search listener.
 */
package com.evrotia.darlingclock.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.View.switchButton.SwitchButton;
import com.evrotia.darlingclock.weather.data.CitySearcher;
import com.evrotia.darlingclock.weather.data.WeatherModel;
import com.evrotia.darlingclock.weather.http.RequestState;
import com.evrotia.darlingclock.weather.model.City;
import com.evrotia.darlingclock.weather.model.CityResult;
import com.evrotia.goclockex.R;

import java.util.List;

/**
 * The weather city: located automatically, or picked from a city search or the recent cities.
 * Opened from the weather widget's city and the weather page's location row.
 */
public class AlarmWeatherActivity extends AppCompatActivity implements CitySearcher.CitySearchListener {

    private SwitchButton autoSwitch;
    private EditText inputView;
    private TextView listTitleView;
    private LinearLayout listLayout;
    private View progressView;
    private CitySearcher searcher;

    /**
     * The new-task flag lets this be started from a context that is not an activity.
     */
    public static Intent createIntent(Context context, String entrance) {
        Intent intent = new Intent(context, AlarmWeatherActivity.class);
        intent.putExtra("entrance_extra", entrance);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_city);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.weather_city_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final WeatherModel model = WeatherModel.getInstance(DarlingAlarmApp.getInstance());
        autoSwitch = (SwitchButton) findViewById(R.id.weather_city_auto);
        // The saved state is applied before the listener is attached, so setting it up writes
        // nothing back to the model and forces no refresh.
        autoSwitch.setCheckedImmediately(model.isAutoLocation());
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model is updated for both on and off; only turning it on asks for the
                // location permission and forces a refresh.
                model.setAutoLocation(isChecked);
                if (isChecked) {
                    if (ActivityCompat.checkSelfPermission(AlarmWeatherActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1; the refresh below is forced at once without waiting for
                        // the user's answer to this request.
                        ActivityCompat.requestPermissions(AlarmWeatherActivity.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                    model.forceRefresh();
                }
            }
        });

        inputView = (EditText) findViewById(R.id.weather_city_input);
        listTitleView = (TextView) findViewById(R.id.weather_city_list_title);
        listLayout = (LinearLayout) findViewById(R.id.weather_city_list);
        progressView = findViewById(R.id.weather_city_progress);
        searcher = new CitySearcher();
        searcher.setListener(this);
        findViewById(R.id.weather_city_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a search and is consumed; any other
                // action returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        // Until a search returns, the list holds the model's history under the title set in the
        // layout.
        showCities(model.getHistory());
    }

    @Override
    protected void onDestroy() {
        // Detached so a result arriving after destruction is not delivered here; onResult's
        // isFinishing check covers a result already posted.
        searcher.setListener(null);
        super.onDestroy();
    }

    private void search() {
        String query = inputView.getText().toString().trim();
        // An empty or whitespace-only query does nothing, and no progress indicator is shown.
        if (query.length() == 0) {
            return;
        }
        AlarmUtils.hideKeyboard(this, inputView.getWindowToken());
        progressView.setVisibility(View.VISIBLE);
        searcher.search(query, getApplicationContext());
    }

    /**
     * Called on a worker thread; a null result means the search could not be made.
     */
    @Override
    public void onResult(final CityResult result, RequestState state) {
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                // Drops a result that arrives after the user has left the screen.
                if (isFinishing()) {
                    return;
                }
                // The progress indicator is hidden on every outcome, failure included.
                progressView.setVisibility(View.GONE);
                // On failure the current list is left as it was and only a toast is shown.
                if (result == null) {
                    Toast.makeText(AlarmWeatherActivity.this, R.string.weather_city_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                listTitleView.setText(R.string.weather_city_results);
                showCities(result.getCities());
                // With no matches the list is already cleared by showCities and the title still
                // reads as results; the toast explains the empty list.
                if (result.getCities().isEmpty()) {
                    Toast.makeText(AlarmWeatherActivity.this, R.string.weather_city_none, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showCities(List<City> cities) {
        // Earlier rows are removed first, so a null list leaves the list empty.
        listLayout.removeAllViews();
        if (cities == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each row's listener captures its own city through the final loop variable.
        for (final City city : cities) {
            TextView row = (TextView) inflater.inflate(R.layout.item_weather_city, listLayout, false);
            row.setText(city.getDisplayName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectCity(city);
                }
            });
            listLayout.addView(row);
        }
    }

    /**
     * A picked city ends automatic location and becomes the weather city.
     */
    private void selectCity(City city) {
        WeatherModel model = WeatherModel.getInstance(DarlingAlarmApp.getInstance());
        model.setAutoLocation(false);
        model.updateCity(city);
        // The refresh is started with the application context and the screen closes without
        // waiting for it.
        model.refreshWeather(DarlingAlarmApp.getInstance());
        finish();
    }
}
