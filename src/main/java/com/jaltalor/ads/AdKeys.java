package com.jaltalor.ads;

import com.StringDecoder;

public class AdKeys {
    public static final String configKeyOne = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyTwo = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyThree = StringDecoder.decode(new byte[]{}, "");
    public static final String reportEventUrl = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyFive = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeySix = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeySeven = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyEight = StringDecoder.decode(new byte[]{}, "");
    public static final String configKeyNine = StringDecoder.decode(new byte[]{}, "");
}
