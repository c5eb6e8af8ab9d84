/*
 * Runs GetTokenActivity with partner extras and reads the status_code of its result intent for
 * each outcome: a token for a registered SIM, DB109 for an unregistered one, and refusal codes for
 * bad extras, missing SIMs, a denied permission and a failed key attestation check.
 */
package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Security;
import java.util.Collections;

public class GetTokenActivityTest extends SdkTest {

    /**
     * Extras come as alternating names and values, e.g. run("key", "SHORTKEY"); the activity is
     * launched and its result intent returned.
     */
    private Intent run(String... extras) throws Exception {
        GetTokenActivity activity = launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class, extras));
        return result(activity);
    }

    @Test
    public void registeredDeviceGetsToken() throws Exception {
        backend.register(SIM_ID, MOBILE);
        GetTokenActivity activity = launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("00", result(activity).getStringExtra("status_code"));
        assertNotNull(result(activity).getStringExtra("device_token"));
    }

    @Test
    public void unregisteredDeviceIsSentToRegister() throws Exception {
        assertEquals("DB109", run().getStringExtra("status_code"));
    }

    @Test
    public void emptyPartnerKeyIsRefused() throws Exception {
        // An empty key is refused with RESULT_CANCELED and P006, apart from the too-short key that
        // gives P001.
        GetTokenActivity activity = launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class, "key", ""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("P006", result(activity).getStringExtra("status_code"));
    }

    @Test
    public void badExtrasAreRefused() throws Exception {
        // Each run starts a new activity, so each bad extra is judged in its own launch; c2hvcnQ=
        // is eight Base64 characters with one pad, so at most five bytes.
        assertEquals("P001", run("key", "SHORTKEY").getStringExtra("status_code"));
        assertEquals("DB005", run("mobileNumber", "1234567").getStringExtra("status_code"));
        assertEquals("DB117", run("encryptionkey", "c2hvcnQ=").getStringExtra("status_code"));
    }

    @Test
    public void missingSimsAreRefused() throws Exception {
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        // An empty SIM list and a null one give different codes: DB008 for the first, DB116 for
        // the second.
        shadowOf(subscriptions).setActiveSubscriptionInfoList(Collections.emptyList());
        assertEquals("DB008", run().getStringExtra("status_code"));
        shadowOf(subscriptions).setActiveSubscriptionInfoList(null);
        assertEquals("DB116", run().getStringExtra("status_code"));
    }

    @Test
    public void cancelledPermissionRequestIsRefused() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        GetTokenActivity activity = Robolectric.buildActivity(GetTokenActivity.class,
                partnerIntent(GetTokenActivity.class)).setup().get();
        assertCancelledPermissionRequestIsRefused(activity, 1);
    }

    @Test
    public void rootedDeviceIsRefused() throws Exception {
        // Key attestation that can't run is a sign of a rooted device
        Security.removeProvider("AndroidKeyStore");
        // Without the AndroidKeyStore provider, KeyPairGenerator.getInstance in
        // RootUtils.generateKey throws NoSuchProviderException, which db_CheckKeyPair counts as
        // rooted; registering the SIM rules out DB109 as the answer.
        backend.register(SIM_ID, MOBILE);
        assertEquals("DB010", run().getStringExtra("status_code"));
    }
}
