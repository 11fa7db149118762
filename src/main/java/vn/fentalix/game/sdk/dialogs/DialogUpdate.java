/*
 * Builds and shows the dialog from the constructor. The force flag decides whether it can be
 * cancelled, whether Later appears and whether Update closes it.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.TextUtils;

/**
 * Update prompt from the user info. A forced one has no Later button and cannot be dismissed.
 */
public class DialogUpdate {

	private Activity mActivity;
	private Dialog mDialog;

	public DialogUpdate(Activity activity, final boolean force, final String link, String message) {
		mActivity = activity;
		mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_update);
		// A forced prompt ignores the back key and taps outside it.
		mDialog.setCancelable(!force);

		((TextView) mDialog.findViewById(R.id.tvMessage)).setText(message);
		mDialog.findViewById(R.id.btUpdate).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AnimationUtils.vAnimationClick(v);
				// With an empty link, Update does nothing but animate. When the prompt is forced
				// the dialog stays open either way.
				if (!TextUtils.isStringNull(link))
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				if (!force)
					mDialog.dismiss();
			}
		});

		View btLater = mDialog.findViewById(R.id.btLater);
		if (force) {
			// GONE rather than disabled, so the layout closes the space around the Update button.
			btLater.setVisibility(View.GONE);
		} else {
			btLater.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
		}
		mDialog.show();
	}
}
