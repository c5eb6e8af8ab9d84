/*
 * A text view whose typeface is loaded from the app's assets under "fonts/", named by the
 * customFont XML attribute. Only the constructors that take attributes apply the font; the
 * code-only constructor keeps the default typeface.
 */
package com.pritavan.ypp.sdk.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.pritavan.ypp.sdk.R;

public class CustomYesPay_SDK_TextView extends AppCompatTextView {

    public CustomYesPay_SDK_TextView(Context context) {
        super(context);
    }

    public CustomYesPay_SDK_TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }

    public CustomYesPay_SDK_TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyCustomFont(context, attrs);
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
        } catch (Exception e) {
            Log.e("CustomTextView", "Unable to load typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }

    /**
     * Declared final so subclasses cannot override a method the constructors call. A missing
     * attribute yields null. The TypedArray is recycled after reading and must not be used
     * afterwards.
     */
    public final void applyCustomFont(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomYesPay_SDK_TextView);
        String fontName = ta.getString(R.styleable.CustomYesPay_SDK_TextView_customFont);
        setCustomFont(context, fontName);
        ta.recycle();
    }


}
