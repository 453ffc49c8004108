/*
 * Lets the code that started the build, such as DefaultPushHandler, decide how the finished
 * notification is posted.
 */
package com.lansavio.push;

import android.app.Notification;

/**
 * Receives the notification that NotificationBuilder has built.
 */
interface NotificationBuildListener {
    void onNotificationReady(Notification notification);
}
