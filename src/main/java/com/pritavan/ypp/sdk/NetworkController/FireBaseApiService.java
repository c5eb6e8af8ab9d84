/*
 * Retrofit call that POSTs a JSON body to the password sign-in path, sending the API key as the
 * "key" query parameter.
 */
package com.pritavan.ypp.sdk.NetworkController;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FireBaseApiService {
    @POST("/v1/accounts:signInWithPassword")
    Call<JsonObject> getToken(@Query("key") String apiKey, @Body JsonObject body);
}
