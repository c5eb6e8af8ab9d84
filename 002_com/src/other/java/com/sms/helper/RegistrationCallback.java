/*
 * Handles the server's answer to a registration status request made for SendOutwardSMSActivity. A
 * status of "00" stops the activity's deregister-on-stop handling and its timeout task; if the
 * activity has recorded the SMS as sent, it finishes with RESULT_OK, otherwise it runs the
 * activity's toggle check. "P006" is ignored, and any other status cancels the timeout and
 * finishes with the server's message and status. Exceptions and the other callbacks do nothing, so
 * the activity keeps waiting.
 */
package com.sms.helper;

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

public final class RegistrationCallback implements ServiceCallBack<StatusModule> {
    /**
     * Handler on which the activity's timeoutTask is removed once a final answer arrives.
     */
    public final Handler handler;
    public final SendOutwardSMSActivity activity;
    public RegistrationCallback(SendOutwardSMSActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onResponse(Call<StatusModule> call, Response<StatusModule> response) {
        try {
            String json = new Gson().toJson(response.body());
            JSONObject jsonObject = new JSONObject(json);
            String apiStatus = response.body().getResult().getApiStatus();
            String status_code;
            if (apiStatus.equals("00")) {
                SendOutwardSMSActivity.disableDeregisterOnStop(activity);
                this.handler.removeCallbacks(activity.timeoutTask);

                if (SendOutwardSMSActivity.isSmsSent(activity)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("result", "Mobile Registration Successful");
                    status_code = response.body().getResult().getApiStatus();
                    returnIntent.putExtra("status_code", status_code);
                    // The reference number is added only when present and non-empty, so callers
                    // must treat that extra as optional.
                    if (response.body().getResult().getRegistrationReferenceNumber() != null) {

                        String registrationReferenceNumber = response.body().getResult().getRegistrationReferenceNumber();

                        if (!registrationReferenceNumber.equals("")) {

                            returnIntent.putExtra("registrationReferenceNumber", response.body().getResult().getRegistrationReferenceNumber());

                        }
                    }

                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                } else {
                    // Registered but the SMS is not yet marked sent: the activity stays open and
                    // runToggleCheck decides the next step.
                    SendOutwardSMSActivity.runToggleCheck(activity);
                }
            } else if (!apiStatus.equals("P006")) {
                this.handler.removeCallbacks(activity.timeoutTask);
                String api_status_message = response.body().getResult().getApiStatusMessage();
                status_code = response.body().getResult().getApiStatus();
                activity.finishActivity("error", api_status_message, status_code + "");
            }
        } catch (Exception ex) {
            // A null body or result throws and is swallowed here, leaving the activity open and
            // its timeout in place.
            ex.getMessage();
        }
    }

    /**
     * Token expiry, transport failure and errors are all ignored by this callback.
     */
    @Override
    public void ontokenexpired(Response<StatusModule> response, String message) {
    }

    @Override
    public void onFailure(Call<StatusModule> call, Throwable t) {
    }

    @Override
    public void onError(String errorType, String errorMessage, String errorCode) {
    }
}
