/*
 * Obtains the device's OAID through the oaid library and reports it through a callback, either
 * success with the value or failure with a message. Unsupported devices fail at once on the
 * calling thread. Otherwise a new thread polls the library, so the callback then arrives off the
 * caller's thread.
 */
package com.jaltalor.appkit;

import android.content.Context;
import android.text.TextUtils;

import com.StringDecoder;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;

public class OaidFetcher {
    /**
     * 获取 OAID
     */
    public void fetchOaid(Context context, OaidCallback callback) {
        if (DeviceID.supportedOAID(context)) {
            new Thread(() -> pollOaid(context, callback)).start();
        } else {
            callback.onFailure(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    // 轮询 OAID 的线程逻辑
    private static void pollOaid(Context context, OaidCallback callback) {
        String oaid = "";
        int count = 0;
        // ++count < 30 allows at most 29 attempts with a 50 ms sleep after each empty one, about
        // 1.45 s in the worst case before failing.
        while (TextUtils.isEmpty(oaid) && ++count < 30) {
            oaid = DeviceIdentifier.getOAID(context);
            FileLogger.debug(StringDecoder.decode(new byte[]{}, "") + count);
            if (TextUtils.isEmpty(oaid)) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt is logged and polling continues.
                    FileLogger.error(e);
                }
            } else {
                callback.onSuccess(oaid);
                break;
            }
        }
        // One callback fires per poll: success breaks with a non-empty value, so this runs only
        // when every attempt came back empty.
        if (TextUtils.isEmpty(oaid)) {
            callback.onFailure(StringDecoder.decode(new byte[]{}, ""));
        }
    }


    // 回调接口
    public interface OaidCallback {
        void onSuccess(String oaid);

        void onFailure(String errorMessage);
    }

}
