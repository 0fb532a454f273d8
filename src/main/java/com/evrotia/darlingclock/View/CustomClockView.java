/*
 * Draws an animated clock on a View in one of two modes. The built-in face has a ring, a sweeping
 * seconds arc, time text and four ticks. The themed face is built from drawables that
 * ThemeDrawableLoader loads from the current theme package. start() creates a calendar and posts
 * tickRunnable, which calls updateTime() about once a second and invalidates; onDraw then picks
 * drawDefaultClock or drawThemeClock and keeps invalidating while the chosen face reports
 * animation. Theme changes arrive through setTheme or the event bus and run a two-stage flip: its
 * midpoint calls loadTheme and its end replays the hands through animateHands. Animator callbacks
 * write secondSweepAngle, the three HandProgress values and rotationMatrix, and onDraw reads them
 * on the next frame.
 */
package com.evrotia.darlingclock.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gau.go.gostaticsdk.utiltool.DrawUtils;
import com.evrotia.res.ThemeAttrs;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.Utils.ThemeDrawableLoader;
import com.evrotia.darlingclock.View.effect.ClockEffect;
import com.evrotia.darlingclock.listener.ClockListener;
import com.evrotia.darlingclock.event.AlarmEventBus;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.style.ThemeStyle2;
import com.evrotia.darlingclock.theme.style.ThemeStyle;
import com.evrotia.goclockex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * As an AnimatorUpdateListener it turns the theme flip value into rotationMatrix. As an
 * EffectListener it redraws when the touch effect changes. As a MessageListener it reacts to time,
 * format, zone and theme messages from AlarmEventBus.
 */
public class CustomClockView extends View implements ValueAnimator.AnimatorUpdateListener,
        ClockEffect.EffectListener, AlarmEventBus.MessageListener {

    /**
     * Default colors in ARGB form; ringColor, textColor and the tip start color begin with these
     * values.
     */
    private static final int DEFAULT_RING_COLOR = 0x33ffffff;

    private static final int DEFAULT_ACCENT_COLOR = 0xffffc633;

    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;

    private static final int DEFAULT_SECONDARY_COLOR = 0xccb9b9b9;

    private Drawable hourHand;

    private Drawable minuteHand;

    /**
     * Two second-hand images. completeSecondHand is rotated like the other hands. boldSecondHand
     * is revealed by a pie-shaped mask that grows with the seconds, and while it exists the
     * rotated hand is drawn only if minuteHandFirst is set.
     */
    private Drawable completeSecondHand;
    private Drawable boldSecondHand;

    /**
     * loadTheme centres every theme drawable's bounds on the origin, so the drawing code
     * translates the canvas to an anchor point and draws there.
     */
    private Drawable centerDot;

    private Drawable faceBackground;

    private Drawable centerOverlay;

    /**
     * Slots 0 to 9 hold digit images and slot 10 the colon, as filled by loadDigitDrawable; the
     * hour and minute values index it by their tens and units.
     */
    private Drawable[] digitDrawables;

    /**
     * Cached weekday image, reloaded only when lastDayOfWeek differs from the calendar's day.
     */
    private Drawable dayOfWeekDrawable;

    private Drawable amDrawable;

    private Drawable pmDrawable;

    /**
     * Decorations built from the theme's gear list; each one advances its own angle on every
     * themed frame.
     */
    private List<ClockOverlay> ornaments;

    private ClockEffect effect;

    private final Context context;

    private int ringColor = DEFAULT_RING_COLOR;

    /**
     * The constructor overwrites this with a color resource chosen from the dark-theme setting.
     */
    private int accentColor = DEFAULT_ACCENT_COLOR;

    private int textColor = DEFAULT_TEXT_COLOR;

    private int secondaryColor = DEFAULT_SECONDARY_COLOR;

    private int timeTextSize;

    private int amPmTextSize;

    private int calendarTextSize;

    /**
     * Width limit in pixels for the tip. The StaticLayout wraps and ellipsizes at this width, and
     * both faces draw the layout starting half this width left of centre.
     */
    private int calendarMaxTextWidth;

    private Paint ringPaint;

    private Paint tickPaint;

    private TextPaint timeTextPaint;

    private TextPaint tipTextPaint;

    private Paint bitmapPaint;

    /**
     * Square bounds of the seconds arc and of the ring, centred in the view; updateArcRects
     * shrinks them when the view is smaller than the configured radii.
     */
    private RectF minuteArcRect;

    private RectF hourArcRect;

    private final Handler handler = new Handler();

    private boolean started = false;

    /**
     * Read from AlarmUtils on start() and on format messages. It picks the hour field and pattern
     * in updateTime and decides whether the default face draws AM/PM; the themed face asks
     * AlarmUtils directly instead.
     */
    private boolean is24Hour = true;

    /**
     * When set, updateTime moves the calendar to this zone before reading its fields.
     */
    private String timeZoneId;

    private int circleWidth;

    private int hourRadius;

    private int minuteRadius;

    private int dotDiameter;

    /**
     * Null until start(); onDraw draws nothing while it is null.
     */
    private Calendar calendar;

    /**
     * Fractional hand positions. updateTime and the themed draw path both write them, and
     * animateHands reads them as the end points of its replay.
     */
    private float seconds;

    private float minutes;

    private float hours;

    /**
     * Milliseconds already past in the current second; tickRunnable waits 1000 minus this, so each
     * tick lands near a second boundary.
     */
    private long millisOfSecond;

    /**
     * Multiplies the default face's seconds angle; startScaleAnimation raises it from 0 to 1 so
     * the sweep grows in.
     */
    private float animationScale = 1.0f;

    /**
     * Tail angle of the seconds arcs in canvas degrees, where -90 points to 12 o'clock. During
     * second 59, animateSecondSweep moves it from -90 to 270, so the tail chases the head until
     * the arc is empty at the minute.
     */
    private float secondSweepAngle = -90.0f;

    private Float hourScale = 1.0f;

    private Float minuteScale = 1.0f;

    private Float secondScale = 1.0f;

    /**
     * Replay fraction of each themed hand, 1 when idle; each hand's angle is multiplied by it, and
     * animateHand drives it from 0 to 1.
     */
    private HandProgress hourProgress = new HandProgress();

    private HandProgress minuteProgress = new HandProgress();

    private HandProgress secondProgress = new HandProgress();

    /**
     * True until start() and again after stop(); tickRunnable, onDraw's repeated invalidation and
     * the time messages all check it.
     */
    private boolean paused = true;

    private String hourText;

    private String minuteText;

    private String amPmText;

    /**
     * Text from setTip; when non-empty it also becomes tipText.
     */
    private String tip;

    /**
     * Text laid out in tipLayout and drawn under the time; setTipText does nothing when the new
     * value equals this one.
     */
    private String tipText;
    /**
     * Shine scroll state: each frame adds tipScrollStep to the offset until it reaches twice the
     * text width, then the offset resets and one of the tipScrollCount passes is used up.
     */
    private float tipScrollOffset = 0;
    private float tipScrollStep = 0;
    private int tipScrollCount = 0;

    /**
     * Built by setTipText only for non-empty text; both faces check tipText is non-empty before
     * drawing it.
     */
    private StaticLayout tipLayout;

    /**
     * Set by setTip when a tip is given; it makes the layout use the gradient-shaded tipTextPaint
     * instead of timeTextPaint.
     */
    private boolean hasTip = false;

    /**
     * Gradient colors: start, mid, then start again at stops 0, 0.3 and 0.6, clamped outside that
     * range, so a single band of the mid color crosses the text.
     */
    private int tipStartColor = DEFAULT_TEXT_COLOR;
    private int tipMidColor = 0xff6f7f9b;

    /**
     * The translation in tipMatrix slides this gradient across the text to animate the shine.
     */
    private LinearGradient tipGradient;

    private Matrix tipMatrix;

    /**
     * Keyed by caller id, so adding a listener with an existing id replaces the previous one; each
     * listener is given the content description after every time update.
     */
    private Map<Long, ClockListener> tickListeners = new HashMap<Long, ClockListener>();

    private boolean effectEnabled = true;

    /**
     * Chooses drawDefaultClock over drawThemeClock; set when no resource bundle exists or the
     * theme asks for the color clock.
     */
    private boolean useDefaultTheme = false;

    /**
     * Pivot of each hand as fractions of view width and height; the seconds pivot applies only to
     * completeSecondHand, because the bold hand is always drawn at the centre.
     */
    private float hourAnchorX = 0.5f;

    private float hourAnchorY = 0.5f;

    private float minuteAnchorX = 0.5f;

    private float minuteAnchorY = 0.5f;

    private float secondAnchorX = 0.5f;

    private float secondAnchorY = 0.5f;

    /**
     * DAY_OF_WEEK of the cached weekday image; loadTheme sets it to -1 so that the next frame
     * reloads the image.
     */
    private int lastDayOfWeek;

    /**
     * Face description of the current theme; null in default mode, and drawThemeClock draws
     * nothing while it is null.
     */
    private ThemeStyle.ClockFaceStyle clockStyle;

    private boolean sizeChanged;

    /**
     * Bounds of boldSecondHand centred on the origin; the layer and the mask arc of the bold
     * second use it.
     */
    private RectF sweepRect;

    /**
     * Copied from the face's drawAll flag; when true the rotated second hand is drawn even if a
     * bold second hand exists.
     */
    private boolean minuteHandFirst;

    /**
     * Size of the four tick marks on the default ring, and their inset from the ring's top edge.
     */
    private int hitPadding;

    private int hitWidth;

    private int hitHeight;

    /**
     * Id obtained from the event bus and returned by getMessageHandlerId.
     */
    private long handlerId;

    /**
     * Latest flip animator value; onAnimationUpdate turns it into an X-axis rotation of the value
     * times -180 degrees.
     */
    private float rotationY = 0.0f;

    /**
     * The camera builds the 3D flip and writes it into rotationMatrix, which onDraw concatenates
     * before drawing either face.
     */
    private Matrix rotationMatrix;

    private Camera camera;

    /**
     * SRC_OUT keeps the source only where the layer is still transparent, so an opaque arc drawn
     * first hides that wedge of the bitmap drawn after it.
     */
    PorterDuffXfermode srcOutMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);

    private boolean flipping = false;

    /**
     * Reused rectangle for the layer of each wedge-masked ornament, so no rectangle is allocated
     * per frame.
     */
    private RectF layerRect;

    public CustomClockView(final Context context) {
        this(context, null);
    }

    public CustomClockView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomClockView(final Context _context, final AttributeSet attrs,
                           final int defStyle) {
        super(_context, attrs, defStyle);

        context = _context;

        // Reads the color at index 2 of the AnalogClock styleable, defaulting to opaque white.
        final TypedArray a = context.obtainStyledAttributes(attrs, ThemeAttrs.Styleable.AnalogClock);
        final int hc = a.getColor(2, 0xffffffff);
        a.recycle();

        if (hc != 0) {
            ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringPaint.setColor(hc);
        }
        // The accent color depends on the dark-theme setting, read once here.
        accentColor = ContextCompat.getColor(_context,
                AppSettings.getInstance(_context).isThemeDark()
                        ? R.color.accent_color_white_style : R.color.accent_color);
        final Resources r = getResources();
        hourRadius = r
                .getDimensionPixelSize(R.dimen.main_clock_hour_radius);
        minuteRadius = r
                .getDimensionPixelSize(R.dimen.main_clock_minute_radius);
        circleWidth = r
                .getDimensionPixelSize(R.dimen.main_clock_circle_width);
        dotDiameter = r
                .getDimensionPixelSize(R.dimen.main_clock_dot_d);
        timeTextSize = r
                .getDimensionPixelSize(R.dimen.main_clock_time_text_size);
        amPmTextSize = r
                .getDimensionPixelSize(R.dimen.main_clock_am_mp_text_size);
        calendarTextSize = r.getDimensionPixelSize(
                R.dimen.main_clock_calendar_text_size);
        calendarMaxTextWidth = r.getDimensionPixelSize(
                R.dimen.main_clock_calendar_max_text_width);
        // The tip gradient starts in the text color, which still holds its default value at this
        // point.
        tipStartColor = textColor;

        // The ring is stroked circleWidth wide, so arcs drawn with this paint are outlines.
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(circleWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);

        timeTextPaint = new TextPaint();
        timeTextPaint.setAntiAlias(true);
        timeTextPaint.setColor(DEFAULT_TEXT_COLOR);

        tipTextPaint = new TextPaint();
        tipTextPaint.setAntiAlias(true);
        tipTextPaint.setColor(DEFAULT_TEXT_COLOR);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        minuteArcRect = new RectF();
        hourArcRect = new RectF();
        // Width and height are usually zero during construction; updateArcRects then returns
        // without changes, and onSizeChanged sets the rectangles later.
        updateArcRects(getWidth(), getHeight());

        hitPadding = r.getDimensionPixelSize(R.dimen.main_clock_hit_padding);
        hitWidth = r.getDimensionPixelSize(R.dimen.main_clock_hit_width);
        hitHeight = r.getDimensionPixelSize(R.dimen.main_clock_hit_height);
        handlerId = AlarmEventBus.getInstance().getHandlerId();
        AlarmEventBus.getInstance().register(this);
        // The effect must exist before setTheme below, because loadTheme passes the theme's effect
        // type to it.
        initEffect();

        rotationMatrix = new Matrix();
        camera = new Camera();

        // With a bundle present the theme goes through the flip animation, so its drawables load
        // only when the first half of the flip ends.
        ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        if (resourceBundle != null) {
            setTheme(resourceBundle.getStyle());
        } else {
            useDefaultTheme = true;
        }
        layerRect = new RectF();
    }

    /**
     * Creates the touch effect and registers this view for onEffectChanged, which invalidates.
     */
    private void initEffect() {
        effect = new ClockEffect(getContext());
        effect.setListener(this);
    }

    public ClockEffect getEffect() {
        return effect;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Passes the current drawable state on to the effect, but only while effects are enabled.
     */
    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if (effect != null && effectEnabled) {
            effect.setDrawableState(getDrawableState());
        }
    }

    public void setEffectEnabled(final boolean enabled) {
        effectEnabled = enabled;
    }

    /**
     * Loads the mask drawable from this app's resources by id and hands it to the effect.
     */
    public void setMask(final int res) {
        effect.setMask(getContext().getResources().getDrawable(res));
    }

    /**
     * Does not apply the theme at once: the new drawables load only when the 400 ms flip-out half
     * of animateThemeChange ends.
     */
    public void setTheme(final ThemeStyle bundle) {
        animateThemeChange(bundle);
    }

    /**
     * Replaces the theme state in place. A null bundle changes nothing, and the color-clock flag
     * switches to the default face. Otherwise it loads each face drawable from the current theme
     * package, centres its bounds on the origin and copies the hand anchors. A drawable that fails
     * to load stays null, and the draw code skips it.
     */
    public void loadTheme(final ThemeStyle bundle) {
        if (bundle != null) {
            useDefaultTheme = bundle.useColorClock;
            getEffect().setEffect(bundle.effectType);

            if (useDefaultTheme) {
                clockStyle = null;
            } else {
                final ThemeStyle.ClockFaceStyle face = bundle.commonView;
                clockStyle = face;

                final String pkgName = ThemeManager.getInstance().getCurrentThemePackage();

                if (face != null) {
                    getResources();
                    hourHand = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picHour);
                    if (hourHand != null) {
                        final int offsetX = hourHand.getIntrinsicWidth() / 2;
                        final int offsetY = hourHand.getIntrinsicHeight() / 2;
                        hourHand.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    hourAnchorX = face.hourX;
                    hourAnchorY = face.hourY;

                    minuteHand = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picMinute);
                    if (minuteHand != null) {
                        final int offsetX = minuteHand.getIntrinsicWidth() / 2;
                        final int offsetY = minuteHand.getIntrinsicHeight() / 2;
                        minuteHand.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    minuteAnchorX = face.minuteX;
                    minuteAnchorY = face.minuteY;

                    completeSecondHand = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picSecond);
                    if (completeSecondHand != null) {
                        final int offsetX = completeSecondHand.getIntrinsicWidth() / 2;
                        final int offsetY = completeSecondHand.getIntrinsicHeight() / 2;
                        completeSecondHand.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    secondAnchorX = face.secondX;
                    secondAnchorY = face.secondY;

                    boldSecondHand = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picSecondCircle);
                    if (boldSecondHand != null) {
                        final int offsetX = boldSecondHand.getIntrinsicWidth() / 2;
                        final int offsetY = boldSecondHand.getIntrinsicHeight() / 2;
                        boldSecondHand.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                        // sweepRect takes the bold hand's bounds, so it changes only when that
                        // drawable loads.
                        sweepRect = new RectF(-offsetX, -offsetY, offsetX, offsetY);
                    }

                    centerDot = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picPoint);
                    if (centerDot != null) {
                        final int offsetX = centerDot.getIntrinsicWidth() / 2;
                        final int offsetY = centerDot.getIntrinsicHeight() / 2;
                        centerDot.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }

                    faceBackground = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picBg);
                    if (faceBackground != null) {
                        final int offsetX = faceBackground.getIntrinsicWidth() / 2;
                        final int offsetY = faceBackground.getIntrinsicHeight() / 2;
                        faceBackground.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }

                    centerOverlay = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picCover);
                    if (centerOverlay != null) {
                        final int offsetX = centerOverlay.getIntrinsicWidth() / 2;
                        final int offsetY = centerOverlay.getIntrinsicHeight() / 2;
                        centerOverlay.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    amDrawable = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picAm);
                    if (amDrawable != null) {
                        final int offsetX = amDrawable.getIntrinsicWidth() / 2;
                        final int offsetY = amDrawable.getIntrinsicHeight() / 2;
                        amDrawable.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    pmDrawable = ThemeDrawableLoader.getInstance()
                            .loadDrawable(pkgName, face.picPm);
                    if (pmDrawable != null) {
                        final int offsetX = pmDrawable.getIntrinsicWidth() / 2;
                        final int offsetY = pmDrawable.getIntrinsicHeight() / 2;
                        pmDrawable.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                    }
                    final List<ThemeStyle.OrnamentStyle> ornamentStyles = face.gears;
                    // The ornament list is rebuilt on every load, and ornaments whose image fails
                    // to load are left out.
                    ornaments = new ArrayList<ClockOverlay>();
                    if (ornamentStyles != null && !ornamentStyles.isEmpty()) {
                        for (final ThemeStyle.OrnamentStyle os : ornamentStyles) {
                            final Drawable drawable = ThemeDrawableLoader.getInstance()
                                    .loadDrawable(pkgName, os.picGear);
                            if (drawable != null) {
                                final int offsetX = drawable.getIntrinsicWidth() / 2;
                                final int offsetY = drawable.getIntrinsicHeight() / 2;
                                drawable.setBounds(-offsetX, -offsetY, offsetX, offsetY);
                                final ClockOverlay ornament = new ClockOverlay(os.positionX, os.positionY,
                                        os.speed, drawable, os.animType);
                                ornaments.add(ornament);
                            }
                        }
                    }

                    // The array is allocated once and refilled; a slot whose image fails to load
                    // holds null.
                    if (digitDrawables == null) {
                        digitDrawables = new Drawable[11];
                    }
                    for (int i = 0; i < 11; i++) {
                        // Digit images come from ThemeManager's current bundle and its package
                        // name, not from the bundle argument.
                        final Drawable d = loadDigitDrawable(i);
                        digitDrawables[i] = d;
                    }
                    // -1 matches no DAY_OF_WEEK value, so the next themed frame reloads the
                    // weekday image for the new theme.
                    lastDayOfWeek = -1;

                    minuteHandFirst = face.drawAll;
                }
            }
        }
    }

    @Override
    public void onEffectChanged(final ClockEffect effect) {
        invalidate();
    }

    /**
     * Rebuilds the tip layout. With a tip set, it also builds a three-stop gradient as wide as the
     * text, capped at calendarMaxTextWidth, and places it left of x = 0 so the frame loop can
     * slide it right across the text. For example, a 300 px tip with a 200 px limit gets a
     * gradient from -200 to 0. Null or empty text clears tipText but keeps the old layout, which
     * the draw code then skips.
     */
    public void setTipText(final String text) {
        if (tipText != null && tipText.equals(text)) {
            return;
        }

        tipText = text;
        if (tipText != null && !tipText.isEmpty()) {
            // timeTextPaint is sized here because the layout uses it when no tip is set.
            timeTextPaint.setTextSize(calendarTextSize);
            if (hasTip) {
                tipTextPaint.setTextSize(calendarTextSize);
                int textWidth = measureTextWidth(tipTextPaint, tipText);
                if (textWidth > calendarMaxTextWidth) {
                    textWidth = calendarMaxTextWidth;
                }
                tipGradient = new LinearGradient(-textWidth, 0, 0, 0,
                        new int[] {
                                tipStartColor, tipMidColor, tipStartColor
                        }, new float[] {
                                0, 0.3f, 0.6f
                        }, Shader.TileMode.CLAMP);
                tipTextPaint.setShader(tipGradient);
                tipMatrix = new Matrix();

                // The shine moves 2 dp per frame, converted to pixels with DrawUtils.sDensity.
                tipScrollStep = 2.0f * DrawUtils.sDensity;
            }
            // Centres the text within calendarMaxTextWidth, wrapping at that width and ellipsizing
            // at the end.
            tipLayout = new StaticLayout(tipText, 0, tipText.length(),
                    hasTip ? tipTextPaint : timeTextPaint,
                    calendarMaxTextWidth,
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true,
                    TextUtils.TruncateAt.END, calendarMaxTextWidth);
        }
    }

    /**
     * Stops the per-second time updates.
     */
    public void stop() {
        if (!paused) {
            paused = true;
            // Removing the pending tick stops tickRunnable from rescheduling itself; the paused
            // flag also ends onDraw's repeated invalidation.
            removeCallbacks(tickRunnable);
        }
    }

    /**
     * Starts updating the time every second.
     */
    public void start() {
        if (paused) {
            paused = false;
            // The format is read again and a fresh calendar created on every start, so changes
            // made while stopped take effect.
            is24Hour = AlarmUtils.is24HourFormat(getContext());
            calendar = Calendar.getInstance();
            // updateTime runs before the first post, so onDraw has its text and fields ready.
            updateTime();
            post(tickRunnable);
            // Restarts two passes of the tip shine.
            if (hasTip) {
                tipScrollCount = 2;
            }
        }
    }

    /**
     * Feeds down and move positions to the effect but still returns View's own result, so View's
     * touch handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        final boolean ret = super.onTouchEvent(event);
        final int action = event.getAction();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && effect != null && effectEnabled) {
            effect.onTouch(event.getX(), event.getY());
        }
        return ret;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Recomputes the arcs and gives the effect the whole view as bounds and half the shorter side
     * as radius; a 400 by 300 view gets radius 150.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeChanged = true;
        updateArcRects(w, h);

        if (effect != null) {
            effect.setBounds(0, 0, w, h);
            effect.setRadius(Math.min(w, h) / 2);
        }
    }

    /**
     * Uses each configured radius when it fits the shorter side with room for the dot, and shrinks
     * it otherwise. Example: bound 300, minuteRadius 160 and dotDiameter 20 give 340 > 300, so the
     * minute radius becomes (300 - 20) / 2 = 140. The hour ring leaves room for two dot diameters
     * instead of one. Zero sizes leave the rectangles unchanged.
     */
    private void updateArcRects(final int w, final int h) {
        if (w == 0 || h == 0) {
            return;
        }

        final int bound = w < h ? w : h;
        // Integer halves, converted to float afterwards, so odd sizes round down.
        final float cx = w / 2;
        final float cy = h / 2;
        float ridus;

        ridus = minuteRadius * 2 + dotDiameter <= bound ? minuteRadius
                : (bound - dotDiameter) / 2;
        minuteArcRect.set(cx - ridus, cy - ridus, cx + ridus, cy + ridus);

        ridus = hourRadius * 2 + (dotDiameter * 2) <= bound ? hourRadius
                : (bound - dotDiameter * 2) / 2;
        hourArcRect.set(cx - ridus, cy - ridus, cx + ridus, cy + ridus);
    }

    /**
     * Wraps both faces in the flip transform: y is scaled by 2 around the centre, rotationMatrix
     * is applied, then y is scaled by 0.5. The rotation thus acts on a doubled height, while with
     * an identity matrix the face keeps its normal size.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn before start() has created the calendar.
        if (calendar == null) {
            return;
        }

        boolean requestRefresh = false;

        if (sizeChanged) {
            sizeChanged = false;
        }
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;

        final float sc = 2;
        canvas.save();
        canvas.scale(1, sc, cx, cy);

        canvas.concat(rotationMatrix);

        canvas.scale(1, 0.5f, cx, cy);
        if (useDefaultTheme) {
            drawDefaultClock(canvas);
            // The default face always asks for another frame, so it redraws continuously while
            // running.
            requestRefresh = true;
        } else {
            requestRefresh = drawThemeClock(canvas);
        }

        canvas.restore();

        if (!paused && requestRefresh) {
            // Keep redrawing while something is animating
            invalidate();
        }
    }

    /**
     * Draws the themed face in layer order: background, ornaments, digital time, weekday, cover,
     * hour, minute, bold second, rotated second, centre dot, tip and effect. Returns true when
     * another frame is needed, which happens when ornaments exist, the bold second hand is drawn
     * or the tip shine is scrolling.
     */
    private boolean drawThemeClock(final Canvas canvas) {
        boolean hasAnimated = false;
        if (clockStyle == null) {
            return hasAnimated;
        }

        final int w = getWidth();
        final int h = getHeight();
        // The fields are read before the calendar is set to the current time below, so each frame
        // draws the time of the previous refresh.
        final int s = calendar.get(Calendar.SECOND);
        final int m = calendar.get(Calendar.MINUTE);
        final int h12 = calendar.get(Calendar.HOUR);
        final int h24 = calendar.get(Calendar.HOUR_OF_DAY);
        final int mills = calendar.get(Calendar.MILLISECOND);
        final int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        final boolean isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;
        calendar.setTimeInMillis(System.currentTimeMillis());
        int cx;
        int cy;

        if (faceBackground != null) {
            cx = w / 2;
            cy = h / 2;
            canvas.translate(cx, cy);
            faceBackground.draw(canvas);
            canvas.translate(-cx, -cy);
        }

        if (ornaments != null && !ornaments.isEmpty()) {
            hasAnimated = true;
            for (final ClockOverlay ornament : ornaments) {
                ornament.advanceAngle();
                final int x = (int) (w * ornament.xFraction);
                final int y = (int) (h * ornament.yFraction);
                // Kind 0 spins the image by its angle. Kind 1 hides a wedge so that only the slice
                // from 12 o'clock clockwise to the angle shows; at 90 degrees that is the
                // upper-right quarter.
                if (ornament.kind == 0) {
                    canvas.save();
                    canvas.translate(x, y);
                    canvas.rotate(ornament.getAngle());
                    ornament.icon.draw(canvas);
                    canvas.restore();
                } else if (ornament.kind == 1) {
                    final Drawable d = ornament.icon;
                    // Only bitmap drawables can be masked this way, because the bitmap is drawn
                    // through the layer with the SRC_OUT paint.
                    if (d != null && d instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable) d).getBitmap();

                        layerRect.set(d.getBounds());

                        bitmapPaint.reset();

                        canvas.translate(x, y);
                        // The layer is saved after the translate, so layerRect, centred on the
                        // origin like the bounds, sits at the ornament's point; restore merges the
                        // layer, and the translate is then undone by hand.
                        canvas.saveLayer(layerRect, bitmapPaint, Canvas.ALL_SAVE_FLAG);
                        final float ar = ornament.getAngle();
                        bitmapPaint.setColor(0xff000000);
                        canvas.drawArc(layerRect, ar + 270, 360 - ar, true, bitmapPaint);
                        bitmapPaint.setXfermode(srcOutMode);
                        canvas.drawBitmap(bitmap, null, layerRect, bitmapPaint);
                        bitmapPaint.setXfermode(null);
                        canvas.restore();
                        canvas.translate(-x, -y);
                    }
                }
            }
        }

        // 24-hour mode uses 0 to 23; otherwise 0 becomes 12, so midnight shows tens digit 1 and
        // units digit 2.
        final int h24Text = AlarmUtils.is24HourFormat(getContext()) ? h24 : (h12 == 0 ? 12 : h12);
        // Each drawDigit call returns the right edge of what it drew, which becomes the start x of
        // the next glyph. A glyph with its own TintStyle ignores that start and uses its style's
        // position, and a missing glyph passes the start through unchanged.
        if (digitDrawables != null && clockStyle.hour1 != null) {
            final ThemeStyle.TintStyle style = clockStyle.hour1;
            float drawX = w * style.positionX;
            float drawY = h * style.positionY;
            final float bottom1 = drawDigit(canvas, digitDrawables[h24Text / 10], clockStyle.hour1,
                    drawX, drawY, w, h);
            final float bottom2 = drawDigit(canvas, digitDrawables[h24Text % 10], clockStyle.hour2,
                    bottom1, drawY, w, h);
            final float bottom3 = drawDigit(canvas, digitDrawables[10], clockStyle.colon,
                    bottom2, drawY, w, h);
            final float bottom4 = drawDigit(canvas, digitDrawables[m / 10], clockStyle.minute1,
                    bottom3, drawY, w, h);
            drawDigit(canvas, digitDrawables[m % 10], clockStyle.minute2,
                    bottom4, drawY, w, h);

            if (!AlarmUtils.is24HourFormat(getContext())) {
                final Drawable ampmDrawable = isAm ? amDrawable : pmDrawable;
                // The AM/PM and weekday glyphs pass 0, 0, so their position comes from their own
                // style.
                drawDigit(canvas, ampmDrawable, clockStyle.ampm, 0, 0, w, h);
            }
        }

        if (clockStyle.week != null) {
            if (dayOfWeekDrawable == null || lastDayOfWeek != dayOfWeek) {
                lastDayOfWeek = dayOfWeek;
                dayOfWeekDrawable = loadDayDrawable(dayOfWeek);
            }
            drawDigit(canvas, dayOfWeekDrawable, clockStyle.week,
                    0, 0, w, h);
        } else {
            dayOfWeekDrawable = null;
        }

        if (centerOverlay != null) {
            cx = w / 2;
            cy = h / 2;
            canvas.translate(cx, cy);
            centerOverlay.draw(canvas);
            canvas.translate(-cx, -cy);
        }

        // draw hour
        if (hourHand != null) {
            final int x = (int) (w * hourAnchorX);
            final int y = (int) (h * hourAnchorY);

            // Hour value from 0 to 12 built from hour, minute, second and millisecond. Example:
            // 3:30:00.000 gives 3.5, so at progress 1 the hand turns 3.5 / 12 × 360 = 105 degrees.
            hours = (h12 * DateUtils.HOUR_IN_MILLIS + m * DateUtils.MINUTE_IN_MILLIS + s
                    * DateUtils.SECOND_IN_MILLIS + mills)
                    / (DateUtils.HOUR_IN_MILLIS * 1.0f);
            // During a replay the progress climbs from 0 to 1, so the hand sweeps from 12 o'clock
            // up to its real angle.
            final float angle = hours * hourProgress.progress / 12.0f * 360.0f;
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            hourHand.draw(canvas);
            canvas.restore();
        }

        // draw minute
        if (minuteHand != null) {
            // Minute value from 0 to 60; for example 12 minutes 30 seconds gives about 12.5, which
            // is an angle of 75 degrees.
            minutes = (m * DateUtils.MINUTE_IN_MILLIS + s * DateUtils.SECOND_IN_MILLIS + mills)
                    / 60000.01F;
            final float angle = minutes * minuteProgress.progress / 60.0f * 360.0f;
            final int x = (int) (w * minuteAnchorX);
            final int y = (int) (h * minuteAnchorY);
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            minuteHand.draw(canvas);
            canvas.restore();
        }

        // draw second
        boolean smoothSecond = true;
        if (boldSecondHand != null) {
            smoothSecond = false;
            final int x = (int) (w * 0.5f);
            final int y = (int) (h * 0.5f);

            bitmapPaint.reset();
            canvas.translate(x, y);
            canvas.saveLayer(sweepRect, bitmapPaint, Canvas.ALL_SAVE_FLAG);
            // Fractional seconds: 15 s and 250 ms give 15.25 and an angle of 91.5 degrees.
            seconds = (s * DateUtils.SECOND_IN_MILLIS + mills) / 1000.0F;
            final float angle = seconds * secondProgress.progress / 60.0f * 360.0f;
            // Outside the last second, or once the sweep animation has reached 270, the tail goes
            // back to 12 o'clock; the clamp below keeps the tail from passing the head.
            if (seconds < 59 || secondSweepAngle == 270) {
                secondSweepAngle = -90.0f;
            }
            if (secondSweepAngle + 90 > angle) {
                secondSweepAngle = angle - 90;
            }

            bitmapPaint.setColor(0xff000000);
            // The hidden wedge runs from the seconds position, shifted by the tail, round to 12
            // o'clock. With the tail at 12 o'clock, 0 s gives a sweep of 360 and hides the whole
            // bitmap; 30 s (angle 180) gives 180, starting at 6 o'clock, which hides the left
            // half.
            float sweepAngle = 270 - secondSweepAngle - angle;
            if (sweepAngle == -360) {
                sweepAngle = -359.99f;
            }
            canvas.drawArc(sweepRect, 360 + secondSweepAngle + angle, sweepAngle, true, bitmapPaint);
            bitmapPaint.setXfermode(srcOutMode);
            canvas.drawBitmap(((BitmapDrawable) boldSecondHand).getBitmap(), null,
                    boldSecondHand.getBounds(), bitmapPaint);
            bitmapPaint.setXfermode(null);
            canvas.restore();
            canvas.translate(-x, -y);

            hasAnimated = true;
        }

        // The rotated hand uses whole seconds, so it steps once per second, unlike the bold hand,
        // which uses milliseconds.
        if (minuteHandFirst || smoothSecond) {
            if (completeSecondHand != null) {
            // draw second
            seconds = s;
            final float angle = seconds * secondProgress.progress / 60.0f * 360.0f;
            final int x = (int) (w * secondAnchorX);
            final int y = (int) (h * secondAnchorY);
            canvas.save();
            canvas.translate(x, y);
            canvas.rotate(angle);
            completeSecondHand.draw(canvas);
            canvas.restore();
            }
        }

        // draw center
        if (centerDot != null) {
            final int x = (int) (w * 0.5f);
            final int y = (int) (h * 0.5f);
            canvas.translate(x, y);
            centerDot.draw(canvas);
            canvas.translate(-x, -y);
        }

        // The tip sits at three quarters of the height, raised by 16 dp converted with
        // DrawUtils.dip2px.
        cx = getWidth() / 2;
        cy = getHeight() / 4 * 3 - DrawUtils.dip2px(16);

        if (tipText != null && !tipText.isEmpty()) {
            timeTextPaint.setTypeface(Typeface.DEFAULT);
            timeTextPaint.setTextSize(calendarTextSize);
            timeTextPaint.setTextAlign(Paint.Align.CENTER);
            final int textWidth = measureTextWidth(timeTextPaint, tipText);
            // The layout is centred within calendarMaxTextWidth, so its left edge goes half that
            // width left of centre.
            final int textX = cx - calendarMaxTextWidth / 2;
            final int textY = cy;
            // The shine advances until the offset reaches twice the measured text width, and the
            // gradient moves by twice the offset. A 100 px text with a 4 px step takes 50 frames
            // per pass.
            if (hasTip && tipScrollCount > 0) {
                if (tipTextPaint.getShader() == null) {
                    tipTextPaint.setShader(tipGradient);
                }
                tipScrollOffset += tipScrollStep;
                if (tipScrollOffset >= textWidth * 2) {
                    tipScrollCount--;
                    tipScrollOffset = 0;
                }
                if (tipMatrix != null && tipGradient != null) {
                    tipMatrix.setTranslate(tipScrollOffset * 2, 0);
                    tipGradient.setLocalMatrix(tipMatrix);
                }
                hasAnimated = true;
            } else {
                // Once the passes run out the shader is removed, leaving plain text.
                tipTextPaint.setShader(null);
            }
            canvas.translate(textX, textY);

            tipLayout.draw(canvas);

            canvas.translate(-textX, -textY);
            timeTextPaint.setTextAlign(Paint.Align.LEFT);
        }

        if (effect != null && effectEnabled) {
            effect.draw(canvas);
        }

        return hasAnimated;
    }

    /**
     * Maps 0 to 9 to the theme's number images and 10 to the colon. Any other value, a missing
     * bundle or a color-clock theme returns null, and drawDigit skips nulls.
     */
    private Drawable loadDigitDrawable(final int digit) {
        Drawable d = null;
        final ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        if (resourceBundle != null) {
            final ThemeStyle style = resourceBundle.getStyle();
            if (style != null && !style.useColorClock && style.commonView != null) {
                switch (digit) {
                    case 0:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum0);
                        break;
                    case 1:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum1);
                        break;
                    case 2:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum2);
                        break;
                    case 3:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum3);
                        break;
                    case 4:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum4);
                        break;
                    case 5:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum5);
                        break;
                    case 6:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum6);
                        break;
                    case 7:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum7);
                        break;
                    case 8:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum8);
                        break;
                    case 9:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picNum9);
                        break;
                    case 10:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                        resourceBundle.getPackageName(),
                                        style.commonView.picColon);
                        break;
                }
                if (d != null) {
                    d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight() / 2,
                            d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                }
            }
        }
        return d;
    }

    /**
     * Maps DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday) to the theme's weekday images; any other
     * value returns null.
     */
    private Drawable loadDayDrawable(final int day) {
        Drawable d = null;
        final ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
        if (resourceBundle != null) {
            final ThemeStyle style = resourceBundle.getStyle();
            if (style != null && !style.useColorClock && style.commonView != null) {
                switch (day) {
                    case 1:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picSunday);
                        break;
                    case 2:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picMonday);
                        break;
                    case 3:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picTuesday);
                        break;
                    case 4:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picWednesday);
                        break;
                    case 5:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picThursday);
                        break;
                    case 6:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picFriday);
                        break;
                    case 7:
                        d = ThemeDrawableLoader.getInstance().loadDrawable(
                                resourceBundle.getPackageName(),
                                style.commonView.picSaturday);
                        break;
                }
                if (d != null) {
                    d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight() / 2,
                            d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
                }
            }
        }
        return d;
    }

    /**
     * Draws a bitmap drawable and returns its right edge, so glyphs can be chained. With a style,
     * the position is the style's fraction of width and height, scaled by style.scale and tinted
     * by its color filter. Without one, the glyph is placed right after startX at startY,
     * unscaled. Example: a 40 px glyph with startX 100 and no style is centred at 120 and returns
     * 140. A null or non-bitmap drawable draws nothing and returns startX.
     */
    private float drawDigit(final Canvas canvas, final Drawable d, final ThemeStyle.TintStyle style
            , final float startX, final float startY, final float width, final float height) {
        float endX = startX;
        if (d != null && d instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            float scale;
            ColorFilter filter;
            float x, y;
            if (style == null) {
                x = d.getIntrinsicWidth() / 2 + startX;
                y = startY;
                scale = 1;
                filter = null;
            } else {
                x = width * style.positionX;
                y = height * style.positionY;
                scale = style.scale;
                filter = style.getColorFilter();
            }
            canvas.save();
            canvas.translate(x, y);
            // bitmapPaint is shared, so this filter stays set until the next drawDigit call or a
            // reset().
            bitmapPaint.setColorFilter(filter);
            canvas.scale(scale, scale);
            canvas.drawBitmap(bitmap, null, d.getBounds(), bitmapPaint);
            canvas.restore();

            endX = x + d.getIntrinsicWidth() * scale / 2;
        }
        return endX;
    }

    /**
     * Draws the built-in clock face used when no theme is applied.
     */
    private void drawDefaultClock(final Canvas canvas) {

        // Here the effect is drawn first, under the ring, whereas the themed face draws it last.
        if (effect != null && effectEnabled) {
            effect.draw(canvas);
        }
        // Draw the ring
        ringPaint.setColor(ringColor);
        canvas.drawArc(hourArcRect, 0, 360, false, ringPaint);

        // Draw the sweep
        ringPaint.setColor(textColor);
        tickPaint.setColor(textColor);

        final float radius2 = minuteArcRect.width() / 2;

            // The calendar is refreshed on every frame, so the sweep follows the milliseconds
            // between ticks.
            calendar.setTimeInMillis(System.currentTimeMillis());
            seconds = (calendar.get(Calendar.SECOND) * 1000 + calendar
                    .get(Calendar.MILLISECOND)) / 1000F;
        // animationScale reduces the angle during startScaleAnimation; 45.5 s at scale 1 gives 273
        // degrees.
        final float angle = seconds * animationScale / 60.0f * 360.0f;
        final float radians2 = (float) (angle * Math.PI / 180);

        final float x2 = (float) (Math.sin(radians2) * radius2 + minuteArcRect.centerX());
        final float y2 = (float) (-Math.cos(radians2) * radius2 + minuteArcRect.centerY());

        if (seconds < 59 || secondSweepAngle == 270) {
            secondSweepAngle = -90.0f;
        }
        if (secondSweepAngle + 90 > angle) {
            secondSweepAngle = angle - 90;
        }
        // The arc starts at the tail and spans -90 - tail + angle degrees, so with the tail at -90
        // it runs from 12 o'clock to the seconds position, 90 degrees at 15 s.
        canvas.drawArc(minuteArcRect, secondSweepAngle,
                -90 - secondSweepAngle + angle,
                false, ringPaint);

        int cx;
        int cy;

        cx = getWidth() / 2;
        cy = getHeight() / 2;

        timeTextPaint.setTextSize(timeTextSize);
        timeTextPaint.setColor(accentColor);
        final Paint.FontMetrics fm = timeTextPaint.getFontMetrics();
        timeTextPaint.setFakeBoldText(false);
        timeTextPaint.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        final int hourWidth = measureTextWidth(timeTextPaint, hourText);
        final int minuteWidth = measureTextWidth(timeTextPaint, minuteText);
        final int textHeight = measureTextHeight(timeTextPaint);

        // Hour and minute texts are measured together and centred as one block; the hour text
        // already ends with the colon from its pattern.
        int textX = (int) (cx - (hourWidth + minuteWidth) / 2);
        // The baseline is placed so that the text's ascent-to-descent box is centred vertically on
        // cy.
        int textY = (int) (cy + textHeight / 2 - fm.descent);
        canvas.drawText(hourText, textX, textY, timeTextPaint);
        timeTextPaint.setColor(textColor);
        textX += hourWidth;
        textY = (int) (cy + textHeight / 2 - fm.descent);
        canvas.drawText(minuteText, textX, textY, timeTextPaint);

        if (!is24Hour) {
            timeTextPaint.setTypeface(Typeface.DEFAULT);
            timeTextPaint.setTextSize(amPmTextSize);
            // AM/PM follows the minutes in the smaller size. Its baseline starts at the top of the
            // large text box and moves down by its own height minus its descent, plus
            // amPmTextSize.
            canvas.drawText(amPmText, textX + minuteWidth,
                    cy - textHeight / 2 + measureTextHeight(timeTextPaint) - timeTextPaint
                            .getFontMetrics().descent + amPmTextSize, timeTextPaint);
        }

        if (tipText != null && !tipText.isEmpty()) {
            timeTextPaint.setTypeface(Typeface.DEFAULT);
            timeTextPaint.setTextSize(calendarTextSize);

            final int textWidth = measureTextWidth(timeTextPaint, tipText);
            textX = (int) (cx - calendarMaxTextWidth / 2);
            // Place the tip below the time text
            textY = textY + (hourRadius * 2 - textY - (int) Math.ceil(
                    tipLayout.getLineDescent(tipLayout.getLineCount() - 1)
                            - tipLayout.getLineAscent(0))) / 2;

            // Same shine logic as the themed face; no redraw flag is needed here, because the
            // default face always asks for another frame.
            if (hasTip && tipScrollCount > 0) {
                if (tipTextPaint.getShader() == null) {
                    tipTextPaint.setShader(tipGradient);
                }
                tipScrollOffset += tipScrollStep;
                if (tipScrollOffset >= textWidth * 2) {
                    tipScrollCount--;
                    tipScrollOffset = 0;
                }
                if (tipMatrix != null && tipGradient != null) {
                    tipMatrix.setTranslate(tipScrollOffset * 2, 0);
                    tipGradient.setLocalMatrix(tipMatrix);
                }
            } else {
                tipTextPaint.setShader(null);
            }

            canvas.translate(textX, textY);

            tipLayout.draw(canvas);

            canvas.translate(-textX, -textY);
        }

        // draw hour tick
        canvas.save();
        // Rotations add up: 0, then +90, +180 and +270, which lands at 0, 90, 270 and 180 degrees,
        // so the four ticks still fall on 12, 3, 9 and 6 o'clock.
        float left = cx - hitWidth / 2.0f;
        float top = hourArcRect.top + hitPadding;
        float right = left + hitWidth;
        float bottom = top + hitHeight;
        for (int i = 0; i < 4; i++) {
            canvas.rotate(i * (360 / 2 / 2), cx, cy);
            canvas.drawRect(left, top, right, bottom, tickPaint);
        }
        canvas.restore();
    }

    /**
     * Line height from the font metrics, rounded up to whole pixels; it depends only on size and
     * typeface, not on any text.
     */
    public static int measureTextHeight(final Paint textPaint) {
        final Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Each character width is rounded up before summing, so widths 10.2 and 7.5 give 11 + 8 = 19.
     * Null or empty text gives 0.
     */
    public static int measureTextWidth(final Paint textPaint, final String text) {
        final int textLength;
        int textWidth = 0;
        if (text != null && (textLength = text.length()) > 0) {
            final float[] widths = new float[textLength];
            textPaint.getTextWidths(text, widths);
            for (final float w : widths) {
                textWidth += (int) Math.ceil(w);
            }
        }
        return textWidth;
    }

    /**
     * Updates the time fields, the time texts and the content description.
     */
    private void updateTime() {
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The zone is applied on every call, so setting timeZoneId takes effect at the next tick.
        if (timeZoneId != null) {
            calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
        }
        // In 12-hour mode HOUR gives 0 to 11.
        final int hour = calendar.get(is24Hour ? Calendar.HOUR_OF_DAY
                : Calendar.HOUR);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        millisOfSecond = calendar.get(Calendar.MILLISECOND);

        seconds = second;
        // Milliseconds make the value fractional: 42 s and 250 ms give 42.25.
        seconds = (second * 1000 + millisOfSecond) / 1000.0f;
        // Minutes use whole seconds: minute 10 and second 30 give 10.5, and at 3:10:30 in 12-hour
        // mode the hours value is 3.175.
        minutes = minute + second / 60.0f;
        hours = hour + minutes / 60.0f;

        sizeChanged = true;

        // Update time text
        final SimpleDateFormat h = new SimpleDateFormat(is24Hour ? "HH:" : "hh:");
        final Date d = new Date(calendar.getTimeInMillis());
        hourText = h.format(d);
        minuteText = new SimpleDateFormat("mm").format(d);
        amPmText = new SimpleDateFormat("a").format(d);
        String tipTxt;
        if (tip != null && !tip.isEmpty()) {
            tipTxt = tip;
        } else {
            tipTxt = new SimpleDateFormat("MMM yyyy").format(d);
        }
        if (useDefaultTheme) {
        }

        // Listeners receive the content description, so it must be set before notifyListeners
        // runs.
        updateContentDescription(calendar);

        // Notify listener of the new time
        notifyListeners();

        // In second 59 the tail animation runs for the rest of that second: 1000 - 300 = 700 ms
        // when 300 ms have passed.
        if (second == 59) {
            animateSecondSweep(1000 - millisOfSecond);
        }
    }

    /**
     * Sets the tip text shown below the time.
     *
     * @param _tip the tip, or null or empty for none
     */
    public void setTip(final String _tip) {
        tip = _tip;
        // hasTip must be set before setTipText, which reads it to decide whether to build the
        // gradient; if the text equals the current tipText, that call does nothing.
        if (_tip == null || _tip.isEmpty()) {
            hasTip = false;
            tipScrollCount = 0;
            setTipText(tip);
        } else {
            hasTip = true;
            tipScrollCount = 2;
            setTipText(tip);
        }
    }

    /**
     * Sets the content description of this view based on the given time.
     */
    private void updateContentDescription(final Calendar calendar) {
        // Always formatted in 24-hour style, whatever is24Hour holds.
        setContentDescription(DateUtils.formatDateTime(context,
                calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
    }

    /**
     * updateTime uses the calendar, which start() creates, so this call must come after start().
     */
    public void setTimeZone(final String id) {
        timeZoneId = id;
        updateTime();
    }

    public void addTickListener(final long id, final ClockListener listener) {
        tickListeners.put(id, listener);
    }

    private void notifyListeners() {
        for (final ClockListener l : tickListeners.values()) {
            // The content description is cast to String before it is handed on.
            l.setTime((String) getContentDescription());
        }
    }

    /**
     * Message codes 1, 2, 3 and 6 are handled. Any other code returns false. Time-related messages
     * only recompute while running, but is24Hour, and the calendar once created, are still
     * updated while paused.
     */
    @Override
    public boolean onMessage(final Object sender, final int what, final int arg,
                             final Object... params) {
        boolean gotMessage = false;
        switch (what) {
            case 1: // time changed
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                gotMessage = true;
                break;
            case 2: // time format changed
                is24Hour = AlarmUtils.is24HourFormat(context);
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                gotMessage = true;
                break;
            case 3: // time zone changed
                // The zone id is the first parameter; the calendar is replaced only if it already
                // exists. This local shadows the field, so the timeZoneId field keeps its value
                // and a later updateTime still applies it when it is set.
                final String timeZoneId = (String) params[0];
                if (calendar != null) {
                    calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
                }
                if (!paused) {
                    updateTime();
                    invalidate();
                }
                gotMessage = true;
                break;
            case 6: // theme changed
                final ThemeStyle2 resourceBundle = ThemeManager.getInstance().getResourceBundle();
                if (resourceBundle != null) {
                    // Goes through setTheme, so the new theme appears via the flip animation.
                    setTheme(resourceBundle.getStyle());
                } else {
                    useDefaultTheme = true;
                }
                invalidate();
                gotMessage = true;
                break;
        }
        return gotMessage;
    }

    @Override
    public long getMessageHandlerId() {
        return handlerId;
    }

    @Override
    public long getMessageGroupId() {
        return 1L;
    }

    /**
     * Reschedules itself after 1000 minus the millisecond part, so ticks line up with second
     * boundaries: at 12:00:05.320 the next run comes 680 ms later.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (paused) {
                return;
            }

            updateTime();
            invalidate();
            postDelayed(tickRunnable, 1000 - millisOfSecond);
        }
    };

    private float lastPitch = 0;
    private float pitchScaleX = 1.0f;
    private float pitchScaleY = 1.0f;
    private float lastRoll = 0;
    private float rollScaleX = 1.0f;
    private float rollScaleY = 1.0f;
    private float pitchDirection = 0;
    private float rollDirection = 0;

    /**
     * With p = TiltCalculator.interpolateProgress(pitch, 0, 0.5f), the x scale is 1 - p and the y
     * scale is 1 - 0.39999998 p, so p = 0.5 gives about 0.5 and 0.8.
     */
    public void setPitch(final float pitch, final int flatDirection) {
        if (lastPitch != pitch || pitchDirection != flatDirection) {
            pitchScaleX = -1.0f * TiltCalculator.interpolateProgress(pitch, 0, 0.5f) + 1;
            pitchScaleY = -0.39999998f * TiltCalculator.interpolateProgress(pitch, 0, 0.5f) + 1;
            pitchDirection = flatDirection;

            applyTilt();
        }
    }

    /**
     * Same mapping as setPitch; applyTilt multiplies the roll scales with the pitch scales.
     */
    public void setRoll(final float roll, final int flatDirection) {
        if (lastRoll != roll || rollDirection != flatDirection) {
            rollScaleX = -1.0f * TiltCalculator.interpolateProgress(roll, 0, 0.5f) + 1;
            rollScaleY = -0.39999998f * TiltCalculator.interpolateProgress(roll, 0, 0.5f) + 1;
            rollDirection = flatDirection;
            applyTilt();
        }
    }

    /**
     * Passes the products of the roll and pitch scales, both directions and this view to
     * TiltCalculator.apply.
     */
    private void applyTilt() {
        TiltCalculator.apply(rollScaleX * pitchScaleX,
                rollScaleY * pitchScaleY, pitchDirection, rollDirection, this);
    }

    // Flips the clock away, loads the new theme halfway, then flips it back and replays the hands.
    private void animateThemeChange(final ThemeStyle bundle) {
        final AnimatorSet set = new AnimatorSet();
        // flipOut runs from 0 to 0.5, which onAnimationUpdate turns into an X rotation from 0 to
        // -90 degrees, leaving the face edge-on; flipIn runs from -0.5 to 0, which rotates from 90
        // back to 0.
        final ValueAnimator flipOut = ValueAnimator.ofFloat(0.0f, 0.5f);
        flipOut.addUpdateListener(this);
        flipOut.setDuration(400);
        final ValueAnimator flipIn = ValueAnimator.ofFloat(-0.5f, 0.0f);
        flipOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Loading at the edge-on point swaps the drawables while the face is seen side-on.
                loadTheme(bundle);
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        flipIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animation) {
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // After the flip back, the themed hands sweep up to the current time.
                animateHands();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
            }

            @Override
            public void onAnimationRepeat(final Animator animation) {
            }
        });
        flipIn.addUpdateListener(this);
        flipIn.setDuration(400);
        // The two halves run one after the other, 800 ms in total.
        set.playSequentially(flipOut, flipIn);
        set.start();
    }

    /**
     * Drives animationScale from 0 to 1 over one second; only the default face reads it.
     */
    public void startScaleAnimation() {
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                animationScale = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        scaleAnimator.setDuration(1000);
        scaleAnimator.start();
    }

    /**
     * Replays the three themed hands from 12 o'clock, with each duration scaled by how far that
     * hand must travel. At 6:00:00 the hour hand gets 1000 × 0.5 = 500 ms and the minute and
     * second hands get 0 ms.
     */
    public void animateHands() {
        if (!useDefaultTheme) {
            final float ha = hours / 12.0f;
            final float ma = minutes / 60.0f;
            final float sa = seconds / 60.0f;
            animateHand(hourProgress, 1000, ha);
            animateHand(minuteProgress, 1500, ma);
            animateHand(secondProgress, 2000, sa);
        }
    }

    /**
     * Progress goes from 0 to 1 over duration × end milliseconds; each update invalidates, so the
     * hand is redrawn at its scaled angle.
     */
    private void animateHand(final HandProgress hand, final long duration, final float end) {
        final ValueAnimator clockAnimator = ValueAnimator.ofFloat(0, 1);
        clockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                hand.progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        clockAnimator.setDuration((long) (duration * end));
        if (hand == secondProgress) {
            clockAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                }
            });
        }
        clockAnimator.start();
    }

    /**
     * Moves the tail from -90 to 270 over the time left in second 59; this listener does not
     * invalidate, so each new angle shows on the next frame drawn.
     */
    private void animateSecondSweep(final long duration) {
        final ValueAnimator clockAnimator = ValueAnimator.ofFloat(-90.0f, 270.0f);
        clockAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                secondSweepAngle = (Float) animation.getAnimatedValue();
            }
        });
        clockAnimator.setDuration(duration);
        clockAnimator.start();
    }

    /**
     * Builds the flip matrix. The camera rotates around the X axis by -180 times the value, then
     * the pre- and post-translations move the pivot from the origin to the view centre.
     */
    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        rotationY = (Float) animation.getAnimatedValue();
        final int cx = getWidth() / 2;
        final int cy = getHeight() / 2;
        camera.save();
        camera.rotateX(-rotationY * 180);
        camera.getMatrix(rotationMatrix);
        camera.restore();
        rotationMatrix.preTranslate(-cx, -cy);
        rotationMatrix.postTranslate(cx, cy);
        invalidate();
    }

    /**
     * Mutable holder, so animator callbacks can update a hand's progress by reference.
     */
    private class HandProgress {
        float progress = 1;
    }

    /**
     * One theme ornament: its position as fractions of the view size, an angle advanced by
     * rotationSpeed on every frame, its image, and a kind that selects rotation (0) or the wedge
     * mask (1).
     */
    private class ClockOverlay {

        float xFraction;

        float yFraction;

        float angle = 0;

        float angleOffset = 0;

        float rotationSpeed;

        int kind = 0;

        Drawable icon;

        public ClockOverlay(final float x, final float y, final float angleStep,
                            final Drawable drawable, final int _kind) {
            xFraction = x;
            yFraction = y;
            rotationSpeed = angleStep;
            icon = drawable;
            kind = _kind;
        }

        /**
         * Wraps by jumping to the other end rather than subtracting 360, so with speed 7 from 357
         * the sum 364 becomes 0 and the remainder is dropped; exactly 360 stays 360.
         */
        public void advanceAngle() {
            angle += rotationSpeed;

            if (angle < 0) {
                angle = 360;
            } else if (angle > 360) {
                angle = 0;
            }
        }

        public float getAngle() {
            return angle;
        }
    }
}
