/*
 * Handles the reply to a registration status request, where the API status in the response body
 * decides whether the SMS activity finishes with a result, keeps waiting or reports an error. It
 * shares the caller's Handler so it can cancel the activity's timeout task, and it reads the sent
 * flag that SentStatusReceiver sets through SendOutwardSMSActivity's static accessors. Only
 * onResponse acts; the failure, error and token-expiry callbacks do nothing.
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

public final class RegistrationCallback implements ServiceCallBack<StatusModule> {
    public final SendOutwardSMSActivity activity;
    public final Handler handler;

    public RegistrationCallback(SendOutwardSMSActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    @Override
    public void onResponse(Call<StatusModule> call, Response<StatusModule> response) {
        try {
            String jsonInString = new Gson().toJson(response.body());
            JSONObject jsonObject = new JSONObject(jsonInString);

            StatusModule statusModule = response.body();

            // A null body or null result throws here and is swallowed by the catch below, so the
            // activity stays open and the timeout task stays scheduled; any status other than "00"
            // or "P006" cancels the timeout and reports the message and code.
            if (statusModule.getResult().getApiStatus().equals("00")) {


                // Status "00" alone is not enough: a result is only returned when the activity
                // also has the SMS marked as sent, otherwise the unexpected-action check runs
                // instead.
                SendOutwardSMSActivity.disableDeregisterOnStop(activity);

                //Remove the runnable task callbacks
                handler.removeCallbacks(SendOutwardSMSActivity.getTimeoutTask(activity));

                //check if sms sent or not
                if (SendOutwardSMSActivity.isSmsSent(activity)) {
                    //show Success
                    Intent intent = new Intent();
                    intent.putExtra("result", "Mobile Registration Successful");
                    intent.putExtra("status_code", statusModule.getResult().getApiStatus());
                    // The reference number is added only when it is non-null and non-empty, so
                    // receivers must treat this extra as optional.
                    if (statusModule.getResult().getRegistrationReferenceNumber() != null && !statusModule.getResult().getRegistrationReferenceNumber().equals("")) {
                        intent.putExtra("registrationReferenceNumber", statusModule.getResult().getRegistrationReferenceNumber());
                    }
                    // The intent goes back with RESULT_OK to whichever activity started this one
                    // for a result.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    //report unexpected action error
                    SendOutwardSMSActivity.runUnexpectedActionCheck(activity);
                }
            } else if (statusModule.getResult().getApiStatus().equals("P006")) {
                //ignore, check SMS status again later
            } else {
                //Remove the runnable task callbacks
                handler.removeCallbacks(SendOutwardSMSActivity.getTimeoutTask(activity));

                //Report failure
                SendOutwardSMSActivity.reportError(activity, statusModule.getResult().getApiStatusMessage(), statusModule.getResult().getApiStatus() + "");
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public void onFailure(Call<StatusModule> call, Throwable t) {

    }

    @Override
    public void onError(String apistatusMessage, String apiStatusCode) {

    }

    @Override
    public void ontokenexpired(Response<StatusModule> response, String apiStatusMessage) {

    }
}
