/*
 * Collects an identifier and device details, sends them encrypted to a remote config endpoint, and
 * keeps the decrypted reply in the shared static adResponse. initAdConfig is the entry point: it
 * makes sure an OAID is stored, fetching one asynchronously if needed, and then reportDeviceInfo
 * posts the device data. An accepted reply replaces adResponse, is written to a file, starts ad
 * loading and pushes several of its values into App through setData. reportEvent sends nothing
 * until adResponse is valid and its data enables reporting, so it depends on the config call
 * having finished first, while logEvent and logDetail only write to the local log.
 */
package com.jaltalor.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.jaltalor.game.App;
import com.jaltalor.appkit.AppHelper;
import com.jaltalor.appkit.FileLogger;
import com.jaltalor.appkit.OaidFetcher;
import com.jaltalor.appkit.Rc4Codec;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class AdController {

    /**
     * Shared mutable state read by isValid and reportEvent. It starts as an empty AdResponse and
     * is replaced by a new object on an accepted reply, so a reference kept from before that point
     * will not see the new config.
     */
    public static AdResponse adResponse = new AdResponse();

    /**
     * Called from the OAID callbacks, which are nested classes. It simply delegates to
     * reportDeviceInfo.
     */
    static void reportDevice() {
        reportDeviceInfo();
    }
    /**
     * Becomes true only once one of the request handlers below sets valid. Until then the fresh
     * default object makes this false.
     */
    public static boolean isValid() {
        return adResponse != null && adResponse.valid;
    }

    public static void initAdConfig(Activity activity) {
        // Fetch the OAID first when none is stored yet, then report the device either way
        if (TextUtils.isEmpty(AppHelper.getStringPref(AdKeys.OAID_KEY))) {
            // The fetch is asynchronous, so the report is sent later from one of the callbacks and
            // not on this call.
            OaidFetcher oaidFetcher = new OaidFetcher();
            oaidFetcher.fetchOaid(App.getInstance(), new OaidFetcher.OaidCallback() {
                @Override
                public void onSuccess(String oaid) {
                    FileLogger.info(StringDecoder.decode(new byte[]{}, "") + oaid);
                    // Both the static field and the preference are set here because
                    // reportDeviceInfo reloads AdSwitches.oaid from the preference before sending.
                    AdSwitches.oaid = oaid;
                    AppHelper.setStringPref(AdKeys.OAID_KEY, oaid);
                    // The report is posted to the activity's UI thread, since the callback is not
                    // guaranteed to arrive on it.
                    activity.runOnUiThread(() -> reportDeviceOnSuccess());
                }

                private static void reportDeviceOnSuccess() {
                    reportDevice();
                }

                @Override
                public void onFailure(String msg) {
                    FileLogger.error(StringDecoder.decode(new byte[]{}, "") + msg);
                    // A failed fetch still reports the device. In that case getDeviceId falls back
                    // to a generated GUID, and the OAID field carries whatever the preference
                    // holds.
                    activity.runOnUiThread(() -> reportDeviceOnFailure());
                }

                private static void reportDeviceOnFailure() {
                    reportDevice();
                }
            });
        } else {
            reportDeviceInfo();
        }
    }

    /**
     * Builds a JSON object of package name, version, device id, OAID, SDK level, model and the
     * stored ufrom value. It then encrypts it with Rc4Codec to Base64 and posts it to
     * AdKeys.configUrl. The reply arrives asynchronously in the callback, and only the encoding
     * exception from encryption is caught here.
     */
    private static void reportDeviceInfo() {
        JSONObject params = new JSONObject();
        params.put(StringDecoder.decode(new byte[]{}, ""), AppHelper.getPackageName());
        params.put(StringDecoder.decode(new byte[]{}, ""),
                AppHelper.getVersionName());
        params.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
        // Reloading from preferences keeps AdSwitches.oaid in step with the stored value,
        // including on the path where no fetch took place.
        AdSwitches.oaid = AppHelper.getStringPref(AdKeys.OAID_KEY);
        FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + AdSwitches.oaid);
        params.put(StringDecoder.decode(new byte[]{}, ""),
                AdSwitches.oaid);
        params.put(StringDecoder.decode(new byte[]{}, ""),
                Integer.valueOf(Build.VERSION.SDK_INT));
        params.put(StringDecoder.decode(new byte[]{}, ""), Build.MODEL);
        // The ufrom value is the one saved from an earlier accepted reply, so the first report may
        // send it empty.
        params.put(StringDecoder.decode(new byte[]{}, ""), AppHelper.getStringPref(AdKeys.UFROM_KEY));
        FileLogger.showToast(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());
        try {
            String data = Rc4Codec.encryptToBase64(params.toJSONString(), Rc4Codec.defaultKey, StringDecoder.decode(new byte[]{}, ""));
            OkHttpUtils.postString().url(AdKeys.configUrl).content(data)
                    .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            FileLogger.showToast(StringDecoder.decode(new byte[]{}, "") + e);
                            // With logging enabled a failed request still counts as a valid config
                            if (FileLogger.enabled) {
                                adResponse.code = 200;
                                adResponse.valid = true;
                                App.getInstance().setData(100, 1);
                            } else {
                                adResponse.code = -1;
                                adResponse.valid = false;
                            }
                        }

                        @Override
                        public void onResponse(String encryptedResult, int id) {
                            try {
                                // The reply is decrypted with the same key and mode string used
                                // for the request. Any exception from decrypting, parsing or the
                                // follow-up steps is caught and logged below.
                                String decryptedString = Rc4Codec.decryptFromBase64(encryptedResult, Rc4Codec.defaultKey, StringDecoder.decode(new byte[]{}, ""));
                                FileLogger.info(StringDecoder.decode(new byte[]{}, "") + decryptedString);
                                AdResponse config = AppHelper.fromJson2(decryptedString, AdResponse.class);
                                if (config.code == 200) {
                                    // The parsed object replaces the shared config outright, so
                                    // none of the old fields survive, including the valid flag.
                                    // That flag is therefore set again on the next line.
                                    adResponse = config;
                                    adResponse.valid = true;
                                    // The config is persisted as JSON before ads are loaded and
                                    // values are pushed into App.
                                    AppHelper.writeToFile(JSONObject.toJSONString(adResponse));
                                    FileLogger.info(StringDecoder.decode(new byte[]{}, "") + adResponse.adlist.toString());
                                    // An empty ufrom in the reply keeps the previously stored
                                    // value rather than clearing it.
                                    if (!TextUtils.isEmpty(config.ufrom)) {
                                        AppHelper.setStringPref(AdKeys.UFROM_KEY, config.ufrom);
                                    }
                                    // Ads are loaded only after adResponse holds the new config.
                                    AdManager.getInstance().loadAds();
                                    // Keys 301 to 303 take values from the reply's data. Key 100
                                    // is set to 1 on each accepted path and to -1 when a 300 reply
                                    // is rejected.
                                    App.getInstance().setData(301, adResponse.data.c10);
                                    App.getInstance().setData(302, adResponse.data.c13);
                                    App.getInstance().setData(303, adResponse.data.c15);
                                    App.getInstance().setData(100, 1);
                                    if (adResponse.data.c20 == 2) {
                                        App.getInstance().getSharedPreferences(App.getInstance().getPackageName(), Context.MODE_PRIVATE).edit().putBoolean(AdKeys.PREF_FLAG_KEY, true).apply();
                                    }
                                    // && binds tighter than ||, so login runs when not yet logged
                                    // in and either the config is valid with c20 equal to 0, or
                                    // the ad preference is off. For example, c20 = 2 with ads
                                    // enabled skips login, while ads disabled logs in whatever c20
                                    // is.
                                    if (!App.getInstance().loggedIn && (isValid() && adResponse.data.c20 == 0 || !AdSwitches.isAdEnabledPref())) {
                                        App.getInstance().login();
                                    }
                                } else if (config.code == 300) {
                                    // Code 300 is only accepted as success while logging is enabled
                                    if (FileLogger.enabled) {
                                        config.code = 200;
                                        adResponse = config;
                                        adResponse.valid = true;
                                        App.getInstance().setData(100, 1);
                                    } else {
                                        App.getInstance().setData(100, -1);
                                    }
                                } else {
                                    // Any other code is only logged, and adResponse and the App
                                    // data stay unchanged.
                                    FileLogger.error(decryptedString);
                                }
                            } catch (Exception e) {
                                FileLogger.error(e);
                            }
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            FileLogger.error(e);
        }
    }

    /**
     * Overload that sends an empty message.
     */
    public static void reportEvent(String event, int status) {
        reportEvent(event, status, "");
    }

    /**
     * Sends only when the config is valid and data.c01 equals 1, otherwise it logs a warning and
     * returns. The request reuses the same encryption as the device report and is fire-and-forget:
     * the reply body is ignored and errors are only logged.
     */
    public static void reportEvent(String event, int status, String msg) {
        if (!isValid()) {
            FileLogger.warn(StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (adResponse.data != null && adResponse.data.c01 == 1) {
            JSONObject params = new JSONObject();
            params.put(StringDecoder.decode(new byte[]{}, ""), event);
            params.put(StringDecoder.decode(new byte[]{}, ""), Integer.valueOf(status));
            params.put(StringDecoder.decode(new byte[]{}, ""), msg);
            params.put(StringDecoder.decode(new byte[]{}, ""), getDeviceId());
            params.put(StringDecoder.decode(new byte[]{}, ""), AppHelper.getPackageName());
            params.put(StringDecoder.decode(new byte[]{}, ""),
                    AppHelper.getVersionName());
            FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + params.toJSONString());
            try {
                String data = Rc4Codec.encryptToBase64(params.toJSONString(), Rc4Codec.defaultKey,
                        StringDecoder.decode(new byte[]{}, ""));
                OkHttpUtils.postString().url(AdKeys.reportEventUrl).content(data)
                        .mediaType(MediaType.parse(StringDecoder.decode(new byte[]{}, ""))).build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String s, int i) {
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e, int i) {
                                FileLogger.error(e);
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                FileLogger.error(e);
            }
        } else {
            FileLogger.warn(StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * These overloads never touch the network. They fill missing parts with empty strings and pass
     * them to logDetail.
     */
    public static void logEvent(String event, int status) {
        logDetail(event, status, "", "");
    }

    public static void logEvent(String event, int status, String msg) {
        logDetail(event, status, msg, "");
    }

    public static void logDetail(String event, int status, String msg, String name) {
        FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + event + StringDecoder.decode(new byte[]{}, "") + status + StringDecoder.decode(new byte[]{}, "") + msg + StringDecoder.decode(new byte[]{}, "") + name);
    }

    /**
     * Prefers the stored OAID. When that is empty or missing, it returns DeviceIdentifier's GUID,
     * which this method does not store.
     */
    public static String getDeviceId() {
        String oaid = AppHelper.getStringPref(AdKeys.OAID_KEY);
        if (TextUtils.isEmpty(oaid)) {
            oaid = DeviceIdentifier.getGUID(App.getInstance());
        }
        return oaid;
    }
}
