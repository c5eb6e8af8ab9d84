/*
 * Declares the SDK's Retrofit endpoints, all POSTs that take a Gson JsonObject body and a
 * "version" header. Paths are relative, so they resolve against the base URL configured in
 * ApiClient. Two pairs share one response model: gettoken and deRegister both return
 * GetTokenModule, and smsoutward and updateToken both return SMSOutwardModules.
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
    Call<SMSOutwardModules> smsoutward(@Body JsonObject jsonObject, @Header("version") String header);

    @POST("system/v2/sdk/mobile/get-token")
    Call<GetTokenModule> gettoken(@Body JsonObject jsonObject, @Header("version") String header);

    @POST("system/v2/sdk/mobile/de-register")
    Call<GetTokenModule> deRegister(@Body JsonObject jsonObject, @Header("version") String header);

    @POST("system/v2/sdk/mobile/check-sms-status")
    Call<StatusModule> checkhsms(@Body JsonObject jsonObject, @Header("version") String header);

    @POST("system/v2/sdk/mobile/inward-sms-validation")
    Call<StatusModule> inwardValidation(@Body JsonObject jsonObject, @Header("version") String header);
    @POST("system/v2/sdk/mobile/update-token-status")
    Call<SMSOutwardModules> updateToken(@Body JsonObject jsonObject, @Header("version") String header);
}
