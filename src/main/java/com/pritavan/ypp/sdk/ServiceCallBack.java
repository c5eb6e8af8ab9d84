/*
 * Widens Retrofit's Callback with extra hooks for an expired token and for errors given as type,
 * message and code.
 */
package com.pritavan.ypp.sdk;

import retrofit2.Callback;
import retrofit2.Response;

public interface ServiceCallBack<T> extends Callback<T> {
    void ontokenexpired(Response<T> response, String msg);

    void onError(String errorType, String errorMessage, String errorCode);

}
