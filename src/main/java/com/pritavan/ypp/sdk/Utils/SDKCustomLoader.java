/*
 * Shows and hides one transparent, untitled loading dialog with a Lottie animation through a
 * lazily created shared instance. showProgress first dismisses the current dialog, so mDialog
 * tracks only the latest one, and both hide methods dismiss it and clear the field.
 */
package com.pritavan.ypp.sdk.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieListener;
import com.pritavan.ypp.sdk.R;

public class SDKCustomLoader {
    public static SDKCustomLoader customProgress = null;
    private Dialog mDialog;

    /**
     * Creation is lazy and unsynchronized. The first call builds the instance, and later calls
     * return that same object unless customProgress is reassigned.
     */
    public static SDKCustomLoader getInstance() {
        if (customProgress == null) {
            customProgress = new SDKCustomLoader();
        }
        return customProgress;
    }


    public void showProgress(Context context, String message, boolean cancelable, int resourceId) {
        try {
            // Each call dismisses the tracked dialog before a new Dialog replaces it in mDialog
            hideProgress();
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.sdk_custom_prograss_dialog);

            LottieAnimationView animationView = mDialog.findViewById(R.id.animationView);
            // If resourceId fails to load as an animation, Lottie calls this listener, and the
            // bundled clockwithborders_db_sdk animation is loaded instead.
            animationView.setFailureListener(new LottieListener<Throwable>() {
                @Override
                public void onResult(Throwable result) {
                    animationView.setAnimation(R.raw.clockwithborders_db_sdk);
                }
            });
            animationView.setAnimation(resourceId);

            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A single flag governs both back-button cancelling and touch-outside cancelling.
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.show();
        } catch (Exception e) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.sdk_custom_prograss_dialog);
            LottieAnimationView animationView = mDialog.findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.clockwithborders_db_sdk);

            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.show();
        }

    }

    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * When no dialog is tracked, a new Dialog is made and dismissed, and none is kept.
     */
    public void hideProgressbars(Context context) {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        } else {
            mDialog = new Dialog(context);
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
