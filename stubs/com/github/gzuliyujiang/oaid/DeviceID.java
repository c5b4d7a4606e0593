package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the OAID library and the phone's id service behind it. The phone has an OAID
 * only when a test gives it one (phoneOaid); otherwise OAID is not supported.
 */
public final class DeviceID {
    public static volatile String phoneOaid;

    public static boolean supportedOAID(Context context) {
        return phoneOaid != null;
    }
}
