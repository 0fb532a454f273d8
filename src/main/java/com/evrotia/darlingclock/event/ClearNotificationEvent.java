package com.evrotia.darlingclock.event;

import android.service.notification.StatusBarNotification;

/**
 * Asks the notification listener service to cancel one status-bar notification.
 */
public class ClearNotificationEvent {

    /**
     * Stays null until the setter is called. The event carries nothing else.
     */
    private StatusBarNotification statusBarNotification;

    public StatusBarNotification getStatusBarNotification() {
        return statusBarNotification;
    }

    public void setStatusBarNotification(StatusBarNotification statusBarNotification) {
        this.statusBarNotification = statusBarNotification;
    }
}
