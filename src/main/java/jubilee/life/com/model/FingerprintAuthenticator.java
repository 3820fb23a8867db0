/*
 * Starts a fingerprint scan and turns its results into app actions. authenticate() makes a fresh
 * cancellation signal and asks the platform to scan, with this object receiving the results. A
 * match is passed to the FingerprintCallback given to the constructor, while help text and failed
 * scans are shown as long toasts. The cancellation signal is static, so each authenticate() call
 * replaces the signal kept from the one before.
 */
package jubilee.life.com.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

public class FingerprintAuthenticator extends FingerprintManager.AuthenticationCallback {

    public static CancellationSignal cancellationSignal;
    private FingerprintCallback callback;
    private Context context;
    
    public FingerprintAuthenticator(FingerprintManager fingerprintManager, Context context, String flag, FingerprintCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        // The signal is replaced before the permission check, so even a call that returns early
        // overwrites the stored signal.
        cancellationSignal = new CancellationSignal();
        // Without the permission the method returns quietly: no scan starts and no callback ever
        // fires.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this.context, "android.permission.USE_FINGERPRINT") != PackageManager.PERMISSION_GRANTED) return;
        // Below Android M nothing is started, so the caller likewise hears nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        Toast.makeText(context, "Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The callback passed to the constructor must not be null, or a match throws here.
        callback.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(context, "Authentication failed", Toast.LENGTH_LONG).show();
    }
}
