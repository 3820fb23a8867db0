/*
 * Lets a caller react to a fingerprint match; FingerprintAuthenticator calls onSuccess on each
 * successful scan.
 */
package jubilee.life.com.model;

public interface FingerprintCallback {
    void onSuccess();

}
