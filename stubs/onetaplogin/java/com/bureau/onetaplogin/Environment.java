// Stand-in for the one-tap login SDK, a sign-in service's client that no registry serves.
package com.bureau.onetaplogin;

/**
 * The service environment that the SDK is built for.
 */
public enum Environment {
    ENV_PRODUCTION
}
