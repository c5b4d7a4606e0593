package com;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's string decoder, which is not part of this source. It decodes nothing:
 * it returns the bytes it is given as text, so every string the code hides is empty here.
 */
public final class StringDecoder {
    public static String decode(byte[] data, String key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
