/*
 * Wraps the Xiaomi mediation reward video SDK behind AdBase so that the ad can be preloaded, shown
 * and reloaded. requestAd builds a config sized to the screen in dp, starts an SDK load and stores
 * the returned ad with enabled set to true. showAd attaches an interaction listener and shows that
 * ad, or starts a fresh load with showNow so the ad is shown once it arrives. retryCount tracks
 * load state: 1 while a load is pending, 2 after success, 3 after failure, and 0 after a reset.
 * update() is the preload entry point, and every AdCallback call is posted through
 * mainThreadPoster.
 */
package com.jaltalor.ads;

import android.util.DisplayMetrics;

import com.jaltalor.ad.view.TouchProbe;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * Xiaomi reward video ad adapter.
 */
public class MiRewardVideoAdapter extends AdBase {

    /**
     * Null until the first successful load; each requestAd destroys it and then replaces it.
     */
    private MMRewardVideoAd rewardVideoAd;

    public MiRewardVideoAdapter(String adId, String placement, long expireTime) {
        this.adId = adId;
        this.placement = placement;
        this.expireTime = expireTime;
    }

    @Override
    public void showAd(AdCallback callback) {
        // Kept in the shared adListener so that the interaction listener below reports to the
        // latest caller; update() clears it before a background load.
        adListener = callback;
        FileLogger.info(com.StringDecoder.decode(new byte[]{}, "") + adId + com.StringDecoder.decode(new byte[]{}, "") + placement);
        if (rewardVideoAd != null) {
            // isAvailable turns false once the ad has been shown or has expired, so a new load
            // with showNow true is started and onRewardVideoAdLoaded re-enters showAd.
            if (!isAvailable()) {
                requestAd(true, callback);
                return;
            }
            // The listener is attached before showAd so that no interaction event is missed.
            rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd ad) {
                    FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                    AdBase.showMessage(com.StringDecoder.decode(new byte[]{}, "") + adId);
                    // Clearing enabled stops this ad from being shown twice, and loaded stays true
                    // so update() will not preload until load() resets it.
                    enabled = false;
                    loaded = true;
                    AdController.reportEvent(placement, 3);
                    if (adListener != null) {
                        mainThreadPoster.post(() -> adListener.onAdShow());
                    }
                }

                @Override
                public void onAdClicked(MMRewardVideoAd ad) {
                    FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                    AdController.reportEvent(placement, 4);
                    if (adListener != null) {
                        mainThreadPoster.post(() -> adListener.onAdClick());
                    }
                    // After a click, touch is disabled on TouchProbe; if the app flag is set, the
                    // main activity is started 500 ms later and the probe is reset.
                    TouchProbe.touchEnabled = false;
                    if (App.getInstance().needsMainActivity) {
                        mainThreadPoster.postDelayed(() -> {
                            App.getInstance().needsMainActivity = false;
                            App.getInstance().startMainActivity();
                            TouchProbe.reset();
                        }, 500);
                    }
                    AdManager.getInstance().scheduleRetry();
                }

                @Override
                public void onAdError(MMRewardVideoAd ad, MMAdError error) {
                    FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                    enabled = false;
                    AdController.reportEvent(placement, 2, error.toString());
                    if (adListener != null) {
                        mainThreadPoster.post(() -> adListener.onAdError(error.errorCode, error.errorMessage));
                    }
                    AdManager.getInstance().openXActivity();
                }

                @Override
                public void onAdVideoComplete(MMRewardVideoAd ad) {
                    FileLogger.info(com.StringDecoder.decode(new byte[]{}, ""));
                }

                @Override
                public void onAdClosed(MMRewardVideoAd ad) {
                    FileLogger.info(com.StringDecoder.decode(new byte[]{}, ""));
                    loaded = false;
                    enabled = false;
                    // load() only clears loaded and retryCount, so the next update() or showAd
                    // performs the real request.
                    mainThreadPoster.post(() -> load());
                    AdController.reportEvent(placement, 5);
                    if (adListener != null) {
                        mainThreadPoster.post(() -> adListener.onAdClose());
                    }
                    AdManager.getInstance().scheduleRetry();
                }

                @Override
                public void onAdReward(MMRewardVideoAd ad, MMAdReward reward) {
                    FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                    enabled = false;
                    // Reward and skip also post load(), which clears loaded and lets a later
                    // update() request a new ad.
                    mainThreadPoster.post(() -> load());
                    App.getInstance().setData(200, 0);
                }

                @Override
                public void onAdVideoSkipped(MMRewardVideoAd ad) {
                    FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                    enabled = false;
                    mainThreadPoster.post(() -> load());
                }
            });
            rewardVideoAd.showAd(AdManager.getInstance().getActivity());
            // Set right after the show call, before onAdShown, so isReady is already true.
            loaded = true;
        } else {
            requestAd(true, callback);
        }
    }

    @Override
    public void update() {
        FileLogger.info(com.StringDecoder.decode(new byte[]{}, "") + adId + com.StringDecoder.decode(new byte[]{}, "") + placement);
        long now = System.currentTimeMillis();
        // Throttles preloads: a call made sooner than timeoutMillis after the last load start
        // returns early, but a failed load zeroes lastLoadTime, so the next call passes.
        if (now - lastLoadTime < timeoutMillis) {
            FileLogger.warn(com.StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // Preloads only when there is neither a usable ad nor a shown one, and drops adListener so
        // that an old caller gets no callbacks from this background load.
        if (!isAvailable() && !isReady()) {
            retryCount = 0;
            lastLoadTime = now;
            enabled = false;
            adListener = null;
            FileLogger.debug(com.StringDecoder.decode(new byte[]{}, "") + placement);
            requestAd(false, null);
        } else {
            FileLogger.debug(com.StringDecoder.decode(new byte[]{}, "") + placement);
        }
    }

    @Override
    protected void requestAd(final boolean showNow, final AdCallback callback) {
        FileLogger.info(com.StringDecoder.decode(new byte[]{}, "") + adId + com.StringDecoder.decode(new byte[]{}, "") + placement);
        long now = System.currentTimeMillis();
        // Once the window has passed, a load still stuck at retryCount 1 counts as abandoned, so a
        // new request is allowed.
        if (now - lastLoadTime > timeoutMillis) {
            retryCount = 0;
        }
        // a load is already in progress
        if (retryCount == 1) {
            FileLogger.debug(com.StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        lastLoadTime = now;
        // The previous SDK ad is released before a new one is requested, so at most one is held.
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
            rewardVideoAd = null;
        }
        DisplayMetrics displayMetrics = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float density = displayMetrics.density;
        MMAdConfig adConfig = new MMAdConfig();
        // Pixels are converted to dp, for example 1080x2340 px at density 3.0 gives 360x780.
        adConfig.imageWidth = (int) (width / density);
        adConfig.imageHeight = (int) (height / density);
        adConfig.viewWidth = (int) (width / density);
        adConfig.viewHeight = (int) (height / density);
        adConfig.rewardCount = 200;
        adConfig.rewardName = com.StringDecoder.decode(new byte[]{}, "");
        adConfig.userId = AdSwitches.userId;
        adConfig.supportDeeplink = true;
        adConfig.setRewardVideoActivity(AdManager.getInstance().getActivity());
        // Set before load so that any re-entrant request made while this load is pending returns
        // at the check above.
        retryCount = 1;
        MMAdRewardVideo rewardVideo = new MMAdRewardVideo(AdManager.getInstance().getActivity(), placement);
        rewardVideo.onCreate();
        rewardVideo.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd ad) {
                FileLogger.error(com.StringDecoder.decode(new byte[]{}, ""));
                retryCount = 2;
                rewardVideoAd = ad;
                enabled = true;
                lastRequestTime = System.currentTimeMillis();
                AdController.reportEvent(placement, 1);
                if (callback != null) {
                    mainThreadPoster.post(() -> callback.onAdLoaded());
                }
                if (showNow) {
                    // With the ad stored and enabled now true, the posted showAd shows it instead
                    // of loading again, unless it expires first.
                    mainThreadPoster.post(() -> showAd(callback));
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                FileLogger.error(com.StringDecoder.decode(new byte[]{}, "") + error);
                // Zeroing lastLoadTime lets the throttle in update() and the reset in requestAd
                // pass at once, and retryCount 3 is not 1, so a retry goes ahead.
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

    @Override
    public boolean isAvailable() {
        if (isExpired()) {
            // Expiry keeps enabled false until the next successful load sets it again.
            enabled = false;
        }
        return enabled;
    }

    @Override
    public boolean isReady() {
        // Reflects loaded, which is true from show until close, reward or skip posts load().
        return loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // A lastRequestTime of 0 means no ad has loaded, so nothing is expired; for example, an ad
        // loaded at 1000 with expireTime 3600000 expires once now passes 3601000.
        if (lastRequestTime > 0 && now - lastRequestTime > expireTime) {
            FileLogger.error(com.StringDecoder.decode(new byte[]{}, "") + placement);
            return true;
        }
        return false;
    }

    @Override
    public void load() {
        // Fetches nothing; it only clears the flags so that the next update() or requestAd
        // proceeds.
        loaded = false;
        retryCount = 0;
    }
}
