/*
 * Shows a full-screen splash ad through the Xiaomi mediation SDK inside a supplied FrameLayout and
 * reports its outcome to an AdCallback. showAd drops overlapping requests using retryCount and
 * lastLoadTime, builds an MMAdConfig sized to the activity's screen, makes the container visible
 * and starts a load whose listener drives everything after that. Listener events update the
 * enabled and loaded flags, report events to AdController and post the caller's callbacks through
 * mainThreadPoster. After a skip, error, click or dismissal, load is posted to empty and hide the
 * container and clear retryCount so the next showAd can run.
 */
package com.jaltalor.ads;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashAdController extends AdBase {


    protected MMAdSplash splashAd;
    /**
     * Host view for the splash; when null, showAd does nothing and load skips clearing it.
     */
    private final FrameLayout container;

    /**
     * expireTime is compared against elapsed milliseconds in isExpired.
     */
    public SplashAdController(String adId, String placement, long expireTime, FrameLayout container) {
        this.adId = adId;
        this.placement = placement;
        this.expireTime = expireTime;
        this.container = container;
    }


    @Override
    public void showAd(final AdCallback callback) {
        FileLogger.debug(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + placement);
        if (container == null) {
            return;
        }

        // With a timeoutMillis of 10000, a call 12000 ms after the previous start clears a stuck
        // in-flight marker, while a call after 3000 ms still sees retryCount 1 and is dropped.
        long now = System.currentTimeMillis();

        // 如果超过超时时间, 请求次数重置, 可以请求广告
        if (now - lastLoadTime > timeoutMillis) {
            retryCount = 0;
        }
        // 如果已在请求中 忽略
        if (retryCount == 1) {
            FileLogger.info(StringDecoder.decode(new byte[]{},
                    ""));
            return;
        }
        // The request is marked as in flight before the SDK is touched, so a second showAd during
        // loading hits the retryCount check above.
        lastLoadTime = now;
        retryCount = 1;

        // Asks for an image the size of the whole screen in pixels and caps the SDK's splash wait
        // at 5000.
        DisplayMetrics dm = AdManager.getInstance().getActivity().getResources().getDisplayMetrics();
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = dm.heightPixels;
        adConfig.imageWidth = dm.widthPixels;
        adConfig.splashAdTimeOut = 5000;
        adConfig.setSplashActivity(AdManager.getInstance().getActivity());
        adConfig.setSplashContainer(container);


        // Made visible before loading so the splash can render into it; load hides it again.
        container.setVisibility(View.VISIBLE);

        // A new MMAdSplash is created on every call, and onCreate runs before load.
        splashAd = new MMAdSplash(App.getInstance(), placement);
        splashAd.onCreate();
        splashAd.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onAdSkip() {
                FileLogger.debug(StringDecoder.decode(new byte[]{}, ""));
                // A skip resets the controller and closes the caller's flow like a dismissal, but
                // sends no report event.
                mainThreadPoster.post(this::skipReset);
                if (callback != null) {
                    mainThreadPoster.post(callback::onAdClose);
                }
            }

            private void skipReset() {
                SplashAdController.this.load();
            }

            @Override
            public void onError(MMAdError mmAdError) {
                FileLogger.info(StringDecoder.decode(new byte[]{}, "") + mmAdError.errorMessage);
                // Disables the controller and reports event type 2 with the error text; the posted
                // load then sets retryCount back to 0, so the 3 written here only holds until that
                // post runs.
                enabled = false;
                retryCount = 3;
                AdController.reportEvent(placement, 2, mmAdError.toString());
                mainThreadPoster.post(SplashAdController.this::load);
                if (callback != null) {
                    mainThreadPoster.post(() -> fail(callback, mmAdError));
                }
            }

            private static void fail(AdCallback callback, MMAdError mmAdError) {
                callback.onAdError(mmAdError.errorCode, mmAdError.errorMessage);
            }

            @Override
            public void onAdShow() {
                FileLogger.debug(StringDecoder.decode(new byte[]{}, ""));
                showMessage(StringDecoder.decode(new byte[]{}, "") + adId);
                // loaded turns true only once the ad is actually shown, and isReady returns
                // exactly this flag.
                loaded = true;
                if (callback != null) {
                    mainThreadPoster.post(() -> show(callback));
                }
            }

            private static void show(AdCallback callback) {
                callback.onAdShow();
            }

            @Override
            public void onAdClicked() {
                FileLogger.debug(StringDecoder.decode(new byte[]{}, ""));
                // A click disables the controller and reports event type 4, but the callback is
                // not notified.
                enabled = false;
                loaded = false;
                mainThreadPoster.post(this::clickReset);
                AdController.reportEvent(placement, 4);
            }

            private void clickReset() {
                SplashAdController.this.load();
            }

            @Override
            public void onAdDismissed() {
                FileLogger.info(StringDecoder.decode(new byte[]{}, ""));
                // A dismissal clears both flags, closes the caller's flow, resets the container
                // and reports event type 5.
                enabled = false;
                loaded = false;
                if (callback != null) {
                    mainThreadPoster.post(()->close(callback));
                }
                mainThreadPoster.post(this::dismissReset);
                AdController.reportEvent(placement, 5);
            }
            private static void close(AdCallback callback) {
                callback.onAdClose();
            }
            private void dismissReset() {
                SplashAdController.this.load();
            }
        });
    }


    @Override
    public void update() {
        // Only logs; the splash has no state to refresh.
        FileLogger.debug(StringDecoder.decode(new byte[]{}, "") + adId
                + StringDecoder.decode(new byte[]{}, "") + placement);
    }


    @Override
    protected void requestAd(boolean showNow, AdCallback callback) {
        FileLogger.debug(StringDecoder.decode(new byte[]{}, "") + adId + StringDecoder.decode(new byte[]{}, "") + placement);
        // Nothing is requested when showNow is false, because the splash is loaded and shown in
        // one step by showAd.
        if (showNow) showAd(callback);
    }

    @Override
    public void load() {
        // Resets rather than preloads: it clears the in-flight marker and readiness, then empties
        // and hides the container so old splash views do not stay on screen.
        retryCount = 0;
        loaded = false;
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isReady() {
        return loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // A lastRequestTime of 0 or below never counts as expired; with an expireTime of 60000, a
        // request made 61000 ms ago is expired.
        if (lastRequestTime > 0 && (now - lastRequestTime) > expireTime){
            FileLogger.info(StringDecoder.decode(new byte[]{}, "") + placement);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Expiry switches enabled off, and no code in this file sets it back to true.
        if (isExpired())  enabled = false;
        return enabled;
    }


}
