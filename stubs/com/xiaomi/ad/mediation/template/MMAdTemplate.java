package com.xiaomi.ad.mediation.template;

import android.content.Context;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.StandIn;

import java.util.Collections;
import java.util.List;

/** Stand-in for the SDK's template ad loader (see StandIn): a load gives one ad. */
public class MMAdTemplate {
    /**
     * Context and placement are ignored here, whereas the SDK's loader keeps them to request ads.
     */
    public MMAdTemplate(Context context, String placement) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, TemplateAdListener listener) {
        StandIn.answer(() -> listener.onTemplateAdLoaded(
                Collections.singletonList(new MMTemplateAd(config.templateContainer))),
                listener::onTemplateAdLoadError);
    }

    public interface TemplateAdListener {
        void onTemplateAdLoaded(List<MMTemplateAd> list);

        void onTemplateAdLoadError(MMAdError error);
    }
}
