package com.xiaomi.ad.mediation.splashad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's splash ad (see StandIn): shown in its container, it closes itself after DISPLAY_MILLIS. */
public class MMAdSplash {
    public static final long DISPLAY_MILLIS = 3000;
    private final Context context;

    public MMAdSplash(Context context, String placement) {
        this.context = context;
    }

    public void onCreate() {
    }

    /**
     * config.splashAdTimeOut is ignored, so a load never times out here, unlike the SDK's splash,
     * which gives up after that time.
     */
    public void load(MMAdConfig config, SplashAdInteractionListener listener) {
        StandIn.answer(() -> show(config.splashContainer, listener), listener::onError);
    }

    private void show(ViewGroup container, SplashAdInteractionListener listener) {
        View ad = StandIn.placeholder(context, "Splash ad", 0xFF6A1B9A);
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Runnable dismiss = () -> {
            StandIn.remove(ad);
            listener.onAdDismissed();
        };
        StandIn.shown = new StandIn.Shown() {
            @Override
            public void click() {
                listener.onAdClicked();
            }

            @Override
            public void close() {
                StandIn.main.removeCallbacks(dismiss);
                StandIn.remove(ad);
                listener.onAdSkip();
            }

            @Override
            public void error() {
                StandIn.main.removeCallbacks(dismiss);
                StandIn.remove(ad);
                listener.onError(new MMAdError(-2, "render failed"));
            }
        };
        listener.onAdShow();
        StandIn.main.postDelayed(dismiss, DISPLAY_MILLIS);
    }

    public interface SplashAdInteractionListener {
        void onAdSkip();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
