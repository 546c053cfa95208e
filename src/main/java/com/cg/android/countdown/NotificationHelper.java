/*
 * Shows and hides one ongoing status-bar notification whose title, text and icon come from static
 * fields. The setters change that shared state, and showNotification builds from it, so a setter
 * must be called before the next show for its value to appear. Tapping the notification brings
 * CountdownActivity forward as a launcher-style start.
 */
package com.cg.android.countdown;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * One fixed id, so each show replaces the same notification and hide removes it.
     */
    private static final int NOTIFICATION_ID = 1;
    private static String title = "Elrario Example", content = "Discovery";
    /**
     * textChanged makes the next show add a ticker once; recording chooses between the two icons.
     */
    private static boolean textChanged, recording;

    public static void setRecording(boolean recording) {
        NotificationHelper.recording = recording;
    }

    public static void setTitle(String title) {
        NotificationHelper.title = title;
        textChanged = true;
    }

    public static void setContent(String content) {
        NotificationHelper.content = content;
        textChanged = true;
    }

    /**
     * Trigger a notification
     *
     * @param context
     */
    public static void showNotification(Context context) {

        Intent notificationIntent = new Intent(context, CountdownActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates any matching pending intent
        // instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(false)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setSmallIcon(recording ? android.R.drawable.presence_audio_online : android.R.drawable.ic_btn_speak_now)
                .setContentIntent(pendingIntent);

        // The ticker is added only on the first show after a title or content change, and the flag
        // is then cleared.
        if (textChanged) {
            textChanged = false;
            builder.setTicker(title + " - " + content);
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Hide a notification (cancel)
     *
     * @param context
     */
    public static void hideNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }
}
