package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.view.View;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's loaded reward video (see StandIn): shown over the activity. */
public class MMRewardVideoAd {
    private final MMAdConfig config;
    private RewardVideoAdInteractionListener listener;
    private View view;

    MMRewardVideoAd(MMAdConfig config) {
        this.config = config;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        view = StandIn.showOver(activity, config, "Video ad", 0xFF00838F);
        StandIn.shown = new StandIn.Shown() {
            @Override
            public void click() {
                listener.onAdClicked(MMRewardVideoAd.this);
            }

            @Override
            public void close() {
                destroy();
                listener.onAdClosed(MMRewardVideoAd.this);
            }

            @Override
            public void reward() {
                listener.onAdVideoComplete(MMRewardVideoAd.this);
                listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
            }

            @Override
            public void error() {
                destroy();
                listener.onAdError(MMRewardVideoAd.this, new MMAdError(-2, "play failed"));
            }
        };
        listener.onAdShown(this);
    }

    public void destroy() {
        StandIn.remove(view);
    }

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }
}
