/*
 * Fills dashboard option rows with a title and an icon that Picasso loads from the item's icon
 * path. Views are looked up once and kept in a Holder on the row's tag, so recycled rows skip
 * findViewById.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.DashBoardItem;

public class DashBoardOptionAdapter extends BaseAdapter {
	List<DashBoardItem> listOption;
	LayoutInflater inflater;
	Context mContext;

	public DashBoardOptionAdapter(Context context, List<DashBoardItem> data) {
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
		return this.listOption.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The item is read before inflation, so a position outside the list fails first.
		DashBoardItem data = listOption.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_dashboard_option_item, parent, false);
			Holder hoder = new Holder();
			hoder.imgAvatar = (ImageView) convertView.findViewById(R.id.imgAvartar);
			hoder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);

			convertView.setTag(hoder);

		}
		Holder hoder = (Holder) convertView.getTag();
		// Picasso drops any earlier request for the same ImageView, so a recycled row does not
		// later receive the previous item's icon.
		Picasso.with(mContext).load(data.getIcon()).into(hoder.imgAvatar);

		hoder.tvTitle.setText(data.getTitle());
		return convertView;
	}

	class Holder {
		ImageView imgAvatar;
		TextView tvTitle;
	}

}
