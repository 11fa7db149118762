/*
 * Lists purchases whose server check failed earlier and lets the user retry each one. Tapping a
 * row posts its receipt to the payment server on a background thread, then handles the reply on
 * the UI thread. On success the stored row is deleted, the order id goes to DialogPaymentInter's
 * static listener and both payment dialogs close. On a refusal the server's message is shown. A
 * null reply or a missing field shows a server-error toast.
 */
package vn.fentalix.game.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.dialogs.DialogPaymentFailed;
import vn.fentalix.game.sdk.dialogs.DialogPaymentInter;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.AlertUtils;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.JSONUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

public class PaymentFailedAdapter extends ArrayAdapter<PaymentFailedAdapterItem> {

	/**
	 * getCount and getItem read only this list. add is the only override that keeps it filled, so
	 * items must be added one at a time through add.
	 */
	private List<PaymentFailedAdapterItem> arrayList = new ArrayList<>();
	private Activity mActivity;
	
	public PaymentFailedAdapter(Activity activity) {
		// Resource 0 is passed because getView inflates its own row layout.
		super(activity, 0);	
		this.mActivity = activity;
	}
	
	@Override
	public void add(PaymentFailedAdapterItem object) {
		arrayList.add(object);
		super.add(object);
	}
	
	@Override
	public int getCount() {
		return this.arrayList.size();
	}
	
	@Override
	public PaymentFailedAdapterItem getItem(int index) {
		return this.arrayList.get(index);
	}
	
	@Override
	public View getView(int position, final View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is never reused, so no state carries
		// over between rows.
		View v = inflater.inflate(R.layout.row_payment_failed, parent, false);
		
		final TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		final TextView tvTime = (TextView) v.findViewById(R.id.tvTime);
		
		final PaymentFailedAdapterItem item = getItem(position);
		// The format string is filled with the item's order id.
		tvTitle.setText(String.format(mActivity.getString(R.string.textviewFormatPatmentFailed), item.devPayload));
		tvTime.setText(item.time);
		
		v.findViewById(R.id.rl).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The click handler captures this row's item, so each row retries its own
				// purchase.
				vVerifyGooglePay(item.DBRowId,item.devPayload,item.purchaseData,item.dataSignature);
			}
		});
		
		return v;
	}
	
	private void vVerifyGooglePay(final String dbId,final String developerPayload,final String purchaseData,final String dataSignature) {
		// The loading dialog opens before the thread starts and is dismissed first in every reply
		// case.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread. The form body carries the app id, platform "android",
				// the order id as trans_id and a receipt built from the purchase data and
				// signature.
				final JSONObject jsonObject = API2.post(mActivity, "https://pay.sdk.example/api/post/pay/Appstore","app_id="+Utils.getAppId(mActivity)+"&platform=android&trans_id="+developerPayload+"&receipt="+JSONUtils.getReceiptIAP(mActivity, purchaseData, dataSignature));
				// The reply is handled on the UI thread because it touches dialogs and the
				// database.
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						if (jsonObject != null) {
							try {
								// A reply without "status" throws JSONException and ends in the
								// server-error toast.
								if (jsonObject.getString("status").equals("success")) {
									
									// The stored row is deleted only after the server accepts the
									// purchase, so refused or failed retries stay listed.
									PaymentFailedDB db = new PaymentFailedDB(mActivity);
									db.vDelete(dbId);
									db.close();
									
									// These static fields must be set, which means both payment
									// dialogs must still be open when the reply arrives.
									DialogPaymentInter.mOnPaymentListener.onSuccessful(developerPayload);
									DialogPaymentInter.mDialog.dismiss();
									DialogPaymentFailed.mDialog.dismiss();
									
									Logger.e("final transId = " + developerPayload);
								} else {
									AlertUtils.vOpenAlert1Button(mActivity, jsonObject.getString("message"),
											new DialogInterface.OnClickListener() {
												// The button only closes the alert, and the purchase
												// stays in the list.
												public void onClick(DialogInterface dialog, int which) {
												}
											});
								}
							} catch (JSONException e) {
								ToastUtils.vToastErrorServer(mActivity);
								e.printStackTrace();
							}
						} else {
							// With no reply the row is kept, so the user can retry later.
							ToastUtils.vToastErrorServer(mActivity);
							Logger.e("reponse data = null, cannot verify payment");
						}
					}
				});
			}
		}).start();
	}
}
