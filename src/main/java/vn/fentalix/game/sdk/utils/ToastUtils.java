/*
 * Shows long toasts, either with given text or with one of three string resources for network,
 * server and retry errors.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.widget.Toast;

import vn.fentalix.game.sdk.R;

public class ToastUtils {

	public static void vToastErrorNetwork(Context context) {
		// Each error helper reads its text from resources at call time, so the text follows the
		// current locale.
		vToastLong(context, context.getString(R.string.toastErrorNetwork));
	}

	public static void vToastErrorServer(Context context) {
		vToastLong(context, context.getString(R.string.toastErrorServer));
	}

	public static void vToastErrorTryAgain(Context context) {
		vToastLong(context, context.getString(R.string.toastErrorTryAgain));
	}

	public static void vToastLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
