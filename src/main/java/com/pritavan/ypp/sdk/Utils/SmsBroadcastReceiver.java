/*
 * Handles incoming SMS broadcasts by rebuilding each PDU into an SmsMessage, using the broadcast's
 * format extra. Only messages whose sender contains a fixed tag reach the listener, which gets the
 * body and sender. Each PDU is forwarded on its own, so the parts of a multipart message arrive as
 * separate calls.
 */
package com.pritavan.ypp.sdk.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

/**
 * A {@link BroadcastReceiver} that receives SMS broadcasts and extracts messages.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set through setSmsListener. While it is null, matching messages are dropped.
     */
    public SmsListener smsListener;

    public void setSmsListener(SmsListener listener) {
        smsListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        Log.d("SMSReceived","Normal sms 1");
        String format = data.getString("format");

        // With no pdus extra, nothing is forwarded.
        Object[] objectPdus = (Object[]) data.get("pdus");
        if (objectPdus != null) {
            SmsMessage[] messages = new SmsMessage[objectPdus.length];
            Log.d("SMSReceived","Normal sms 2");

            for (int i = 0; i < objectPdus.length; i++) {
                messages[i] = SmsMessage.createFromPdu((byte[]) objectPdus[i], format);
                // This is a substring test on the display sender, so any sender containing the tag
                // anywhere passes.
                if (messages[i].getDisplayOriginatingAddress().contains("-YESBNK")) {
                    String messageText = messages[i].getMessageBody();

                    // Call the interface method to handle the received message.
                    if (smsListener != null) {
                        smsListener.onMessageReceived(messageText, messages[i].getDisplayOriginatingAddress());
                    }
                }
            }
        }
    }

    /**
     * onTimeout is part of the contract, but this receiver never calls it.
     */
    public interface SmsListener {
        void onMessageReceived(String messageText, String phoneNumber);
        void onTimeout();
    }
}
