// Stand-in for the Pangle ad SDK (com.pangle.cn:ads-sdk-pro, not served by the registry): a splash
// ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

/**
 * A full orange view with the word "广告" and a "跳过" button. Once on screen it counts down three
 * seconds and reports onAdTimeOver; the button reports onAdSkip instead.
 */
public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Button skip;
    private final View view;
    private AdInteractionListener listener;
    private int secondsLeft = 3;

    TTSplashAd(Context context) {
        skip = new Button(context);
        skip.setText("跳过 " + secondsLeft);
        skip.setOnClickListener(v -> {
            handler.removeCallbacksAndMessages(null);
            if (listener != null) {
                listener.onAdSkip();
            }
        });
        // There is no click handling here, so onAdClicked never fires, unlike the real SDK.
        view = TTAdNative.adView(context, Color.rgb(0xE6, 0x7E, 0x22), skip);
        // Posted, so a listener set right after the view is added still hears onAdShow.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                handler.post(() -> {
                    if (listener != null) {
                        listener.onAdShow(v, getInteractionType());
                    }
                    tick();
                });
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    private void tick() {
        if (secondsLeft == 0) {
            if (listener != null) {
                listener.onAdTimeOver();
            }
            return;
        }
        skip.setText("跳过 " + secondsLeft--);
        handler.postDelayed(this::tick, 1000);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always the browser type here; the real SDK gives each ad its own type.
     */
    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_BROWSER;
    }

    /**
     * Stand-in ads start no downloads, so the listener is never called.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
