/*
 * Shows one news article in a hosted detail fragment, with a toolbar, a bottom comment bar and a
 * looping banner carousel around it. readIntent builds the fragment from either a full news object
 * or a bare id, reads the banner timing config and starts loading banner news; initViews then
 * wires the buttons, the web/source toggle and the pager. The activity forwards font size, mode
 * switches, comments and reply results to the fragment, and exposes public methods that update the
 * comment badge, news bean, toggle and bottom bar. Carousel timing is shared through one Handler,
 * autoScrollTask and the autoScrolling flag. Saving flips the bean's flag, stores it, and may show
 * a dialog limited to once a day and twice overall.
 */
package com.go.news.activity.detail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.go.news.AppResources.AnimRes;
import com.go.news.AppResources.ArrayRes;
import com.go.news.AppResources.DimenRes;
import com.go.news.AppResources.DrawableRes;
import com.go.news.AppResources.IdRes;
import com.go.news.AppResources.LayoutRes;
import com.go.news.AppResources.StringRes;
import com.go.news.AppResources.StyleRes;
import com.go.news.activity.BaseActivity;
import com.go.news.activity.CommentReplyActivity;
import com.go.news.activity.InputCommentActivity;
import com.go.news.activity.newslist.NewsListActivity;
import com.go.news.storage.CommentDraftManager;
import com.go.news.engine.BasisConfigApi;
import com.go.news.engine.callback.NewsDataCallback;
import com.go.news.engine.image.ImageLoader;
import com.go.news.engine.preference.SharedPrefs;
import com.go.news.engine.statistics.StatisticsReporter;
import com.go.news.entity.FontSizeSetting;
import com.go.news.entity.SessionInfo;
import com.go.news.entity.model.CommentDraft;
import com.go.news.entity.model.NewsBean;
import com.go.news.entity.model.NewsComment;
import com.go.news.ui.ViewPagerScroller;
import com.go.news.ui.WebToggleBtn;
import com.go.news.utils.AppUtils;
import com.go.news.utils.ClickUtils;
import com.go.news.utils.DensityUtils;
import com.go.news.utils.HandlerUtils;
import com.go.news.utils.Logger;
import com.go.news.utils.SaveNewsEvent;
import com.go.news.utils.ViewUtils;
import com.gomo.firebasesdk.FirebaseStats;
import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NewsDetailActivity extends BaseActivity {

	/**
	 * Acts as the detail mode flag as well as the font size switch: setDetailMode changes it, the
	 * more popup shows it as the font size item's selected state, and showFontSizeDialog opens
	 * nothing while it is false.
	 */
	public boolean fontSizeEnabled = true;
	/**
	 * newsList and newsListEntrance come from the intent and are used only by goBack, which
	 * reopens the list activity with the same items.
	 */
	public ArrayList<NewsBean> newsList;
	public boolean newsListEntrance;

	private RelativeLayout toolbar;
	private ImageButton backButton;
	private ImageButton saveButton;

	private NewsDetailFragment detailFragment;
	private NewsBean newsBean;

	private WebToggleBtn webToggle;
	private AppBarLayout appBar;
	private View rootView;

	private int integrationLocation;
	/**
	 * Both timing values are milliseconds, parsed from seconds in readIntent.
	 */
	private long firstBannerDelay;
	private long bannerInterval;

	private LinearLayout pointerLayout;
	private ViewPager viewPager;

	/**
	 * autoScrollTask sets this just before it advances the pager, and onPageSelected reads and
	 * clears it, so that handler can tell an automatic page change from a swipe.
	 */
	private boolean autoScrolling = false;
	/**
	 * Lets the asynchronous banner callback skip touching views once onDestroy has run.
	 */
	private boolean destroyed = false;
	private Handler handler = new Handler();
	/**
	 * Moves one page forward with animation. onPageSelected then posts the next run, so the
	 * carousel runs as a chain of single posts rather than a repeating timer.
	 */
	private Runnable autoScrollTask = new Runnable() {

		@Override
		public void run() {
			autoScrolling = true;
			int currentItem = viewPager.getCurrentItem();
			viewPager.setCurrentItem(currentItem + 1, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The locker window setup runs before super.onCreate and setContentView, so the window is
		// configured before any content is attached.
		showInLocker = getIntent().getBooleanExtra("intent_extra_key_is_show_in_locker", false);
		AppUtils.setupLockerWindow(this, showInLocker);
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_news_detail);

		// readIntent must follow setContentView because it looks up a view and adds the fragment
		// to the layout's container, and initViews must follow readIntent because it reads
		// newsBean.
		readIntent();
		initViews();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Removing the pending advance stops the carousel from posting further page changes after
		// the activity is gone.
		handler.removeCallbacks(autoScrollTask);
		super.onDestroy();
	}

	private void readIntent() {
		Intent intent = getIntent();
		newsBean = intent.getParcelableExtra("NEWS");
		// A source type of 1, which is also the default when the extra is absent, is passed to the
		// fragment as 6; type 3 also reports a notification click below.
		int fromType = intent.getIntExtra("FROM_TYPE", 1);
		integrationLocation = intent.getIntExtra("integration_location", -1);
		boolean showInLocker = intent.getBooleanExtra("intent_extra_key_is_show_in_locker", false);
		newsListEntrance = intent.getBooleanExtra("isNewsListEntrance", false);
		newsList = intent.getParcelableArrayListExtra("com.go.news_sdk.news_list");

		if (fromType == 1) {
			fromType = 6;
		}

		// With a full news object the fragment renders it directly along with any related list;
		// otherwise it gets only the id and loads the news itself, and the save button stays
		// hidden until setNewsBean shows it.
		if (newsBean != null) {
			ArrayList<NewsBean> relativeList = intent.getParcelableArrayListExtra("relative");

			detailFragment = NewsDetailFragment.newInstance(newsBean, fromType, integrationLocation, showInLocker, relativeList);
		} else {
			// initViews has not run yet, so the button is looked up here.
			findViewById(IdRes.save).setVisibility(View.GONE);

			detailFragment = NewsDetailFragment.newInstance(intent.getStringExtra("news_id"), fromType, integrationLocation, showInLocker);
		}
		// Must run before any save click, because the save branch of clickListener reads
		// limitPrefs.
		initLimitPrefs();
		getSupportFragmentManager()
				.beginTransaction()
				.add(IdRes.fragment, detailFragment)
				.commit();

		if (fromType == 3) {
			FirebaseStats.reportNotificationClick(this, intent.getStringExtra("MSG_ID"));
		}
        // The value holds two whole numbers of seconds separated by ';', read as the first delay
        // and then the interval; the default "3;6" gives 3000 ms and 6000 ms. A value without two
        // numeric parts throws here.
        String config[] = SharedPrefs.getInstance().getPrefs("sp_go_config").getString("sdkbanner_control", "3;6").split(";");
        firstBannerDelay = Long.parseLong(config[0]) * 1000;
        bannerInterval = Long.parseLong(config[1]) * 1000;
		// The load is asynchronous; until it returns, the pager holds the empty adapter set in
		// initViews.
		loadBanners();

		// Font size control starts enabled only when the detail type is 0. Later it follows
		// setDetailMode, which also sets it for a news loaded by id.
		fontSizeEnabled = newsBean == null || newsBean.getDetailType() == 0;
	}

	private void initViews() {
		rootView = findViewById(IdRes.root);
		applyWindowLayout(rootView);

		toolbar = (RelativeLayout) findViewById(IdRes.toolbar);
		backButton = (ImageButton) findViewById(IdRes.back);
		saveButton = (ImageButton) findViewById(IdRes.save);
		pointerLayout = (LinearLayout) findViewById(IdRes.layout_pointer);
		viewPager = (ViewPager) findViewById(IdRes.view_pager);
		// replace the pager's scroller through its private field
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(viewPager.getContext());
			field.set(viewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// A position equal to the number of dots lights the first dot, so when the pages
				// run one past the dots, the trailing app banner shows the same dot as the page
				// the carousel wraps back to.
				int selected = position;
				if (position == pointerLayout.getChildCount()) {
					selected = 0;
				}

				for (int i = 0; i < pointerLayout.getChildCount(); i++) {
					pointerLayout.getChildAt(i).setSelected(i == selected);
				}

				// The last page is an app banner like the first, so after one second the pager
				// jumps to position 0 without animation and the loop looks continuous.
				// autoScrolling is left as it was, so an automatic arrival here times the jump as
				// automatic too.
				if (position == viewPager.getAdapter().getCount() - 1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							viewPager.setCurrentItem(0, false);
						}
					}, 1000);
				} else {
					// The advance pending at this moment is replaced rather than joined by a
					// second one.
					handler.removeCallbacks(autoScrollTask);
					// With the default config, an automatic move waits 3000 ms before the next and
					// a swipe waits 6000 ms. After an automatic wrap, position 0 waits 3000 - 1000
					// = 2000 ms, so with the one-second jump delay the last-to-first step still
					// totals 3000 ms.
					long delay = bannerInterval;
					if (autoScrolling) {
						delay = firstBannerDelay;
						if (position == 0) {
							delay -= 1000;
						}
					}
					handler.postDelayed(autoScrollTask, delay);
					// Cleared here so that a later swipe is timed with bannerInterval.
					autoScrolling = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// With no news the placeholder adapter has a count of 2, just the two app banners.
		viewPager.setAdapter(new BannerPagerAdapter(this, new ArrayList<NewsBean>()));

		appBar = (AppBarLayout) findViewById(IdRes.header);

		saveButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		findViewById(IdRes.more).setOnClickListener(clickListener);
		findViewById(IdRes.share).setOnClickListener(clickListener);
		findViewById(IdRes.tv_add_comment).setOnClickListener(clickListener);
		findViewById(IdRes.layout_comment).setOnClickListener(clickListener);

		webToggle = (WebToggleBtn) findViewById(IdRes.web_toggle_btn);
		// For partner id 103 no listener is attached, so the toggle changes nothing. State 2 turns
		// on the mode that allows font size and state 1 turns it off; fromUser is false because
		// the toggle already shows the new state.
		if (newsBean == null || newsBean.getPartnerId() != 103) {
			webToggle.setOnToggleBtnChangedListener(new WebToggleBtn.OnToggleListener() {

				@Override
				public void onStateChanged(int state) {
					setDetailMode(state == 2, false);
					if (state == 2) {
						StatisticsReporter.getInstance().event("c000_news_tabtosource")
								.setNewsId(newsBean.getNewsId()).send();
					} else {
						StatisticsReporter.getInstance().event("c000_news_tabtoh5").setEntrance("1")
								.setNewsId(newsBean.getNewsId()).send();
					}

				}
			});
		}

		// News with a video or gif hides the toggle entirely (for a news loaded by id, the fragment
		// does it).
		if (newsBean != null && (newsBean.getVideo() != null || newsBean.getGif() != null)) {
			hideWebToggle();
		}

		// Reported on each creation, using the id from the intent when there is no full news
		// object yet.
		StatisticsReporter.getInstance().event("f000_news_promote").setSessionId(SessionInfo.getSessionId())
				.setNewsId(newsBean != null ? newsBean.getNewsId() : getIntent().getStringExtra("news_id")).send();
	}

	public void hideWebToggle() {
		webToggle.setVisibility(View.GONE);
	}

	public void setWebToggleState(int state) {
		webToggle.measure(webToggle.getMeasuredWidth(), webToggle.getMeasuredHeight());
		webToggle.setState(state);
	}

	public void hideBottomBar() {
		findViewById(IdRes.bottom).setVisibility(View.GONE);
	}

	private void loadBanners() {
		// On success the placeholder adapter is replaced, the dots are shown with the first one
		// selected, and the first advance is posted after firstBannerDelay. A failed load is
		// ignored, leaving the placeholder adapter.
		BasisConfigApi.getInstance().loadNews(0, 3, "", new NewsDataCallback() {

			@Override
			public void onLoadNewsDataFinished(List<NewsBean> newsBeansList) {
				if (destroyed) {
					return;
				}
				viewPager.setAdapter(new BannerPagerAdapter(NewsDetailActivity.this, newsBeansList));
				pointerLayout.setVisibility(View.VISIBLE);
				pointerLayout.getChildAt(0).setSelected(true);

				handler.postDelayed(autoScrollTask, firstBannerDelay);
			}

			@Override
			public void onLoadNewsDataFiled(VolleyError error) {

			}
		});
	}

	private SharedPrefs limitPrefs;
	/**
	 * A count of 0, stored or absent, rewrites both keys to their starting values; a count of 1 or
	 * 2 is kept across launches, which is what limits the saved dialog overall.
	 */
	private void initLimitPrefs() {
		limitPrefs = SharedPrefs.getInstance().getPrefs("limit_show_dialog");
		if (limitPrefs.getInt("count", 0) == 0) {
			limitPrefs.putInt("count", 0);
			limitPrefs.putString("curDay", null);
			limitPrefs.commit();
		}
	}

	public void updateCommentCount(int commentCount) {
		// A count of zero or less hides the badge with INVISIBLE, which keeps its layout space.
		if (commentCount > 0) {
			TextView tv = (TextView) findViewById(IdRes.tv_comment_num);

			tv.setVisibility(View.VISIBLE);
			tv.setText(String.valueOf(commentCount));
			tv.setBackgroundResource(DrawableRes.bg_red_number);
		} else {
			findViewById(IdRes.tv_comment_num).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Uses request code 100; onActivityResult passes the returned like count, reply count, like
	 * state and delete flag back to the fragment with the same position. The window ratios are
	 * inherited from BaseActivity.
	 */
	public void openCommentReply(NewsComment comment, int position) {
		Intent intent = new Intent(this, CommentReplyActivity.class);
		intent.putExtra("news_comment", comment);
		intent.putExtra("news_id", newsBean.getNewsId());
		intent.putExtra("comment_position", position);

		intent.putExtra("window_width_ratio", viewWidthRatio);
		intent.putExtra("widow_height_ratio", viewHeightRatio);


		startActivityForResult(intent, 100);
		overridePendingTransition(AnimRes.in_from_right, AnimRes.keep_original_state);
	}

	public void showCommentPosted(boolean success) {
		TextView tv = (TextView) findViewById(IdRes.tv_comment_posted);
		// The same text view carries both the success and the network error message.
		tv.setText(success ? StringRes.comment_posted_successfully : StringRes.network_error_please_try_again);

		ViewUtils.showBriefly(tv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 111 comes from openCommentInput. If the input screen returns without asking to
		// post, the text is stored as a draft for this news on a worker thread; openCommentInput
		// reads it back and deletes it next time, so an unsent comment survives one round trip.
		if (requestCode == 111 && data != null) {
			String comment = data.getStringExtra("text");
			if (data.getBooleanExtra("post", false)) {
				detailFragment.postComment(comment);
			} else {
				final CommentDraft draft = new CommentDraft();
				draft.setNewsId(newsBean.getNewsId());
				draft.setContent(comment);

		        HandlerUtils.runOnWorkThread(new Runnable() {

					@Override
					public void run() {
						CommentDraftManager.getInstance().saveDraft(draft);
					}
				});
			}
		} else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// 点赞数、回复数、点赞状态、删除状态
			int likeCount = data.getIntExtra("comment_like_count", 0);
			int replyCount = data.getIntExtra("comment_reply_count", 0);
			boolean liked = data.getBooleanExtra("comment_islike", false);
			boolean deleted = data.getBooleanExtra("comment_delete", false);
			int position = data.getIntExtra("comment_position", 0);
			detailFragment.updateComment(position, likeCount, replyCount, liked, deleted);
		}
	}

	private View morePopupView;
	private PopupWindow morePopup;

	public void showMorePopup() {
        // The popup view and window are created once and reused; only the font size item's
        // selected state is refreshed on each show.
        if (morePopupView == null) {
            morePopupView = LayoutInflater.from(this).inflate(LayoutRes.detail_more_popup_window, null);
            morePopupView.findViewById(IdRes.fontSize).setOnClickListener(clickListener);
        }
        if (morePopup == null) {
            morePopup = new PopupWindow(morePopupView, DensityUtils.dpToPx(this, 190), DensityUtils.dpToPx(this, 54), true);
            morePopup.setBackgroundDrawable(getResources().getDrawable(DrawableRes.popupwindow_bg));
            morePopup.setAnimationStyle(StyleRes.popup_window);
        }

        morePopupView.findViewById(IdRes.fontSize).setSelected(fontSizeEnabled);

		int xOffset = 0;
        int yOffset = getResources().getDimensionPixelSize(DimenRes.news_sdk_pop_window_margin);
        // A ratio below 1 means the activity window is smaller than the screen and the root view
        // sits inset. Its top and left are added so the popup stays aligned with the toolbar.
        if (viewHeightRatio < 1) {
            yOffset += rootView.getTop();
        }
        if (viewWidthRatio < 1) {
            xOffset = rootView.getLeft();
        }

        morePopup.showAtLocation(toolbar, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);
	}
    /**
     * Set in onCreate; it is passed on to the list activity in goBack and lets the font size
     * dialog show over the lock screen.
     */
    private boolean showInLocker;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rapid repeat clicks are dropped for every view routed here, including the popup's
			// font size item and each banner's close button.
			if (ClickUtils.isFastClick()) {
				return;
			}

			int id = v.getId();
			if (id == IdRes.save) {
                // The saved flag is toggled before syncSaveState, which stores the new value.
                if (newsBean.isSaved()) {
                    newsBean.setSaved(!newsBean.isSaved());
                    saveButton.setSelected(newsBean.isSaved());

                    syncSaveState();
                    StatisticsReporter twoLvCategoryReporter =StatisticsReporter.getInstance();
                    twoLvCategoryReporter.reportEvent("c000_save_cancel", newsBean.getNewsId(), "-1","-1","-1","-1","-1");

                } else {
                    // Only saving, not unsaving, records the action, plays the pulse and may show
                    // the dialog.
                    detailFragment.trackAction(2);

                    newsBean.setSaved(!newsBean.isSaved());
                    saveButton.setSelected(newsBean.isSaved());

                    syncSaveState();
                    playSaveAnimation();

                    // show the saved dialog at most twice, once per day
                    if (limitPrefs.getInt("count", 0) < 2 && !ClickUtils.getToday().equals(limitPrefs.getString("curDay", null))) {
                        showSavedDialog();
                        limitPrefs.putString("curDay", ClickUtils.getToday());
                        limitPrefs.putInt("count", limitPrefs.getInt("count", 0) + 1);
                        limitPrefs.commit();

                        Logger.debug(limitPrefs.getString("curDay", null) + " sam " + limitPrefs.getInt("count", 0));
                    }
                    StatisticsReporter twoLvCategoryReporter =StatisticsReporter.getInstance();
                    twoLvCategoryReporter.reportEvent("c000_save", newsBean.getNewsId(), "-1","-1","-1","-1","-1");
                }

                // Both branches post a SaveNewsEvent carrying the updated bean.
                HandlerUtils.postEvent(new SaveNewsEvent(newsBean));

			} else if (id == IdRes.back) {
				goBack();

			} else if (id == IdRes.share) {
				detailFragment.share();

			} else if (id == IdRes.tv_add_comment) {
				openCommentInput();

			} else if (id == IdRes.layout_comment) {
				detailFragment.scrollToComments();
				StatisticsReporter.getInstance().event("c000_remark_icon")
					.setEntrance("2").setNewsId(newsBean.getNewsId()).send();

			} else if (id == IdRes.more) {
				showMorePopup();

			} else if (id == IdRes.fontSize) {
				showFontSizeDialog();

			} else if (id == IdRes.app_action) {

			} else if (id == IdRes.close) {
				// Each banner page's close button routes here and hides the whole banner area.
				findViewById(IdRes.banner).setVisibility(View.GONE);
			}
		}
	};

	private void showFontSizeDialog() {
		// Dismissing first means the popup closes even when font size is disabled and no dialog
		// opens.
		morePopup.dismiss();

		if (!fontSizeEnabled) {
			return;
		}

		BottomSheetDialog dialog = new BottomSheetDialog(this);
		View contentView = View.inflate(this, LayoutRes.seekbar_font_size, null);

		final TextView fontSizeText = (TextView) contentView.findViewById(IdRes.tv_font);
		// The stored index picks both the label and the seekbar position; the seekbar range must
		// stay within the names array, since progress indexes it directly.
		fontSizeText.setText(getResources().getStringArray(ArrayRes.names_font_size)[FontSizeSetting.getInstance().getFontSizeIndex()]);
		SeekBar seekBar = (SeekBar) contentView.findViewById(IdRes.seekBar);
		seekBar.setProgress(FontSizeSetting.getInstance().getFontSizeIndex());
		// The progress is set before this listener is attached, so opening the dialog does not
		// resend the current size to the fragment.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each step of the drag applies at once; there is no confirm step.
				detailFragment.setFontSize(progress);

				fontSizeText.setText(getResources().getStringArray(ArrayRes.names_font_size)[progress]);
			}
		});

		dialog.setContentView(contentView);



        if (showInLocker) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        dialog.show();
	}

	/**
	 * If the mode changed, the fragment switches mode; if it already matches, the fragment reloads
	 * instead. When fromUser is true, the app bar expands and the toggle is moved to 2 for enabled
	 * or 1 for disabled, the same mapping as the toggle listener.
	 */
	public void setDetailMode(boolean fontSizeEnabled, boolean fromUser) {
		if (this.fontSizeEnabled != fontSizeEnabled) {
			this.fontSizeEnabled = fontSizeEnabled;

			detailFragment.switchMode(fontSizeEnabled);
		} else {
			detailFragment.reload(false);
		}

		if (fromUser) {
			appBar.setExpanded(true, true);
			webToggle.setState(this.fontSizeEnabled ? 2 : 1);
		}
	}

	public void openCommentInput() {
        // Draft storage is read on a worker thread, where the intent is built, and the activity is
        // started back on the main thread. Any draft becomes the initial text and is deleted, so
        // only the input screen's result can store it again.
        HandlerUtils.runOnWorkThread(new Runnable() {

			@Override
			public void run() {
				final CommentDraft draft = CommentDraftManager.getInstance().getDraft(newsBean.getNewsId());
				final Intent intent = new Intent(NewsDetailActivity.this, InputCommentActivity.class);

				intent.putExtra("window_width_ratio", viewWidthRatio);
				intent.putExtra("widow_height_ratio", viewHeightRatio);
				if (draft != null) {
					intent.putExtra("text", draft.getContent());
					CommentDraftManager.getInstance().deleteDraft(newsBean.getNewsId());
				}

		        HandlerUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						startActivityForResult(intent, 111);
						overridePendingTransition(0, 0);
					}
				});
			}
		});

		// The edit event is reported right away, before the input screen opens.
		StatisticsReporter.getInstance().event("t000_remark_edit")
				.setSessionId(SessionInfo.getSessionId()).setNewsId(newsBean.getNewsId()).send();
	}

	private void showSavedDialog() {
		// The positive button opens the saved screen of the external news app when that package is
		// installed, and the download page otherwise; a SecurityException while starting also
		// falls back to the download page.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Saved.You can read articles in saved page");
		builder.setPositiveButton("Go now", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (AppUtils.isAppInstalled(getApplicationContext(), "com.g3.news")) {
					try {
						ComponentName name = new ComponentName("com.g3.news", "com.g3.news.activity.SavedActivity");
						Intent intent = new Intent();
						intent.setComponent(name);
						startActivity(intent);
						Logger.debug("com.g3.news ... Exist");
					} catch (SecurityException e) {
						e.printStackTrace();
						ClickUtils.openDownloadPage(NewsDetailActivity.this);
					}
				} else {
					ClickUtils.openDownloadPage(NewsDetailActivity.this);
					Logger.debug("com.g3.news ... NOtExist");
				}
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Logger.debug("AlertDialog cancel");
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	private void playSaveAnimation() {
		// Shrinks the save button to 80% around its centre in 100 ms and reverses once, a 200 ms
		// pulse that ends at full size.
		Animation animation = new ScaleAnimation(
				1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(100);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		saveButton.startAnimation(animation);
	}

	private void syncSaveState() {
		BasisConfigApi.getInstance().updateSavedState(newsBean.getNewsId(), newsBean.isSaved());
	}

	private void goBack() {
		// Coming from the list, the activity finishes and relaunches the list with the original
		// items, integration location and locker flag, sliding in from the left; otherwise it just
		// finishes and slides out to the right.
		if (newsListEntrance) {
			finish();
			Intent intent = new Intent(this, NewsListActivity.class);
			intent.putParcelableArrayListExtra("com.go.news_sdk.news_list", newsList);
			intent.putExtra("com.go.news_sdk.news_list_integration_location", integrationLocation);
            intent.putExtra("com.go.news_sdk.news_list_is_locker_covered", showInLocker);
			startActivity(intent);
			overridePendingTransition(AnimRes.in_from_left, AnimRes.out_to_right);

			StatisticsReporter.getInstance().event("t000_enter_list")
					.setNewsId(newsBean.getNewsId()).send();
		} else {
			finish();
			overridePendingTransition(0, AnimRes.out_to_right);
		}
	}

    /**
     * Stores a bean that arrived after creation, so later clicks can use it, and shows the save
     * button that readIntent hid for a news loaded by id.
     */
    public void setNewsBean(NewsBean newsBean) {
        this.newsBean = newsBean;
        saveButton.setVisibility(View.VISIBLE);
    }

	/**
	 * Marks the news as saved in the button and bean only; unlike the save click, it does not sync
	 * storage, report or post an event.
	 */
	public void markSaved() {
		saveButton.setSelected(true);
		newsBean.setSaved(true);
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same path as the toolbar back button.
		goBack();
	}

	/**
	 * Positions 0 and getCount() - 1 are app banners and the rest map to beans at position - 1.
	 * With three beans the count is 5, positions 1 to 3 show beans 0 to 2, and position 4 is the
	 * trailing app banner.
	 */
	private class BannerPagerAdapter extends PagerAdapter {
		private Context context;
		private List<NewsBean> beans;
		/**
		 * Keeps each page's view by position so destroyItem removes the view that instantiateItem
		 * created.
		 */
		private SparseArray<View> viewCache = new SparseArray<View>();

		public BannerPagerAdapter(Context context, List<NewsBean> beans) {
			this.context = context;
			this.beans = beans;
		}

		// one app banner before and one after the news banners
		@Override
		public int getCount() {
			return beans.size() + 2;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View view;
			if (position == 0 || position == getCount() - 1) {
				view = View.inflate(context, LayoutRes.layout_banner_app, null);
			} else {
				view = View.inflate(context, LayoutRes.layout_banner_news, null);
				NewsBean bean = beans.get(position - 1);

				if (bean.hasImage()) {
					// Only the first image is loaded, centre cropped; a bean without images keeps
					// the layout's default image view.
					ImageLoader.with(context).load(bean.getImages().get(0).getUrl()).centerCrop().into((ImageView) view.findViewById(IdRes.iv));
				}
				((TextView) view.findViewById(IdRes.tv_title)).setText(bean.getTitle());
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					detailFragment.trackAction(1);

					// App banners open the external app's start screen; news banners open its
					// detail screen with the bean as JSON and a source value of 7. With the app
					// missing, the download page opens instead.
					if (AppUtils.isAppInstalled(getApplicationContext(), "com.g3.news")) {
						Intent intent = new Intent();
						try {
							if (position == 0 || position == getCount() - 1) {
								intent.setComponent(new ComponentName("com.g3.news", "com.g3.news.activity.StartActivity"));
							} else {
								intent.setComponent(new ComponentName("com.g3.news", "com.g3.news.activity.detail.NewsDetailActivity"));
								intent.putExtra("NEWS_JSON", new Gson().toJson(beans.get(position - 1)));
								intent.putExtra("FROM", 7);
								// The channel extra takes the first channel of the news shown in
								// this activity, not of the banner's own bean.
								intent.putExtra("CHANNEL", (Serializable) newsBean.getChannel().get(0));
							}
							Logger.debug("com.g3.news ... Exist");
							startActivity(intent);
						} catch (SecurityException e) {
							e.printStackTrace();

							try {
								intent.setComponent(new ComponentName("com.g3.news", "com.g3.news.activity.StartActivity"));
								startActivity(intent);
							} catch (SecurityException F) {
								ClickUtils.openDownloadPage(NewsDetailActivity.this);
							}
						}
					} else {
						ClickUtils.openDownloadPage(NewsDetailActivity.this);
						Logger.debug("com.g3.news ... NOtExist");
					}
					StatisticsReporter.getInstance().event("c000_news_promote")
							.setSessionId(SessionInfo.getSessionId()).setNewsId(newsBean.getNewsId()).send();
				}
			});
			view.findViewById(IdRes.close).setOnClickListener(clickListener);
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press pauses the carousel and a release or cancel posts the next advance
					// after firstBannerDelay. Returning false lets the click listener and the
					// pager's own swipe handling still receive the events.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						handler.removeCallbacks(autoScrollTask);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						handler.postDelayed(autoScrollTask, firstBannerDelay);
						break;
					}
					return false;
				}
			});

			viewCache.put(position, view);
			// A view is added to the container only if it has no parent yet.
			if (view.getParent() == null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewCache.get(position));
		}
	}
}
