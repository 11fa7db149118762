package vn.fentalix.game.sdk.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogDashboard;

/**
 * Floating button on the game screen: a tap opens the dashboard, a long press closes the button
 * until the next login.
 */
public class DashboardButton extends TextView {

	// set when the user closed the button; MobiSdkInter.showDashboard then adds none
	public static boolean isUserCloseDasBoard = false;

	public DashboardButton(final Activity activity) {
		super(activity);
		int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size,
				Gravity.TOP | Gravity.LEFT);
		params.topMargin = size / 2;
		setLayoutParams(params);
		setBackgroundResource(R.drawable.ic_dashboard);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(8);
		setText(R.string.dashboard_title);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogDashboard(activity);
			}
		});
		setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (getParent() instanceof ViewGroup)
					((ViewGroup) getParent()).removeView(DashboardButton.this);
				isUserCloseDasBoard = true;
				return true;
			}
		});
	}
}
