package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's interstitial loader (see StandIn). */
public class MMAdFullScreenInterstitial {
    /**
     * The placement id is ignored here, unlike the SDK, which requests ads for it.
     */
    public MMAdFullScreenInterstitial(Context context, String placement) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        StandIn.answer(() -> listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd(config)),
                listener::onFullScreenInterstitialAdLoadError);
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
