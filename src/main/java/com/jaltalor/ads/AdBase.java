package com.jaltalor.ads;

import android.widget.FrameLayout;
import android.widget.Toast;

import com.jaltalor.appkit.FileLogger;
import com.jaltalor.appkit.HandlerQueue;
import com.jaltalor.game.App;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告基类 - 定义广告加载器的通用接口和基础功能
 */
public abstract class AdBase {
    // 加载超时时间，默认30秒
    protected long timeoutMillis = 30000L;
    // 默认重来次数，默认0
    protected int retryCount = 0;
    // 主线程处理器 - 用于切换到主线程执行
    public static HandlerQueue mainThreadPoster;
    // 记录每个广告ID的上次触发时间
    protected static Map<String, Long> timestamps = new HashMap<>();

    // 广告类型
    protected String adType;
    // 记录上次广告数据
    protected long lastLoadTime;
    // 是否已加载OK
    protected boolean loaded;
    // 上次请求时间
    protected long lastRequestTime;
    // 是否可用
    protected boolean enabled;
    // 过期时间
    protected long expireTime;

    public String adId;
    public String placement;
    // 统一的广告监听器 - 供子类直接使用
    protected AdCallback adListener;
    // 广告容器（用于Banner等需要显示的广告）
    protected FrameLayout adContainer;

    /**
     * 显示提示信息 - 日志开启时在主线程用应用上下文显示Toast并写入日志
     * @param message 要显示的消息
     */
    public static void showMessage(String message) {


        if (FileLogger.enabled){
            mainThreadPoster.post(() -> showToast(message));

            FileLogger.info(message);
        }
    }

    private static void showToast(String message) {
        // 创建并显示Toast
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 根据计数次数判断广告显示逻辑 根据不同的配置开关，使用不同的判断逻辑
     * @param count           计数次数
     * @param adInterval      广告间隔
     * @param extraAdInterval 额外广告间隔次数
     * @return 是否显示广告
     */
    public static boolean shouldShowAd(int count, int adInterval, int extraAdInterval) {
        //获取激励视频开关
        boolean isRewardOk = AdSwitches.isRewardEnabled();
        // 额外广告间次数大于0，且激励开关开启
        boolean isExtra = isRewardOk && extraAdInterval > 0;
        if (isExtra) {
            // 额外广告间次数大于0且激励开关开启，走额外广告位逻辑
            return adInterval * count > 0 && (
                    count == extraAdInterval ||
                            count > extraAdInterval && (count - extraAdInterval) % (adInterval + 1) == 0
            );
        } else {
            // 普通的插屏逻辑
            return adInterval * count > 0 && count % (adInterval + 1) == 0;
        }
    }

    // ================== 广告状态更新 - 必须实现 ==================
    public abstract void update();

    // ================== 广告加载流程 - 必须实现 ==================
    public abstract void load();

    // ================== 广告展示流程 - 必须实现 ==================
    public abstract void showAd(AdCallback listener);

    // ================== 广告生命周期管理 - 必须实现 ==================
    public abstract boolean isReady();

    public abstract boolean isAvailable();


    /**
     * 请求广告(已在请求中则忽略), 加载成功后按需展示
     * @param showNow   加载成功后是否立即展示
     * @param listener  回调监听
     */
    protected abstract void requestAd(boolean showNow, AdCallback listener);
}
