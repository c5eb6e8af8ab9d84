/*
 * Logs each outward SMS response body as JSON at error level. The other callbacks do nothing.
 */
package com.lorsatix;

import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.pritavan.ypp.sdk.Modules.SMSOutwardModules;
import com.pritavan.ypp.sdk.ServiceCallBack;

import retrofit2.Call;
import retrofit2.Response;

public final class SmsOutwardLogCallback implements ServiceCallBack<SMSOutwardModules> {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onResponse(Call<SMSOutwardModules> call, Response<SMSOutwardModules> response) {
        try {
            // Gson serialises a null body as the text "null", so logging still happens.
            String json = new Gson().toJson(response.body());
            Log.e("json", json.toString()+"");
        } catch (Exception e) {
            // Any exception is swallowed without effect.
            e.getMessage();
        }
    }

    @Override
    public void onFailure(Call<SMSOutwardModules> call, Throwable t) {

    }

    @Override
    public void ontokenexpired(Response<SMSOutwardModules> response, String string) {

    }

    @Override
    public void onError(String errorType, String errorMessage, String errorCode) {

    }
}
