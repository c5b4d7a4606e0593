/*
 * Holds one global static flag, touchEnabled, which starts true and which reset() sets back to
 * true.
 */
package com.jaltalor.ad.view;

/**
 * 广告点击后的触摸状态
 */
public class TouchProbe {
    public static boolean touchEnabled = true;

    public static void reset() {
        touchEnabled = true;
    }
}
