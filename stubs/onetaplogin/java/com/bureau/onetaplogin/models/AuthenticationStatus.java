// Stand-in for the one-tap login SDK, a sign-in service's client that no registry serves.
package com.bureau.onetaplogin.models;

/**
 * The outcome of one authentication: "Completed" when the number was verified.
 */
public class AuthenticationStatus {
    private final String message;

    public AuthenticationStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
