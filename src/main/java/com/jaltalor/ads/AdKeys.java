/*
 * Central table of string constants for the ad code: decoded keys, plain ad-slot names,
 * floating-window tags and preference keys. The decoded fields are produced by
 * StringDecoder.decode in the static initializer. The first touch of any AdKeys field therefore
 * runs every decode call once, and later reads return the stored Strings. The plain literals are
 * used directly elsewhere; for example, AdSwitches reads cachedOffKey and adEnabledKey from the
 * app's private preferences.
 */
package com.jaltalor.ads;

import com.StringDecoder;

public class AdKeys {
    /**
     * Each decoded value is computed once at class initialization. If StringDecoder.decode threw
     * here, Java would raise ExceptionInInitializerError on the first use of AdKeys, and every
     * later use would fail with NoClassDefFoundError.
     */
    public static final String configKeyOne = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyTwo = StringDecoder.decode(new byte[]{}, "");
    public static final String configUrl = StringDecoder.decode(new byte[]{}, "");
    public static final String reportEventUrl = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyFive = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeySix = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeySeven = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyEight = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyNine = StringDecoder.decode(new byte[]{}, "");

    public static final String KEY_01 = StringDecoder.decode(new byte[]{},
            "");
    public static final String KEY_02 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_03 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_04 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_05 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_06 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_07 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_08 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_09 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_10 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_11 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_12 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_13 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_14 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_15 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_16 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_17 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_18 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_19 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_20 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_21 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_22 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_23 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_24 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_25 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_26 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_27 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_28 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_29 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_30 = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_31 = StringDecoder.decode(new byte[]{}, "");
    public static final String UFROM_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String KEY_32 = StringDecoder.decode(new byte[]{}, "");
    public static final String OAID_KEY = StringDecoder.decode(new byte[]{}, "");
    public static final String PREF_FLAG_KEY = StringDecoder.decode(new byte[]{}, "");

    // 广告位、计数器、浮窗与偏好设置的键: 各不相同的明文值
    public static final String KP = "kp";
    /**
     * These first seven names match the field prefixes of AdResponse.AdSlotIds (kp1, jl1, qp1,
     * bp1, zbn1, ysdt1, xftb1 and their siblings), so renaming one breaks that correspondence.
     */
    public static final String JL = "jl";
    public static final String QP = "qp";
    public static final String BP = "bp";
    public static final String ZBN = "zbn";
    public static final String YSDT = "ysdt";
    public static final String XFTB = "xftb";
    public static final String SPLASH = "splash";
    public static final String LANZOU_ONE = "lanzou_one";
    public static final String LANZOU_TWO = "lanzou_two";
    /**
     * Suffix for counter keys; JumpAdConfig.counterKey in AdSwitches ends with the same text but
     * is written out in full rather than built from this constant.
     */
    public static final String COUNTER_SUFFIX = "_counter";
    /**
     * Tag strings for the main and extra floating windows. They are plain literals, unlike the
     * decoded keys above, so they can be compared or searched for directly.
     */
    public static final String mainFloatTag = "main_float";
    public static final String extraFloatTag = "extra_float";
    /**
     * AdSwitches.isAdSwitchCachedOff reads this key with a default of false, so a missing entry
     * means not switched off.
     */
    public static final String cachedOffKey = "ad_cached_off";
    /**
     * AdSwitches.isAdEnabledPref reads this key with a default of true, so ads count as enabled
     * until this entry is written as false.
     */
    public static final String adEnabledKey = "ad_enabled";
}
