/*
 * Base for services that post form parameters to the sales CSV endpoint and split pipe-separated
 * replies, with helpers that start a parameter map from a login token and an optional language.
 */
package de.elvevio.android.transport;

import java.util.HashMap;
import java.util.Map;

public class BaseCsvWebservice {
	protected static final String LOG_TAG = "LRM/BaseCsvWebservice";
	private static final String BASE_URL = "http://accounts.example:8080/sales/csv";

	protected StringListHttpClient client;
	protected CsvDeserializer deserializer;

	public BaseCsvWebservice() {
		client = new StringListHttpClient(BASE_URL);
		// Reply fields are split on the pipe character, the same separator PurchaseWebservice
		// splits on.
		deserializer = new CsvDeserializer('|');
	}

	protected Map<String, String> createLoginTokenOnlyParameters(String loginToken) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("loginToken", loginToken);
		return m;
	}

	protected Map<String, String> createLoginTokenAndLangParameters(String loginToken, String lang) {
		Map<String, String> m = createLoginTokenOnlyParameters(loginToken);
		m.put("lang", lang);
		return m;
	}

}
