package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Stand-in for the OAID library's id getters: the phone's OAID, and a GUID made once per app. */
public final class DeviceIdentifier {
    public static String getOAID(Context context) {
        return DeviceID.phoneOaid == null ? "" : DeviceID.phoneOaid;
    }

    public static String getGUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_identifier", Context.MODE_PRIVATE);
        String guid = prefs.getString("guid", null);
        if (guid == null) {
            guid = UUID.randomUUID().toString();
            prefs.edit().putString("guid", guid).apply();
        }
        return guid;
    }
}
