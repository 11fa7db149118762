/*
 * Lists news items, each row with a title, a "type -  date" line, a description and an icon loaded
 * by PhotoDownloader. In landscape mode, even and odd positions alternate between showing a
 * vertical divider and showing padding. Views are cached in a Holder on each row's tag.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.model.NewModel;
import vn.fentalix.game.sdk.utils.PhotoDownloader;

public class ListNewApdapter extends BaseAdapter {

	Context mContext;
	List<NewModel> data;
	LayoutInflater inflater;
	/**
	 * A boxed Boolean that defaults to false. getView unboxes it, so setting it to null makes
	 * getView throw.
	 */
	Boolean isLandcape = false;

	public ListNewApdapter(Context context, List<NewModel> data) {
		this.mContext = context;
		this.data = data;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public Boolean getIsLandcape() {
		return isLandcape;
	}

	public void setIsLandcape(Boolean isLandcape) {
		this.isLandcape = isLandcape;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NewModel newItem = data.get(position);
		if (convertView == null) {
			Holder holder = new Holder();
			convertView = inflater.inflate(R.layout.row_new_item, parent, false);
			holder.tvPadding = (TextView) convertView.findViewById(R.id.tvPadding);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvVeticalDivider = (TextView) convertView.findViewById(R.id.tvVerticalDivider);

			holder.imAvatar = (ImageView) convertView.findViewById(R.id.imAvata);

			convertView.setTag(holder);

		}
		Holder holder = (Holder) convertView.getTag();
		holder.tvTitle.setText(newItem.getTitle());
		// Type "Event" and a date D produce "Event -  D", with two spaces after the dash.
		holder.tvTime.setText(newItem.getType() + " -  " + newItem.getCreatedDate());
		holder.tvDescription.setText(newItem.getDescription());

		// In landscape, positions 0 and 2 hide the padding and show the divider, and positions 1
		// and 3 do the reverse. When the flag is false, neither branch runs and both views keep
		// whatever state they had.
		if (position % 2 == 0 && isLandcape) {
			holder.tvPadding.setVisibility(View.GONE);
			holder.tvVeticalDivider.setVisibility(View.VISIBLE);

		} else if (isLandcape) {

			holder.tvPadding.setVisibility(View.VISIBLE);
			holder.tvVeticalDivider.setVisibility(View.GONE);

		}

		PhotoDownloader.vLoadPhotoCenterInside(mContext, newItem.getIconGame(), holder.imAvatar);

		return convertView;
	}

	class Holder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvDescription;
		TextView tvPadding;
		TextView tvVeticalDivider;
		ImageView imAvatar;
	}
}
