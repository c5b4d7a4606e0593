/*
 * Holds a process-wide Application and uses it to read the package version, to write and read one
 * text file in the app's private files directory, and to keep integer counters and strings in a
 * SharedPreferences file named after the package. setApplication must run before getVersionName,
 * getVersionCode, getPackageName, writeToFile or readFromFile, because these use the stored
 * Application without a null check. The preference methods check it and, without one, do nothing
 * or return 0 or an empty string. fromJson2 and dpToPx use no stored state.
 */
package com.jaltalor.appkit;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;
import android.util.Log;

import com.StringDecoder;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public final class AppHelper {
    /**
     * Written only by setApplication with a non-null argument, so once set it is never cleared.
     */
    private static Application application;

    public static void setApplication(Application application) {
        // A null argument is logged and ignored, so any Application stored earlier stays in use.
        if (application == null) {
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        AppHelper.application = application;
    }

    public static Application getApplication() {
        return application;
    }

    public static <T> T fromJson2(String json, Class<T> type) {
        // Null or empty input returns null without building a Gson instance.
        if (json != null && !json.isEmpty()) {
            final GsonBuilder builder = new GsonBuilder();
            // A new Gson is built on every call; with LOWER_CASE_WITH_UNDERSCORES a JSON key such
            // as user_name fills a Java field named userName.
            builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
            final Gson gson = builder.create();
            return gson.fromJson(json, type);
        }

        return null;
    }

    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
        // density 1.5 gives 10.5, plus 0.5 is 11.0, cast to 11.
        return (int) (dp * scale + 0.5f);
    }

    public static String getVersionName() {
        final PackageManager pm = application.getPackageManager();
        PackageInfo pInfo;
        try {
            // Flags 0 asks for the basic PackageInfo, which already carries versionName and
            // versionCode.
            pInfo = pm.getPackageInfo(application.getPackageName(), 0);
            return pInfo.versionName;
        } catch (NameNotFoundException e) {
            FileLogger.error(e);
            // A failed lookup is logged and reported to the caller as an empty version name.
            return "";
        }
    }

    public static int getVersionCode() {
        final PackageManager pm = application.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = pm.getPackageInfo(application.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (NameNotFoundException e) {
            FileLogger.error(e);
            // 0 tells the caller the version code could not be read.
            return 0;
        }
    }

    public static String getPackageName() {
        return application.getPackageName();
    }

    public static void writeToFile(String data) {
        // Null or empty data returns early and leaves the existing file unchanged.
        if (TextUtils.isEmpty(data)) {
            return;
        }

        try {
            final File file =
                    new File(application.getFilesDir(), StringDecoder.decode(new byte[]{}, ""));
            // FileWriter without append truncates the file, so each call replaces all earlier
            // content; try-with-resources closes the writer even if write throws.
            try (final BufferedWriter bw = new BufferedWriter(new FileWriter(file))) {
                bw.write(data);
            }
        } catch (IOException e) {
            FileLogger.error(e);
        }
    }

    public static String readFromFile() {
        try {
            final File file =
                    new File(application.getFilesDir(), StringDecoder.decode(new byte[]{}, ""));
            // A file that was never written yields null, the same result as a read error.
            if (!file.exists()) {
                return null;
            }

            try (final BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line;
                final StringBuilder text = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    // Every line, including the last, gets a trailing newline, so "a\nb" written
                    // by writeToFile reads back as "a\nb\n".
                    text.append(line).append("\n");
                }

                return text.toString();
            }
        } catch (IOException e) {
            FileLogger.error(e);
        }

        return null;
    }

    /**
     * SharedPreferences helper.
     */
    public static void incrementCounter(String prefKey) {
        // All preference methods share one private preferences file named after the package.
        if (application != null) {
            final SharedPreferences prefs =
                    application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            // A missing key counts as 0, so the first increment stores 1; at Integer.MAX_VALUE the
            // increment wraps to Integer.MIN_VALUE.
            int value = prefs.getInt(prefKey, 0);
            value++;
            FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + prefKey + StringDecoder.decode(new byte[]{}, "") + value);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following getCounter already sees the new value.
            prefs.edit().putInt(prefKey, value).apply();
        }
    }

    /**
     * Returns 0 both when no Application is set and when the key has never been stored.
     */
    public static int getCounter(String prefKey) {
        int value = 0;
        if (application != null) {
            final SharedPreferences prefs =
                    application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            value = prefs.getInt(prefKey, 0);
            FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + prefKey + StringDecoder.decode(new byte[]{}, "") + value);
        }

        return value;
    }

    public static void setCounter(String prefKey, int value) {
        if (application != null) {
            final SharedPreferences prefs =
                    application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            FileLogger.verbose(StringDecoder.decode(new byte[]{}, "") + prefKey + StringDecoder.decode(new byte[]{}, "") + value);
            prefs.edit().putInt(prefKey, value).apply();
        }
    }

    public static String getStringPref(String prefKey) {
        if (application != null) {
            final SharedPreferences prefs =
                    application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            // An absent key yields an empty string, which is also what the method returns when no
            // Application is set.
            return prefs.getString(prefKey, "");
        }

        return "";
    }

    public static void setStringPref(String prefKey, String value) {
        if (application != null) {
            final SharedPreferences prefs =
                    application.getSharedPreferences(application.getPackageName(), Context.MODE_PRIVATE);
            prefs.edit().putString(prefKey, value).apply();
        }
    }
}
