/*
 * Handles each status-check response for the outward SMS registration screen. Status 00 stops
 * waiting and cancels the timeout. It then returns a successful result only if the SMS was marked
 * as sent, and otherwise hands over to the toggle-detected handling. Status P006 leaves everything
 * running. Any other status ends the screen with the server's message and code. Failures, token
 * expiry and errors are ignored.
 */
package com.lorsatix;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.pritavan.ypp.sdk.Modules.StatusModule;
import com.pritavan.ypp.sdk.SendOutwardSMSActivity;
import com.pritavan.ypp.sdk.ServiceCallBack;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class SendOutwardCallback implements ServiceCallBack<StatusModule> {
    public final Handler handler;
    public final SendOutwardSMSActivity activity;

    public SendOutwardCallback(SendOutwardSMSActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onResponse(Call<StatusModule> call, Response<StatusModule> response) {
        try {
            String json = new Gson().toJson(response.body());
            // The body is serialised and reparsed only as a check; the JSONObject is discarded,
            // and a parse failure falls into the catch.
            new JSONObject(json);
            StatusModule statusModule = response.body();
            // A null body or result throws here and is swallowed by the catch with the screen left
            // as it is.
            if (statusModule.getResult().getApiStatus().equals("00")) {
                SendOutwardSMSActivity.stopWaiting(activity);
                handler.removeCallbacks(activity.timeoutRunnable);
                // Without the SMS-sent flag, notifyToggleDetected runs instead of returning success.
                if (SendOutwardSMSActivity.getSmsSentStatus(activity)) {
                    Intent dataIntent = new Intent();
                    dataIntent.putExtra("result", "Mobile Registration Successful");
                    dataIntent.putExtra("status_code", statusModule.getResult().getApiStatus());
                    // The reference number is added only when present and non-empty.
                    if (statusModule.getResult().getRegistrationReferenceNumber() != null && !statusModule.getResult().getRegistrationReferenceNumber().equals("")) {
                        dataIntent.putExtra("registrationReferenceNumber", statusModule.getResult().getRegistrationReferenceNumber());
                    }
                    // RESULT_OK with the result text, status code and optional reference number
                    // goes back to the caller.
                    activity.setResult(Activity.RESULT_OK, dataIntent);
                    activity.finish();
                } else {
                    SendOutwardSMSActivity.notifyToggleDetected(activity);
                }
            } else if (!statusModule.getResult().getApiStatus().equals("P006")) {
                handler.removeCallbacks(activity.timeoutRunnable);
                // The server's own status string becomes the error code, for example a status of
                // E01 finishes with code E01.
                activity.finishActivity("error", statusModule.getResult().getApiStatusMessage(), statusModule.getResult().getApiStatus() + "");


            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Network failures, token expiry and error callbacks leave the screen untouched.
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
