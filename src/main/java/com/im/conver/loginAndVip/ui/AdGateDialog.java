/*
 * Shows a two-button system dialog and forwards the choice to an AdGateListener.
 */
package com.im.conver.loginAndVip.ui;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks whether to skip or to watch an ad before a gated action.
 */
public final class AdGateDialog {

    private AdGateDialog() {
    }

    /**
     * With cancelable true, the back key closes the dialog without calling either listener method.
     */
    public static void show(Activity activity, AdGateListener listener, boolean cancelable) {
        new AlertDialog.Builder(activity)
                .setMessage("是否观看一段广告支持我们？")
                .setNegativeButton("跳过", (dialog, which) -> listener.onSkip())
                .setPositiveButton("看广告", (dialog, which) -> listener.onWatchAd())
                .setCancelable(cancelable)
                .show();
    }
}
