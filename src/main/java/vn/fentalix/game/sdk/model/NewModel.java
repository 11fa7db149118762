/*
 * Holds one news entry read from JSON with optString, so any missing field becomes an empty
 * string. DialogDashboard builds these for its news list.
 */
package vn.fentalix.game.sdk.model;

import org.json.JSONObject;

/**
 * One news row from the server.
 */
public class NewModel {
	private String mTitle;
	private String mType;
	private String mCreatedDate;
	private String mDescription;
	private String mIconGame;

	public NewModel(JSONObject jo) {
		mTitle = jo.optString("title");
		mType = jo.optString("type");
		// Kept as the server's text; no date parsing happens here.
		mCreatedDate = jo.optString("created_date");
		mDescription = jo.optString("description");
		mIconGame = jo.optString("icon_game");
	}

	public String getTitle() {
		return mTitle;
	}

	public String getType() {
		return mType;
	}

	public String getCreatedDate() {
		return mCreatedDate;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getIconGame() {
		return mIconGame;
	}
}
