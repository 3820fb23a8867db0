/*
 * Shared Robolectric steps for the card purchase tests, built on Harness and its await polling. A
 * flow starts with openFromDrawer, which opens the main screen and taps an entry in a drawer list.
 * next then checks each started intent and builds the screen from it, so every later step works on
 * the activity that next returned. The helpers read and write the process-wide AppState and
 * StubServer's routes, Orders and Device records, so each step depends on what earlier steps left
 * there. checkOut runs the slow-order check before it taps through to payment.
 */
package jubilee.life.com.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.activity.PaymentMethodActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.info.WhyBuyFragment;
import server.Device;
import server.Orders;
import server.StubServer;

// Steps the card tests share: the drawer's lists, the next screen, the date, the tabs, the checkout,
// the order, the taken CNIC and the call back.
public abstract class CardScreens extends Harness {


    // The signed-in main screen's drawer item lists the catalogue's cards; picks one.
    static <T extends Activity> T openFromDrawer(int item, int index, Class<T> type) {
        // loginStatus is set before the activity is built, so MainActivity's setup already sees
        // it.
        AppState.loginStatus = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is tapped only once the device id has arrived; the test waits for it rather
        // than assuming setup set it.
        await(() -> AppState.deviceId != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The drawer action is expected to show an AlertDialog list, taken here as the latest
        // dialog.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view from the adapter is passed, so a click listener that reads the view
        // finds one; index serves as both position and id.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return next(main, type);
    }

    /**
     * Polls until a started intent shows, consumes it, checks its target class, then builds that
     * screen through setup with the same intent so its extras reach it. PaymentMethodActivity is
     * only checked and never built, so for it the result is null.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return type == PaymentMethodActivity.class ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads from the decor view, so any view in the window can be found by id.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void type(Activity screen, int id, String typed) {
        ((EditText) screen.findViewById(id)).setText(typed);
    }

    // The date of birth yearsAgo years and daysAgo days before today, picked in the dialog.
    static void pickBirthDate(Activity screen, int yearsAgo, int daysAgo) {
        // Years are taken off first, then days: with yearsAgo 17 and daysAgo 14 the last birthday
        // was two weeks ago, so the completed years equal yearsAgo.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        screen.findViewById(R.id.dateTextView).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // The picker value is only set above; the OK tap is the step the screen is expected to act
        // on.
        picker.findViewById(R.id.OkTextView).performClick();
    }

    // The checkout screen shows the card and its price twice; its button opens the payment screen.
    static void checkOut(Activity form, Class<? extends Activity> type, String title, String price) {
        Activity checkout = next(form, type);
        assertEquals(title, text(checkout, R.id.firstlayouttopHeading));
        assertEquals(price, text(checkout, R.id.sumAssuredAmount));
        assertEquals(price, text(checkout, R.id.totalAmount));
        // The slow-order check taps the checkout button once itself; the tap below follows it, and
        // next then expects the payment screen.
        assertSlowOrderPostedOnce(checkout);
        checkout.findViewById(R.id.checkoutBtn).performClick();
        next(checkout, PaymentMethodActivity.class);
    }

    // A shop slower than the app's 2.5 s wait gets the checkout's order POST once: no retry resends it.
    public static void assertSlowOrderPostedOnce(Activity checkout) {
        // Counts arrivals at the route; it is atomic because the route runs off the test thread.
        AtomicInteger posts = new AtomicInteger();
        // The current route is kept so the wrapper can hand each request on to it and so it can be
        // put back afterwards.
        StubServer.Route place = StubServer.routes.get("placeorder");
        StubServer.routes.put("placeorder", request -> {
            posts.incrementAndGet();
            // 3000 ms is longer than the 2.5 s wait, so a resend after a timeout would show up as
            // a second count.
            Thread.sleep(3000);
            return place.answer(request);
        });
        checkout.findViewById(R.id.checkoutBtn).performClick();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The route is restored before the count is asserted, so a failing count does not leave
        // the slow route for later tests.
        StubServer.routes.put("placeorder", place);
        assertEquals(1, posts.get());
    }

    // The order the shop holds, field by field as the card forms post it.
    static void assertOrder(String... sent) {
        // The order is looked up by the id the app stored in AppState. sent must hold at least ten
        // values, lined up index by index with keys; each key is the failure message, so a
        // mismatch names its field.
        Map<String, String> order = Orders.orders.get(AppState.orderId);
        String[] keys = {"P_ID", "ytxyas", "vxiccc", "exytu", "rjky", "cell_number", "city", "mnbhy", "amount", "AgentCode"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], sent[i], order.get(keys[i]));
    }

    // The same CNIC cannot buy the card again: the card screen says so and opens nothing.
    static void assertCnicTaken(Activity card) {
        card.findViewById(R.id.buyNowBtn).performClick();
        // The CNIC check answers asynchronously, so the test waits until an AlertDialog is
        // actually showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This policy is already registered with this CNIC number", latestDialogMessage());
        // getNextStartedActivity consumes the queue, so null here means the tap started nothing.
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    static String latestDialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    // The Why Buy and Things to Note tabs' texts.
    static void assertTabs(AppCompatActivity screen, String whyBuy, String note) {
        // Both tab fragments must have views before their texts can be read. Each fragment is then
        // judged by type: WhyBuyFragment must show whyBuy and any other fragment must show note.
        await(() -> screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count() == 2);
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof WhyBuyFragment ? whyBuy : note, text(tab.getView(), R.id.textView));
        }
    }

    // "Request a call back": the popup posts the number, which the server takes.
    public static void requestCallBack(Activity screen, String number) {
        // The toast history is cleared so that the awaited success toast cannot be an older one.
        ShadowToast.reset();
        screen.findViewById(R.id.requestTV).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.numberEditText)).setText(number);
        popup.findViewById(R.id.callbackBtn).performClick();
        await(() -> "Your request has been forwarded successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the popup must be closed, the number kept in AppState and the
        // number recorded by Device.
        assertFalse(popup.isShowing());
        assertEquals(number, AppState.callbackNumber);
        assertTrue(Device.callbacks.contains(number));
    }
}
