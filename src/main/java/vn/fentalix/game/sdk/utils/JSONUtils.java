/*
 * Packs an in-app purchase into one string for the verify request.
 */
package vn.fentalix.game.sdk.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	// purchase data and signature as one URL-safe Base64 string for the server
	public static String getReceiptIAP(Context context, String purchaseData, String signature) {
		try {
			JSONObject receipt = new JSONObject();
			receipt.put("purchase_data", purchaseData);
			receipt.put("signature", signature);
			// NO_WRAP keeps the output on one line, and URL_SAFE uses - and _ in place of + and /,
			// so the string passes through the receipt form field unchanged.
			return Base64.encodeToString(receipt.toString().getBytes(Charset.forName("UTF-8")),
					Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (JSONException e) {
			e.printStackTrace();
			// vVerifyPurchase then sends an empty receipt.
			return "";
		}
	}
}
