package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Plain stand-in for the Xiaomi mediation ad SDK, which can't be had here; this class is its
 * common part. A load answers on the main looper with an ad, unless a test has asked for
 * failNextLoads; a shown ad calls its shown callback and shows a plain labelled placeholder
 * where the SDK would show it. The ad on screen is {@link #shown}: a test clicks, closes,
 * rewards or breaks it as a user or the SDK would.
 */
public final class StandIn {
    public static final Handler main = new Handler(Looper.getMainLooper());
    /** How many of the next loads fail. */
    public static int failNextLoads;
    /** The ad on screen now, or null. */
    public static Shown shown;

    public interface Shown {
        void click();

        void close();

        default void reward() {
        }

        void error();
    }

    public static void answer(Runnable loaded, Consumer<MMAdError> failed) {
        main.post(() -> {
            if (failNextLoads > 0) {
                failNextLoads--;
                failed.accept(new MMAdError(-1, "no ad"));
            } else {
                loaded.run();
            }
        });
    }

    public static View placeholder(Context context, String label, int color) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /** Lays a placeholder over the activity, sized by the config (dp) or filling the screen. */
    public static View showOver(Activity activity, MMAdConfig config, String label, int color) {
        float density = activity.getResources().getDisplayMetrics().density;
        int width = config.viewWidth > 0 ? (int) (config.viewWidth * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = config.viewHeight > 0 ? (int) (config.viewHeight * density) : ViewGroup.LayoutParams.MATCH_PARENT;
        View view = placeholder(activity, label, color);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        return view;
    }

    public static void remove(View view) {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
