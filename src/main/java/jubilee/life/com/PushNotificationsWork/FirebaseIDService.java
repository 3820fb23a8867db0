/*
 * Receives new messaging registration tokens and only hands them to the base class, storing
 * nothing.
 */
package jubilee.life.com.PushNotificationsWork;

import com.google.firebase.messaging.FirebaseMessagingService;

public class FirebaseIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
}
