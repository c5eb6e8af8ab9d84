/*
 * Checks that an outward SMS job leaves no location listener behind; LocationTracker removes its
 * updates in a finally block, so the LocationManager must list none once the text is sent.
 */
package com.lorsatix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.telephony.SmsManager;

import com.pritavan.ypp.sdk.SdkTest;
import com.pritavan.ypp.sdk.SendOutwardSMSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class LocationTrackerTest extends SdkTest {

    /** The outward job reads the location once, before it sends the SMS, and keeps no listener. */
    @Test
    public void readingLeavesNoUpdateListener() throws Exception {
        Robolectric.buildActivity(SendOutwardSMSActivity.class, partnerIntent(SendOutwardSMSActivity.class)).setup();
        // The sent text on subscription 1 marks the point by which the location has been read, so
        // the check below follows that read.
        await(() -> shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).getLastSentTextMessageParams() != null, 20000);
        assertEquals(Collections.emptyList(), shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners());
    }
}
