package com.pritavan.ypp.sdk;

import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit Callback with added hooks for an expired token and for errors.
 */
public interface ServiceCallBack<T> extends Callback<T> {
    void ontokenexpired(Response<T> apiResponseResponse, String msg);

    void onError(String errorTitle, String s, String errorCode);

}
