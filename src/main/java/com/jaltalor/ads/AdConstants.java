package com.jaltalor.ads;

import com.StringDecoder;

/**
 * 广告系统常量类 - 集中管理广告相关的静态字符串常量（运行时解码）
 */
public class AdConstants {

    public static final String CONST_1 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_2 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_3 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_4 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_5 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_6 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_7 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_8 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_9 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_10 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_11 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_12 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_13 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_14 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_15 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_16 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_17 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_18 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_19 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_20 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_21 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_22 = StringDecoder.decode(new byte[]{}, "");

    public static final String CONST_23 = StringDecoder.decode(new byte[]{}, "");

}
