/*
 * Runs SlientSMSVerificcationActivity against BackendStandIn, with the SIM reporting "+91"
 * followed by the test mobile number as its line number. It checks that a matching number
 * registers the SIM, and that a different one yields "DB011" with a "Failed" token status. It also
 * checks that split screen ends with "DB104", that a cancelled permission request is refused, and
 * that the lite service with location off yields "DB137".
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SlientSMSVerificcationActivityTest extends SdkTest {

    /** The mobile network's part: the SIM's line number, which the one-tap service verifies. */
    @Before
    public void lineNumber() {
        // Each test starts with the SIM reporting this number; failedOneTapIsReported overrides it
        // with another.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+91" + MOBILE);
    }

    @Test
    public void oneTapVerifiesTheNumber() throws Exception {
        SlientSMSVerificcationActivity activity = launch(SlientSMSVerificcationActivity.class,
                partnerIntent(SlientSMSVerificcationActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", result(activity).getStringExtra("status_code"));
        // Registrations are keyed by SIM_ID, the Android id followed by subscription id 1, and map
        // to the requested number.
        assertEquals(MOBILE, backend.registrations.get(SIM_ID));
    }

    @Test
    public void failedOneTapIsReported() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+919999999999");
        SlientSMSVerificcationActivity activity = launch(SlientSMSVerificcationActivity.class,
                partnerIntent(SlientSMSVerificcationActivity.class));
        assertEquals("DB011", result(activity).getStringExtra("status_code"));
        // The SDK logs the stand-in's answer to update-token-status
        await(() -> ShadowLog.getLogsForTag("json").stream().anyMatch(log -> log.msg.contains("Token status updated")), 20000);
        assertEquals("Failed", backend.sessions.get("PRN-1").tokenStatus);
        assertNull(backend.registrations.get(SIM_ID));
    }

    @Test
    public void splitScreenEndsPolling() throws Exception {
        SlientSMSVerificcationActivity activity = Robolectric.buildActivity(SlientSMSVerificcationActivity.class,
                partnerIntent(SlientSMSVerificcationActivity.class)).setup().get();
        // Multi-window mode is entered right after setup, before the flow can finish, so no
        // registration is made.
        shadowOf(activity).setInMultiWindowMode(true);
        assertEquals("DB104", result(awaitFinish(activity, 20000)).getStringExtra("status_code"));
        assertNull(backend.registrations.get(SIM_ID));
    }

    @Test
    public void cancelledPermissionRequestIsDenied() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        SlientSMSVerificcationActivity activity = Robolectric.buildActivity(SlientSMSVerificcationActivity.class,
                partnerIntent(SlientSMSVerificcationActivity.class)).setup().get();
        // The request code is read from the activity instance, the one it used to ask for
        // permissions.
        assertCancelledPermissionRequestIsRefused(activity, activity.permissionRequestCode);
    }

    @Test
    public void liteServiceNeedsALocation() throws Exception {
        // Location is off on the device. The lite service name is set through partnerIntent's name
        // and value overrides.
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(false);
        SlientSMSVerificcationActivity activity = launch(SlientSMSVerificcationActivity.class,
                partnerIntent(SlientSMSVerificcationActivity.class, "servicename", "CREATE_YPP_CUSTOMER_LITE"));
        assertEquals("DB137", result(activity).getStringExtra("status_code"));
    }
}
