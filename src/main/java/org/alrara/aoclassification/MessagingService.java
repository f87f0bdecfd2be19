/*
 * Receives Firebase Cloud Messaging messages and logs their sender and data payload. When a
 * message has a notification payload, it shows that payload as a high-priority system
 * notification. Tapping it opens MainActivity with navigationType and navigationId taken from the
 * data payload. Every notification uses id 0, so a newer one replaces the one still shown.
 */
package org.alrara.aoclassification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.activeandroid.util.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.alrara.aoclassification.ui.MainActivity;

public class MessagingService extends FirebaseMessagingService {

    private static final String TAG = "Messaging";

    /**
     * Used both to create the channel on Android O and later and to tag each notification built.
     */
    private static final String DEFAULT_NOTIFICATION_CHANNEL = "AO_DEFAULT_CHANNEL";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            createNotification(remoteMessage.getNotification(), remoteMessage.getData());
        }
    }

    private void createNotification(RemoteMessage.Notification notificationPayload, Map<String, String> data) {

        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed and it gets
        // this intent, instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Map.get gives null for a missing key, so either extra is null when the data payload
        // lacks it.
        intent.putExtra("navigationType", data.get("navigationType"));
        intent.putExtra("navigationId", data.get("navigationId"));
        // Request code 0 is shared by every call, so FLAG_UPDATE_CURRENT puts this message's extras
        // into a pending intent not yet used; FLAG_ONE_SHOT lets the intent fire once, and
        // FLAG_IMMUTABLE keeps its extras from being filled in by others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from O; on older versions NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = ApiHelper.createNotificationChannel(
                    DEFAULT_NOTIFICATION_CHANNEL,
                    getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);

            if (notificationManager != null) {
                // Repeating this with the same id for each message keeps one channel; an existing
                // channel's importance is not changed.
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // setPriority controls heads-up display before O; from O on, the channel's IMPORTANCE_HIGH
        // does.
        Notification notification = new NotificationCompat.Builder(this, DEFAULT_NOTIFICATION_CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_icon)
                .setContentTitle(notificationPayload.getTitle())
                .setContentText(notificationPayload.getBody())
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setChannelId(DEFAULT_NOTIFICATION_CHANNEL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .build();

        if (notificationManager != null && notification != null) {
            // Fixed id 0 makes each new notification replace the previous one.
            notificationManager.notify(0 /* ID of notification */, notification);
        }
    }
}
