/*
 * Stores keyed values as serialized Java objects, one file per key in a storage folder, with a map
 * of unsaved changes in front. put only records a change. get and getAllKeys look at those changes
 * first and then at the files. flush turns each change into a file write or delete and then
 * forgets them all. Every public method is synchronized on the instance, so the change map and the
 * files are used by one thread at a time.
 */
package de.elvevio.android.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;

/**
 * Keeps each value, serialized, in a file of its own in the app's private files. put keeps the
 * value until flush writes it; a null value removes the key.
 */
public class LocalMapStorage implements MapStorage {

	private static final String LOG_TAG = "LRM/Storage";

	private final File dir;
	/**
	 * Changes not yet written; a key mapped to null stands for a removal.
	 */
	private final Map<String, Object> pending = new HashMap<String, Object>();

	public LocalMapStorage(Context context) {
		dir = new File(context.getFilesDir(), "storage");
		// Creates the folder if it is absent; on an existing folder mkdirs returns false, which is
		// ignored.
		dir.mkdirs();
	}

	@Override
	public synchronized void put(String key, Object value) {
		pending.put(key, value);
	}

	@Override
	public synchronized Object get(String key) {
		// Uses containsKey rather than a null check, so a pending removal hides a file that is
		// still on disk.
		if (pending.containsKey(key)) {
			return pending.get(key);
		}
		File file = fileOf(key);
		if (!file.exists()) {
			return null;
		}
		try (FileInputStream fileIn = new FileInputStream(file);
				ObjectInputStream in = new ObjectInputStream(fileIn)) {
			return in.readObject();
		} catch (Exception e) {
			Logger.log(LOG_TAG, "cannot read " + key + ": " + e);
			return null;
		}
	}

	@Override
	public synchronized void flush() {
		for (Map.Entry<String, Object> entry : pending.entrySet()) {
			File file = fileOf(entry.getKey());
			if (entry.getValue() == null) {
				file.delete();
				continue;
			}
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
				out.writeObject((Serializable) entry.getValue());
			} catch (Exception e) {
				Logger.log(LOG_TAG, "cannot write " + entry.getKey() + ": " + e);
				// Deletes the partly written file, so a later get finds no file and returns null.
				file.delete();
			}
		}
		pending.clear();
	}

	@Override
	public synchronized Collection<String> getAllKeys() {
		Set<String> keys = new HashSet<String>();
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				keys.add(decode(name));
			}
		}
		for (Map.Entry<String, Object> entry : pending.entrySet()) {
			if (entry.getValue() == null) {
				keys.remove(entry.getKey());
			} else {
				keys.add(entry.getKey());
			}
		}
		return keys;
	}

	private File fileOf(String key) {
		try {
			// Example: "a/b c" becomes "a%2Fb+c", a single file name; decode turns it back into
			// the key.
			return new File(dir, URLEncoder.encode(key, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String name) {
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
