/*
 * Declares four POST endpoints as Retrofit calls. Each one sends a JSON body and a version header
 * and gets back one of the Modules reply types.
 */
package com.pritavan.ypp.sdk.NetworkController;

import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.Modules.GetTokenModule;
import com.pritavan.ypp.sdk.Modules.SMSOutwardModules;
import com.pritavan.ypp.sdk.Modules.StatusModule;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ApiServices {

    @POST("system/v2/sdk/mobile/outward-sms-initiation")
    Call<SMSOutwardModules> smsoutward(@Body JsonObject requestBody,@Header("version") String version);

    @POST("system/v2/sdk/mobile/get-token")
    Call<GetTokenModule> gettoken(@Body JsonObject requestBody, @Header("version") String version);

    /**
     * De-register reuses GetTokenModule as its reply type, so its JSON is read with the same keys
     * as get-token.
     */
    @POST("system/v2/sdk/mobile/de-register")
    Call<GetTokenModule> deRegister(@Body JsonObject requestBody, @Header("version") String version);

    @POST("system/v2/sdk/mobile/check-sms-status")
    Call<StatusModule> checkhsms(@Body JsonObject requestBody, @Header("version") String version);
}
