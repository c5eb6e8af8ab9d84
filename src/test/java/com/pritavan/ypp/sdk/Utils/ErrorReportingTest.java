/*
 * Tests the SDK's error reporting against FirebaseStandIn, whose documents map collects posted
 * events by collection name. Before each test, FireBaseApiClient's two static Retrofit clients are
 * rebuilt on that server's URL and the static token state is reset. The tests cover an uncaught
 * exception passing through CustomUncaughtExceptionHandler to a scheduled job that posts it, an
 * event posted under its error code, and the renewal of a refused id token.
 */
package com.pritavan.ypp.sdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;

import com.google.gson.JsonObject;
import com.pritavan.ypp.sdk.NetworkController.FireBaseApiClient;
import com.pritavan.ypp.sdk.SdkTest;
import com.pritavan.ypp.sdk.firebase.FirebaseStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

public class ErrorReportingTest extends SdkTest {
    private final FirebaseStandIn firebase = new FirebaseStandIn();

    /** Points FireBaseApiClient's clients at the stand-in, keeping their own HTTP clients. */
    @Before
    public void pointAtStandIn() throws Exception {
        firebase.start();
        // Retrofit's newBuilder keeps each client's configuration, including its call factory, and
        // only the base URL is swapped.
        FireBaseApiClient.retrofit = FireBaseApiClient.getClient(app).newBuilder().baseUrl(firebase.documentsUrl()).build();
        FireBaseApiClient.signInRetrofit = FireBaseApiClient.getSignInClient().newBuilder().baseUrl(firebase.documentsUrl()).build();
        // Nulls the services built from the earlier Retrofit instances, so that none bound to the
        // previous base URL is reused.
        FireBaseApiClient.apiService = null;
        FireBaseApiClient.signInApiService = null;
        // Static token state is shared across tests, so it is reset to the same starting values
        // before each one.
        ConstantMethods.idToken = "NA";
        ConstantMethods.tokenRetryCount = 0;
    }

    @After
    public void stopStandIn() throws Exception {
        firebase.stop();
    }

    private int stored(String collection) {
        // Counts the documents stored under a collection, 0 when none was posted there.
        return firebase.documents.getOrDefault(collection, java.util.Collections.emptyList()).size();
    }

    @Test
    public void uncaughtExceptionIsLogged() throws Exception {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The system's handler, which ends the process
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // The first handler plays the system default. CustomUncaughtExceptionHandler is expected
        // to pass the exception on to it, which passedOn records.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.set(e));
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(app));
        try {
            Thread crashing = new Thread(() -> {
                // Thrown on its own thread so the default handler receives it there. That handler
                // runs before the thread ends, so join waits for it.
                throw new IllegalStateException("boom", new RuntimeException("cause"));
            });
            crashing.start();
            crashing.join();
        } finally {
            // Restores the previous handler even if starting or joining fails, since the default
            // handler is JVM-wide.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals("boom", passedOn.get().getMessage());
        // The system runs the scheduled job, which stays running until the post ends
        JobInfo job = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        FireBaseJobService service = Robolectric.buildService(FireBaseJobService.class).create().get();
        // The JobParameters are built by hand from the pending job's id and extras, with the
        // remaining arguments null, zero or fixed flags.
        assertTrue(service.onStartJob(
                new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, true, false, false, null, null, null)));
        await(() -> shadowOf(service).getIsJobFinished(), 10000);
        assertTrue(shadowOf(service).getIsJobFinished());
        // The stored document keeps typed values, so each field is read through its stringValue.
        JsonObject fields = firebase.documents.get("UN_CAUGHT_EXCEPTION").get(0).getAsJsonObject("fields");
        assertEquals("UN_CAUGHT_EXCEPTION", fields.getAsJsonObject("error_code").get("stringValue").getAsString());
        // startsWith leaves room for text after the exception message.
        assertTrue(fields.getAsJsonObject("error_msg").get("stringValue").getAsString().startsWith("boom"));
    }

    @Test
    public void eventIsLoggedUnderItsErrorCode() throws Exception {
        ConstantMethods.handleErrorLogging(app, ConstantMethods.getFinalJsonModelForError("DB116", "SIM error", app, "PRN-1", "NA"));
        // Posting is asynchronous, so the count is awaited before it is asserted.
        await(() -> stored("DB116") == 1, 10000);
        assertEquals(1, stored("DB116"));
    }

    @Test
    public void refusedTokenIsRenewedOnceUntilTwoFailures() throws Exception {
        JsonObject event = ConstantMethods.getFinalJsonModelForError("DB011", "Unknown Error", app, "PRN-1", "NA");
        // An id token the server refuses, so the first post is refused, one new sign-in follows
        // and the retried post is stored, giving one sign-in and one document.
        ConstantMethods.idToken = "expired";
        ConstantMethods.handleErrorLogging(app, event);
        await(() -> stored("DB011") == 1, 10000);
        assertEquals(1, firebase.signIns);
        // A second refusal is counted, and no new token is asked for after it
        firebase.expireTokens();
        ConstantMethods.handleErrorLogging(app, event);
        // Waits for the third refusal counted by FirebaseStandIn across both posts.
        await(() -> firebase.refusals == 3, 10000);
        AtomicReference<Boolean> answer = new AtomicReference<>();
        // The assertion right after this relies on getToken calling back before it returns. False
        // shows no sign-in is tried once two failures are counted, which signIns staying at 1
        // confirms.
        ConstantMethods.getToken(answer::set);
        assertFalse(answer.get());
        assertEquals(1, firebase.signIns);
        assertEquals(1, stored("DB011"));
    }
}
