/*
 * Event listener handed to ad loaders, which post each call to the main thread through
 * mainThreadPoster.
 */
package com.jaltalor.ads;

/**
 * 广告事件回调 - 所有方法默认空实现，按需覆盖
 */
public interface AdCallback {
    default void onAdLoaded() {}

    default void onAdError(int errorCode, String message) {}

    default void onAdShow() {}

    default void onAdClick() {}

    default void onAdClose() {}

    default void onAdReward() {}
}
