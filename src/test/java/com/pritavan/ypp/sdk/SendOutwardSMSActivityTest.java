package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.telephony.SmsManager;

import com.pritavan.ypp.sdk.device.SmsProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

public class SendOutwardSMSActivityTest extends SdkTest {

    @Before
    public void smsStore() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
    }

    /**
     * Plays the phone and the mobile network: the SMS that the SDK sent goes to the sent box, its
     * sent status back to the SDK, and its text to the stand-in's virtual number.
     */
    private TextSmsParams deliverSentSms(int resultCode) throws Exception {
        await(() -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams() != null, 20000);
        TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        ContentValues sent = new ContentValues();
        sent.put("address", sms.getDestinationAddress());
        sent.put("body", sms.getText());
        sent.put("creator", app.getPackageName());
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
        sms.getSentIntent().send(app, resultCode, null);
        backend.receiveSms(MOBILE, sms.getDestinationAddress(), sms.getText());
        return sms;
    }

    @Test
    public void sentSmsRegistersTheDevice() throws Exception {
        SendOutwardSMSActivity activity = Robolectric.buildActivity(SendOutwardSMSActivity.class,
                partnerIntent(SendOutwardSMSActivity.class)).setup().get();
        deliverSentSms(Activity.RESULT_OK);
        awaitFinish(activity, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", result(activity).getStringExtra("status_code"));
        assertEquals(MOBILE, backend.registrations.get(SIM_ID));
    }
}
