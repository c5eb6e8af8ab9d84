package com.pritavan.ypp.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

public class GetTokenActivityTest extends SdkTest {

    @Test
    public void emptyPartnerKeyIsRefused() throws Exception {
        GetTokenActivity activity = launch(GetTokenActivity.class, partnerIntent(GetTokenActivity.class, "key", ""));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("P006", result(activity).getStringExtra("status_code"));
    }
}
