/*
 * Shows a gift ad, either as an interstitial or through a full-screen fallback activity, and shows
 * a no-network image dialog when loading fails or times out. A ShuffleView animation runs while
 * waiting. releaseShuffleView stops and detaches it. AdCountdownTimer, when it finishes, shows the
 * dialog only if that animation is still running, then releases the view and clears itself. The
 * activity and shuffleView fields are the state that the callback, the timer and the display
 * methods all read.
 */
package com.evrotia.darlingclock.Manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.ImageView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.View.ShuffleView;
import com.evrotia.darlingclock.activity.AlarmMainActivity;
import com.evrotia.darlingclock.activity.GiftFakeAdActivity;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

/**
 * 负责展示礼包广告及无网络提示
 */
public class AdDisplayManager {
    private Activity activity;
    private ShuffleView shuffleView;
    AdCountdownTimer countdownTimer;

    private AdDisplayManager() {
    }

    public static AdDisplayManager getInstance() {
        return InstanceHolder.instance;
    }

    static class InstanceHolder {
        private static AdDisplayManager instance = new AdDisplayManager();
    }

    /**
     * Nulling the field makes repeat calls do nothing, so the timer and callback paths can both
     * call this without harm.
     */
    public void releaseShuffleView() {
        if (shuffleView != null) {
            shuffleView.stop();
            shuffleView.detach(activity);
            shuffleView = null;
        }
    }

    /**
     * Returns true when something was shown. The ad is used only while the host is an
     * AlarmMainActivity that is neither paused nor finishing. An interstitial that shows is
     * removed from the cache at once. A native or offline ad with its picture loaded stays cached
     * and is shown through GiftFakeAdActivity. Any other fetched ad is cleared from the cache.
     */
    final boolean showGiftAdIfNeeded() {
        AdCacheItem mGiftAd = AdManager2.getInstance().getAD(4044, true);
        if (mGiftAd != null && (activity instanceof AlarmMainActivity)
                && !((AlarmMainActivity) activity).isPaused()
                && !activity.isFinishing()) {
            if (mGiftAd.showInterstitial(true)) {
                AdManager2.getInstance().clearAd(4044);
                return true;
            }
            if ((mGiftAd.getFbNativeAd() != null || mGiftAd.getOfflineAdInfo() != null
                    || mGiftAd.getMoPubNativeAd() != null) && mGiftAd.isPicComplete()) {
                GiftFakeAdActivity.start(DarlingAlarmApp.getInstance().getApplicationContext());
                return true;
            }
            AdManager2.getInstance().clearAd(4044);
        }
        return false;
    }

    /**
     * 显示没有网络提示
     */
    public void showNoNetworkDialog() {
        // isDestroyed exists only from API 17, so older devices skip that check; a null or
        // destroyed activity gets neither a dialog nor an event.
        if (activity == null || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.lucky_ad_dialog);
        dialog.setCancelable(true);
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(R.drawable.left_nagivator_ad_net_error);
        dialog.setContentView(imageView);
        if (!activity.isFinishing()) {
            dialog.show();
        }

        // The event is uploaded even when the dialog was skipped because the activity is
        // finishing.
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("f000_no_network", "", "");

    }

    class AdCountdownTimer extends CountDownTimer {
        AdDisplayManager manager;

        protected AdCountdownTimer() {
            super(0L, 0L);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            if (manager.shuffleView != null && manager.shuffleView.isRunning()) {
                // 倒计时结束
                manager.showNoNetworkDialog();
            }
            manager.releaseShuffleView();
            manager.countdownTimer = null;
        }

    }
}
