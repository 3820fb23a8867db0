/*
 * Drives the payment flow on Robolectric. PaymentMethodActivity checks a method choice and a
 * connection, then either completes a cash order against the server's Orders map or opens
 * Payment_WebView, whose page reports its outcome as a JSON console message that the activity
 * turns into a dialog. Thank_You then words its text by paymentChannel. Each test starts from
 * order 77 and the buyer fields placed in AppState by anOrderWasPlaced.
 */
package jubilee.life.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.activity.PaymentMethodActivity;
import jubilee.life.com.activity.Thank_You;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import server.Orders;

public class PaymentTest extends Harness {

    /**
     * Runs after Harness's set-up; the empty map for order 77 is where the server records fields
     * such as order_status.
     */
    @Before
    public void anOrderWasPlaced() {
        Orders.orders.put("77", new HashMap<>());
        AppState.orderId = "77";
        AppState.paymentChannel = "1";
        AppState.productName = "Gold Card";
        AppState.email = "buyer@mail.example";
        AppState.phoneNumber = "03001234567";
        AppState.amount = "2500";
    }

    /**
     * A radio id of 0 presses checkout with no method chosen.
     */
    private static PaymentMethodActivity choose(int radio) {
        PaymentMethodActivity screen = Robolectric.buildActivity(PaymentMethodActivity.class).setup().get();
        if (radio != 0) ((RadioButton) screen.findViewById(radio)).setChecked(true);
        screen.findViewById(R.id.checkOutButton).performClick();
        return screen;
    }

    private static Payment_WebView page(int method) {
        // Set before the activity is built because the page reads it during set-up; the tests
        // below use 3 for the card page, 4 after the easypay choice and 5 for renewal.
        AppState.paymentMethod = method;
        return Robolectric.buildActivity(Payment_WebView.class).setup().get();
    }

    private static void pageSays(Payment_WebView page, String message) {
        // Calls the web view's WebChromeClient directly, as the page would by logging to the
        // console, without loading any page.
        WebView web = page.findViewById(R.id.pdwebView);
        shadowOf(web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage(message, "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    @Test
    public void choosingAMethodClearsTheOthersAndCheckoutNeedsOneAndAConnection() {
        PaymentMethodActivity screen = choose(0);
        assertEquals("Select payment method", ShadowToast.getTextOfLatestToast());

        ((RadioButton) screen.findViewById(R.id.CODRadioButton)).setChecked(true);
        ((RadioButton) screen.findViewById(R.id.easypayRadioButton)).setChecked(true);
        // Checking one radio unticks the other, so the buttons act as one group.
        assertFalse(((RadioButton) screen.findViewById(R.id.CODRadioButton)).isChecked());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; the toast and the absence of a started
        // activity show that checkout stops there.
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.checkOutButton).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void cashOnDeliveryCompletesTheOrderThenThanks() {
        PaymentMethodActivity screen = choose(R.id.CODRadioButton);
        // orderResponse becoming "77" marks the server's reply; only then is order_status read.
        await(() -> "77".equals(AppState.orderResponse));
        assertEquals("complete", Orders.orders.get("77").get("order_status"));
        // Peeking keeps the intent in place for getNextStartedActivity on the next line.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Thank_You.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void easypaisaPostsTheBuyersDataAndAPaidPageOpensThanks() {
        PaymentMethodActivity screen = choose(R.id.easypayRadioButton);
        assertEquals(Payment_WebView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Payment_WebView page = page(4);
        // The URL carries the buyer fields as a raw query, while postData holds them form-encoded,
        // so @ becomes %40.
        assertTrue(page.url.contains("ep.php?email=buyer@mail.example&phone=03001234567&amount=2500"));
        assertEquals("email=buyer%40mail.example&phone=03001234567&amount=2500", page.postData);

        // Status "1" with the order id means paid; the dialog's positive button then finishes the
        // page and starts Thank_You.
        pageSays(page, "{\"status\":\"1\",\"id\":\"77\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(page::isFinishing);
        assertEquals(Thank_You.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnpaidCardPageSaysSoAndRetryCloses() {
        Payment_WebView page = page(3);
        // The card page is baseUrl, then cardPaymentPath, then the order id "77".
        assertEquals(ApiUrls.baseUrl + ApiUrls.cardPaymentPath + "77",
                shadowOf((WebView) page.findViewById(R.id.pdwebView)).getLastLoadedUrl());
        // Status "0" gives the failure dialog, and its button only closes the page.
        pageSays(page, "{\"status\":\"0\",\"message\":\"Payment not completed\"}");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to place order please try again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(page::isFinishing);
    }

    @Test
    public void renewalOpensTheRenewalPageWithTheWholeAmount() {
        Payment_WebView.policyNumber = "1001234567";
        Payment_WebView.amount = "12,345.60";
        Payment_WebView page = page(5);
        // "12,345.60" reaches the URL as 12345: the comma and the fraction are dropped.
        assertEquals(ApiUrls.renewalPaymentUrl + "1001234567&amount=12345",
                shadowOf((WebView) page.findViewById(R.id.pdwebView)).getLastLoadedUrl());
    }

    @Test
    public void thankYouNamesTheCardOrderOrPromisesACallAndGoesHome() {
        Thank_You thanks = Robolectric.buildActivity(Thank_You.class).setup().get();
        String text = ((TextView) thanks.findViewById(R.id.detailedTextview)).getText().toString();
        // With paymentChannel "1" the text names the product and ends with "LFA-" followed by the
        // order id.
        assertTrue(text, text.startsWith("Your order for Gold Card has been processed") && text.endsWith("LFA-77."));

        AppState.paymentChannel = "0";
        thanks = Robolectric.buildActivity(Thank_You.class).setup().get();
        text = ((TextView) thanks.findViewById(R.id.detailedTextview)).getText().toString();
        // Channel "0" gives the call-back wording with the plain order id.
        assertTrue(text, text.contains("Our representative will call you shortly. Your order id is 77"));

        thanks.findViewById(R.id.go_homeBtn).performClick();
        Intent home = shadowOf(thanks).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TOP lets the home screen close the screens stacked above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
