/*
 * Plain holder for one notification shown on the lock screen: its source package, title, content,
 * time, icon and id, plus the StatusBarNotification and PendingIntent it came with. Fields are
 * only read and written through accessors, with no logic between them.
 */
package com.evrotia.darlingclock.bean;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.service.notification.StatusBarNotification;

/**
 * <br>类描述: 解锁通知bean
 */
public class LockerNotificationBean {
    private String packageName;
    private String title;
    /**
     * The platform notification object, kept as given; fields copied out of it live separately in
     * the other members.
     */
    private StatusBarNotification statusBarNotification;
    /**
     * Kept alongside the other fields, and returned unchanged by getPendingIntent.
     */
    private PendingIntent pendingIntent;
    private String content;
    private long time;
    /**
     * Has a setter but no getter, and toString leaves it out.
     */
    private Bitmap icon;
    private long notificationId;

    public LockerNotificationBean() {
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setStatusBarNotification(StatusBarNotification notification) {
        this.statusBarNotification = notification;
    }

    public StatusBarNotification getStatusBarNotification() {
        return statusBarNotification;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationid) {
        this.notificationId = notificationid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packagename) {
        this.packageName = packagename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String mContent) {
        this.content = mContent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Lists package, title, content, time, id and pending intent; the icon and the
     * StatusBarNotification are omitted.
     */
    @Override
    public String toString() {
        return "LockerNotificationBean{" + "mPackageName='" + packageName + '\'' + ", mTitle='"
                + title + '\'' + ", mContent='" + content + '\'' + ", mTime='" + time + '\''
                + ", mID=" + notificationId + ", mPending=" + pendingIntent + '}';
    }
}
