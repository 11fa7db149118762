package vn.fentalix.game.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.game.sdk.Unity.GameUnityActivity;
import com.google.android.gms.common.api.GoogleApiClient;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stub.server.SdkServer;
import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.views.DashboardButton;

/** Starts the servers' stand-in and the Unity activity, and plays the pages' part. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected SdkServer server;
	protected GameUnityActivity activity;

	@Before
	public void setUp() throws Exception {
		server = SdkServer.start();
		MobiSdkInter.isInitedInfo = false;
		DashboardButton.isUserCloseDasBoard = false;
		AccessToken.setCurrentAccessToken(null);
		GoogleApiClient.sSignInResolved = false;
		activity = Robolectric.buildActivity(GameUnityActivity.class).setup().get();
		waitFor(() -> MobiSdkInter.isInitedInfo);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the game again, as a new process would, loading the app info anew. */
	protected void restart() throws Exception {
		MobiSdkInter.isInitedInfo = false;
		activity = Robolectric.buildActivity(GameUnityActivity.class).setup().get();
		waitFor(() -> MobiSdkInter.isInitedInfo);
	}

	/** Sends the SDK's requests to a port where nothing answers. */
	public static String offline() {
		return System.setProperty("stub.server.port", "1");
	}

	public int count(String path) {
		int n = 0;
		for (String request : server.requests())
			n += request.contains(path) ? 1 : 0;
		return n;
	}

	/** Runs the main looper until the condition holds (threads answer in their own time). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}

	/** The last dialog shown that holds the view, or null. */
	public static Dialog shown(int id) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(id) != null)
				found = dialog;
		return found;
	}

	/** The messages Unity got under that name, in order. */
	public static List<String> unityAll(String name) {
		List<String> found = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			if (item.msg.startsWith("GameSDK." + name + ": "))
				found.add(item.msg.substring(name.length() + 10));
		return found;
	}

	/** The last message Unity got under that name, or null. */
	public static String unity(String name) {
		List<String> found = unityAll(name);
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	public static String waitUnity(final String name) throws Exception {
		waitFor(() -> unity(name) != null);
		return unity(name);
	}

	/** The page loads the url (Robolectric's WebView loads no page). */
	public static void redirect(Dialog dialog, String url) {
		WebView wv = (WebView) dialog.findViewById(R.id.wv);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
	}

	/** The page calls the dialog's JavaScript interface. */
	public static void pageCall(Dialog dialog, String name, String method, String... args) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Object js = shadowOf((WebView) dialog.findViewById(R.id.wv)).getJavascriptInterface(name);
		Method m = js.getClass().getMethod(method, args.length == 1 ? new Class<?>[] {String.class}
				: new Class<?>[] {String.class, String.class});
		m.setAccessible(true);
		m.invoke(js, (Object[]) args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in through the login page's redirect and waits for Unity's answer. */
	protected String login(String email) throws Exception {
		activity.loginSDK();
		redirect(DialogLoginInter.mDialog, "https://auth.sdk-login.example/?urilogin&access_token=" + server.issueToken(email));
		return waitUnity("onLoginCallback");
	}
}
