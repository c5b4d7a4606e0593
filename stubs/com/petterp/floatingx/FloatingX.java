/*
 * The library follows activities by itself with an app-wide window; this stub attaches or detaches
 * the view only when show or hide is called.
 */
package com.petterp.floatingx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.petterp.floatingx.assist.helper.FxAppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the floating-window library: install a window by its tag, ask whether a tag is
 * installed, and control it by tag. A window is a view laid over an activity's content, in the
 * corner its gravity names, moved down by its offset.
 */
public final class FloatingX {
    private static final Map<String, Control> installed = new HashMap<>();

    public static Control install(FxAppHelper config) {
        Control control = new Control(config);
        installed.put(config.tag, control);
        return control;
    }

    public static boolean isInstalled(String tag) {
        return installed.containsKey(tag);
    }

    public static Control control(String tag) {
        return installed.get(tag);
    }

    public static final class Control {
        private final View view;
        private final FrameLayout.LayoutParams params;

        Control(FxAppHelper config) {
            view = config.layoutView != null ? config.layoutView
                    : LayoutInflater.from(config.context).inflate(config.layoutId, null);
            ViewGroup.LayoutParams own = view.getLayoutParams();
            params = own == null
                    ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new FrameLayout.LayoutParams(own.width, own.height);
            params.gravity = config.gravity.gravity;
            params.setMargins((int) config.margins[0], (int) config.margins[1] + config.offsetY,
                    (int) config.margins[2], (int) config.margins[3]);
        }

        /** The window's view. */
        public View getView() {
            return view;
        }

        /** Shows the window over the activity. */
        public void show(Activity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (view.getParent() == content) {
                return;
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            content.addView(view, params);
        }

        /** Hides the window from the activity. */
        public void hide(Activity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (view.getParent() == content) {
                content.removeView(view);
            }
        }
    }
}
