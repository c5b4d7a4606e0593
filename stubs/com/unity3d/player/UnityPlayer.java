/*
 * Here both calls only log; Unity calls the named object's method and resumes its player.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view. It renders no game: it is a plain view that
 * holds the views added to it, and it logs (tag "UnityPlayer") every message sent to the game.
 */
public class UnityPlayer extends FrameLayout {
    public static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }

    public void addViewToPlayer(View view, boolean bringToFront) {
        addView(view);
        if (bringToFront) {
            view.bringToFront();
        }
    }

    public void removeViewFromPlayer(View view) {
        removeView(view);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }
}
