/*
 * Static helpers used across the app: an MD5 hex digest, a language choice from a country code,
 * query-string parsing and a plain stream copy.
 */
package de.elvevio.android.tools;

import android.util.Log;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Tools {
	public static String md5sum(String orig) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(orig.getBytes("ASCII"));
			// Signum 1 keeps the number positive and %032x pads with leading zeros, so the result
			// is always 32 lowercase hex characters; null comes back only if MD5 or ASCII is
			// unavailable.
			BigInteger bigInt = new BigInteger(1,digest.digest());
		    return String.format("%032x", bigInt);
		} catch (NoSuchAlgorithmException ex) {
		} catch (UnsupportedEncodingException e) {
		}
		return null;
	}
	public static class SmoothScrollMethodHolder {
		public static void smoothScrollToPosition(ListView listView, int position) {
			listView.smoothScrollToPosition(position);
		}
	}
	/**
	 * German for de, ch and at in any letter case; every other code, including null, gives en.
	 */
	public static String getLanguageForCountryCode(String countryCode) {
		if("de".equalsIgnoreCase(countryCode) ||
		   "ch".equalsIgnoreCase(countryCode) ||
		   "at".equalsIgnoreCase(countryCode)) {
			return "de";
		}
		return "en";
	}
	
	public static Map<String, String> getHashMapFromQuery(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for(String s : 	query.split("&")) {
			// Only the text around the first and second = is used, so a=b=c yields key a and value
			// b; a pair without = maps to an empty string, and a repeated key keeps its last
			// value.
			String[] p = s.split("=");
			
				try {
					String row1 = URLDecoder.decode(p[0], "UTF-8");
					String row2 = "";
					if(p.length > 1) {
						row2 = URLDecoder.decode(p[1], "UTF-8");
					}
					params.put(row1, row2); 
				} catch (UnsupportedEncodingException e) {
					Log.w("getHashMapFromQuery", "unsupported encoding", e);
					continue;
				}
		}
		return params;
	}
	
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[1024];
        int read;
        // Copies until end of stream in 1 KB chunks; neither stream is flushed or closed here.
        while((read = is.read(buffer)) != -1){
        	os.write(buffer, 0, read);
        }

	}

}
