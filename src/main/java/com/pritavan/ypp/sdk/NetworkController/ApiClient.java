/*
 * Builds the Retrofit client for the SDK's backend and dispatches its calls. TLS trust combines
 * the platform CAs with one bundled certificate, and OkHttp certificate pinning uses three keys
 * for the base-URL host. getClient first runs initSslPinning to fill the shared static sslPinning.
 * The pinning interceptor then checks each response through checkPinning, and a failed check
 * becomes a synthetic 410 response. hitServer enqueues a call and turns every HTTP status other
 * than 200 into a ServiceCallBack.onError with a DB error code. Transport failures go to
 * onFailure.
 */
package com.pritavan.ypp.sdk.NetworkController;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.pritavan.ypp.sdk.R;
import com.pritavan.ypp.sdk.ServiceCallBack;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    /**
     * Shared across all clients. initSslPinning writes it and checkPinning reads it on every
     * response. While it is null, checkPinning throws internally and returns false, so every
     * response becomes the 410 failure.
     */
    public static SSLPinning sslPinning;

    /**
     * Builds a new client on each call. Any exception on the way, including a bad base URL or
     * trust-store failure, is logged and gives null, so callers must check the result.
     */
    public static Retrofit getClient(Context context) {
        try {
            // Runs before the interceptor exists, so the pins are in place when the first response
            // arrives.
            initSslPinning(context);
            String baseUrl = context.getResources().getString(R.string.dbsdk_base_urls);
            String host = new URI(baseUrl).getHost();

            X509TrustManager trustManager = createTrustManager(context);

            // Null key managers mean no client certificate is offered. The null SecureRandom lets
            // the provider choose its default.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);

            // All three pins are bound to the same host. OkHttp accepts the connection when the
            // chain matches any one of them.
            CertificatePinner certificatePinner = new CertificatePinner.Builder()
                    .add(host, context.getResources().getString(R.string.sslKey_db_sdk))
                    .add(host, context.getResources().getString(R.string.sslKey2_db_sdk))
                    .add(host, context.getResources().getString(R.string.sslKey3_db_sdk))
                    .build();

            // Application interceptors run in the order added. RetryInterceptor therefore wraps
            // the pinning check, and each retry re-runs that check. A synthetic 410 is not
            // successful and not 451, so it is itself retried until the retry count runs out.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new RetryInterceptor(3))
                    .addInterceptor(chain -> {
                        Request request = chain.request().newBuilder().build();
                        Response response = chain.proceed(request);

                        if (!checkPinning(request, response)) {
                            // The 410 response carries an empty body, and its message becomes
                            // response.message(). hitServer has no 410 branch, so this reaches the
                            // caller as DB118 with the text "SSl Pinning Failed".
                            return new Response.Builder()
                                    .code(HttpURLConnection.HTTP_GONE)
                                    .body(ResponseBody.create(null, ""))
                                    .protocol(Protocol.HTTP_2)
                                    .message("SSl Pinning Failed")
                                    .request(chain.request())
                                    .build();
                        }
                        return response;
                    })
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .certificatePinner(certificatePinner)
                    .build();

            // Retrofit resolves the relative paths in ApiServices against this base URL and
            // rejects a base URL that does not end in "/". That rejection lands in the catch below
            // and yields null.
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does by itself on Android's VM
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .client(okHttpClient)
                    .build();

        } catch (Exception e) {
            Log.e("ApiClient", "Client creation failed", e);
            return null;
        }
    }

    /**
     * The system trust manager becomes the primary and the bundled certificate the fallback, so a
     * chain passes if either one accepts it.
     */
    public static CombinedTrustManager createTrustManager(Context context) throws Exception {
        TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default CA set.
        defaultFactory.init((KeyStore) null);
        X509TrustManager systemTrustManager = null;
        for (TrustManager tm : defaultFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                systemTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (systemTrustManager == null) {
            throw new IllegalStateException("X509TrustManager not found");
        }

        // The empty BKS store is filled with one certificate and then wrapped in its own trust
        // manager, which trusts only chains that lead to it.
        KeyStore trustStore = KeyStore.getInstance("BKS");
        trustStore.load(null, null);

        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        // try-with-resources closes the raw resource stream even if parsing the certificate
        // throws.
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.db_globalsign_r46)) {
            trustStore.setCertificateEntry("db_globalsign_r46", factory.generateCertificate(inputStream));
        }

        TrustManagerFactory customFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        customFactory.init(trustStore);
        X509TrustManager customTrustManager = null;
        for (TrustManager tm : customFactory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                customTrustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (customTrustManager == null) {
            throw new IllegalStateException("X509TrustManager not found");
        }

        return new CombinedTrustManager(systemTrustManager, customTrustManager);
    }

    /**
     * Only HTTP 200 reaches callBack.onResponse. Other 2xx codes such as 201 fall to the final
     * branch as DB118. Codes mapped to their own errors: 401 to DB122, 500 to DB123, 451 to DB125,
     * 404 to DB126, 504 to DB127 and 460 to DB124. Every other code reports response.message() as
     * DB118.
     */
    public static <T> void hitServer(Context context, Call<T> main_call, final ServiceCallBack<T> callBack) {
        main_call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, retrofit2.Response<T> response) {
                try {
                    if (response.code() == 401) {
                        callBack.onError("error", "Unauthorized Access", "DB122");
                    } else if (response.code() == 200) {
                        try {
                            // A null body serializes to "null", which JSONObject rejects, so a 200
                            // with no body reaches onError as DB011.
                            String json = new Gson().toJson(response.body());
                            // Re-serializing the parsed body and parsing it as a JSONObject checks
                            // that the body is a JSON object. An exception thrown by
                            // callBack.onResponse is also caught here and becomes DB011.
                            new JSONObject(json);
                            callBack.onResponse(call, response);
                        } catch (Exception e) {
                            // Invalid body or callback failure is reported as the outer catch does
                            callBack.onError("error", "Unknown Error - " + e.getMessage(), "DB011");
                        }
                    } else if (response.code() == 500) {
                        callBack.onError("error", "Server Connectivity not established", "DB123");
                    } else if (response.code() == 451) {
                        callBack.onError("error", "Device is not present in India." , "DB125");
                    } else if (response.code() == 404) {
                        callBack.onError("error", "404: Not Found" , "DB126");
                    }  else if (response.code() == 504) {
                        callBack.onError("error", "Gateway Timeout" , "DB127");
                    } else if (response.code() == 460) {
                        callBack.onError("error", "Unstable Server connection", "DB124");
                    }  else {   //DB118
                        callBack.onError("error", response.message(), "DB118");
                    }
                } catch (Exception e) {
                    e.getMessage();
                    callBack.onError("error", "Unknown Error - " + e.getMessage(), "DB011");
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Transport errors arrive here, including the IOException that RetryInterceptor
                // rethrows once its retries are used up.
                callBack.onFailure(call, t);
            }
        });
    }

    /**
     * Holds the same three keys as getClient's CertificatePinner, so change both together. On
     * failure sslPinning keeps its previous value.
     */
    public static void initSslPinning(Context context) {
        try {
            ArrayList<SSLPinning.Pin> pinList = new ArrayList<>(Arrays.asList(
                    new SSLPinning.Pin(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                            context.getResources().getString(R.string.sslKey_db_sdk)),
                    new SSLPinning.Pin(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                            context.getResources().getString(R.string.sslKey2_db_sdk)),
                    new SSLPinning.Pin(new URI(context.getResources().getString(R.string.dbsdk_base_urls)).getHost(),
                            context.getResources().getString(R.string.sslKey3_db_sdk))
            ));
            // Replaced only when every pin builds. An exception leaves the earlier value, or null
            // on first use.
            sslPinning = new SSLPinning(new HashSet<>(pinList), null);
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Any exception from the check turns into false, whether it is a pin mismatch or sslPinning
     * being null. The interceptor then replaces the response with the 410.
     */
    public static boolean checkPinning(Request request, Response response) {
        try {
            sslPinning.check(request.url().host(), response);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Tries primary first and falls back to secondary only on CertificateException. If both reject
     * the chain, the exception from secondary propagates.
     */
    public static final class CombinedTrustManager implements X509TrustManager {

        public final X509TrustManager primary;
        public final X509TrustManager secondary;

        public CombinedTrustManager(X509TrustManager primary, X509TrustManager secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                primary.checkClientTrusted(chain, authType);
            } catch (CertificateException ce) {
                secondary.checkClientTrusted(chain, authType);
            }
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                primary.checkServerTrusted(chain, authType);
            } catch (CertificateException ce) {
                secondary.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            X509Certificate[] primaryIssuers = primary.getAcceptedIssuers();
            X509Certificate[] secondaryIssuers = secondary.getAcceptedIssuers();
            // The merged array is primary's issuers followed by secondary's. A certificate present
            // in both appears twice.
            X509Certificate[] merged = new X509Certificate[primaryIssuers.length + secondaryIssuers.length];
            System.arraycopy(primaryIssuers, 0, merged, 0, primaryIssuers.length);
            System.arraycopy(secondaryIssuers, 0, merged, primaryIssuers.length, secondaryIssuers.length);
            return merged;
        }
    }

}
