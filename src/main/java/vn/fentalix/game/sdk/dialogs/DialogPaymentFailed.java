/*
 * Shows a cancelable full-screen dialog that lists the rows read from PaymentFailedDB through a
 * PaymentFailedAdapter. vInitUI builds and shows the dialog, binds the list and close button, then
 * calls vInitData to fill the list. The static mDialog is replaced by each new instance, and
 * clicking close dismisses whichever dialog it currently holds.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapter;
import vn.fentalix.game.sdk.adapter.PaymentFailedAdapterItem;
import vn.fentalix.game.sdk.utils.AnimationUtils;
import vn.fentalix.game.sdk.utils.PaymentFailedDB;
import vn.fentalix.game.sdk.utils.ScreenUtils;

public class DialogPaymentFailed implements OnClickListener {

	private Activity mActivity;
	/**
	 * Static, so it is shared by all instances and points to the most recently created dialog.
	 */
	public static Dialog mDialog;
	private PaymentFailedAdapter adapter;
	private ListView lv;

	public DialogPaymentFailed(Activity activity)
	{
		mActivity = activity;
		vInitUI();
	}

	public void vInitUI()
	{
		mDialog= new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_payment_failed);
		mDialog.setCancelable(true);
		mDialog.show();

		TextView tvHeaderTitle = (TextView) mDialog.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(mActivity.getString(R.string.textviewRecharge));

		lv = (ListView) mDialog.findViewById(R.id.lv);
        // When the adapter has no items, tvEmpty is shown in place of the list.
        lv.setEmptyView(mDialog.findViewById(R.id.tvEmpty));

		mDialog.findViewById(R.id.imgClose).setOnClickListener(this);

        ScreenUtils.vSetPadding(mActivity, mDialog.findViewById(R.id.layoutParent), 0, 20);
        
		// This must run after lv is assigned, because vInitData sets the adapter on it.
		vInitData();

	}


	private void vInitData()
	{

		adapter = new PaymentFailedAdapter(mActivity);

		PaymentFailedDB db = new PaymentFailedDB(mActivity);
		Cursor dbCursor = db.vGet();
		if (dbCursor.getCount() > 0)
		{
			// noOfRows caps the loop at getCount iterations. For example, with 3 rows, three items
			// are added and the loop ends when isAfterLast turns true.
			int noOfRows=0;if (dbCursor != null) {dbCursor.moveToFirst();}
			while (dbCursor.isAfterLast() == false)
			{
				if (noOfRows < dbCursor.getCount())
				{
					noOfRows+=1;
					// Columns 0 to 4 of each row map, in order, to the item's five constructor
					// arguments.
					PaymentFailedAdapterItem item = new PaymentFailedAdapterItem(
							dbCursor.getString(0),
							dbCursor.getString(1),
							dbCursor.getString(2),
							dbCursor.getString(3),
							dbCursor.getString(4)
							);
					adapter.add(item);
					dbCursor.moveToNext();
				}
				else break;
			}
		}
		// The cursor and the database are closed even when no rows exist, since both closes sit
		// outside the count check.
		dbCursor.close();
		db.close();

		adapter.notifyDataSetChanged();
		lv.setAdapter(adapter);

	}


	@Override
	public void onClick(View v) {
		AnimationUtils.vAnimationClick(v);
		if (v.getId() == R.id.imgClose) {
			mDialog.dismiss();
		}
	}


}
