/*
 * Receives exactly one call for each button press in AdGateDialog.
 */
package com.im.conver.loginAndVip.ui;

/**
 * The choice made in AdGateDialog.
 */
public interface AdGateListener {

    void onSkip();

    void onWatchAd();
}
