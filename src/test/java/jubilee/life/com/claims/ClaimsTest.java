/*
 * Tests the claims screens. The first test uses the drawer's claims fragment, where contact cards
 * toggle on taps and continue records the choice and opens ClaimActivity. The second submits the
 * claim form section by section, expecting each section's toast in turn, until four picked images
 * let the claim post to Claims and the form finish. The third shows that a cancelled pick or an
 * undecodable stream sets no image. Native graphics and the RealGetBitmap shadow let picked PNG
 * bytes be decoded for real, and the helpers below fill each section in the order the form checks
 * them.
 */
package jubilee.life.com.claims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;


import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.ClaimActivity;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.common.AppState;
import server.Claims;

/**
 * Native graphics make Bitmap compress and decode work for real, which the PNG bytes and the JPEG
 * check below rely on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ClaimsTest.RealGetBitmap.class)
public class ClaimsTest extends Harness {

    // Robolectric's own MediaStore shadow hands back a blank bitmap for any Uri; this one lets the
    // real getBitmap read and decode the picked stream.
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The reflector interface below, marked @Direct, reaches the framework's unshadowed
            // method, so the real decode runs on the picked stream.
            return reflector(Media.class).getBitmap(resolver, uri);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static @Direct
            Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException;
        }
    }

    @Test
    public void contactCardsToggleAndContinueRecordsTheChoiceAndOpensTheForm() {
        AppState.loginStatus = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_claims, 0);
        // The claims fragment is found by its tag once the drawer action has added it.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("claims") != null);
        View claims = main.getSupportFragmentManager().findFragmentByTag("claims").getView();
        TextView email = claims.findViewById(R.id.email);

        // Continue with nothing chosen must show the toast and start no activity.
        claims.findViewById(R.id.continueBTN).performClick();
        assertEquals("Please select atleast one option", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // getCompoundDrawablesRelative gives start, top, end, bottom. The first tap puts
        // ic_deselect at the end; the second clears the end slot and shows ic_email_selected at
        // the start.
        claims.findViewById(R.id.emailCard).performClick();
        assertEquals(R.drawable.ic_deselect, shadowOf(email.getCompoundDrawablesRelative()[2]).getCreatedFromResId());
        claims.findViewById(R.id.emailCard).performClick();
        assertNull(email.getCompoundDrawablesRelative()[2]);
        assertEquals(R.drawable.ic_email_selected, shadowOf(email.getCompoundDrawablesRelative()[0]).getCreatedFromResId());
        // After a third tap email counts as chosen, with letter added, as the stored mode below
        // shows.
        claims.findViewById(R.id.emailCard).performClick();
        claims.findViewById(R.id.letterCard).performClick();

        claims.findViewById(R.id.continueBTN).performClick();
        // SMS left unchosen adds no word, "null" or stray separator.
        assertEquals("email,letter", AppState.communicationMode);
        // The next started activity is the claim form.
        assertEquals(ClaimActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void submitChecksEachPartInOrderAndACompleteFormPostsTheClaimAndCloses() {
        // The form reads the contact choice from AppState, so it is set before the form is built.
        AppState.communicationMode = "sms";
        ClaimActivity form = Robolectric.buildActivity(ClaimActivity.class).setup().get();
        ConnectivityManager connectivity = form.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be put back once the offline message is checked.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertSubmitSays(form, "No internet connection");
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Sections are checked in order, life assured, claim, claimant, then images, so each fill
        // moves the toast to the next section's message.
        assertSubmitSays(form, "Please fill all details in life assured section");
        fillLifeAssured(form);
        // updateDate(2015, 0, 5) is shown as "5-1-2015": day first, month counted from 1, no zero
        // padding.
        assertEquals("5-1-2015", ((TextView) form.findViewById(R.id.date_TextView_form)).getText().toString());
        assertSubmitSays(form, "Please fill all details in claim section");
        fillClaim(form);
        assertSubmitSays(form, "Please fill all the details in claimant section");
        fillClaimant(form);
        assertSubmitSays(form, "Please upload all the images");

        byte[] png = png();
        int[] images = {R.id.profileImageView, R.id.signatureImageView, R.id.thumbImageView, R.id.mandatoryDocumentImageView};
        for (int i = 0; i < images.length; i++) {
            Uri uri = Uri.parse("content://jubilee.test/picked/" + i);
            // Each Uri gets a supplier that opens a fresh stream, so every read of the same
            // picture starts from byte 0.
            shadowOf(form.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png));
            pick(form, images[i], new Intent().setData(uri));
        }
        ImageView document = form.findViewById(R.id.mandatoryDocumentImageView);
        // Picasso hands its decoded images back in batches 200 ms apart: let the clock move.
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            // Width 3 marks the decoded 3x3 picture on the last image, not a placeholder.
            return document.getDrawable() != null && document.getDrawable().getIntrinsicWidth() == 3;
        });

        form.findViewById(R.id.submitBTN_form).performClick();
        // Success closes the form, so the test waits for finishing before it reads the toast.
        await(form::isFinishing);
        String answer = ShadowToast.getTextOfLatestToast();
        // The claim number is the toast's last word and is the key of the stored claim.
        Map<String, String> claim = Claims.claims.get(answer.substring(answer.lastIndexOf(' ') + 1));
        assertEquals("Claim registered. Your claim number is ", answer.substring(0, answer.lastIndexOf(' ') + 1));
        assertEquals("sms", claim.get("communication_mode"));
        assertEquals("P-100", claim.get("policy_no"));
        assertEquals("Death", claim.get("claim_type"));
        assertEquals("Lahore", claim.get("city"));
        // Flag 0 is Base64.DEFAULT.
        byte[] jpeg = Base64.decode(claim.get("thumb_image"), 0);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the picked PNG was re-encoded as JPEG
        // before it was posted.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void aCancelledOrUnreadablePickSetsNoImage() {
        // The text sections are filled first so that submit reaches the image check.
        ClaimActivity form = Robolectric.buildActivity(ClaimActivity.class).setup().get();
        fillLifeAssured(form);
        fillClaim(form);
        fillClaimant(form);

        // A null result is delivered as RESULT_CANCELED, which shows the "Canceled" toast.
        pick(form, R.id.profileImageView, null);
        assertEquals("Canceled", ShadowToast.getTextOfLatestToast());

        Uri uri = Uri.parse("content://jubilee.test/not-an-image");
        // A single stream of text bytes is registered, which cannot decode as an image.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("not an image".getBytes()));
        pick(form, R.id.profileImageView, new Intent().setData(uri));
        // The bad pick must not crash or close the form, and submit still asks for images, so no
        // image was set.
        assertFalse(form.isFinishing());
        assertSubmitSays(form, "Please upload all the images");
    }

    private static void assertSubmitSays(ClaimActivity form, String message) {
        form.findViewById(R.id.submitBTN_form).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Taps an image view, takes the chooser it started and feeds the result back for that chooser
     * intent; null gives a cancelled result with no data.
     */
    private static void pick(ClaimActivity form, int imageView, Intent picked) {
        form.findViewById(imageView).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(form).receiveResult(chooser.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
    }

    /**
     * A 3x3 solid blue bitmap as PNG bytes. The quality argument has no effect for PNG, which is
     * lossless.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    private static void type(ClaimActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The month is zero-based, as in updateDate, and the picker must close after OK.
     */
    private static void date(ClaimActivity form, int id, int year, int month, int day) {
        form.findViewById(id).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month, day);
        dialog.findViewById(R.id.OkTextView).performClick();
        assertFalse(dialog.isShowing());
    }

    private static void fillLifeAssured(ClaimActivity form) {
        type(form, R.id.policyNo_EditText_form, "P-100");
        type(form, R.id.firstname_EditText_form, "Ali");
        type(form, R.id.middlename_EditText_form, "Raza");
        type(form, R.id.lastname_EditText_form, "Khan");
        type(form, R.id.cnic_EditText_form, "35202-1234567-1");
        type(form, R.id.email_EditText_form, "ali@example.com");
        date(form, R.id.date_TextView_form, 2015, 0, 5);
        date(form, R.id.expiry_TextView_form, 2030, 5, 1);
    }

    private static void fillClaim(ClaimActivity form) {
        ((Spinner) form.findViewById(R.id.spinner_form)).setSelection(1);
        type(form, R.id.benefits_EditText_form, "Sum assured");
        date(form, R.id.eventdate_TextView_form, 2024, 2, 10);
    }

    private static void fillClaimant(ClaimActivity form) {
        type(form, R.id.firstname_EditText_form2, "Sara");
        type(form, R.id.middlename_EditText_form2, "Ali");
        type(form, R.id.lastname_EditText_form2, "Khan");
        type(form, R.id.cnic_EditText_form2, "35202-7654321-2");
        date(form, R.id.expiry_TextView_form2, 2031, 3, 2);
        type(form, R.id.add1_EditText_form2, "House 1");
        type(form, R.id.add2_EditText_form2, "Street 2");
        type(form, R.id.add3_EditText_form2, "Gulberg");
        ((Spinner) form.findViewById(R.id.spinner2_form)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner3_form)).setSelection(2);
        type(form, R.id.landmark_EditText_form2, "Near the park");
        type(form, R.id.landline_EditText_form2, "042-1234567");
        type(form, R.id.phoneEditText_form2, "03001234567");
        type(form, R.id.email_EditText_form2, "sara@example.com");
    }
}
