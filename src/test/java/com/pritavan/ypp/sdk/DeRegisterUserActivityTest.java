/*
 * Drives DeRegisterUserActivity from a partner intent: a registered SIM must be removed from
 * backend with a success result, and a denied phone-state permission must end in refusal.
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeRegisterUserActivityTest extends SdkTest {

    @Test
    public void registeredDeviceIsDeRegistered() throws Exception {
        // Registering SIM_ID first gives the activity a record to delete, and the last check
        // proves it is gone.
        backend.register(SIM_ID, MOBILE);
        DeRegisterUserActivity activity = launch(DeRegisterUserActivity.class, partnerIntent(DeRegisterUserActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("De Registration Successful", result(activity).getStringExtra("result"));
        assertTrue(backend.registrations.isEmpty());
    }

    @Test
    public void cancelledPermissionRequestIsRefused() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // READ_PHONE_STATE is denied before setup, so the activity has to ask for it, and the
        // shared helper checks how it refuses.
        DeRegisterUserActivity activity = Robolectric.buildActivity(DeRegisterUserActivity.class,
                partnerIntent(DeRegisterUserActivity.class)).setup().get();
        assertCancelledPermissionRequestIsRefused(activity, 1);
    }
}
