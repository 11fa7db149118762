package vn.fentalix.game.sdk;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogLoginInter;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;

/**
 * Plays Unity's part: the game starts, logs in, sets its server, pays, shows a toast and logs
 * out, and each message that Unity gets is printed. Run alone: mvn -q test -Dtest=StartExample
 */
public class StartExample extends SdkTestBase {
	private int mPrinted;

	private void print(String step) {
		System.out.println("== " + step);
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(mPrinted, ShadowLog.getLogsForTag("Unity").size()))
			System.out.println("Unity got " + item.msg);
		mPrinted = ShadowLog.getLogsForTag("Unity").size();
	}

	@Test
	public void playUnity() throws Exception {
		print("start");
		activity.loginSDK();
		// the login page sends the player back with a token
		redirect(DialogLoginInter.mDialog, "https://auth.sdk-login.example/?urilogin&access_token=" + server.issueToken("player@x.example"));
		waitUnity("onLoginCallback");
		print("loginSDK");
		activity.setServerId("s1", "role1", "Hero", "10");
		activity.callPayment(true);
		// the player picks a package: no Google Play runs here, so the store can't start
		pageCall(DialogPaymentInter.mDialog, "PaymentInterface", "sohapay", "{\"package_id\":\"gem100\"}");
		waitFor(() -> server.lastOrderId() != null && ShadowToast.getLatestToast() != null);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		// the page's own payment then succeeds
		redirect(DialogPaymentInter.mDialog, "https://pay.gamesdk.example/uri_payment?status=success&trans_id="
				+ server.lastOrderId() + "&message=ok");
		waitFor(() -> unity("onPaymentCallback") != null);
		print("callPayment");
		activity.showToast("Hello from Unity");
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		activity.logoutSDK();
		print("logoutSDK");
	}
}
