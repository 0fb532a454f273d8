/*
 * Shows a theme download progress dialog that swaps its theme preview for an ad once one loads,
 * and records how long it kept window focus. Download progress and ad results arrive as EventBus
 * events, which are received only between onStart and onStop; download events are matched against
 * downloadId. When the progress bar reports completion, the status text glides to the center of
 * the progress area while the bar fades out. Focus time is summed in showDuration, kept across
 * instance-state saves, and uploaded as whole seconds when the window detaches.
 */
package com.evrotia.darlingclock.View.dialog;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.commerce.ad.bean.AdModuleInfoBean;
import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.ad.AbTestConfig;
import com.evrotia.darlingclock.Manager.ad.AdModuleIdHelper;
import com.evrotia.darlingclock.Manager.ad.AdModuleManager;
import com.evrotia.darlingclock.Manager.click.AdClickTracker;
import com.evrotia.darlingclock.Manager.ABTestManager;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.View.SmoothHorizontalProgressBar;
import com.evrotia.darlingclock.View.ad.ThemeDownloadDialogAdView;
import com.evrotia.darlingclock.event.ad.AdClickEvent;
import com.evrotia.darlingclock.event.ad.AdLoadEvent;
import com.evrotia.darlingclock.event.ad.FbDilutionAdLoadEvent;
import com.evrotia.darlingclock.model.AdConfig;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.BitmapCropDisplayer;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThemeDownloadDialog extends Dialog {
    private int downloadId;
    private String imageUrl;
    private ImageView closeButton;
    private FrameLayout container;
    private LinearLayout progressBarContainer;
    private ImageView previewImage;
    private TextView downloadText;
    private SmoothHorizontalProgressBar progressBar;
    /**
     * Shared options for the preview image: the bitmap is kept in the memory cache and drawn
     * through BitmapCropDisplayer instead of the default displayer.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .displayer(new BitmapCropDisplayer(0.11f, 0.53f, 200))
            .build();
    private ValueAnimator completeAnimator;
    private ValueAnimator showAnimator;
    private ThemeDownloadDialogAdView adView;
    /**
     * Guards showAdView so the ad is added, animated and counted at most once per dialog instance,
     * even if several load events arrive.
     */
    private boolean adShown;
    /**
     * Total focused time in seconds, possibly fractional; it is restored from the saved bundle in
     * onCreate and rounded only when uploaded.
     */
    private double showDuration;
    /**
     * Elapsed-realtime millisecond mark of the last focus gain; 0 means no interval is being
     * timed.
     */
    private long showStartTime;
    private OnCompleteListener listener;

    public ThemeDownloadDialog(Context context) {
        super(context, R.style.ThemeDownloadDialog);
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown for the preview to
     * load.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Must match the id carried by download events, otherwise onReceiveDownloadEvent ignores them.
     */
    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored ad style picks the layout: 0 and 2 share the newer layout, 1 uses the
        // old-style one, and any other value sets no content view.
        int adStyle = AppSettings.getInstance(
                DarlingAlarmApp.getInstance()).getAdStyle(5494,
                false);

        switch (adStyle) {
            case 0:
            case 2:
                setContentView(R.layout.dialog_theme_download);
                break;
            case 1:
                setContentView(R.layout.dialog_theme_download_old_style);
                break;
        }

        // A restored dialog keeps adding to the earlier total instead of starting from zero.
        if (savedInstanceState != null) {
            showDuration = savedInstanceState.getDouble("show_duration", 0);
        }

        AdConfig config = ABTestManager.getInstance().getConfigById(5494);
        // Without a config the style defaults to 1, which selects the top close button for layout
        // styles 0 and 2.
        int configStyle = config != null ? config.getAdStyle() : 1;

        switch (adStyle) {
            case 0:
            case 2:
                if (configStyle == 1) {
                    closeButton = (ImageView) findViewById(R.id.iv_top_close);
                } else {
                    closeButton = (ImageView) findViewById(R.id.iv_bottom_close);
                }
                break;
            case 1:
                closeButton = (ImageView) findViewById(R.id.ic_close_new_style);
                break;
        }

        container = (FrameLayout) findViewById(R.id.fl_theme_preview_container);
        progressBarContainer = (LinearLayout) findViewById(R.id.ll_progress_bar_container);
        previewImage = (ImageView) findViewById(R.id.iv_theme_preview_crop);
        downloadText = (TextView) findViewById(R.id.tv_download);
        progressBar = (SmoothHorizontalProgressBar) findViewById(R.id.spb_download);
        progressBar.setStatus(2);
        progressBar.setProgressListener(new SmoothHorizontalProgressBar.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onProgressComplete() {
                // The position is captured before the text changes, because the new string can
                // change the view's size and layout.
                final int startLeft = downloadText.getLeft();
                final int startTop = downloadText.getTop();
                downloadText.setText(R.string.download_completed);
                // once the new text is laid out, fade the bar and move the text to the container's center
                downloadText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int width = downloadText.getWidth();
                        // Returning true lets this frame draw and keeps the listener, so the
                        // offsets are measured on a later pass once the text view is no longer
                        // dirty.
                        if (downloadText.isDirty()) {
                            return true;
                        }
                        int height = downloadText.getHeight();

                        // Centers the text in the container: for a container 600 px wide and text
                        // 200 px wide, toLeft is 200, and if startLeft was 20 the text must move
                        // dX = 180.
                        int toLeft = (progressBarContainer.getWidth() - width) / 2;
                        int toTop = (progressBarContainer.getHeight() - height) / 2;

                        final float dX = toLeft - startLeft;
                        final float dY = toTop - startTop;
                        // The value runs from 1 to 0 over 500 ms; the bar's alpha follows it,
                        // while 1 - value grows from 0 to 1 and scales the translation up to the
                        // full dX and dY.
                        completeAnimator = ValueAnimator.ofFloat(1f, 0f);
                        completeAnimator.setDuration(500);
                        completeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float value = (float) animation.getAnimatedValue();
                                float alpha = 1f - value;
                                progressBar.setAlpha(value);
                                downloadText.setTranslationX(dX * alpha);
                                downloadText.setTranslationY(dY * alpha);
                            }
                        });
                        completeAnimator.start();

                        // Removing the listener after starting the animation makes the move run
                        // once, not on every later draw.
                        ViewTreeObserver observer = downloadText.getViewTreeObserver();
                        if (observer.isAlive()) {
                            observer.removeOnPreDrawListener(this);
                        }
                        return true;
                    }
                });
            }
        });
        // Stays null when adStyle matched no case, so the click handler is attached only when a
        // close button was found.
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeDownloadDialog.this.dismiss();
                }
            });
        }
        if (imageUrl != null) {
            ImageLoader.getInstance().displayImage(imageUrl, previewImage, imageOptions);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveDownloadEvent(com.evrotia.darlingclock.event.DownloadEvent event) {
        // Events for other downloads are dropped, so several dialogs can listen on the same bus at
        // once.
        if (event.getDownloadId() != downloadId) {
            return;
        }
        // Type 3 animates to the reported progress, type 5 animates to the bar's maximum, and type
        // 4 resets the bar to zero only for error code 8; every other type is ignored.
        switch (event.getType()) {
            case 3:
                progressBar.animateProgress(event.getProgress());
                break;
            case 4:
                if (event.getErrorCode() == 8) {
                    progressBar.setProgress(0);
                }
                break;
            case 5:
                progressBar.animateProgress(progressBar.getMaxProgress());
                break;
            default:
                break;

        }
    }

    /**
     * Slides the ad in over the preview; the listener's onComplete is called here, right after the
     * ad is shown, not when the download finishes.
     */
    private void showAdView(AdModuleInfoBean adModuleInfoBean) {
        if (!adShown) {
            // The width is read once, so the slide distance stays fixed for the whole animation
            // even if the container is later resized.
            final int containerWidth = container.getWidth();
            adView = new ThemeDownloadDialogAdView(getContext());
            // Index 1 places the ad after the container's first child in drawing order.
            container.addView(adView, 1);
            adView.bindAd(adModuleInfoBean, 32);
            // slide the preview out to the left while the ad slides in from the right
            showAnimator = ValueAnimator.ofFloat(0, 1f);
            showAnimator.setDuration(500);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    // With a container 720 px wide, at progress 0.5 the preview sits at -360 px
                    // and the ad at +360 px; at 1 the ad fully replaces the preview.
                    previewImage.setTranslationX(-containerWidth * progress);
                    adView.setTranslationX(containerWidth * (1 - progress));
                }
            });
            showAnimator.start();

            adShown = true;
            AbTestConfig.getInstance().recordAdShown(5494);
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdLoadFinish(AdLoadEvent adLoadEvent) {
        // Only module 32 results with non-null data open the ad view.
        if (adLoadEvent.getModuleId() == 32) {
            AdModuleInfoBean data = adLoadEvent.getAdModuleInfoBean();
            if (data != null) {
                showAdView(data);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFbDilutionAdLoadFinish(FbDilutionAdLoadEvent event) {
        if (event.getModuleId() == 32) {
            LogUtils2.log("" + AdModuleIdHelper.getModuleId(event.getModuleId()),
                    "进度条广告fb稀释广告：加载成功了！！！");
            // These ads are applied only when an ad view already exists; any that arrive before
            // the ad is shown are not kept.
            if (adView != null) {
                adView.setFbDilutionAds(event.getAds());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAdClicked(AdClickEvent adClickEvent) {
        if (adClickEvent.getModuleId() == 32) {
            // A click for module 32 before any ad view exists is ignored and does not close the
            // dialog.
            if (adView == null) {
                return;
            }
            AdModuleInfoBean infoBean = adView.getAdModuleInfoBean();
            if (infoBean != null) {
                AdClickTracker.track(infoBean);
            }
            dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the started
        // period, so no event reaches a stopped dialog.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus gain starts a new interval and each loss adds it to the total.
        if (hasFocus) {
            showStartTime = SystemClock.elapsedRealtime();
        } else {
            accumulateShowDuration();
        }
    }

    // adds the time since the window gained focus, in seconds
    private void accumulateShowDuration() {
        // Resetting the mark to 0 stops the same interval from being counted twice when focus loss
        // is followed by detach.
        if (showStartTime != 0) {
            showDuration += (SystemClock.elapsedRealtime() - showStartTime) * 0.001;
            showStartTime = 0;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Saves only the closed intervals; an interval still being timed is not part of this
        // value.
        bundle.putDouble("show_duration", showDuration);
        return bundle;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The load result comes back as an AdLoadEvent handled by onAdLoadFinish.
        if (AbTestConfig.getInstance().isAdEnabled()) {
            AdModuleManager.getInstance().loadAd(getContext(), 32);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling the animators stops their update callbacks from moving views after the window
        // is gone.
        if (completeAnimator != null) {
            completeAnimator.cancel();
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        // Closes any open interval first so the uploaded total includes the final focused stretch;
        // for example, 3.5 s rounds to 4.
        accumulateShowDuration();
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance()
                        .getApplicationContext()).uploadEventWithExtra("t000_themebar",
                "", "", "", String.valueOf(Math.round(showDuration)));
    }

    public interface OnCompleteListener {
        void onComplete();
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }
}
