package com.evrotia.darlingclock.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.darlingclock.bean.AlarmType;

import java.io.IOException;

/**
 * <p>播放闹钟声音工具类</p>
 */
public class AlarmPlayer {

  private Context context;
  private MediaPlayer player;
  /**
   * 0 means idle. stop() stops playback only when state is nonzero, and releases any player.
   */
  private int state;
  // 播放状态
  private static final int STATE_PLAYING = 1;
  private static final int STATE_PAUSED = 2;

  private final Handler handler;
  private int elapsedSeconds;
  private KlaxonListener listener;
  private static AlarmPlayer instance;
  private AudioManager audioManager;
  private AudioManager.OnAudioFocusChangeListener focusListener;
  /**
   * 当前播放的地址
   */
  private Uri currentUri;
  private Runnable progressRunnable;

  private AlarmPlayer(Context context) {
    this.context = context;
    state = 0;
    handler = new Handler(Looper.getMainLooper());
    this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // A transient loss pauses and a later gain resumes. A permanent loss stops playback and
    // releases the player.
    focusListener = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
          //是其他的音频流请求短暂的获得音频焦点，需要立即暂停音频，不过不用清理代码因为我们希望在获得焦点之后能够快速（不必调用用户接口）恢复播放
          pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
          resume();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
          stop();
        }
      }
    };
    currentUri = null;
  }

  /**
   * The Context from the first call is kept for as long as the singleton lives.
   */
  public static AlarmPlayer getInstance(Context context) {
    if (instance == null) {
      synchronized (AlarmPlayer.class) {
        if (instance == null) {
          instance = new AlarmPlayer(context);
        }
      }
    }
    return instance;
  }

  /**
   * 测量音频的时长
   */
  public int measureDuration(Uri uri) {
    // Returns the duration in milliseconds, or 0 after an IOException. In both of those cases the
    // measuring player ends up released and null; the shared playback player is not touched.
    int time = 0;
    MediaPlayer player = new MediaPlayer();
    player.reset();
    try {
      player.setDataSource(context, uri);
      player.prepare();
      time = player.getDuration();
      player.release();
      player = null;
    } catch (IOException e) {
      if (player != null) {
        player.release();
        player = null;
      }
      e.printStackTrace();
    }

    return time;
  }

  /**
   * 判断是否正在播放
   */
  public boolean isPlaying() {
    // isPlaying() throws in some player states; that case counts as not playing.
    try {
      return player != null && player.isPlaying();
    } catch (IllegalStateException e) {
      return false;
    }
  }

  /**
   * 获取当前播放的时间点
   */
  public int getPosition() {
    try {
      if (player != null && player.isPlaying()) {
        return player.getCurrentPosition();
      }
      return 0;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * 准备开始播放音乐
   * @param toneUri 本地音乐
   * @param alarmInSilentModeSolution 为true且非默认铃声时使用闹钟音频流
   * @param ringTimeout 超时
   * @param isLastTickerOpen 开启渐进式铃声
   */
  public boolean startPlayback(Uri toneUri, int ringTimeout, boolean isLastTickerOpen, boolean alarmInSilentModeSolution, KlaxonListener listener) {
    boolean result = true;
    if (player != null) {
      player.release();
    }
    player = new MediaPlayer();
    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // we'll return true if we handled the error and false otherwise. We never want to cause
        // our onCompletion to be called, so we'll always return true.
        return true;
      }
    });
    player.reset();

    this.listener = listener;
    boolean defaultAlarmUsed = false;
    elapsedSeconds = 0;

    //remove existing callbacks
    handler.removeCallbacks(progressRunnable);

    try {
      if (toneUri == null || toneUri.equals(Uri.EMPTY)) {
        // Use the default tone if no tone is given.
        toneUri = AlarmUtils.getDefaultRingtoneUri(context, AlarmType.TIMER.getTypeValue());
        defaultAlarmUsed = true;
      }

      player.setDataSource(context, toneUri);

      //Check if the ringTimeout is set to infinite (never timeout)
      if (ringTimeout <= 0) {
        // A ringTimeout of zero or less plays the tone once and stops on completion. A positive
        // value loops until the progress runnable stops it.
        player.setLooping(false);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
          @Override
          public void onCompletion(MediaPlayer mp) {
            stop();
          }
        });
      } else {
        //If not infinite we loop and let the progress runnable stop playback after the timeout
        player.setLooping(true);
        player.setOnCompletionListener(null);
      }

      if (isLastTickerOpen) {
        //Start sound a 10% volume and increase every second
        player.setVolume(0.1f, 0.1f);
      } else {
        // Otherwise start at full volume
        player.setVolume(1.0f, 1.0f);
      }

      // progress runnable to increase volume
      progressRunnable = new Runnable() {
        @Override
        public void run() {
          elapsedSeconds++;
          // ringTimeout is in milliseconds. With 30000, the first tick runs at once with
          // elapsedSeconds 1, and playback stops on tick 31, about 30 s later.
          if (ringTimeout > 0 && elapsedSeconds > ringTimeout / 1000) {
            stop();
          } else {
            handler.postDelayed(this, 1000);
            // Ticks 1 to 10 set volume from 0.1 to 1.0, reaching full volume about 9 s after
            // start.
            if (elapsedSeconds <= 10 && isLastTickerOpen) {
              player.setVolume(elapsedSeconds * 0.1f, elapsedSeconds * 0.1f);
            }
          }
        }
      };

      handler.post(progressRunnable);

      // Only a custom tone with the flag set uses the alarm stream. Otherwise the music stream is
      // used, and it is unmuted so the tone is heard.
      if (alarmInSilentModeSolution && !defaultAlarmUsed) {
        player.setAudioStreamType(AudioManager.STREAM_ALARM);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN);
      } else {
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
      }

      // Any failure from here on lands in the catch block, which calls stop() and makes this
      // method return false.
      player.prepare();
      player.start();
      state = STATE_PLAYING;

      if (this.listener != null) {
        this.listener.onStart();
      }

      // 记录当前播放的路径
      currentUri = toneUri;
    } catch (Exception e) {
      stop();
      result = false;
      e.printStackTrace();
    }
    return result;
  }

  public boolean play(Uri toneUri, int ringTimeout, boolean isLastTickerOpen, boolean alarmInSilentModeSolution, KlaxonListener listener) {
    return startPlayback(toneUri, ringTimeout, isLastTickerOpen, alarmInSilentModeSolution, listener);
  }

  /**
   * 停止播放
   */
  public void stop() {
    if (player != null) {
      boolean started = state != 0;
      if (started) {
        player.stop();
      }
      player.reset();
      player.release();
      player = null;

      audioManager.abandonAudioFocus(focusListener);
      handler.removeCallbacks(progressRunnable);

      state = 0;

      // Always unmuted on stop.
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);

      if (listener != null) {
        if (started) {
          listener.onStop();
        }
        listener = null;

      }
      currentUri = null;
    }
  }

  /**
   * 闹钟播放的listener
   */
  public interface KlaxonListener {
    void onStart();

    void onStop();
  }

  /**
   * 暂停播放
   */
  public void pause() {
    // pause() and resume() only switch between PLAYING and PAUSED; in any other state they do
    // nothing.
    if (player != null && state == STATE_PLAYING) {
      player.pause();
      state = STATE_PAUSED;
    }
  }

  /**
   * 恢复播放
   */
  public void resume() {
    if (player != null && state == STATE_PAUSED) {
      player.start();
      state = STATE_PLAYING;
    }
  }

  /**
   * Null when nothing is playing.
   */
  public MediaPlayer getMediaPlayer() {

    return this.player;
  }
}
