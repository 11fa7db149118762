/*
 * Converts dp sizes to pixels with the activity's display density and applies them as view
 * padding.
 */
package vn.fentalix.game.sdk.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

public class ScreenUtils {

	// the same padding on both sides, in dp
	public static void vSetPadding(Activity activity, View view, int horizontalDp, int verticalDp) {
		int horizontal = dpToPx(activity, horizontalDp);
		int vertical = dpToPx(activity, verticalDp);
		view.setPadding(horizontal, vertical, horizontal, vertical);
	}

	private static int dpToPx(Activity activity, int dp) {
		// Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 px and 3 dp gives 4.5, which
		// rounds to 5.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				activity.getResources().getDisplayMetrics()));
	}
}
