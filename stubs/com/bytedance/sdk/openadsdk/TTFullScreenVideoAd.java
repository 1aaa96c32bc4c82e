// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): a
// full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.Button;

/**
 * Shown as a full-screen dialog with the word "广告" and a "关闭" button; closing skips the video.
 */
public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private FullScreenVideoAdInteractionListener listener;

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(TTAdNative.adView(activity, Color.rgb(0x8E, 0x44, 0xAD), close));
        dialog.setCancelable(false);
        dialog.setOnShowListener(d -> {
            if (listener != null) {
                listener.onAdShow();
            }
        });
        // Closing always reports a skip, so onVideoComplete and onAdVideoBarClick never fire here,
        // unlike the real SDK, which plays the video.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onSkippedVideo();
                listener.onAdClose();
            }
        });
        dialog.show();
    }
}
