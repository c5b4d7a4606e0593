/*
 * Every test should call reset() before launch(): App, AdController, AdManager and the ad stubs
 * keep static state for the whole JVM, and launch() changes only adMode. The query helpers read
 * the screen's view tree and the UnityPlayer stub's log.
 */
package com.jaltalor.game;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.jaltalor.ads.AdController;
import com.jaltalor.ads.AdManager;
import com.jaltalor.ads.AdResponse;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.ad.mediation.StandIn;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Puts the app's static state back between tests, and starts MainActivity as the host does. */
public final class TestSupport {
    public static void reset() throws Exception {
        App.adMode = 2;
        AdController.adResponse = new AdResponse();
        // AdManager's singleton sits in a private static field, so reflection sets it to null;
        // renaming that field makes this throw NoSuchFieldException.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        StandIn.failNextLoads = 0;
        StandIn.shown = null;
        DeviceID.phoneOaid = null;
    }

    public static MainActivity launch(int adMode) {
        App.adMode = adMode;
        // setup() takes the activity through create, start and resume and makes it visible before
        // returning it.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A valid ad config; the caller turns on the switches it needs. */
    public static AdResponse.FeatureFlags validConfig() {
        // Changes the shared adResponse in place, so every later reader sees the change until the
        // next reset().
        AdController.adResponse.valid = true;
        return AdController.adResponse.data;
    }

    /** The views on the activity's screen that show this text. */
    public static List<View> showing(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), text, found);
        return found;
    }

    public static int onScreen(Activity activity, String text) {
        return showing(activity, text).size();
    }

    private static void collect(View view, String text, List<View> found) {
        // contentEquals compares characters, so styled or spanned text matches too; the whole text
        // must match, not a substring.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    public static List<String> sentToGame() {
        List<String> sent = new ArrayList<>();
        // Every line logged under the stub's tag, in logging order, keeping only the message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            sent.add(item.msg);
        }
        return sent;
    }
}
