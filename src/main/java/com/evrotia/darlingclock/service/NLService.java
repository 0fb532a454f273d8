/*
 * Listens to posted system notifications and republishes each usable one as a
 * LockerNotificationBean on the default EventBus. It also answers EventBus requests to cancel one
 * or all notifications, or to replay every active one. The service registers itself on the bus
 * when created or started, and unregisters on destroy, so its @Subscribe methods only run while it
 * is alive. New notifications and replay requests both pass through postNotificationEvent, which
 * filters and converts them.
 */
package com.evrotia.darlingclock.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.evrotia.darlingclock.Utils.LogUtils2;
import com.evrotia.darlingclock.bean.LockerNotificationBean;
import com.evrotia.darlingclock.event.ClearNotificationEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NLService extends NotificationListenerService {
  @Override
  public void onCreate() {
    LogUtils2.debug("LockerNotification", "NLService onCreate");
    EventBus.getDefault().register(this);
    super.onCreate();
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    LogUtils2.debug("LockerNotification", "NLService onCreate");
    // onCreate already registers this subscriber, and EventBus throws if the same subscriber is
    // registered twice, so a repeated start only registers when needed.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    LogUtils2.debug("LockerNotification", "NLService onDestroy");
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onNotificationPosted(StatusBarNotification sbn) {
    postNotificationEvent(sbn);
  }

  @Override
  public void onNotificationRemoved(StatusBarNotification sbn) {
  }

  /**
   * Builds a bean from the notification, falling back to the ticker text for a missing title or
   * text, then posts it. It posts nothing for a null notification, when both title and content are
   * empty, or when there is no content intent.
   */
  @SuppressLint("NewApi")
  private void postNotificationEvent(StatusBarNotification sbn) {
    LogUtils2.error("LockerNotification", "notificationChanged() called with: sbn = [" + sbn + "]  pkg: " + sbn.getPackageName());
    final Notification notification = sbn.getNotification();
    if (notification == null) {
      return;
    }

    String pkg = "" + sbn.getPackageName();

    LockerNotificationBean lockerNotification = new LockerNotificationBean();
    String tickerText = (notification.tickerText != null) ? notification.tickerText.toString() : null;
    Bundle extras = null;
    try {
      extras = notification.extras;
    } catch (Throwable t) {
      t.printStackTrace();
    }
    String notificationTitle = null;
    // If extras is null, getString throws, and the catch leaves the title null, so the ticker
    // fallback below still applies.
    try {
      notificationTitle = extras.getString(Notification.EXTRA_TITLE);
    } catch (Throwable t) {
      t.printStackTrace();
    }
    // If not available, we will use ticker as title when available.

    if (notificationTitle == null && tickerText != null) {
      notificationTitle = tickerText;
    }
    String notificationContent = null;

    try {
      notificationContent = extras.getString(Notification.EXTRA_TEXT);
    } catch (Throwable t) {
      t.printStackTrace();
    }

    if (notificationContent == null && tickerText != null) {
      notificationContent = tickerText;
    }

    if (TextUtils.isEmpty(notificationTitle) && TextUtils.isEmpty(notificationContent)) {
      return;
    }

    PendingIntent pendingIntent = notification.contentIntent;
    if (pendingIntent == null) {
      return;
    }

    lockerNotification.setStatusBarNotification(sbn);
    lockerNotification.setPackageName(pkg);
    lockerNotification.setTitle(notificationTitle);
    // A notification with a title but no text reaches here with null content, which is stored as
    // an empty string.
    String content = "";
    if (notificationContent != null) {
      content += notificationContent;
    }
    lockerNotification.setContent(content);
    lockerNotification.setPendingIntent(pendingIntent);
    lockerNotification.setNotificationId(sbn.getId());
    lockerNotification.setTime(sbn.getPostTime());
    lockerNotification.setIcon(notification.largeIcon);
    EventBus.getDefault().post(lockerNotification);
  }

  public static class LockerNotificationRequest {
  }

  public static class ClearAllEvent {
  }

  /**
   * Posting a ClearAllEvent on the bus dismisses every notification this listener can cancel,
   * running on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void clearAll(ClearAllEvent clearAllEvent) {
    LogUtils2.info("LockerNotification", "clearAll receiver");
    cancelAllNotifications();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void cancelNotification(ClearNotificationEvent clearNotificationEvent) {
    StatusBarNotification sbn = clearNotificationEvent.getStatusBarNotification();
    // Cancelling by key is only available from Lollipop, so older releases identify the
    // notification by package, tag and id.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cancelNotification(sbn.getKey());
    } else {
      cancelNotification(sbn.getPackageName(), sbn.getTag(), sbn.getId());
    }
  }

  /**
   * Runs on a background thread and replays each active notification as a new bean event, so a
   * subscriber can rebuild its full list by posting a LockerNotificationRequest.
   */
  @Subscribe(threadMode = ThreadMode.BACKGROUND)
  public void getAllLockerNotification(LockerNotificationRequest lockerNotificationRequest) {
    LogUtils2.info("LockerNotification", "getAllLockerNotification");
    StatusBarNotification[] sbns = getActiveNotifications();
    for (StatusBarNotification sbn : sbns) {
      LogUtils2.info("LockerNotification", "getAllLockerNotification: " + sbn.getPackageName() + ", " + sbn.getId());
      postNotificationEvent(sbn);
    }
  }
}
