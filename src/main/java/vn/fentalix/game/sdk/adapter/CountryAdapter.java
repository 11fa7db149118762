/*
 * Backs a list of selectable languages. Each row shows a flag loaded by Picasso from
 * listPathImages, a name from listTextCountries and a check box. The two lists are read by the
 * same position. The selection is a string in currentLang, set in the constructor or by
 * updateSelectedLang and read by getView to decide which row is checked.
 */
package vn.fentalix.game.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.views.RoundedImageView;

public class CountryAdapter extends BaseAdapter {
	private CheckBox previousView;
	private String currentLang = "";
	private ArrayList<String> listPathImages;
	private ArrayList<String> listTextCountries;
	private Context mContext;
	private LayoutInflater inflater;

	public CountryAdapter(ArrayList<String> listImages, ArrayList<String> lsCountry, Context context,
			String currenstLang) {
		this.listPathImages = listImages;
		this.listTextCountries = lsCountry;
		this.mContext = context;
		this.currentLang = currenstLang;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from the image list, so the name list must be at least as long.
		return listPathImages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the language name at this position.
		return listTextCountries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Only stores the value; the check boxes change when the list next redraws its rows.
	 */
	public void updateSelectedLang(String lang){
        this.currentLang = lang;
        
    }

    protected String getSelectedLang(){
        return currentLang;
        
    }

	class ViewHolder {
		CheckBox ckb;
		TextView tvCountry;
		RoundedImageView ivFlag;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder is allocated on every call but is replaced by the tagged one when a row is
		// recycled.
		ViewHolder vHodler = new ViewHolder();
		if (convertView == null) {
			// A row inflated for the first time caches its views in the holder, which is stored as
			// the tag.
			convertView = inflater.inflate(R.layout.country_layout, parent, false);
			vHodler.tvCountry = (TextView) convertView.findViewById(R.id.tv_country_name);
			vHodler.ivFlag = (RoundedImageView) convertView.findViewById(R.id.flag);
			vHodler.ckb = (CheckBox) convertView.findViewById(R.id.ckb_lang);
			convertView.setTag(vHodler);
		} else {
			vHodler = (ViewHolder) convertView.getTag();
		}
		vHodler.tvCountry.setText(listTextCountries.get(position));
		// With fit and centerInside, Picasso scales the flag to the view's size without cropping
		// it.
		Picasso.with(mContext).load(listPathImages.get(position)).centerInside().fit().into(vHodler.ivFlag);

		// Both branches set the check box because recycled rows keep their earlier state. A row is
		// checked when its position, as text, equals the stored value. Otherwise the name
		// matches below may still check it.
		if(String.valueOf(position).equals(getSelectedLang())){
			vHodler.ckb.setChecked(true);
		}else{
			vHodler.ckb.setChecked(false);
			// If the stored value equals the vietnamese resource string, the row named with the
			// tiengviet string is checked; the tienganh value works the same way with english.
			if (getSelectedLang().equals(mContext.getString(R.string.vietnamese))) {
				if (listTextCountries.get(position).equals(mContext.getString(R.string.tiengviet))) {
					vHodler.ckb.setChecked(true);
				}
			}else if (getSelectedLang().equals(mContext.getString(R.string.tienganh))) {
				if (listTextCountries.get(position).equals(mContext.getString(R.string.english))) {
					vHodler.ckb.setChecked(true);
				}
			}
		}
		return convertView;
	}

}
