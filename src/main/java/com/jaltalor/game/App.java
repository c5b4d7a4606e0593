/*
 * Application singleton that stores itself in a static field on creation and passes itself to
 * AppHelper. It holds the ad mode and two flags that activities read, and relays key-value pairs
 * and the login signal to the Unity game through UnitySendMessage.
 */
package com.jaltalor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.StringDecoder;
import com.jaltalor.appkit.AppHelper;
import com.unity3d.player.UnityPlayer;

public class App extends Application {
    /**
     * Null until onCreate runs, so getInstance callers must run after the application is created.
     */
    private static App instance;

    // 广告模式: 0 无广告, 1 仅浮窗, 2 完整广告流程(默认); 可在启动前修改
    public static int adMode = 2;

    public boolean loggedIn = false;
    // XActivity 显示期间为 true: 点击广告后需回到 MainActivity
    public boolean needsMainActivity = false;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppHelper.setApplication(this);
    }

    // 把一对键值发给游戏
    public void setData(int key, int value) {
        // Both numbers travel as one string; for example, key 200 and value 0 become "200,0".
        UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), key + "," + value);
    }

    // 标记已登录并通知游戏
    public void login() {
        loggedIn = true;
        UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
    }

    // 结束应用, 与返回键在模式 0 下相同
    public void exitApp(Activity activity) {
        // Ends this process at once, so no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void startMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed because the Application context starts the activity; REORDER_TO_FRONT
        // brings an existing MainActivity forward instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
