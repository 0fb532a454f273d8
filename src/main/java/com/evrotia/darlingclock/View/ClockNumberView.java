/*
 * Shows two digits as images and changes them with a flip-clock animation. The inflated layout
 * must supply frame_top and frame_bottom, each holding num_1 and num_2 images. setNumbers writes
 * the new digits into the bottom frame and starts a one-second ValueAnimator, whose updates
 * rebuild two camera rotation matrices. While flipProgress is non-zero, dispatchDraw splits the
 * view at half height and draws each half from the old or new frame, one of them rotated, until
 * the last update copies the new digits into the top frame and resets flipProgress to 0.
 */
package com.evrotia.darlingclock.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrotia.goclockex.R;

public class ClockNumberView extends FrameLayout implements ValueAnimator.AnimatorUpdateListener{
    private static final String TAG = ClockNumberView.class.getSimpleName();
    private View frameTop;
    private View frameBottom;

    private ImageView topNum1;
    private ImageView topNum2;
    private ImageView bottomNum1;
    private ImageView bottomNum2;

    private ValueAnimator animator;

    /**
     * Animation fraction from 0 to 1; 0 means no flip is running and the children are drawn the
     * normal way.
     */
    private float flipProgress = 0;

    private Camera camera;
    private Matrix topMatrix;
    private Matrix bottomMatrix;

    private int firstDigit = 0;
    private int secondDigit = 0;

    private Rect topClip;
    private Rect bottomClip;


    public ClockNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int verboseHeight = h / 2;
        int verboseWidth = w / 2;
        // Each half is widened by half the width on both sides so a rotated frame leaning outwards
        // is not cut at the sides; for w=200, h=100 the top clip is (-100,0,300,50) and the bottom
        // clip (-100,50,300,100). This relies on initViews having created both rectangles during
        // inflation, before the first size change.
        topClip.set(-verboseWidth, 0, w + verboseWidth, verboseHeight);
        bottomClip.set(-verboseWidth, verboseHeight, w + verboseWidth, h);
    }

    private void initViews() {
        frameTop = findViewById(R.id.frame_top);
        topNum1 = (ImageView) frameTop.findViewById(R.id.num_1);
        topNum2 = (ImageView) frameTop.findViewById(R.id.num_2);

        frameBottom = findViewById(R.id.frame_bottom);
        bottomNum1 = (ImageView) frameBottom.findViewById(R.id.num_1);
        bottomNum2 = (ImageView) frameBottom.findViewById(R.id.num_2);

        topMatrix = new Matrix();
        bottomMatrix = new Matrix();
        camera = new Camera();
        topClip = new Rect();
        bottomClip = new Rect();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (flipProgress == 0) {
            super.dispatchDraw(canvas);
        } else {
            final int px = getWidth() / 2;
            final int py = getHeight() / 2;

            // Upper half: the new digits (bottom frame) form the backdrop, and during the first
            // half of the flip the old digits (top frame) are drawn over them, turning from flat
            // to edge-on (0 to -90 degrees).
            canvas.save();

            canvas.clipRect(topClip);
            frameBottom.draw(canvas);
            if (flipProgress <= 0.5) {
                // The rotation sits between a vertical halving and doubling about the centre, so
                // it acts on a copy squeezed to half height and the result is stretched back.
                canvas.scale(1.0f, 2.0f, px, py);
                canvas.concat(topMatrix);
                canvas.scale(1.0f, 0.5f,px, py);
                frameTop.draw(canvas);
            }

            canvas.restore();
            canvas.save();

            // Lower half: the old digits stay as the backdrop until the second half of the flip,
            // when the new digits are drawn turning from edge-on (90 degrees) back to flat.
            canvas.clipRect(bottomClip);
            frameTop.draw(canvas);
            if (flipProgress > 0.5) {
                canvas.scale(1.0f, 2.0f, px, py);
                canvas.concat(bottomMatrix);
                canvas.scale(1.0f, 0.5f, px, py);
                frameBottom.draw(canvas);
            }

            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * Does nothing when both digits already match. Without animation all four images change at
     * once; with animation only the bottom frame gets the new digits, and the top frame keeps the
     * old ones until onAnimationUpdate reaches the end.
     */
    public void setNumbers(int digit1, int digit2, boolean isAnimate) {
        if (firstDigit != digit1 || secondDigit != digit2) {
            firstDigit = digit1;
            secondDigit = digit2;

            if (!isAnimate) {
                topNum1.setImageResource(getDigitDrawable(firstDigit));
                topNum2.setImageResource(getDigitDrawable(secondDigit));
                bottomNum1.setImageResource(getDigitDrawable(firstDigit));
                bottomNum2.setImageResource(getDigitDrawable(secondDigit));
            } else {
                // Created on the first animated change and reused afterwards, with this view as
                // its update listener.
                if (animator == null) {
                    animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(1000);
                    animator.addUpdateListener(this);
                }

                bottomNum1.setImageResource(getDigitDrawable(firstDigit));
                bottomNum2.setImageResource(getDigitDrawable(secondDigit));

                animator.start();
            }
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        flipProgress = (float) animator.getAnimatedValue();
        final int px = getWidth() / 2;
        final int py = getHeight() / 2;
        // Camera save and restore keep each rotation from piling onto the previous frame's; at
        // flipProgress 0.25 the top matrix turns -45 degrees and the bottom one 135.
        camera.save();
        camera.rotateX(-180 * flipProgress);
        camera.getMatrix(topMatrix);
        camera.restore();

        camera.save();
        camera.rotateX(180 - 180 * flipProgress);
        camera.getMatrix(bottomMatrix);
        camera.restore();

        // Camera rotations pivot on the origin, so each matrix is shifted to rotate about the view
        // centre instead.
        topMatrix.preTranslate(-px, -py);
        topMatrix.postTranslate(px, py);

        bottomMatrix.preTranslate(-px, -py);
        bottomMatrix.postTranslate(px, py);

        // When the value reaches 1, the top frame takes the new digits, and zero progress makes
        // dispatchDraw return to normal drawing.
        if (flipProgress == 1) {
            flipProgress = 0;
            topNum1.setImageResource(getDigitDrawable(firstDigit));
            topNum2.setImageResource(getDigitDrawable(secondDigit));
        }

        invalidate();
    }


    /**
     * Maps 0 to 9 to their digit drawables; any other value falls back to the 0 image.
     */
    private int getDigitDrawable(int digit) {
        int drawableId = R.drawable.num_clock_0;
        switch (digit) {
            case 0:
                break;

            case 1:
                drawableId = R.drawable.num_clock_1;
                break;

            case 2:
                drawableId = R.drawable.num_clock_2;
                break;

            case 3:
                drawableId = R.drawable.num_clock_3;
                break;

            case 4:
                drawableId = R.drawable.num_clock_4;
                break;

            case 5:
                drawableId = R.drawable.num_clock_5;
                break;

            case 6:
                drawableId = R.drawable.num_clock_6;
                break;

            case 7:
                drawableId = R.drawable.num_clock_7;
                break;

            case 8:
                drawableId = R.drawable.num_clock_8;
                break;

            case 9:
                drawableId = R.drawable.num_clock_9;
                break;

        }

        return drawableId;
    }

    /**
     * Sets width and height on the existing layout params of each digit image; images not yet
     * found by initViews are skipped.
     */
    public void setDigitSize(int w, int h) {
        if (topNum1 != null) {
            ViewGroup.LayoutParams params = topNum1.getLayoutParams();
            params.width = w;
            params.height = h;
        }

        if (topNum2 != null) {
            ViewGroup.LayoutParams params = topNum2.getLayoutParams();
            params.width = w;
            params.height = h;
        }

        if (bottomNum1 != null) {
            ViewGroup.LayoutParams params = bottomNum1.getLayoutParams();
            params.width = w;
            params.height = h;
        }

        if (bottomNum2 != null) {
            ViewGroup.LayoutParams params = bottomNum2.getLayoutParams();
            params.width = w;
            params.height = h;
        }
    }

    /**
     * Applies one colour filter to all four digit images, skipping any not yet found.
     */
    public void setColorFilter(int color) {
        if (topNum1 != null) {
            topNum1.setColorFilter(color);
        }

        if (topNum2 != null) {
            topNum2.setColorFilter(color);
        }

        if (bottomNum1 != null) {
            bottomNum1.setColorFilter(color);
        }

        if (bottomNum2 != null) {
            bottomNum2.setColorFilter(color);
        }
    }
}
