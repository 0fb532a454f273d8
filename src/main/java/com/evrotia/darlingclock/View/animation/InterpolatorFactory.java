package com.evrotia.darlingclock.View.animation;

import android.view.animation.Interpolator;

/**
 * 缓动插值器工厂
 * <p>
 * Easing curves by family and direction, for both view animations and animators.
 */
public class InterpolatorFactory {

    public static final int SINE = 0;
    public static final int QUAD = 1;
    public static final int CUBIC = 2;
    public static final int QUART = 3;
    public static final int QUINT = 4;
    public static final int EXPO = 5;
    public static final int CIRC = 6;
    public static final int BACK = 7;

    /** Starts slowly and speeds up. */
    public static final int EASE_IN = 0;
    /** Starts fast and slows down. */
    public static final int EASE_OUT = 1;
    /** Slow at both ends. */
    public static final int EASE_IN_OUT = 2;

    /**
     * @param type one of the family constants (SINE ... BACK); another value gives a linear curve
     * @param mode EASE_IN, EASE_OUT or EASE_IN_OUT
     */
    public static Interpolator getInterpolator(final int type, final int mode) {
        return new Interpolator() {
            @Override
            public float getInterpolation(float t) {
                switch (mode) {
                    case EASE_IN:
                        return easeIn(type, t);
                    case EASE_OUT:
                        // Ease-out mirrors ease-in in both axes: out(t) = 1 - in(1 - t). For QUAD
                        // at t = 0.25 this gives 1 - 0.75² = 0.4375.
                        return 1 - easeIn(type, 1 - t);
                    default:
                        // Any mode other than EASE_IN and EASE_OUT lands here. Each half runs
                        // ease-in over doubled time, and the second half is mirrored. Both halves
                        // give 0.5 at t = 0.5, so the curve has no jump there.
                        return t < 0.5f ? easeIn(type, t * 2) / 2 : 1 - easeIn(type, (1 - t) * 2) / 2;
                }
            }
        };
    }

    /**
     * The ease-in form of each family; the other directions mirror it.
     */
    private static float easeIn(int type, float t) {
        switch (type) {
            case SINE:
                return 1 - (float) Math.cos(t * Math.PI / 2);
            case QUAD:
                return t * t;
            case CUBIC:
                return t * t * t;
            case QUART:
                return t * t * t * t;
            case QUINT:
                return t * t * t * t * t;
            case EXPO:
                // 2^(10·(0 - 1)) is about 0.001, not 0, so t = 0 is answered exactly to keep the
                // start at rest.
                return t == 0 ? 0 : (float) Math.pow(2, 10 * (t - 1));
            case CIRC:
                return 1 - (float) Math.sqrt(1 - t * t);
            case BACK:
                // Pulls back a little before moving on; its ease-out form overshoots the end.
                final float s = 1.70158f;
                // At t = 0.5 this is 0.25 · (2.70158 · 0.5 - 1.70158) ≈ -0.088, a value below the
                // start.
                return t * t * ((s + 1) * t - s);
            default:
                return t;
        }
    }
}
