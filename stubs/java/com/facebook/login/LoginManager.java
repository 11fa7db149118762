// Stand-in for Facebook login (sign-in service). With no Facebook app here, a login answers later
// (main thread) with the current token when set and not expired, else cancels.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;

public class LoginManager {
	private static final LoginManager sInstance = new LoginManager();

	private volatile FacebookCallback<LoginResult> mCallback;

	public static LoginManager getInstance() {
		return sInstance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = mCallback;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AccessToken token = AccessToken.getCurrentAccessToken();
				if (token != null && !token.isExpired()) {
					callback.onSuccess(new LoginResult(token));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
