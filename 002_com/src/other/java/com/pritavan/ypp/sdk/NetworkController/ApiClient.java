/*
 * Builds the Retrofit client for the SDK endpoints and runs its calls, turning each HTTP outcome
 * into a callback. getClient sets timeouts, pins certificates for the host of the resource base
 * URL, adds RetryInterceptor and attaches a default Gson converter. An ApiServices proxy made from
 * that client yields the Call objects that hitServer enqueues. hitServer maps non-200 codes to
 * fixed error codes and passes a 200 reply on only after its body serializes to a JSON object.
 */
package com.pritavan.ypp.sdk.NetworkController;

import android.content.Context;

import com.google.gson.Gson;
import com.pritavan.ypp.sdk.R;
import com.pritavan.ypp.sdk.ServiceCallBack;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

        public static Retrofit getClient(Context context) {

            OkHttpClient.Builder b = new OkHttpClient.Builder();
            // Each 20-second limit applies per connection attempt and per read, so with retries a
            // failing request can wait much longer in total.
            b.readTimeout(20, TimeUnit.SECONDS);
            b.connectTimeout(20, TimeUnit.SECONDS);

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

            CertificatePinner certificatePinner = null;
            try {
                // All three pins are for the same host, and OkHttp accepts the connection when any
                // one of them matches a certificate in the chain.
                certificatePinner = new CertificatePinner.Builder()
                        .add(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                                context.getResources().getString(R.string.sslKey_db_sdk))
                        .add(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                                context.getResources().getString(R.string.sslKey2_db_sdk))
                        .add(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                                context.getResources().getString(R.string.sslKey3_db_sdk))
                        .build();
            } catch (URISyntaxException e) {
                e.getMessage();
            }
            // The interceptor keeps its attempt count in the static ConstantMethods.retryCounter.
            // Starting from 0 with a limit of 3, a request that keeps getting a non-success code
            // other than 451 is sent four times, and then the last response is returned.
            b.addInterceptor(new RetryInterceptor(3)); // Retry up to 3 times
            OkHttpClient client = b.certificatePinner(certificatePinner).build();

            // Retrofit requires this base URL to end with a slash, and the relative paths in
            // ApiServices are appended to it.
            return new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.dbsdk_base_urls))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build();
        }


    public static <T> void hitServer(Context context, final Call<T> main_call, final ServiceCallBack<T> callback) {
        main_call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                try {
                    if (response.code() == 401) {
                        callback.onError("error", "Unauthorized Access", "DB122");
                    } else {
                        // Any 2xx code other than 200, such as 204, falls into this branch and is
                        // reported with response.message() and DB118.
                        if (response.code() != 200) {
                            if (response.code() == 500)
                                callback.onError("error", "Server Connectivity not established", "DB123");
                            else if (response.code() == 451)
                                callback.onError("error", "Device is not present in India.", "DB125");
                            else if (response.code() == 404)
                                callback.onError("error", "404: Not Found", "DB126");
                            else if (response.code() == 504)
                                callback.onError("error", "Gateway Timeout", "DB127");
                            else if (response.code() == 460)
                                callback.onError("error", "Unstable Server connection", "DB124");
                            else
                                callback.onError("error", response.message(), "DB118");
                        } else {
                            // Response is success
                            try {
                                // onResponse runs only if the body serializes to a JSON object. An
                                // exception here, including one thrown inside onResponse itself,
                                // is reported as DB011 by the inner handler.
                                String data = new Gson().toJson(response.body());
                                // A null body becomes the text null, which JSONObject rejects, so
                                // an empty 200 reply is reported as DB011 instead of being passed
                                // on.
                                JSONObject object = new JSONObject(data);
                                callback.onResponse(call, response);
                            } catch (Exception e) {
                                e.getMessage();
                                callback.onError("error", "Unknown Error - " + e.getMessage(), "DB011");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // This outer handler also catches exceptions thrown by the error callbacks
                    // above, so an onError call that throws is followed by a second onError call
                    // with DB011.
                    callback.onError("error", "Unknown Error - " + e.getMessage(), "DB011");
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport failures go to onFailure unchanged, including the IOException that
                // RetryInterceptor throws once its attempts run out.
                callback.onFailure(call, t);
            }
        });
    }
}
