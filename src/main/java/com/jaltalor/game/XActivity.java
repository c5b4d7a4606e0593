/*
 * Activity whose only work is to set App.needsMainActivity on creation, so a later ad click brings
 * MainActivity back.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * 广告出错时切换到的界面; 显示期间点击广告后需回到 MainActivity
 */
public class XActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().needsMainActivity = true;
    }
}
