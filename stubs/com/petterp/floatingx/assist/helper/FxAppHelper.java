package com.petterp.floatingx.assist.helper;

import android.content.Context;
import android.view.View;

import com.petterp.floatingx.assist.FxGravity;

/**
 * Stand-in for the floating-window library's config builder. It holds where the window goes
 * (gravity, vertical offset, margins) and what it shows (a layout or a view). The boolean option
 * and Qo0oOO0() keep the names the app calls, as their use shows no meaning; this
 * stand-in does nothing for them.
 */
public class FxAppHelper {
    public Context context;
    public String tag;
    public FxGravity gravity = FxGravity.LEFT_OR_TOP;
    public int offsetY;
    public int layoutId;
    public View layoutView;
    public float[] margins = new float[4];

    public static FxAppHelper builder() {
        return new FxAppHelper();
    }

    public FxAppHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    public FxAppHelper setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FxAppHelper oQoOQOo(boolean option) {
        return this;
    }

    public FxAppHelper setGravity(FxGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public FxAppHelper setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public FxAppHelper setLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public FxAppHelper setLayoutView(View layoutView) {
        this.layoutView = layoutView;
        return this;
    }

    public FxAppHelper Qo0oOO0() {
        return this;
    }

    public FxAppHelper setMargins(float left, float top, float right, float bottom) {
        margins = new float[]{left, top, right, bottom};
        return this;
    }

    public FxAppHelper build() {
        return this;
    }
}
