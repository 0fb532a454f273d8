package com.evrotia.res;

import com.evrotia.goclockex.R;

/**
 * Attribute sets of the app's custom views, as declared in res/values (declare-styleable).
 * Each view reads its attributes by their index in the set.
 */
public final class ThemeAttrs {

    /**
     * Holds only constants and is never instantiated.
     */
    private ThemeAttrs() {
    }

    /**
     * Views read their attributes by the positions listed here, so those positions must match the
     * generated arrays. Changing a declare-styleable in res/values changes the arrays and makes
     * these notes out of date.
     */
    public static final class Styleable {

        private Styleable() {
        }

        /** [0] circle colour */
        public static final int[] CircleBgImageView = R.styleable.CircleBgImageView;

        /** [0] radius, [1] stroke width, [2] progress colour, [3] background colour */
        public static final int[] CircleProgressView = R.styleable.CircleProgressView;

        /** [0] stroke width, [1] stroke colour, [2] fill colour, [3] icon */
        public static final int[] DownloadProgressFloatingButton = R.styleable.DownloadProgressFloatingButton;

        /**
         * [0] text size, [1] text colour, [2] start colour, [3] reached colour, [4] end colour,
         * [5] unreached colour, [6] start text, [7] end text, [8] max progress, [9] duration,
         * [10] rounded
         */
        public static final int[] SmoothHorizontalProgressBar = R.styleable.SmoothHorizontalProgressBar;

        /** [0] dial, [1] hour hand, [2] minute hand: the ring colour */
        public static final int[] AnalogClock = R.styleable.AnalogClock;
    }
}
