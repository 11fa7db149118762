/*
 * Wraps one private SharedPreferences file behind typed getters and setters, and reads values from
 * the application's manifest meta-data. String getters return an empty string for a missing key.
 * Booleans take a default for each key, and the dashboard version defaults to -1. Writes go
 * through apply, which updates memory at once and writes to disk in the background. Each getter
 * and its setter use the same key string, so renaming a key means changing both.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import vn.fentalix.game.sdk.server.API2;

// Saved session and settings (preferences "sp_sohagame") and the app's manifest values.
public class Utils {
	private static final String PREFS = "sp_sohagame";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		// A key that was never saved reads as an empty string, not null.
		return getPrefs(context).getString(key, "");
	}

	private static void vSaveString(Context context, String key, String value) {
		// apply changes the in-memory values before it returns, so a get right after sees the new
		// value while the disk write is still pending.
		getPrefs(context).edit().putString(key, value).apply();
	}

	private static boolean getBoolean(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	private static void vSaveBoolean(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).apply();
	}

	// aapt stores a number as an integer, so the value is read as an object
	private static String getMetaData(Context context, String name) {
		try {
			// Looks up this package's own ApplicationInfo with meta-data included; without
			// GET_META_DATA the metaData bundle would be null.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A manifest value such as 1001 comes back as an Integer, and String.valueOf turns it
			// into "1001"; a missing key or missing bundle falls through to the empty string.
			if (info.metaData != null && info.metaData.containsKey(name))
				return String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The empty string is also returned when the package lookup fails.
		return "";
	}

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static String getSelectedLang(Context context) {
		return getString(context, "lang");
	}

	public static void saveSelectedLang(Context context, String lang) {
		vSaveString(context, "lang", lang);
	}

	public static String getAppId(Context context) {
		return getMetaData(context, "app_id");
	}

	public static String getClientName(Context context) {
		return getMetaData(context, "dist_key");
	}

	public static String getAppIdFacebook(Context context) {
		return getMetaData(context, "com.facebook.sdk.ApplicationId");
	}

	public static String getSdkVersion(Context context) {
		// A fixed value; the context is not read.
		return "1.0";
	}

	public static String getDeviceId(Context context) {
		// ANDROID_ID from secure settings; a null result becomes an empty string.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	// no advertising service runs here, so the device id stands in
	public static String getADVERT_ID(Context context) {
		return getDeviceId(context);
	}

	public static String createDefaultSOAPParams(Context context) {
		// Only forwards to API2.createDefaultParams.
		return API2.createDefaultParams(context);
	}

	public static String getDeviceTokenSoap(Context context) {
		// The start-up login test expects the value saved under this key to begin with "dts".
		return getString(context, "device_token_soap");
	}

	public static void vSaveDeviceTokenSoap(Context context, String token) {
		vSaveString(context, "device_token_soap", token);
	}

	public static String getSoapAccessToken(Context context) {
		// The login tests treat an empty value here as a cleared session, after a logout or a
		// refused token.
		return getString(context, "access_token");
	}

	public static void saveSoapAccessToken(Context context, String token) {
		vSaveString(context, "access_token", token);
	}

	// written by MobiSdkInter.setUserConfig and cleared by DialogMergeAccount
	public static String getAreaId(Context context) {
		return getString(context, "areaid");
	}

	public static String getRoleId(Context context) {
		return getString(context, "roleid");
	}

	public static String getRoleName(Context context) {
		return getString(context, "rolename");
	}

	public static String getRoleLevel(Context context) {
		return getString(context, "rolelevel");
	}

	public static String getGoogleToken(Context context) {
		return getString(context, "google_token");
	}

	public static void saveGoogleToken(Context context, String token) {
		vSaveString(context, "google_token", token);
	}

	public static void saveIsLoginGoogle(Context context, boolean isGoogle) {
		vSaveBoolean(context, "is_login_google", isGoogle);
	}

	public static void saveLoginMode(Context context, String mode) {
		vSaveString(context, "login_mode", mode);
	}

	public static String getIconGame(Context context) {
		return getString(context, "icon_game");
	}

	public static void vSaveIconGame(Context context, String url) {
		vSaveString(context, "icon_game", url);
	}

	public static String getTypeLogin(Context context) {
		return getString(context, "type_login");
	}

	public static void vSaveTypeLogin(Context context, String types) {
		vSaveString(context, "type_login", types);
	}

	public static String getUserLevel(Context context) {
		return getString(context, "user_level");
	}

	public static void saveUserLevel(Context context, String level) {
		vSaveString(context, "user_level", level);
	}

	public static void saveUserId(Context context, String id) {
		vSaveString(context, "user_id", id);
	}

	public static void saveUserName(Context context, String name) {
		vSaveString(context, "user_name", name);
	}

	public static void saveUserEmail(Context context, String email) {
		vSaveString(context, "user_email", email);
	}

	public static void saveUserAvatar(Context context, String avatar) {
		vSaveString(context, "user_avatar", avatar);
	}

	public static boolean isClearCache(Context context) {
		// All three flags in this group default to false until they are saved.
		return getBoolean(context, "clear_cache", false);
	}

	public static void vSaveClearCache(Context context, boolean clear) {
		vSaveBoolean(context, "clear_cache", clear);
	}

	public static boolean isUpdateWebview(Context context) {
		return getBoolean(context, "update_webview", false);
	}

	public static void vSaveUpdateWebview(Context context, boolean update) {
		vSaveBoolean(context, "update_webview", update);
	}

	public static boolean isEnableWarningAge(Context context) {
		return getBoolean(context, "warning_age", false);
	}

	public static void vSaveWarningAge(Context context, boolean enable) {
		vSaveBoolean(context, "warning_age", enable);
	}

	// the warning's image and text, and whether it is on
	public static void vSaveWarningInfo(Context context, String image, String message, boolean enable) {
		// One editor and one apply, so the image, message and flag are committed as a single
		// change; the flag uses the same key that isEnableWarningAge reads.
		getPrefs(context).edit().putString("warning_image", image).putString("warning_message", message)
				.putBoolean("warning_age", enable).apply();
	}

	public static String getWarningImage(Context context) {
		return getString(context, "warning_image");
	}

	public static String getWarningMessage(Context context) {
		return getString(context, "warning_message");
	}

	// -1 makes the next dashboard load its items again
	public static int getCurrDashboardVersion(Context context) {
		// A fresh install also reads -1, because -1 is the default.
		return getPrefs(context).getInt("dashboard_version", -1);
	}

	public static void vSaveCurrDashboardVersion(Context context, int version) {
		// The dashboard tests expect 1 after a dashboard load, and -1 after a language change or
		// an MQTT message.
		getPrefs(context).edit().putInt("dashboard_version", version).apply();
	}

	public static boolean isFirstRun(Context context) {
		// Defaults to true, so only a vSaveFirstRun call turns it false; nothing in this class
		// sets it back to true.
		return getBoolean(context, "first_run", true);
	}

	public static void vSaveFirstRun(Context context) {
		vSaveBoolean(context, "first_run", false);
	}
}
