/*
 * Retrofit calls that each POST a JSON body to a named path relative to the base URL and return
 * the reply as a JsonObject.
 */
package com.pritavan.ypp.sdk.NetworkController;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface FireBaseErrorApiService {
    @POST("DB018")
    Call<JsonObject> hitDB018(@Body JsonObject body);
    @POST("UN_CAUGHT_EXCEPTION")
    Call<JsonObject> hitUnCaughtException(@Body JsonObject body);

    /**
     * Here the caller supplies the path, which covers codes that have no fixed method.
     */
    @POST
    Call<JsonObject> hitDynamicErrorLog(@Url String errorCode, @Body JsonObject body);

    @POST("DB116")
    Call<JsonObject> hitDB116(@Body JsonObject body);

    @POST("DB011")
    Call<JsonObject> hitDB011(@Body JsonObject body);


}
