/*
 * Startup screen that fetches a remote config, stores it in the shared AdConfig and AdActivity
 * settings, and then either goes straight to MainActivity or shows a splash ad first. initViews
 * picks one of two config requests. Each request ends in checkConfigAndStart, either on a response
 * or after its last retry. checkConfigAndStart waits 500 ms and calls initAdSdk, which skips ads
 * when vipMode is set and otherwise initializes the ad SDK and calls loadSplashAd. The splash ad's
 * error, timeout, skip and time-over callbacks all lead to startMainActivity, which finishes this
 * activity.
 */
package com.im.conver.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.im.conver.R;
import com.im.conver.ad.AdActivity;
import com.im.conver.ad.AdConfig;
import com.im.conver.ad.AdSdkHelper;
import com.im.conver.ad.ScreenUtils;
import com.im.conver.base.BaseActivity;
import com.im.conver.util.AppConfig;
import com.im.conver.util.UserManager;
import com.im.conver.loginAndVip.model.AdConfigModel;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import io.reactivex.rxjava3.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
    /**
     * Filled by LauncherActivity_ViewBinding. It holds the splash ad view while the ad shows and
     * is emptied in onDestroy.
     */
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;
    /**
     * Shared by both config requests. It starts at 1 and onError proceeds only once it is above 2.
     * Trace: the first failure moves it 1→2 and retries, the second moves it 2→3 and retries, and
     * the third sees 3>2 and continues without config. That gives three attempts in total.
     */
    private int retryCount = 1;
    /**
     * When true, loadSplashAd asks the ad SDK for four fifths of the screen height instead of the
     * full height.
     */
    private boolean compactLayout = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    /**
     * Finishing here takes the launcher off the back stack, so Back from MainActivity does not
     * return to the splash screen.
     */
    private void startMainActivity() {
        startActivity(new Intent(activityContext, MainActivity.class));
        finish();
    }


    /**
     * Posts the current app id as the lookup key. The response sets vipMode, the popup and video
     * limits, adMode and the ad interval, but not the ad unit ids.
     */
    private void loadAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        ((ObservableLife<AdConfigModel>) request.asClass(AdConfigModel.class).to(RxLife.toMain(this)))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        // Any response code other than 200 still counts as a response: only the
                        // closeAd flag is used, and startup continues.
                        if (adConfigModel.getCode() == 200) {
                            Map<String, String> adConfig = adConfigModel.getObj();
                            if (adConfig == null) {
                                // Without a config map, closeAd alone decides vipMode: a value of
                                // 1 means vipMode.
                                AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                            } else {
                                String status = adConfig.get("status");
                                // Status "0" together with this channel's entry equal to "1.6"
                                // (case ignored) forces vipMode, whatever closeAd says.
                                if ("0".equals(status) && "1.6".equalsIgnoreCase(adConfig.get(getString(R.string.channel)))) {
                                    AdConfig.vipMode = true;
                                } else {
                                    String channel = getString(R.string.channel);
                                    // If closeAd is -1, the channel's map entry decides. Otherwise
                                    // the two listed channels follow closeAd and all others follow
                                    // the map entry. Example: channel not listed, closeAd 0, entry
                                    // "1.6" gives vipMode true.
                                    if (adConfigModel.getCloseAd() != -1) {
                                        if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                            AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                                        } else {
                                            AdConfig.vipMode = "1.6".equalsIgnoreCase(adConfig.get(getString(R.string.channel)));
                                        }
                                    } else {
                                        AdConfig.vipMode = "1.6".equalsIgnoreCase(adConfig.get(getString(R.string.channel)));
                                    }
                                }
                                // Missing, empty or non-numeric values keep the previous
                                // popupLimit. A parse failure is only printed.
                                String meizu = adConfig.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.popupLimit = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Same rule as above for videoLoopLimit: an absent or unparsable
                                // value leaves it unchanged.
                                String baidu = adConfig.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.videoLoopLimit = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // adMode comes from the vacation field. Status "0" overrides it to
                                // 0 with a 120 s interval.
                                AdConfig.adMode = adConfigModel.getVacation();
                                if ("0".equals(status)) {
                                    AdActivity.adIntervalMillis = 120 * 1000;
                                    AdConfig.adMode = 0;
                                } else {
                                    // Mapping: 0→120000 ms, 1→60000 ms, 2→30000 ms. Any other
                                    // adMode leaves adIntervalMillis at its current value.
                                    switch (AdConfig.adMode) {
                                        case 0:
                                            AdActivity.adIntervalMillis = 120 * 1000;
                                            break;
                                        case 1:
                                            AdActivity.adIntervalMillis = 60 * 1000;
                                            break;
                                        case 2:
                                            AdActivity.adIntervalMillis = 30 * 1000;
                                            break;
                                    }
                                }
                            }
                        } else {
                            AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                        }
                        // Runs once for every delivered response, whether the code was 200 or not.
                        checkConfigAndStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request retries itself, and after the third attempt startup
                        // goes on with whatever AdConfig already holds.
                        if (retryCount > 2) {
                            checkConfigAndStart();
                        } else {
                            retryCount++;
                            loadAdConfig();
                        }
                    }
                });
    }

    /**
     * Called only on the path where ads may show. Page tracking is set to automatic collection.
     */
    private void initAnalytics() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }


    /**
     * vipMode goes straight to MainActivity without starting analytics or the ad SDK.
     */
    private void initAdSdk() {
        if (AdConfig.vipMode) {
            startMainActivity();
        } else {
            initAnalytics();
            Log.i("广告TAG", "开始初始化");
            // An SDK that is already initialized skips a second init and loads the splash ad at
            // once.
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG", "初始化成功1");
                //直接加载开屏广告
                loadSplashAd();
            } else {
                AdSdkHelper.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG", "初始化成功");
                        loadSplashAd();
                    }

                    @Override
                    public void fail(int i, String s) {
                        Log.i("广告TAG", "初始化失败");
                        // Setting vipMode after an init failure also makes later screens skip ads,
                        // for example MainActivity.setupBanner.
                        AdConfig.vipMode = true;
                        startMainActivity();
                    }
                });
            }
        }
    }

    private void loadSplashAd() {
        // Width is given in dp for the express view and in pixels for the image. Example: a 2000
        // px tall screen asks for a 2000 px image height and its dp equivalent.
        float expressViewWidth = ScreenUtils.getDpWidth(this);
        int imageWidth = ScreenUtils.getPixelWidth(this);
        int imageHeight = ScreenUtils.getPixelHeight(this);
        float expressViewHeight;
        if (compactLayout) {
            // Compact example: a 2000 px height becomes 1600 px for the image, and the dp height
            // is scaled by the same 4/5.
            expressViewHeight = ScreenUtils.getDpHeight(this, imageHeight) * 4 / 5.f;
            imageHeight = (int) (imageHeight * 4 / 5.f);
        } else {
            expressViewHeight = ScreenUtils.getDpHeight(this, imageHeight);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getPopupId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();

        // The 3000 passed at the end of this call is the load timeout in milliseconds. When it
        // expires, onTimeout goes to MainActivity.
        AdSdkHelper.getAdManager().createAdNative(this)
                .loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        Log.d("广告TAG", String.valueOf(s));
                        startMainActivity();
                    }

                    @Override
                    public void onSplashAdLoad(TTSplashAd ad) {
                        Log.d("广告TAG", "开屏广告请求成功");
                        // With no ad, continue to the main screen.
                        if (ad == null) {
                            startMainActivity();
                            return;
                        }
                        View splashView = ad.getSplashView();
                        // The ad can arrive after the activity has started finishing or before the
                        // container is bound. Either case, or a missing view, falls back to
                        // MainActivity.
                        if (splashView == null || mSplashContainer == null || LauncherActivity.this.isFinishing()) {
                            startMainActivity();
                        } else {
                            // Clearing the container first ensures only one splash view is ever
                            // attached.
                            mSplashContainer.removeAllViews();
                            mSplashContainer.addView(splashView);
                            mSplashContainer.setVisibility(View.VISIBLE);
                            // If vipMode was set while the ad loaded, the container and splash
                            // view are disabled so they do not react to taps.
                            if (AdConfig.vipMode) {
                                mSplashContainer.setClickable(false);
                                mSplashContainer.setEnabled(false);
                                splashView.setClickable(false);
                                splashView.setEnabled(false);
                            }
                        }
                        // Only skip and time-over leave the screen. Click and show are just
                        // logged.
                        ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d("广告TAG", "onAdClicked");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d("广告TAG", "onAdShow");
                            }

                            @Override
                            public void onAdSkip() {
                                Log.d("广告TAG", "onAdSkip");
                                startMainActivity();
                            }

                            @Override
                            public void onAdTimeOver() {
                                Log.d("广告TAG", "onAdTimeOver");
                                startMainActivity();
                            }
                        });
                        // The download listener is attached only for ads whose interaction type is
                        // download.
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {

                            ad.setDownloadListener(new TTAppDownloadListener() {
                                // Set to true on the first download progress callback and never
                                // reset.
                                boolean started = false;

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                    if (!started) {
                                        started = true;
                                    }
                                }


                                @Override
                                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                                }

                                @Override
                                public void onInstalled(String fileName, String appName) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // A load timeout leaves the splash screen the same way as a load error.
                        startMainActivity();
                    }
                }, 3000);
    }

    /**
     * 读取推广线上配置
     */
    private void loadRemoteConfig() {
        // Uses a fixed key rather than the stored app id, because this request is what fills the
        // app id and ad unit ids.
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.im.conver");
        ((ObservableLife<AdConfigModel>) request.asClass(AdConfigModel.class).to(RxLife.toMain(this)))
                .subscribe(new DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(AdConfigModel adConfigModel) {
                        if (adConfigModel.getCode() == 200) {
                            Map<String, String> adConfig = adConfigModel.getObj();
                            if (adConfig != null) {
                                // The five ids come from the named map entries. A missing entry
                                // passes null to its setter.
                                AdConfig.setAppId(adConfig.get("appName"));
                                AdConfig.setPopupId(adConfig.get("huawei"));
                                AdConfig.setInterstitialId(adConfig.get("vivo"));
                                AdConfig.setFullVideoId(adConfig.get("xiaomi"));
                                AdConfig.setBannerId(adConfig.get("oppo"));
                                String channel = getString(R.string.channel);
                                // vipMode rule here: closeAd -1 defers to the channel's map entry,
                                // and the two listed channels otherwise follow closeAd. Unlike
                                // loadAdConfig, there is no status "0" shortcut to vipMode.
                                if (adConfigModel.getCloseAd() != -1) {
                                    if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                        AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                                    } else {
                                        AdConfig.vipMode = "1.6".equalsIgnoreCase(adConfig.get(getString(R.string.channel)));
                                    }
                                } else {
                                    AdConfig.vipMode = "1.6".equalsIgnoreCase(adConfig.get(getString(R.string.channel)));
                                }

                                AdConfig.adMode = adConfigModel.getVacation();
                                // Status "0" forces adMode 0 and a 120 s interval, whatever the
                                // vacation field held.
                                if ("0".equals(adConfig.get("status"))) {
                                    AdActivity.adIntervalMillis = 120 * 1000;
                                    AdConfig.adMode = 0;
                                } else {
                                    switch (AdConfig.adMode) {
                                        case 0:
                                            AdActivity.adIntervalMillis = 120 * 1000;
                                            break;
                                        case 1:
                                            AdActivity.adIntervalMillis = 60 * 1000;
                                            break;
                                        case 2:
                                            AdActivity.adIntervalMillis = 30 * 1000;
                                            break;
                                    }
                                }
                                // Parse failures leave popupLimit and videoLoopLimit at their
                                // previous values.
                                String meizu = adConfig.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.popupLimit = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = adConfig.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.videoLoopLimit = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // A successful response without a map leaves the ad ids unset, so
                                // checkConfigAndStart will see no popup id and force vipMode.
                                AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.vipMode = adConfigModel.getCloseAd() == 1;
                        }
                        checkConfigAndStart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Uses the same retryCount as loadAdConfig, with the same three-attempt
                        // limit.
                        if (retryCount > 2) {
                            checkConfigAndStart();
                        } else {
                            retryCount++;
                            loadRemoteConfig();
                        }
                    }
                });
    }

    /**
     * With no popup ad id, vipMode is forced so that no splash ad is requested with an empty code
     * id.
     */
    private void checkConfigAndStart() {
        if (TextUtils.isEmpty(AdConfig.getPopupId())) {
            AdConfig.vipMode = true;
        }
        // Runs initAdSdk on the main thread after a 500 ms delay.
        new Handler(getMainLooper())
                .postDelayed(() -> {
                    initAdSdk();
                }, 500);
    }

    @Override
    protected void initViews() {
        // When the launch only brings an existing task to the front, the launcher closes at once
        // instead of repeating startup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // The popup and video loop counters restart from zero on each startup.
        AdConfig.popupCount = 0;
        AdConfig.videoLoopCount = 0;

        AppConfig.init();

        UserManager.getInstance().refresh();
        // An app id of "1" or an empty popup id means the ids are not yet known, so the fixed-key
        // request fetches them. Otherwise the request keyed by the stored app id runs.
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getPopupId())) {
            loadRemoteConfig();
        } else {
            loadAdConfig();
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Disables the exit animation for every finish, including the one in startMainActivity.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Detaches the splash ad view before the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }

}
