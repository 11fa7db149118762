// Stand-in for Google sign-in (sign-in service): connect answers later (main thread) onConnected
// once the account chooser ran and the device has a "com.google" account, else onConnectionFailed.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	// set when the account chooser starts
	public static volatile boolean sSignInResolved;

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ConnectionCallbacks mCallbacks;
	private OnConnectionFailedListener mFailedListener;
	private boolean mConnected;
	private boolean mConnecting;

	private final Runnable mAnswer = new Runnable() {
		@Override
		public void run() {
			mConnecting = false;
			// Success rests only on the static chooser flag and a device account, not on Play
			// services as in the library.
			if (sSignInResolved && AccountManager.get(mContext).getAccountsByType("com.google").length > 0) {
				mConnected = true;
				mCallbacks.onConnected(null);
			} else {
				mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
		}
	};

	private GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void connect() {
		if (!mConnected && !mConnecting) {
			mConnecting = true;
			mHandler.post(mAnswer);
		}
	}

	public void disconnect() {
		mHandler.removeCallbacks(mAnswer);
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public static final class Builder {
		private final GoogleApiClient mClient;

		public Builder(Context context) {
			mClient = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mClient.mCallbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			mClient.mFailedListener = listener;
			return this;
		}

		// Plus is the only API, and a sign-in grants every scope
		public Builder addApi(Api api, Api.ApiOptions options) {
			// Drops the API and options, which the library's builder keeps for connecting.
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return mClient;
		}
	}
}
