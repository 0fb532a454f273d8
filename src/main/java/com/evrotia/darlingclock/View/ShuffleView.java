/*
 * Animates tinted balloon images flying across the layout. Each spawned balloon is an ImageView
 * added as a child and moved along a projectile path by its own ValueAnimator, then removed when
 * that animation ends. init builds the four balloon drawables and derives the random ranges from
 * screen size, and spawnBalloon samples a trajectory from those ranges. A Handler spawns one
 * balloon for each message 0, which tickRunnable sends every 100 ms while active is true. stop
 * clears active and, 100 ms later, ends every running animator; ScreenMetrics supplies density and
 * screen sizes for the pixel conversions.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrotia.goclockex.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ShuffleView extends RelativeLayout {

    /**
     * Used to create the balloon ImageViews.
     */
    private Context context;
    /**
     * Four balloon images: index 0 is the resource at its own size, and 1 to 3 are scaled bitmap
     * copies, each with its own tint.
     */
    private Drawable[] balloonDrawables;
    /**
     * Loop condition of tickRunnable. stop clears it, which ends that loop at its next check,
     * possibly after one more message.
     */
    private boolean active = true;
    private ShuffleListener listener;

    public interface ShuffleListener {

    }

    /**
     * Cleared by stop and detach and reported by isRunning.
     */
    private boolean running;

    public ShuffleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setShuffleListener(ShuffleListener shuffleListener) {
        this.listener = shuffleListener;
    }

    /**
     * Stops spawning and, after 100 ms on tickHandler's thread, ends all animators still running.
     * Ending them triggers their end listeners, which remove the balloon views.
     */
    @SuppressLint("NewApi")
    public void stop() {
        active = false;
        running = false;
        tickHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy because end() runs onAnimationEnd synchronously. That
                // listener removes the animator from animators, which would otherwise break the
                // loop with a ConcurrentModificationException.
                for (final ValueAnimator animator : new ArrayList<ValueAnimator>(animators)) {
                    if (animator.isRunning()) {
                        animator.end();
                    }
                }
                animators.clear();
            }
        }, 100);
    }

    /**
     * Trajectory ranges in pixels, pixels per second and pixels per second squared. They are set
     * once by init from the screen size and sampled by spawnBalloon.
     */
    private int screenWidth;
    private int screenHeight;
    private float minStartY;
    private float maxStartY;
    private float minStartX;
    private float maxStartX;
    private float minVelocityX;
    private float maxVelocityX;
    private float minVelocityY;
    private float maxVelocityY;
    private float minGravity;
    private float maxGravity;

    /**
     * One balloon's flight: x moves at velocityX, and y follows startY + velocityY*t +
     * gravity*t*t/2, where t runs from 0 to 3 seconds over the animation.
     */
    private class Trajectory {
        // Initial position
        public float startX;
        public float startY;

        // Initial velocity
        public float velocityX;
        public float velocityY;

        // Gravity
        public float gravity;

        public Trajectory(float startX, float startY, float velocityX,
                          float velocityY, float gravity) {
            this.startX = startX;
            this.startY = startY;
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            this.gravity = gravity;
        }
    }

    /**
     * Loads and tints the balloon images, reads the screen size and derives all trajectory ranges.
     * It runs once from the constructor, so the ranges do not follow later size changes.
     */
    private void init(Context context) {
        this.context = context;
        ScreenMetrics.init(context);
        // With a single id, nextInt(1) always returns 0, so the same resource is always used.
        int[] balloonIds = new int[]{R.drawable.shuffle_balloon};
        Random r = new Random();
        int index = r.nextInt(balloonIds.length);
        Drawable drawable0 = getResources().getDrawable(balloonIds[index]);
        balloonDrawables = new Drawable[4];
        balloonDrawables[0] = drawable0;
        balloonDrawables[0].setColorFilter(0xFFFF007E, PorterDuff.Mode.SRC_IN);
        // The scaled copies are built from drawable0's bitmap, so each gets its own tint instead
        // of sharing index 0's filter.
        balloonDrawables[1] = scaleDrawable(context, drawable0,
                ScreenMetrics.dpToPx(64), ScreenMetrics.dpToPx(127));
        balloonDrawables[1].setColorFilter(0xFF00E4FF, PorterDuff.Mode.SRC_IN);
        balloonDrawables[2] = scaleDrawable(context, drawable0,
                ScreenMetrics.dpToPx(72), ScreenMetrics.dpToPx(143));
        balloonDrawables[2].setColorFilter(0xFF00FF9C, PorterDuff.Mode.SRC_IN);
        balloonDrawables[3] = scaleDrawable(context, drawable0,
                ScreenMetrics.dpToPx(68), ScreenMetrics.dpToPx(135));
        balloonDrawables[3].setColorFilter(0xFFFFF000, PorterDuff.Mode.SRC_IN);
        screenWidth = ScreenMetrics.getScreenWidth(context);
        screenHeight = ScreenMetrics.getScreenHeight(context);
        // Start x is a fixed 98dp because min and max are equal; randomBetween still adds up to
        // one pixel.
        minStartX = ScreenMetrics.dpToPx(98);
        maxStartX = minStartX;
        minStartY = screenHeight / 4.0F;
        maxStartY = screenHeight * 0.8F;
        // Horizontal speed ranges from a third of screen width plus start offset up to 1.2 screen
        // widths per second. On a 1080 px screen at density 3 (offset 294 px) that is 458 to 1296
        // px/s, so over 3 s a balloon travels at least 1374 px and reaches the right edge.
        minVelocityX = (screenWidth + maxStartX) / 3;
        maxVelocityX = screenWidth * 1.2F;
        minVelocityY = 0;
        maxVelocityY = screenHeight / 3.0F;
        // screenHeight / 2 and screenHeight / 1 are integer divisions done before widening to
        // float; spawnBalloon negates the sampled value.
        minGravity = screenHeight / 2;
        maxGravity = screenHeight / 1;
        animators = new ArrayList<ValueAnimator>();
    }

    /**
     * Samples one trajectory from the init ranges, picks a random tinted image and starts its
     * animation. It is called once per tick message.
     */
    private void spawnBalloon() {
        float startX = randomBetween(minStartX, maxStartX);
        // Negated so the balloon starts left of the view's left edge and flies rightward.
        startX = -startX;
        float startY = randomBetween(minStartY, maxStartY);
        float velocityX = randomBetween(minVelocityX, maxVelocityX);
        float velocityY = randomBetween(minVelocityY, maxVelocityY);
        float gravity = randomBetween(minGravity, maxGravity);
        // Negated because screen y grows downward, so negative gravity accelerates the balloon
        // upward.
        gravity = -gravity;
        Trajectory trajectory = new Trajectory(startX, startY, velocityX,
                velocityY, gravity);
        View view = null;
        ImageView imageView = new ImageView(context);
        // (int) randomBetween(0, 3) draws from [0, 4) and truncates, giving each index 0 to 3.
        imageView.setBackgroundDrawable(balloonDrawables[(int) randomBetween(
                0, 3)]);
        view = imageView;
        animateBalloon(view, trajectory);

    }

    /**
     * Returns a value in [min, max + 1), not [min, max]; for example, randomBetween(0, 3) lies in
     * [0, 4).
     */
    private float randomBetween(float min, float max) {
        return (float) (Math.random() * (max - min + 1)) + min;
    }

    /**
     * Animators currently running: each is added when its balloon starts and removed in its end
     * listener.
     */
    private List<ValueAnimator> animators;

    @SuppressLint("NewApi")
    private void animateBalloon(final View view, final Trajectory trajectory) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // setX and setY later place the view by absolute coordinates, so this margin only sets
        // where the view sits before the first update.
        lp.leftMargin = -screenWidth / 2;
        addView(view, lp);
        final ValueAnimator animator = new ValueAnimator();
        animators.add(animator);
        animator.setDuration(3000);
        // The evaluator ignores its PointF arguments and computes the position from trajectory, so
        // this single value only gives the animator an object value to run.
        animator.setObjectValues(new PointF(trajectory.startX, trajectory.startY));
        animator.setInterpolator(new LinearInterpolator());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object o, Object o2) {
                return interpolate(fraction, (PointF) o, (PointF) o2);
            }

            public PointF interpolate(float fraction, PointF startValue, PointF endValue) {
                PointF x = new PointF();

                // t = 3 * fraction converts the linear fraction of the 3000 ms duration into
                // seconds.
                x.x = trajectory.startX + trajectory.velocityX * 3 * fraction;

                // Worked example: startY 1000, velocityY 200 and gravity -1000 at fraction 0.5 (t
                // = 1.5 s) give 1000 + 300 - 1125 = 175 px.
                float s = trajectory.startY * 1f + trajectory.velocityY * 3 * fraction
                        + (0.5f * trajectory.gravity * (3 * fraction) * (3 * fraction));

                x.y = s;

                return x;
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each balloon view and its animator are dropped when the flight ends, whether it
                // ended naturally or through stop.
                removeView(view);
                animators.remove(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        // The animator is started before the update listener is added, so the very first frame can
        // pass without moving the view. Finished balloon views are removed when the animation ends.
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF point = (PointF) animation.getAnimatedValue();
                view.setX(point.x);
                view.setY(point.y);
            }

        });
    }

    /**
     * Loops while active, sleeping 100 ms between ticks and sending message 0 to tickHandler. It
     * blocks, so it must run off the main thread. Exceptions, including interrupts, are swallowed
     * and the loop continues.
     */
    private Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {
            while (active) {
                try {
                    Thread.sleep(100);
                    Message message = tickHandler.obtainMessage();
                    message.what = 0;
                    tickHandler.sendMessage(message);
                } catch (Exception e) {
                }
            }

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            if (message.what == 0) {
                spawnBalloon();
            }
        }
    };

    /**
     * Returns a BitmapDrawable of exactly width by height pixels, scaling x and y independently,
     * or null if d is null. Non-bitmap drawables are first rasterised at their intrinsic size.
     */
    private BitmapDrawable scaleDrawable(Context context, Drawable d, int width, int height) {

        BitmapDrawable result = null;

        if (d != null) {

            int size_origin_w = d.getIntrinsicWidth();
            int size_origin_h = d.getIntrinsicHeight();

            Bitmap bitmap_origin = null;

            if (d instanceof BitmapDrawable) {
                bitmap_origin = ((BitmapDrawable) d).getBitmap();
            } else {
                bitmap_origin = drawableToBitmap(d);
            }

            Matrix matrix = new Matrix();
            // Example: a 100 x 200 image scaled to 64 x 127 uses factors 0.64 and 0.635.
            float scaleWidth = ((float) width / size_origin_w);
            float scaleHeight = ((float) height / size_origin_h);
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap bitmap_new = Bitmap.createBitmap(bitmap_origin, 0, 0, size_origin_w, size_origin_h,
                    matrix, true);
            result = new BitmapDrawable(context.getResources(), bitmap_new);

        }

        return result;
    }

    /**
     * Renders d at its intrinsic size onto a new bitmap, keeping alpha only when the drawable is
     * not opaque. Returns null for a null drawable.
     */
    private Bitmap drawableToBitmap(Drawable d) {

        Bitmap bitmap = null;

        if (d != null) {

            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();

            try {
                bitmap = Bitmap.createBitmap(
                        intrinsicWidth,
                        intrinsicHeight,
                        d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                : Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError bitmap is still null, so null is returned.
                return bitmap;
            }


            Canvas canvas = new Canvas(bitmap);
            d.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            d.draw(canvas);

        }

        return bitmap;

    }

    /**
     * Removes this view from the Activity's decor view, which must be a FrameLayout, and clears
     * running. Animators are not touched here.
     */
    public void detach(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        ((FrameLayout) decorView).removeView(this);
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Static cache of display metrics shared by the whole process; init overwrites it. dpToPx uses
     * density, which stays 1.0 until init has run.
     */
    static class ScreenMetrics {
        public static float density = 1.0f;
        public static float scaledDensity;
        public static int densityDpi;

        public static int screenWidth = -1;
        public static int screenHeight = -1;

        public static int realWidth = -1;

        public static int realHeight = -1;

        // System default touch slop,need to get when screen changed.
        public static int touchSlop = 0;

        public static float widthHint = -1;

        public static float heightHint = -1;

        /**
         * Rounds to the nearest pixel: 98dp at density 2.75 is 269.5, and adding 0.5 then
         * truncating gives 270.
         */
        public static int dpToPx(float dp) {
            return (int) ((dp * density) + 0.5f);
        }

        @SuppressLint("NewApi")
        public static synchronized void init(Context context) {
            if (context == null) {
                return;
            }

            if (context.getResources() == null) {
                return;
            }

            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            density = metric.density;
            scaledDensity = metric.scaledDensity;
            densityDpi = metric.densityDpi;

            // "window" is the value of Context.WINDOW_SERVICE.
            WindowManager windowManager = (WindowManager) context
                    .getSystemService("window");
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            // getRealSize is looked up by reflection because it exists only from API 17. It
            // includes areas such as the navigation bar that getMetrics leaves out.
            try {
                // the real width and height ,contain virtual keybord
                // android API > =17
                Class<?> clazz = Class.forName("android.view.Display");
                Point point = new Point();
                Method method = clazz.getMethod("getRealSize", Point.class);
                method.invoke(display, point);
                realWidth = point.x;
                realHeight = point.y;
            } catch (Throwable e) {
                // Where the method is missing or fails, the real size falls back to the usable
                // display size.
                e.printStackTrace();
                // common phone without virtual keybord equals real width and
                // height
                realWidth = screenWidth;
                realHeight = screenHeight;
            }

            // Touch slop in pixels for this context; it keeps its previous value if the lookup
            // fails.
            try {
                ViewConfiguration viewConfiguration = ViewConfiguration
                        .get(context);
                if (viewConfiguration != null) {
                    touchSlop = viewConfiguration.getScaledTouchSlop();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        /**
         * Read fresh from the context's resources on each call rather than from the cached fields.
         */
        public static int getScreenWidth(Context context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        }

        public static int getScreenHeight(Context context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        }

    }

}
