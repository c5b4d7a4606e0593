/*
 * Creates the UnityPlayer in onCreate and makes it the whole content view; subclasses reach the
 * player through the protected mUnityPlayer field.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Unity 播放器界面: 创建并显示 mUnityPlayer
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }
}
