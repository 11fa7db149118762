/*
 * Builds and shows the age-warning dialog from values saved during the app info load. The image is
 * fetched with Picasso into the view, the message goes into the text view, and the close button
 * dismisses the dialog.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * Age warning: the saved warning image and message from the app info. Shown at once.
 */
public class DialogWarning {

	private Dialog mDialog;

	public DialogWarning(Activity activity) {
		// A full-screen translucent theme keeps the game visible behind the warning.
		mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_warning);

		ImageView ivWarning = (ImageView) mDialog.findViewById(R.id.ivWarning);
		String image = Utils.getWarningImage(activity);
		// no saved image keeps the placeholder
		if (!TextUtils.isStringNull(image))
			Picasso.with(activity).load(image).placeholder(R.drawable.ic_warning)
					.error(R.drawable.ic_warning).into(ivWarning);
		((TextView) mDialog.findViewById(R.id.tvWarning)).setText(Utils.getWarningMessage(activity));

		mDialog.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}
}
