package vn.fentalix.game.sdk.server;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class APIConnector {
	private static final String GOOGLE_TOKEN = "https://www.googleapis.com/oauth2/v4/token";

	// login with email and password; null when there is no readable reply. The query of the
	// login url goes as a POST body, so the password is in no request line, log or cache.
	public static JSONObject login(Context context, String email, String password) {
		try {
			String url = API.getAPILogin(context, URLEncoder.encode(email, "UTF-8"), password);
			int query = url.indexOf('?');
			return new JSONObject(vPostForm(url.substring(0, query), url.substring(query + 1)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// trades a Google auth code for tokens; the raw reply, or "" on failure
	public static String verifyGoogleLogin(Context context, String code) {
		try {
			return vPostForm(GOOGLE_TOKEN, "grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// posts a form body and returns the reply
	private static String vPostForm(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(API2.TIMEOUT_CONNECTION);
			conn.setReadTimeout(API2.TIMEOUT_SOCKET);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			return IOUtils.toString(conn.getInputStream(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
