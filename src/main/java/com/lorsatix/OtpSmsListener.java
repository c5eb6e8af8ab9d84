/*
 * Parses each incoming SMS for a six-digit code and an OTP ID. It triggers the inward activity's
 * status check only when the ID equals the activity's otpId. The code is written into the
 * activity's otpCode field for that check to use.
 */
package com.lorsatix;

import android.util.Log;

import com.pritavan.ypp.sdk.InwardSMSActivity;
import com.pritavan.ypp.sdk.Utils.SmsBroadcastReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class OtpSmsListener implements SmsBroadcastReceiver.SmsListener {
    public final InwardSMSActivity activity;

    public OtpSmsListener(InwardSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessageReceived(String message, String header) {
        Log.d("SMS", "Received message");
        Log.d("SMS", "header: " + header);
        // Takes the first alphanumeric token after "OTP ID" and whitespace; "OTP ID AB12 ..."
        // yields AB12.
        Pattern otpIdPattern = Pattern.compile("OTP ID\\s+([a-zA-Z0-9]+)");
        // Word boundaries reject longer digit runs: 1234567 gives no match, while "code 654321."
        // gives 654321.
        Pattern otpPattern = Pattern.compile("\\b\\d{6}\\b"); // Match a 6-digit OTP
        // Extract OTP
        activity.otpCode = null;
        // otpCode was cleared just above, so a message without a code cannot leave an earlier code
        // in place for the test below.
        Matcher otpMatcher = otpPattern.matcher(message);
        if (otpMatcher.find()) {
            activity.otpCode = otpMatcher.group();
        }


        // Extract OTP ID
        String extractedOtpId = null;
        Matcher otpIdMatcher = otpIdPattern.matcher(message);
        if (otpIdMatcher.find()) {
            extractedOtpId = otpIdMatcher.group(1);
        }

        // Proceeds only when the ID matches activity.otpId and a code was found. requestPending
        // stops overlapping status checks.
        if (extractedOtpId != null && extractedOtpId.equals(activity.otpId) && activity.otpCode != null) {
            // The sender header is stored only for a message that passed both checks.
            activity.senderId = header;
            if (!activity.requestPending) {
                activity.checkSmsStatus();
            }
        }
    }

    @Override
    public void onTimeout() {
        Log.d("SMS", "SMS Retriever timed out");
    }

}
