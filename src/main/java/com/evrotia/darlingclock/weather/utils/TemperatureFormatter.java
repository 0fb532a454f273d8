package com.evrotia.darlingclock.weather.utils;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;

import java.util.Arrays;
import java.util.List;

/**
 * Shows temperatures in the unit the user picked. Temperatures are kept in degrees Celsius; the
 * unit setting (AppSettings weather unit) is the index of the unit in getUnits().
 */
public class TemperatureFormatter {

    private static final int FAHRENHEIT = 0;
    private static final int CELSIUS = 1;

    /**
     * Order must follow FAHRENHEIT (0) and CELSIUS (1), because the stored unit setting is used as
     * the index into this list.
     */
    private static final List<String> UNITS = Arrays.asList("°F", "°C");

    public static List<String> getUnits() {
        return UNITS;
    }

    public static String getCurrentUnit() {
        return UNITS.get(getUnit());
    }

    /**
     * A temperature in degrees Celsius as whole degrees of the current unit, e.g. 21.6 gives
     * "22°" in Celsius and "71°" in Fahrenheit.
     */
    public static String formatTemperature(float celsius) {
        // F = C × 9/5 + 32 in float arithmetic, e.g. 21.6 °C gives 70.88, shown as "71°".
        float value = getUnit() == FAHRENHEIT ? celsius * 9 / 5 + 32 : celsius;
        // Math.round rounds halves up, so 20.5 gives 21 and -0.5 gives 0.
        return Math.round(value) + "°";
    }

    private static int getUnit() {
        int unit = AppSettings.getInstance(DarlingAlarmApp.getInstance()).getWeatherUnit();
        // Any stored value other than 0 counts as Celsius, so UNITS.get never goes out of range.
        return unit == FAHRENHEIT ? FAHRENHEIT : CELSIUS;
    }
}
