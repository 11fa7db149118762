// Stand-in for the Unity player (host program): what Unity receives goes to the log (tag "Unity").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + ": " + message);
	}
}
