/*
 * Hosts the bedside sleep screen. It builds one effect for each type 1 to 5, all styled with the
 * saved strength, then draws the current one and passes size changes to it. switchEffect moves to
 * the next type in SleepEffect's cycle and saves it, and cycleStrength rotates strength 1→2→3→1
 * across every effect. startSleepMotion and endMotion start and stop the current effect and report
 * how long it ran. Music for the current type plays only for what remains of the configured
 * minutes since the last notifyUserActive.
 */
package com.evrotia.darlingclock.Bedside;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.MusicControl;
import com.evrotia.darlingclock.service.AlarmPlayer;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

/**
 * <br>
 * 类描述: 床头模式View，实现该界面的绘制需求
 */
public class SleepView extends View {
    /**
     * Time of the last user action, set by notifyUserActive; it stays -1 until then.
     */
    public long alarmStartTime = -1;

    private SparseArray<SleepEffect> effects;
    private SleepEffect currentEffect;

    // 力度相关的
    private int strength;

    /**
     * This is also the type 3 entry, kept here so it gets every size change and restarts its
     * animation even when another effect is current.
     */
    private DiamondWaveAnimator pulseEffect;
    /**
     * Start of the current run for the duration report; -1 while none is running.
     */
    private long moveStartTime = -1;
    private boolean musicEnabled = true;
    private ImageView musicIcon;

    public void setMusicView(ImageView musicIcon) {
        this.musicIcon = musicIcon;
    }

    public SleepView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SleepView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initEffects();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (currentEffect != null) {
            currentEffect.onSizeChanged(w, h);
        }
        if (pulseEffect != null) {
            pulseEffect.onSizeChanged(w, h);
            pulseEffect.startAnimation();
        }
    }

    private void initEffects() {
        strength = AppSettings.getInstance(getContext().getApplicationContext()).getSleepSpeed();
        effects = new SparseArray<SleepEffect>();
        effects.put(1, new RippleArcAnimator(this, strength));
        effects.put(2, new RippleEffect(this, strength));
        pulseEffect = new DiamondWaveAnimator(this, strength);
        effects.put(3, pulseEffect);
        effects.put(4, new SpreadEffect(this, strength));
        effects.put(5, new SheepJumpAnimator(this, strength));
        int type = AppSettings.getInstance(getContext().getApplicationContext()).getSleepType();
        currentEffect = effects.get(type);
        // The view is not laid out yet, so this passes 0 x 0, and the real size arrives through
        // onSizeChanged.
        currentEffect.onSizeChanged(getWidth(), getHeight());
    }

    public int switchEffect() {
        if (currentEffect != null) {
            // This stops the old effect and reports its run, but keeps music playing.
            endMotion(false);

            // 当前效果停止
            int nextStyle = SleepEffect.nextStyle(currentEffect.getType());

            currentEffect = effects.get(nextStyle);
            int type = currentEffect.getType();
            AppSettings.getInstance(getContext().getApplicationContext()).setSleepType(currentEffect.getType());
            if (currentEffect != null) {
                currentEffect.onSizeChanged(getWidth(), getHeight());
            }
            return type;
        }

        return -1;
    }

    public static int iconForStrength(int strength) {
        int icon = R.drawable.ic_sleep_weak;
        // Strength 1 and any unknown value give the weak icon.
        switch (strength) {
            case 1:
                break;
            case 2:
                icon = R.drawable.ic_sleep_medium;
                break;
            case 3:
                icon = R.drawable.ic_sleep_stronge;
                break;
            default:
                break;
        }
        return icon;
    }

    public int cycleStrength(ImageView strengthIcon) {
        // A value outside 1 to 3 stays as it is, but is still saved and applied.
        switch (strength) {
            case 1:
                strength = 2;
                break;
            case 2:
                strength = 3;
                break;
            case 3:
                strength = 1;
                break;
            default:
                break;
        }
        AppSettings.getInstance(getContext().getApplicationContext()).setSleepSpeed(strength);
        strengthIcon.setImageResource(iconForStrength(strength));
        // Every effect gets the new style; for example, RippleEffect's cycle drops from 4000 to
        // 3000 ms when strength goes from 1 to 2.
        for (int i = 0; i < effects.size(); i++) {
            SleepEffect effect = effects.valueAt(i);
            effect.setStyle(strength);
        }
        return strength;
    }

    public void startSleepMotion() {
        if (currentEffect != null) {
            moveStartTime = System.currentTimeMillis();
            // start2 only sets the animating flag; invalidate starts the draw loop, which each
            // onDraw keeps going through invalidateIfAnimating.
            currentEffect.start2();
            // 开始动画
            invalidate();
            // 播放音乐
            playMusic();
        }
    }

    public boolean playMusic() {
        boolean playStatus = false;
        // 播放音乐
        String musicUri = MusicControl.getRingFileByIndex(currentEffect.getType());
        if (musicEnabled && musicUri != null && !musicUri.isEmpty()) {
            long now = System.currentTimeMillis();
            // alarmStartTime is set by notifyUserActive on each user action; before any,
            // it is -1, so playedTime is about the current epoch time and no music plays.
            long playedTime = now - alarmStartTime;
            // 多少分钟
            long playTime = AppSettings.getInstance(getContext()).getSleepMusicTime() * 60000L;
            // Music plays only for the rest of the window: with 30 minutes configured and the last
            // action 10 minutes ago, it plays for 1200000 ms.
            if (playedTime < playTime) {
                playStatus = AlarmPlayer.getInstance(getContext()).play(Uri.parse(musicUri),
                        (int) (playTime - playedTime), true,
                        false, new AlarmPlayer.KlaxonListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onStop() {
                                // 停止动画
                                if (musicIcon != null) {
                                    musicIcon.clearAnimation();
                                }
                            }
                        });
            }
            if (musicIcon != null) {
                // The mute icon shows when the window has passed or the player did not start.
                musicIcon.setImageResource(playStatus ? R.drawable.ic_music : R.drawable.ic_mute);
            }
        }
        return playStatus;
    }

    public void setCanPlay(boolean isPlaying) {
        this.musicEnabled = isPlaying;
    }

    public void notifyUserActive() {
        alarmStartTime = System.currentTimeMillis();
    }

    public void stopMusic() {
        // Music stays disabled, so later playMusic calls do nothing until toggleMusic or
        // setCanPlay(true).
        musicEnabled = false;
        if (musicIcon != null) {
            musicIcon.setImageResource(R.drawable.ic_mute);
            musicIcon.clearAnimation();
        }
        AlarmPlayer.getInstance(getContext()).stop();
    }

    public boolean toggleMusic(ImageView musicIcon) {
        boolean result = false;

        // This sets the icon that was passed in; playMusic then updates the one held from
        // setMusicView.
        musicEnabled = !musicEnabled;
        if (musicEnabled) {
            musicIcon.setImageResource(R.drawable.ic_music);
            result = playMusic();
        } else {
            // 停止音乐
            stopMusic();
        }

        return result;
    }

    /**
     * 关闭床头模式
     *
     * @param shake whether the music should be stopped as well
     */
    public void endMotion(boolean shake) {
        if (currentEffect != null) {
            currentEffect.stop();
            // Only one report is sent per run, in seconds, because moveStartTime is reset and a
            // second endMotion sends nothing.
            if (moveStartTime != -1L) {
                long time = System.currentTimeMillis();
                long playedTime = (time - moveStartTime) / 1000;
                moveStartTime = -1L;
                StatisticsReporter.getInstance(getContext()).uploadEventWithExtra("f000_sleep_move",
                        "", "" + currentEffect.getType(), "", "" + playedTime);
            }
        }
        if (shake) {
            stopMusic();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentEffect != null) {
            currentEffect.onDraw(canvas);
        }
    }
}
