package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class DeRegisterUserActivityTest extends SdkTest {

    @Test
    public void registeredDeviceIsDeRegistered() throws Exception {
        backend.register(SIM_ID, MOBILE);
        DeRegisterUserActivity activity = launch(DeRegisterUserActivity.class, partnerIntent(DeRegisterUserActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("De Registration Successful", result(activity).getStringExtra("result"));
        assertTrue(backend.registrations.isEmpty());
    }
}
