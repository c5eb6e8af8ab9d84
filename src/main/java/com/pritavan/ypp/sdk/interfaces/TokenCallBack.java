/*
 * Declares one callback method that receives a single boolean status.
 */
package com.pritavan.ypp.sdk.interfaces;

public interface TokenCallBack {
    void getCallBack(boolean status);
}
