/*
 * Builds and posts one local notification for a title and message, with a tap action that launches
 * the given intent. On Android 8 and later the "notices" channel is created right before posting,
 * so callers need nothing beyond a Context.
 */
package jubilee.life.com.PushNotificationsWork;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import jubilee.life.com.R;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    void showNotification(String title, String message, Intent intent) {

        // The fixed request code 235 with FLAG_UPDATE_CURRENT reuses one pending intent and
        // replaces its extras with those of the newest intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 235, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Android 8 and later show a notice only through a channel.
        builder.setChannelId("notices");

        builder.setSmallIcon(R.drawable.logo_login);

        builder.setTicker(title);
        builder.setWhen(0L);

        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(title);

        builder.setSmallIcon(R.drawable.logo_login);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_app_icon);

        builder.setLargeIcon(icon);
        builder.setContentText(message);
        // Waits 1000 ms, then vibrates for 1000 ms.
        builder.setVibrate(new long[]{1000, 1000});

        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves it unchanged, so this can run on
            // every notification.
            notificationManager.createNotificationChannel(new NotificationChannel("notices", context.getString(R.string.notices_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The fixed id 235 means each new notification replaces the one still shown instead of
        // stacking.
        notificationManager.notify(235, notification);
    }

}
