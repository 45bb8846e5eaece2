package com.teltenor.game.sdk.base;

import com.unity3d.player.UnityPlayer;

/**
 * Hands the SDK's answers to the game through the Unity message bridge.
 */
public class SdkCallback {

    public static final String GAME_OBJECT = "SdkRoot";

    public static void doLoginCallback(int code, String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnLoginCallback", code + "|" + msg);
    }

    public static void doDialogCallback(int code, String msg) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, "OnDialogCallback", code + "|" + msg);
    }
}
