package com.evrotia.darlingclock.View.effect;

/**
 * Small maths helpers shared by the touch effects.
 */
public class EffectMath {

    /**
     * Linear interpolation: fraction 0 gives start, 1 gives end; fractions outside 0..1
     * extrapolate.
     */
    public static float interpolate(float start, float end, float fraction) {
        // E.g. interpolate(1, 0.9, 0.5) gives 0.95.
        return start + (end - start) * fraction;
    }

    /**
     * Keeps value inside min..max.
     */
    public static float constrain(float value, float min, float max) {
        // A NaN value fails both comparisons and is returned as it is.
        return value < min ? min : (value > max ? max : value);
    }
}
