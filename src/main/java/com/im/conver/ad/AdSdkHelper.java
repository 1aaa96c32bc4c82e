/*
 * Sets up the TTAdSdk ad SDK once and keeps a saved switch for personalized ads. init goes through
 * initOnce, which builds a config from the app id and the switch's current value and calls
 * TTAdSdk.init only while the static sInit flag is false. getAdManager throws until that has
 * happened. The switch lives in the "ADNotice" preferences under "isOpen" and defaults to true;
 * setAdNoticeOpen saves it and also sends an updated data entry to the SDK.
 */
package com.im.conver.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.im.conver.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkHelper {

    /**
     * Set right after TTAdSdk.init is called, before its callback reports, so any later init call
     * does nothing.
     */
    private static boolean sInit;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsData(isAdNoticeOpen()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }

    private static void initOnce(TTAdSdk.InitCallback callback) {
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            sInit = true;
        }
    }

    public static TTAdManager getAdManager() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * Builds the "personal_ads_type" data entry passed to the ad config.
     */
    private static String buildPersonalAdsData(boolean isOpen) {
        try {
            // Builds a one-element array, for example [{"name":"personal_ads_type","value":"1"}]
            // when isOpen is true.
            JSONArray dataArray = new JSONArray();
            JSONObject entity = new JSONObject();
            entity.put("name", "personal_ads_type");
            entity.put("value", isOpen ? "1" : "0");
            dataArray.put(entity);
            return dataArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isAdNoticeOpen() {
        SharedPreferences pref = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        return pref.getBoolean("isOpen", true);
    }

    public static void init(TTAdSdk.InitCallback callback) {
        initOnce(callback);
    }

    public static void setAdNoticeOpen(boolean open) {
        SharedPreferences pref = App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE);
        pref.edit().putBoolean("isOpen", open).apply();
        // The save uses apply, an asynchronous write, and the SDK update carries only the rebuilt
        // data entry.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(buildPersonalAdsData(open)).build());
    }
}
