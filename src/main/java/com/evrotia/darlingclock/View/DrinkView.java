/*
 * Shows a cup and a water drop on a gradient background; the user drags the drop into the cup, and
 * a successful drop plays a chain of animations that ends in a listener callback. Touches go
 * through onTouch, which hit-tests the drop on down and moves it by the finger delta in dragTo.
 * The release goes to onTouchUp, which either slides the drop back or starts pressAnimator, then
 * startFill, startColorTransition and startReveal, each started from the previous step's end. The
 * animators only write fields such as offsetX, dropScale, fillOffsetY and waterLevel and call
 * updateLayout, which rebuilds the destination rects that dispatchDraw paints. Four Ripple objects
 * animate rising dots on their own, and the invalidate override drops every redraw request while
 * paused is set.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.darlingclock.View.animation.InterpolatorFactory;
import com.evrotia.goclockex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水视图
 */
public class DrinkView extends GradientBgView implements ValueAnimator.AnimatorUpdateListener, View.OnTouchListener {
    //页面底部边距
    private final static int bottomMargin = DrawUtils.dip2px(168);
    //水滴距离底部的边距
    private final static int dropBottomMargin = DrawUtils.dip2px(68);
    //杯子宽度
    private final static int cupWidth = DrawUtils.dip2px(146);
    //杯子高度
    private final static int cupHeight = DrawUtils.dip2px(194);
    //scraw图宽度
    private final static int scrawWidth = DrawUtils.dip2px(136);
    //scraw图高度
    private final static int scrawHeight = DrawUtils.dip2px(243);
    //水滴宽高尺寸
    private final static int dropSize = DrawUtils.dip2px(60);
    //波浪最大半径
    private final static int rippleMaxRadius = DrawUtils.dip2px(30);
    //波浪横向摆动幅度
    private final static int rippleSway = DrawUtils.dip2px(10);

    //文件资源bitmap对象
    private Bitmap cupBitmap, scrawBitmap, maskBitmap, dropBitmap, shadowBitmap;
    //画笔对象
    private Paint paint;

    //背景渐变起始颜色
    private int topColor = 0xff55dab3;
    //背景渐变结束颜色
    private int bottomColor = 0xff00a569;
    //画笔模式
    PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    //水波纹列表
    private List<Ripple> ripples;
    //裁切原始区域
    private Rect cupSrcRect, scrawSrcRect, dropSrcRect;

    //裁切目标区域
    private Rect shadowDstRect, cupDstRect, scrawDstRect, dropDstRect;

    //水位比例
    private float waterLevel = 0.1f;
    //水滴的透明度
    private int dropAlpha = 255;
    //按压时水滴比例
    private float dropScale = 1.0f;

    //scraw图纵向位置
    private int fillOffsetY = -scrawHeight;

    //圆形扩散中心横坐标
    private int centerX;
    //圆形扩散中心纵坐标
    private int centerY;


    //是否暂停动画
    private boolean paused;
    //是否锁定屏幕
    private boolean locked;

    public DrinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every layout rect exists before the first onSizeChanged, which only moves them with
        // set().
        init();
    }

    /**
     * 初始化矩形、画笔和图片资源以及应用listener
     */
    private void init() {
        // All five bitmaps are decoded once here; cupSrcRect, built from the cup bitmap's size, is
        // also the source rect for the mask and shadow bitmaps in dispatchDraw.
        cupBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_cup1);
        scrawBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_scraw);
        maskBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_mask);
        dropBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_drink);
        shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_watershadow);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Hands the starting gradient to the base class; resetAll and the colour transition call
        // it again with other colours.
        setGradientColors(topColor, bottomColor);

        cupSrcRect = new Rect(0, 0, cupBitmap.getWidth(), cupBitmap.getHeight());
        // The rects start at the origin; updateLayout moves each of them once the view size is
        // known.
        cupDstRect = new Rect(0, 0, cupWidth, cupHeight);

        scrawSrcRect = new Rect(0, 0, scrawBitmap.getWidth(), scrawBitmap.getHeight());
        scrawDstRect = new Rect(0, 0, scrawWidth, scrawHeight);

        shadowDstRect = new Rect(0, 0, cupWidth, cupHeight);

        dropSrcRect = new Rect(0, 0, dropBitmap.getWidth(), dropBitmap.getHeight());
        dropDstRect = new Rect(0, 0, dropSize, dropSize);

        // The view listens to its own touches, so onTouch sees every event the view receives.
        setOnTouchListener(this);
    }

    /**
     * 暂停水波纹动画
     */
    public void pauseAnimation() {
        // Setting paused first also makes the invalidate override ignore redraws, so no further
        // redraws are requested from this view.
        paused = true;
        cancelRipples();
    }

    /**
     * 开启水波纹动画
     */
    public void resumeAnimation() {
        paused = false;
        // startRipples builds fresh animators for the existing ripples each time, so resuming
        // after a pause restarts them from their start delays.
        startRipples();
        // Needed because the invalidate calls made while paused were dropped.
        invalidate();
    }

    /**
     * 启动水波纹
     */
    private void startRipples() {
        // The ripple list is created on the first resume only and kept afterwards.
        if (ripples == null) {
            ripples = new ArrayList<Ripple>();
            for (int i = 0; i < 4; i++) {
                // Even indices start at 18% and odd ones at 82% of DrawUtils.sWidthPixels, with
                // delays of 0, 500, 1000 and 1500 ms, so the four dots alternate sides and start
                // rising half a second apart.
                Ripple ripple = new Ripple((int) (i % 2 == 0 ? DrawUtils.sWidthPixels * 0.18f : DrawUtils.sWidthPixels * 0.82f), i * 500);
                ripples.add(ripple);
            }
        }

        for (Ripple ripple : ripples) {
            if (ripple != null) {
                ripple.start();
            }
        }
    }

    /**
     * 取消水波纹绘制
     */
    private void cancelRipples() {
        // Only the running animators are cancelled; the ripples keep their last centre, radius and
        // alpha, and dispatchDraw keeps drawing them.
        if (ripples != null && !ripples.isEmpty()) {
            for (Ripple ripple : ripples) {
                if (ripple != null) {
                    ripple.cancel();
                }
            }
        }
    }

    /**
     * 水波纹类
     */
    private class Ripple {
        //当前中心
        public int centerX, centerY;
        //起始位置
        public int startX;
        //半径
        public int radius;
        //透明度
        public int alpha;

        /**
         * Replaced with new instances on every start(); cancel() stops only the most recent pair.
         */
        private ValueAnimator growAnimator;
        private ValueAnimator swayAnimator;

        public long startDelay;

        /**
         * startX is the horizontal rest position that the sway oscillates around, and startDelay
         * holds both animators back by the same amount so they stay in step.
         */
        public Ripple(int startX, long startDelay) {
            this.startX = startX;
            this.startDelay = startDelay;
        }

        /**
         * 开始水波纹动画
         */
        public void start() {
            //半径和透明度的渐变动画
            growAnimator = ValueAnimator.ofFloat(0f, 1f);
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Progress 0 to 1 moves the dot from the view bottom to its top while the
                    // radius grows to rippleMaxRadius and the alpha fades to 0; at progress 0.5 on
                    // an 1800 px tall view the dot sits at y 900 with half the maximum radius and
                    // alpha 127.
                    float progress = (Float) animation.getAnimatedValue();
                    centerY = (int) (getHeight() * (1 - progress));
                    radius = (int) (rippleMaxRadius * progress);
                    alpha = (int) (255 * (1 - progress));
                    invalidate();
                }
            });
            growAnimator.setDuration(2000);
            growAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 1));
            growAnimator.setStartDelay(startDelay);
            // Both animators repeat forever, so they stop only through cancel().
            growAnimator.setRepeatCount(ValueAnimator.INFINITE);

            //水波向左右横向摇动
            swayAnimator = ValueAnimator.ofFloat(0f, -1f, 0f, 1f, 0f, -1f, 0f, 1f, 0f);
            swayAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The keyframes run 0, -1, 0, 1, 0, -1, 0, 1, 0, so within each 2000 ms cycle
                    // the dot swings left and right by rippleSway twice while it rises.
                    float progress = (Float) animation.getAnimatedValue();
                    centerX = (int) (startX + progress * rippleSway);
                    invalidate();
                }
            });
            swayAnimator.setDuration(2000);
            swayAnimator.setRepeatCount(ValueAnimator.INFINITE);
            swayAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 1));
            swayAnimator.setStartDelay(startDelay);

            growAnimator.start();
            swayAnimator.start();
        }

        /**
         * 取消wave动画
         */
        public void cancel() {
            if (growAnimator != null) {
                growAnimator.cancel();
            }
            if (swayAnimator != null) {
                swayAnimator.cancel();
            }
        }
    }

    /**
     * 杯水滴监听接口
     */
    public interface DrinkListener {
        /**
         * Called when a press lands on the drop.
         */
        public void onTouchDown();

        /**
         * Called when the drop is released outside the cup, as it starts sliding back.
         */
        public void onTouchCancel();

        /**
         * Called when the drop is released inside the cup, right after the press animation starts.
         */
        public void onCupPressed();

        /**
         * Called after the reveal circle has faded out, the last step of the chain.
         */
        public void onFinished();
    }

    //接口对象，用于回应touch的结果
    private DrinkListener listener;

    /**
     * 设置DrinkListener对象
     */
    public void setListener(DrinkListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // All positions depend on the view size, so the rects are rebuilt whenever it changes.
        updateLayout(w, h);
    }

    /**
     * 更新杯子布局
     *
     * @param w 视图的宽度
     * @param h 视图的高度
     */
    private void updateLayout(int w, int h) {
        // The cup is centred horizontally, with its bottom bottomMargin above the view bottom.
        int left = (w - cupWidth) / 2;
        int top = h - bottomMargin - cupHeight;
        cupDstRect.set(left, top, left + cupWidth, top + cupHeight);

        // waterTop lies waterLevel of the cup height below the cup top; at the initial 0.1 the
        // shadow rect covers the lower nine tenths of the cup, and at 1.0 its height shrinks to
        // zero.
        int waterTop = (int) (top + cupHeight * waterLevel);
        shadowDstRect.set(left, waterTop, left + cupWidth, top + cupHeight);

        left = (w - scrawWidth) / 2;
        // The scraw image moves only vertically, by fillOffsetY, which starts at -scrawHeight so
        // the image lies fully above the view.
        top = fillOffsetY;
        scrawDstRect.set(left, top, left + scrawWidth, top + scrawHeight);

        // The drop grows around a fixed centre: at dropScale 1 it spans from h - dropBottomMargin
        // - dropSize to h - dropBottomMargin, and at 1.5 it reaches a quarter dropSize further
        // each way, so its centre stays at h - dropBottomMargin - dropSize/2; offsetX and offsetY
        // then shift it by the drag.
        left = (int) ((w - dropSize * dropScale) / 2 + offsetX);
        top = (int) (h - dropBottomMargin - dropSize / 2 * (1 + dropScale) + offsetY);
        dropDstRect.set(left, top, (int) (left + dropSize * dropScale), (int) (top + dropSize * dropScale));

        // The reveal circle is centred at mid-width on the line of the cup bottom; startReveal
        // reads these values to size the circle.
        centerX = getWidth() / 2;
        centerY = getHeight() - bottomMargin;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // While revealing, only the base gradient and the white circle are drawn.
        if (!revealing) {
            int w = getWidth();
            int h = getHeight();

            //画杯子底部
            canvas.drawBitmap(cupBitmap, cupSrcRect, cupDstRect, paint);

            //画杯中的水
            canvas.saveLayer(0, 0, w, h, paint, Canvas.ALL_SAVE_FLAG);

            // The water is painted into its own layer, so the DST_IN mask below trims only this
            // rectangle and leaves the cup already on the canvas untouched.
            paint.setColor(0xff5ce9d0);
            canvas.drawRect(shadowDstRect, paint); //水

            // With DST_IN the layer keeps water only where the mask bitmap is opaque, so the water
            // takes the mask's shape.
            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, cupSrcRect, cupDstRect, paint); //水区域

            paint.setXfermode(null);
            // Restoring composites the masked layer onto the canvas; the xfermode is cleared first
            // so that later draws paint normally.
            canvas.restore();

            //画上层背景
            canvas.drawBitmap(scrawBitmap, scrawSrcRect, scrawDstRect, paint);

            //画波浪-水呼吸效果
            canvas.saveLayer(0, 0, w, h, paint, Canvas.ALL_SAVE_FLAG);

            // The shadow texture is stretched into shadowDstRect, so it follows waterLevel, and is
            // then trimmed to the same mask shape.
            canvas.drawBitmap(shadowBitmap, cupSrcRect, shadowDstRect, paint); //水纹素材

            paint.setXfermode(xfermode);
            canvas.drawBitmap(maskBitmap, cupSrcRect, cupDstRect, paint); //裁切效果

            paint.setXfermode(null);
            paint.setAlpha(0xff);
            canvas.restore();

            //画水滴
            paint.setAlpha(dropAlpha);
            // dropAlpha falls to 0 during the press animation, hiding the drop as it grows.
            canvas.drawBitmap(dropBitmap, dropSrcRect, dropDstRect, paint);
            paint.setAlpha(255);

            //画水波纹圆点
            if (ripples != null && !ripples.isEmpty()) {
                for (Ripple ripple : ripples) {
                    // Each dot is drawn white with its own fading alpha.
                    paint.setAlpha(ripple.alpha);
                    paint.setColor(Color.argb(ripple.alpha, 255, 255, 255));
                    canvas.drawCircle(ripple.centerX, ripple.centerY, ripple.radius, paint);
                }
            }
            paint.setAlpha(255);
        }

        //画扩散的白色圆形
        paint.setColor(0xffffffff);
        // The circle is drawn on every frame; with revealRadius at 0 before startReveal it covers
        // nothing.
        paint.setAlpha(circleAlpha);
        canvas.drawCircle(centerX, centerY, revealRadius, paint);
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While locked, every event is still consumed but ignored, so the drop can't be dragged
        // during the fill chain.
        if (!locked) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    // pressInside is cleared so that the first move into the cup triggers the
                    // vibration.
                    pressInside = false;
                    touchOnDrop = hitsDrop((int) touchDownX, (int) touchDownY);
                    if (touchOnDrop && listener != null) {
                        listener.onTouchDown();
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancel is handled like a release: the drop is placed at the last position,
                    // then judged inside or outside the cup.
                    if (touchOnDrop) {
                        dragTo(event.getX(), event.getY());
                        onTouchUp((int) event.getX(), (int) event.getY());
                    }
                    touchOnDrop = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (touchOnDrop) {
                        dragTo(event.getX(), event.getY());
                    }
                    break;
            }
        }
        // Returning true keeps the view receiving the rest of the gesture, even when the press
        // missed the drop.
        return true;
    }

    //拖动时是否位于杯子区域内
    private boolean pressInside;

    /**
     * The finger position at ACTION_DOWN; every later offset is measured from it, so the drop
     * keeps its grab point instead of jumping to the finger.
     */
    private float touchDownX, touchDownY;
    /**
     * The drop's displacement in pixels, added to the drop rect by updateLayout; zero means the
     * drop is at rest.
     */
    private int offsetX, offsetY;
    /**
     * Set only when ACTION_DOWN lands inside dropDstRect; move and up events are ignored unless it
     * is true, and every up or cancel clears it.
     */
    private boolean touchOnDrop;

    /**
     * 水滴移动到具体位置
     *
     * @param x 水滴新的x位置
     * @param y 水滴新的y位置
     */
    private void dragTo(float x, float y) {
        // For a finger that went down at (300, 1600) and is now at (350, 1200), the offsets are
        // (50, -400), and updateLayout moves the drop by that much.
        offsetX = (int) (x - touchDownX);
        offsetY = (int) (y - touchDownY);
        updateLayout(getWidth(), getHeight());

        // The test uses the finger position, not the drop rect, so the finger itself must be over
        // the cup.
        boolean inCupNow = cupDstRect.contains((int) x, (int) y);
        // Vibrates only on entering the cup; staying inside or leaving again does not.
        if (inCupNow && !pressInside) {
            vibrate2();
        }
        pressInside = inCupNow;
        invalidate();
    }

    /**
     * 延迟200ms后震动400ms
     */
    private void vibrate2() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {200, 400};
        // Repeat index -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }

    /**
     * The release point, kept so releaseAnimator can scale the last drag offset back to zero.
     */
    private int lastX, lastY;

    /**
     * 水滴touch事件结束
     */
    private void onTouchUp(int x, int y) {
        lastX = x;
        lastY = y;
        // Judged by the release point against cupDstRect.
        if (cupDstRect.contains(x, y)) { //水滴到杯子，启动逻辑
            // Built once and then reused; its listeners go on to startFill at the end or to
            // resetAll on cancel.
            if (pressAnimator == null) {
                pressAnimator = ValueAnimator.ofFloat(0f, 1f);
                pressAnimator.setDuration(200);
                pressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float progress = (Float) animation.getAnimatedValue();
                        // Over 200 ms the drop fades from alpha 255 to 0 and grows to 1.5 times
                        // its size; at progress 0.4 the alpha is 153 and the scale 1.2.
                        dropAlpha = (int) (255 * (1 - progress));
                        dropScale = 1 + 0.5f * progress;
                        updateLayout(getWidth(), getHeight());
                        invalidate();
                    }
                });
                pressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startFill();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        resetAll();
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
            pressAnimator.start();

            if (listener != null) {
                listener.onCupPressed();
            }
            // Locking here blocks further touches until resetTouch clears the flag.
            locked = true;
        } else { //水滴没有到杯子，复原
            releaseAnimator = ValueAnimator.ofFloat(1f, 0f);
            releaseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    // Progress runs from 1 to 0, so the offset shrinks from the full release delta
                    // to zero; with a delta of 100 px the drop sits 50 px off at progress 0.5.
                    offsetX = (int) (progress * (lastX - touchDownX));
                    offsetY = (int) (progress * (lastY - touchDownY));

                    updateLayout(getWidth(), getHeight());
                    invalidate();
                }
            });
            releaseAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Clears locked, the offsets and the drop scale, so the drop is back at rest.
                    resetTouch();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetAll();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            releaseAnimator.setDuration(300);
            releaseAnimator.setInterpolator(InterpolatorFactory.getInterpolator(5, 0));

            // Reset here as well, so the drop is fully visible and unscaled while it slides back.
            dropAlpha = 255;
            dropScale = 1.0f;
            releaseAnimator.start();
            if (listener != null) {
                listener.onTouchCancel();
            }
        }
    }

    private AnimatorSet fillSet;
    private ValueAnimator releaseAnimator, pressAnimator;

    /**
     * 水面升高动画
     */
    private void startFill() {
        // The set and its end positions are computed on the first call from the current height and
        // waterLevel, then reused; a later call cancels the running set and starts it again.
        if (fillSet == null) {
            fillSet = new AnimatorSet();
            int startY = -scrawHeight;
            // At restY the scraw image's bottom edge lines up with the cup bottom, h -
            // bottomMargin.
            int restY = getHeight() - bottomMargin - scrawHeight;
            // At endY the image's bottom edge lies cupHeight * (1 - waterLevel) above the cup
            // bottom, which equals waterTop in updateLayout, so the first phase brings the image
            // down to the current water line.
            int endY = (int) (restY - cupHeight * (1 - waterLevel));

            ValueAnimator partToStill = ValueAnimator.ofInt(startY, endY);
            partToStill.setStartDelay(200);
            partToStill.setInterpolator(InterpolatorFactory.getInterpolator(0, 1));
            // The fixed 800 ms is scaled by the ratio of the second phase's distance to the first
            // one's; for 900 px down to endY and 180 px from endY to restY it gives 800 * 180 /
            // 900 = 160 ms, in integer arithmetic.
            partToStill.setDuration(800 * (restY - endY) / (endY - startY));
            // Both phases report through this view's own onAnimationUpdate, which copies the value
            // into fillOffsetY.
            partToStill.addUpdateListener(this);

            ValueAnimator stillToFill = ValueAnimator.ofInt(endY, restY);
            stillToFill.setDuration(800);
            stillToFill.setInterpolator(InterpolatorFactory.getInterpolator(0, 0));
            stillToFill.addUpdateListener(this);

            fillSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    startColorTransition();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // On cancel the image goes back above the view before the restart.
                    fillOffsetY = -scrawHeight;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            // The first phase runs after its 200 ms start delay, and the second follows it.
            fillSet.playSequentially(partToStill, stillToFill);
        } else {
            fillSet.cancel();
        }
        fillSet.start();
    }

    /**
     * 开始水位上升和背景变色过程
     */
    private void startColorTransition() {
        // waterLevel runs from its current value to 1 over 1200 ms, moving waterTop down to the
        // cup bottom through updateLayout.
        ValueAnimator waterAnimator = ValueAnimator.ofFloat(waterLevel, 1f);
        waterAnimator.setDuration(1200);
        waterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                waterLevel = (Float) animation.getAnimatedValue();
                updateLayout(getWidth(), getHeight());

                invalidate();
            }
        });
        ValueAnimator fillAnimator = ValueAnimator.ofFloat(0f, 1f);
        fillAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // The top colour blends from its starting value to 0xff4786ee, while the bottom
                // blends to the old top colour 0xff55dab3.
                topColor = blendColor(0xff55dab3, 0xff4786ee, progress);
                bottomColor = blendColor(0xff00a569, 0xff55dab3, progress);
                setGradientColors(topColor, bottomColor);
            }
        });

        waterAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only the water animator continues the chain; both animators last 1200 ms and
                // start together.
                startReveal();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        fillAnimator.setDuration(1200);

        fillAnimator.start();
        waterAnimator.start();
    }

    //扩散圆形半径
    private int revealRadius;
    private boolean revealing = false;
    //透明度
    private int circleAlpha = 0xff;

    /**
     * 开始圆形扩散动画
     */
    private void startReveal() {
        // The final radius is the distance from (centerX, centerY) to the view's top-left corner,
        // equal to the distance to the top-right corner since centerX is mid-width; with a centre
        // of (540, 1500) it is about 1594 px.
        ValueAnimator enlarge = ValueAnimator.ofInt(0, (int) Math.sqrt(centerX * centerX + centerY * centerY));
        enlarge.setDuration(500);
        enlarge.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Alpha is forced opaque on each frame, so a lower circleAlpha left by an earlier
                // fade doesn't carry into the growth.
                circleAlpha = 0xff;
                revealRadius = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });

        ValueAnimator fadeOut = ValueAnimator.ofInt(0xff, 0);
        fadeOut.setDuration(200);
        fadeOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                circleAlpha = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        fadeOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Switching to revealing as the fade starts takes the cup, drop and ripples off
                // screen while the white circle clears.
                revealing = true;
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                notifyFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet revealSet = new AnimatorSet();
        // The fade starts only after the circle has reached full size.
        revealSet.playSequentially(enlarge, fadeOut);
        revealSet.start();
    }

    /**
     * 观察者通知喝水动画结束
     */
    private void notifyFinished() {
        if (listener != null) {
            listener.onFinished();
        }
    }

    /**
     * 在指定fraction下，计算startColor到endColor的值
     *
     * @param startColor 起始颜色
     * @param endColor   结束颜色
     * @param fraction   当前比例
     * @return 中间颜色值
     */
    private int blendColor(int startColor, int endColor, float fraction) {
        // Each channel is interpolated linearly and truncated; a channel going from 200 to 100 at
        // fraction 0.25 gives 175.
        return Color.argb((int) (Color.alpha(startColor) + (Color.alpha(endColor) - Color.alpha(startColor)) * fraction),
                (int) (Color.red(startColor) + (Color.red(endColor) - Color.red(startColor)) * fraction),
                (int) (Color.green(startColor) + (Color.green(endColor) - Color.green(startColor)) * fraction),
                (int) (Color.blue(startColor) + (Color.blue(endColor) - Color.blue(startColor)) * fraction));
    }

    /**
     * touch事件的初始化
     */
    private void resetTouch() {
        // Unlocks touches and puts the drop back at rest, at full size and opacity.
        locked = false;
        offsetX = offsetY = 0;
        dropAlpha = 0xff;
        dropScale = 1.0f;

        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    /**
     * 重置所有状态为初始化状态
     */
    private void resetAll() {
        // Restores the initial water level, colours and scraw position on top of the touch reset.
        resetTouch();
        revealing = false;
        waterLevel = 0.1f;

        topColor = 0xff55dab3;
        bottomColor = 0xff00a569;
        setGradientColors(topColor, bottomColor);

        fillOffsetY = -scrawHeight;
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    /**
     * touch事件处理
     *
     * @param x 点击位置x
     * @param y 点击位置y
     * @return 是否有效点击
     */
    private boolean hitsDrop(int x, int y) {
        // Uses the current drop rect, which already includes any offset and scale, so a press must
        // land where the drop is drawn now.
        return dropDstRect.contains(x, y);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Receives only the two int animators of the fill set, hence the Integer cast.
        fillOffsetY = (Integer) animation.getAnimatedValue();
        updateLayout(getWidth(), getHeight());
        invalidate();
    }

    @Override
    public void invalidate() {
        // Every redraw request passes through here, including those from the animators, so while
        // paused nothing is redrawn.
        if (!paused) {
            super.invalidate();
        }
    }
}
