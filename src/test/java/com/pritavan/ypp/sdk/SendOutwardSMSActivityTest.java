/*
 * Drives SendOutwardSMSActivity through outward SMS registration against BackendStandIn, with
 * deliverSentSms playing the phone and the network. It waits for the SDK's SMS on subscription 1's
 * SmsManager, files it in the sent box, fires its sent PendingIntent with a chosen result code,
 * and optionally hands the text to the backend. Each test then reads the status_code extra of the
 * activity's result once it finishes. The cases are success, a list of virtual numbers, polls
 * running out, a failed send, split screen, a cancelled permission request, and a listed app
 * without READ_SMS in its manifest.
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.pritavan.ypp.sdk.Utils.ConstantMethods;
import com.pritavan.ypp.sdk.backend.BackendStandIn;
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
    private TextSmsParams deliverSentSms(int resultCode, boolean reachesNetwork) throws Exception {
        // Subscription 1 is the one SdkTest makes active. The wait ends once the SDK has sent any
        // text on it, or after 20 seconds, when the params below are null and the test fails on
        // them.
        await(() -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams() != null, 20000);
        TextSmsParams sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams();
        // The message is recorded in the sent box before its sent status goes back to the SDK, the
        // order in which a phone does both.
        putInSentBox(sms.getDestinationAddress(), sms.getText());
        // Fires the SDK's own sent PendingIntent with resultCode: Activity.RESULT_OK for a send
        // that went out, or an SmsManager error code for one that failed.
        sms.getSentIntent().send(app, resultCode, null);
        // With reachesNetwork false the backend never sees the text, so its session stays
        // unreceived unless the test delivers the text itself.
        if (reachesNetwork) backend.receiveSms(MOBILE, sms.getDestinationAddress(), sms.getText());
        return sms;
    }

    private void putInSentBox(String address, String text) {
        ContentValues sent = new ContentValues();
        sent.put("address", address);
        sent.put("body", text);
        // The creator column is filled with this app's package name, as a phone records which app
        // sent the message.
        sent.put("creator", app.getPackageName());
        app.getContentResolver().insert(Uri.parse("content://sms/sent"), sent);
    }

    @Test
    public void sentSmsRegistersTheDevice() throws Exception {
        SendOutwardSMSActivity activity = start();
        deliverSentSms(Activity.RESULT_OK, true);
        awaitFinish(activity, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", result(activity).getStringExtra("status_code"));
        // A fresh GetTokenActivity for the same SIM and number then gets "00", because the
        // backend's get-token finds the registration that check-sms-status stored.
        assertEquals("00", result(launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class))).getStringExtra("status_code"));
    }

    @Test
    public void smsToEachListedNumberRegistersTheDevice() throws Exception {
        // Setting virtualNumbers makes outward-sms-initiation also return virtualMobileNumberList
        // with both numbers, while receiveSms still accepts only VIRTUAL_NUMBER as the
        // destination.
        backend.virtualNumbers = new String[]{BackendStandIn.VIRTUAL_NUMBER, "9000000002"};
        SendOutwardSMSActivity activity = start();
        await(() -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams() != null, 20000);
        // The SMS went to both numbers; the last one sent is to the second
        putInSentBox(BackendStandIn.VIRTUAL_NUMBER, shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams().getText());
        // deliverSentSms picks the last sent message, the one to 9000000002, and reports it sent
        // but keeps it from the network, since the backend ignores texts to any number but
        // VIRTUAL_NUMBER.
        TextSmsParams sms = deliverSentSms(Activity.RESULT_OK, false);
        // The same text delivered to VIRTUAL_NUMBER completes the session, so the device registers
        // even though the last SMS went elsewhere.
        backend.receiveSms(MOBILE, BackendStandIn.VIRTUAL_NUMBER, sms.getText());
        assertEquals("00", result(awaitFinish(activity, 20000)).getStringExtra("status_code"));
    }

    private SendOutwardSMSActivity start() {
        // Builds and sets up the activity without awaiting its finish, so a test can act on the
        // SMS it sends while it polls.
        return Robolectric.buildActivity(SendOutwardSMSActivity.class, partnerIntent(SendOutwardSMSActivity.class)).setup().get();
    }

    @Test
    public void unansweredSmsEndsWhenPollsRunOut() throws Exception {
        // Shortens the total wait the backend announces to 6 seconds, which is 6 / 2 = 3 intervals
        // at checkFrequency 2, so the flow ends well inside the 20 second await. Every check
        // answers P006 because the text never reaches the network.
        backend.waitTime = 6;
        SendOutwardSMSActivity activity = start();
        deliverSentSms(Activity.RESULT_OK, false);
        assertEquals("DB101", result(awaitFinish(activity, 20000)).getStringExtra("status_code"));
    }

    @Test
    public void failedSendIsNotTakenAsRegistration() throws Exception {
        SendOutwardSMSActivity activity = start();
        // The text still reaches the backend, so only the generic-failure sent status can lead to
        // "DB104" and leave registrations empty.
        deliverSentSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE, true);
        assertEquals("DB104", result(awaitFinish(activity, 20000)).getStringExtra("status_code"));
        // The condition already holds when nothing was registered, so this await returns at once
        // and the assertion checks registrations right after the activity finished.
        await(backend.registrations::isEmpty, 10000);
        assertTrue(backend.registrations.isEmpty());
    }

    @Test
    public void splitScreenDeRegisters() throws Exception {
        SendOutwardSMSActivity activity = start();
        TextSmsParams sms = deliverSentSms(Activity.RESULT_OK, false);
        // Multi-window mode is entered while the SDK polls. Its de-register call shows as the
        // session leaving backend.sessions, awaited below.
        shadowOf(activity).setInMultiWindowMode(true);
        assertEquals("DB104", result(awaitFinish(activity, 20000)).getStringExtra("status_code"));
        await(backend.sessions::isEmpty, 10000);
        // With the session gone, receiveSms finds no match and returns false, even for the exact
        // text that was sent.
        assertFalse(backend.receiveSms(MOBILE, sms.getDestinationAddress(), sms.getText()));
        // Polling has stopped: no later check overrides the result
        await(() -> !"DB104".equals(result(activity).getStringExtra("status_code")), 2000);
        assertEquals("DB104", result(activity).getStringExtra("status_code"));
    }

    @Test
    public void cancelledPermissionRequestIsDenied() throws Exception {
        // With SEND_SMS denied, the activity asks for permissions under its MULTIPLE_PERMISSIONS
        // request code, which the helper answers with empty arrays.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        SendOutwardSMSActivity activity = start();
        assertCancelledPermissionRequestIsRefused(activity, activity.MULTIPLE_PERMISSIONS);
    }

    @Test
    public void listedAppMustDeclareReadSms() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Reinstalls this app's package with only READ_PHONE_STATE and SEND_SMS requested, so
        // READ_SMS is absent from its declared permissions.
        info.requestedPermissions = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS};
        shadowOf(app.getPackageManager()).installPackage(info);
        // Clears the static flag so no value left from another test stands in for this manifest.
        ConstantMethods.isReadSmsPermissionDeclaredInManifest = false;
        // Puts the SHA-256 hash of this package name on packageList. The finally block takes it
        // off because the static list outlives the test.
        ConstantMethods.packageList.add(ConstantMethods.convertToSha256Hash(app.getPackageName()));
        try {
            SendOutwardSMSActivity activity = awaitFinish(start(), 20000);
            assertEquals("DB119", result(activity).getStringExtra("status_code"));
            // The flow ends there: no SMS is sent and no later step overrides the result
            await(() -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams() != null, 3000);
            assertNull(shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams());
            assertEquals("DB119", result(activity).getStringExtra("status_code"));
        } finally {
            ConstantMethods.packageList.remove(ConstantMethods.convertToSha256Hash(app.getPackageName()));
        }
    }
}
