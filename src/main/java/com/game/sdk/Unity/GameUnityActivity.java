/*
 * Hosts the Unity player and connects it to the MobiSdkInter login and payment SDK. Activity
 * lifecycle events and activity results are passed on to the SDK instance created in onCreate. The
 * SDK's login, logout, language and payment results come back through the listener fields and
 * leave as messages sent by SDKUnityBridge.sendToUnity. The public methods push role data,
 * payment, login and logout requests into the SDK. Every call on mSGameSDK depends on onCreate
 * having run first.
 */
package com.game.sdk.Unity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.utils.Utils;

public class GameUnityActivity extends UnityPlayerActivity {

	/**
	 * Holds the activity itself so the anonymous listeners can pass it to the SDK and to the toast
	 * helpers.
	 */
	private Activity mActivity = this;

	/**
	 * Set in onCreate; the lifecycle overrides and the public methods use it without a null check.
	 */
	private MobiSdkInter mSGameSDK;

	public GameUnityActivity() {
	}

	/**
	 * Unity setting
	 */
	private String mAreaId = "test_areaid";
	/**
	 * These placeholders are sent to the SDK only after setServerId replaces them; a successful
	 * login also overwrites mRoleId.
	 */
	private String mRoleId = "test_roleid";
	private String mRoleName = "test_rolename";
	private String mRoleLevel = "test_rolelevel";
	private boolean isScreenPortrait = true;

	// callbacks
	private DialogLoginInter.OnChangeLanguage mChangeLanguageListenner = new DialogLoginInter.OnChangeLanguage() {
		@Override
		public void onChange(String language) {
			// onCreate also calls this once with the stored language, so Unity learns the language
			// at startup as well as on later changes.
			SDKUnityBridge.sendToUnity("OnChangeLanguageCallback", language);
		}
	};

	private DialogLoginInter.OnLogoutInterListener mLogoutListener = new DialogLoginInter.OnLogoutInterListener() {
		@Override
		public void onLogoutSuccessful() {
			// The logout message carries an empty payload.
			SDKUnityBridge.sendToUnity("onLogoutCallback", "");
		}
	};

	/**
	 * Passed to the SDK in onCreate and again with every payment request. Both outcomes send JSON
	 * with the same three keys to "onLoginCallback".
	 */
	private DialogLoginInter.OnLoginInterListener mLoginListener = new DialogLoginInter.OnLoginInterListener() {
		@Override
		public void onLoginSuccessful(String username, String accessToken) {
			// The logged-in username becomes the role id until setServerId overwrites it.
			mRoleId = username;
			JSONObject result = new JSONObject();
			try {
				// A success message looks like {"code":1,"uid":"u1","token":"t"}.
				result.put("code", 1);
				result.put("uid", username);
				result.put("token", accessToken);
				SDKUnityBridge.sendToUnity("onLoginCallback", result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onLoginFailed(String errorMessage) {
			Utils.toast(mActivity, "Login failed, reason: " + errorMessage);
			JSONObject result = new JSONObject();
			try {
				// On failure Unity gets code 0, uid "0" and an empty token, after the user has
				// seen the reason in a toast.
				result.put("code", 0);
				result.put("uid", "0");
				result.put("token", "");
				SDKUnityBridge.sendToUnity("onLoginCallback", result.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * One instance serves every payment request.
	 */
	private OnMyPayListener mOnPayListener = new OnMyPayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The login and logout listeners are registered once here; the language listener is passed
		// separately on each loginSDK call.
		mSGameSDK = new MobiSdkInter(mActivity, mLoginListener, mLogoutListener);

		// change language mac dinh
		mChangeLanguageListenner.onChange(Utils.getSelectedLang(mActivity));
	}

	@Override
	protected void onPause() {
		// The SDK is paused before the Unity player, and onResume also resumes the SDK first.
		mSGameSDK.onPause();
		super.onPause();
	}

	protected void onResume() {
		mSGameSDK.onResume();
		super.onResume();
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK sees each activity result before the superclass does.
		mSGameSDK.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onDestroy() {
		// On destroy the order is reversed: the player is torn down before the SDK.
		super.onDestroy();
		mSGameSDK.onDestroy();

	}

	/**
	 * Call Server id method.
	 * 
	 * @param _areaID
	 *            mã của server offline
	 * @param _roleID
	 *            userid của người chơi (chuỗi)
	 * @param _roleName
	 *            Tên nhân vật chơi
	 * @param _roleLevel
	 *            Cấp nhân vật
	 */
	public void setServerId(String _areaID, String _roleID, String _roleName, String _roleLevel) {
		mAreaId = _areaID;
		mRoleId = _roleID;
		mRoleName = _roleName;
		mRoleLevel = _roleLevel;

		// All four values are pushed to the SDK together, even when only one has changed.
		mSGameSDK.setUserConfig(mAreaId, mRoleId, mRoleName, mRoleLevel);
	}

	/**
	 * Show payment call back method
	 * 
	 * @param isShowToastCallback
	 *            => hiện ra toast nếu callkback payment
	 */
	public void callPayment(boolean isShowToastCallback) {
		// Every payment reuses one listener instance. setShowToast overwrites the toast flag, so the
		// latest call decides for any result still pending.
		mSGameSDK.pay(mOnPayListener.setShowToast(isShowToastCallback), mLoginListener);

	}

	/**
	 * Show toast
	 */

	public void showToast(String messenge) {
		// Uses the application context, so the toast does not depend on this activity's window.
		Toast.makeText(getApplicationContext(), messenge, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Call login
	 */
	public void loginSDK() {
		// The language listener goes with each login request, so language changes made during
		// login reach Unity.
		mSGameSDK.loginInter(mChangeLanguageListenner);
	}

	/**
	 * Call logout
	 */
	public void logoutSDK() {
		// A static call that does not go through mSGameSDK.
		MobiSdkInter.logoutInter();
	}

	/**
	 * Sends payment results to "onPaymentCallback" as "status|value" strings.
	 */
	public class OnMyPayListener implements DialogPaymentInter.OnPaymentListener {
		public boolean isShowToastCallback;
		/**
		 * Returns itself so the flag can be set inside the pay call's argument list.
		 */
		public DialogPaymentInter.OnPaymentListener setShowToast(boolean isShowToast) {
			isShowToastCallback = isShowToast;
			return this;
		}
		@Override
		public void onSuccessful(String orderId) {
			if (isShowToastCallback)
				Utils.toast(GameUnityActivity.this, "Payment successful; orderId=" + orderId);
			// For order id "A12" Unity receives "1|A12".
			SDKUnityBridge.sendToUnity("onPaymentCallback", "1|" + orderId);
		}

		@Override
		public void onDismiss() {
			if (isShowToastCallback)
				Toast.makeText(GameUnityActivity.this, "Dismiss payment!", Toast.LENGTH_SHORT).show();
			// A dismissed payment sends "2|0".
			SDKUnityBridge.sendToUnity("onPaymentCallback", "2|" + 0);
		}
	}
}
