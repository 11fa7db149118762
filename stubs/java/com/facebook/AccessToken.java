// Stand-in for Facebook login (sign-in service): the signed-in user's token.
package com.facebook;

import java.util.Date;

public class AccessToken {
	private static volatile AccessToken sCurrent;

	private final String mToken;
	private final Date mExpires;

	public AccessToken(String token, Date expires) {
		mToken = token;
		mExpires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return sCurrent;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		// Only held in memory; the SDK also caches and broadcasts it.
		sCurrent = token;
	}

	public String getToken() {
		return mToken;
	}

	public boolean isExpired() {
		return new Date().after(mExpires);
	}

	@Override
	public String toString() {
		return mToken;
	}
}
