package vn.fentalix.game.sdk.server;

import android.content.Context;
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

    public static JSONObject get(Context context, String urlLink, String data) {
        JSONObject object = null;
        try {
            urlLink += "?";
            urlLink += data;
            urlLink += createDefaultParams(context);

            urlLink = urlLink.trim();
            URL url = new URL(urlLink);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("GET");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = conn.getOutputStream();

            data += createDefaultParams(context);
            os.write(data.getBytes());
            os.close();

            String response = IOUtils.toString(conn.getInputStream());
            // the query carries the access token, so only host and path are logged
            Logger.e("GET API = " + url.getHost() + url.getPath());
            Logger.e("GET RESPONSE = " + response);
            object = new JSONObject(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static JSONObject post(Context context, String urlLink, String data) {
        JSONObject object = null;
        try {
            URL url = new URL(urlLink);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setConnectTimeout(TIMEOUT_CONNECTION);
            conn.setRequestMethod("POST");

            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream os = conn.getOutputStream();

            data += createDefaultParams(context);
            os.write(data.getBytes());
            os.close();

            String response = IOUtils.toString(conn.getInputStream());
            Logger.e("POST API = " + urlLink);
            Logger.e("POST RESPONSE = " + response);
            object = new JSONObject(response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public static String createDefaultParamsForDashBoard(Context context) {
        String data;
        if (Utils.getSelectedLang(context).equals("")) {
            data = "?lang=en-US&device_token_soap=%s&device_id=%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s&bundle_id=%s";

        } else {
            data = "?lang=" + Utils.getSelectedLang(context) + "&device_token_soap=%s&device_id=" +
                    "%s&device_name=%s&os_version=%s&area_id=%s&role_id=%s&role_name=" +
                    "%s&role_level=%s&gver=%s&sdkver=%s&dist_key=%s&access_token=%s" +
                    "&bundle_id=%s";

        }
        String params = String.format(data, Utils.getDeviceTokenSoap(context), Utils.getDeviceId(context),
                Build.BRAND, Build.VERSION.RELEASE, Utils.getAreaId(context), Utils.getRoleId(context),
                Utils.getRoleName(context), Utils.getRoleLevel(context), AppUtils.getAppversionName(context), Utils.getSdkVersion(context), Utils.getClientName(context),
                Utils.getSoapAccessToken(context), AppUtils.getAppPackage(context));
        return params;

    }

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
        String params = String.format(data, Utils.getDeviceTokenSoap(context), Utils.getADVERT_ID(context),
                Build.BRAND, Build.VERSION.RELEASE, Utils.getAreaId(context), Utils.getRoleId(context),
                Utils.getRoleName(context), Utils.getRoleLevel(context), AppUtils.getAppversionName(context), Utils.getSdkVersion(context), Utils.getClientName(context),
                Utils.getSoapAccessToken(context), AppUtils.getAppPackage(context));
        return params;
    }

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
