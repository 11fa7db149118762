package com.game.sdk.Unity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends every SDK result to the one Unity game object that listens for them.
 */
public class SDKUnityBridge {
	public static final String GAME_OBJECT = "GameSDK";

	public static void sendToUnity(String name, String text) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, name, text);
	}
}
