/*
 * Renders dashboard menu rows from a DashBoardItem list. Each row shows an icon loaded through
 * ImageLoaderUtil, a title and a notification badge, and the row at currentSelected gets a
 * highlighted background. Views are cached in a Holder on each row's tag. Changing the selection
 * only stores the index and takes effect on the next redraw.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.satilitemenu.ImageLoaderUtil;

public class DashBoardBaseOptionAdapter extends BaseAdapter {
	List<DashBoardItem> listOption;
	LayoutInflater inflater;
	Context mContext;
	/**
	 * An int field, so it defaults to 0 and the first row is highlighted until setCurrentSelected
	 * is called.
	 */
	int currentSelected;

	public DashBoardBaseOptionAdapter(Context context, List<DashBoardItem> data) {
		this.listOption = data;
		this.mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return listOption.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item is read before inflation, so a position outside the list fails before any view
		// work.
		DashBoardItem data = listOption.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_dashboard_menu_item, parent, false);
			Holder hoder = new Holder();
			hoder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvartar);
			hoder.lnRootOption = (LinearLayout) convertView.findViewById(R.id.lnRootItem);

			hoder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			hoder.tvNotify = (TextView) convertView.findViewById(R.id.tvNotify);

			// The holder is stored only for newly inflated rows; recycled rows already carry one,
			// which is read back below.
			convertView.setTag(hoder);

		}
		Holder hoder = (Holder) convertView.getTag();
		// Logs the icon URL at error level every time a row is bound.
		Log.e("icon url", "__" + data.getIcon());
		// The listener's callbacks are empty, so load start, failure and completion are ignored.
		ImageLoaderUtil.displayImage(data.getIcon(), hoder.imgAvatar, listener);

		hoder.tvTitle.setText(data.getTitle());

		// Both branches set the background because recycled rows keep the last color they had.
		if (currentSelected == position) {
			hoder.lnRootOption.setBackgroundColor(mContext.getResources()
					.getColor(R.color.dimGrey));
		} else {
			hoder.lnRootOption.setBackgroundColor(mContext.getResources()
					.getColor(R.color.transparent));
		}
		// A notify value of 3 shows "3". Zero or less hides the badge, which removes it from the
		// layout.
		if (data.getNotify() > 0) {
			hoder.tvNotify.setVisibility(View.VISIBLE);
			hoder.tvNotify.setText("" + data.getNotify());
		} else {
			hoder.tvNotify.setVisibility(View.GONE);
		}

		return convertView;
	}

	class Holder {
		ImageView imgAvatar;
		LinearLayout lnRootOption;

		TextView tvTitle;
		TextView tvNotify;
	}

	/**
	 * Handles all four loading events without doing anything.
	 */
	ImageLoadingListener listener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public int getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(int currentSelected) {
		// Stores the index only; the list must redraw before the highlight moves.
		this.currentSelected = currentSelected;
	}
}
