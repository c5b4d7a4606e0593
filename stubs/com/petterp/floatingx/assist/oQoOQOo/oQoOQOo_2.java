package com.petterp.floatingx.assist.oQoOQOo;

import android.content.Context;
import android.view.View;

import com.petterp.floatingx.assist.FxGravity;

/**
 * Stand-in for the floating-window library's config builder, under the names the app calls.
 * It holds where the window goes (gravity, vertical offset, margins) and what it shows (a layout
 * or a view). The boolean option and Qo0oOO0() select dragging and edge behaviour that this
 * stand-in does not have: they are kept so that the calls stay.
 */
public class oQoOQOo_2 {
    public Context context;
    public String tag;
    public FxGravity gravity = FxGravity.LEFT_OR_TOP;
    public int offsetY;
    public int layoutId;
    public View layoutView;
    public float[] margins = new float[4];

    public static oQoOQOo_2 QoO00Q() {
        return new oQoOQOo_2();
    }

    public oQoOQOo_2 oQoOQOo(Context context) {
        this.context = context;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(String tag) {
        this.tag = tag;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(boolean option) {
        return this;
    }

    public oQoOQOo_2 oQoOQOo(FxGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public oQoOQOo_2 o00QO0O(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public oQoOQOo_2 oQoOQOo(View layoutView) {
        this.layoutView = layoutView;
        return this;
    }

    public oQoOQOo_2 Qo0oOO0() {
        return this;
    }

    public oQoOQOo_2 oQoOQOo(float left, float top, float right, float bottom) {
        margins = new float[]{left, top, right, bottom};
        return this;
    }

    public oQoOQOo_2 o00QO0O() {
        return this;
    }
}
