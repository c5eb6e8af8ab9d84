/*
 * Builds two lazily created Retrofit clients, one for the identity toolkit sign-in endpoint and
 * one for Firestore documents, and runs two asynchronous calls over them. The no-argument
 * constructor must run before getTokenForUser, because it sets signInApiService. The Context
 * constructor must run before logDynamicErrorCode, because it sets apiService; until then both
 * fields are null. Tokens are shared through the static ConstantMethods.idToken and refreshToken:
 * getTokenForUser fills them, and the Firestore interceptor reads
 * ConstantMethods.getAuthTokenForHeader on every request. Callers learn each outcome only through
 * TokenCallBack.getCallBack(boolean), delivered through enqueue.
 */
package com.pritavan.ypp.sdk.NetworkController;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.interfaces.TokenCallBack;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FireBaseApiClient {

    /**
     * Static, so every FireBaseApiClient instance shares the client that getClient builds on its
     * first call.
     */
    public static Retrofit retrofit = null;
    public static Retrofit signInRetrofit = null;

    /**
     * Builds the sign-in service only while the static field is still null, so later instances
     * reuse the first service.
     */
    public FireBaseApiClient() {
        if (signInApiService == null)
            signInApiService = getSignInClient().create(FireBaseApiService.class);
    }

    public FireBaseApiClient(Context context) {
        if (apiService == null)
            apiService = getClient(context).create(FireBaseErrorApiService.class);
    }

    public static FireBaseApiService signInApiService;
    public static FireBaseErrorApiService apiService;

    /**
     * Lenient Gson lets the converter accept JSON that strict parsing would reject.
     */
    public static Retrofit getSignInClient() {

        if (signInRetrofit == null) {

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();


            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // header() replaces any Content-Type already on the request rather than adding a
            // second one.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/json");
                    Request request = requestBuilder.build();
                    Log.d("TEST!", "Request: " + request.toString());
                    Log.d("TEST!", "Request Headers: " + request.headers().toString());
                    return chain.proceed(request);
                }
            });

            OkHttpClient client = httpClient.build();

            signInRetrofit = new Retrofit.Builder()
                    .baseUrl("https://identitytoolkit.googleapis.com/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }

        return signInRetrofit;
    }

    /**
     * Unlike the sign-in client, this one adds an Authorization header. Once the client is built,
     * the header value is still taken fresh on each request.
     */
    public static Retrofit getClient(Context context) {

        if (retrofit == null) {

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();


            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/json")
                            .header("Authorization", ConstantMethods.getAuthTokenForHeader());
                    Request request = requestBuilder.build();
                    Log.d("TEST!", "Request: " + request.toString());
                    // The auth token is left out of the log
                    Log.d("TEST!", "Request Headers: " + request.headers().newBuilder().removeAll("Authorization").build().toString());
                    return chain.proceed(request);
                }
            });

            OkHttpClient client = httpClient.build();

            // Relative paths in FireBaseErrorApiService resolve under this documents/ base, which
            // ends in a slash as Retrofit requires.
            retrofit = new Retrofit.Builder()
                    .baseUrl("https://firestore.googleapis.com/v1/projects/YOUR_FIREBASE_PROJECT_ID/databases/(default)/documents/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }

        return retrofit;

    }

    public static void getTokenForUser(String[] firebaseParam,boolean isUnCaughtException,JsonObject model,TokenCallBack callBack){
        // "NA", compared ignoring case, marks that no token is held. Any other value skips the
        // network call and reports true at once. For example, "na" triggers the call, while "abc"
        // reports true straight away.
        if (ConstantMethods.idToken.equalsIgnoreCase("NA")) {
            Call<JsonObject> call = signInApiService.getToken(ConstantMethods.getFirebaseProjectId(isUnCaughtException,firebaseParam),model);
            Log.d("TEST!", "getTokenForUser: token api called");


            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                    if (response.isSuccessful()) {
                        // Success: store the returned tokens
                        if (response.body() != null) {
                            try {
                                // Serializes the Gson body back to JSON text and parses it with
                                // org.json. If "idToken" is present but "refreshToken" is missing,
                                // idToken is already stored when the JSONException leads to false.
                                JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                                ConstantMethods.idToken = jsonObject.getString("idToken");
                                ConstantMethods.refreshToken = jsonObject.getString("refreshToken");
                                callBack.getCallBack(true);
                            } catch (JSONException e) {
                                Log.d("TEST!", "onResponse: fail json parsing " + "");
                                callBack.getCallBack(false);
                            }
                        } else {
                            // A successful status with an empty body still counts as failure.
                            callBack.getCallBack(false);

                        }

                    } else if (response.errorBody() != null) {
                        // Parse the error body
                        try {
                            // string() consumes the error body, so it can be read only once. Any
                            // parse error, including a missing "error" object, falls to the catch.
                            JSONObject errorBody = new JSONObject(response.errorBody().string());
                            JSONObject errorDetails = errorBody.getJSONObject("error");


                            Log.d("TEST!", "onResponse: other error" + errorDetails);
                            callBack.getCallBack(false);

                        } catch (Exception e) {
                            Log.d("TEST!", "dynamic onResponse: parsing failed" + Arrays.toString(e.getStackTrace()));
                            callBack.getCallBack(false);
                        }
                    } else {
                        // Reached when the status is unsuccessful and there is no error body.
                        callBack.getCallBack(false);

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Handle failure, e.g., no network
                    Log.e("TEST!", "Failed to add data", t);
                    // Network or I/O failures also report false, and idToken keeps its previous
                    // value.
                    callBack.getCallBack(false);

                }
            });
        } else {
            Log.d("TEST!", "getTokenForUser: token api not called");
            callBack.getCallBack(true);
        }


    }

    /**
     * Reports true only when Firestore returns an error whose error.code is 401; every other
     * outcome reports false. For example, {"error":{"code":401}} gives true, while code 403, a
     * success or a network failure gives false.
     */
    public static void  logDynamicErrorCode(String errorCode,JsonObject model,TokenCallBack tokenCallBack){
        Call<JsonObject> call = apiService.hitDynamicErrorLog(errorCode,model);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                if (response.isSuccessful()) {
                    // Success: Log the response
                    try {
                        Log.d("TEST!", "dynamic onResponse: " + response.body());

                    } catch (Exception e) {
                        Log.d("TEST!", "dynamic onResponse: response null");
                    }
                    // False here means the write succeeded with no 401, the same value a non-401
                    // error produces.
                    tokenCallBack.getCallBack(false);

                } else {
                    // Parse the error body
                    try {
                        if (response.errorBody() != null) {
                            JSONObject errorBody = new JSONObject(response.errorBody().string());
                            JSONObject errorDetails = errorBody.getJSONObject("error");
                            // getInt throws if "code" is missing or not numeric. The catch below
                            // then reports false.
                            int code = errorDetails.getInt("code");

                            if (code == 401) {
                                Log.d("TEST!", " dynamic onResponse: token expired!!");
                                tokenCallBack.getCallBack(true);
                            } else {
                                Log.d("TEST!", "onResponse: other error" + errorDetails);
                                tokenCallBack.getCallBack(false);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("TEST!", "dynamic onResponse: parsing failed" + Arrays.toString(e.getStackTrace()));
                        tokenCallBack.getCallBack(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Handle failure, e.g., no network
                Log.e("TEST!", "dynamic Failed to add data", t);
                // No 401 can be seen without a response, so a transport failure reports false.
                tokenCallBack.getCallBack(false);

            }
        });
    }


}
