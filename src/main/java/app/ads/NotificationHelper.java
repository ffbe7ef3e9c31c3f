/*
 * Posts and removes a single ongoing notification that reopens MainActivity when tapped. Both
 * methods use the same fixed id. So cancelNotification removes whatever showNotification posted,
 * and a second showNotification replaces the first instead of adding another.
 */
package app.ads;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import solmenia.app.translatez.R;
import solmenia.app.translatez.activity.MainActivity;

public class NotificationHelper {
    private static final String CHANNEL_ID = "CHANNEL_ID";
    private static final int NOTIFICATION_ID = 1001;

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    public static void showNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on API 26 and later. On older versions
        // NotificationCompat ignores CHANNEL_ID and uses the priority set on the builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is harmless. The system keeps the
            // existing channel and any settings the user changed on it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "translatez_channel", NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("Show input on notification bar");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        RemoteViews notifyView = new RemoteViews(context.getPackageName(), R.layout.quick_open_notification);

        notifyView.setImageViewResource(R.id.btn_close, R.drawable.ic_small_icon);
        // setOngoing(true) together with setAutoCancel(false) keeps the notification in place when
        // it is tapped or swiped. It stays until cancelNotification is called.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_small_icon).setCustomContentView(notifyView)
                .setPriority(NotificationCompat.PRIORITY_LOW).setAutoCancel(false).setOngoing(true);

        Intent resultIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP delivers the intent to a MainActivity already at the top of
        // the stack instead of creating a new one. The from_notification extra marks the launch as
        // coming from this notification.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.putExtra("from_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse the same PendingIntent
        // and refresh its extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);
        if (notificationManager != null) {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
