/*
 * Presents recommended themes fetched from `ThemeShopManager` in a preview pager, behind a blurred
 * copy of the current page's image. `onCreate` requests module 102182 under a tag unique to this
 * instance. A nonzero return or `onRequestFailed` finishes the activity through `showState`. An
 * empty banner list shows an empty message, while a non-empty one posts a runnable that installs a
 * `ThemePreviewFragment`. The fragment's page changes go to `backgroundListener`, which fills
 * `blurBackground` from `bitmapCache`, or blurs the bundled "more" image on the task thread, or
 * loads the theme URI through `ImageLoader` with blur and fade. Theme taps open a detail screen or
 * the shop and then finish.
 */
package com.evrotia.darlingclock.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Utils.BitmapUtils;
import com.evrotia.darlingclock.Utils.ClickGuard;
import com.evrotia.darlingclock.View.progressbar.CircularProgress;
import com.evrotia.darlingclock.activity.fragment.ThemePreviewFragment;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.darlingclock.theme.ThemeInfo2;
import com.evrotia.darlingclock.theme.ThemeInfo3;
import com.evrotia.darlingclock.theme.ThemeManager;
import com.evrotia.darlingclock.theme.ThemeShopManager;
import com.evrotia.goclockex.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import java.util.Calendar;
import java.util.List;

public class ThemeRecommendedActivity extends android.support.v7.app.AppCompatActivity implements
    ThemeShopManager.ShopListener {

  private FrameLayout blurBackground;
  private CircularProgress loadingView;
  private LinearLayout errorLayout;
  private ImageView errorIcon;
  private TextView errorText;

  /**
   * Held so `onDestroy` can cancel the fragment setup if it has not run yet.
   */
  private Runnable pendingRunnable;
  private Fragment currentFragment;
  /**
   * Decoded at most once on the task thread and reused for later blurs of the "more" page.
   */
  private Bitmap moreBitmap;
  /**
   * Target size handed to `ImageLoader` when loading a theme image for the background.
   */
  public static final ImageSize THUMBNAIL_SIZE = new ImageSize(300, 500);
  /**
   * Per-instance tag (the activity's `toString`) so `onDestroy` cancels only this activity's
   * request.
   */
  private String themeTag;

  /**
   * Every loaded bitmap passes through `blurBitmap` before the displayer shows it and fades the
   * view in. Results are cached in memory and on disk.
   */
  private DisplayImageOptions imageOptions =
      new DisplayImageOptions.Builder().postProcessor(new com.nostra13.universalimageloader.core.process.BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
          return blurBitmap(bitmap);
        }
      })
          .displayer(new com.nostra13.universalimageloader.core.display.BitmapDisplayer() {
            @Override
            public void display(Bitmap loadedBitmap, com.nostra13.universalimageloader.core.imageaware.ImageAware
                imageAware,
                LoadedFrom loadedFrom) {
              // For the `ViewAware` used below, this call lands in `setImageBitmapInto`, which
              // sets the frame's background rather than an image.
              imageAware.setImageBitmap(loadedBitmap);
              fadeIn(imageAware.getWrappedView());
            }
          })
          .cacheInMemory(true)
          .cacheOnDisk(true).build();

  private ThemePreviewFragment.OnThemeSelectedListener backgroundListener = new
      ThemePreviewFragment.OnThemeSelectedListener() {
    @Override
    public void onThemeSelected(int position, String themeName) {
      // A null name marks the trailing "more" page, whose blurred bitmap is cached under a fixed
      // key.
      String key = themeName != null ? themeName : "more_page_bitmap";
      Bitmap bitmap = bitmapCache.get(key);
      if (bitmap != null) {
        ViewCompat.setBackground(blurBackground,
            new BitmapDrawable(getResources(), bitmap));
        fadeIn(blurBackground);
      } else if (themeName == null) { //The bitmap of more page not loaded yet
        // Decode and blur run off the main thread; the cache write and view change are posted back
        // to the main thread.
        DarlingAlarmApp.postToTaskThread(new Runnable() {
          @Override
          public void run() {
            if (moreBitmap == null) {
              moreBitmap = BitmapFactory.decodeResource(getResources(),
                  R.drawable.theme_preview_age_more);
            }
            final Bitmap blurredBitmap = blurBitmap(moreBitmap);
            DarlingAlarmApp.postToMainThread(new Runnable() {
              @Override
              public void run() {
                bitmapCache.put("more_page_bitmap", blurredBitmap);
                ViewPager viewPager = null;
                if (currentFragment instanceof ThemePreviewFragment) {
                  viewPager = ((ThemePreviewFragment) currentFragment).getViewPager();
                }

                // The background is applied only if the pager is still on its last page, e.g. item
                // 4 of an adapter with count 5. A user who swiped away during the blur does not
                // get the "more" image behind another theme.
                if (viewPager != null
                    && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                  ViewCompat.setBackground(blurBackground, new BitmapDrawable(getResources() ,
                      blurredBitmap));
                  fadeIn(blurBackground);
                }
              }
            });
          }
        });
      } else {
        // The theme name is used directly as the image URI; only pages without a cached bitmap
        // reach this path.
        ImageLoader.getInstance().displayImage(themeName, new ViewAware(blurBackground) {
          @Override
          protected void setImageDrawableInto(Drawable drawable, View target) {
            ViewCompat.setBackground(blurBackground, drawable);
          }

          @Override
          protected void setImageBitmapInto(Bitmap blurredBitmap, View target) {
            ViewCompat.setBackground(blurBackground, new BitmapDrawable(getResources() ,
                blurredBitmap));
          }
        }, imageOptions, THUMBNAIL_SIZE, new com.nostra13.universalimageloader.core
            .listener.SimpleImageLoadingListener() {
          @Override
          public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // Caching under the URI, which equals the theme name, lets the next selection of this
            // page hit the lookup above without reloading.
            bitmapCache.put(imageUri, loadedBitmap);
          }
        }, null);
      }
    }
  };

  /**
   * `sizeOf` returns bytes, so the cache holds about 409,600 bytes (100 × 4 × 1024) of blurred
   * bitmaps before evicting the least recently used.
   */
  private LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(100 * 4 * 1024) {
    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
      return bitmapSize(key, bitmap);
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
      // From API 19, `getAllocationByteCount` counts the full buffer even when a bitmap reuses a
      // larger allocation.
      return Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : bitmap
          .getByteCount();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_theme_recommeded);
    themeTag = toString();
    initViews();
    // Any nonzero result from `requestModule` is treated as a failed request and closes the
    // activity; only a zero result logs the guide event.
    if (ThemeShopManager.getInstance().requestModule(102182, this, themeTag) != 0) {
      showState(SHOW_STATE_ERROR);
    } else {
      StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
          .uploadEventWithExtra("f000_guide_new", "", "", "", "");
    }
  }

  private void initViews() {
    blurBackground = (FrameLayout) findViewById(R.id.fl_blur_bg);
    loadingView = (CircularProgress) findViewById(R.id.cp_loading);
    errorLayout = (LinearLayout) findViewById(R.id.ll_error_layout);
    errorIcon = (ImageView) findViewById(R.id.iv_error);
    errorText = (TextView) findViewById(R.id.tv_error);
    ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
            .uploadEventWithExtra("c000_guide_theme_close", "", "", "",
                "");
        finish();
      }
    });
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ThemeShopManager.getInstance().cancelRequest(themeTag);
    if (pendingRunnable != null) {
      DarlingAlarmApp.cancelMainThreadTask(pendingRunnable);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
        .uploadEventWithExtra("c000_guide_theme_back", "", "", "", "");
  }

  @Override
  public void onBannersLoaded(final List<ThemeInfo3> banners, List<ThemeInfo3> themes) {
    // A null or empty banner list goes straight to the empty state and no fragment is built; the
    // theme list is not used here.
    if (banners != null && !banners.isEmpty()) {
      showState(SHOW_STATE_FINISH);
      pendingRunnable = new Runnable() {
        @Override
        public void run() {
          ThemePreviewFragment fragment = new ThemePreviewFragment();
          fragment.setThemes(banners);
          fragment.setOnThemeSelectedListener(backgroundListener);
          fragment.setOnThemeClickListener(themeSelectListener);
          currentFragment = fragment;
          blurBackground.setVisibility(View.VISIBLE);
          // `commitAllowingStateLoss` is used because the posted runnable can run after the
          // activity state has been saved.
          getSupportFragmentManager().beginTransaction()
              .replace(R.id.fl_fragment_container, currentFragment)
              .commitAllowingStateLoss();
        }
      };
      DarlingAlarmApp.postToMainThread(pendingRunnable);
    } else {
      showState(SHOW_STATE_EMPTY);
    }
  }

  @Override
  public void onThemesLoaded(List<ThemeInfo2> list) {

  }

  @Override
  public void onRequestFailed() {
    // Failure reuses the error state, which finishes the activity rather than showing the error
    // layout.
    showState(SHOW_STATE_ERROR);
  }

  private static final int SHOW_STATE_FINISH = 0;
  private static final int SHOW_STATE_EMPTY = 1;
  private static final int SHOW_STATE_ERROR = 2;

  /**
   * Shop callbacks may arrive off the main thread, so the view changes are posted there unless
   * already on it.
   */
  private void showState(final int state) {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        loadingView.setVisibility(View.GONE);
        switch (state) {
          case SHOW_STATE_EMPTY:
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(getResources().getString(R.string.theme_no_more));
            // The empty state reuses the error layout with the no-more-themes text and icon.
            errorIcon.setImageDrawable(getResources().getDrawable(R.drawable.pic_empty_theme));
            break;
          case SHOW_STATE_ERROR:
            finish();
            break;
          default:
            errorLayout.setVisibility(View.GONE);
            break;
        }

      }
    };
    if (Looper.myLooper() != Looper.getMainLooper()) {
      DarlingAlarmApp.postToMainThread(runnable);
    } else {
      runnable.run();
    }

  }

  /**
   * Downscales by 3 before blurring to cut its cost, e.g. 300×500 becomes 100×166 through integer
   * division.
   */
  private Bitmap blurBitmap(Bitmap bm) {
    int divider = 3;
    Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bm, bm.getWidth() / divider, bm.getHeight()
        / divider, false);
    return BitmapUtils.blur(DarlingAlarmApp.getInstance().getApplicationContext(),
        scaledBitmap);
  }

  /**
   * 让View渐变显示
   */
  private static void fadeIn(View view) {
    if (view != null) {
      // Starts at 60% opacity rather than 0, so the new background brightens over 800 ms instead
      // of flashing in from nothing.
      AlphaAnimation alpha = new AlphaAnimation(0.6f, 1.0f);
      alpha.setDuration(800);
      alpha.setInterpolator(new DecelerateInterpolator());
      view.startAnimation(alpha);
    }
  }

  /**
   * Launch ThemeRecommendedActivity.
   */
  public static void start(Activity activity, int requestCode) {
    Intent intent = new Intent(activity, ThemeRecommendedActivity.class);
    activity.startActivityForResult(intent, requestCode);
  }

  public void onThemeClick(int index, ThemeInfo3 theme) {
    // Repeated taps are filtered by `ClickGuard` before anything is reported or launched.
    if (ClickGuard.getInstance().canClick()) {
      StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
          .uploadEventDetailed("c000_guide_theme_click", "", "",
              String.valueOf(index), "", theme.title);
      // Locally loaded themes are searched by title first; a match opens the detail screen at that
      // index with the flag false.
      List<ThemeInfo3> themes = ThemeManager.getInstance().reloadThemes(this);
      for (int i = 0; i < themes.size(); i++) {
        if (themes.get(i).title.equals(theme.title)) {
          //跳转详情界面
          AlarmThemeDetailActivity.launch(this, i, false, "35");
          finish();
          return;
        }
      }

      // Otherwise the shop banners are searched, and a match opens the detail screen with the flag
      // true. If neither list has the title, nothing opens and the activity stays.
      List<ThemeInfo3> themeInfo3List = ThemeShopManager.getInstance().getBanners();
      for (int i = 0; i < themeInfo3List.size(); i++) {
        if (themeInfo3List.get(i).title.equals(theme.title)) {
          //记录点击时的时间
          AlarmThemeDetailActivity.launch(this, i, true, "35");
          SharedPreferences sharedPreferences = DarlingAlarmApp.getInstance().getSharedPreferences
              ("theme_sp_name", MODE_PRIVATE);
          // The timestamp is stored under the theme title as key in the `theme_sp_name`
          // preferences.
          sharedPreferences.edit().putLong(theme.title, Calendar
              .getInstance().getTimeInMillis()).apply();
          finish();
          return;
        }
      }
    }

  }

  private ThemePreviewFragment.OnThemeClickListener themeSelectListener = new ThemePreviewFragment.OnThemeClickListener() {
    @Override
    public void onThemeClick(int index, ThemeInfo3 theme) {
      // The fragment passes a null theme for its "more" entry, which leads to the shop screen
      // instead of a detail page.
      if (theme == null) {
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("c000_guide_theme_more", "", "");
        AlarmShopManagerActivity.launch(ThemeRecommendedActivity.this, "35");
        finish();
        return;
      }
      ThemeRecommendedActivity.this.onThemeClick(index, theme);
    }
  };
}
