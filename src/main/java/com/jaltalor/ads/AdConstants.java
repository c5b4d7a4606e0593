/*
 * Holds string constants that are computed at run time, each by passing a byte array and a key
 * string to StringDecoder.decode. All fields are public static final, so each decode runs once,
 * during class initialization, and callers read the stored result.
 */
package com.jaltalor.ads;

import com.StringDecoder;

/**
 * 广告系统常量类 - 集中管理广告相关的静态字符串常量（运行时解码）
 */
public class AdConstants {

    /**
     * The primary values decode in declaration order; if StringDecoder.decode throws here, class
     * initialization fails and any access to AdConstants fails with it.
     */
    public static final String DEFAULT_KEY_PRIMARY_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_PRIMARY_TWO = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_PRIMARY_THREE = StringDecoder.decode(new byte[]{}, "");

    /**
     * Jump group has three values, decoded the same way.
     */
    public static final String DEFAULT_KEY_JUMP_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_JUMP_TWO = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_JUMP_THREE = StringDecoder.decode(new byte[]{}, "");

    /**
     * Queue and zone groups hold two values each.
     */
    public static final String DEFAULT_KEY_QUEUE_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_QUEUE_TWO = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_ZONE_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_ZONE_TWO = StringDecoder.decode(new byte[]{}, "");

    /**
     * Banner group holds four values.
     */
    public static final String DEFAULT_KEY_BANNER_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_BANNER_TWO = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_BANNER_THREE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_BANNER_FOUR = StringDecoder.decode(new byte[]{}, "");

    /**
     * Privacy group holds three values; the float group below holds two.
     */
    public static final String DEFAULT_KEY_PRIVACY_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_PRIVACY_TWO = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_PRIVACY_THREE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_FLOAT_ONE = StringDecoder.decode(new byte[]{}, "");

    public static final String DEFAULT_KEY_FLOAT_TWO = StringDecoder.decode(new byte[]{}, "");

    /**
     * CONST_20 to CONST_23 use the same decode call.
     */
    public static final String CONST_20 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_21 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_22 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_23 = StringDecoder.decode(new byte[]{}, "");

}
