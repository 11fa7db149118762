/*
 * Shows a plain alert with one OK button.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertUtils {

	// a message with one OK button
	public static void vOpenAlert1Button(Activity activity, String message, DialogInterface.OnClickListener listener) {
		// Nothing is shown for a finishing activity, so the listener is never called in that case.
		if (activity.isFinishing())
			return;
		// Not cancelable: only OK closes it.
		new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
