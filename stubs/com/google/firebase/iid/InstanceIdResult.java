// Stands in for firebase-iid's InstanceIdResult: holds the token FirebaseInstanceId's stand-in hands out.
package com.google.firebase.iid;

/**
 * Lacks the library's getId(), so only the token can be read.
 */
public interface InstanceIdResult {
    String getToken();
}
