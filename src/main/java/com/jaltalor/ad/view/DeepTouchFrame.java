/*
 * FrameLayout subclass that adds nothing to its parent beyond the single-context constructor.
 */
package com.jaltalor.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 模板广告的容器视图
 */
public class DeepTouchFrame extends FrameLayout {
    public DeepTouchFrame(Context context) {
        super(context);
    }
}
