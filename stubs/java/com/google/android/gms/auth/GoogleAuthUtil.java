// Stand-in for Google sign-in (sign-in service): tokens are those Android's AccountManager holds;
// an account that holds none for the scope needs the user's consent first.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		AccountManager manager = AccountManager.get(context);
		for (Account account : manager.getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				String token = manager.peekAuthToken(account, scope);
				if (token == null) {
					throw new UserRecoverableAuthException("Consent needed for " + scope, new Intent("stub.google.CONSENT")
							.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName).putExtra("scope", scope));
				}
				return token;
			}
		}
		throw new GoogleAuthException("No account " + accountName);
	}
}
