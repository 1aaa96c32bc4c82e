/*
 * Base screen that gates a user action behind login and VIP status or an ad, and runs onProceed or
 * onAdFinished when the ad flow reports back. Results arrive as AdCloseEvent and DialogCloseEvent
 * on the main thread. Every subscribed screen receives them, so lastActivityName and adPending
 * decide which one reacts. lastActivityName, lastAdTime and adIntervalMillis are static and shared
 * by all subclasses.
 */
package com.im.conver.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.im.conver.base.BaseActivity;
import com.im.conver.util.UserManager;
import com.im.conver.loginAndVip.ui.RegisterActivity;
import com.im.conver.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdActivity extends BaseActivity {
  /**
   * Set when this screen asks for a loop ad and cleared by the next DialogCloseEvent, so
   * onAdFinished runs once per request.
   */
  protected boolean adPending = false;
  public static String lastActivityName = null;
  /**
   * Two minutes, 120000 ms; requireAdOrProceed skips the ad when the last one started less than
   * this long ago.
   */
  public static long adIntervalMillis = 2 * 60 * 1000L;
  public static long lastAdTime = 0;

  protected void onProceed() {
  }

  protected void onAdFinished() {
  }

  protected void showInterstitial() {
    if (AdConfig.vipMode) {
      onAdFinished();
      return;
    }
        adPending = true;
        AdManager.getInstance().withActivity(baseActivity).loadLoopAd();
      }

  protected void showResumeAd() {
    if (AdConfig.vipMode || AdConfig.adMode == 0) {
      onAdFinished();
      return;
    }
    adPending = true;
    AdManager.getInstance().withActivity(baseActivity).loadLoopAd();
  }

  protected void showBanner(ViewGroup container) {
    if (AdConfig.vipMode) {
      return;
    }
    AdManager.getInstance().withActivity(this).showBannerAd(container);
    if (AdConfig.adMode != 0) {
        showInterstitial();
    }
  }

  /**
   * In VIP mode this sends the user to register, then to the VIP screen, and proceeds only when
   * both checks pass. Otherwise it opens the essential, cancelable ad gate, and the AdCloseEvent
   * that follows runs onProceed here.
   */
  protected void requireLoginAndVip() {
    if (AdConfig.vipMode) {
        if (!UserManager.getInstance().isLoggedIn()) {
          RegisterActivity.start(this, true);
          } else if (!UserManager.getInstance().isVip()) {
            baseActivity.startActivity(new Intent(baseActivity, VipActivity.class));
          } else {
            onProceed();
        }
        return;
    }
    lastActivityName = getClass().getName();
    AdManager.getInstance()
            .withActivity(baseActivity)
            .showGatedAd(true, true);
  }

  protected void requireAdOrProceed() {
    if (AdConfig.vipMode) {
      onProceed();
      return;
    }
      // lastAdTime starts at 0, so the first call shows the gated ad.
      if (System.currentTimeMillis() - lastAdTime < adIntervalMillis) {
        onProceed();
    } else {
      lastActivityName = getClass().getName();
      lastAdTime = System.currentTimeMillis();
        AdManager.getInstance()
                .withActivity(baseActivity)
                .showGatedAd(false, false);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void adClose(AdCloseEvent event) {
    // Matching the class name lets only the screen that opened the gate proceed; clearing it stops
    // a later event from proceeding again.
    if (getClass().getName().equals(lastActivityName)) {
      lastActivityName = null;
      onProceed();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void adDialogClose(DialogCloseEvent event) {
    if (adPending) {
      adPending = false;
      onAdFinished();
  }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    registerEventBus();
  }
}
