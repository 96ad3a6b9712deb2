/*
 * Caches byte arrays as files in the JVM temp directory. Each name maps to the temp directory plus
 * a fixed prefix and the name. Callers check exists and isExpired before calling get, and put
 * overwrites any earlier content.
 */
package de.elvevio.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

public class FileCache {
    private static final String LOG_TAG = "FileCache";
    private static final String PREFIX = "_lrm_cached_";

    private String path;

    public FileCache() {
        path = System.getProperty("java.io.tmpdir");
        Gdx.app.log(LOG_TAG, "using " + path + " for filecache");
    }

    public byte[] get(String cacheName) {
        // readBytes on a file that does not exist fails, which is why callers test exists first.
        FileHandle fileHandle = Gdx.files.absolute(path + File.separator + PREFIX + cacheName);
        return fileHandle.readBytes();
    }

    public boolean exists(String cacheName) {
        return Gdx.files.absolute(path + File.separator + PREFIX + cacheName).exists();
    }

    public void put(String cacheName, byte[] imageBytes) {
        FileHandle fileHandle = Gdx.files.absolute(path + File.separator + PREFIX + cacheName);
        fileHandle.writeBytes(imageBytes, false);
    }

    public boolean isExpired(String cacheName, int maxAgeSeconds) {
        FileHandle fileHandle = Gdx.files.absolute(path + File.separator + PREFIX + cacheName);
        // Age is measured from the file's modification time, so every put restarts it; with
        // maxAgeSeconds 3600 a file written more than 3,600,000 ms ago counts as expired.
        return fileHandle.lastModified() < System.currentTimeMillis() - maxAgeSeconds * 1000;
    }

}
