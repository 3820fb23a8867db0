/*
 * Turns incoming messaging data payloads into a local notification that opens MainActivity.
 * onMessageReceived wraps the payload map under a "data" key, and handleNotificationJson unwraps
 * it, reads title and message and passes them to NotificationHelper.
 */
package jubilee.life.com.PushNotificationsWork;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import jubilee.life.com.activity.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMsgService", "Data Payload: " + remoteMessage.getData().toString());

            // Messages with an empty data map are skipped entirely, so a payload without data
            // produces nothing here; conversion failures are logged and dropped.
            try {
                JSONObject json = new JSONObject().put("data", new JSONObject(remoteMessage.getData()));
                handleNotificationJson(json);
            } catch (Exception e) {
                Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
            }
        }
    }

    private void handleNotificationJson(JSONObject json) {
        Log.e("MyFirebaseMsgService", "Notification JSON " + json.toString());

        try {
            // A payload missing title or message throws JSONException, which is logged and no
            // notification is shown; every notification opens MainActivity with no extras.
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String message = data.getString("message");

            Intent notificationIntent;
            notificationIntent = new Intent(getApplicationContext(),
                    MainActivity.class);

            NotificationHelper notificationHelper;
            notificationHelper = new NotificationHelper(getApplicationContext());
            notificationHelper.showNotification(title, message, notificationIntent);

        } catch (JSONException e) {
            Log.e("MyFirebaseMsgService", "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e("MyFirebaseMsgService", "Exception: " + e.getMessage());
        }

    }
}
