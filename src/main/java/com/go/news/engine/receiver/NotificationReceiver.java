/*
 * Builds and posts the system notification for one news push. onReceive decodes the message and
 * its ExtraInfo into fields, then loadPicture either starts an asynchronous image load whose
 * callbacks store the bitmap or null, or goes straight to showNotification, which reads title,
 * content, alarm types and flag type from those fields. The notification opens NewsDetailActivity,
 * sends a delete broadcast when dismissed, adds an expanded picture layout when a bitmap arrived,
 * and reports the show to FirebaseStats when the device check passes.
 */
package com.go.news.engine.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.evrotia.darlingclock.Manager.NotificationChannelHelper;
import com.bumptech.glide.request.target.SimpleTarget;
import com.go.news.AppResources;
import com.go.news.activity.detail.NewsDetailActivity;
import com.go.news.engine.image.ImageLoader;
import com.go.news.entity.message.ExtraInfo;
import com.go.news.entity.model.NewsBean;
import com.go.news.utils.DeviceUtils2;
import com.go.news.utils.Logger;
import com.go.news.utils.StringUtils;
import com.gomo.firebasesdk.FirebaseStats;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;

public class NotificationReceiver extends BroadcastReceiver {

    private static final String NEWS_CHANNEL_ID = "news_sdk_notification_channel_id";

    /**
     * Per-broadcast state shared by onReceive, loadPicture, the image callbacks and
     * showNotification; the image load can finish after onReceive has returned.
     */
    private ExtraInfo extraInfo;
    private NewsBean newsBean;
    private Context context;
    private Bitmap picture;
    private String newsId;
    private Map<String, String> messageData;
    private int notificationId;

    /**
     * Both callbacks end in showNotification, so a failed image download still posts a
     * notification, just without the picture.
     */
    private SimpleTarget picTarget = new SimpleTarget<Bitmap>() {

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
            picture = resource;
            showNotification();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            Logger.log("push error");
            picture = null;
            showNotification();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only intents stamped with this process's pid are handled; an unstamped intent reads as
        // pid 0 and is skipped.
        if (android.os.Process.myPid() == intent.getIntExtra("process", 0)) {
            this.context = context;
            notificationId = intent.getIntExtra("notification_id", 0);
            Logger.log("notification_id：" + notificationId);
            try {
                String message = intent.getStringExtra("message");
                if (!StringUtils.isEmpty(message)) {
                    Logger.log("收到串：" + message);
                    messageData = new Gson().fromJson(message, Map.class);
                    // 处理推送，通知栏显示
                    extraInfo = new Gson().fromJson(messageData.get("extra"), ExtraInfo.class);
                    String newsId = extraInfo.getNewsId();
                    // Without a news id nothing is loaded or shown.
                    if (newsId != null) {
                        this.newsId = newsId;
                        loadPicture();
                    }
                }
            } catch (Exception e) {
                // Builds one log text from the exception message, its stack trace and every nested
                // cause's trace; the inner try keeps a failure while formatting from escaping
                // onReceive.
                try {
                    StringWriter errors = new StringWriter();
                    PrintWriter pw = new PrintWriter(errors);
                    pw.append(e.getMessage());
                    e.printStackTrace(pw);
                    e.printStackTrace();

                    //追加异常的各级原因
                    Throwable cause = e.getCause();
                    while (cause != null) {
                        cause.printStackTrace(pw);
                        cause = cause.getCause();
                    }

                    Logger.log("===================通知出现异常===================" + errors.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 用glide加载通知栏上面的图片
     */
    void loadPicture() {
        String url = extraInfo.getPictureUrl();
        Logger.log("pictrueUrl:" + url);
        // With a URL the notification waits for the image callbacks; without one it is shown at
        // once with no picture.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.with(context).load(url).into(picTarget);
        } else {
            Logger.log("no pic");
            // 没有图片
            picture = null;
            showNotification();
        }
    }

    /**
     * 显示通知
     */
    private void showNotification() {
        Logger.log("showNotification");
        String title = messageData.get("title");
        String content = messageData.get("content");

        // Indexed by ExtraInfo's flag type: 1, 2 and 3 pick the trending, breaking and hot icons,
        // while 0, 4 and 5 set a transparent color, so no flag is visible.
        int[] idResFlags = {AppResources.ColorRes.news_sdk_transparent, AppResources.DrawableRes.ic_notification_trending, AppResources.DrawableRes.ic_notification_breaking, AppResources.DrawableRes.ic_notification_hot, AppResources.ColorRes.news_sdk_transparent, AppResources.ColorRes.news_sdk_transparent};
        // 判断消息类型
        String flagAlarmType = messageData.get("alarmType");
        // "alarmType" is a JSON list of ints: 2 turns on the default sound and 3 turns on
        // vibration. If the key is missing, neither is turned on.
        List<Integer> alarmTypes = new Gson().fromJson(flagAlarmType, new TypeToken<List<Integer>>() {
        }.getType());
        // For example "[2,3]" turns on both sound and vibration, while "[1]" turns on neither.
        boolean voiceAlarm = false;
        boolean vibrationAlarm = false;
        if (alarmTypes != null) {
            for (int type : alarmTypes) {
                if (type == 2)
                    voiceAlarm = true;
                else if (type == 3)
                    vibrationAlarm = true;
            }
        }

        int idResIndex = extraInfo.getFlagType();
        int idRes = idResFlags[idResIndex];

        //设置消息图标文案
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8 and later drop a notification that has no channel.
        NotificationChannelHelper.ensureChannel(manager, NEWS_CHANNEL_ID, "news");
        NotificationCompat.Builder builder = (NotificationCompat.Builder) new NotificationCompat.Builder(context, NEWS_CHANNEL_ID).setSmallIcon(AppResources.DrawableRes.ic_notification);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // The collapsed view is a custom layout holding title, content and the flag icon instead
        // of the standard template.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), AppResources.LayoutRes.custom_notification);
        remoteViews.setTextViewText(AppResources.IdRes.tv_title, title);
        remoteViews.setTextViewText(AppResources.IdRes.tv_desc, content);
        remoteViews.setImageViewResource(AppResources.IdRes.iv_flag, idRes);
        builder.setContent(remoteViews);
        builder.setAutoCancel(true);
        //设置呼吸灯
        builder.setLights(Color.GREEN, 500, 500);
        //设置默认铃声
        if (voiceAlarm) builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        //设置默认震动
        if (vibrationAlarm) builder.setVibrate(new long[]{1000L});
        //点击跳转事件
        Intent intent = new Intent();
        intent.setClass(context, NewsDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("NEWS", newsBean);
        intent.putExtra("news_id", newsId);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("integration_location", 5);
        intent.putExtra("FROM_TYPE", 3);
        intent.putExtra("MSG_ID", messageData.get("id"));
        intent.putExtra("news_title", title);
        // Request code notificationId with FLAG_UPDATE_CURRENT keeps each message's open intent
        // separate; because the id is the message map's hashCode, two identical messages share one
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        //删除通知时发送广播
        if (extraInfo.getNewsId() != null) {
            Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
            // Only the message id travels with the delete broadcast.
            deleteIntent.putExtra("msgId", messageData.get("id"));
            // The notification id as request code gives each notification its own delete intent.
            PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, notificationId, deleteIntent, PendingIntent.FLAG_ONE_SHOT);
            builder.setDeleteIntent(deletePendingIntent);
        }
        //有图推送
        if (picture != null) {
            // Expanded view with the content, the current time text and the picture; tapping the
            // picture fires the same detail intent as tapping the notification.
            android.widget.RemoteViews rv = new android.widget.RemoteViews(context.getPackageName(), AppResources.LayoutRes.custom_notification_picture);
            rv.setTextViewText(AppResources.IdRes.mContent, content);
            rv.setTextViewText(AppResources.IdRes.mTime, StringUtils.getCurrentTimeText());
            rv.setImageViewBitmap(AppResources.IdRes.mImage, picture);
            rv.setOnClickPendingIntent(AppResources.IdRes.mImage, pendingIntent);
            rv.setImageViewResource(AppResources.IdRes.iv_flag, idRes);
            builder.setCustomBigContentView(rv);
        }
        Notification notification = builder.build();
        // Posted under the same id as its pending intents, so a repeat of an identical message
        // replaces the earlier notification instead of adding another.
        manager.notify(notificationId, notification);

        if (DeviceUtils2.isAvailable(context)) {
            // The show is reported with the message id only when DeviceUtils2.isAvailable passes.
            FirebaseStats.reportShown(context, messageData.get("id"));
        }
    }

}
