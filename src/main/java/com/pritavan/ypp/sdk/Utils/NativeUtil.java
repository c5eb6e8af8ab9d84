/*
 * Declares a public class that has no fields or methods.
 */
package com.pritavan.ypp.sdk.Utils;

public class NativeUtil {
}
