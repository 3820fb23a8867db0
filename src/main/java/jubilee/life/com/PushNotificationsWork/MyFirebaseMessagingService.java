package jubilee.life.com.PushNotificationsWork;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import h.a.b_2;
import h.a.c_2;

import jubilee.life.com.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Check if message contains a data payload.
        if (remoteMessage.d().size() > 0) {
            Log.e("MyFirebaseMsgService", "Data Payload: " + remoteMessage.d().toString());

            try {
                c_2 json = new c_2(remoteMessage.d().toString());
                handleNotificationJson(json);
            } catch (Exception e) {
                Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotificationJson(c_2 json) {
        Log.e("MyFirebaseMsgService", "Notification JSON " + json.toString());

        try {
            c_2 data = json.d("data");
            String title = data.f("title");
            String message = data.f("message");

            Intent notificationIntent;
            notificationIntent = new Intent(getApplicationContext(),
                    MainActivity.class);

            NotificationHelper notificationHelper;
            notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showNotification(title, message, notificationIntent);

        } catch (b_2 e) {
            Log.e("MyFirebaseMsgService", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
        }

    }
}
