/*
 * Stateless helpers that set a view's alpha, pivot, scale and translation through ViewCompat, plus
 * a reflective routine that clears view references held by the input method service.
 * applyFadeScale fixes the ranges and delegates to applyPivotTransition, which turns progress into
 * a 0 to 1 fraction with interpolateProgress before blending alpha and scale. The other transform
 * helpers take finished values directly. Pivots come from the measured size, so these calls belong
 * after the view has been measured.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evrotia.darlingclock.Utils.LogUtils2;

import java.lang.reflect.Field;

public class TiltCalculator {

    /**
     * Fade and scale the view according to the given progress.
     *
     * @param scrollerView    View which needs tilting
     */
    public static void applyFadeScale(float tiltInteplation, float translationX, View scrollerView) {
        float fade = 1f;
        float t = 0.6f;
        float s = 1f;
        // Argument order is maxFade 1, minFade 0, maxScale 1, minScale 0.6: a progress of 0.25
        // gives fraction 0.5, so alpha 0.5 and scale 0.8; any progress of 0.5 or more gives alpha
        // 0 and scale 0.6.
        applyPivotTransition(fade, 0f, s, t, tiltInteplation, translationX, scrollerView);
    }


    public static void applyPivotTransition(float maxFade, float minFade, float maxScale,
                                            float minScale, float tiltInterpolation,
                                            float translationX, View scrollerView) {
        // Only progress from 0 to 0.5 changes anything; values past either end are clamped, so the
        // view is fully transformed by the midpoint.
        float f = interpolateProgress(tiltInterpolation, 0f, 0.5f);
        float alpha = maxFade + (minFade - maxFade) * f;
        float scale = maxScale + (minScale - maxScale) * f;
        ViewCompat.setAlpha(scrollerView, alpha);
        // Half the measured size puts the pivot at the centre; integer division, so a width of 301
        // gives 150.
        ViewCompat.setPivotX(scrollerView, ViewCompat.getMeasuredWidthAndState(scrollerView) / 2);
        ViewCompat.setPivotY(scrollerView, ViewCompat
                .getMeasuredHeightAndState(scrollerView) / 2);
        ViewCompat.setScaleX(scrollerView, scale);
        ViewCompat.setScaleY(scrollerView, scale);
        ViewCompat.setTranslationX(scrollerView, translationX);
    }


    /**
     * Maps progress linearly onto 0..1 across min..max and clamps it, e.g. 0.3 over 0..0.5 gives
     * 0.6 and 0.8 gives 1.6, clamped to 1. With min equal to max the float division yields
     * infinity or NaN, and NaN passes both comparisons unchanged.
     */
    public static float interpolateProgress(float progress, float min, float max) {
        float ret = (progress - min) / (max - min);
        if (ret < 0) {
            ret = 0;
        } else if (ret > 1) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Scales the view toward the edge it is tilting away from: a negative pitch direction (a page
     * moving off to the left) keeps the right edge in place and a positive one the left edge; a
     * positive roll direction (content scrolled up) keeps the bottom edge and a negative one the
     * top. Zero keeps the centre.
     */
    public static void apply(float scaleX, float scaleY, float pitchDirection, float rollDirection, View view) {
        // For a view that has not been measured these are 0, and every pivot falls on the top-left
        // corner.
        int width = ViewCompat.getMeasuredWidthAndState(view);
        int height = ViewCompat.getMeasuredHeightAndState(view);
        ViewCompat.setPivotX(view, pitchDirection < 0 ? width : pitchDirection > 0 ? 0 : width / 2);
        ViewCompat.setPivotY(view, rollDirection > 0 ? height : rollDirection < 0 ? 0 : height / 2);
        ViewCompat.setScaleX(view, scaleX);
        ViewCompat.setScaleY(view, scaleY);
    }

    public static void applyAlphaScaleTranslation(float alpha, float scale, float translationX, float translationY, View view) {
        ViewCompat.setAlpha(view, alpha);
        ViewCompat.setPivotX(view, ViewCompat.getMeasuredWidthAndState(view) / 2);
        ViewCompat.setPivotY(view, ViewCompat
                .getMeasuredHeightAndState(view) / 2);
        ViewCompat.setScaleX(view, scale);
        ViewCompat.setScaleY(view, scale);
        ViewCompat.setTranslationX(view, translationX);
        ViewCompat.setTranslationY(view, translationY);

    }


    /**
     * 修复InputMethodManager导致的内存泄漏：
     * 通过反射将InputMethodManager中持有的、属于该Context的View引用置为null。
     *
     * @param context Context
     */
    public static void fixInputMethodManagerLeak(final Context context) {
        if (context == null) {
            return;
        }

        InputMethodManager imm;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Each named field is read by reflection; null or non-View values are skipped, and a
        // missing field or access failure is printed before the loop moves on to the next name.
        String[] arr = new String[]{"mCurRootView", "mServedView", "mNextServedView"};
        Field f;
        Object obj_get;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View obj_view = (View) obj_get;

                    // View的Context与传入的Context不一致时，停止后续操作
                    if (obj_view.getContext() == context) {
                        LogUtils2.log("fixInputMethodManagerLeak success");
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        LogUtils2.log("fixInputMethodManagerLeak break, context is not suitable, get_context=" + obj_view.getContext() + " dest_context=" + context);
                        // The first View belonging to another context ends the whole loop, so the
                        // remaining names are not read.
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
