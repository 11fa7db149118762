/*
 * Drives the SDK for one game activity. The constructor stores the activity and listeners in
 * static fields. Until the app info has loaded once, each construction fetches it on a background
 * thread, saves its settings, logs a first install and connects to the MQTT server it names. Login
 * and payment open their dialogs, and logout clears cookies, the Facebook and Google sessions,
 * saved tokens and role data. The game must forward onResume, onPause, onActivityResult and
 * onDestroy, and purchase results coming back through onActivityResult are verified with the
 * server.
 */
package vn.fentalix.game.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.plus.Plus;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnChangeLanguage;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLoginInterListener;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter.OnLogoutInterListener;
import vn.fentalix.game.sdk.dialogs.DialogMergeAccount;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.dialogs.DialogWarning;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.JSONUtils;
import vn.fentalix.game.sdk.utils.LogUtils;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.PhotoDownloader;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

/**
 * The SDK's core: the game makes one with its activity and hands it the lifecycle calls.
 */
public class MobiSdkInter {
	/**
	 * Request code matched in onActivityResult to route a billing result to server verification.
	 */
	public static final int RC_PURCHASE = 1001;

	/**
	 * Recreated by each constructor; onActivityResult hands every result to it before checking its
	 * own request codes.
	 */
	public static CallbackManager callbackManager;
	/**
	 * Set only after the app info loads successfully, so until then every new MobiSdkInter fetches
	 * it again.
	 */
	public static boolean isInitedInfo = false;
	/**
	 * Mirrors mService: true only while the billing service is bound and its binder has been
	 * converted.
	 */
	public static boolean isInAppBillingConnected = false;
	public static IInAppBillingService mService;

	/**
	 * Every static method uses this activity, so the most recent constructor call decides which
	 * one it is.
	 */
	private static Activity mActivity;
	private static OnLoginInterListener mOnLoginListener;
	private static OnLogoutInterListener mOnLogoutListener;
	private static OnChangeLanguage mOnChangeLanguage;
	private static DashboardButton mDashboardButton;
	private static ImageView mWarningButton;
	private static MqttClient mMqttClient;

	public MobiSdkInter(Activity activity, OnLoginInterListener onLoginListener,
			OnLogoutInterListener onLogoutListener) {
		mActivity = activity;
		mOnLoginListener = onLoginListener;
		mOnLogoutListener = onLogoutListener;
		callbackManager = CallbackManager.Factory.create();
		if (!isInitedInfo) {
			vInitInfo();
		}
	}

	// app info, install log and device registration
	private void vInitInfo() {
		// API2.get is a network call, so the whole sequence runs on its own thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = API2.get(mActivity, API2.info, "app_id=" + Utils.getAppId(mActivity));
				// A missing reply, or one without a data object, leaves isInitedInfo false, so the
				// next construction tries again.
				JSONObject data = jsonObject == null ? null : jsonObject.optJSONObject("data");
				if (data == null) {
					return;
				}
				Utils.vSaveDeviceTokenSoap(mActivity, data.optString("device_token_soap"));
				Utils.vSaveIconGame(mActivity, data.optString("icon"));
				Utils.vSaveTypeLogin(mActivity, data.optString("type_login"));
				Utils.vSaveWarningInfo(mActivity, data.optString("image_age"),
						data.optString("warning_time_message"), true);
				// These flags arrive as strings, and only exactly "1" counts as true, so a value
				// such as "true" reads as false.
				Utils.vSaveWarningAge(mActivity, data.optString("show_warning_ingame").equals("1"));
				Utils.vSaveClearCache(mActivity, data.optString("clear_cache").equals("1"));
				Utils.vSaveUpdateWebview(mActivity, data.optString("update_webview").equals("1"));
				// This is set before the first-run and MQTT steps, so their outcome has no effect
				// on whether the info is fetched again.
				isInitedInfo = true;
				// The install log and device registration are sent before vSaveFirstRun records
				// the run.
				if (Utils.isFirstRun(mActivity)) {
					API2.post(mActivity, API2.logInstall, "app_id=" + Utils.getAppId(mActivity));
					LogUtils.logDeviceId(mActivity, "app_id=" + Utils.getAppId(mActivity) + "&device_token="
							+ Utils.getDeviceTokenSoap(mActivity));
					Utils.vSaveFirstRun(mActivity);
				}
				vConnectMqtt(data.optString("mqtt_server"));
			}
		}).start();
	}

	// a message on the app's topic makes the next dashboard reload
	private static void vConnectMqtt(String server) {
		if (TextUtils.isStringNull(server)) {
			return;
		}
		try {
			// Any earlier client is dropped first, so only one subscription stays live.
			disconnectMqtt();
			// MemoryPersistence keeps in-flight message state only in memory, and the generated
			// client id keeps this connection apart from other devices.
			mMqttClient = new MqttClient(server, MqttClient.generateClientId(), new MemoryPersistence());
			mMqttClient.setCallback(new MqttCallback() {
				@Override
				public void connectionLost(Throwable cause) {
				}

				@Override
				public void messageArrived(String topic, MqttMessage message) {
					// The payload is ignored. Any message marks the cached dashboard as stale by
					// saving version -1, which DialogDashboard checks before it reuses its items.
					Utils.vSaveCurrDashboardVersion(mActivity, -1);
				}

				@Override
				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			// The synchronous client blocks on connect and subscribe, so this has to run on the
			// info thread. The topic is the app id.
			mMqttClient.connect();
			mMqttClient.subscribe(Utils.getAppId(mActivity));
		} catch (MqttException e) {
			e.printStackTrace();
		}
	}

	public static void disconnectMqtt() {
		try {
			if (mMqttClient != null && mMqttClient.isConnected()) {
				mMqttClient.disconnect();
			}
		} catch (MqttException e) {
			e.printStackTrace();
		}
		// Cleared even when disconnect fails, so a later vConnectMqtt always builds a fresh
		// client.
		mMqttClient = null;
	}

	public void loginInter(OnChangeLanguage onChangeLanguage) {
		mOnChangeLanguage = onChangeLanguage;
		new DialogLoginInter(mActivity, mOnLoginListener, onChangeLanguage, mOnLogoutListener);
	}

	public void pay(DialogPaymentInter.OnPaymentListener listener, OnLoginInterListener loginListener) {
		new DialogPaymentInter(mActivity, listener, loginListener);
	}

	public void setUserConfig(String area, String roleId, String roleName, String roleLevel) {
		vSaveUserConfig(area, roleId, roleName, roleLevel);
	}

	/**
	 * Role data is written to shared preferences with commit, which writes synchronously. Logout
	 * calls this with empty strings to wipe it.
	 */
	private static void vSaveUserConfig(String area, String roleId, String roleName, String roleLevel) {
		mActivity.getSharedPreferences("sp_sohagame", Context.MODE_PRIVATE).edit().putString("areaid", area)
				.putString("roleid", roleId).putString("rolename", roleName).putString("rolelevel", roleLevel)
				.commit();
	}

	/**
	 * Precondition: a constructor must have run, because mActivity and the logout listener are
	 * read here, and the game's listener is called last.
	 */
	public static void logoutInter() {
		CookieManager.getInstance().removeAllCookie();
		LoginManager.getInstance().logOut();
		sendLog(LogUtils.GAME_STATE_LOGOUT, "");
		logPlayUser(LogUtils.GAME_STATE_LOGOUT, "");
		MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk", LogUtils.GAME_STATE_LOGOUT, "");
		Utils.saveSoapAccessToken(mActivity, "");
		Utils.saveUserId(mActivity, "");
		Utils.saveUserAvatar(mActivity, "");
		vSaveUserConfig("", "", "", "");
		// Google is signed out only when the login dialog's client exists and is connected.
		// Otherwise this step is skipped.
		if (DialogLoginInter.mGoogleApiClient != null && DialogLoginInter.mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(DialogLoginInter.mGoogleApiClient);
			DialogLoginInter.mGoogleApiClient.disconnect();
		}
		hideDashboard();
		mOnLogoutListener.onLogoutSuccessful();
	}

	public static void logoutFromNotice() {
		// Logs out, then opens a fresh login dialog with the listeners from the last construction
		// and the last loginInter call.
		logoutInter();
		new DialogLoginInter(mActivity, mOnLoginListener, mOnChangeLanguage, mOnLogoutListener);
	}

	public static void showDashboard(Activity activity) {
		// No button appears while logged out (empty token) or after the user has closed it.
		if (Utils.getSoapAccessToken(activity).equals("") || DashboardButton.isUserCloseDasBoard) {
			return;
		}
		// An earlier button is removed first, so at most one is attached.
		hideDashboard();
		mDashboardButton = new DashboardButton(activity);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(mDashboardButton);
	}

	public static void hideDashboard() {
		// Works when no button was ever made and when it is already detached.
		if (mDashboardButton != null && mDashboardButton.getParent() != null) {
			((ViewGroup) mDashboardButton.getParent()).removeView(mDashboardButton);
		}
		mDashboardButton = null;
	}

	public static void showWarningButton(final Activity activity) {
		// Skipped when the age warning is off or a button is already attached. A button whose view
		// has left the screen is built again.
		if (!Utils.isEnableWarningAge(activity) || (mWarningButton != null && mWarningButton.getParent() != null)) {
			return;
		}
		mWarningButton = new ImageView(activity);
		// The bundled icon shows until the downloaded image replaces it.
		mWarningButton.setImageResource(R.drawable.ic_warning);
		PhotoDownloader.vLoadPhotoCenterInside(activity, Utils.getWarningImage(activity), mWarningButton);
		mWarningButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DialogWarning(activity);
			}
		});
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(mWarningButton,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public static void sendLog(String action, String data) {
		vPostLog(API.logSend, action, data);
	}

	public static void logPlayUser(String action, String data) {
		vPostLog(API2.logPlayUser, action, data);
	}

	/**
	 * The activity is captured now, so a later constructor call cannot change which context the
	 * thread posts with.
	 */
	private static void vPostLog(final String url, final String action, final String data) {
		final Activity activity = mActivity;
		new Thread(new Runnable() {
			@Override
			public void run() {
				API2.post(activity, url, "app_id=" + Utils.getAppId(activity) + "&action=" + action + "&data=" + data);
			}
		}).start();
	}

	public void onResume() {
		// Each resume and pause logs a start or end of play, so the game must forward both.
		logPlayUser(LogUtils.GAME_STATE_STARTGAME, "");
	}

	public void onPause() {
		logPlayUser(LogUtils.GAME_STATE_ENDGAME, "");
	}

	/**
	 * Shared by start and stop, so unbindService gets the same connection object that bindService
	 * was given.
	 */
	private static ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
			// asInterface returns null for a null binder, so the flag follows whether a usable
			// service came back.
			isInAppBillingConnected = mService != null;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isInAppBillingConnected = false;
		}
	};

	public static void vInitGoogleBillingStart(Activity activity) {
		// The explicit package aims the bind intent at the com.android.vending billing service.
		// Newer Android rejects implicit service intents.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		activity.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public static void vInitGoogleBillingStop(Activity activity) {
		try {
			// unbindService throws when nothing is bound, for example when stop runs without
			// start. Catching it lets onDestroy still disconnect MQTT.
			activity.unbindService(mServiceConn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mService = null;
		isInAppBillingConnected = false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// At most one branch runs after Facebook. A successful Google sign-in from the login or
		// merge dialog reconnects that dialog's client, and a purchase result carrying purchase
		// data is verified.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == DialogLoginInter.RC_SIGN_IN
				&& DialogLoginInter.mGoogleApiClient != null) {
			DialogLoginInter.mGoogleApiClient.connect();
		} else if (resultCode == Activity.RESULT_OK && requestCode == DialogMergeAccount.RC_SIGN_IN
				&& DialogMergeAccount.mGoogleApiClient != null) {
			DialogMergeAccount.mGoogleApiClient.connect();
		} else if (requestCode == RC_PURCHASE && data != null && data.getStringExtra("INAPP_PURCHASE_DATA") != null) {
			vVerifyPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
	}

	// the server checks the purchase; one it refuses is kept to be tried again
	private void vVerifyPurchase(final String purchaseData, final String dataSignature) {
		final String orderId;
		try {
			// The developer payload serves as the order id. If it is missing or the JSON is bad,
			// nothing is verified and no dialog appears.
			orderId = new JSONObject(purchaseData).getString("developerPayload");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// The loading dialog is cancelable, and the reply handler dismisses it whatever the server
		// answers.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = API2.post(mActivity, "https://pay.sdk.example/api/post/pay/Appstore",
						"app_id=" + Utils.getAppId(mActivity) + "&platform=android&trans_id=" + orderId + "&receipt="
								+ JSONUtils.getReceiptIAP(mActivity, purchaseData, dataSignature));
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						// Success needs a reply whose status is exactly "success". A null reply
						// after a network failure takes the else branch.
						if (jsonObject != null && jsonObject.optString("status").equals("success")) {
							// Relies on a payment dialog opened through pay having set these
							// statics.
							DialogPaymentInter.mOnPaymentListener.onSuccessful(orderId);
							DialogPaymentInter.mDialog.dismiss();
						} else {
							// The order id, data and signature go into the local failed-payment
							// table, which is closed before the failure dialog opens.
							PaymentFailedDB db = new PaymentFailedDB(mActivity);
							db.vInsert(orderId, purchaseData, dataSignature);
							db.close();
							new DialogPaymentFailed(mActivity);
						}
					}
				});
			}
		}).start();
	}

	public void onDestroy() {
		// Unbinds billing and drops the MQTT client. Both steps cope with never having been
		// started.
		vInitGoogleBillingStop(mActivity);
		disconnectMqtt();
	}
}
