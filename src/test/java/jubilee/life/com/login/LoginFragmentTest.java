/*
 * Drives the sign-in screen against the stub server's account. Each test resets the shared
 * AppState to signed-out, starts Login_SignupActivity, types into the email and password fields
 * and clicks sign-in. One helper checks every successful sign-in: it waits for the started
 * activity, then asserts that MainActivity was launched and that AppState, the server's token
 * lookup and CallbackHelper storage all agree on the account. The fingerprint test signs in twice,
 * in a fixed order, because only the first sign-in, made with the box ticked, makes the
 * fingerprint button appear on the second screen.
 */
package jubilee.life.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.Login_SignupActivity;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import server.Accounts;

public class LoginFragmentTest extends Harness {

    // the account in stubs/server/accounts.json
    private static final String EMAIL = "ayesha@mail.example", PASSWORD = "ayesha-pass1";

    /**
     * Runs before every test because AppState fields are static and outlive each activity. Without
     * it, a signed-in status or token from an earlier test would carry into the next one.
     */
    @Before
    public void signedOut() {
        AppState.selectedIndex = -1;
        AppState.loginStatus = 0;
        AppState.authToken = null;
        AppState.userName = null;
        AppState.email = null;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the helpers touch them.
     */
    private static Login_SignupActivity start() {
        return Robolectric.buildActivity(Login_SignupActivity.class).setup().get();
    }

    private static void signIn(Login_SignupActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.loginEmailEditText)).setText(email);
        ((EditText) activity.findViewById(R.id.loginPasswordEditText)).setText(password);
        // The click only starts the sign-in. Any server answer arrives later, so callers wait for
        // its effects instead of asserting at once.
        activity.findViewById(R.id.loginBtn).performClick();
    }

    private static Intent assertSignedInAndMainStarted(Login_SignupActivity activity) {
        // Sign-in answers asynchronously, so this waits with peek, which leaves the intent queued
        // for the get on the next line to take.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals(1, AppState.loginStatus);
        assertEquals("Ayesha Khan", AppState.userName);
        assertEquals(EMAIL, AppState.email);
        // Checks that the token maps back to this account on the server, not only that some token
        // was set.
        assertEquals(EMAIL, Accounts.emailForToken(AppState.authToken));
        // The email must also be persisted through CallbackHelper under AppState.emailKey, not
        // only held in memory.
        assertEquals(EMAIL, new CallbackHelper(activity).getData(activity, AppState.emailKey));
        return started;
    }

    @Test
    public void signInWithEmailAndPasswordLeavesTheAppSignedInAndOpensMain() {
        Login_SignupActivity activity = start();
        signIn(activity, EMAIL, PASSWORD);
        Intent started = assertSignedInAndMainStarted(activity);

        // Builds MainActivity from the very intent the sign-in started, so whatever that intent
        // carries reaches Main as it would in the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // The my-policies item is visible only to a signed-in user; the logout test in MainTest
        // asserts it hidden afterwards.
        assertTrue(drawer.getMenu().findItem(R.id.nav_myPolicies).isVisible());
    }

    @Test
    public void aMissingFieldOrAWrongPasswordSaysSoAndStays() {
        Login_SignupActivity activity = start();
        signIn(activity, EMAIL, "");
        // An empty field is caught without a server round trip, so the toast can be read right
        // after the click with no wait.
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());

        signIn(activity, EMAIL, "not-" + PASSWORD);
        // A wrong password does need the server, so this waits for its toast before checking that
        // nothing was started or stored.
        await(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(0, AppState.loginStatus);
        assertNull(AppState.authToken);
    }

    @Test
    public void aSignInSavedForFingerprintSignsInAgainWithAMatchingPrint() {
        // Grants the permission and gives the shadowed sensor hardware and one enrolled print, so
        // the screen can treat fingerprint sign-in as available.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);

        // a first sign-in with the box ticked saves it for fingerprint sign-in
        Login_SignupActivity first = start();
        // Before any saved sign-in the button stays hidden, even though the sensor is ready.
        assertEquals(View.GONE, first.findViewById(R.id.fingerprintBtn).getVisibility());
        ((CheckBox) first.findViewById(R.id.fingerprintCheckBox)).setChecked(true);
        signIn(first, EMAIL, PASSWORD);
        assertSignedInAndMainStarted(first);

        // signedOut() touches only AppState, so whatever the first sign-in persisted through
        // storage survives into the second screen.
        signedOut(); // as the drawer's logout leaves it
        Login_SignupActivity activity = start();
        View fingerprint = activity.findViewById(R.id.fingerprintBtn);
        assertEquals(View.VISIBLE, fingerprint.getVisibility());
        fingerprint.performClick();
        // The shadow reports a matching print to the listener that the click registered, so the
        // click must come first. The result then passes the same full checks as the password path.
        sensor.authenticationSucceeds();
        assertSignedInAndMainStarted(activity);
    }
}
