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

    /**
     * retryCounter is a static field in ConstantMethods, shared by every request and instance;
     * this method only increments it. Inside the loop it never goes past maxRetry. The loop
     * therefore exits without returning only if the counter already exceeds maxRetry on entry, and
     * that case ends in the final IOException.
     */
    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;

        // Starting from 0 with maxRetry 3, the request is sent at counts 0, 1, 2 and 3, so at most
        // four times.
        while (ConstantMethods.retryCounter <= maxRetry) {
            try {
                // Proceed with the request
                response = chain.proceed(chain.request());

                // If the response is successful or retry not required, return the response
                if (response.isSuccessful() || response.code() == 451 || ConstantMethods.retryCounter >= maxRetry) {
                    return response;
                }

                // If the response was not successful and retry count is less than maxRetry, retry
                ConstantMethods.retryCounter++;
                // OkHttp rejects another chain.proceed while the previous response is still open.
                response.close(); // Close the previous response before retrying
                Log.d("RetryInterceptor", "Retry attempt: " + ConstantMethods.retryCounter);

                try {
                    Thread.sleep(100); // Wait briefly before retrying
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the interrupted sleep cleared.
                    Thread.currentThread().interrupt();
                }

            } catch (Exception e) {
                // Only retry on network-related exceptions (IOException)
                if (e instanceof IOException) {
                    // An IOException that arrives with the counter at maxRetry is rethrown, not
                    // retried.
                    if (ConstantMethods.retryCounter < maxRetry) {
                        ConstantMethods.retryCounter++;
                        Log.d("RetryInterceptor", "Retry attempt #" + ConstantMethods.retryCounter + " due to error: " + e.getLocalizedMessage());

                        try {
                            Thread.sleep(100); // Wait briefly before reattempting
                        } catch (InterruptedException interruptedException) {
                            Thread.currentThread().interrupt();
                        }
                    } else {
                        Log.d("RetryInterceptor", "Max retry attempts reached. Throwing exception.");
                        throw e; // After max retries, throw the exception
                    }
                } else {
                    // Non-IO exceptions (like NPE) should not be retried
                    throw e;
                }
            }
        }

        // If loop exits without returning, retries exhausted
        throw new IOException("Max retry attempts reached, request failed.");
    }
}
