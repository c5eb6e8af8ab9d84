/*
 * Works as a crash hook. The constructor records whichever default handler is set at that moment
 * and sets up Firebase. uncaughtException puts the crash text and
 * ConstantMethods.decryptedFirebaseDataList into job extras, then passes the exception on to the
 * recorded handler.
 */
package com.pritavan.ypp.sdk.Utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * Reports an uncaught exception by scheduling FireBaseJobService, which sends the report as a
 * separate job, then hands the exception to the previous default handler, which ends the process.
 */
public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Context exceptionContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public CustomUncaughtExceptionHandler(Context context) {
        exceptionContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        ConstantMethods.initializeFirebase();
    }

    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {

        JobScheduler jobScheduler = (JobScheduler) exceptionContext
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            PersistableBundle persistableBundle = new PersistableBundle();

           // If getMessage returns null and a cause exists, Java string concatenation yields
           // "null" followed by the cause's stack trace; with no cause, the bundle stores null.
           String fullMessage = e.getMessage();
           if(e.getCause()!=null)
               fullMessage+=" " + Arrays.toString(e.getCause().getStackTrace());
            persistableBundle.putString("exception", fullMessage);

            persistableBundle.putStringArray("firebaseParam", ConstantMethods.decryptedFirebaseDataList);

            // Because the job id is fixed at 101, a second report scheduled before the first runs
            // replaces it, and an override deadline of 0 lets the job run at once.
            JobInfo.Builder builder = new JobInfo.Builder(101,
                    new ComponentName(exceptionContext, FireBaseJobService.class))
                    .setOverrideDeadline(0)
                    .setExtras(persistableBundle);

            jobScheduler.schedule(builder.build());
        }
        if (defaultHandler != null) defaultHandler.uncaughtException(t, e);
    }
}
