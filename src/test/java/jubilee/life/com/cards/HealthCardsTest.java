/*
 * Drives the health card screens. The first test goes from the drawer through the card detail,
 * buyer form and checkout to payment, checking the price, tabs, picture, PDF intent, stored state
 * and posted order, and then the refusal of the same CNIC. The second loads the catalogue itself
 * and builds the card screen for the second card directly. It then walks the age bands, the
 * out-of-range dialog and the CNIC length check.
 */
package jubilee.life.com.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import jubilee.life.com.R;
import jubilee.life.com.activity.HealthCards.HealthCardFirstActivity;
import jubilee.life.com.activity.HealthCards.HealthCardSecondActivity;
import jubilee.life.com.activity.HealthCards.HealthCardThirdActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.common.Catalogue;
import jubilee.life.com.model.OfferInfo;

public class HealthCardsTest extends CardScreens {

    @Test
    public void healthCardPricesTheAgeBandThenCnicCheckBuyerFormAndCheckoutOpenPayment() {
        // Row 0 of the health cards list is the card named in the asserts below.
        HealthCardFirstActivity card = openFromDrawer(R.id.nav_health_cards, 0, HealthCardFirstActivity.class);
        // The plan is read after the drawer flow, so the catalogue it comes from is already
        // loaded.
        OfferInfo plan = AppState.healthCards.get(0);
        assertEquals("Health Card Silver", text(card, R.id.firstlayouttopHeading));
        // The price shows a prompt until a birth date is picked.
        assertEquals("Select age to see price", text(card, R.id.firstlayoutSumAssuredAmount));
        assertEquals(plan.details, text(card, R.id.productDetailsTV));
        assertTabs(card, plan.message, plan.note);
        awaitServedPicture(card.findViewById(R.id.cardImageView));
        card.findViewById(R.id.pdfBtn).performClick();
        // The PDF tap starts an activity whose data is the plan's pdfUrl.
        Intent pdf = shadowOf(card).getNextStartedActivity();
        assertEquals(plan.pdfUrl, pdf.getDataString());

        // Buy stays disabled until a valid birth date is picked.
        assertFalse(card.findViewById(R.id.buyNowBtn).isEnabled());
        pickBirthDate(card, 33, 0);
        // The date is captured as the app stored it, so the later order check does not depend on
        // its format.
        String birthDate = AppState.dateOfBirth;
        assertEquals("PKR 4,000", text(card, R.id.firstlayoutSumAssuredAmount));
        // Digits are appended one by one, as typing would, so formatting that runs on each change
        // takes effect; the order later holds the bare 13 digits.
        for (char digit : "3740598765432".toCharArray()) ((EditText) card.findViewById(R.id.CNICEditText)).append(String.valueOf(digit));
        card.findViewById(R.id.buyNowBtn).performClick();

        HealthCardSecondActivity form = next(card, HealthCardSecondActivity.class);
        assertEquals("Health Card Silver", text(form, R.id.cardTitle));
        assertEquals("PKR 4,000", text(form, R.id.priceTextView));
        type(form, R.id.nameEditText, "Imran Shah");
        type(form, R.id.emailEditText, "imran@mail.example");
        type(form, R.id.phoneEditText, "03451234567");
        type(form, R.id.cityEditText, "Islamabad");
        type(form, R.id.residentialAddressEditText, "House 3 Street 9 F-7");
        // The agent code typed here is expected back as the order's AgentCode, where the Jubilee
        // card flow sends "0".
        type(form, R.id.agentCodeEditText, "AG-77");
        ((CheckBox) form.findViewById(R.id.checkBox1)).setChecked(true);
        ((CheckBox) form.findViewById(R.id.checkBox2)).setChecked(true);
        form.findViewById(R.id.continueBTN).performClick();

        checkOut(form, HealthCardThirdActivity.class, "Health Card Silver", "PKR 4,000");
        // The payment channel is "2" here, against "1" for Jubilee cards and "0" for Get Insurance
        // products.
        assertEquals("2", AppState.paymentChannel);
        // The amount is stored as bare digits, "4000", while the screens show "PKR 4,000".
        assertEquals(Arrays.asList("imran@mail.example", "03451234567", "4000"),
                Arrays.asList(AppState.email, AppState.phoneNumber, AppState.amount));
        assertOrder("301", "Imran Shah", "3740598765432", birthDate, "imran@mail.example", "03451234567", "Islamabad",
                "House 3 Street 9 F-7", "4000", "AG-77");
        // The first card screen is still alive and holds the same CNIC, so a second buy must be
        // refused.
        assertCnicTaken(card);
    }

    @Test
    public void ageBandsFollowTheComingBirthdayAndOutsideThemTheAgeDialogShows() {
        // Loading the catalogue fills AppState directly, so the card screen can be built without
        // the drawer.
        Catalogue.load(RuntimeEnvironment.getApplication());
        AppState.selectedCardPosition = 1;
        HealthCardFirstActivity card = Robolectric.buildActivity(HealthCardFirstActivity.class).setup().get();
        assertEquals("Health Card Gold", text(card, R.id.firstlayouttopHeading));
        // This card has no PDF, so the button is hidden.
        assertEquals(View.GONE, card.findViewById(R.id.pdfBtn).getVisibility());

        // completed years + 1: 17 → 18-29, 29 → 30-39, 48 → 40-49, 58 → 50-59
        int[] years = {17, 29, 48, 58};
        String[] prices = {"PKR 6,000", "PKR 8,000", "PKR 11,000", "PKR 15,000"};
        // Each birth date is 14 days past a birthday. For example 29 completed years count as 30,
        // which is in the 30-39 band and is priced PKR 8,000.
        for (int i = 0; i < years.length; i++) {
            pickBirthDate(card, years[i], 14);
            assertEquals(prices[i], text(card, R.id.firstlayoutSumAssuredAmount));
            assertTrue(card.findViewById(R.id.buyNowBtn).isEnabled());
        }
        // 59 completed years count as 60, above the 18-59 range, so the dialog shows and buy is
        // disabled.
        pickBirthDate(card, 59, 14);
        assertEquals("Age must be between 18-59 to buy this policy", latestDialogMessage());
        assertEquals(View.VISIBLE, card.findViewById(R.id.ageCaution).getVisibility());
        assertFalse(card.findViewById(R.id.buyNowBtn).isEnabled());

        // a CNIC must have 13 digits
        pickBirthDate(card, 40, 0);
        // "37405-98765" has only 10 digits, short of the 13 required.
        type(card, R.id.CNICEditText, "37405-98765");
        card.findViewById(R.id.buyNowBtn).performClick();
        assertEquals("Invalid CNIC", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}
