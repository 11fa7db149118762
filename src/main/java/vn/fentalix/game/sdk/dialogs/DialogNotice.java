/*
 * Builds and immediately shows a full-screen notice dialog whose content comes from a JSON object:
 * "message" fills the text, "retry" and "logout" set to "1" reveal those buttons, and a non-empty
 * "detail_url" reveals a button that opens it in a browser. The constructor stores the listeners
 * before calling vInitUI, because the button handlers read those fields later. The keys are read
 * in a fixed order, so a missing key stops setup at that point.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLogoutInterListener;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

public class DialogNotice implements OnClickListener {

	private Activity mActivity;
	private Dialog mDialog;
	private onRetryListener onRetryListener;
	OnLoginInterListener loginListener;
	OnLogoutInterListener logoutlistener;



	/**
	 * Callback for the retry button; it runs before the dialog is dismissed.
	 */
	public interface onRetryListener
	{
		public void onRetry();
	}

	/**
	 * Creating an instance shows the dialog at once; no separate show call is needed.
	 */
	public DialogNotice(Activity activity,JSONObject jobject,final onRetryListener retryListener, OnLogoutInterListener logoutlistener,final OnLoginInterListener loginListener)
	{
		mActivity = activity;
		this.onRetryListener = retryListener;
		this.loginListener = loginListener;
		this.logoutlistener = logoutlistener;
		vInitUI(jobject);
	}

	public void vInitUI(JSONObject jobject)
	{
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_notice_inter);

		Utils.getIconGame(mActivity);

		// The dialog is not cancelable, so the back button cannot close it. In this code only a
		// connected retry dismisses it.
		mDialog.setCancelable(false);

		// The dialog is shown before the JSON is parsed, so it still appears if parsing fails
		// partway.
		mDialog.show();

		try {
			TextView tv = (TextView) mDialog.findViewById(R.id.tv);
			tv.setText(jobject.getString("message"));

			String status = jobject.getString("retry");
			// Only the exact string "1" shows the button. Any other value, such as "0", hides it
			// with GONE.
			if(status.equals("1"))
			{
				mDialog.findViewById(R.id.btRetry).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btRetry).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without a connection a network-error toast is shown and the dialog stays
						// open, so the user can retry later.
						if(NetworkUtils.isInternetConnected(mActivity))
						{
							AnimationUtils.vAnimationClick(v);
							onRetryListener.onRetry();
							mDialog.dismiss();
						}
						else ToastUtils.vToastErrorNetwork(mActivity);
					}
				});

			}else
				mDialog.findViewById(R.id.btRetry).setVisibility(View.GONE);

			status = jobject.getString("logout");
			if(status.equals("1"))
			{
				mDialog.findViewById(R.id.btLogout).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btLogout).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationUtils.vAnimationClick(v);
						// The stored access token is overwritten with an empty string before the
						// SDK-level logout runs. The dialog itself is not dismissed here.
						Utils.saveSoapAccessToken(mActivity, "");
						MobiSdkInter.logoutFromNotice();
					}
				});

			}else
				mDialog.findViewById(R.id.btLogout).setVisibility(View.GONE);

			final String url = jobject.getString("detail_url");
			// A null or empty URL hides the detail button, so Uri.parse is never reached with it.
			if(!TextUtils.isStringNull(url))
			{
				mDialog.findViewById(R.id.btDetail).setVisibility(View.VISIBLE);
				mDialog.findViewById(R.id.btDetail).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationUtils.vAnimationClick(v);
						Uri uriUrl = Uri.parse(url);
						Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
						mActivity.startActivity(launchBrowser);
					}
				});

			}else
				mDialog.findViewById(R.id.btDetail).setVisibility(View.GONE);


		} catch (JSONException ex) {
			// A missing key or a wrong type lands here. Views not yet configured keep their layout
			// defaults.
			ex.printStackTrace();
		}

	}



	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
	}


}
