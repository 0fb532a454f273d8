/*
 * Shows a page after an alarm over the lock screen, with a greeting for the time of day, a random
 * long greeting and a shield icon that can turn the page off for good. The lifecycle methods share
 * the timing fields: onPause adds the time since the last onResume to the reading total. When
 * readingNewsDetail is set at pause, the next resume adds the gap to a separate detail total. Both
 * totals and the pending start time survive recreation through the saved-state bundle, and
 * onDestroy reports them in seconds.
 */
package com.evrotia.darlingclock.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.DarlingAlarmApp;
import com.evrotia.darlingclock.Manager.AppSettings;
import com.evrotia.darlingclock.View.dialog.WarningDialog;
import com.evrotia.darlingclock.View.progressbar.CircularProgress;
import com.evrotia.darlingclock.statistics.StatisticsReporter;
import com.evrotia.goclockex.R;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AlarmResultPageActivity extends AppCompatActivity implements View.OnClickListener {

  private ImageView backButton;

  private ImageView prohibitionIcon;

  private FrameLayout loadingLayout;

  private LinearLayout noNetworkLayout;

  private TextView noNetworkTips;

  private CircularProgress reloadProgress;

  private Button retryButton;

  private boolean loaded;


  /**
   * When true at pause, the pause time becomes newsDetailStartTime; the flag is then reset so each
   * detail interval is counted once.
   */
  private boolean readingNewsDetail;
  private long readingTimeMillis;
  private long newsDetailTimeMillis;
  /**
   * A value of 0 or -1 means no pending detail interval, because onResume only acts on positive
   * values.
   */
  private long newsDetailStartTime;
  private boolean firstLaunch = true;
  private TextView morningGreetingView;
  private TextView longGreetingView;

  /**
   * Elapsed-realtime stamp of the last resume, -1 until the first one.
   */
  private long resumeTime = -1;
  private WarningDialog shieldDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    // Restores the accumulated totals after recreation so time already counted is kept.
    if (savedInstanceState != null) {
      readingTimeMillis = savedInstanceState.getLong("result_page_reading_time_consuming");
      newsDetailTimeMillis = savedInstanceState.getLong("result_page_reading_news_detail_consuming");
      newsDetailStartTime = savedInstanceState.getLong("reading_news_detail_start_time", -1);
    }
    setContentView(R.layout.activity_alarm_result_page);
    initViews();
    reload();

    // The impression is reported only on a fresh start, not when the activity is recreated.
    if (savedInstanceState == null) {
      StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
          .uploadEvent("f000_result_impre", "", "");
    }
  }

  private void initViews() {
    backButton = (ImageView) findViewById(R.id.iv_back);
    prohibitionIcon = (ImageView) findViewById(R.id.iv_prohibition);
    loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
    noNetworkLayout = (LinearLayout) findViewById(R.id.ll_no_network);
    noNetworkTips = (TextView) findViewById(R.id.tv_no_network_tips);
    reloadProgress = (CircularProgress) findViewById(R.id.pb_reload);
    retryButton = (Button) findViewById(R.id.btn_retry);
    morningGreetingView = (TextView) findViewById(R.id.tv_morning_greeting);
    longGreetingView = (TextView) findViewById(R.id.tv_long_greeting);
    backButton.setOnClickListener(this);
    prohibitionIcon.setOnClickListener(this);
    noNetworkLayout.setOnClickListener(this);
    retryButton.setOnClickListener(this);

    Calendar currentTime = Calendar.getInstance();
    int currentHour = currentTime.get(Calendar.HOUR_OF_DAY);
    // Hours 3 to 11 show the morning text, 12 to 17 the afternoon text and all others the evening
    // text, e.g. 2 a.m. gives evening.
    if (currentHour >= 3 && currentHour < 12) {
      morningGreetingView.setText(R.string.morning_greeting);
    } else if (currentHour >= 12 && currentHour < 18) {
      morningGreetingView.setText(R.string.afternoon_greeting);
    } else {
      morningGreetingView.setText(R.string.evening_greeting);
    }
    Random random = new Random();
    String[] longGreetings = getResources().getStringArray(R.array.long_greetings);
    // The array must be non-empty, since nextInt(0) throws.
    longGreetingView.setText(longGreetings[random.nextInt(longGreetings.length)]);
  }

  private void reload() {
    loaded = true;

  }

  @Override
  public void onClick(View view) {
    switch (view.getId()){
      case R.id.iv_back:
        onBackPressed();
        break;
      case R.id.iv_prohibition:
        showShieldDialog();
        StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
            .uploadEvent("c000_resultshield_click", "", "");
        break;
      case R.id.ll_no_network:
      // The no-network area and the retry button both call reload.
      case R.id.btn_retry :
        reload();
        break;
    }
  }

  private void showShieldDialog() {
    WarningDialog.Builder builder = new WarningDialog.Builder(this);
    builder.setContentRes(R.string.result_page_dialog_content)
        .setTitleRes(R.string.result_page_dialog_title)
        .setCancelButton(R.string.result_page_dialog_no, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("c000_resultshield_no_click", "", "");
          }
        })
        .setOkButton(R.string.result_page_dialog_yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Yes saves the setting that hides the result page, then closes the dialog and the
            // page; No only closes the dialog.
            AppSettings.getInstance(DarlingAlarmApp.getInstance()).setShowResultPage(false);
            dialogInterface.dismiss();
            finish();
            StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
                .uploadEvent("c000_resultshield_yes_click", "", "");
          }
        });
    shieldDialog = builder.create();
    shieldDialog.show();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // elapsedRealtime keeps counting through sleep and ignores changes to the wall clock, so the
    // differences stay valid.
    long resumeTime = SystemClock.elapsedRealtime();
    this.resumeTime = resumeTime;
    if (newsDetailStartTime > 0) {
      // E.g. a detail start at 10000 and a resume at 25000 add 15000 ms to the detail total.
      newsDetailTimeMillis = newsDetailTimeMillis + (resumeTime - newsDetailStartTime);
      newsDetailStartTime = -1;
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    long pauseTime = SystemClock.elapsedRealtime();
    // E.g. a resume at 5000 and a pause at 65000 add 60000 ms to the reading total.
    readingTimeMillis = readingTimeMillis + (pauseTime - resumeTime);
    if (readingNewsDetail) {
      readingNewsDetail = false;
      newsDetailStartTime = pauseTime;
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("result_page_reading_time_consuming", readingTimeMillis);
    outState.putLong("result_page_reading_news_detail_consuming", newsDetailTimeMillis);
    outState.putLong("reading_news_detail_start_time", newsDetailStartTime);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // An open dialog is dismissed so it does not outlive its activity window.
    if (shieldDialog != null && shieldDialog.isShowing()) {
      shieldDialog.dismiss();
    }
    // Integer division truncates, e.g. 59999 ms counts as 59 s. Reading 90 s and detail 30 s give
    // the summary "0:90;1:120".
    long readingSeconds = readingTimeMillis / 1000;
    long readingTotalSeconds = readingSeconds + (newsDetailTimeMillis / 1000);
    String summary = String.format(Locale.US, "0:%d;1:%d", readingSeconds, readingTotalSeconds);
    StatisticsReporter.getInstance(DarlingAlarmApp.getInstance().getApplicationContext())
        .uploadEvent("t000_result_viewt", summary, "");
  }
}
