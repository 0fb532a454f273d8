package com.evrotia.darlingclock.theme.style;

/**
 * Outline drawn around a themed text, read from a TextViewStroke tag of the panel. The defaults,
 * false, 0 and 0f, mean no stroke.
 */
public class TextViewStroke {

    /**
     * WeatherStyle creates one along with itself, so its textViewStroke is never null from the
     * start.
     */
    public boolean drawStroke;

    public int colorStroke;

    public float strokeWidth;
}
