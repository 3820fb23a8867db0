/*
 * Runs the call-back popup on the first and second screens of both card kinds. For each screen,
 * requestCallBack from CardScreens sends a number, then the popup is opened again to check that it
 * still holds that number and that it refuses one of the wrong length while staying open.
 */
package jubilee.life.com.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jubilee.life.com.R;
import jubilee.life.com.activity.HealthCards.HealthCardFirstActivity;
import jubilee.life.com.activity.HealthCards.HealthCardSecondActivity;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityFirst;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivitySecond;
import jubilee.life.com.common.AppState;
import jubilee.life.com.common.Catalogue;

public class CallBackTest extends CardScreens {

    @Test
    public void eachCardsFirstAndSecondScreenPostsTheCallBackNumber() {
        // The card screens read the catalogue lists, so those are loaded first; the AppState
        // values below are what every screen starts from.
        Catalogue.load(RuntimeEnvironment.getApplication());
        AppState.planIndex = 0;
        AppState.selectedCardPosition = 0;
        AppState.sumAssured = "3,000";
        Class<?>[] screens = {JubileeCardsActivityFirst.class, JubileeCardsActivitySecond.class,
                HealthCardFirstActivity.class, HealthCardSecondActivity.class};
        // Each screen gets its own number, so the number found in a popup can come only from that
        // screen's request.
        String[] numbers = {"03001110001", "03001110002", "03001110003", "03001110004"};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            requestCallBack(screen, numbers[i]);

            // the popup keeps the last number; one not 11 long is refused
            screen.findViewById(R.id.requestTV).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            EditText number = popup.findViewById(R.id.numberEditText);
            assertEquals(numbers[i], number.getText().toString());
            // "0300111" has 7 digits, not 11, so the popup shows a toast and stays open.
            number.setText("0300111");
            popup.findViewById(R.id.callbackBtn).performClick();
            assertEquals("Invalid Number", ShadowToast.getTextOfLatestToast());
            assertTrue(popup.isShowing());
        }
    }
}
