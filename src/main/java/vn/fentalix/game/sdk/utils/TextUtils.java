package vn.fentalix.game.sdk.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class TextUtils {

	public static String getAppId(Context context) {
		return Utils.getAppId(context);
	}

	// the server sends "null" for a missing value
	public static boolean isStringNull(String text) {
		return text == null || text.equals("") || text.equals("null");
	}

	// the device's first Google account, or null
	public static String getEmail(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
			if (accounts.length > 0)
				return accounts[0].name;
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
}
