/*
 * Maps the separated values of one reply line, in order, onto the keys supplied by a
 * CsvDeserializable.
 */
package de.elvevio.android.transport;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class CsvDeserializer {
	private char separator;

	public CsvDeserializer(char separator) {
		this.separator = separator;
	}

	public Map<String, String> deserialize(String csv, CsvDeserializable csvDeserializable) {
		Map<String, String> m = new HashMap<String, String>();
		String[] keys = csvDeserializable.getSerializationKeys();
		
		TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(separator);
		splitter.setString(csv);
		int cnt = 0;
		while(splitter.hasNext()) {
			String val = splitter.next();
			if(val != null) {
				// The literal text null becomes a Java null; every other value is trimmed.
				if(!"null".equals(val)) {
					m.put(keys[cnt], val.trim());
				} else {
					m.put(keys[cnt], null);
				}
			}
			// Values beyond the key count are dropped, and when there are fewer values the
			// remaining keys are absent from the map.
			if(++cnt >= keys.length)
				break;
		}
		return m;
	}

}
