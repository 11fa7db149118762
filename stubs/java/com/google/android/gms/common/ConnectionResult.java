// Stand-in for Google sign-in (sign-in service): a failed connect; Android's account chooser resolves it.
package com.google.android.gms.common;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;
import com.google.android.gms.common.api.GoogleApiClient;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mErrorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// Opens Android's account chooser and flags sign-in resolved; the library sends the
		// result's pending intent.
		activity.startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
				new String[] { "com.google" }, false, null, null, null, null), requestCode);
		GoogleApiClient.sSignInResolved = true;
	}
}
