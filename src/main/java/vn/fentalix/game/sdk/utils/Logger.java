/*
 * Writes SDK messages to Android's error log under the GameKit tag while ENABLE_LOG is true.
 */
package vn.fentalix.game.sdk.utils;

import android.util.Log;

public class Logger {
	static boolean ENABLE_LOG = true;

	public static void e(String content) {
		if (ENABLE_LOG)
			Log.e("GameKit", content); 
	}
}
