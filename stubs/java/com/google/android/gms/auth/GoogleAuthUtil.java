// Stand-in for Google sign-in (sign-in service): tokens are those Android's AccountManager holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType("com.google")) {
			String token = account.name.equals(accountName) ? manager.peekAuthToken(account, scope) : null;
			if (token != null) {
				return token;
			}
		}
		throw new GoogleAuthException("No token for " + accountName + " and " + scope);
	}
}
