/*
 * Runs the drink reminder screen shown by an alarm reminder activity. After XML inflation it binds
 * its child views and registers itself as listener of the drink view and the ad layout. Touch
 * callbacks from the drink view fade the tip and time out and back in. A cup press dismisses the
 * alarm. When drinking finishes, the result layout appears, an ad from the ad manager is loaded if
 * one exists, and the top area and ad slide and fade in. The host activity must be passed to
 * setActivity for dismiss and finish to reach it; until then those callbacks change only the
 * views.
 */
package com.evrotia.darlingclock.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.bitmap.BitmapTransform;
import com.evrotia.darlingclock.activity.AlarmReminderActivity;
import com.evrotia.darlingclock.ad.ADLayout;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

public class DrinkReminderView extends RelativeLayout implements DrinkView.DrinkListener, ADLayout.AdClickListener {
    private TextView clickTip;
    private DrinkView drinkLayout;
    private ADLayout adLayout;
    private AlarmReminderActivity activity;
    private TextView ampmText;
    private TextView timeText;
    private View topLayout;
    private View timeLayout;
    private LinearLayout resultLayout;
    private boolean resultShown;

    /**
     * This two-argument constructor is the one used when the view is inflated from XML, so every
     * child is looked up in onFinishInflate and not here.
     */
    public DrinkReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        adLayout = (ADLayout) findViewById(R.id.ad_layout);
        drinkLayout = (DrinkView) findViewById(R.id.drink_layout);
        timeLayout = findViewById(R.id.time_layout);
        clickTip = (TextView) findViewById(R.id.click_tip);
        timeText = (TextView)findViewById(R.id.time);
        ampmText = (TextView)findViewById(R.id.ampm);
        topLayout = findViewById(R.id.top_layout);

        drinkLayout.setListener(this);
        adLayout.setListener(this);

        // Icon width is the dimension minus 4dp; for example, a 48px dimension with 4dp equal to
        // 8px gives 40px, and the radius of 20 below makes a full circle.
        final int iconWidth = getResources().getDimensionPixelSize(
                R.dimen.drink_result_ad_icon_width) - DrawUtils.dip2px(4);
        adLayout.setImageOptions(true, new BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                return BitmapUtils.createRoundedBitmap(bitmap, iconWidth / 2, iconWidth, iconWidth);
            }
        }, new BitmapTransform() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                return BitmapUtils.createRoundedBitmap(bitmap, DrawUtils.dip2px(4),
                        getResources().getDimensionPixelSize(R.dimen.drink_result_ad_width),
                        getResources().getDimensionPixelSize(R.dimen.drink_result_ad_height));
            }
        });
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(300);
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(300);
    }

    /**
     * Pressing the drink view hides the tip and the time; a cancelled press restores them.
     */
    @Override
    public void onTouchDown() {
        hideView(clickTip);
        hideView(timeLayout);
    }

    @Override
    public void onTouchCancel() {
        showView(timeLayout);
        showView(clickTip);
    }

    /**
     * Any running fade is cleared first, so a quick down-then-cancel does not leave an older fade
     * to finish after this one.
     */
    private void showView(final View view) {
        view.clearAnimation();
        if (view.getVisibility() != VISIBLE) {
            final Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Visibility is set when the fade starts, so a second call sees VISIBLE and
                    // does nothing.
                    view.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * Mirror of showView; the view is marked INVISIBLE as soon as the fade starts, so repeated
     * calls during the fade are ignored.
     */
    private void hideView(final View view) {
        view.clearAnimation();
        if (view.getVisibility() != INVISIBLE) {
            final Animation animation = new AlphaAnimation(1, 0);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    view.setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    /**
     * Besides hiding the tip and time, this dismisses the alarm through the activity when one has
     * been set.
     */
    @Override
    public void onCupPressed() {
        hideView(clickTip);
        hideView(timeLayout);
        if (activity != null) {
            activity.dismissAlarm(false, true);
        }
    }

    /**
     * Takes the ad for id 2986 and clears it from the manager only when one was returned; a null
     * ad leaves adValid false.
     */
    @Override
    public void onFinished() {
        AdCacheItem adBean = AdManager2.getInstance().getAd(2986);
        resultLayout.setVisibility(VISIBLE);
        topLayout.setVisibility(View.INVISIBLE);
        boolean adValid = adBean != null;
        if (adValid) {
            AdManager2.getInstance().clearAd(2986);
        }
        StatisticsReporter.getInstance(getContext()).uploadEvent("f000_clock_result", "", "2");
        // With no ad the slot is GONE so it takes no space; with an ad it stays INVISIBLE until
        // its animation ends.
        adLayout.setVisibility(adValid ? INVISIBLE : GONE);
        adLayout.setAdBean(adBean);
        Animation topAnimation = new AnimationSet(true);
        ((AnimationSet)topAnimation).addAnimation(new AlphaAnimation(0, 1));
        ((AnimationSet)topAnimation).addAnimation(new TranslateAnimation(0, 0, DrawUtils.dip2px(20), 0));
        // The top area fades in while rising 20dp over 400ms, and resultShown turns true only when
        // this ends, so isResultShown is false during the animation.
        topAnimation.setDuration(400);
        topAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                topLayout.setVisibility(View.VISIBLE);
                resultShown = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        topLayout.startAnimation(topAnimation);

        if (adValid) {
            Animation adAnimation = new AnimationSet(true);
            ((AnimationSet)adAnimation).addAnimation(new AlphaAnimation(0, 1));
            ((AnimationSet)adAnimation).addAnimation(new TranslateAnimation(
                    0, 0, DrawUtils.dip2px(20), 0));
            adAnimation.setDuration(400);
            // The ad follows 200ms after the top area with the same rise and fade.
            adAnimation.setStartOffset(200);
            adAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            adLayout.startAnimation(adAnimation);
        }
    }

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public boolean isResultShown() {
        return resultShown;
    }

    /**
     * Clicking the ad closes the host activity when one is set.
     */
    @Override
    public void onAdClicked2(AdCacheItem adBean) {
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onAdClose(AdCacheItem adBean) {
    }

    public void setTypeface(Typeface typeface) {
        timeText.setTypeface(typeface);
    }

    public void setActivity(AlarmReminderActivity activity) {
        this.activity = activity;
    }

    /**
     * The AM/PM label is GONE for a null or empty ap, so a 24-hour time takes no extra space.
     */
    public void setTime(String time, String ap) {
        timeText.setText(time);
        ampmText.setText(ap);
        ampmText.setVisibility(ap == null || ap.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * The null check covers calls made before inflation has bound the drink view.
     */
    public void pauseDrink() {
        if (drinkLayout != null) {
            drinkLayout.pauseAnimation();
        }
    }

    public void resumeDrink() {
        if (drinkLayout != null) {
            drinkLayout.resumeAnimation();
        }
    }
}
