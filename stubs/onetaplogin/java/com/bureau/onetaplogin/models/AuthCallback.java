// Stand-in for the one-tap login SDK, a sign-in service's client that no registry serves.
package com.bureau.onetaplogin.models;

/**
 * Receives the outcome of one authentication.
 */
public interface AuthCallback {
    void onResult(AuthenticationStatus status);
}
