/*
 * Checks the SDK's progress loader on GetTokenActivity. With showProgressDialog "true" and
 * READ_PHONE_STATE denied, the activity waits for the permission answer while its dialog shows and
 * its Lottie animation loads a composition. An answer that denies the permission then finishes the
 * activity and dismisses the dialog. With showProgressDialog left "false" by partnerIntent, no
 * dialog appears at all.
 */
package com.pritavan.ypp.sdk.Utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.airbnb.lottie.LottieAnimationView;
import com.pritavan.ypp.sdk.GetTokenActivity;
import com.pritavan.ypp.sdk.R;
import com.pritavan.ypp.sdk.SdkTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SDKCustomLoaderTest extends SdkTest {

    @Test
    public void loaderShowsUntilTheActivityFinishes() throws Exception {
        // Without READ_PHONE_STATE the activity waits for the permission answer with its loader up
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        GetTokenActivity activity = Robolectric.buildActivity(GetTokenActivity.class,
                partnerIntent(GetTokenActivity.class, "showProgressDialog", "true")).setup().get();
        // The latest dialog shown in this test is the loader.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LottieAnimationView animation = dialog.findViewById(R.id.animationView);
        // Lottie loads the composition asynchronously, so the main looper is idled for up to 5
        // seconds until it is set.
        long end = System.currentTimeMillis() + 5000;
        while (animation.getComposition() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(animation.getComposition());

        // Answers request code 1 with READ_PHONE_STATE denied and SEND_SMS granted. The one denial
        // is enough to finish the activity and take the loader down with it.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noLoaderForFalse() throws Exception {
        // partnerIntent leaves showProgressDialog at "false" here, and the empty key is the only
        // override.
        launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class, "key", ""));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
