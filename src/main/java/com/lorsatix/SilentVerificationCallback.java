/*
 * Handles each status-check response for the silent verification screen. Status 00 marks the
 * screen inactive, cancels the poll task and returns a successful result. Status P006 leaves
 * polling running. Any other status cancels polling and ends with the server's message and code.
 * Failures, token expiry and errors are ignored.
 */
package com.lorsatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.pritavan.ypp.sdk.Modules.StatusModule;
import com.pritavan.ypp.sdk.ServiceCallBack;
import com.pritavan.ypp.sdk.SlientSMSVerificcationActivity;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class SilentVerificationCallback implements ServiceCallBack<StatusModule> {
    public final Handler handler;
    public final SlientSMSVerificcationActivity activity;

    public SilentVerificationCallback(SlientSMSVerificcationActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onResponse(Call<StatusModule> call, Response<StatusModule> response) {
        try {
            String json = new Gson().toJson(response.body());
            // Body serialised and reparsed only for logging; a parse failure drops into the catch.
            JSONObject responsejson= new JSONObject(json);
            Log.d("json", responsejson.toString());
            StatusModule statusModule = response.body();
            // A null body or result throws here and the catch swallows it, leaving polling as it
            // was.
            if (statusModule.getResult().getApiStatus().equals("00")) {
                // Marked inactive before the poll task is cancelled and the result is returned.
                SlientSMSVerificcationActivity.setInactive(activity);
                handler.removeCallbacks(activity.pollTask);
                Intent dataIntent = new Intent();
                dataIntent.putExtra("result", "Mobile Registration Successful");
                dataIntent.putExtra("status_code", statusModule.getResult().getApiStatus());
                // The reference number is added only when non-null and non-empty.
                if (statusModule.getResult().getRegistrationReferenceNumber() != null && !statusModule.getResult().getRegistrationReferenceNumber().equals("")) {
                                                dataIntent.putExtra("registrationReferenceNumber", statusModule.getResult().getRegistrationReferenceNumber());
                                            }
                activity.setResult(Activity.RESULT_OK, dataIntent);
                activity.finish();
            } else if (!statusModule.getResult().getApiStatus().equals("P006")) {
                handler.removeCallbacks(activity.pollTask);
                // The server's own status string becomes the returned error code.
                activity.finishActivity("error", statusModule.getResult().getApiStatusMessage(), statusModule.getResult().getApiStatus() + "");


            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Failures, token expiry and error callbacks change nothing on the screen.
     */
    @Override
    public void onFailure(Call<StatusModule> call, Throwable t) {

    }

    @Override
    public void ontokenexpired(Response<StatusModule> response, String string) {

    }

    @Override
    public void onError(String errorType, String errorMessage, String errorCode) {

    }
}
