/*
 * Keeps the running application in a static field for SDK code that has no context at hand. Screen
 * views and events are only written to the error log through Logger.
 */
package vn.fentalix.game.sdk;

import android.app.Application;
import android.content.Context;

import vn.fentalix.game.sdk.utils.Logger;

/**
 * The SDK's application: it records the screens and events that the dialogs report.
 */
public class MobiSdkApplication extends Application {
	private static MobiSdkApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this has run.
		mInstance = this;
	}

	public static MobiSdkApplication getInstance() {
		return mInstance;
	}

	public void trackScreenView(String screenName) {
		Logger.e("screen: " + screenName);
	}

	public void trackEvent(Context context, String category, String action, String label) {
		Logger.e("event: " + category + "/" + action + "/" + label);
	}
}
