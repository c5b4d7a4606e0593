/*
 * Reports whether the device has a connected active network by asking the ConnectivityManager
 * obtained from the given Context.
 */
package com.jaltalor.appkit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.StringDecoder;

public class NetworkUtils {
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A null NetworkInfo means there is no active network, so the result is false.
        return (info != null && info.isConnected());
    }
}
