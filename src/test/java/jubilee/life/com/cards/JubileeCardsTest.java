/*
 * Drives the Jubilee card screens. The first test opens row 0 from the drawer and checks the
 * detail, tabs, picture and PDF intent. It toggles the favourite star and checks what is stored,
 * then buys through the buyer form and checkout to payment and finally expects the same CNIC to be
 * refused. The second loads the catalogue, builds the screen for the second card directly and
 * checks the age limits, the empty-field toast and the form's price for that card.
 */
package jubilee.life.com.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import jubilee.life.com.R;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityFirst;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivitySecond;
import jubilee.life.com.activity.JubileeCards.JubileeCardsActivityThird;
import jubilee.life.com.common.AppState;
import jubilee.life.com.common.Catalogue;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.model.PolicyPlan;
import jubilee.life.com.storage.CallbackHelper;

public class JubileeCardsTest extends CardScreens {

    /**
     * Gives the resource id the star's drawable was created from, which tells the filled star from
     * the outline.
     */
    private static int star(JubileeCardsActivityFirst card) {
        return shadowOf(((ImageView) card.findViewById(R.id.add_to_favorites_imageView)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cardDetailThenCnicCheckBuyerFormAndCheckoutOpenPayment() {
        // Favourites are cleared, so the first saved entry can only be this card.
        AppState.favoriteList.clear();
        JubileeCardsActivityFirst card = openFromDrawer(R.id.nav_jubilee_cards, 0, JubileeCardsActivityFirst.class);
        PolicyPlan plan = AppState.planList.get(0);
        assertEquals("Jubilee Life Card", text(card, R.id.firstlayouttopHeading));
        // The sum assured is fixed for this card, whereas health cards show a price only after a
        // date is picked.
        assertEquals("PKR 300,000", text(card, R.id.firstlayoutSumAssuredAmount));
        assertEquals(plan.details, text(card, R.id.productDetailsTV));
        assertTabs(card, plan.message, plan.note);
        awaitServedPicture(card.findViewById(R.id.cardImageView));

        card.findViewById(R.id.pdfBtn).performClick();
        Intent pdf = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals(plan.pdfUrl, pdf.getDataString());

        // The stored favourites are read through CallbackHelper, apart from the screen's own
        // state.
        CallbackHelper store = new CallbackHelper(card);
        card.findViewById(R.id.add_to_favorites_imageView).performClick();
        assertEquals(R.drawable.feedback_star_pink_filled, star(card));
        FavouriteItem saved = store.getFavourites(card).get(0);
        // Fields are stored as strings; the value "0" matches row 0 picked from the drawer.
        assertEquals(Arrays.asList("201", "Jubilee Life Card", "1", "0"), Arrays.asList(saved.id, saved.title, saved.type, saved.value));
        // A second tap removes the entry and brings back the outline star.
        card.findViewById(R.id.add_to_favorites_imageView).performClick();
        assertEquals(R.drawable.feedback_star_pink, star(card));
        assertTrue(store.getFavourites(card).isEmpty());

        assertFalse(card.findViewById(R.id.buyNowBtn).isEnabled());
        pickBirthDate(card, 30, 0);
        String birthDate = AppState.dateOfBirth;
        // The date text equals AppState.dateOfBirth, so the screen and the stored value share one
        // format.
        assertEquals(birthDate, text(card, R.id.dateTextView));
        assertEquals(View.GONE, card.findViewById(R.id.ageCaution).getVisibility());
        EditText cnic = card.findViewById(R.id.CNICEditText);
        for (char digit : "4210134567891".toCharArray()) cnic.append(String.valueOf(digit));
        // Dashes are inserted as digits arrive, after the fifth and the twelfth.
        assertEquals("42101-3456789-1", cnic.getText().toString());
        card.findViewById(R.id.buyNowBtn).performClick();

        JubileeCardsActivitySecond form = next(card, JubileeCardsActivitySecond.class);
        assertEquals("Jubilee Life Card", text(form, R.id.cardTitle));
        // The form shows the card's price, PKR 1,500, not the PKR 300,000 sum assured.
        assertEquals("PKR 1,500", text(form, R.id.priceTextView));
        type(form, R.id.nameEditText, "Ayesha Khan");
        type(form, R.id.emailEditText, "ayesha@mail.example");
        // The phone is typed with a +92 prefix, yet AppState and the order hold 03001234567, so
        // the form stores the number in its 0-leading form.
        type(form, R.id.phoneEditText, "+923001234567");
        type(form, R.id.cityEditText, "Karachi");
        type(form, R.id.residentialAddressEditText, "7 Clifton Block 4");
        ((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.checkBox2)).setChecked(true);
        form.findViewById(R.id.continueBTN).performClick();

        checkOut(form, JubileeCardsActivityThird.class, "Jubilee Life Card", "PKR 1,500");
        assertEquals("1", AppState.paymentChannel);
        assertEquals(Arrays.asList("ayesha@mail.example", "03001234567", "1500"),
                Arrays.asList(AppState.email, AppState.phoneNumber, AppState.amount));
        assertOrder("201", "Ayesha Khan", "4210134567891", birthDate, "ayesha@mail.example", "03001234567", "Karachi",
                "7 Clifton Block 4", "1500", "0");
        assertCnicTaken(card);
    }

    @Test
    public void cardAgeLimitsHoldAndTheFormPricesTheChosenCard() {
        Catalogue.load(RuntimeEnvironment.getApplication());
        // planIndex picks the second card without going through the drawer.
        AppState.planIndex = 1;
        JubileeCardsActivityFirst card = Robolectric.buildActivity(JubileeCardsActivityFirst.class).setup().get();
        assertEquals("Jubilee Accident Card", text(card, R.id.firstlayouttopHeading));
        assertEquals(View.GONE, card.findViewById(R.id.pdfBtn).getVisibility());

        // age 18-55, counted as completed years + 1
        pickBirthDate(card, 55, 14);
        assertEquals("Age must be between 18-55 to buy this policy", latestDialogMessage());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ageCaution).getVisibility());
        assertFalse(card.findViewById(R.id.buyNowBtn).isEnabled());
        // 17 completed years count as 18, the lowest allowed age, so buy is enabled again.
        pickBirthDate(card, 17, 14);
        assertTrue(card.findViewById(R.id.buyNowBtn).isEnabled());
        card.findViewById(R.id.buyNowBtn).performClick();
        // No CNIC was typed, so buy shows the empty-field toast instead of opening the form.
        assertEquals("Please fill all fields", ShadowToast.getTextOfLatestToast());

        // the buyer form prices the card the drawer chose
        JubileeCardsActivitySecond form = Robolectric.buildActivity(JubileeCardsActivitySecond.class).setup().get();
        assertEquals("Jubilee Accident Card", text(form, R.id.cardTitle));
        assertEquals("PKR 999", text(form, R.id.priceTextView));
    }
}
