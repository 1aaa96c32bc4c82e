/*
 * Process-wide static ad settings and counters read by AdManager and AdActivity.
 */
package com.im.conver.ad;

public class AdConfig {
  private static String appId = "YOUR_APP_ID";
  private static String popupId = "YOUR_POPUP_CODE_ID";
  private static String fullVideoId = "YOUR_FULL_VIDEO_CODE_ID";
  private static String interstitialId = "YOUR_INTERSTITIAL_CODE_ID";
  private static String bannerId = "YOUR_BANNER_CODE_ID";

  /**
   * When false, AdManager shows no ads and gated actions proceed straight away.
   */
  public static boolean adEnabled = true;
  /**
   * When true, AdManager shows no ads and AdActivity gates actions on login and VIP status
   * instead.
   */
  public static boolean vipMode = false;
  /**
   * With 0, showResumeAd skips its ad and showBanner adds no interstitial.
   */
  public static int adMode = 0;

  public static int popupLimit = 8;
  public static int popupCount = 0;

  public static int videoLoopLimit = 8;
  /**
   * Cycles between 0 and videoLoopLimit inside loadLoopAd; an ad is requested only when it is 0.
   */
  public static int videoLoopCount = 0;

  public static String getAppId() {
    return appId;
  }

  public static String getBannerId() {
    return bannerId;
  }

  public static String getFullVideoId() {
    return interstitialId;
  }

  public static String getPopupId() {
    return popupId;
  }

  public static String getInterstitialId() {
    return fullVideoId;
  }

  public static void setAppId(String appId) {
    AdConfig.appId = appId;
  }

  public static void setBannerId(String bannerId) {
    AdConfig.bannerId = bannerId;
  }

  public static void setFullVideoId(String fullVideoId) {
    AdConfig.interstitialId = fullVideoId;
  }

  public static void setPopupId(String popupId) {
    AdConfig.popupId = popupId;
  }

  public static void setInterstitialId(String interstitialId) {
    AdConfig.fullVideoId = interstitialId;
  }
}
