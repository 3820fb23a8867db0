package jubilee.life.com.PushNotificationsWork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import jubilee.life.com.R;

public class NotificationHelper {

    private Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    void showNotification(String title, String message, Intent intent) {

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 235, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.u(R.drawable.logo_login);

        builder.x(title);
        builder.A(0L);

        builder.f(true);
        builder.i(pendingIntent);
        builder.k(title);

        builder.u(R.drawable.logo_login);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_app_icon);

        builder.setLargeIcon(icon);
        builder.j(message);
        builder.setVibrate(new long[]{1000, 1000});

        Notification notification = builder.b();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(235, notification);
    }

}
