/*
 * OkHttp interceptor that repeats a request after a non-successful response (other than 451) or an
 * IOException, with a 100 ms pause between tries. The attempt count is the static
 * ConstantMethods.retryCounter, not a field of this instance, and this class only ever increments
 * it. The number of tries left therefore depends on its value when the request starts. With
 * maxRetry 3 and a counter at 0, three failures raise it to 3, and the fourth attempt is returned
 * or thrown as it is.
 */
package com.pritavan.ypp.sdk.NetworkController;

import android.util.Log;

import androidx.annotation.NonNull;

import com.pritavan.ypp.sdk.Utils.ConstantMethods;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public int maxRetry;

    public RetryInterceptor(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        while (ConstantMethods.retryCounter <= maxRetry) {
            try {
                Response response = chain.proceed(chain.request());
                // A 451 is returned at once without retrying. Closing the failed response before
                // the next try releases its connection.
                if (!response.isSuccessful() && !(response.code() == 451) && ConstantMethods.retryCounter < maxRetry) {
                    ConstantMethods.retryCounter ++;
                    response.close();
                    Log.d("RetryInterceptor", "Retry attempt: " + ConstantMethods.retryCounter);
                    try {
                        Thread.sleep(100);  // Pause before retrying
                    } catch (InterruptedException e) {
                        // Restoring the interrupt flag keeps the interruption visible to later
                        // code while the retry still goes ahead.
                        Thread.currentThread().interrupt();
                    }
                    continue;
                }
                // Return a successful response, a 451 response, or the last response once retries are used up
                return response;
            } catch (Exception e) {
                if (e instanceof IOException && ConstantMethods.retryCounter < maxRetry) {
                    // Retry on IOException
                    ConstantMethods.retryCounter ++;
                    Log.d("RetryInterceptor", "Retry attempt #" + ConstantMethods.retryCounter + " due to error: " + e.getLocalizedMessage());
                    try {
                        Thread.sleep(100);  // Pause before retrying
                    } catch (InterruptedException ie) {
                        Thread.currentThread().interrupt();
                    }
                } else {
                    // If it's a non-retryable error or max retry reached, throw the exception
                    if (e instanceof IOException) {
                        Log.d("RetryInterceptor", "Max retry attempts reached. Throwing exception.");
                    }
                    // Non-IO exceptions are never retried, and an IOException is rethrown once the
                    // counter reaches maxRetry.
                    throw e;
                }
            }
        }

        // Throw exception if max retry attempts are reached
        throw new IOException("Max retry attempts reached, request failed.");
    }
}
