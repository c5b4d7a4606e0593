/*
 * Implements the RC4 stream cipher over strings. Text is converted to bytes with the given
 * charset, or the platform default when the charset is null or empty, then XORed with a keystream
 * built from the key. The Base64 methods wrap the encrypted bytes and unwrap them again. Because
 * XOR with the same keystream reverses itself, one xorStream routine both encrypts and decrypts.
 * Each call rebuilds the key schedule, so the output depends only on the input and the key.
 */
package com.jaltalor.appkit;

import android.util.Base64;

import com.StringDecoder;

import java.io.UnsupportedEncodingException;

public class Rc4Codec {

    public static String defaultKey = StringDecoder.decode(new byte[]{}, "");

    public static String encryptToBase64(String input, String key, String charset)
            throws UnsupportedEncodingException {
        if (input == null || key == null) {
            return null;
        }

        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline;
        // decryptFromBase64 decodes that same format.
        return Base64.encodeToString(encrypt(input, key, charset), Base64.DEFAULT);
    }

    public static byte[] encrypt(String input, String key, String charset)
            throws UnsupportedEncodingException {
        if (input == null || key == null) {
            return null;
        }

        // A null or empty charset falls back to the platform default charset.
        if (charset != null && !charset.isEmpty()) {
            return xorStream(input.getBytes(charset), key);
        }

        return xorStream(input.getBytes(), key);
    }

    public static String decryptFromBase64(String input, String key, String charset)
            throws UnsupportedEncodingException {
        if (input == null || key == null) {
            return null;
        }

        final byte[] inputBytes = Base64.decode(input, Base64.DEFAULT);
        if (charset != null && !charset.isEmpty()) {
            return new String(xorStream(inputBytes, key), charset);
        }

        return new String(xorStream(inputBytes, key));
    }

    /**
     * RC4 key scheduling: starting from the identity permutation, each of 256 steps swaps s[i]
     * with s[j], where j adds the key bytes cycled by i % k.length, so a 3-byte key is used as
     * k[0], k[1], k[2], k[0] and so on; the key's bytes come from the platform default charset.
     */
    private static byte[] keySchedule(String key) {
        byte k[] = key.getBytes();
        int i, j, t;

        byte s[] = new byte[256];
        for (i = 0; i < 256; i++)         // fill the S box with the values 0 - 255
            s[i] = (byte) i;

        if (k.length == 0) return null;

        for (i = 0, j = 0; i < 256; i++) {
            // Masking with 0xFF turns signed bytes into 0..255 and keeps j a valid index.
            j = (j + (k[i % k.length] & 0xFF) + (s[i] & 0xFF)) & 0xFF;
            t = s[i];
            s[i] = s[j];
            s[j] = (byte) t;
        }

        return s;
    }

    /**
     * RC4 output loop: for each input byte, i advances, j moves by s[i], the two entries swap, and
     * the input byte is XORed with s[(s[i] + s[j]) mod 256]; the output is always as long as the
     * input.
     */
    private static byte[] xorStream(byte[] text, String key) {
        int i = 0, j = 0;
        int x, z = 0;
        // A fresh permutation on every call restarts the keystream from its first byte, which is
        // why decrypting a separately encrypted message works.
        byte[] buffer = keySchedule(key);

        byte coded[] = new byte[text.length];
        for (x = 0; x < text.length; x++) {
            //compute permutations
            i = (i + 1) & 0xFF;
            j = (j + (buffer[i] & 0xFF)) & 0xFF;

            //swap i & j
            final byte temp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = temp;

            //z indexes the key stream byte
            z = ((buffer[i] & 0xFF) + (buffer[j] & 0xFF)) & 0xFF;
            coded[x] = (byte) (text[x] ^ buffer[z]);
        }

        return (coded);
    }
}
