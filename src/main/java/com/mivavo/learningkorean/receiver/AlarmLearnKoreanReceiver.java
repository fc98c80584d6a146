/*
 * Builds and posts the daily learning notification when the alarm broadcast arrives. On API 26 and
 * up a channel is needed; creating one with an id that already exists does not reset the user's
 * settings for it.
 */
package com.mivavo.learningkorean.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.SplashActivity;

/**
 * Fired by the daily alarm (Util.setAlarmLearnDaily): a notification that asks the user to learn;
 * its tap starts the app.
 */
public class AlarmLearnKoreanReceiver extends BroadcastReceiver {
    /**
     * A fixed id, so each new reminder replaces the one still shown; AlarmReceiver uses 2.
     */
    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "learn_daily";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent start = new Intent(context, SplashActivity.class);
        // Needed to start an activity from a receiver's context, which has no task of its own.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Auto-cancel removes the notification once tapped; newer Android versions require a
        // mutability flag such as FLAG_IMMUTABLE on a PendingIntent.
        builder.setSmallIcon(com.mivavo.library.R.drawable.ic_star_on)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.learn_daily_reminder))
                .setContentIntent(PendingIntent.getActivity(context, 0, start, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
