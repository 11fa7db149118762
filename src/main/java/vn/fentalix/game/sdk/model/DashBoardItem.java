/*
 * Reads one dashboard entry from a JSON object with optString and optInt, so a missing key becomes
 * an empty string or 0 rather than an error. Nested options are parsed by this same constructor.
 */
package vn.fentalix.game.sdk.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One dashboard entry from the server: a menu item or one of its options.
 */
public class DashBoardItem {
	private String mIcon;
	private String mTitle;
	private int mNotify;
	private String mType;
	private String mUrl;
	/**
	 * Never null: an entry without an options array keeps this empty list.
	 */
	private List<DashBoardItem> mOptions = new ArrayList<DashBoardItem>();

	public DashBoardItem(JSONObject jo) {
		mIcon = jo.optString("icon");
		mTitle = jo.optString("title");
		mNotify = jo.optInt("notify");
		mType = jo.optString("type");
		mUrl = jo.optString("url");
		JSONArray options = jo.optJSONArray("options");
		if (options != null) {
			for (int i = 0; i < options.length(); i++) {
				JSONObject option = options.optJSONObject(i);
				// Entries that are not objects are skipped, and options can nest to any depth.
				if (option != null)
					mOptions.add(new DashBoardItem(option));
			}
		}
	}

	public String getIcon() {
		return mIcon;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getNotify() {
		return mNotify;
	}

	public String getType() {
		return mType;
	}

	public String getUrl() {
		return mUrl;
	}

	public List<DashBoardItem> getOptions() {
		return mOptions;
	}
}
