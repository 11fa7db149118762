/*
 * Drives the SDK's payment flow end to end under Robolectric, using the stub server, the Unity log
 * and the page helpers from SdkTestBase. Each test logs in, opens the payment dialog and plays the
 * page's part, either by calling the dialog's JavaScript interface or by feeding its WebView a
 * redirect. Store purchases go through the Store binder registered for the Play billing component,
 * and their results come back through onActivityResult with request code 1001. Outcomes are read
 * from the Unity messages, the server's order state, toasts, dialogs and the failed-payments
 * database. The static mDialog fields are read after each step, so the steps must run in the order
 * written.
 */
package vn.fentalix.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;

public class PaymentTest extends SdkTestBase {

	/** Google Play's billing service as the test hands it in: every purchase may start. */
	static class Store extends IInAppBillingService.Stub {
		/**
		 * Holds the SKU of the latest buy request, so a test can check which package reached the
		 * store.
		 */
		String mSku;

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
			mSku = sku;
			Bundle bundle = new Bundle();
			// The pending intent only has to exist: the SDK starts it for a result, and the test
			// answers through callOnActivityResult instead of a real screen.
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
					new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}
	}

	private Store mStore = new Store();

	private void buy(String sku) throws Exception {
		// Binding to the Play billing component must return mStore before payment starts, else the
		// SDK finds no store (as in withNoStoreNoPurchaseStarts).
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "Billing"), mStore);
		login("pay@x.example");
		activity.callPayment(false);
		// The page's choice arrives as a JSON string naming the package, which leads the SDK to
		// create an order on the server and ask the store for a buy intent.
		pageCall(DialogPaymentInter.mDialog, "PaymentInterface", "sohapay", "{\"package_id\":\"" + sku + "\"}");
		waitFor(() -> shadowOf(activity).getLastIntentSenderRequest() != null);
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}

	private void purchased(String orderId, String signature) {
		// The developer payload carries the server's order id, and the stub server rejects the
		// check unless it equals trans_id and the signature is non-empty.
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"GPA.1\",\"productId\":\"gem100\","
				+ "\"developerPayload\":\"" + orderId + "\"}").putExtra("INAPP_DATA_SIGNATURE", signature);
		shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, data);
	}

	@Test
	public void chosenPackageIsBoughtVerifiedAndReported() throws Exception {
		buy("gem100");
		assertEquals("gem100", mStore.mSku);
		String order = server.lastOrderId();
		purchased(order, "sig");
		waitFor(() -> unityAll("onPaymentCallback").size() == 2);
		// The server is new for each test, so the first order is ORD1 and the messages read 1|ORD1
		// then 2|0.
		assertEquals(Arrays.asList("1|" + order, "2|0"), unityAll("onPaymentCallback"));
		assertTrue(server.isPaid(order));
		assertFalse(DialogPaymentInter.mDialog.isShowing());
	}

	@Test
	public void refusedPurchaseIsKeptAndRetriedFromTheFailedList() throws Exception {
		buy("gem100");
		String order = server.lastOrderId();
		// offline() returns the working port so it can be restored below; until then verification
		// cannot reach the server.
		String port = offline();
		purchased(order, "sig");
		// A purchase whose check failed is kept and listed in the failed-payments dialog, and
		// nothing reaches Unity.
		waitFor(() -> DialogPaymentFailed.mDialog != null && DialogPaymentFailed.mDialog.isShowing());
		ListView list = (ListView) DialogPaymentFailed.mDialog.findViewById(R.id.lv);
		assertEquals(1, list.getAdapter().getCount());
		assertNull(unity("onPaymentCallback"));

		System.setProperty("stub.server.port", port);
		// Clicking the row retries the stored purchase against the restored server; on success the
		// entry leaves the database.
		list.getAdapter().getView(0, null, list).findViewById(R.id.rl).performClick();
		waitFor(() -> unity("onPaymentCallback") != null);
		assertEquals("1|" + order, unityAll("onPaymentCallback").get(0));
		assertFalse(DialogPaymentFailed.mDialog.isShowing());
		assertEquals(0, new PaymentFailedDB(activity).vGet().getCount());
	}

	@Test
	public void withNoStoreNoPurchaseStarts() throws Exception {
		// No billing binder is registered here, so the SDK shows its retry toast and starts no
		// purchase.
		login("nostore@x.example");
		activity.callPayment(false);
		pageCall(DialogPaymentInter.mDialog, "PaymentInterface", "sohapay", "{\"package_id\":\"gem100\"}");
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.toastErrorTryAgain), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void pageRedirectReportsSuccessOrShowsItsMessageAndClosingReportsDismiss() throws Exception {
		login("page@x.example");
		activity.callPayment(true);
		// A failed status shows the page's decoded message as a toast and sends nothing to Unity.
		redirect(DialogPaymentInter.mDialog, "https://pay.gamesdk.example/uri_payment?status=failed&message=Card%20refused");
		assertEquals("Card refused", ShadowToast.getTextOfLatestToast());
		assertNull(unity("onPaymentCallback"));
		redirect(DialogPaymentInter.mDialog, "https://pay.gamesdk.example/uri_payment?status=success&trans_id=T5&message=ok");
		waitFor(() -> unityAll("onPaymentCallback").size() == 2);
		assertEquals(Arrays.asList("1|T5", "2|0"), unityAll("onPaymentCallback"));

		activity.callPayment(false);
		// Closing a reopened dialog with its close button adds 2|0 as the third message.
		DialogPaymentInter.mDialog.findViewById(R.id.imgClose).performClick();
		waitFor(() -> unityAll("onPaymentCallback").size() == 3);
		assertEquals("2|0", unity("onPaymentCallback"));
	}

	@Test
	public void guestIsOfferedTheAccountLinkFromThePaymentPage() throws Exception {
		// The play_now level makes this user a guest, for whom the page's call opens the link
		// dialog instead of a purchase.
		server.addUser("guest@x.example", "pw", "play_now");
		login("guest@x.example");
		activity.callPayment(false);
		pageCall(DialogPaymentInter.mDialog, "PaymentInterface", "sohapay", "undefined");
		Dialog link = ShadowDialog.getLatestDialog();
		assertTrue(link.isShowing() && link.findViewById(R.id.btFacebook) != null);
		// The Facebook stub logs in with whatever current token is set, so linkfb becomes
		// access_token_big4.
		AccessToken.setCurrentAccessToken(new AccessToken("linkfb", new Date(Long.MAX_VALUE)));
		link.findViewById(R.id.btFacebook).performClick();
		waitFor(() -> unityAll("onLoginCallback").size() == 2);
		assertEquals(1, count("access_token_big4=linkfb&type=2&merge_account=1"));
	}

	@Test
	public void googleLinksOnlyWhenTappedAndAfterTheConsent() throws Exception {
		server.addUser("update@x.example", "pw", "play_now");
		login("update@x.example");
		AccountManager accounts = AccountManager.get(activity);
		Account account = new Account("gg@x.example", "com.google");
		shadowOf(accounts).addAccount(account);
		// an account chosen in an earlier session: the client connects at once
		GoogleApiClient.sSignInResolved = true;
		activity.callPayment(false);
		pageCall(DialogPaymentInter.mDialog, "PaymentInterface", "sohapay", "undefined");
		Dialog link = ShadowDialog.getLatestDialog();
		// Gives any automatic connect time to answer; before the tap no screen may start for a
		// result and no link request may be sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).peekNextStartedActivityForResult());
		assertEquals(0, count("merge_account=1"));

		link.findViewById(R.id.btGoogle).performClick();
		// No token is stored for the scope yet, so the SDK's token request needs consent and
		// starts that screen for a result.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		// With the token now stored, the SDK's next token request after the consent result returns
		// ggtoken.
		accounts.setAuthToken(account, "oauth2:profile", "ggtoken");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		waitFor(() -> unityAll("onLoginCallback").size() == 2);
		assertTrue(unity("onLoginCallback").contains("\"code\":1"));
		assertEquals(1, count("access_token_big4=ggtoken&type=3&merge_account=1&email_big4=gg@x.example"));
	}
}
