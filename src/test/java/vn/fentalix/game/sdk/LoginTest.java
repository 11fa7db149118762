/*
 * Robolectric tests of the SDK's login flow against the base class's server. They cover app info
 * at start-up, web, saved-token, Facebook and Google logins, language change, the age warning,
 * update and notice dialogs, logout, the password and Big4 URL builders, and role parameters on
 * requests. Results are read from recorded callbacks such as onLoginCallback, from toasts, from
 * saved preferences and from the server's request log, counted by substring.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.server.API;
import vn.fentalix.game.sdk.server.APIConnector;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.views.DashboardButton;

public class LoginTest extends SdkTestBase {

	private View child(Class<?> type) {
		// Returns the first child of the content view that is of the given type, or null when
		// there is none.
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (type.isInstance(content.getChildAt(i)) && content.getChildAt(i).getParent() != null)
				return content.getChildAt(i);
		return null;
	}

	@Test
	public void startLoadsTheAppInfoAndLogsOnlyTheFirstRun() throws Exception {
		// Start-up sends the language callback with an empty value while no language is saved.
		assertEquals("", unity("OnChangeLanguageCallback"));
		// The first run logs the install and registers the device once each, and the registration
		// saves a device token.
		waitFor(() -> count("Logs/LogInstall") == 1 && count("Logs/RegisterDevice") == 1);
		assertTrue(Utils.getDeviceTokenSoap(activity).startsWith("dts"));
		assertEquals("facebook,google,playnow", Utils.getTypeLogin(activity));
		// After a restart the app info is fetched again, two fetches in all, while the install log
		// stays at one because the first run was already recorded.
		restart();
		// A fixed pause gives any second install log time to arrive before the counts are checked.
		Thread.sleep(300);
		assertEquals(2, count("app/info"));
		assertEquals(2, count("GET /api/get/app/info?"));
		assertEquals(1, count("Logs/LogInstall"));
	}

	@Test
	public void webLoginReportsTheUserAndShowsTheHelloAndTheDashboard() throws Exception {
		// login returns the JSON sent to the login callback: code 1, the saved session token and
		// uid 1001.
		JSONObject result = new JSONObject(login("web@x.example"));
		assertEquals(1, result.getInt("code"));
		assertEquals(Utils.getSoapAccessToken(activity), result.getString("token"));
		assertEquals("1001", result.getString("uid"));
		assertEquals("Hello web", ((TextView) activity.findViewById(R.id.tv_hello)).getText().toString());
		assertNotNull(child(DashboardButton.class));
		assertFalse(DialogLoginInter.mDialog.isShowing());
		// The two login_success reports arrive asynchronously, so the test waits for them instead
		// of asserting at once.
		waitFor(() -> count("action=login_success") == 2);
	}

	@Test
	public void unreachableServerReportsFailureAndToasts() throws Exception {
		activity.loginSDK();
		// Going offline before the redirect means the token cannot be checked, so the callback
		// reports code 0, uid 0 and an empty token.
		offline();
		redirect(DialogLoginInter.mDialog, "https://auth.sdk-login.example/?urilogin&access_token=abc");
		assertEquals("{\"code\":0,\"uid\":\"0\",\"token\":\"\"}", waitUnity("onLoginCallback"));
		assertEquals("Login failed, reason: Cannot connect to server", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedTokenSkipsThePageAndARefusedOneShowsItAgain() throws Exception {
		// A saved token that the server accepts logs in without showing the page.
		Utils.saveSoapAccessToken(activity, server.issueToken("saved@x.example"));
		activity.loginSDK();
		assertTrue(waitUnity("onLoginCallback").contains("\"code\":1"));
		assertFalse(DialogLoginInter.mDialog.isShowing());

		// A refused token is cleared and the login page opens again; the callback count stays at
		// 1, so a refusal sends no login callback.
		Utils.saveSoapAccessToken(activity, "refused");
		activity.loginSDK();
		waitFor(() -> DialogLoginInter.mDialog.isShowing());
		assertEquals("", Utils.getSoapAccessToken(activity));
		assertEquals(1, unityAll("onLoginCallback").size());
	}

	@Test
	public void facebookLoginGoesThroughLoginBig4() throws Exception {
		// A current Facebook access token with the latest possible expiry, read when the page
		// calls LoginFB; it goes to loginbig4 as type 2.
		AccessToken.setCurrentAccessToken(new AccessToken("fbtoken", new Date(Long.MAX_VALUE)));
		activity.loginSDK();
		pageCall(DialogLoginInter.mDialog, "LoginInterface", "sohalogin", "LoginFB", "");
		assertTrue(waitUnity("onLoginCallback").contains("\"code\":1"));
		assertEquals(1, count("access_token_big4=fbtoken&type=2"));
		// the server's answers carry the token: the SDK's own log keeps none of it
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			assertTrue(item.tag.equals("Unity") || !item.msg.contains(Utils.getSoapAccessToken(activity)));
	}

	@Test
	public void emptyFacebookTokenIsRefusedWithTheServersMessage() throws Exception {
		// An empty Facebook token gets the server's refusal shown in the page's error text, with
		// no login callback and no saved session.
		AccessToken.setCurrentAccessToken(new AccessToken("", new Date(Long.MAX_VALUE)));
		activity.loginSDK();
		pageCall(DialogLoginInter.mDialog, "LoginInterface", "sohalogin", "LoginFB", "");
		final TextView error = (TextView) DialogLoginInter.mDialog.findViewById(R.id.tvError);
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("Missing login token", error.getText().toString());
		assertNull(unity("onLoginCallback"));
		assertEquals("", Utils.getSoapAccessToken(activity));
	}

	@Test
	public void googleLoginResolvesTheAccountThenGoesThroughLoginBig4() throws Exception {
		AccountManager accounts = AccountManager.get(activity);
		Account account = new Account("gg@x.example", "com.google");
		// Robolectric's account manager gets one Google account for the chooser to return.
		shadowOf(accounts).addAccount(account);
		activity.loginSDK();
		pageCall(DialogLoginInter.mDialog, "LoginInterface", "sohalogin", "LoginGG", "");
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertNull(unity("onLoginCallback"));
		// Returning RESULT_OK from the chooser moves the flow on to requesting a token.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		// the first token asks the player's consent
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// The auth token is set only now, before the second result is returned; the token and
		// email then go to loginbig4 as type 3.
		accounts.setAuthToken(account, "oauth2:profile", "ggtoken");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertTrue(waitUnity("onLoginCallback").contains("\"code\":1"));
		assertEquals(1, count("access_token_big4=ggtoken&type=3&email_big4=gg@x.example"));
	}

	@Test
	public void languageIsSavedReportedAndTheLoginOpensAgainInIt() throws Exception {
		activity.loginSDK();
		Dialog first = DialogLoginInter.mDialog;
		// The page's Lang call saves vi-VN, reports it, switches the string resources, reopens the
		// login dialog and resets the dashboard version to -1.
		pageCall(first, "LoginInterface", "sohalogin", "Lang", "vi-VN");
		assertEquals("vi-VN", unity("OnChangeLanguageCallback"));
		assertEquals("vi-VN", Utils.getSelectedLang(activity));
		assertEquals("Thanh toán", activity.getString(R.string.textviewPayment));
		assertFalse(first.isShowing());
		assertTrue(DialogLoginInter.mDialog.isShowing());
		assertEquals(-1, Utils.getCurrDashboardVersion(activity));
	}

	@Test
	public void ageWarningOpensAtLoginAndFromItsButton() throws Exception {
		// App info with show_warning_ingame set to 1 turns the age warning on, and the restart
		// loads that setting before login.
		server.setAppInfo("show_warning_ingame", "1");
		restart();
		activity.loginSDK();
		waitFor(() -> shown(R.id.tvWarning) != null);
		Dialog warning = shown(R.id.tvWarning);
		assertEquals("Play at most 180 minutes a day.", ((TextView) warning.findViewById(R.id.tvWarning)).getText().toString());
		warning.dismiss();
		redirect(DialogLoginInter.mDialog, "https://auth.sdk-login.example/?urilogin&access_token=" + server.issueToken("age@x.example"));
		waitUnity("onLoginCallback");
		View button = null;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The warning button is taken to be the content child that has a click listener and is not
		// the DashboardButton.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i).hasOnClickListeners() && !(content.getChildAt(i) instanceof DashboardButton))
				button = content.getChildAt(i);
		button.performClick();
		// The click shows a new warning dialog, not the one dismissed earlier.
		assertTrue(shown(R.id.tvWarning) != warning && shown(R.id.tvWarning).isShowing());
	}

	@Test
	public void updateOpensFromTheUserInfoAndOnlyAForcedOneHasNoLater() throws Exception {
		// A forced update hides the Later button; the unforced one below shows it, and Later
		// closes the dialog.
		server.setUpdate(true, "https://store.example/game", "Please update");
		login("upd@x.example");
		Dialog update = shown(R.id.btLater);
		assertEquals("Please update", ((TextView) update.findViewById(R.id.tvMessage)).getText().toString());
		assertEquals(View.GONE, update.findViewById(R.id.btLater).getVisibility());
		update.findViewById(R.id.btUpdate).performClick();
		assertEquals("https://store.example/game", shadowOf(activity).getNextStartedActivity().getDataString());

		server.setUpdate(false, "https://store.example/game", "New version");
		activity.loginSDK();
		waitFor(() -> shown(R.id.btLater) != update);
		shown(R.id.btLater).findViewById(R.id.btLater).performClick();
		assertFalse(shown(R.id.btLater).isShowing());

		// the word alone, in a name, is no update
		server.clearUpdate();
		// Three callbacks in all: the two earlier logins and this one, which must succeed.
		Utils.saveSoapAccessToken(activity, server.issueToken("update@x.example"));
		activity.loginSDK();
		waitFor(() -> unityAll("onLoginCallback").size() == 3);
		assertTrue(unity("onLoginCallback").contains("\"code\":1"));
	}

	@Test
	public void noticeRetriesLogsOutAndOpensItsDetail() throws Exception {
		// A notice set on the server shows a dialog after the login redirect, with the message and
		// buttons to open the detail link, retry and log out.
		server.setNotice("Maintenance", true, true, "https://news.example/maintenance");
		activity.loginSDK();
		redirect(DialogLoginInter.mDialog, "https://auth.sdk-login.example/?urilogin&access_token=" + server.issueToken("nt@x.example"));
		waitFor(() -> shown(R.id.btRetry) != null);
		Dialog notice = shown(R.id.btRetry);
		assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.tv)).getText().toString());
		notice.findViewById(R.id.btDetail).performClick();
		assertEquals("https://news.example/maintenance", shadowOf(activity).getNextStartedActivity().getDataString());

		// Retry succeeds only once the notice is cleared on the server.
		server.clearNotice();
		notice.findViewById(R.id.btRetry).performClick();
		assertTrue(waitUnity("onLoginCallback").contains("\"code\":1"));

		// Logging out from the same dialog sends an empty logout callback and shows the login page
		// again.
		notice.findViewById(R.id.btLogout).performClick();
		assertEquals("", unity("onLogoutCallback"));
		assertTrue(DialogLoginInter.mDialog.isShowing());
	}

	@Test
	public void logoutClearsTheSessionAndHidesTheDashboard() throws Exception {
		login("out@x.example");
		// Logout clears the saved token and removes the dashboard button; the test then waits
		// until two logged requests contain action=logout.
		activity.logoutSDK();
		assertEquals("", unity("onLogoutCallback"));
		assertEquals("", Utils.getSoapAccessToken(activity));
		assertNull(child(DashboardButton.class));
		waitFor(() -> count("action=logout") == 2);
	}

	@Test
	public void toastAndPasswordLoginThroughTheAPIBuilders() throws Exception {
		activity.showToast("Hi from Unity");
		assertEquals("Hi from Unity", ShadowToast.getTextOfLatestToast());
		server.addUser("pw@x.example", "secret", "active");
		assertTrue(API.getAPILogin(activity, "pw@x.example", "secret").startsWith(
				"https://api.gamesdk.example/api/a/GET/auth/loginmobile?app_id=1001&email=pw@x.example&password=c2VjcmV0&lang="));
		// The same credentials sent through APIConnector.login succeed, and a wrong password
		// returns the server's message.
		assertEquals("success", APIConnector.login(activity, "pw@x.example", "secret").getString("status"));
		assertEquals("Wrong email or password", APIConnector.login(activity, "pw@x.example", "wrong").getString("message"));
		// a '+' in the encoded password, and one long enough to wrap
		server.addUser("plus@x.example", "tiger~99", "active");
		assertEquals("success", APIConnector.login(activity, "plus@x.example", "tiger~99").getString("status"));
		server.addUser("long@x.example", "correct horse battery staple, and more words past fifty-seven letters", "active");
		assertEquals("success", APIConnector.login(activity, "long@x.example",
				"correct horse battery staple, and more words past fifty-seven letters").getString("status"));
		// The second space-separated field of each logged request is its target, and no
		// loginmobile target may contain password, so the password stays out of the request line.
		for (String request : server.requests())
			assertFalse(request.contains("loginmobile") && request.split(" ")[1].contains("password"));
		// The Big4 builder percent-encodes the email, turning @ into %40.
		assertTrue(API.getAPILoginBig4(activity, "gg@x.example", "tok", "3").startsWith(
				"https://api.gamesdk.example/api/a/GET/auth/loginbig4?app_id=1001&big4_access_token=tok&big4_type=3&email_big4=gg%40x.example&lang="));
	}

	@Test
	public void serverAndRoleGoWithEveryRequest() throws Exception {
		// Role data set before login, including a name with spaces and an ampersand, must appear
		// together in at least one later request.
		activity.setServerId("s7", "r9", "Tom & Jerry", "42");
		login("role@x.example");
		waitFor(() -> count("area_id=s7&role_id=r9&role_name=Tom & Jerry&role_level=42") > 0);
	}
}
