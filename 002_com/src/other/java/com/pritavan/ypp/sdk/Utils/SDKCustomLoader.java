/*
 * Shows a modal dialog with a Lottie animation through one lazily created shared SDKCustomLoader.
 * showProgress dismisses any dialog it still holds, builds a new one with the requested raw
 * animation and falls back to a bundled clock animation in two ways. A FailureAnimationListener
 * swaps in the clock when loading fails, and any exception during setup rebuilds the whole dialog
 * with the clock.
 */
package com.pritavan.ypp.sdk.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;
import com.pritavan.ypp.sdk.R;

public class SDKCustomLoader {
    public Dialog dialog;
    public static SDKCustomLoader customProgress = null;

    /**
     * Once created, the same instance is returned on every call, so all callers share one dialog
     * field.
     */
    public static SDKCustomLoader getInstance() {
        if (customProgress == null) {
            customProgress = new SDKCustomLoader();
        }
        return customProgress;
    }

    public void showProgress(Context mContext, String message, boolean cancelAble, @RawRes int rawRes) {

        try {
            // A dialog still showing from an earlier call is dismissed before it is replaced.
            hideProgress();
            // Create Dialog Object
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sdk_custom_prograss_dialog);

            // Get Views
            LottieAnimationView animationView = dialog.findViewById(R.id.animationView);

            // The listener is registered before setAnimation so that a failure loading rawRes
            // falls back to the bundled animation.
            animationView.setFailureListener(new FailureAnimationListener(animationView));

            animationView.setAnimation(rawRes);

            // A transparent window background leaves only the layout visible, without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set can Cancel Property
            dialog.setCancelable(cancelAble);
            // cancelAble governs both the back button and touches outside the dialog.
            dialog.setCanceledOnTouchOutside(cancelAble);

            dialog.show();
        } catch (Exception e) {
            // Any exception from the setup above rebuilds the dialog with the bundled animation
            // and no failure listener; an exception here propagates to the caller.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sdk_custom_prograss_dialog);

            // Get Views
            LottieAnimationView animationView = dialog.findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.clockwithborders_db_sdk);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set can Cancel Property
            dialog.setCancelable(cancelAble);
            dialog.setCanceledOnTouchOutside(cancelAble);
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog is held; clearing the field lets showProgress and later hides
     * skip a dismissed dialog.
     */
    public void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * When no dialog is held, a new never-shown Dialog is created, dismissed and kept in the
     * field, so a later hideProgress dismisses it again and clears the field.
     */
    public void hideProgressbars(Context mContext) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else {
            dialog = new Dialog(mContext);
            dialog.dismiss();
        }
    }

}
