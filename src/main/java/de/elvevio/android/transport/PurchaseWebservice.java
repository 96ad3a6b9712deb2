/*
 * Client for the account server's payment calls: it fetches a payment key, reports finished
 * payments and reports other credit notifications. Each call carries the fixed product id given at
 * construction and the domain Android. Each call posts a parameter map through
 * StringListHttpClient and reads only the first reply line.
 */
package de.elvevio.android.transport;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PurchaseWebservice extends BaseCsvWebservice {

	private static final String BASE_URL = "http://accounts.example:8080/sales/csv";

	private final int elvevioProductId;
	
	public PurchaseWebservice(int elvevioProductId) {
		this.elvevioProductId = elvevioProductId;
		// Replaces the client made by the parent constructor with one for the same base URL; the
		// parent's deserializer stays in place.
		client = new StringListHttpClient(BASE_URL);
	}

	
	public int finishPayment(String userId, String payKey, String productId, String externalTransactionId, String deviceId, float price, String shop) throws ConnectivityException {
		Map<String, String> params = new HashMap<String,String>();
		params.put("user", userId);
		params.put("device", deviceId);
		params.put("paykey", payKey);
		params.put("external", externalTransactionId);
		params.put("article", productId);
		// The price is sent in hundredths, rounded: 4.99f becomes Math.round(499.0) = 499.
		params.put("price", Integer.toString(Math.round(price*100)));
		params.put("product", Integer.toString(elvevioProductId));
		params.put("domain", "Android");
		params.put("shop", shop);
		// A 60-second timeout is used here instead of the client's default of 17 seconds.
		String response = client.callSingleResultWithTimeout("payment", params, 60000);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(response);
		// The first pipe-separated field of the first line is parsed as the result code; an empty
		// reply arrives as the text null, and parseInt then throws NumberFormatException.
		int result = Integer.parseInt(splitter.next());
		return result;
	}
	
	public int notifyOtherPayment(String userId, String productId, String transactionId, String deviceId, int amount) throws ConnectivityException {
		Map<String, String> params = new HashMap<String,String>();
		params.put("user", userId);
		params.put("device", deviceId);
		params.put("amount", Integer.toString(amount));
		params.put("transaction", transactionId);
		params.put("article", productId);
		params.put("domain", "Android");
		params.put("product", Integer.toString(elvevioProductId));
		String response = client.callSingleResultWithTimeout("notify", params, 60000);
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter('|');
		splitter.setString(response);
		int result = Integer.parseInt(splitter.next());
		return result;
	}
	

	public String getPaymentKey(String userId, String productId, String deviceId) throws ConnectivityException {
		Map<String, String> params = new HashMap<String,String>();
		params.put("user", userId);
		params.put("article", productId);
		params.put("product", Integer.toString(elvevioProductId));
		params.put("device", deviceId);
		String key = client.callSingleResult("getpaykey", params);
		// All pipe characters are removed rather than splitting on them, so a reply of abc| yields
		// abc; an empty reply yields the text null.
		String paykey = key.replace("|", "");
		Log.d(LOG_TAG,  "created payment key");
		return paykey;
	}
	
}
