/*
 * Starts a StringBuilder pre-filled with the given text for appending.
 */
package com.lorsatix;

public final class Strings {
    public static StringBuilder newBuilder(String initialString) {
        return new StringBuilder().append(initialString);
    }
}
