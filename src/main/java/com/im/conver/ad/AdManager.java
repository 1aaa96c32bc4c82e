/*
 * Singleton that loads and shows ads through the ad SDK's native loader for whichever activity was
 * last passed to withActivity, so callers chain getInstance().withActivity(a) before each show
 * call. Gated ads go through a dialog whose skip and watch paths end in an AdCloseEvent. Loop ads
 * end in a DialogCloseEvent, and AdActivity listens for both on the main thread. A full-screen
 * video can be preloaded into fullVideoAd and is replaced after each close. Banner ads render into
 * a container the caller supplies.
 */
package com.im.conver.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.im.conver.App;
import com.im.conver.util.UserManager;
import com.im.conver.loginAndVip.ui.AdGateDialog;
import com.im.conver.loginAndVip.ui.AdGateListener;
import com.im.conver.loginAndVip.ui.RegisterActivity;
import com.im.conver.loginAndVip.ui.VipActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class AdManager {

  @SuppressLint("StaticFieldLeak")
  private static AdManager instance;
  /**
   * Set by withActivity and used by every later show call and by the dislike dialog.
   */
  private Activity activity;
  /**
   * Video preloaded by loadFullVideo(false); null means showFullVideo must load and show in one
   * step.
   */
  private TTFullScreenVideoAd fullVideoAd;

  private TTAdNative adNative = null;

  private AdManager() {
    adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
  }

  private void postAdClosed() {
    EventBus.getDefault().post(new AdCloseEvent());
  }

  private void postDialogClosed() {
    EventBus.getDefault().post(new DialogCloseEvent());
  }

  /**
   * Retries creating adNative on every call while it is null, so a failed first creation can
   * recover later.
   */
  public static AdManager getInstance() {
    if (instance == null) {
      instance = new AdManager();
    }
    if (instance.adNative == null) {
      instance.adNative = AdSdkHelper.getAdManager().createAdNative(App.getContext());
    }
    return instance;
  }

  private void showFullVideo() {
    // No preloaded video, so one is loaded and shown as soon as it arrives.
    if (fullVideoAd == null) {
      loadFullVideo(true);
    } else {
      fullVideoAd.setFullScreenVideoAdInteractionListener(
          new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
              Log.d("广告TAG", "Callback --> FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
              Log.d("广告TAG", "Callback --> FullVideoAd bar click");
            }

            @Override
            public void onAdClose() {
              Log.d("广告TAG", "Callback --> FullVideoAd close");
              // The used ad is dropped, the waiting screen is told to proceed, and a fresh video
              // is preloaded for next time.
              fullVideoAd = null;
              postAdClosed();
              loadFullVideo(false);
            }

            @Override
            public void onVideoComplete() {
              Log.d("广告TAG", "Callback --> FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
              Log.d("广告TAG", "Callback --> FullVideoAd skipped");
            }
          });
      fullVideoAd.showFullScreenVideoAd(activity);
    }
  }

  public void loadLoopAd() {
    // Every path that requests no ad posts DialogCloseEvent. A requested ad posts it when it is
    // closed or fails to load.
    if (adNative == null || !AdConfig.adEnabled || AdConfig.vipMode) {
      // AdActivity.adDialogClose turns this into onAdFinished for the screen whose adPending is
      // set.
      postDialogClosed();
      return;
    }
    // 计数为 0 时展示广告，之后每 videoLoopLimit + 1 次调用才再展示一次
    if (AdConfig.videoLoopCount == 0) {
        AdConfig.videoLoopCount++;
        AdSlot fullVideoAdSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getFullVideoId()) // 广告位ID
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(500 * 1.0f, 500 * 1.0f)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
        adNative.loadFullScreenVideoAd(fullVideoAdSlot, new TTAdNative.FullScreenVideoAdListener() {
        @Override
        public void onError(int code, String message) {
          Log.i("广告TAG", "插屏广告，" + code + " : " + message);
          postDialogClosed();
              }

        @Override
        public void onFullScreenVideoAdLoad(
            TTFullScreenVideoAd ad) {
          ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {
            }

            @Override
            public void onAdClose() {
              postDialogClosed();
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onSkippedVideo() {
            }
          });
          // Shown at once on the activity set by withActivity; loop ads are never cached.
          ad.showFullScreenVideoAd(activity);
              }

        @Override
        public void onFullScreenVideoCached() {
        }

        @Override
        public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        }
      });
      // Returning here skips the counter step below, which only serves calls that show nothing.
      return;
    }
    AdConfig.videoLoopCount++;
    if (AdConfig.videoLoopCount == AdConfig.videoLoopLimit + 1) {
      AdConfig.videoLoopCount = 0;
    }
    postDialogClosed();
  }

  /**
   * With showAfterLoad true the caller is waiting, so a missing loader, a load error or the ad's
   * close each posts an AdCloseEvent. With false the loaded ad is only kept in fullVideoAd and
   * nothing is posted.
   */
  public void loadFullVideo(boolean showAfterLoad) {
    if (adNative == null) {
      if (showAfterLoad) {
        postAdClosed();
      }
      return;
    }
    AdSlot fullVideoAdSlot = new AdSlot.Builder()
        .setCodeId(AdConfig.getInterstitialId())
        .build();

    adNative.loadFullScreenVideoAd(fullVideoAdSlot, new TTAdNative.FullScreenVideoAdListener() {
      @Override
      public void onError(int code, String message) {
        Log.i("广告TAG", "全屏视频广告，" + code + " : " + message);
        if (showAfterLoad) {
          postAdClosed();
        }
      }

      @Override
      public void onFullScreenVideoAdLoad(
          TTFullScreenVideoAd ad) {
        if (!showAfterLoad) {
          fullVideoAd = ad;
        } else {
          ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
              Log.d("广告TAG", "Callback --> FullVideoAd show");
            }

            @Override
            public void onAdVideoBarClick() {
              Log.d("广告TAG", "Callback --> FullVideoAd bar click");
            }

            @Override
            public void onAdClose() {
              Log.d("广告TAG", "Callback --> FullVideoAd close");
              postAdClosed();
              // Closing preloads the next video, as showFullVideo does.
              loadFullVideo(false);
            }

            @Override
            public void onVideoComplete() {
              Log.d("广告TAG", "Callback --> FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
              Log.d("广告TAG", "Callback --> FullVideoAd skipped");
            }
          });
          ad.showFullScreenVideoAd(activity);
        }
      }

      @Override
      public void onFullScreenVideoCached() {
      }

      @Override
      public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

      }
    });
  }

  /**
   * Returns this so the activity can be set and a show method called in one chain.
   */
  public AdManager withActivity(Activity activity) {
    this.activity = activity;
    return this;
  }

  /**
   * Requests up to three 600 by 90 express banners but uses only the first, placing it in the
   * container once rendering succeeds.
   */
  public void showBannerAd(ViewGroup container) {
    if (!AdConfig.adEnabled) {
      return;
    }
    if (AdConfig.vipMode || adNative == null) {
      return;
    }
    AdSlot bannerAdSlot = new AdSlot.Builder()
            .setCodeId(AdConfig.getBannerId())
            .setSupportDeepLink(true)
            .setAdCount(3)
            .setExpressViewAcceptedSize(600f, 90f)
            .build();
    adNative.loadBannerExpressAd(bannerAdSlot, new TTAdNative.NativeExpressAdListener() {

              @Override
              public void onError(int i, String s) {
                Log.d("广告TAG", "showBannerBottom code==" + i + ", message = " + s);
                      }

              @Override
              public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list.get(0) == null) {
                  return;
                }
                TTNativeExpressAd ad = list.get(0);
                ad.setSlideIntervalTime(1000 * 15);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                  @Override
                  public void onAdClicked(View view, int i) {
                  }

                  @Override
                  public void onAdShow(View view, int i) {
                  }

                  @Override
                  public void onRenderFail(View view, String s, int i) {
                  }

                  @Override
                  public void onRenderSuccess(View view, float v, float v1) {
                    // Replaces anything already in the container, so repeated renders leave only
                    // the latest banner.
                    if (container != null) {
                      container.removeAllViews();
                      container.addView(view);
                    }
                  }
                });
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                // A custom dislike dialog is attached only when the ad offers filter words;
                // picking one empties the banner container.
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null &&
                        !dislikeInfo.getFilterWords().isEmpty()) {
                  DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
                  dislikeDialog.setCallback(filterWord -> container.removeAllViews());
                  ad.setDislikeDialog(dislikeDialog);
                }
                // The rendered view reaches the container through onRenderSuccess, not from this
                // call.
                ad.render();
              }
            });
  }

  /**
   * When ads are off or VIP mode is on, a non-essential gate, or any gate with ads disabled,
   * proceeds at once via AdCloseEvent. An essential gate with ads enabled in VIP mode sends the
   * user to register when logged out, otherwise to the VIP screen. Otherwise the gate dialog
   * offers skip, which proceeds, or watching the full video, whose close proceeds; cancelable is
   * handed to the dialog.
   */
  public void showGatedAd(boolean essential, boolean cancelable) {
    if (!AdConfig.adEnabled || AdConfig.vipMode) {
      if (!essential || !AdConfig.adEnabled) {
        postAdClosed();
      } else if (!UserManager.getInstance().isLoggedIn()) {
        RegisterActivity.start(activity, true);
      } else {
        activity.startActivity(new Intent(activity, VipActivity.class));
      }
      return;
    }
    AdGateDialog.show(
      activity,
      new AdGateListener() {
        @Override
        public void onSkip() {
                postAdClosed();
        }

        @Override
        public void onWatchAd() {
          showFullVideo();
        }
      },
        cancelable
    );
  }
}
