package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's loaded interstitial (see StandIn): shown over the activity at the config's size. */
public class MMFullScreenInterstitialAd {
    private final MMAdConfig config;
    private FullScreenInterstitialAdInteractionListener listener;
    private View view;

    MMFullScreenInterstitialAd(MMAdConfig config) {
        this.config = config;
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = StandIn.showOver(activity, config, "Interstitial ad", 0xFFAD1457);
        StandIn.shown = new StandIn.Shown() {
            @Override
            public void click() {
                listener.onAdClicked(MMFullScreenInterstitialAd.this);
            }

            @Override
            public void close() {
                destroy();
                listener.onAdClosed(MMFullScreenInterstitialAd.this);
            }

            @Override
            public void error() {
                destroy();
                listener.onAdRenderFail(MMFullScreenInterstitialAd.this, new MMAdError(-2, "render failed"));
            }
        };
        listener.onAdShown(this);
    }

    public void destroy() {
        StandIn.remove(view);
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, MMAdError error);
    }
}
