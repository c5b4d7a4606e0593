package com.xiaomi.ad.mediation.rewardvideoad;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's reward video loader (see StandIn). */
public class MMAdRewardVideo {
    /**
     * The placement id is ignored here; the SDK requests ads for that placement.
     */
    public MMAdRewardVideo(Context context, String placement) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, RewardVideoAdListener listener) {
        StandIn.answer(() -> listener.onRewardVideoAdLoaded(new MMRewardVideoAd(config)),
                listener::onRewardVideoAdLoadError);
    }

    public interface RewardVideoAdListener {
        void onRewardVideoAdLoaded(MMRewardVideoAd ad);

        void onRewardVideoAdLoadError(MMAdError error);
    }
}
