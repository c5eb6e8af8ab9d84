/*
 * Tests how the network layer treats server replies: each error HTTP status maps to its own DB
 * code through hitServer, a 200 with a null body is an error, RetryInterceptor repeats failed
 * calls but not 451, and SSLPinning refuses a pin other than the configured key. MockWebServer
 * answers each request with the next queued response, so order matters.
 */
package com.pritavan.ypp.sdk.NetworkController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.StatusModule;
import com.pritavan.ypp.sdk.R;
import com.pritavan.ypp.sdk.SdkTest;
import com.pritavan.ypp.sdk.ServiceCallBack;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClientTest extends SdkTest {

    @Test
    public void httpCodesMapToErrorCodes() throws Exception {
        int[] httpCodes = {401, 404, 451, 460, 500, 503, 504};
        // The two arrays pair by position, e.g. 451 gives DB125 and 503 gives DB118.
        String[] errorCodes = {"DB122", "DB126", "DB125", "DB124", "DB123", "DB118", "DB127"};
        MockWebServer server = new MockWebServer();
        for (int code : httpCodes) server.enqueue(new MockResponse().setResponseCode(code));
        // Each errorCode call uses up one queued response; the Retrofit built there has no
        // RetryInterceptor, so 500 and 503 are not retried and the pairs stay in step.
        for (String expected : errorCodes) assertEquals(expected, errorCode(server));
        server.shutdown();
    }

    @Test
    public void okWithoutAnObjectIsAnError() throws Exception {
        MockWebServer server = new MockWebServer();
        // A 200 whose body is the JSON null makes Gson return a null StatusModule, which must be
        // reported as DB011.
        server.enqueue(new MockResponse().setBody("null"));
        assertEquals("DB011", errorCode(server));
        server.shutdown();
    }

    /** Sends a status check through hitServer to the server and returns the error code it gives. */
    private String errorCode(MockWebServer server) throws InterruptedException {
        ApiServices services = new Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiServices.class);
        // Capacity 1 matches one onError call; a second would make add throw on the full queue.
        BlockingQueue<String> errors = new ArrayBlockingQueue<>(1);
        ApiClient.hitServer(app, services.checkhsms(new JsonObject(), "7.02"), new ServiceCallBack<StatusModule>() {
            public void onResponse(Call<StatusModule> call, retrofit2.Response<StatusModule> response) {
            }

            public void onFailure(Call<StatusModule> call, Throwable t) {
            }

            public void ontokenexpired(retrofit2.Response<StatusModule> response, String msg) {
            }

            public void onError(String title, String message, String code) {
                errors.add(code);
            }
        });
        // poll gives null after 10 seconds if onError never runs, so the assertion fails instead
        // of hanging.
        return errors.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void failuresAreRetriedBut451IsNot() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(503));
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setResponseCode(451));
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(3)).build();
        // retryCounter is static, so it is reset here; calls from other tests would otherwise
        // change the count.
        ConstantMethods.retryCounter = 0;
        assertEquals(200, client.newCall(new Request.Builder().url(server.url("/")).build()).execute().code());
        // The first call meets 500 and 503, retries twice and gets the 200, so the counter is 2.
        assertEquals(2, ConstantMethods.retryCounter);
        assertEquals(451, client.newCall(new Request.Builder().url(server.url("/")).build()).execute().code());
        // Three requests for the first call plus one for the 451, which came back without a retry.
        assertEquals(4, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void pinningRefusesAnotherKey() throws Exception {
        // A plain OkHttpClient fetches the base URL to obtain a Response to pass to
        // SSLPinning.check.
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(app.getString(R.string.dbsdk_base_urls)).build()).execute();
        SSLPinning wrong = new SSLPinning(Collections.singleton(new SSLPinning.Pin("localhost",
                "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=")), null);
        assertThrows(SSLPeerUnverifiedException.class, () -> wrong.check("localhost", response));
        // With the configured sslKey_db_sdk as the pin, check must return without an exception.
        new SSLPinning(Collections.singleton(new SSLPinning.Pin("localhost",
                app.getString(R.string.sslKey_db_sdk))), null).check("localhost", response);
    }
}
