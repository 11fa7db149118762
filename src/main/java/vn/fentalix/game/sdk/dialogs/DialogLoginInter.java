/*
 * Shows a full-screen dialog with a WebView login page, then turns the login the page asks for
 * into a stored access token and a loaded user profile. The constructor builds the dialog, calls
 * vLogin, and starts connecting a GoogleApiClient; vLogin either shows the dialog when no token is
 * stored or goes straight to getSoapUserInfo. The page calls back through the LoginInterface
 * bridge to start Facebook or Google sign-in or to switch language. Facebook and Google tokens go
 * to the server through vLoginConnector, whose returned token is saved and then used by
 * getSoapUserInfo, which reports to the OnLoginInterListener and dismisses the dialog. The
 * activity, dialog, Google client and listeners sit in static fields, so each new instance
 * replaces what the static methods use; network calls run on plain threads and hand results back
 * with runOnUiThread before touching views.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.server.APIConnector;
import vn.fentalix.game.sdk.utils.AppUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

/**
 * Registered with its GoogleApiClient as both the connection callback and the failure listener, so
 * Google sign-in progress arrives in onConnected and onConnectionFailed below.
 */
public class DialogLoginInter implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Static so the static methods vLoginConnector and getSoapUserInfo can show it, dismiss it and
	 * read its views; vInitUI creates it, so it must run before vLogin or either of those methods.
	 */
	public static Dialog mDialog;

	// -----------GOOGLE---------- //
	/* Request code used to invoke sign in user interactions. */
	public static final int RC_SIGN_IN = 0;

	/* Client used to interact with Google APIs. */
	public static GoogleApiClient mGoogleApiClient;

	/**
	 * Latest failed connection result that has a resolution, stored by onConnectionFailed and
	 * consumed by resolveSignInError; null until such a failure arrives.
	 */
	private ConnectionResult mConnectionResult;

	/**
	 * Scope string for GoogleAuthUtil.getToken, which takes an OAuth2 scope in the "oauth2:"
	 * prefixed form.
	 */
	private static final String mScope = "oauth2:profile";

	/**
	 * True while a resolution intent started by resolveSignInError is pending, so
	 * onConnectionFailed neither overwrites mConnectionResult nor starts a second resolution; in
	 * this class it is reset only when sending the intent fails.
	 */
	private boolean mIntentInProgress;

	/**
	 * Set when the page asks for Google login, telling onConnectionFailed to start the resolution
	 * at once instead of only storing the result.
	 */
	private boolean signedInUser;

	private static Activity mActivity;

	/**
	 * Static because the static vLoginConnector and getSoapUserInfo report success and failure
	 * through it.
	 */
	private static OnLoginInterListener mOnLoginListener;

	/**
	 * Called with the raw language code when the page switches language, and handed on to the new
	 * MobiSdkInter login flow.
	 */
	private OnChangeLanguage mOnChangeLangugeListener;

	private WebView wv;

	/**
	 * Matches connectivity-change broadcasts; the receiver below is registered with it in onShow
	 * and removed in onDismiss.
	 */
	private IntentFilter mIntentFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

	/**
	 * On loss of network, hides the loading spinner and shows the error panel. When a network is
	 * active and no device token is stored yet, it fetches app info, saves data.device_token_soap
	 * and loads the login URL again; when a token exists, it just reloads the current page.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager conMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
			if (activeNetwork == null) {
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
				lnErr.setVisibility(View.VISIBLE);
			} else {
				String devicetoken = Utils.getDeviceTokenSoap(mActivity);
				Logger.e(devicetoken);
				if (devicetoken.equals("")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							final JSONObject jsonObject = API2.get(mActivity,
									API2.info,
									"app_id=" + Utils.getAppId(mActivity));
							if (jsonObject != null) {
								try {
									Utils.vSaveDeviceTokenSoap(
											mActivity,
											jsonObject
													.getJSONObject("data")
													.getString(
															"device_token_soap"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// The login URL itself contains "urilogin", so renaming
										// any access_token key in the default parameters to "at"
										// keeps onPageStarted from treating this load as the login
										// redirect.
										wv.loadUrl("https://auth.sdk-login.example/?redirect_uri=urilogin"
												+ Utils.createDefaultSOAPParams(
														mActivity).replaceAll(
														"access_token", "at"));
										Log.e("Error Data", "reload");

									}
								});
							}
						}
					}).start();
				} else {
					wv.reload();
				}
				// Runs right away, before any background token fetch has finished.
				lnErr.setVisibility(View.GONE);
			}

			if (wv.canGoBack()) {
			} else {
			}

		}
	};

	/**
	 * Order matters: setupLanguage runs before vInitUI so the layout is inflated under the chosen
	 * locale, and vInitUI runs before vLogin because vLogin shows mDialog. Any exception is only
	 * printed, so the steps after a failing one do not run.
	 */
	public DialogLoginInter(Activity activity,
			OnLoginInterListener onLoginListener,
			OnChangeLanguage onChangeLangugeListener,
			OnLogoutInterListener logoutListener) {
		try {
			mActivity = activity;

			setupLanguage();

			mOnLoginListener = onLoginListener;
			mOnChangeLangugeListener = onChangeLangugeListener;
			DialogLoginInter.logoutListener = logoutListener;
			vInitUI();
			vLogin();

			vGoogleLogin();

			MobiSdkApplication.getInstance().trackScreenView("form_login");
			// When offline at start, the error panel replaces the spinner; the connectivity
			// receiver switches back once a network appears while the dialog is shown.
			if (!NetworkUtils.isInternetConnected(mActivity)) {
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
				lnErr.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the stored code "vi-VN" to the "vi" locale and every other value, including an empty
	 * one, to "en".
	 */
	private void setupLanguage() {
		String selectedLang = Utils.getSelectedLang(mActivity);
		String localeName;
		if (selectedLang.equals("vi-VN")) {
			localeName = "vi";
		} else {
			localeName = "en";
		}

		setLocale(localeName);
	}

	/**
	 * The outcome of connect arrives in onConnected or onConnectionFailed. Because the connection
	 * starts here, a connection that succeeds at once leads to a Google login through onConnected
	 * even before the page asks for it.
	 */
	private void vGoogleLogin() {
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
		mGoogleApiClient.connect();
	}

	/**
	 * An empty stored token means the player must log in through the page, so the dialog is shown
	 * and, if the age warning is enabled, app info is fetched for it. A stored token skips the
	 * page; when offline only a toast appears and the dialog stays hidden.
	 */
	public void vLogin() {
		if (Utils.getSoapAccessToken(mActivity).equals("")) {
			mDialog.show();

			if (Utils.isEnableWarningAge(mActivity)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						final JSONObject jsonObject = API2.get(mActivity,
								API2.info,
								"app_id=" + Utils.getAppId(mActivity));
						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								vSetupAppInfo(jsonObject);

							}
						});

					}
				}).start();
			}

		} else {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				getSoapUserInfo();
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}

		}
	}

	/**
	 * Acts only on status "success" while the age warning is enabled; it saves the image and
	 * message, and stores show_warning_ingame equal to "1" as a boolean. A missing key throws and
	 * skips the rest. The flag is read again after these saves, so the warning dialog follows the
	 * value stored at that point.
	 */
	private void vSetupAppInfo(JSONObject jsonObject) {
		if (jsonObject != null) {
			Log.e("da", jsonObject.toString());
			try {
				if (jsonObject.getString("status").equals("success")) {
					if (Utils.isEnableWarningAge(mActivity)) {
						JSONObject data = jsonObject.getJSONObject("data");
						String imageAge = data.getString("image_age");
						String warningTimeMessage = data
								.getString("warning_time_message");
						Utils.vSaveWarningInfo(mActivity, imageAge,
								warningTimeMessage, true);
						Utils.vSaveWarningAge(mActivity,
								data.getString("show_warning_ingame").equals(
										"1"));
						if (Utils.isEnableWarningAge(mActivity)) {
							new DialogWarning(mActivity);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	Button btnTryAgain;
	/**
	 * Error panel shown instead of the spinner layout "rl" while there is no network.
	 */
	LinearLayout lnErr;
	String mPageErrorHtml;

	/**
	 * Builds the login dialog. It is not cancelable and its key listener consumes the back key, so
	 * the player can leave it only by logging in or switching language.
	 */
	public void vInitUI() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_webview_login);
		mDialog.setCancelable(false);
		try {
			mPageErrorHtml = IOUtils.toString(mActivity.getAssets().open(
					"page-error.html"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		btnTryAgain = (Button) mDialog.findViewById(R.id.btnTryAgain);
		lnErr = (LinearLayout) mDialog.findViewById(R.id.lnErr);
		btnTryAgain
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Only hides the panel; the page is reloaded by the connectivity receiver,
						// not here.
						if (NetworkUtils.isInternetConnected(mActivity)) {
							lnErr.setVisibility(View.GONE);
						} else {
							ToastUtils.vToastErrorNetwork(mActivity);
						}

					}
				});

		wv = (WebView) mDialog.findViewById(R.id.wv);

		// Setup webview
		wv.getSettings().setSavePassword(false);
		wv.setBackgroundColor(Color.TRANSPARENT);

		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;

				// The back key is always consumed (result is true). It moves back in the WebView
				// history only when online, the page has history and the WebView has focus.
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					if (NetworkUtils.isInternetConnected(mActivity)) {
						if (wv.canGoBack() && wv.isFocused()) {
							wv.goBack();
						}
					} else {
						ToastUtils.vToastErrorNetwork(mActivity);
					}

					result = true;
					break;
				}

				return result;
			}
		});
		// the receiver reloads the page, so it is kept only while the page shows
		mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					// Wrapped because the dialog can be dismissed without ever having been shown
					// (the stored-token path in getSoapUserInfo), and unregistering a receiver
					// that was never registered throws IllegalArgumentException.
					mActivity.unregisterReceiver(mBroadcastReceiver);
				} catch (Exception e) {
					Log.e("unregisterReceiver", e.getMessage());
				}
			}
		});
		// Allow the use of JavaScript
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setHorizontalScrollBarEnabled(false);
		wv.setVerticalScrollBarEnabled(false);
		// Exposed to page scripts as window.LoginInterface; the function injected in
		// onPageFinished forwards to it.
		wv.addJavascriptInterface(new LoginJavaScriptInterface(),
				"LoginInterface");

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.e("URL", url);
				// The spinner is shown at each page start while online and hidden again in
				// onPageFinished.
				if (NetworkUtils.isInternetConnected(mActivity)) {
					mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
				}
				// Detects the login redirect. For example, a start URL of
				// ".../urilogin?access_token=abc" saves "abc", loads the user info and dismisses
				// the dialog. getSoapUserInfo may show the dialog again if the server rejects the
				// token.
				if (url.contains("urilogin")) {
					if (url.contains("access_token")) {
						Uri uri = Uri.parse(url);
						String access_token = uri
								.getQueryParameter("access_token");
						if (access_token != null) {
							Utils.saveSoapAccessToken(mActivity, access_token);
							getSoapUserInfo();
							mDialog.dismiss();
						}

					}

				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Expose AppSDKexecute to the page, forwarding to the Java bridge
				view.loadUrl("javascript:function AppSDKexecute(method, method2) {LoginInterface.sohalogin(method, method2);}");
				mDialog.findViewById(R.id.rl).setVisibility(View.GONE);
				wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				if (wv.canGoBack()) {

				} else {

				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		if (Utils.isUpdateWebview(mActivity)) {
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		wv.loadUrl("https://auth.sdk-login.example/?redirect_uri=urilogin"
				+ Utils.createDefaultSOAPParams(mActivity).replaceAll(
						"access_token", "at"));
		Log.e("Error Data", "loadurl");
		Log.e("URLFFFF",
				"https://auth.sdk-login.example/?redirect_uri=urilogin"
						+ Utils.createDefaultSOAPParams(mActivity).replaceAll(
								"access_token", "at"));
	}

	/**
	 * Opens the dashboard, then adds a greeting view with the player name to the activity content
	 * root. The greeting plays the top-in-then-out animation and is hidden when the animation
	 * ends. It needs mActivity to be set and must run on the UI thread.
	 */
	private static void showHelloDialog(String userName) {
		DashboardButton.isUserCloseDasBoard = false;
		MobiSdkInter.showDashboard(mActivity);
		final ViewGroup rootView = (ViewGroup) mActivity
				.findViewById(android.R.id.content);
		final LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View helloView = inflater.inflate(R.layout.layout_hello, null);
		TextView tvHello = (TextView) helloView.findViewById(R.id.tv_hello);
		tvHello.setText(String.format(
				mActivity.getString(R.string.textviewFormatHello), userName));

		Animation animation = AnimationUtils.loadAnimation(mActivity,
				R.anim.top_in_then_out);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				helloView.setVisibility(View.GONE);
			}
		});
		// The animation is attached before addView and starts playing once the view is laid out.
		helloView.startAnimation(animation);
		rootView.addView(helloView);
	}

	/**
	 * Posts the delayed resets of the click guard and of isWaiting.
	 */
	private Handler hander = new Handler();
	/**
	 * Tap guard for LoginFB and LoginGG: set on an accepted tap and cleared pendingTime (700) ms
	 * later. For example, taps at 0 and 500 ms start one login; a tap at 800 ms starts another.
	 */
	Boolean ispendingClick = false;
	int pendingTime = 700;

	/**
	 * Methods annotated with JavascriptInterface are the ones page scripts can call; such calls
	 * arrive on a WebView background thread, hence the hop to the UI thread.
	 */
	private class LoginJavaScriptInterface {

		@JavascriptInterface
		public void sohalogin(final String action, final String value) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (action.equals("LoginFB")) {
						Log.e("FBLOGIN", "true");
						if (ispendingClick == false) {
							ispendingClick = true;
							// Marks a Facebook attempt started from the page; isWaiting turns true
							// 6 s later, and onCancel retries only if the cancel arrives after
							// that.
							isRatedClick = true;
							isWaiting = false;
							loginFacebook();

							hander.postDelayed(new Runnable() {
								@Override
								public void run() {
									isWaiting = true;
								}
							}, 6000);
							hander.postDelayed(new Runnable() {
								public void run() {
									ispendingClick = false;
								}
							}, pendingTime);
						}
					} else if (action.equals("LoginGG")) {
						Log.e("GGLOGIN", "true");
						if (ispendingClick == false) {
							ispendingClick = true;
							Utils.saveLoginMode(mActivity, "google");
							// While the client is still connecting, no resolution starts and
							// signedInUser keeps its previous value, so onConnectionFailed only
							// stores the result.
							if (!mGoogleApiClient.isConnecting()) {
								signedInUser = true;
								resolveSignInError();
							}

							hander.postDelayed(new Runnable() {
								public void run() {
									ispendingClick = false;
								}
							}, pendingTime);
						}
					} else if (action.contains("Lang")) {
						Log.e("LAng", action + "_ " + value);
						Utils.saveSelectedLang(mActivity, value);
						String localeName;
						if (value.equals("vi-VN")) {
							localeName = "vi";
						} else {
							localeName = "en";
						}
						mOnChangeLangugeListener.onChange(value);
						setLocale(localeName);
						mDialog.dismiss();
						Utils.vSaveCurrDashboardVersion(mActivity, -1);
						MobiSdkInter.disconnectMqtt();
						MobiSdkInter sdk = new MobiSdkInter(mActivity,
								mOnLoginListener, logoutListener);
						sdk.loginInter(mOnChangeLangugeListener);
					}
				}
			});
		}
	}

	/**
	 * Changes the locale of the activity's shared Resources in place, so later string lookups use
	 * it while views already inflated keep their text. Static, but depends on mActivity having
	 * been set by the constructor.
	 */
	public static void setLocale(String localeName) {
		Resources res = mActivity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		Locale locale = new Locale(localeName);
		conf.locale = locale;
		res.updateConfiguration(conf, dm);
		Log.e("LANG SAVED", " is " + Utils.getSelectedLang(mActivity)
				+ localeName);
	}

	// ------------------FACEBOOK LOGIN-------------------------//
	// ----------------------------------------------------------//

	public void loginFacebook() {
		// An existing token that is present, not expired and whose toString lacks "REMOVE" is sent
		// straight to the server; otherwise the Facebook login UI starts and its result arrives in
		// facebookLoginResultCallback.
		if (AccessToken.getCurrentAccessToken() != null
				&& !AccessToken.getCurrentAccessToken().isExpired()
				&& !AccessToken.getCurrentAccessToken().toString()
						.contains("REMOVE")) {

			String stringData = "app_id=" + Utils.getAppId(mActivity)
					+ "&access_token_big4="
					+ AccessToken.getCurrentAccessToken() + "&type=2";
			vLoginConnector(true, API2.loginBig4, stringData);
			Utils.saveIsLoginGoogle(mActivity, false);
		} else {
			LoginManager.getInstance().registerCallback(
					MobiSdkInter.callbackManager, facebookLoginResultCallback);
			LoginManager.getInstance().logInWithReadPermissions(
					mActivity,
					Arrays.asList("email", "public_profile", "user_friends"));
		}
	}

	static Boolean isWaiting = false;
	static Boolean isRatedClick = false;

	/**
	 * Receives the result of the Facebook login UI started in loginFacebook.
	 */
	private final FacebookCallback<LoginResult> facebookLoginResultCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			// Server login body: type=2 marks a Facebook token, while the Google path sends type=3
			// and adds email_big4.
			String stringData = "app_id=" + Utils.getAppId(mActivity)
					+ "&access_token_big4="
					+ loginResult.getAccessToken().getToken() + "&type=2";
			vLoginConnector(true, API2.loginBig4, stringData);
			Utils.saveIsLoginGoogle(mActivity, false);
		}

		@Override
		public void onCancel() {
			// Retries once, after 1 s, only when the cancel follows a page tap (isRatedClick),
			// arrives more than 6 s after it (isWaiting) and the Facebook app is installed. For
			// example, a tap at 0 s and a cancel at 8 s retry at 9 s; a cancel at 3 s clears
			// isRatedClick, so the later isWaiting reset causes no retry.
			if (isRatedClick) {
				if (isWaiting) {
					if (AppUtils.isAppInstalled(mActivity,
							"com.facebook.katana")) {
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								loginFacebook();

							}
						}, 1000);
					}
					isWaiting = false;
				}
				isRatedClick = false;
			}

		}

		@Override
		public void onError(FacebookException e) {
			Toast.makeText(mActivity, "FAcebook Err", Toast.LENGTH_SHORT)
					.show();
		}
	};

	public static void vLoginConnector(final boolean isLoginBig4,
			final String apiURL, final String dataString) {
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// each request keeps its own answer
				final JSONObject jsonObjectLogin;
				if (isLoginBig4) {
					jsonObjectLogin = API2.post(mActivity, apiURL,
							dataString);
				} else {
					jsonObjectLogin = APIConnector.login(mActivity, "", "");
				}
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jsonObjectLogin != null) {
							try {
								if (jsonObjectLogin.getString("status").equals(
										"success")) {
									String sohaToken = jsonObjectLogin
											.getJSONObject("data").getString(
													"access_token");
									Utils.saveSoapAccessToken(mActivity,
											sohaToken);
									getSoapUserInfo();
									DialogUtils.vDialogLoadingDismiss();
								} else {

									final TextView tvError = (TextView) mDialog
											.findViewById(R.id.tvError);
									// Only when hidden, so a second failure within the 3 s display
									// neither overwrites the message nor restarts the animation.
									if (tvError.getVisibility() == View.GONE) {
										tvError.setText(jsonObjectLogin
												.getString("message"));
										tvError.setVisibility(View.VISIBLE);
										tvError.startAnimation(AnimationUtils
												.loadAnimation(mActivity,
														R.anim.slide_down_in));
										new Handler().postDelayed(
												new Runnable() {

													@Override
													public void run() {
														tvError.startAnimation(AnimationUtils
																.loadAnimation(
																		mActivity,
																		R.anim.slide_up_out));
														tvError.setVisibility(View.GONE);

													}
												}, 3000);

									}

								}
							} catch (Exception e) {
								// Also reached when a response lacks status, data.access_token or
								// message.
								mOnLoginListener
										.onLoginFailed("Cannot parse the JSON data");
								e.printStackTrace();
							}
						} else {
							mOnLoginListener
									.onLoginFailed("Cannot connect to server");
						}
						DialogUtils.vDialogLoadingDismiss();
					}
				});
			}
		}).start();
	}

	// ---------------------FACEBOOK LOGIN END------------------- //

	// -----------------GOOGLE LOGIN---------------------------//
	// ---------------------------------------------------------//

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Show the dialog if we cannot login silently.
		// Further, save the connection state so that once
		// user chooses an account, we can try to login again.
		if (!result.hasResolution()) {
			// Cannot login silently. Show dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					mActivity, 0).show();
		} else {
			// Either exception occured while trying to login silently
			// or user pressed login button. Save connection result and
			// update flags so that we can continue resolving the
			// error once the user chooses an account.
			if (!mIntentInProgress) {
				mConnectionResult = result;
				// With signedInUser set, the page already asked for Google login, so the
				// resolution starts at once; otherwise the stored result waits for the next
				// LoginGG tap.
				if (signedInUser) {
					resolveSignInError();
				}
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Every successful connection, including the one started in the constructor and any
		// reconnect, runs the token exchange and the server login.
		getTokenAndLoginGoogle();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	/**
	 * Launches the account or consent resolution with RC_SIGN_IN when the stored result has one.
	 * The outer catch also covers a null mConnectionResult before any failure, which then only
	 * prints the exception.
	 */
	private void resolveSignInError() {
		try {
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					mConnectionResult
							.startResolutionForResult(mActivity, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// The intent was canceled before it was sent. Return to the
					// default
					// state and attempt to connect to get an updated
					// ConnectionResult.
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getTokenAndLoginGoogle() {
		final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

		// Get a token and login with it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String tokenGoogle = GoogleAuthUtil.getToken(
							mActivity, email, mScope);
					if (!tokenGoogle.equals("")) {
						Utils.saveGoogleToken(mActivity, tokenGoogle);
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String stringData = "app_id="
										+ Utils.getAppId(mActivity)
										+ "&access_token_big4="
										+ Utils.getGoogleToken(mActivity)
										+ "&type=3&email_big4=" + Uri.encode(email);
								vLoginConnector(true, API2.loginBig4, stringData);
							}
						});
					}
				} catch (final UserRecoverableAuthException e) {
					// the player grants the scope; the client connects again on RC_SIGN_IN
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mGoogleApiClient.disconnect();
							mActivity.startActivityForResult(e.getIntent(), RC_SIGN_IN);
						}
					});
				} catch (IOException e) {
					// These failures are only printed; no listener is told and no loading dialog
					// has been shown yet.
					e.printStackTrace();
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void vVerifyGoogleLogin(final String code) {
		mDialog.findViewById(R.id.rl).setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = APIConnector.verifyGoogleLogin(
						mActivity, code);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mDialog.findViewById(R.id.rl).setVisibility(View.GONE);

						String str_name = response.split(",n")[0];
						String[] arrayStr_data = str_name.split(":");
						String str_data = arrayStr_data[1];
						str_data = str_data.substring(2, str_data.length() - 1);
						Utils.saveGoogleToken(mActivity, str_data);
						String stringData = "app_id=" + Utils.getAppId(mActivity)
								+ "&access_token_big4="
								+ Utils.getGoogleToken(mActivity) + "&type=3";
								vLoginConnector(true, API2.loginBig4, stringData);

						Utils.saveIsLoginGoogle(mActivity, true);

					}
				});

			}
		}).start();
	}

	// --------------------LOGIN SOAP ----------------------//
	// -----------------------------------------------------//

	private static void getSoapUserInfo() {
		// Needs a stored access token before it is called. Success with error_code 200 saves the
		// profile and reports login; "notice" opens DialogNotice, whose retry calls this method
		// again; any other status clears the token and shows the login dialog; a null response
		// reports "Cannot connect to server".
		new Thread(new Runnable() {
			@Override
			public void run() {
				String dataString = "app_id=" + Utils.getAppId(mActivity) + "&access_token="
						+ Utils.getSoapAccessToken(mActivity);
				final JSONObject jsonObject = API2.post(mActivity,
						API2.userInfo, dataString);
				Log.e("LOG_USER INFO", "user_info" + (jsonObject == null ? " none" : " received"));
				Log.e("LOG_USER INFO", "user_info" + API2.userInfo);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jsonObject != null) {
							try {
								// Both must hold; for example, status "success" with error_code
								// 401 goes to the final else and clears the stored token.
								if (jsonObject.get("status").equals("success")
										&& jsonObject.getInt("error_code") == 200) {
									JSONObject mUserInfo = jsonObject
											.getJSONObject("data");

									// Status "1" with force "0" offers an optional update and
									// force "1" a forced one; other combinations show nothing. The
									// update dialog is shown before the profile fields are read,
									// so a missing profile key still ends in onLoginFailed after
									// it.
									if (jsonObject.optJSONObject("update") != null) {
										JSONObject jo = jsonObject
												.getJSONObject("update");
										if (jo.getString("status").equals("1")
												&& jo.getString("force")
														.equals("0")) {
											new DialogUpdate(mActivity, false,
													jo.getString("link"),
													jo.getString("message"));
										} else if (jo.getString("status")
												.equals("1")
												&& jo.getString("force")
														.equals("1")) {
											new DialogUpdate(mActivity, true,
													jo.getString("link"),
													jo.getString("message"));
										}
									}
									String userId = mUserInfo
											.getString("id");
									String username = mUserInfo
											.getString("username");
									String email = mUserInfo
											.getString("email");
									String avatar = mUserInfo
											.getString("avatar");
									String level = mUserInfo
											.getString("level");
									Log.e("facebook result", "userid " + userId
											+ username);
									String new_user = mUserInfo
											.getString("new_user");

									Utils.saveUserId(mActivity, userId);
									Utils.saveUserName(mActivity, username);
									Utils.saveUserEmail(mActivity, email);
									Utils.saveUserAvatar(mActivity, avatar);
									Utils.saveUserLevel(mActivity, level);
									// The server flag new_user equal to "1" sends the new_user
									// event to all three trackers before the login_success events.
									if (new_user.equals("1")) {
										MobiSdkInter.logPlayUser("new_user", "");
																				MobiSdkInter.sendLog("new_user","");
										MobiSdkApplication
												.getInstance()
												.trackEvent(mActivity,
														"sdk",
														"new_user",
														"");
									}
									showHelloDialog(username);
									MobiSdkInter.logPlayUser("login_success", "");
									MobiSdkInter.sendLog("login_success","");
									MobiSdkApplication
											.getInstance()
											.trackEvent(mActivity,
													"sdk",
													"login_success",
													"");
									mOnLoginListener.onLoginSuccessful(userId,
											Utils.getSoapAccessToken(mActivity));
									MobiSdkInter.isInitedInfo = false;
									// Dismissing also removes the connectivity receiver through
									// the dismiss listener.
									mDialog.dismiss();

									if (Utils.isEnableWarningAge(mActivity)) {
										MobiSdkInter
												.showWarningButton(mActivity);
									}

								} else if (jsonObject.get("status").equals(
										"notice")) {
									if (jsonObject.getString("status").equals(
											"notice")) {
										new DialogNotice(
												mActivity,
												jsonObject,
												new DialogNotice.onRetryListener() {

													@Override
													public void onRetry() {
														getSoapUserInfo();
													}
												}, logoutListener,
												mOnLoginListener);
									}
								} else {

									// Clearing the token makes the next vLogin show the login
									// page; showing the dialog here registers the connectivity
									// receiver again.
									Utils.saveSoapAccessToken(mActivity, "");
									mDialog.show();

								}
							} catch (Exception e) {
								mOnLoginListener
										.onLoginFailed("Cannot parse the JSON data");
								e.printStackTrace();
							}
						} else {
							mOnLoginListener
									.onLoginFailed("Cannot connect to server");
						}
					}
				});
			}
		}).start();
	}

	// --------------------LOGIN SOAP END-------------------//

	public interface OnLoginInterListener {
		/**
		 * Receives the server user id and the access token stored from the login response.
		 */
		public abstract void onLoginSuccessful(String userId,
				String accessToken);

		/**
		 * Receives "Cannot connect to server" for a null response or "Cannot parse the JSON data"
		 * for a malformed one.
		 */
		public abstract void onLoginFailed(String errorMessage);
	}

	public interface OnChangeLanguage {
		/**
		 * Receives the code sent by the page unchanged, such as "vi-VN".
		 */
		public abstract void onChange(String langCode);
	}

	/**
	 * Static so it can be handed to DialogNotice and to the new MobiSdkInter created on a language
	 * change.
	 */
	static OnLogoutInterListener logoutListener;

	public interface OnLogoutInterListener {
		public abstract void onLogoutSuccessful();
	}

}
