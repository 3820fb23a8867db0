/*
 * Tests the Get Insurance product screens and the drawer's other entries. openProduct opens a
 * product from the drawer list, and next builds only the screens in GetInsuranceActivity's
 * package, so other targets are just checked by class. The tests cover the detail screen's
 * add-ons, tabs, PDF, favourite and call back, then the buy path through the CNIC, buyer and
 * beneficiary, and checkout screens to payment with the posted order. They also check that a
 * second product starts without add-ons, keeps its own age and price rules and gives no total for
 * a fractional premium. The last test covers CNIC validation and a screen destroyed while its CNIC
 * check is pending.
 */
package jubilee.life.com.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import jubilee.life.com.Harness;
import jubilee.life.com.cards.CardScreens;
import jubilee.life.com.R;
import jubilee.life.com.activity.GetInsurance.GetInsuranceActivity;
import jubilee.life.com.activity.GetInsurance.Get_Insurance_First;
import jubilee.life.com.activity.GetInsurance.Get_Insurance_Second;
import jubilee.life.com.activity.GetInsurance.Get_Insurance_Third;
import jubilee.life.com.activity.HealthCards.HealthCardFirstActivity;
import jubilee.life.com.activity.InfotainmentActivity;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityFirst;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.activity.PaymentMethodActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.fragments.info.WhyBuyFragment;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.model.NoticeInfo;
import jubilee.life.com.storage.CallbackHelper;
import server.Orders;

public class GetInsuranceTest extends Harness {

    // The signed-in main screen's drawer item Get Insurance lists the catalogue's products; picks one.
    private static GetInsuranceActivity openProduct(int index) {
        AppState.loginStatus = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> AppState.deviceId != null);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_get_insurance, 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The list rows are the product names in AppState.products order.
        assertEquals(AppState.products.get(index).name, list.getAdapter().getItem(index).toString());
        // No row view is passed; position and id are both the index.
        list.performItemClick(null, index, index);
        return next(main, GetInsuranceActivity.class);
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Screens outside GetInsuranceActivity's package, such as the card, infotainment and
        // payment screens, are only checked by class and give null.
        return type.getPackage() != GetInsuranceActivity.class.getPackage() ? null : Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * An ImageView is judged by its drawable and any other view by its background; either way the
     * result is the resource id it was created from.
     */
    private static int drawn(Activity screen, int id) {
        View view = screen.findViewById(id);
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    private static void pickBirthDate(Get_Insurance_Second form, int yearsAgo, int daysAgo) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        date.add(Calendar.DAY_OF_MONTH, -daysAgo);
        form.findViewById(R.id.dateTextView).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
        picker.findViewById(R.id.OkTextView).performClick();
    }

    @Test
    public void drawerListsTheCardsAndOpensTheChosenOneOrInfotainment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        drawer.performIdentifierAction(R.id.nav_jubilee_cards, 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 1 of the card list is the second plan's title.
        assertEquals(AppState.planList.get(1).title, list.getAdapter().getItem(1).toString());
        list.performItemClick(null, 1, 1);
        next(main, JubileeCardsActivityFirst.class);
        // The chosen row is stored as planIndex, which the card screen reads.
        assertEquals(1, AppState.planIndex);
        drawer.performIdentifierAction(R.id.nav_health_cards, 0);
        list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(AppState.healthCards.get(0).title, list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        next(main, HealthCardFirstActivity.class);
        // Health card row 0 is stored as selectedCardPosition.
        assertEquals(0, AppState.selectedCardPosition);
        drawer.performIdentifierAction(R.id.nav_infotainment, 0);
        // Infotainment opens directly, with no list.
        next(main, InfotainmentActivity.class);
    }

    @Test
    public void productShowsDetailsAddOnsTabsPdfFavouriteAndCallBack() {
        AppState.favoriteList.clear();
        // "-1" ensures that the later check on callbackNumber can only pass with the number typed
        // here.
        AppState.callbackNumber = "-1";
        GetInsuranceActivity screen = openProduct(2);
        NoticeInfo product = AppState.products.get(2);
        assertEquals("Retirement Savings Plan", text(screen, R.id.firstlayouttopHeading));
        assertEquals("PKR 1,000,000", text(screen, R.id.firstlayoutSumAssuredAmount));
        // The product shows both its sum assured and its yearly premium.
        assertEquals("PKR 30,000", text(screen, R.id.firstlayoutPremiumAmount));
        assertEquals(product.details, text(screen, R.id.productDetailsTV));
        // four add-ons: the rows show the first three
        assertEquals("Hospital Care", text(screen, R.id.thirdAddonTopHeading));
        assertEquals("PKR 3,500", text(screen, R.id.thirdAddonPremiumAmount));
        // With four add-ons, the second row of add-ons is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secondaddOnsLinearlayoutsItems).getVisibility());

        screen.findViewById(R.id.firstAddon).performClick();
        // The first tap selects the add-on, setting its shape and "1" in AppState; the second tap
        // clears it to "0".
        assertEquals(R.drawable.selected_add_shape, drawn(screen, R.id.firstAddon));
        assertEquals("1", AppState.firstAddonValue);
        screen.findViewById(R.id.firstAddon).performClick();
        assertEquals(0x7f08008f, drawn(screen, R.id.firstAddon));
        assertEquals("0", AppState.firstAddonValue);

        // The details link opens a dialog with the second add-on's texts.
        screen.findViewById(R.id.getDetailsSecond).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        View shown = details.getWindow().getDecorView();
        assertEquals("Cover for your spouse in the same plan.", text(shown, R.id.why_buyDetailsTextView));
        assertEquals("Pays the sum assured on the death of the spouse.", text(shown, R.id.things_To_noteDetailsTextView));

        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals("Why Buy", tabs.getTabAt(0).getText().toString());
        assertEquals("Things to Note", tabs.getTabAt(1).getText().toString());
        // Both tab fragments must have views before their texts are compared with the product's
        // whyBuy and thingsToNote.
        await(() -> screen.getSupportFragmentManager().getFragments().stream().filter(f -> f.getView() != null).count() == 2);
        for (Fragment tab : screen.getSupportFragmentManager().getFragments()) {
            assertEquals(tab instanceof WhyBuyFragment ? product.whyBuy : product.thingsToNote, text(tab.getView(), R.id.textView));
        }

        screen.findViewById(R.id.pdfBtn).performClick();
        Intent pdf = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(product.pdfUrl, pdf.getDataString());
        // The session extra shows that the PDF is opened as a Custom Tabs intent.
        assertTrue(pdf.hasExtra(CustomTabsIntent.EXTRA_SESSION));

        CallbackHelper store = new CallbackHelper(screen);
        screen.findViewById(R.id.add_to_favorites_imageView).performClick();
        assertEquals(R.drawable.feedback_star_pink_filled, drawn(screen, R.id.add_to_favorites_imageView));
        FavouriteItem saved = store.getFavourites(screen).get(0);
        // Type "0" marks a product here, against "1" for the Jubilee card, and value "2" matches
        // the row picked.
        assertEquals(Arrays.asList("103", "Retirement Savings Plan", "0", "2"), Arrays.asList(saved.id, saved.title, saved.type, saved.value));
        screen.findViewById(R.id.add_to_favorites_imageView).performClick();
        assertEquals(R.drawable.feedback_star_pink, drawn(screen, R.id.add_to_favorites_imageView));
        assertTrue(store.getFavourites(screen).isEmpty());

        CardScreens.requestCallBack(screen, "03211234567");
    }

    @Test
    public void buyChecksCnicTakesBuyerAndBeneficiaryPlacesTheOrderAndOpensPayment() {
        // Product 0 is opened and its first add-on chosen before buying.
        GetInsuranceActivity product = openProduct(0);
        product.findViewById(R.id.firstAddon).performClick();
        product.findViewById(R.id.buyNowBtn).performClick();

        Get_Insurance_First first = next(product, Get_Insurance_First.class);
        awaitServedPicture(first.findViewById(R.id.productImageView));
        EditText cnic = first.findViewById(R.id.CNICEditText);
        for (char digit : "3520212345671".toCharArray()) cnic.append(String.valueOf(digit));
        // The typed 13 digits are shown with dashes after the fifth and the twelfth.
        assertEquals("35202-1234567-1", cnic.getText().toString());
        first.findViewById(R.id.continueBTN).performClick();

        Get_Insurance_Second second = next(first, Get_Insurance_Second.class);
        assertEquals("Family Protection Plan", text(second, R.id.mainTextView));
        // PKR 13,500 is the total with the chosen add-on's PKR 1,500 included, as the checkout
        // lines below show.
        assertEquals("PKR 13,500", text(second, R.id.priceTextView));
        int[] fields = {R.id.nameEditText, R.id.emailEditText, R.id.phoneEditText, R.id.cityEditText,
                R.id.residentialAddressEditText, R.id.ben_NameEditText, R.id.ben_CNICEditText, R.id.ben_PhoneEditText};
        String[] typed = {"Bilal Ahmed", "bilal@mail.example", "03001112223", "Lahore", "12 Mall Road",
                "Sana Bilal", "35202-7654321-3", "03004445556"};
        for (int i = 0; i < fields.length; i++) ((EditText) second.findViewById(fields[i])).setText(typed[i]);
        pickBirthDate(second, 30, 0);
        String birthDate = AppState.dateOfBirth;
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the listener gets the chosen row's view
        ((Spinner) second.findViewById(R.id.selectRelationSpinner)).setSelection(1);
        // The relation is set by the spinner's listener, so the test waits for it.
        await(() -> "Spouse".equals(AppState.beneficiaryRelation));
        // All four boxes are ticked before continue.
        for (int box : new int[]{R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4}) {
            ((CheckBox) second.findViewById(box)).setChecked(true);
        }
        second.findViewById(R.id.continueBTN).performClick();

        Get_Insurance_Third third = next(second, Get_Insurance_Third.class);
        assertEquals("Family Protection Plan", text(third, R.id.firstlayouttopHeading));
        assertEquals("Accidental Death - PKR 1,500", text(third, R.id.firstAddonSelected));
        // Only the chosen add-on is listed; the second line is hidden.
        assertEquals(View.GONE, third.findViewById(R.id.secondAddonSelected).getVisibility());
        assertEquals("PKR 13,500", text(third, R.id.totalAmount));
        CardScreens.assertSlowOrderPostedOnce(third);
        third.findViewById(R.id.checkoutBtn).performClick();

        next(third, PaymentMethodActivity.class);
        // Get Insurance orders use channel "0"; the amount holds the total as bare digits.
        assertEquals("0", AppState.paymentChannel);
        assertEquals("13500", AppState.amount);
        Map<String, String> order = Orders.orders.get(AppState.orderId);
        String[] keys = {"P_ID", "ytxyas", "vxiccc", "exytu", "rjky", "cell_number", "city", "mnbhy", "amount",
                "beneficiary_name", "beneficiary_cnic", "beneficiary_relationship", "sub_product_code_2", "sub_product_code_3"};
        // The beneficiary CNIC typed with dashes is posted as bare digits. sub_product_code_2 is
        // "1" with the first add-on chosen, and sub_product_code_3 stays "0".
        String[] sent = {"101", "Bilal Ahmed", "3520212345671", birthDate, "bilal@mail.example", "03001112223", "Lahore",
                "12 Mall Road", "13500", "Sana Bilal", "3520276543213", "Spouse", "1", "0"};
        for (int i = 0; i < keys.length; i++) assertEquals(keys[i], sent[i], order.get(keys[i]));

        // the same CNIC cannot buy this type again
        first.findViewById(R.id.continueBTN).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("This policy is already registered with this CNIC number",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    public void anotherProductStartsWithoutAddOnsAndItsOwnRulesHold() {
        // two saved entries of one product: the star removes both
        FavouriteItem saved = new FavouriteItem();
        saved.id = "102";
        saved.type = "0";
        saved.value = "1";
        // The same entry is listed twice, under id "102" and value "1", which match product 1.
        AppState.favoriteList = new ArrayList<>(Arrays.asList(saved, saved));

        // An add-on is chosen on product 0 before product 1 is opened; the form below must still
        // price product 1 at its premium alone.
        openProduct(0).findViewById(R.id.firstAddon).performClick();
        GetInsuranceActivity other = openProduct(1);
        assertEquals(View.GONE, other.findViewById(R.id.pdfBtn).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.secondaddOnsLinearlayoutsItems).getVisibility());
        // The star starts filled because the favourites already hold this product.
        assertEquals(R.drawable.feedback_star_pink_filled, drawn(other, R.id.add_to_favorites_imageView));
        other.findViewById(R.id.add_to_favorites_imageView).performClick();
        // One tap removes both copies of the entry.
        assertTrue(AppState.favoriteList.isEmpty());

        // the call back on the CNIC screen posts the number
        other.findViewById(R.id.buyNowBtn).performClick();
        // The CNIC screen is in the same package, so next builds it and the call back runs on it.
        CardScreens.requestCallBack(next(other, Get_Insurance_First.class), "03331234567");

        // the form's price holds this product's premium only; age 18-55 by completed years + 1
        Get_Insurance_Second form = Robolectric.buildActivity(Get_Insurance_Second.class).setup().get();
        assertEquals("PKR 20,000", text(form, R.id.priceTextView));
        // 17 completed years 14 days ago count as 18, so the caution is hidden and continue is
        // enabled; 55 then count as 56, above the limit.
        pickBirthDate(form, 17, 14);
        assertEquals(View.GONE, form.findViewById(R.id.ageCaution).getVisibility());
        assertTrue(form.findViewById(R.id.continueBTN).isEnabled());
        pickBirthDate(form, 55, 14);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ageCaution).getVisibility());
        assertFalse(form.findViewById(R.id.continueBTN).isEnabled());

        // a price that is no whole number gives no total, so nothing stale can be posted
        String premium = AppState.products.get(1).premium;
        // The premium is changed in the shared AppState.products and put back in finally, so later
        // tests see the catalogue value.
        AppState.products.get(1).premium = "20,000.50";
        try {
            assertFalse(Robolectric.buildActivity(Get_Insurance_Third.class).setup().get().findViewById(R.id.checkoutBtn).isEnabled());
        } finally {
            AppState.products.get(1).premium = premium;
        }
    }

    @Test
    public void cnicNeedsThirteenDigitsAndAScreenLeftMeanwhileIgnoresTheAnswer() {
        GetInsuranceActivity product = openProduct(0);
        product.findViewById(R.id.buyNowBtn).performClick();
        await(() -> shadowOf(product).peekNextStartedActivity() != null);
        // The controller is kept so the screen's lifecycle can be driven while its request is
        // pending.
        ActivityController<Get_Insurance_First> controller =
                Robolectric.buildActivity(Get_Insurance_First.class, shadowOf(product).getNextStartedActivity()).setup();
        Get_Insurance_First first = controller.get();
        EditText cnic = first.findViewById(R.id.CNICEditText);
        // Twelve digits and a dash fail the 13-digit check before any request is made.
        cnic.setText("352021234567-");
        first.findViewById(R.id.continueBTN).performClick();
        assertEquals("Invalid CNIC number", ShadowToast.getTextOfLatestToast());

        cnic.setText("3520299999991");
        // leaveWhileAsking, from Harness, gets the tap, a teardown through pause, stop and
        // destroy, and the request name CheckCNIC. Afterwards the destroyed screen must have
        // started nothing.
        leaveWhileAsking(() -> first.findViewById(R.id.continueBTN).performClick(),
                () -> controller.pause().stop().destroy(), "CheckCNIC");
        assertNull(shadowOf(first).getNextStartedActivity());
    }
}
