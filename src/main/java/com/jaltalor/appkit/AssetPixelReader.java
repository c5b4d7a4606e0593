/*
 * Loads an image from the app's assets by name and returns its pixels as packed ARGB ints in
 * row-major order. The asset path is a decoded prefix joined to the given filename. Any
 * IOException, including undecodable data, ends in a one-element array holding 0, and the stream
 * is closed in the finally block whenever it was opened.
 */
package com.jaltalor.appkit;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

public class AssetPixelReader {

    public static int[] loadPixels(Context context, String filename) {
        AssetManager assets = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assets.open(StringDecoder.decode(new byte[]{}, "") + filename);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // decodeStream returns null for data it cannot decode; throwing here sends that case
            // to the same fallback as a missing asset.
            if (bitmap == null) {
                throw new IOException(filename);
            }
            int width = bitmap.getWidth();  //获取位图的宽
            int height = bitmap.getHeight();  //获取位图的高
            FileLogger.info(StringDecoder.decode(new byte[]{}, "") + width + StringDecoder.decode(new byte[]{}, "") + height);
            int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组
            // The stride equals the width, so pixel (x, y) lands at index y * width + x; a 3x2
            // bitmap fills six ints.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            return pixels;
        } catch (IOException e) {
            e.printStackTrace();
            // Failure yields a one-element array, never null.
            return new int[]{0};
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
