/*
 * Shows a full-screen dashboard with a menu on the left and, on the right, content that depends on
 * the type of the chosen item. The items are fetched on a background thread into a static list
 * shared by later dashboards, and that list is reused until it is null or the saved version is -1.
 * MQTT messages and language changes set that version. Choosing an item clears the right list and
 * fills it with links, news loaded from the server, or the two languages. Picking a language saves
 * it, tells Unity and closes the dialog.
 */
package vn.fentalix.game.sdk.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.game.sdk.Unity.SDKUnityBridge;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.MobiSdkApplication;
import vn.fentalix.game.sdk.R;
import vn.fentalix.game.sdk.adapter.CountryAdapter;
import vn.fentalix.game.sdk.adapter.DashBoardBaseOptionAdapter;
import vn.fentalix.game.sdk.adapter.DashBoardOptionAdapter;
import vn.fentalix.game.sdk.adapter.ListNewApdapter;
import vn.fentalix.game.sdk.model.DashBoardItem;
import vn.fentalix.game.sdk.model.NewModel;
import vn.fentalix.game.sdk.server.API2;
import vn.fentalix.game.sdk.utils.DialogUtils;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.ToastUtils;
import vn.fentalix.game.sdk.utils.Utils;

/**
 * Dashboard: the server's items as a menu on the left, the chosen item's options, news or
 * languages on the right. The items are kept for later dashboards until the saved version is -1.
 */
public class DialogDashboard {

	/**
	 * The index order matches the flag and name rows built in vShowLanguages, so a row position
	 * maps straight to a code: 0 is English, 1 is Vietnamese.
	 */
	private static final String[] LANG_CODES = { "en-US", "vi-VN" };

	/**
	 * Static, so it outlives each dialog and is shared by all of them. It is replaced as a whole
	 * after each successful load.
	 */
	private static List<DashBoardItem> mItems;

	private Activity mActivity;
	private Dialog mDialog;
	private ListView mLvMenu;
	private ListView mLvContent;
	private DashBoardBaseOptionAdapter mMenuAdapter;

	public DialogDashboard(Activity activity) {
		mActivity = activity;
		MobiSdkApplication.getInstance().trackScreenView("dashboard");
		vInitUI();
		// Items are also reloaded when the saved version is -1, as after vChangeLanguage. The UI
		// is built first so the lists exist when the items arrive.
		if (mItems == null || Utils.getCurrDashboardVersion(mActivity) == -1)
			vLoadItems();
		else
			vShowItems();
	}

	private void vInitUI() {
		mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mDialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnim;
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_dashboard);
		mLvMenu = (ListView) mDialog.findViewById(R.id.lvMenu);
		mLvContent = (ListView) mDialog.findViewById(R.id.lvContent);
		mDialog.findViewById(R.id.ivClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		mDialog.show();
	}

	private void vLoadItems() {
		// Not cancelable, so the user waits for either the reply or the error.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jo = API2.post(mActivity,
						API2.dashboard + API2.createDefaultParamsForDashBoard(mActivity),
						"app_id=" + Utils.getAppId(mActivity));
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						// A null reply, a status other than "success" or a missing data object all
						// count as a server error: a toast is shown and the dialog closes.
						JSONObject data = jo == null || !"success".equals(jo.optString("status"))
								? null : jo.optJSONObject("data");
						if (data == null) {
							ToastUtils.vToastErrorServer(mActivity);
							mDialog.dismiss();
							return;
						}
						List<DashBoardItem> items = new ArrayList<DashBoardItem>();
						JSONArray ja = data.optJSONArray("items");
						// A missing items array gives an empty list, and entries that are not
						// objects are skipped.
						for (int i = 0; ja != null && i < ja.length(); i++) {
							if (ja.optJSONObject(i) != null)
								items.add(new DashBoardItem(ja.optJSONObject(i)));
						}
						// Assigned before the version is saved, so a later dashboard reuses this
						// list instead of fetching it again.
						mItems = items;
						Utils.vSaveCurrDashboardVersion(mActivity, data.optInt("version"));
						vShowItems();
					}
				});
			}
		}).start();
	}

	private void vShowItems() {
		mMenuAdapter = new DashBoardBaseOptionAdapter(mActivity, mItems);
		mLvMenu.setAdapter(mMenuAdapter);
		mLvMenu.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vSelect(position);
			}
		});
		// An empty list shows an empty menu and selects nothing, so vSelect never indexes past the
		// end.
		if (!mItems.isEmpty())
			vSelect(0);
	}

	private void vSelect(int position) {
		mMenuAdapter.setCurrentSelected(position);
		mMenuAdapter.notifyDataSetChanged();
		// The old content and its click handler are removed first. An unknown type then leaves the
		// right side empty, and a tap cannot reach a stale list.
		mLvContent.setOnItemClickListener(null);
		mLvContent.setAdapter(null);
		DashBoardItem item = mItems.get(position);
		if ("option".equals(item.getType()))
			vShowOptions(item.getOptions());
		else if ("news".equals(item.getType()))
			vLoadNews(position);
		else if ("lang".equals(item.getType()))
			vShowLanguages();
	}

	private void vShowOptions(final List<DashBoardItem> options) {
		mLvContent.setAdapter(new DashBoardOptionAdapter(mActivity, options));
		mLvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row with no url does nothing when tapped.
				String url = options.get(position).getUrl();
				if (!TextUtils.isStringNull(url))
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}

	private void vLoadNews(final int position) {
		// Cancelable, unlike the item load.
		DialogUtils.vDialogLoadingShowProcessing(mActivity, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jo = API2.post(mActivity, API2.getListNew,
						"app_id=" + Utils.getAppId(mActivity));
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtils.vDialogLoadingDismiss();
						// another menu item was chosen meanwhile
						if (mMenuAdapter.getCurrentSelected() != position || !mDialog.isShowing())
							return;
						// Here data must be an array, not an object. Any other shape shows the
						// server error toast but leaves the dialog open.
						JSONArray ja = jo == null || !"success".equals(jo.optString("status"))
								? null : jo.optJSONArray("data");
						if (ja == null) {
							ToastUtils.vToastErrorServer(mActivity);
							return;
						}
						List<NewModel> news = new ArrayList<NewModel>();
						for (int i = 0; i < ja.length(); i++) {
							if (ja.optJSONObject(i) != null)
								news.add(new NewModel(ja.optJSONObject(i)));
						}
						ListNewApdapter adapter = new ListNewApdapter(mActivity, news);
						// The adapter is told the orientation at load time. A later rotation does
						// not update it.
						adapter.setIsLandcape(mActivity.getResources().getConfiguration().orientation
								== Configuration.ORIENTATION_LANDSCAPE);
						mLvContent.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	private void vShowLanguages() {
		// Builds android.resource URIs from drawable ids so the adapter can take each flag as a
		// string.
		String res = "android.resource://" + mActivity.getPackageName() + "/";
		ArrayList<String> flags = new ArrayList<String>();
		flags.add(res + R.drawable.flag_en);
		flags.add(res + R.drawable.flag_vi);
		ArrayList<String> names = new ArrayList<String>();
		names.add(mActivity.getString(R.string.english));
		names.add(mActivity.getString(R.string.tiengviet));
		// the adapter checks the row named by the current language
		String current = mActivity.getString(Utils.getSelectedLang(mActivity).equals(LANG_CODES[1])
				? R.string.vietnamese : R.string.tienganh);
		CountryAdapter adapter = new CountryAdapter(flags, names, mActivity, current);
		mLvContent.setAdapter(adapter);
		mLvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				vChangeLanguage(LANG_CODES[position]);
			}
		});
	}

	private void vChangeLanguage(String code) {
		Utils.saveSelectedLang(mActivity, code);
		// Maps the full code to the short one DialogLoginInter uses: "vi-VN" gives "vi", and
		// anything else gives "en".
		DialogLoginInter.setLocale(code.equals(LANG_CODES[1]) ? "vi" : "en");
		// Unity receives the full code, for example "vi-VN".
		SDKUnityBridge.sendToUnity("OnChangeLanguageCallback", code);
		// the next dashboard reloads its items in the new language
		Utils.vSaveCurrDashboardVersion(mActivity, -1);
		mDialog.dismiss();
	}
}
