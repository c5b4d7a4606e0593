/*
 * Asserts nothing; its result is the printed output. The three looper advances add up, so the
 * screens are printed 0, 2000, 5000 and 15000 ms after setup().
 */
package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, under Robolectric: the manifest's application, then its
 * launcher activity, with the main looper run through the launch sequence. Prints what the
 * screen shows after each step and what the app sent to the game. Run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest's launch intent, so this starts whatever activity
        // the manifest names rather than a fixed class; asSubclass throws ClassCastException if
        // that class is not an Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Application " + app.getClass().getName() + ", launcher " + launcher.getName());
        show("Started", activity);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        show("After the splash delay (launch ad)", activity);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        show("After the launch ad (skip button)", activity);
        ShadowLooper.idleMainLooper(10000, TimeUnit.MILLISECONDS);
        show("After the skip delay (floating icon)", activity);
        // An empty log prints " nothing" on the header line; otherwise each message goes on its
        // own indented line.
        System.out.println("Sent to the game:" + (TestSupport.sentToGame().isEmpty() ? " nothing" : ""));
        for (String message : TestSupport.sentToGame()) {
            System.out.println("  " + message);
        }
    }

    private static void show(String step, Activity activity) {
        System.out.println("== " + step + ": the screen shows");
        // Starts from the window's decor view, so the frame views around the content are printed
        // too; dialogs have their own windows and are not printed.
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view without an id (View.NO_ID, -1) prints no name; text is printed for every TextView
        // subclass, such as Button.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
