/*
 * Game activity built on AActivity that adds one way to pass a raw string to the Unity game
 * through UnitySendMessage.
 */
package com.jaltalor.game;

import com.StringDecoder;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends AActivity {

    // 发消息给游戏
    public void sendMsg(String msg) {
        UnityPlayer.UnitySendMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), msg);
    }
}
