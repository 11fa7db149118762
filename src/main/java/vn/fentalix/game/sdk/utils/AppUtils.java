/*
 * Reads package facts from the package manager: the app's own name and version, and whether
 * another package is installed.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}

	public static String getAppversionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing version name comes back as "" rather than null.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Any package info means the package is installed; the not-found exception means it is
			// not.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
