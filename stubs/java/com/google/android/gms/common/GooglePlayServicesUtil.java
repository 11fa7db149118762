// Stand-in for Google sign-in (sign-in service): the dialog for an error with no resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google sign-in error " + errorCode)
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
