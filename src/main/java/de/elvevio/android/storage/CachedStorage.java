/*
 * Keeps an in-memory map in front of LocalMapStorage: writes go to both, and reads are answered
 * from the map when the key is present, otherwise loaded from the parent and remembered.
 */
package de.elvevio.android.storage;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CachedStorage extends LocalMapStorage {
	private Map<String, Object> cache;
	
	public CachedStorage(Context baseActivity) {
		super(baseActivity);
		cache = new HashMap<String, Object>();
	}
	
	@Override
	public void put(String key, Object value) {
		cache.put(key, value);
		super.put(key, value);
	}
	
	@Override
	public Object get(String key) {
		if(cache.containsKey(key))
			return cache.get(key);
		else {
			Object o = super.get(key);
			// Null results are not cached, so a key missing from the parent is looked up again on
			// each call.
			if(o != null)
				cache.put(key, o);
			return o;
		}
	}

	@Override
	public Collection<String> getAllKeys() {
		return super.getAllKeys();
	}


	@Override
	public void flush() {
		super.flush();
	}
}
