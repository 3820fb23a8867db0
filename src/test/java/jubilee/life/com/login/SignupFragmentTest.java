/*
 * Walks the two-step account creation on the Create Account tab against the stub server. verify()
 * rebuilds the screen on each call, selects the tab and submits a policy number with an email. The
 * server's answer either reveals the full form prefilled from the policy or raises a dialog.
 * fillForm() builds on verify() to complete the remaining fields, so the register button can be
 * tested for success, for each local validation toast and for an account that already exists. The
 * screen and activity fields are reassigned by every verify(), so every assertion refers to the
 * latest screen.
 */
package jubilee.life.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.GetHelpActivity;
import jubilee.life.com.activity.Login_SignupActivity;
import jubilee.life.com.common.AppState;

public class SignupFragmentTest extends Harness {

    private ActivityController<Login_SignupActivity> screen;
    private Login_SignupActivity activity;

    /**
     * Looks up an EditText on whichever activity the latest verify() built.
     */
    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private static AlertDialog awaitDialog(String message) {
        // Dialogs appear only after a server answer, so this waits until the newest dialog is
        // showing and its standard message view holds exactly the given text. A dialog without
        // that view never matches.
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
            return dialog != null && dialog.isShowing() && text != null && message.equals(text.getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // The intro's state, then the "Create Account" tab, policy number and email, Verify.
    private void verify(String policyNo, String email) {
        AppState.selectedIndex = -1;
        // A fresh screen on each call, so a second verify() in the same test starts from an empty
        // form rather than the one the first left behind.
        screen = Robolectric.buildActivity(Login_SignupActivity.class).setup();
        activity = screen.get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Selecting tab 1 brings the sign-up page into view, so its fields and Verify button can
        // be found.
        tabs.getTabAt(1).select();
        field(R.id.policyNumberEditTextPolicyNumber).setText(policyNo);
        field(R.id.EmailEditTextVerify).setText(email);
        activity.findViewById(R.id.registerBtnVerifySignup).performClick();
    }

    @Test
    public void aKnownPolicyOpensTheFormFilledFromItAndAnUnknownOneOffersACallBack() {
        verify("2003456789", "bilal@mail.example");
        await(() -> activity.findViewById(R.id.mainSignupLayout).getVisibility() == View.VISIBLE);
        // On a matching policy and email, the policy step is hidden and the full form takes its
        // place.
        assertEquals(View.GONE, activity.findViewById(R.id.policyLinearLayoutVerify).getVisibility());
        assertEquals("Bilal Ahmed", field(R.id.NameEditText).getText().toString());
        assertEquals("3520298765432", field(R.id.CNICEditText).getText().toString());
        assertEquals("bilal@mail.example", field(R.id.EmailEditText).getText().toString());
        // The identity number comes from the policy and is made non-focusable, so the user can't
        // edit it.
        assertFalse(field(R.id.CNICEditText).isFocusable());
        // The verify answer also stores the matched person id in AppState.
        assertEquals("5502", AppState.personId);

        verify("2003456789", "ayesha@mail.example"); // the policy is not hers
        AlertDialog dialog = awaitDialog("Please buy policy in order to get create account");
        // The negative button of this dialog is the call-back choice, which opens GetHelpActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GetHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a screen left while the lookup is on its way takes the late answer quietly
        leaveWhileAsking(() -> verify("2003456789", "bilal@mail.example"), () -> screen.pause().stop().destroy(), "VerifySignUp");
    }

    // Step 1 for the policy, then the fields the holder fills in, the date from the picker.
    private void fillForm(String policyNo, String email) {
        verify(policyNo, email);
        await(() -> activity.findViewById(R.id.mainSignupLayout).getVisibility() == View.VISIBLE);
        field(R.id.PhoneEditText).setText("03211234567");
        field(R.id.PasswordEditText).setText("secret-1");
        // The date field opens a picker dialog instead of taking typed text. Confirming with OK
        // writes the picker's default date, which is why only the shape is checked.
        field(R.id.DOBEditText).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.OkTextView).performClick();
        // Allows one- or two-digit day and month with a four-digit year, for example 5-3-1990 or
        // 15-12-1990.
        assertTrue(field(R.id.DOBEditText).getText().toString().matches("\\d{1,2}-\\d{1,2}-\\d{4}"));
        ((CheckBox) activity.findViewById(R.id.agreeCheckBox)).setChecked(true);
    }

    @Test
    public void theFilledFormCreatesTheAccountAndSendsTheVerificationEmail() {
        // This policy and email are the pair verify() accepts, so the form reaches the register
        // step.
        fillForm("2003456789", "bilal@mail.example");
        activity.findViewById(R.id.registerBtn).performClick();
        AlertDialog dialog = awaitDialog("Your Account has been successfully created. You will receive a confirmation email shortly");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog's positive button closes the screen, which happens after the click,
        // hence the wait.
        await(() -> activity.isFinishing());
    }

    @Test
    public void theFormsChecksAndAnAccountAlreadyPresentSaySo() {
        fillForm("1001234567", "ayesha@mail.example"); // accounts.json already holds her account
        View register = activity.findViewById(R.id.registerBtn);
        // Each row holds a field's id name, a bad value and the expected toast. The field's value
        // is restored after each case, so only one check fails at a time.
        String[][] cases = {
                {"PhoneEditText", "", "Please fill all the fields"},
                {"EmailEditText", "ayesha@mail", "Invalid email"},
                {"PhoneEditText", "0321123456", "Invalid phone number must be 11 digits"},
                {"CNICEditText", "421011234567", "Invalid CNIC must be 13 digits"},
        };
        for (String[] c : cases) {
            // Resolves the id name at runtime through Resources.getIdentifier, so the table can
            // hold plain strings.
            EditText edited = activity.findViewById(activity.getResources().getIdentifier(c[0], "id", activity.getPackageName()));
            String kept = edited.getText().toString();
            edited.setText(c[1]);
            register.performClick();
            // These checks run before any request, so the toast is read right after the click. For
            // example, 0321123456 has 10 digits and fails the 11-digit rule, and the 12-digit CNIC
            // fails the 13-digit rule.
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            edited.setText(kept);
        }
        CheckBox agree = activity.findViewById(R.id.agreeCheckBox);
        agree.setChecked(false);
        register.performClick();
        // The terms box is checked only after all fields pass, and it must be ticked again before
        // the final attempt.
        assertEquals("Please agree with Terms&Conditions", ShadowToast.getTextOfLatestToast());
        agree.setChecked(true);

        register.performClick();
        // With every field valid, the request reaches the server. Its refusal for an existing
        // account arrives later, hence the wait.
        await(() -> "You are already registered.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
