/*
 * Plays through number verification in InwardSMSActivity: backend sends an OTP SMS, the test
 * delivers it back as an SMS_RECEIVED broadcast, and the SIM must be registered only when the OTP
 * matches. Other cases cover polls running out with no SMS, denied SEND_SMS or READ_PHONE_STATE,
 * and a SIM slot that doesn't fit the two active SIMs.
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.provider.Telephony;
import android.telephony.SubscriptionManager;

import com.android.internal.telephony.GsmAlphabet;
import com.pritavan.ypp.sdk.backend.BackendStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.io.ByteArrayOutputStream;

public class InwardSMSActivityTest extends SdkTest {

    /** The host's part: the test app's package is signed, as an installed one is. */
    @Before
    public void signApp() {
        // A signature is needed because the hash checked at the end of rightOtpVerifiesTheNumber
        // is built from the package name and this signature.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo();
        shadowOf(info.signingInfo).setSignatures(new Signature[]{new Signature("3082010a0282010100c0ffee")});
    }

    /**
     * Plays the mobile network and the phone's telephony: the OTP SMS that the stand-in sent to
     * the mobile number arrives as an SMS_RECEIVED broadcast with its GSM PDU.
     */
    private BackendStandIn.Session deliverOtpSms(boolean rightOtp) throws Exception {
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        // The activity registers its SMS receiver only after it starts, so a broadcast sent before
        // a receiver exists would be lost.
        await(() -> shadowOf(app).hasReceiverForIntent(sms), 20000);
        BackendStandIn.Session session = backend.sessions.get("PRN-1");
        String text = rightOtp ? session.sentSms
                : session.sentSms.replace(session.otp, String.format("%06d", (Integer.parseInt(session.otp) + 1) % 1000000));
        byte[] from = GsmAlphabet.stringToGsm7BitPacked(BackendStandIn.SENDER_ID);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No SMSC, SMS-DELIVER, the alphanumeric sender, PID, DCS GSM 7-bit, the time stamp
        pdu.write(new byte[]{0, 0x04, (byte) ((from[0] * 7 + 3) / 4), (byte) 0xD0});
        // Skips byte 0, the septet count, leaving only the packed sender characters.
        pdu.write(from, 1, from.length - 1);
        pdu.write(new byte[]{0, 0, 0x52, 0x10, 0x10, 0, 0, 0, 0});
        // Here byte 0 stays, since after the time stamp the PDU expects the user data length in
        // septets.
        pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
        // "3gpp" tells the telephony parser to read the bytes as a GSM PDU.
        sms.putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp");
        app.sendBroadcast(sms, Manifest.permission.BROADCAST_SMS);
        return session;
    }

    @Test
    public void rightOtpVerifiesTheNumber() throws Exception {
        // The activity is set up here and its finish awaited only after the SMS has been
        // delivered.
        InwardSMSActivity activity = Robolectric.buildActivity(InwardSMSActivity.class,
                partnerIntent(InwardSMSActivity.class)).setup().get();
        BackendStandIn.Session session = deliverOtpSms(true);
        awaitFinish(activity, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", result(activity).getStringExtra("status_code"));
        // The mobile number is stored under SIM_ID only once the OTP matched.
        assertEquals(MOBILE, backend.registrations.get(SIM_ID));
        // The app's hash: SHA-256 of "<package> <signature>", its first 11 Base64 characters
        assertTrue(session.sentSms.endsWith("\n7U5oltX8+OU"));
    }

    @Test
    public void wrongOtpIsRefused() throws Exception {
        InwardSMSActivity activity = Robolectric.buildActivity(InwardSMSActivity.class,
                partnerIntent(InwardSMSActivity.class)).setup().get();
        deliverOtpSms(false);
        awaitFinish(activity, 20000);
        assertEquals("DB102", result(activity).getStringExtra("status_code"));
        // A mismatched OTP must leave SIM_ID with no registration.
        assertNull(backend.registrations.get(SIM_ID));
    }

    @Test
    public void noOtpSmsEndsWhenThePollsRunOut() throws Exception {
        // Nothing delivers an SMS in this case, so DB101 is the only way the activity can end.
        backend.waitTime = 4;
        InwardSMSActivity activity = launch(InwardSMSActivity.class, partnerIntent(InwardSMSActivity.class));
        assertEquals("DB101", result(activity).getStringExtra("status_code"));
    }

    @Test
    public void withoutSendSmsThePollsStillRunOut() throws Exception {
        // Without SEND_SMS the outcome is still DB101, not a permission refusal.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        backend.waitTime = 4;
        InwardSMSActivity activity = launch(InwardSMSActivity.class, partnerIntent(InwardSMSActivity.class));
        assertEquals("DB101", result(activity).getStringExtra("status_code"));
    }

    @Test
    public void wrongSimSlotOfTwoSimsIsRefused() throws Exception {
        // Two SIMs with ids 1 and 2 sit at slot indexes 0 and 1; the simslot extra of 2 must be
        // refused with DB013.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        InwardSMSActivity activity = launch(InwardSMSActivity.class, partnerIntent(InwardSMSActivity.class, "simslot", "2"));
        assertEquals("DB013", result(activity).getStringExtra("status_code"));
    }

    @Test
    public void cancelledPermissionRequestIsRefused() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        InwardSMSActivity activity = Robolectric.buildActivity(InwardSMSActivity.class,
                partnerIntent(InwardSMSActivity.class)).setup().get();
        assertCancelledPermissionRequestIsRefused(activity, 1);
    }
}
