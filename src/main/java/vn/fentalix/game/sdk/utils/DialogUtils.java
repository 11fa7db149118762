package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import vn.fentalix.game.sdk.R;

// The one loading dialog of the SDK.
public class DialogUtils {
	private static ProgressDialog mProgressDialog;

	public static void vDialogLoadingShowProcessing(Activity activity, boolean cancelable) {
		vDialogLoadingDismiss();
		if (activity.isFinishing())
			return;
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setMessage(activity.getString(R.string.textviewLoading));
		mProgressDialog.setCancelable(cancelable);
		mProgressDialog.show();
	}

	// safe to call when nothing shows
	public static void vDialogLoadingDismiss() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// its activity is already gone
				Logger.e("loading dialog: " + e.getMessage());
			}
		}
		mProgressDialog = null;
	}
}
