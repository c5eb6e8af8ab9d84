package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.pritavan.ypp.sdk.backend.BackendStandIn;
import com.pritavan.ypp.sdk.device.AndroidKeyStoreProvider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.security.Security;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Plays an unrooted phone with one SIM and the permissions granted, and runs the SDK's activities
 * as a partner app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    public static final String ENCRYPTION_KEY = "MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=";
    public static final String ANDROID_ID = "a1b2c3d4e5f60718";
    public static final String SIM_ID = ANDROID_ID + "1";
    public static final String MOBILE = "9876543210";
    protected Application app;
    protected final BackendStandIn backend = new BackendStandIn("PARTNERKEY", ENCRYPTION_KEY);

    @Before
    public void setUpDevice() throws Exception {
        backend.start();
        // The host's parts of the device: its key store, and BKS key stores
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
        if (Security.getProvider("BC") == null) Security.addProvider(new BouncyCastleProvider());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CHANGE_NETWORK_STATE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(java.util.Collections.singletonList(sim));
    }

    @After
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** The partner's intent with good extras, then the given name and value pairs over them. */
    protected Intent partnerIntent(Class<? extends Activity> activity, String... extras) {
        Intent intent = new Intent(app, activity)
                .putExtra("key", "PARTNERKEY")
                .putExtra("PartnerReferenceNumber", "PRN-1")
                .putExtra("mobileNumber", MOBILE)
                .putExtra("encryptionkey", ENCRYPTION_KEY)
                .putExtra("servicename", "CREATE_YPP_CUSTOMER")
                .putExtra("showProgressDialog", "false")
                .putExtra("simslot", "0");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** Starts the activity and runs the main looper until it finishes or the time is out. */
    protected <T extends Activity> T launch(Class<T> activity, Intent intent) throws InterruptedException {
        return awaitFinish(Robolectric.buildActivity(activity, intent).setup().get(), 20000);
    }

    protected <T extends Activity> T awaitFinish(T activity, long millis) throws InterruptedException {
        await(activity::isFinishing, millis);
        return activity;
    }

    /** Runs the main looper, its clock ten times as fast as the real one, until the condition holds. */
    protected static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Answers the activity's permission request with the empty arrays of a cancelled one. */
    protected static void assertCancelledPermissionRequestIsRefused(Activity activity, int requestCode) {
        activity.onRequestPermissionsResult(requestCode, new String[0], new int[0]);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    protected static Intent result(Activity activity) {
        return shadowOf(activity).getResultIntent();
    }
}
