/*
 * Loads and shows one interstitial through the Xiaomi mediation SDK, sized to the whole screen or
 * to half of it. showAd shows the cached ad when the parent's isAvailable allows it. Otherwise it
 * calls requestAd with showNow set, so the ad appears as soon as loading finishes. requestAd
 * tracks progress in the inherited retryCount (1 loading, 2 loaded, 3 failed) and lastLoadTime.
 * Every SDK callback reports a numbered event through AdController and posts the matching
 * AdCallback method to the main thread. Closing an ad clears the state, queues load() for a fresh
 * ad and asks AdManager to schedule a retry.
 */
package com.jaltalor.ads;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.jaltalor.appkit.FileLogger;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

/**
 * 插屏广告加载器 - QP 为全屏插屏, BP 为半屏插屏; 状态管理与激励视频相同
 */
public class PlatformAdLoader extends MiRewardVideoAdapter {

    /**
     * Sets the size divisor in requestAd: true keeps the screen's size, false halves both sides.
     */
    private final boolean fullScreen;
    /**
     * Set only by a successful load and destroyed before each new request, so at most one SDK ad
     * object is held.
     */
    private MMFullScreenInterstitialAd interstitialAd;

    public PlatformAdLoader(String adId, String placement, long expireTime, boolean fullScreen) {
        super(adId, placement, expireTime);
        this.fullScreen = fullScreen;
    }

    @Override
    public void showAd(AdCallback callback) {
        // Stored before anything else so the listener below reports to the latest caller,
        // including when showAd is re-entered from the load callback.
        adListener = callback;
        if (interstitialAd == null || !isAvailable()) {
            // No ready ad: load one and show it on success; the same callback also gets onAdLoaded
            // or onAdError from that load.
            requestAd(true, callback);
            return;
        }
        interstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                AdBase.showMessage(adId);
                // A shown ad is marked unusable; only the next successful load sets enabled back
                // to true.
                enabled = false;
                loaded = true;
                // The second argument numbers the event throughout this file: 1 loaded, 2 failed,
                // 3 shown, 4 clicked, 5 closed.
                AdController.reportEvent(placement, 3);
                if (adListener != null) {
                    mainThreadPoster.post(() -> adListener.onAdShow());
                }
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                AdController.reportEvent(placement, 4);
                if (adListener != null) {
                    mainThreadPoster.post(() -> adListener.onAdClick());
                }
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                loaded = false;
                enabled = false;
                // Preloads the next ad on the main thread so the slot is ready for the following
                // showAd.
                mainThreadPoster.post(() -> load());
                AdController.reportEvent(placement, 5);
                if (adListener != null) {
                    mainThreadPoster.post(() -> adListener.onAdClose());
                }
                AdManager.getInstance().scheduleRetry();
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, MMAdError error) {
                enabled = false;
                AdController.reportEvent(placement, 2, error.toString());
                if (adListener != null) {
                    mainThreadPoster.post(() -> adListener.onAdError(error.errorCode, error.errorMessage));
                }
            }
        });
        interstitialAd.showAd(AdManager.getInstance().getActivity());
        loaded = true;
    }

    @Override
    protected void requestAd(final boolean showNow, final AdCallback callback) {
        long now = System.currentTimeMillis();
        // A request older than timeoutMillis counts as stalled and its state is cleared; for
        // example, with a 30000 ms timeout, a load begun 31 s ago no longer blocks a new one.
        if (now - lastLoadTime > timeoutMillis) {
            retryCount = 0;
        }
        // a load is already in progress
        if (retryCount == 1) {
            return;
        }
        // Stamped before the SDK call so the timeout check above measures from this attempt.
        lastLoadTime = now;
        // Frees the previous ad before replacing it, whether or not it was shown.
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        Activity activity = AdManager.getInstance().getActivity();
        // AdManager must already hold an activity here, or this line fails.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int divisor = fullScreen ? 1 : 2;
        MMAdConfig adConfig = new MMAdConfig();
        // Sizes are in dp: pixels are divided by density, truncated, then divided again; for
        // example, 1080 px at density 3 gives 360 dp, or 180 for a half-screen ad.
        adConfig.viewWidth = (int) (displayMetrics.widthPixels / displayMetrics.density) / divisor;
        adConfig.viewHeight = (int) (displayMetrics.heightPixels / displayMetrics.density) / divisor;
        adConfig.supportDeeplink = true;
        adConfig.setInsertActivity(activity);
        // Marked as loading only once the config is built; from here until a callback changes it,
        // the guard above rejects overlapping requests.
        retryCount = 1;
        MMAdFullScreenInterstitial interstitial = new MMAdFullScreenInterstitial(activity, placement);
        interstitial.onCreate();
        interstitial.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad) {
                // 2 means a ready ad, so the guard above lets a later request replace it.
                retryCount = 2;
                interstitialAd = ad;
                enabled = true;
                // Records when the ad arrived, apart from lastLoadTime, which marks when the
                // request began.
                lastRequestTime = System.currentTimeMillis();
                AdController.reportEvent(placement, 1);
                if (callback != null) {
                    mainThreadPoster.post(() -> callback.onAdLoaded());
                }
                if (showNow) {
                    // Posted after onAdLoaded, so the caller hears of the load first; showAd then
                    // finds interstitialAd set and shows it.
                    mainThreadPoster.post(() -> showAd(callback));
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError error) {
                FileLogger.error(error);
                // Clearing lastLoadTime lets the next request pass the timeout check at once, and
                // 3 keeps the in-progress guard from blocking it.
                lastLoadTime = 0;
                retryCount = 3;
                enabled = false;
                AdController.reportEvent(placement, 2, error.toString());
                if (callback != null) {
                    mainThreadPoster.post(() -> callback.onAdError(error.errorCode, error.errorMessage));
                }
            }
        });
    }
}
