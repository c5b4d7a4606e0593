/*
 * Static read-only views over the loaded ad configuration and two preference flags. Each
 * isXxxEnabled-style check calls AdController.isValid() first and short-circuits, so
 * AdController.adResponse is only dereferenced when the configuration is valid. The getXxxValue
 * methods skip that check and read adResponse.data directly, so callers should gate them with the
 * matching enabled check. The nested config classes group labels, switches and layout values per
 * ad kind.
 */
package com.jaltalor.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.StringDecoder;
import com.petterp.floatingx.assist.FxGravity;
import com.jaltalor.game.App;
import com.jaltalor.appkit.AppHelper;

public class AdSwitches {

    /**
     * Mutable process-wide values with no initializer; they stay null until some caller assigns
     * them.
     */
    public static String oaid;
    public static String userId;

    // ==================== Ad Enabled State ====================

    /**
     * 偏好设置中的缓存开关状态（默认 false）。
     */
    public static boolean isAdSwitchCachedOff() {
        // Opens the private preferences file named after the package on each call, so a missing
        // entry yields false.
        return App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE).getBoolean(AdKeys.cachedOffKey, false);
    }

    /**
     * 广告是否被偏好设置启用（默认 true）。
     */
    public static boolean isAdEnabledPref() {
        return App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE).getBoolean(AdKeys.adEnabledKey, true);
    }

    // ==================== Feature Flags ====================

    public static boolean isInterstitialEnabled() {
        // Any nonzero c11 counts as on, including negative values. When the config is not valid,
        // the result is false and adResponse is never touched.
        return AdController.isValid() && AdController.adResponse.data.c11 != 0;
    }
    public static boolean isRewardEnabled() {
        return AdController.isValid() && AdController.adResponse.data.c12 != 0;
    }
    public static boolean isBannerEnabled() {
        return AdController.isValid() && AdController.adResponse.data.c13 != 0;
    }
    /** 配置已加载且 c15 为 0 时返回 true */
    public static boolean isSplashDisabled() {
        // This switch is inverted. A valid config with c15 = 0 gives true and one with c15 = 1
        // gives false. When isValid() is false the result is also false, so splash is never
        // reported as disabled in that state.
        return AdController.isValid() && AdController.adResponse.data.c15 == 0;
    }

    // ==================== Banner Ad Config ====================
    public static final class BannerAdConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static boolean getSupported() { return true; }
        /**
         * Mutable flag starting at false; nothing here sets it.
         */
        public static boolean enabled = false;
        public static int bannerMarginDp = 12;
        public static int bannerMaxItems = 7;
        // 检查 C02 开关是否启用.
        // 返回值: 启用返回true, 否则false.
        public static boolean isC02Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c02 != 0;
        }
        // 返回 C02 开关整数值.
        public static int getC02Value() {
            // There is no isValid() guard, so this reads whatever adResponse currently holds and
            // throws NullPointerException if adResponse is null.
            return AdController.adResponse.data.c02;
        }
    }

    // ==================== Splash Ad Config ====================
    public static final class SplashAdConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        // 检查 C03 开关是否启用.
        // 返回值: 启用返回true, 否则false.
        public static boolean isC03Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c03 != 0;
        }
        // 返回 C05 开关整数值.
        public static int getC05Value() {
            return AdController.adResponse.data.c05;
        }
        // 返回 C14 开关整数值.
        public static int getC14Value() {
            return AdController.adResponse.data.c14;
        }
        public static boolean isC09Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c09 != 0;
        }
        /**
         * 与 isC09Enabled 读取同一个 c09 开关。
         */
        public static boolean hasC09Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c09 != 0;
        }
        public static int splashClickThresholdPerDay = 2;
    }

    // ==================== Native Ad Config ====================
    public static final class NativeAdConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        /**
         * This is a third reader of c09, alongside SplashAdConfig.isC09Enabled and hasC09Enabled;
         * all three return the same result.
         */
        public static boolean isC09Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c09 != 0;
        }
        // 返回 C06 开关整数值.
        public static int getC06Value() {
            return AdController.adResponse.data.c06;
        }
        // 返回 C17 开关整数值.
        public static int getC17Value() {
            return AdController.adResponse.data.c17;
        }
        public static int nativeMaxItems = 2;
    }

    // ==================== Interstitial Ad Config ====================
    public static final class InterstitialAdConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        // 检查 C04 开关是否启用.
        // 返回值: 启用返回true, 否则false.
        public static boolean isC04Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c04 != 0;
        }
        public static int interstitialMaxItems = 0;
    }

    // ==================== Reward Ad Config ====================
    public static final class RewardAdConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        // 检查 C07 开关是否启用.
        public static boolean isC07Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c07 != 0;
        }
        // 返回 C07 开关整数值.
        public static int getC07Value() {
            // Raw c07 value. isC07Enabled above is simply this value being nonzero under a valid
            // config.
            return AdController.adResponse.data.c07;
        }
        public static int rewardAdMaxItems = 2;
    }

    // ==================== AdGate Config ====================
    /**
     * 与 isInterstitialEnabled() 读取同一个 c11 开关。
     */
    public static final class AdGateConfig {
        /** 始终返回 true */
        public static boolean getSupported() { return true; }
        /**
         * C11 是否启用
         */
        public static boolean isC11Enabled() {
            return AdController.isValid() && AdController.adResponse.data.c11 != 0;
        }
    }

    // ==================== Floating Window Config ====================

    public static final class FloatingWindowConfig {
        public static String label = StringDecoder.decode(new byte[]{}, "");
        public static boolean getSupported() { return true; }
        public static boolean enabled = false;
        public static int floatingMarginDp = 12;
        public static int floatingCountLimit = 2;
        /**
         * c08 doubles as an on switch and a count: c08 = 3 makes this method true and
         * getCountLimit return 3. floatingCountLimit is a separate static that neither method
         * reads.
         */
        public static boolean isEnabledByC08() {
            return AdController.isValid() && AdController.adResponse.data.c08 != 0;
        }
        public static int getCountLimit() {
            return AdController.adResponse.data.c08;
        }
        public static int getItemWidthPx() {
            DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
            // Integer division truncates: a 1080-pixel-wide screen gives 216, and so does a
            // 1084-pixel-wide one.
            return dm.widthPixels / 5;
        }
        public static int getOffsetPx() {
            // A negative dp value that AppHelper.dpToPx converts to pixels against the application
            // context on every call.
            return AppHelper.dpToPx(App.getInstance(), -50f);
        }
        /**
         * The default gravity is LEFT_OR_TOP, whereas FloatingWindowLayout below uses
         * RIGHT_OR_TOP.
         */
        public static final FxGravity floatingWindowDefaultGravity = FxGravity.LEFT_OR_TOP;
    }

    // ==================== Jump Ad Config ====================
    public static final class JumpAdConfig {
        public static String counterKey = "jump_ad_counter";
    }

    // ==================== Floating Window Layout ====================
    public static final class FloatingWindowLayout {
        public static int getFloatingMarginPx() {
            // Recomputed from 150 dp on each call using the App instance, so no pixel value is
            // cached.
            return AppHelper.dpToPx(App.getInstance(), 150f);
        }
        public static final FxGravity floatingWindowLayoutMode = FxGravity.RIGHT_OR_TOP;
    }
}
