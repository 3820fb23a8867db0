/*
 * Checks that MyFirebaseMessagingService turns a data-only message into exactly one posted
 * notification. The message carries title and message entries, is passed to onMessageReceived on a
 * service that Robolectric has created, and is then read back through the shadowed
 * NotificationManager. The checks cover the channel and its name, the title and text, and the
 * activity that the notification's content intent starts.
 */
package jubilee.life.com.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import jubilee.life.com.Harness;
import jubilee.life.com.PushNotificationsWork.MyFirebaseMessagingService;
import jubilee.life.com.activity.MainActivity;

public class PushMessageTest extends Harness {

    @Test
    public void dataMessagePostsANotificationThatOpensMainActivity() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Premium received");
        data.put("message", "Thank you, your premium of Rs. 12,000 = paid in full.");
        // The service is built and created by Robolectric, so its context is the test application
        // and its notifications reach the shadowed manager.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Only the data map is set; there is no notification payload, so whatever is posted comes
        // from the service's own handling of the data.
        service.onMessageReceived(new RemoteMessage.Builder("jubilee@fcm.googleapis.com").setData(data).build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("notices", notification.getChannelId()); // Android 8 and later drop a notice without a channel
        // The channel must exist by this point, with its user-visible name, or
        // getNotificationChannel would return null.
        assertEquals("Notifications", manager.getNotificationChannel("notices").getName().toString());
        assertEquals("Premium received", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(data.get("message"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The pending intent's saved intent shows which screen a tap on the notification opens.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
