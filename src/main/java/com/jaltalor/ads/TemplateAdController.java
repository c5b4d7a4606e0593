package com.jaltalor.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltalor.game.App;
import com.petterp.floatingx.oQoOQOo_2;

/**
 * 悬浮窗模板广告(XFTB) - 在额外浮窗(AdKeys2.extraFloatTag)中展示的模板广告
 */
public class TemplateAdController extends TemplateAdSlot {

    public TemplateAdController(String adId, String placement, long expireTime) {
        super(adId, placement, expireTime, floatingContainer());
    }

    // 安装额外浮窗(只安装一次), 返回其中的广告容器
    private static FrameLayout floatingContainer() {
        if (!oQoOQOo_2.o00QO0O(AdKeys2.extraFloatTag)) {
            FrameLayout container = new FrameLayout(App.getInstance());
            container.setLayoutParams(new FrameLayout.LayoutParams(
                    AdSwitches.FloatingWindowConfig.getItemWidthPx(), ViewGroup.LayoutParams.WRAP_CONTENT));
            oQoOQOo_2.oQoOQOo(com.petterp.floatingx.assist.oQoOQOo.oQoOQOo_2.QoO00Q()
                    .oQoOQOo(App.getInstance())
                    .oQoOQOo(AdKeys2.extraFloatTag)
                    .oQoOQOo(AdSwitches.FloatingWindowConfig.floatingWindowDefaultGravity)
                    .o00QO0O(AdSwitches.FloatingWindowConfig.getOffsetPx())
                    .oQoOQOo(container)
                    .o00QO0O());
        }
        return (FrameLayout) oQoOQOo_2.oQoOQOo(AdKeys2.extraFloatTag).QoO00Q();
    }

    @Override
    public void showAd(AdCallback callback) {
        oQoOQOo_2.oQoOQOo(AdKeys2.extraFloatTag).oQoOQOo(AdManager.getInstance().getActivity());
        super.showAd(callback);
    }
}
