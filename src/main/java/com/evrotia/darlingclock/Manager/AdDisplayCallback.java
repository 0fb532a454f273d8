/*
 * Reacts to ad-loading results for the AdDisplayManager held in manager. When an ad is ready, or a
 * clicked ad's picture has finished loading, it cancels the countdown, releases the shuffle view
 * on the main thread and tries to show the gift ad. On failure it releases the view and shows the
 * no-network dialog, both on the main thread.
 */
package com.evrotia.darlingclock.Manager;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.ad.AdCacheItem;
import com.evrotia.darlingclock.ad.AdManager2;

class AdDisplayCallback implements AdManager2.AdCallback {
    AdDisplayManager manager;

    @Override
    public void onAdReady(AdCacheItem ad) {
        // Cancelling first keeps AdCountdownTimer.onFinish from later showing the no-network
        // dialog for an ad that did arrive.
        if (manager.countdownTimer != null) {
            manager.countdownTimer.cancel();
        }
        DarlingAlarmApp.postToMainThread(new Runnable() {
            @Override
            public void run() {
                manager.releaseShuffleView();
            }
        });
        manager.showGiftAdIfNeeded();
    }

    @Override
    public void onAdFailed() {
        DarlingAlarmApp.postToMainThread(new Runnable() {

            @Override
            public void run() {
                manager.releaseShuffleView();
                manager.showNoNetworkDialog();
            }
        });

    }

    @Override
    public void onAdClosed2() {

    }

    /**
     * Takes the same steps as onAdReady, but only once the picture is complete; until then the
     * countdown keeps running.
     */
    @Override
    public void onAdClicked2(AdCacheItem adInfo) {
        // 图片加载完成后才取消倒计时并展示广告
        if (adInfo.isPicComplete()) {
            if (manager.countdownTimer != null) {
                manager.countdownTimer.cancel();
            }
            DarlingAlarmApp.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    manager.releaseShuffleView();
                }
            });
            manager.showGiftAdIfNeeded();

        }
    }
}
