/*
 * Sends the SDK's HTTP requests and parses each reply into a JSONObject. get appends the caller's
 * data and then createDefaultParams to the URL, while post writes the same pair as a form body. In
 * both, the default string supplies its own leading '&' after the caller's data.
 * createDefaultParamsForDashBoard starts with '?' instead, so it can open a query on a bare URL.
 * Both request methods return null on any failure and disconnect whatever happens.
 */
package vn.fentalix.game.sdk.server;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;
import org.apache.http.NameValuePair;
import org.json.JSONObject;

import vn.fentalix.game.sdk.utils.AppUtils;
import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.Utils;

public class API2 {

    /**
     * These values are in milliseconds; get and post apply only TIMEOUT_CONNECTION, through
     * setConnectTimeout.
     */
    public static final int TIMEOUT_SOCKET = 15000;
    public static final int TIMEOUT_CONNECTION = 15000;
    public static String logPlayUser = "https://logs.gamesdk.example/api/post/Logs/LogPlayUser", registerDevice = "https://logs.gamesdk.example/api/post/Logs/RegisterDevice";
    public static String logInstall = "https://logs.gamesdk.example/api/post/Logs/LogInstall";
    public static String info = "https://auth.gamesdk.example/api/get/app/info";
    public static String loginBig4 = "https://auth.gamesdk.example/api/post/auth/loginbig4";
    public static String userInfo = "https://auth.gamesdk.example/api/post/auth/userinfo";
    public static String getListNew = "https://auth.gamesdk.example/api/get/portal/NewsMobile";
    public static String payment = "https://pay.gamesdk.example";
    public static String dashboard = "https://auth.gamesdk.example/api/get/app/dashboard";

    /**
     * Makes a blocking request, so callers run it off the main thread. The URL becomes urlLink +
     * "?" + data + defaults: data "a=1" gives "...?a=1&lang=en-US&...", and empty data gives
     * "?&lang=...".
     */
    public static JSONObject get(Context context, String urlLink, String data) {
        JSONObject object = null;
        HttpURLConnection conn = null;
        try {
            urlLink += "?";
            urlLink += data;
            urlLink += createDefaultParams(context);

            // Trims whitespace left at either end of the assembled string before the URL is
            // parsed.
            urlLink = urlLink.trim();
            URL url = new URL(urlLink);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            // HttpURLConnection throws an IOException here for error statuses such as 404 or 500,
            // which ends in the catch block and a null result.
            String response = IOUtils.toString(conn.getInputStream());
            // the query carries the access token and the answer may carry tokens: neither is logged
            Logger.e("GET API = " + url.getHost() + url.getPath());
            Logger.e("GET RESPONSE length = " + response.length());
            // A reply that is not a JSON object throws JSONException, which is caught like any
            // other failure.
            object = new JSONObject(response);

        } catch (Exception e) {
            // Every exception is swallowed, so callers can only detect failure by the null return.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            if (conn != null)
                conn.disconnect();
        }
        return object;
    }

    /**
     * data is the form body and should already be form-encoded, like "k=v&k2=v2"; the default
     * parameters are joined after it.
     */
    public static JSONObject post(Context context, String urlLink, String data) {
        JSONObject object = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlLink);

            conn = (HttpURLConnection) url.openConnection();
            // setDoOutput must be set before getOutputStream, or no request body can be written.
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = conn.getOutputStream();

            data += createDefaultParams(context);
            // The body is converted with the platform default charset, while the header declares
            // UTF-8.
            os.write(data.getBytes());
            os.close();

            String response = IOUtils.toString(conn.getInputStream());
            // as in get: the url may carry the access token and the answer tokens
            Logger.e("POST API = " + url.getHost() + url.getPath());
            Logger.e("POST RESPONSE length = " + response.length());
            object = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return object;
    }

    /**
     * Builds the same device and session parameters, but starting with '?' for a URL that has no
     * query yet. device_id here comes from Utils.getDeviceId, whereas createDefaultParams uses
     * Utils.getADVERT_ID.
     */
    public static String createDefaultParamsForDashBoard(Context context) {
        String data;
        // An empty selected language falls back to en-US; a selected language is inserted without
        // encoding.
        if (Utils.getSelectedLang(context).equals("")) {
            data = "?lang=en-US&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s";

        } else {
            data = "?lang=" + Utils.getSelectedLang(context) + "&device_token_soap=%s&device_id=" +
                    "%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=" +
                    "%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s" +
                    "&bundle_id=%s";

        }
        // each value is encoded, so a space, '&' or '=' in it stays inside its parameter
        String params = String.format(data, Uri.encode(Utils.getDeviceTokenSoap(context)), Uri.encode(Utils.getDeviceId(context)),
                Uri.encode(Build.BRAND), Uri.encode(Build.VERSION.RELEASE), Uri.encode(Utils.getAreaId(context)), Uri.encode(Utils.getRoleId(context)),
                Uri.encode(Utils.getRoleName(context)), Uri.encode(Utils.getRoleLevel(context)), Uri.encode(AppUtils.getAppversionName(context)),
                Uri.encode(Utils.getSdkVersion(context)), Uri.encode(Utils.getClientName(context)),
                Uri.encode(Utils.getSoapAccessToken(context)), Uri.encode(AppUtils.getAppPackage(context)));
        return params;

    }

    /**
     * Builds the shared parameter string with a leading '&', so it can follow existing query or
     * body data. The thirteen values fill the placeholders in template order.
     */
    public static String createDefaultParams(Context context) {
        String data;
        if (Utils.getSelectedLang(context).equals("")) {
            data = "&lang=en-US&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=" +
                    "%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&" +
                    "access_token=%s&bundle_id=%s";

        } else {
            data = "&lang=" + Utils.getSelectedLang(context) + "&device_token_soap=%s&device_id=" +
                    "%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=" +
                    "%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s" +
                    "&bundle_id=%s&&" +
                    "access_token_soap=";

        }
        // each value is encoded, so a space, '&' or '=' in it stays inside its parameter
        String params = String.format(data, Uri.encode(Utils.getDeviceTokenSoap(context)), Uri.encode(Utils.getADVERT_ID(context)),
                Uri.encode(Build.BRAND), Uri.encode(Build.VERSION.RELEASE), Uri.encode(Utils.getAreaId(context)), Uri.encode(Utils.getRoleId(context)),
                Uri.encode(Utils.getRoleName(context)), Uri.encode(Utils.getRoleLevel(context)), Uri.encode(AppUtils.getAppversionName(context)),
                Uri.encode(Utils.getSdkVersion(context)), Uri.encode(Utils.getClientName(context)),
                Uri.encode(Utils.getSoapAccessToken(context)), Uri.encode(AppUtils.getAppPackage(context)));
        return params;
    }

    /**
     * Returns a NameValuePair that hands back the captured name and value unchanged, nulls
     * included.
     */
    public static NameValuePair getParam(final String name, final String value) {
        NameValuePair data = new NameValuePair() {

            @Override
            public String getValue() {
                return value;
            }

            @Override
            public String getName() {
                return name;
            }
        };

        return data;
    }
}
