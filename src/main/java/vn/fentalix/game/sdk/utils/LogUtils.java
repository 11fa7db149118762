/*
 * Holds game-state labels and registers the device in the background. logDeviceId posts the given
 * string to the registerDevice endpoint on a new thread, so the caller never waits and the reply
 * is ignored.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;

import vn.fentalix.game.sdk.server.API2;

public class LogUtils {
	public static final String GAME_STATE_STARTGAME = "start_game";
	public static final String GAME_STATE_ENDGAME = "end_game";
	public static final String GAME_STATE_LOGIN = "login";
	public static final String GAME_STATE_LOGOUT = "logout";

	public static void logDeviceId(final Context context, final String deviceId) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// deviceId becomes the start of the form body, before the default parameters, so
				// it must already be in key=value form.
				API2.post(context, API2.registerDevice, deviceId);
			}
		}).start();
	}
}
