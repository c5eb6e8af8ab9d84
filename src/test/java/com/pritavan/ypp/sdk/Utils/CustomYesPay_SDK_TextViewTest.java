/*
 * Checks that CustomYesPay_SDK_TextView takes its typeface from the customFont attribute. A font
 * present in the assets gives a typeface different from the view's default, while a name with no
 * such asset leaves the default in place.
 */
package com.pritavan.ypp.sdk.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Typeface;

import com.pritavan.ypp.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomYesPay_SDK_TextViewTest {

    @Test
    public void customFontComesFromAssetsAndAMissingOneKeepsTheDefault() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The typeface of a view built with no attributes is the baseline for both comparisons.
        Typeface plain = new CustomYesPay_SDK_TextView(activity).getTypeface();

        CustomYesPay_SDK_TextView dejaVu = new CustomYesPay_SDK_TextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "DejaVuSans.ttf").build());
        assertNotEquals(plain, dejaVu.getTypeface());

        CustomYesPay_SDK_TextView missing = new CustomYesPay_SDK_TextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.customFont, "Missing.ttf").build());
        // The constructor must also complete for a missing asset, not throw, for this comparison
        // to be reached.
        assertEquals(plain, missing.getTypeface());
    }
}
