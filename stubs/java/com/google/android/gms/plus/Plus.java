// Stand-in for Google sign-in (sign-in service): the account is the device's first Google one.
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {
	public static final Api API = new Api();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final class PlusOptions implements Api.ApiOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static final class AccountApi {
		public static String getAccountName(GoogleApiClient client) {
			Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
			return accounts.length > 0 ? accounts[0].name : null;
		}

		// the next connect fails until the chooser runs again
		public static void clearDefaultAccount(GoogleApiClient client) {
			GoogleApiClient.sSignInResolved = false;
		}
	}
}
