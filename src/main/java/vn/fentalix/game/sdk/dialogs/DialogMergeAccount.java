/*
 * Shows a full-screen dialog that cannot be cancelled with the back key, where a signed-in player
 * can link a Facebook or Google identity to the current account, or skip. Facebook goes through
 * LoginManager. Google goes through a GoogleApiClient whose callbacks and resolveSignInError pass
 * control between them through the signedInUser, mIntentInProgress and mConnectionResult fields,
 * and GoogleAuthUtil then fetches a token on a worker thread. Both paths post the provider token
 * with merge_account=1 through vLoginConnector; on success, getSoapUserInfo fetches the profile,
 * stores it, shows a banner and calls the login listener. The activity, dialog, listeners and
 * client are static, so each new instance overwrites them, and the static methods act on whatever
 * the last constructor stored.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.MobiSdkInter;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.server.APIConnector;
import vn.fentalix.game.sdk.utils.AlertUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.NetworkUtils;
import vn.fentalix.game.sdk.utils.PhotoLoader;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * One instance is the click listener for every dialog button and receives both kinds of Google
 * client callback, so UI taps and connection events share its instance fields.
 */
public class DialogMergeAccount implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Written by the worker thread in getSoapUserInfo and read by the UI runnable that thread
	 * posts afterwards.
	 */
	protected static JSONObject jsonObjectInfo;
	private static DialogLoginInter.OnLogoutInterListener listener;

	private static Activity mActivity;
	private static Dialog mDialog;

	Boolean isLogout = false;

	// login fb
	private static LoginResult facebookResult;
	// login google
	public static GoogleApiClient mGoogleApiClient;
	/**
	 * Set true just before startResolutionForResult; while true, onConnectionFailed keeps the
	 * stored result instead of replacing it.
	 */
	private boolean mIntentInProgress;
	/**
	 * Becomes true only on a Google tap, so the connect started by the constructor neither logs in
	 * nor opens a resolution screen by itself.
	 */
	private boolean signedInUser;
	/**
	 * Null until onConnectionFailed stores a failure; a stored one always has a resolution,
	 * because failures without one return before the store.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * Decides what the Skip button does: with true it only returns to the dashboard, with false it
	 * performs a full logout.
	 */
	private static boolean fromPayment;
	/**
	 * Request code used for both startResolutionForResult and the consent intent from
	 * UserRecoverableAuthException.
	 */
	public static final int RC_SIGN_IN = 1;
	private static final String mScope = "oauth2:profile";
	private Button btLogout;

	private static String googleAccessToken;

	/**
	 * Receives onLoginSuccessful with the stored user id and access token once the profile fetch
	 * succeeds, and is passed on to DialogNotice.
	 */
	private static DialogLoginInter.OnLoginInterListener mOnLoginListener;

	public DialogMergeAccount(Activity activity,
			DialogLoginInter.OnLogoutInterListener listener, boolean isFromPayment,
			DialogLoginInter.OnLoginInterListener onLoginListener) {
		isShowing = true;
		this.mActivity = activity;

		// mActivity must be set before this call because setLocale reads its resources, and the
		// locale must be set before vInitUI so the dialog's strings load in that language.
		setupLanguage();

		this.listener = listener;
		this.mOnLoginListener = onLoginListener;
		this.fromPayment = isFromPayment;
		vInitUI();
		// Connecting last means the callbacks can arrive only after the dialog and its buttons
		// exist.
		vGoogleLogin();
	}

	private void setupLanguage() {
		// Only "vi-VN" maps to "vi"; every other saved value, including an empty string, gives
		// "en".
		String savedLanguage = Utils.getSelectedLang(mActivity);
		String locale;
		if (savedLanguage.equals("vi-VN")) {
			locale = "vi";
		} else {
			locale = "en";
		}
		setLocale(locale);
	}

	/**
	 * set locale to app!
	 * 
	 * @param locale
	 */
	public void setLocale(String locale) {
		// updateConfiguration changes the activity's Resources in place, so every later string
		// lookup through them uses the new locale, not only this dialog's lookups.
		Resources res = mActivity.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		Locale myLocale = new Locale(locale);

		conf.locale = myLocale;
		res.updateConfiguration(conf, dm);
	}

	private void vGoogleLogin() {
		// Builds a fresh client on each construction and overwrites the static field. connect is
		// asynchronous, and its outcome arrives in onConnected or onConnectionFailed.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.build();
		mGoogleApiClient.connect();
	}

	private void vInitUI() {
		mDialog = new Dialog(mActivity,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_merge_account);
		mDialog.setCancelable(false);
		// The dialog is shown before the lookups below; the loader callbacks call show again after
		// the icon loads or fails.
		mDialog.show();

		btLogout = (Button) mDialog.findViewById(R.id.btLogout);
		TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvTitle.setText(R.string.tvConnectAccount);

		// ivGameIcon is an instance field declared further down; it is assigned here, before the
		// loader callback reads it.
		ivGameIcon = (ImageView) mDialog.findViewById(R.id.logoGame);

		String skip = mActivity.getString(R.string.textviewSkip);
		// The button keeps its btLogout id but shows the Skip text; onClick chooses its action
		// from fromPayment.
		btLogout.setText(skip);
		PhotoLoader.loadPhotoOrigin(Utils.getIconGame(mActivity), ivGameIcon,
				mActivity, new PhotoLoader.OnImageLoaderBitmapListener() {
					@Override
					public void onImageLoaded(Bitmap loadedBitmap) {
						ivGameIcon.setImageBitmap(loadedBitmap);
						mDialog.show();
					}

					@Override
					public void onImageLoadFailed() {
						mDialog.show();
					}
				});

		mDialog.show();

		mDialog.findViewById(R.id.btFacebook).setOnClickListener(this);
		mDialog.findViewById(R.id.btGoogle).setOnClickListener(this);
		mDialog.findViewById(R.id.btLogout).setOnClickListener(this);
		mDialog.findViewById(R.id.btTwitter).setOnClickListener(this);
		mDialog.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		// Runs after the listeners are attached; views marked GONE keep their listeners but cannot
		// be tapped.
		hideButton();
	}

	private void hideButton() {
		// The login types are matched as substrings of one stored string. For example
		// "facebook,google" hides the Twitter button and tvLogout and keeps the Facebook and
		// Google buttons. "playnow" controls the tvLogout text, not btLogout.
		if (!Utils.getTypeLogin(mActivity).contains("twitter")) {
			mDialog.findViewById(R.id.btTwitter).setVisibility(View.GONE);
		}
		if (!Utils.getTypeLogin(mActivity).contains("google")) {
			mDialog.findViewById(R.id.btGoogle).setVisibility(View.GONE);
		}
		if (!Utils.getTypeLogin(mActivity).contains("facebook")) {
			mDialog.findViewById(R.id.btFacebook).setVisibility(View.GONE);
		}
		if (!Utils.getTypeLogin(mActivity).contains("playnow")) {
			mDialog.findViewById(R.id.tvLogout).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btLogout) {
			if (fromPayment) {
				isShowing = false;

				MobiSdkInter.showWarningButton(mActivity);
				MobiSdkInter.showDashboard(mActivity);
				mDialog.dismiss();
			} else {
				// Logout clears web cookies and the Facebook session, empties the stored token,
				// user id and avatar, and then clears the role data below.
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.removeAllCookie();
				LoginManager.getInstance().logOut();
				isShowing = false;

				MobiSdkInter.sendLog("logout", "");
				MobiSdkInter.logPlayUser("logout", "");
				MobiSdkApplication.getInstance().trackEvent(mActivity, "sdk",
						"logout", "");

				Utils.saveSoapAccessToken(mActivity, "");
				Utils.saveUserId(mActivity, "");
				Utils.saveUserAvatar(mActivity, "");

				SharedPreferences mSharedPreferences = mActivity
						.getSharedPreferences("sp_sohagame", Context.MODE_PRIVATE);

				// Each key gets its own editor and a synchronous commit, and values are set to
				// empty strings rather than removed.
				mSharedPreferences.edit().putString("areaid", "").commit();
				mSharedPreferences.edit().putString("roleid", "").commit();
				mSharedPreferences.edit().putString("rolename", "").commit();
				mSharedPreferences.edit().putString("rolelevel", "").commit();

				// Clearing the default account before reconnecting means the new connection starts
				// with no account chosen. The try keeps a failure here from skipping the dismiss
				// and listener call below.
				try {
					if (mGoogleApiClient.isConnected()) {
						Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
						mGoogleApiClient.disconnect();
						mGoogleApiClient.connect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDialog.dismiss();
				// Called after the dialog closes, so the listener sees the logged-out state
				// already saved.
				listener.onLogoutSuccessful();
			}
		} else if (v.getId() == R.id.btFacebook) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				loginFacebook();
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}

		} else if (v.getId() == R.id.btGoogle) {
			if (NetworkUtils.isInternetConnected(mActivity)) {
				// Taps are ignored while a connect is in flight. signedInUser tells onConnected to
				// log in and onConnectionFailed to start resolution from now on; a client that is
				// connected already logs in at once.
				if (!mGoogleApiClient.isConnecting()) {
					signedInUser = true;
					if (mGoogleApiClient.isConnected())
						getTokenAndLoginGoogle();
					else
						resolveSignInError();
					final Button btGG = (Button) mDialog
							.findViewById(R.id.btGoogle);
					// Disables the button for 2000 ms to absorb repeated taps; the Handler is
					// created on the UI thread, so the re-enable runs there.
					btGG.setEnabled(false);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							btGG.setEnabled(true);
						}
					}, 2000);
				}
			} else {
				ToastUtils.vToastErrorNetwork(mActivity);
			}
		} else if (v.getId() == R.id.btTwitter) {

		} else if (v.getId() == R.id.ibHeaderLeft) {
			// Closes the dialog and makes the same dashboard calls as the payment Skip path,
			// without logging out.
			mDialog.dismiss();
			MobiSdkInter.showWarningButton(mActivity);
			MobiSdkInter.showDashboard(mActivity);
		}
	}

	/**
	 * Reads the server reply as plain text, so its layout must match the splitting below.
	 */
	private void vVerifyGoogleLogin(final String code) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				final String response = APIConnector.verifyGoogleLogin(mActivity, code);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Traced on `{"token": "XYZ",n...`: the part before ",n" is `{"token":
						// "XYZ"`, the part after the first colon is ` "XYZ"`, and dropping two
						// leading characters and one trailing character leaves XYZ.
						String acc_tk = response.split(",n")[0]
								.split(":")[1];
						acc_tk = acc_tk.substring(2, acc_tk.length() - 1);
						Utils.saveGoogleToken(mActivity, acc_tk);
						// The token is read back from storage after being saved; type=3 marks the
						// Google path here, as type=2 marks the Facebook path.
						String dataString = "app_id=" + Utils.getAppId(mActivity)
								+ "&access_token_big4="
								+ Utils.getGoogleToken(mActivity)
								+ "&type=3&merge_account=1";
						vLoginConnector("google", API2.loginBig4, dataString);
						Utils.saveIsLoginGoogle(mActivity, true);	
					}
				});
			}
		});

		thread.start();
	}

	/**
	 * Posts the login form on a worker thread and handles the reply on the UI thread. Only status
	 * "success" stores data.access_token and moves on to the profile fetch; any other status shows
	 * the server's message.
	 */
	public void vLoginConnector(final String type, final String apiURL,
			final String dataString) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The network call runs on a worker thread. The result goes into a local that
				// only this request's UI-thread runnable reads.
				final JSONObject jsonObjectLogin = API2.post(mActivity, apiURL, dataString);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jsonObjectLogin != null) {
							try {
								if (jsonObjectLogin.getString("status")
										.equals("success")) {
									// The token must be saved before getSoapUserInfo runs, because
									// that method reads it back from storage.
									Utils.saveSoapAccessToken(mActivity,
											jsonObjectLogin.getJSONObject(
													"data").getString(
													"access_token"));
									Utils.saveUserLevel(mActivity,
											"active_login");
									DialogUtils.vDialogLoadingDismiss();
									getSoapUserInfo();
									dismiss();
									DialogUtils.vDialogLoadingDismiss();
								} else {
									DialogUtils.vDialogLoadingDismiss();
									// Any rejected merge clears the Google default account and
									// reconnects, even when the attempt came from Facebook, so the
									// next Google tap starts with no account chosen.
									if (mGoogleApiClient.isConnected()) {
										Plus.AccountApi
												.clearDefaultAccount(mGoogleApiClient);
										mGoogleApiClient.disconnect();
										mGoogleApiClient.connect();
									}
									AlertUtils
											.vOpenAlert1Button(
													mActivity,
													jsonObjectLogin
															.getString("message"),
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															dialog.dismiss();
														}
													});
								}
							} catch (Exception e) {
								e.printStackTrace();
								// A reply without status, data or message throws here and shows a
								// server-error toast instead of an alert.
								ToastUtils.vToastErrorServer(mActivity);
							}
						}
						// The loading dialog is dismissed on every path, including a null response
						// and an unreadable one.
						DialogUtils.vDialogLoadingDismiss();
					}
				});
			}
		});
		thread.start();

	}

	public void loginFacebook() {
		// The callback is registered on the shared callbackManager each time, and the login result
		// reaches facebookLoginResultCallback.
		LoginManager.getInstance().registerCallback(MobiSdkInter.callbackManager,
				facebookLoginResultCallback);
		LoginManager
				.getInstance()
				.logInWithReadPermissions(
						mActivity,
						Arrays.asList("email", "public_profile",
								"user_friends"));
	}

	/**
	 * On success the Facebook access token is sent with type=2. Cancel leaves the dialog open
	 * unchanged, and an error shows a toast and logs out of Facebook.
	 */
	private final FacebookCallback<LoginResult> facebookLoginResultCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onSuccess(LoginResult loginResult) {
			facebookResult = loginResult;
			String dataString = "app_id=" + Utils.getAppId(mActivity)
					+ "&access_token_big4="
					+ loginResult.getAccessToken().getToken()
					+ "&type=2&merge_account=1";
			vLoginConnector("facebook", API2.loginBig4, dataString);
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException exception) {
			Toast.makeText(mActivity, exception.toString(), Toast.LENGTH_SHORT)
					.show();
			LoginManager.getInstance().logOut();
		}
	};

	/**
	 * Acts on the static dialog, so it closes whichever dialog the most recent constructor
	 * created.
	 */
	public static void dismiss() {
		mDialog.dismiss();
	}

	// game logo
	private ImageView ivGameIcon;

	private DialogLoginInter.OnChangeLanguage mOnChangeLangugeListener;
	private String currentLang;

	/**
	 * Posts app_id and the saved access token to the user-info endpoint. The success path needs
	 * status "success" together with error_code 200. Status "notice" opens DialogNotice, whose
	 * retry calls this method again. Any other status does nothing, and a null reply shows a toast
	 * only when the device is offline.
	 */
	private static void getSoapUserInfo() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				String dataString = "app_id=" + Utils.getAppId(mActivity) + "&access_token="
						+ Utils.getSoapAccessToken(mActivity);
				jsonObjectInfo = API2.post(mActivity, API2.userInfo, dataString);
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (jsonObjectInfo != null) {
							try {
								if (jsonObjectInfo.get("status").equals(
										"success")
										&& jsonObjectInfo.getInt("error_code") == 200) {
									JSONObject mUserInfo = jsonObjectInfo
											.getJSONObject("data");

									// An "update" object opens DialogUpdate. status "1" with
									// force "0" passes false to DialogUpdate; status "1" with any
									// other force passes true.
									if (jsonObjectInfo.optJSONObject("update") != null) {
										JSONObject jo = jsonObjectInfo
												.getJSONObject("update");
										if (jo.getString("status").equals("1")
												&& jo.getString("force").equals(
														"0")) {
											new DialogUpdate(
													mActivity, false,
													jo.getString("link"),
													jo.getString("message"));
										} else if (jo.getString("status")
												.equals("1")) {
											new DialogUpdate(
													mActivity, true,
													jo.getString("link"),
													jo.getString("message"));
										}
									}

									// getString throws if any of these five fields is missing, and
									// the catch then skips the saves, banner and listener call; an
									// update dialog created above stays open.
									String userId = mUserInfo.getString("id");
									String username = mUserInfo
											.getString("username");
									String email = mUserInfo.getString("email");
									String avatar = mUserInfo
											.getString("avatar");
									String level = mUserInfo.getString("level");

									Utils.saveUserId(mActivity, userId);
									Utils.saveUserName(mActivity, username);
									Utils.saveUserEmail(mActivity, email);
									Utils.saveUserAvatar(mActivity, avatar);
									Utils.saveUserLevel(mActivity, level);

									showMergeSuccessfulDialog();

									MobiSdkInter.showDashboard(mActivity);
									MobiSdkInter.showWarningButton(mActivity);
									// The token passed here is the one vLoginConnector stored
									// before this fetch.
									mOnLoginListener.onLoginSuccessful(userId,
											Utils.getSoapAccessToken(mActivity));

								} else if (jsonObjectInfo.get("status").equals(
										"notice")) {
									new DialogNotice(mActivity,
											jsonObjectInfo,
											new DialogNotice.onRetryListener() {

												@Override
												public void onRetry() {
													getSoapUserInfo();
												}
											}, listener, mOnLoginListener);
								}
							} catch (Exception e) {
								e.printStackTrace();

							}
						} else {
							if (!NetworkUtils.isInternetConnected(mActivity)) {
								ToastUtils.vToastErrorNetwork(mActivity);
							}
						}
					}
				});
			}
		});
		thread.start();
	}

	private static void showMergeSuccessfulDialog() {
		// The banner is added on top of the activity's content root, outside the merge dialog, so
		// it stays visible after that dialog is dismissed.
		final ViewGroup rootView = (ViewGroup) mActivity
				.findViewById(android.R.id.content);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		final View helloView = inflater.inflate(R.layout.layout_hello, null);
		TextView tvHello = (TextView) helloView.findViewById(R.id.tv_hello);
		String strHello = mActivity.getString(R.string.textviewConectSuccess);
		tvHello.setText(strHello);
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
				// At the end of the animation the banner is hidden with GONE, but it stays in the
				// view tree.
				helloView.setVisibility(View.GONE);
			}
		});
		helloView.startAnimation(animation);
		rootView.addView(helloView);
	}

	/**
	 * Set true by the constructor and false by either Skip path.
	 */
	public static boolean isShowing = false;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution, the Play services error dialog is shown with request code 0, and
		// nothing is stored for resolveSignInError to use.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					mActivity, 0).show();
			return;
		}
		if (!mIntentInProgress) {
			// store mConnectionResult
			mConnectionResult = result;
			if (signedInUser) {
				resolveSignInError();
			}
		}
	}

	/**
	 * A successful connect runs the Google login once the user tapped Google, including the
	 * reconnects after the default account is cleared. A default account left by an earlier
	 * session links nothing by itself.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		// We've resolved any connection errors. mGoogleApiClient can be used to
		// access Google APIs on behalf of the user.
		if (signedInUser)
			getTokenAndLoginGoogle();
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects at once; the outcome arrives again in onConnected or onConnectionFailed.
		mGoogleApiClient.connect();
	}

	/**
	 * Starts the stored resolution screen, or connects when no failure has been recorded yet. The
	 * hasResolution branch holds for every stored result, since only resolvable failures are
	 * stored.
	 */
	private void resolveSignInError() {
		// no failure recorded yet: connect, and its answer goes on from there
		if (mConnectionResult == null)
			mGoogleApiClient.connect();
		else if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(mActivity,
						RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// The intent was canceled before it was sent. Return to the
				// default
				// state and attempt to connect to get an updated
				// ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	private void getTokenAndLoginGoogle() {
		// The account name is read on the calling thread, before the worker starts, and captured
		// for the token request and the encoded email_big4 field.
		final String email = Plus.AccountApi.getAccountName(mGoogleApiClient);

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// GoogleAuthUtil.getToken blocks, so it runs on this worker thread; an empty
					// token ends the attempt without any message.
					final String tokenGoogle = GoogleAuthUtil.getToken(
							mActivity, email, mScope);
					// The token is saved first and then read back inside the UI runnable to build
					// the form, so the save must happen before the post.
					if (!tokenGoogle.equals("")) {

						Utils.saveGoogleToken(mActivity, tokenGoogle);

						mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Unlike the form built in vVerifyGoogleLogin, this one also sends
								// the account email, encoded with Uri.encode.
								String dataString = "app_id="
										+ Utils.getAppId(mActivity)
										+ "&access_token_big4="
										+ Utils.getGoogleToken(mActivity)
										+ "&type=3&merge_account=1"
										+ "&email_big4="
										+ Uri.encode(email);
								vLoginConnector("google", API2.loginBig4,
										dataString);
							}
						});
					}

				} catch (final UserRecoverableAuthException e) {
					// the user grants the scope; the client connects again on RC_SIGN_IN
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The client is disconnected before the consent screen opens.
							mGoogleApiClient.disconnect();
							mActivity.startActivityForResult(e.getIntent(), RC_SIGN_IN);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
					// Strange error, we couldn't retrieve the token, probably
					// a network error or similar
				} catch (GoogleAuthException e) {
					// The call is not ever expected to succeed
					// assuming you have already verified that
					// Google Play services is installed.
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

}
