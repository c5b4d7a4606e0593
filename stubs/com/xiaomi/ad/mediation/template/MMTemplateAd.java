package com.xiaomi.ad.mediation.template;

import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

/** Stand-in for the SDK's loaded template ad (see StandIn): shown in the template container. */
public class MMTemplateAd {
    private final ViewGroup container;
    private View view;

    MMTemplateAd(ViewGroup container) {
        this.container = container;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        // The container gets a colored placeholder view instead of rendered ad content, unlike the
        // SDK, which renders the ad's template there.
        view = StandIn.placeholder(container.getContext(), "Ad", 0xFF4E342E);
        container.addView(view);
        listener.onAdLoaded();
        StandIn.shown = new StandIn.Shown() {
            @Override
            public void click() {
                listener.onAdClicked();
            }

            @Override
            public void close() {
                destroy();
                listener.onAdDismissed();
            }

            @Override
            public void error() {
                destroy();
                listener.onError(new MMAdError(-2, "render failed"));
            }
        };
        listener.onAdShow();
    }

    public void destroy() {
        StandIn.remove(view);
    }

    public interface TemplateAdInteractionListener {
        void onAdLoaded();

        void onAdRenderFailed();

        void onError(MMAdError error);

        void onAdShow();

        void onAdClicked();

        void onAdDismissed();
    }
}
