/*
 * Wraps a mediation SDK template ad so it can be fetched, placed into a host FrameLayout and
 * shown, with results passed back through an AdCallback on the main thread. requestAd builds a
 * fresh render frame and template loader for each request and, on success, marks the slot enabled
 * and may chain straight into showAd. showAd attaches the rendered frame to the container and
 * forwards show, click and close events. The inherited enabled, loaded and retryCount fields are
 * shared across these paths: retryCount 1 blocks overlapping requests, and load() clears the slot
 * after a click, close or error. update() is the periodic hook, and it re-requests only once
 * timeoutMillis has passed since the last attempt.
 */
package com.jaltalor.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.StringDecoder;
import com.jaltalor.ad.view.DeepTouchFrame;
import com.jaltalor.appkit.AppHelper;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.game.App;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class TemplateAdSlot extends AdBase {
    /**
     * Loader created anew by every requestAd call, bound to the current activity and the placement
     * id.
     */
    protected MMAdTemplate adTemplate;
    /**
     * Host view supplied by the caller; when it is null, showAd does nothing and load() skips the
     * view reset.
     */
    private FrameLayout container;
    /**
     * Frame the SDK renders into; it is replaced on every request and attached to the container
     * only when it has no parent yet.
     */
    private DeepTouchFrame templateView;
    /**
     * First ad from the latest successful load; it is destroyed and nulled before each new request
     * and in load().
     */
    private MMTemplateAd templateAd;

    /**
     * expireTimeMs bounds how long a successful load stays usable; see isExpired.
     */
    public TemplateAdSlot(String adProviderId, String placement, long expireTimeMs, FrameLayout container) {
        this.adId = adProviderId;
        this.placement = placement;
        this.expireTime = expireTimeMs;
        this.container = container;
    }

    @Override
    public void showAd(AdCallback callback) {
        adListener = callback;
        FileLogger.debug(StringDecoder.decode(new byte[]{
                }, "") + adId + StringDecoder.decode(new byte[]{
                }, "") + placement);
        // With no container there is nowhere to render, so the call returns without ever invoking
        // the callback.
        if (container != null) {
            // An expired or never-loaded slot requests with preAutoShow true, so a successful load
            // posts showAdWhenLoaded and this method runs again with the same callback, now
            // finding enabled true.
            if (!isAvailable()) {
                requestAd(true, callback);
                return;
            }
            if (templateAd != null) {
                // Attaching only a parentless frame keeps a repeat showAd from adding the same
                // view twice, which ViewGroup.addView rejects with an exception.
                if (templateView != null && templateView.getParent() == null) {
                    container.removeAllViews();
                    container.addView(templateView, createLayoutParams());
                    container.setVisibility(View.VISIBLE);
                }
                templateAd.showAd(new MMTemplateAd.TemplateAdInteractionListener() {

                    @Override
                    public void onAdLoaded() {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                    }

                    @Override
                    public void onAdRenderFailed() {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                        AdController.reportEvent(placement, 2, StringDecoder.decode(new byte[]{
                                }, ""));
                        // Failures reset the slot through load(), which destroys the ad and hides
                        // the container; no new request starts here.
                        load();

                    }

                    @Override
                    public void onError(MMAdError error) {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                        AdController.reportEvent(placement, 2, error.errorMessage);

                        load();
                    }

                    @Override
                    public void onAdShow() {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                        AdBase.showMessage(StringDecoder.decode(new byte[]{
                                }, "") + adId);
                        loaded = true;
                        AdController.reportEvent(placement, 3);
                        // The callback argument is preferred; the adListener field is consulted
                        // only when that argument is null, and the field may have been replaced
                        // since this call.
                        if (callback != null) {
                            mainThreadPoster.post(callback::onAdShow);
                        } else if (adListener != null) {
                            mainThreadPoster.post(() -> adListener.onAdShow());
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                        // A click ends this ad's use: both flags drop, so isAvailable and isReady
                        // report false until a new load succeeds, and load() is queued after the
                        // callback post to tear down the view.
                        enabled = false;
                        loaded = false;
                        AdController.reportEvent(placement, 4);
                        if (callback != null) {
                            mainThreadPoster.post(callback::onAdClick);
                        } else if (adListener != null) {
                            mainThreadPoster.post(() -> adListener.onAdClick());
                        }

                        mainThreadPoster.post(() -> load());
                    }

                    @Override
                    public void onAdDismissed() {
                        FileLogger.info(adId + StringDecoder.decode(new byte[]{
                                }, ""));
                        // Closing is handled like a click, with the close callback and code 5
                        // instead of code 4.
                        enabled = false;
                        loaded = false;
                        AdController.reportEvent(placement, 5);
                        if (callback != null) {
                            mainThreadPoster.post(callback::onAdClose);
                        } else if (adListener != null) {
                            mainThreadPoster.post(() -> adListener.onAdClose());
                        }

                        mainThreadPoster.post(() -> load());

                    }
                });
                // Set right after handing the listener to the SDK, before onAdShow fires, so
                // isReady turns true as soon as display has started.
                loaded = true;
            } else {
                // There is no ad object to show, so one is fetched and shown automatically on
                // success.
                requestAd(true, callback);
            }
        }
    }

    @Override
    public void update() {
        FileLogger.info(StringDecoder.decode(new byte[]{
                }, "") + adId + StringDecoder.decode(new byte[]{
                }, "") + placement);

        long now = System.currentTimeMillis();
        // Example: with timeoutMillis 30000 and lastLoadTime 10000 ms ago, reloadTimeout is false
        // and the method returns without requesting.
        boolean reloadTimeout = (now - lastLoadTime) >= timeoutMillis;

        if (!reloadTimeout) {
            FileLogger.info(StringDecoder.decode(new byte[]{
                    }, ""));
            return;
        }

        // A still-available ad is kept; otherwise the counters and stored listener are cleared and
        // a silent request runs with no auto-show and no callback.
        if (!isAvailable()) {
            retryCount = 0;
            lastLoadTime = now;
            enabled = false;
            adListener = null;
            FileLogger.info(StringDecoder.decode(new byte[]{
                    }, ""));
            requestAd(false, null);
        } else {
            FileLogger.info(StringDecoder.decode(new byte[]{
                    }, ""));
        }
    }

    @Override
    protected void requestAd(boolean preAutoShow, AdCallback callback) {
        FileLogger.info(StringDecoder.decode(new byte[]{
                }, "") + adId + StringDecoder.decode(new byte[]{
                }, "") + placement);

        final long now = System.currentTimeMillis();
        // If the last attempt is older than timeoutMillis, a stale in-flight marker is forgotten,
        // so a lost SDK reply blocks new requests for at most that long.
        if (now - lastLoadTime > timeoutMillis) {
            retryCount = 0;
        }

        // retryCount values set in this file are 1 while a load is in flight, 2 after a usable ad
        // and 3 after a failure; only 1 blocks a new request.
        if (retryCount == 1) {
            FileLogger.info(StringDecoder.decode(new byte[]{
                    }, ""));
            return;
        }

        lastLoadTime = now;

        // The previous ad is destroyed before a new one is built, so only one SDK ad object is
        // held at a time.
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }

        MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        // A new frame per request means a frame already attached to the container stays there
        // until load() or the next showAd replaces it.
        templateView = new DeepTouchFrame(App.getInstance());
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        templateView.setLayoutParams(layoutParams);
        adConfig.setTemplateContainer(templateView);
        // Marked in flight before the load call, so a second requestAd made during the wait
        // returns early.
        retryCount = 1;
        adTemplate = new MMAdTemplate(AdManager.getInstance().getActivity(), placement);
        adTemplate.onCreate();
        adTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                // A null or empty result counts as a failure: retryCount becomes 3 and code 2 is
                // reported, the code every failure path in this file uses.
                if (list == null || list.isEmpty()) {
                    enabled = false;
                    retryCount = 3;
                    AdController.reportEvent(placement, 2, StringDecoder.decode(new byte[]{
                            }, ""));
                    if (callback != null) {
                        mainThreadPoster.post(() -> failNoAd(callback));
                    }
                    return;
                }
                // Only the first ad in the list is used.
                templateAd = list.get(0);

                enabled = true;
                FileLogger.verbose(StringDecoder.decode(new byte[]{
                        }, "") + adId + StringDecoder.decode(new byte[]{
                        }, "") + placement + StringDecoder.decode(new byte[]{
                        }, "") + templateAd.toString());
                // An ad whose string form contains a fixed marker text is rejected: enabled is
                // cleared and the callback gets an error naming the ad, while retryCount stays at
                // 1 until the timeout clears it.
                if (templateAd.toString().contains(StringDecoder.decode(new byte[]{
                        }, ""))) {
                    enabled = false;
                    if (callback != null) {
                        mainThreadPoster.post(() -> failWithTemplate(callback));
                    }
                } else {
                    retryCount = 2;
                    // lastRequestTime starts the expiry clock that isExpired checks.
                    lastRequestTime = System.currentTimeMillis();
                    AdController.reportEvent(placement, 1);
                    // callback.onAdLoaded
                    if (callback != null) {
                        mainThreadPoster.post(callback::onAdLoaded);
                    }

                    // Posted after onAdLoaded, so the caller hears of the load before display
                    // begins.
                    if (preAutoShow) {
                        mainThreadPoster.post(() -> showAdWhenLoaded(callback));
                    }
                }
            }

            // Uses -1 as the error code because there is no SDK error to pass on.
            private static void failNoAd(AdCallback callback) {
                callback.onAdError(-1,
                        StringDecoder.decode(new byte[]{
                        }, ""));
            }

            private void failWithTemplate(AdCallback callback) {
                callback.onAdError(-1, StringDecoder.decode(new byte[]{
                        }, "") + templateAd.toString() + StringDecoder.decode(new byte[]{
                        }, ""));
            }

            private void showAdWhenLoaded(AdCallback callback) {
                showAd(callback);
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                FileLogger.info(StringDecoder.decode(new byte[]{
                        }, "") + error);
                // Load errors mirror the empty-list case but hand the SDK's own code and message
                // to the callback.
                enabled = false;
                retryCount = 3;
                AdController.reportEvent(placement, 2, error.toString());
                if (callback != null) {
                    mainThreadPoster.post(() -> failWithLoadError(callback, error));
                }
            }

            private static void failWithLoadError(AdCallback callback, MMAdError error) {
                callback.onAdError(error.errorCode, error.errorMessage);
            }
        });
    }

    @Override
    public void load() {
        // Only resets and never fetches: flags and the retry marker are cleared, the container is
        // emptied and hidden, and the ad is destroyed; loading again needs requestAd, showAd or
        // update.
        retryCount = 0;
        enabled = false;
        loaded = false;
        if (container != null) {
            container.removeAllViews();
            // INVISIBLE keeps the container's layout space, unlike GONE.
            container.setVisibility(View.INVISIBLE);
        }
        if (templateAd != null) {
            templateAd.destroy();
            templateAd = null;
        }
    }

    @Override
    public boolean isReady() {
        // Reports loaded, which showAd sets once display starts and which clicks, closes and
        // load() clear; expiry is not checked here.
        return loaded;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // lastRequestTime 0 means no successful load yet, so nothing expires before the first one.
        // Example: with expireTime 60000 and a load at time t, the ad counts as expired from t
        // plus 60001 ms.
        if (lastRequestTime > 0 && (now - lastRequestTime) > expireTime) {
            FileLogger.info(StringDecoder.decode(new byte[]{
                    }, "") + placement);
            return true;
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        // Expiry also clears enabled, so the slot stays unavailable until a later load succeeds
        // and sets it again.
        if (isExpired()) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Layout params for the template view inside the container.
     *
     * @return LayoutParams
     */
    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        // Full width with 15 dp side margins converted to pixels for the current activity; END
        // gravity aligns the view to the trailing edge when it is narrower than the container.
        params.gravity = android.view.Gravity.END;
        params.leftMargin = AppHelper.dpToPx(AdManager.getInstance().getActivity(), 15.0F);
        params.rightMargin = AppHelper.dpToPx(AdManager.getInstance().getActivity(), 15.0F);
        return params;
    }
}
