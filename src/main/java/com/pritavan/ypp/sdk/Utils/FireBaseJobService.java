/*
 * Sends a crash report as a scheduled job: it reads the message and Firebase parameters from the
 * job extras, gets a token through ConstantMethods.createFirebaseToken, then builds an error JSON
 * and logs it. Each branch of the token callback calls jobFinished without rescheduling.
 */
package com.pritavan.ypp.sdk.Utils;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.NetworkController.FireBaseApiClient;

/**
 * Sends the crash report whose "exception" and "firebaseParam" extras
 * CustomUncaughtExceptionHandler stored.
 */
public class FireBaseJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {

        PersistableBundle bundle = params.getExtras();

        if (bundle != null) {
            String exception = bundle.getString("exception");

            String[] fireBaseParams = bundle.getStringArray("firebaseParam");
            ConstantMethods.createFirebaseToken(fireBaseParams, isTokenCreated -> {
                if (isTokenCreated) {
                    // The error is logged only when token creation reports success.
                    new FireBaseApiClient(getApplicationContext());
                    JsonObject errorJson = ConstantMethods.getFinalJsonModelForError(ConstantMethods.CustomErrorCodeEnum.UN_CAUGHT_EXCEPTION.getErrorCode(),
                            exception,getApplicationContext(), ConstantMethods.partnerRefNumber, ConstantMethods.partnerRefId);
                    // The job is finished inside the logging callback, so it ends only after
                    // logging returns.
                    ConstantMethods.logErrorEvent(errorJson, logErrorCallBack -> jobFinished(params, false));

                } else {
                    jobFinished(params, false);
                }
            });
            // The job stays running until jobFinished, when the post ends
            return true;
        }
        // With no extras there is nothing to send, so false marks the job as already done.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job the system stops is not retried, so that report is dropped.
        return false;
    }
}
