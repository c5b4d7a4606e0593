package com.petterp.floatingx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the floating-window library, under the names the app calls: install a window by
 * its tag, ask whether a tag is installed, and control it by tag. A window is a view laid over
 * an activity's content, in the corner its gravity names, moved down by its offset.
 */
public final class oQoOQOo_2 {
    private static final Map<String, Control> installed = new HashMap<>();

    public static Control oQoOQOo(com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2 config) {
        Control control = new Control(config);
        installed.put(config.tag, control);
        return control;
    }

    public static boolean o00QO0O(String tag) {
        return installed.containsKey(tag);
    }

    public static Control oQoOQOo(String tag) {
        return installed.get(tag);
    }

    public static final class Control {
        private final View view;
        private final FrameLayout.LayoutParams params;

        Control(com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2 config) {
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
        public View QoO00Q() {
            return view;
        }

        /** Shows the window over the activity. */
        public void oQoOQOo(Activity activity) {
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
        public void o00QO0O(Activity activity) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (view.getParent() == content) {
                content.removeView(view);
            }
        }
    }
}
