/*
 * Template ad slot whose container lives in a separate, app-wide floating window that FloatingX
 * manages under AdKeys.extraFloatTag. The constructor installs that window on first use and hands
 * its layout view to TemplateAdSlot as the ad container. showAd attaches the window to the current
 * activity before the parent loads and shows the ad.
 */
package com.jaltalor.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.game.App;
import com.petterp.floatingx.FloatingX;
import com.petterp.floatingx.assist.helper.FxAppHelper;

/**
 * 悬浮窗模板广告(XFTB) - 在额外浮窗(AdKeys.extraFloatTag)中展示的模板广告
 */
public class TemplateAdController extends TemplateAdSlot {

    public TemplateAdController(String adId, String placement, long expireTime) {
        super(adId, placement, expireTime, floatingContainer());
    }

    // 安装额外浮窗(只安装一次), 返回其中的广告容器
    private static FrameLayout floatingContainer() {
        // Later instances skip the install and reuse the same window and container.
        if (!FloatingX.isInstalled(AdKeys.extraFloatTag)) {
            FrameLayout container = new FrameLayout(App.getInstance());
            // Width comes from the floating-window config in pixels; height follows the ad
            // content.
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    AdSwitches.FloatingWindowConfig.getItemWidthPx(), ViewGroup.LayoutParams.WRAP_CONTENT));
            FloatingX.install(FxAppHelper.builder()
                    .setContext(App.getInstance())
                    .setTag(AdKeys.extraFloatTag)
                    .setGravity(AdSwitches.FloatingWindowConfig.floatingWindowDefaultGravity)
                    .setOffsetY(AdSwitches.FloatingWindowConfig.getOffsetPx())
                    .setLayoutView(container)
                    .build());
        }
        // The cast holds because the installed layout view is the FrameLayout built above.
        return (FrameLayout) FloatingX.control(AdKeys.extraFloatTag).getView();
    }

    @Override
    public void showAd(AdCallback callback) {
        // Shown in the activity first so the container is attached before the parent fills it.
        FloatingX.control(AdKeys.extraFloatTag).show(AdManager.getInstance().getActivity());
        super.showAd(callback);
    }
}
