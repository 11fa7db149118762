/*
 * Builds the request URLs the SDK sends to its game server. Each getter fills one of the private
 * format templates with the app id from TextUtils or Utils and the caller's values. It then
 * appends the shared device and session query string from Utils.createDefaultSOAPParams. The
 * public fields hold bare endpoints, or prefixes ending in "app_id=", that other code completes
 * itself. Nothing is sent here: callers hand the returned string to their HTTP layer.
 */
package vn.fentalix.game.sdk.server;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

import vn.fentalix.game.sdk.utils.Logger;
import vn.fentalix.game.sdk.utils.TextUtils;
import vn.fentalix.game.sdk.utils.Utils;
import vn.fentalix.game.sdk.utils.VietTokenManager;

public class API {

	/**
	 * Takes two placeholders: the app id first, then the comma-joined token list built in
	 * getAPIAppInfo.
	 */
	private static String getAppInfo = "https://api.gamesdk.example/api/a/GET/app/oinfo?app_key=%s&viet_token=%s";
	private static String login = "https://api.gamesdk.example/api/a/GET/auth/loginmobile?app_id=%s&email=%s&password=%s";
	private static String loginBig4 = "https://api.gamesdk.example/api/a/GET/auth/loginbig4?app_id=%s&big4_access_token=%s&big4_type=%s";
	private static String recoverPassword = "https://api.gamesdk.example/api/a/GET/auth/recoverpassword?app_id=%s&email=%s";
	/**
	 * Fields ending in "app_id=" have no placeholders, so callers append the id and any further
	 * parameters themselves.
	 */
	public static String confirmOTP = "https://api.gamesdk.example/api/a/GET/auth/confirmotp?app_id=";
	public static String getPaymentMethod = "https://api.gamesdk.example/api/a/POST/pay/paylist";
	public static String paymentCard = "https://api.gamesdk.example/api/a/POST/pay/card";
	public static String paymentScoin = "https://api.gamesdk.example/api/a/POST/pay/scoin";
	public static String paymentIAPCreate = "https://api.gamesdk.example/api/a/POST/pay/create";
	public static String paymentIAPVerify = "https://api.gamesdk.example/api/a/POST/pay/appstore";
	public static String logSend = "http://api.gamesdk.example/api/a/POST/mobile/logload";
	private static String inviteFriendFacebook = "https://m.facebook.com/v2.1/dialog/apprequests?access_token=%s&redirect_uri=https://m.facebook.com&app_id=%s&message=Invite&display=touch";
	public static String inviteFriendFacebookVerify = "https://api.gamesdk.example/api/a/POST/mobile/invitefriends";
	public static String registerByMail = "https://api.gamesdk.example/api/a/GET/auth/registermobile?app_id=";
	public static String registerByPhone = "https://api.gamesdk.example/api/a/GET/auth/activemobile?app_id=";
	public static String varifyCode = "https://api.gamesdk.example/api/a/GET/auth/verifyactivemobile?app_id=";
	public static String getDashboardConfig = "http://auth.gamesdk.example/api/get/app/dashboard";

	/**
	 * getURLBuyScoin and getURLPayATM send these values as redirect_uri, and they stay public so
	 * other code can match the same strings.
	 */
	public static String redirectUriBuyScoin = "redirect_uri_buy_scoin";
	public static String redirectUriPayATM = "redirect_uri_pay_atm";
	
	/**
	 * get api lay thong tin app
	 * @param context
	 * @return
	 */
	public static String getAPIAppInfo(Context context){
		// Tokens containing '@' are dropped, and only the remaining ones are candidates for the
		// query.
		String[] listToken = VietTokenManager.getVietIdToken();
		List<String> listAll = new ArrayList<String>();
		for (int i = 0; i < listToken.length; i++) {
			if (!listToken[i].contains("@")){
				listAll.add(listToken[i]);
			}
		}
		
		String vietTokenParam = "";
		// At most the last 10 tokens are kept: with 13 tokens, start becomes 3 and indices 3 to 12
		// are joined; with an empty list, viet_token is sent empty.
		int start = 0;
		if (listAll.size() > 10 ){
			start = listAll.size() - 10;
		}
		
		for (int i = start; i < listAll.size(); i++) {
			vietTokenParam += listAll.get(i);
			// The comma goes between tokens but not after the last one, so two tokens give "a,b".
			if (i != listAll.size() -1 ) 
				vietTokenParam += ",";
		}
		
		// Rebuilds the whole URL only to log the token count, the start index and the final URL
		// length.
		Logger.e("hehe: length = "+listAll.size() + ", start = " + start + " url length = "+(String.format(getAppInfo,TextUtils.getAppId(context), vietTokenParam) + Utils.createDefaultSOAPParams(context)).length());
		
		// The joined tokens go into the query without encoding, so the commas appear literally.
		return  String.format(getAppInfo,TextUtils.getAppId(context), vietTokenParam) + Utils.createDefaultSOAPParams(context);		
	}

	/**
	 * get api lay thong tin recover password
	 * @param context
	 * @return
	 */
	public static String getAPIRecoverPassword(Context context,String email){
		// The email is inserted as given, without URL encoding.
		return String.format(recoverPassword, TextUtils.getAppId(context),email) + Utils.createDefaultSOAPParams(context);		
	}

	/**
	 * get api lay thong tin dang nhap
	 * @param context
	 * @return
	 */
	public static String getAPILogin(Context context, String email, String password){
		// The password bytes, in the platform default charset, are Base64-encoded with NO_WRAP so
		// there is no line break. Uri.encode then escapes the '+', '/' and '=' that Base64 can
		// produce: "ab?" becomes "YWI/", then "YWI%2F". A null password throws here.
		return String.format(login,TextUtils.getAppId(context), email, Uri.encode(Base64.encodeToString(password.getBytes(), Base64.NO_WRAP))) + Utils.createDefaultSOAPParams(context);		
	}

	/**
	 * get api dang nhap big4
	 * @param context
	 * @return
	 */
	public static String getAPILoginBig4(Context context, String big4AccessToken, String big4Type){
		return String.format(loginBig4,TextUtils.getAppId(context), big4AccessToken, big4Type) + Utils.createDefaultSOAPParams(context);
	}

	/**
	 * get api dang nhap big4
	 * @param context - emailGoogle
	 * @return
	 */
	public static String getAPILoginBig4(Context context,String emailGoogle, String big4AccessToken, String big4Type){
		// Unlike the three-argument overload, this adds the Google email as email_big4,
		// URL-encoded, before the default parameters; the token and type stay unencoded.
		return String.format(loginBig4,TextUtils.getAppId(context), big4AccessToken, big4Type) + "&email_big4=" + Uri.encode(emailGoogle) + Utils.createDefaultSOAPParams(context);
	}

	/**
	 * get url mua scoin
	 * @param mContext
	 * @param price
	 * @return
	 */
	public static String getURLBuyScoin(Context mContext, String price) {
		// The price and app id are concatenated as given, and the fixed redirect marker follows.
		return "https://api.gamesdk.example/dialog/PayMobile/Scoin?app_id=" + Utils.getAppId(mContext) + "&price=" + price + "&redirect_uri=" + redirectUriBuyScoin + Utils.createDefaultSOAPParams(mContext);		
	}

	/**
	 * get url thanh toan ATM
	 * @param mContext
	 * @param orderInfo
	 * @return
	 */
	public static String getURLPayATM(Context mContext, String orderInfo) {
		// orderInfo goes into the URL unencoded, so the caller must pass it already in query-safe
		// form.
		return "https://api.gamesdk.example/dialog/PayMobile/Atm?app_id=" + Utils.getAppId(mContext) + "&order_info=" + orderInfo + "&redirect_uri=" + redirectUriPayATM + Utils.createDefaultSOAPParams(mContext);		
	}

	/**
	 * get URL moi ban be tu facebook
	 * @param mContext
	 * @return
	 */
	public static String getURLInviteFriendFacebook(Context mContext) {
		// Needs a logged-in Facebook session, because getCurrentAccessToken returns null without
		// one and the getToken call would then throw.
		return String.format(inviteFriendFacebook, AccessToken.getCurrentAccessToken().getToken(),Utils.getAppIdFacebook(mContext));	
	}
}
