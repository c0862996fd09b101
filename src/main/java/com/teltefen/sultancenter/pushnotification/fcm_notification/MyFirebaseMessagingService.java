/*
 * Turns incoming Firebase messages into system notifications that open MainActivity when tapped.
 * The message text comes from the "message" field of the data payload, or from the body of the
 * notification payload. showNotification builds the notification and registers a default channel
 * on Android O and later. It puts the app name and text into a custom layout and posts it under an
 * id taken from the current time.
 */
package com.teltefen.sultancenter.pushnotification.fcm_notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.teltefen.sultancenter.MainActivity;
import com.teltefen.sultancenter.R;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the id of the most recent notification and is overwritten on every post, so the
     * starting value is only a default.
     */
    private static int lastNotificationId = 9001;

    /**
     * Adds no token handling beyond the superclass.
     */
    @Override
    public void onNewToken(String string) {
        super.onNewToken(string);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Keys missing from the data map come through as null, so showNotification can receive a
        // null body.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> data = remoteMessage.getData();
            showNotification(data.get("message"), data.get("image"), data.get("product_id"));
        }


        // This check runs independently of the data-payload check above, so it posts its own
        // notification whenever a notification payload is present.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getBody(), remoteMessage.getData().get("image"), remoteMessage.getData().get("product_id"));
        }
    }

    private void showNotification(String body, String image, String productId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and an identical intent make every notification share one PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes it in place; FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's default title and text are set as well, even though the custom layout
        // below replaces the visible content.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.main_launcher)
                .setContentTitle(getResources().getString(R.string.app_name_new_))
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26, and creating a channel whose id already
        // exists does not create a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            assert notificationManager != null;
            notificationManager.createNotificationChannel(channel);
        }

        // The custom layout shows the launcher icon, the app name and the message body in place of
        // the standard notification content.
        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.push_notify_view);

        notificationView.setImageViewResource(R.id.image, R.drawable.main_launcher);
        notificationView.setTextViewText(R.id.title,getResources().getString(R.string.app_name_new_));
        notificationView.setTextViewText(R.id.text, body);
        notificationBuilder.setContent(notificationView);

        assert notificationManager != null;
        // The id is seconds since the epoch modulo Integer.MAX_VALUE; for example,
        // 1,700,000,000,123 ms becomes 1,700,000,000. Two notifications posted in the same second
        // therefore share an id, and the later one replaces the earlier.
        lastNotificationId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
        notificationManager.notify(lastNotificationId, notificationBuilder.build());
    }

}
