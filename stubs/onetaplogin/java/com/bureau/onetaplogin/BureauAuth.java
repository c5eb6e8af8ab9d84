// Stand-in for the one-tap login SDK, a sign-in service's client that no registry serves. The
// service verifies a mobile number through the mobile network; this stand-in compares the number
// with the device's own line number instead, and reports on the main thread. Its verdicts by
// correlation id stand for what the service tells the partner's backend.
package com.bureau.onetaplogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.bureau.onetaplogin.models.AuthCallback;
import com.bureau.onetaplogin.models.AuthenticationStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BureauAuth {
    /** The service's verdicts by correlation id, which it reports to the partner's backend */
    public static final Map<String, String> verdicts = new ConcurrentHashMap<>();
    private final String clientId;

    private BureauAuth(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Reports "Completed" when the device's line number ends in the last ten digits of the given
     * number, "Failed" when it does not, and "Unauthorized" without a client id.
     */
    @SuppressWarnings("MissingPermission")
    public void authenticate(Context context, String correlationId, long mobileNumber, AuthCallback callback) {
        String message;
        if (clientId == null || clientId.isEmpty()) {
            message = "Unauthorized";
        } else {
            String number = String.valueOf(mobileNumber);
            number = number.substring(Math.max(0, number.length() - 10));
            String line = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            message = line != null && line.endsWith(number) ? "Completed" : "Failed";
        }
        verdicts.put(correlationId, message);
        AuthenticationStatus status = new AuthenticationStatus(message);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(status));
    }

    public static class Builder {
        private String clientId;

        public Builder environment(Environment environment) {
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder timeOutInMs(long timeOutInMs) {
            return this;
        }

        public BureauAuth build() {
            return new BureauAuth(clientId);
        }
    }
}
