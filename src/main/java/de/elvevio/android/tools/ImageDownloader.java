/*
 * Returns a cached image from the download folder if it is present, readable, non-empty and under
 * twelve hours old; otherwise it starts the download and returns null so the caller can ask again
 * later.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;

public class ImageDownloader extends FileDownloader {
	/**
	 * Twelve hours in milliseconds: 1000*60*60*12 = 43,200,000, which fits in an int before
	 * widening to long.
	 */
	private static final long MAX_AGE = 1000*60*60*12;

	public ImageDownloader(Context c, String filename, DownloadCompleteListener listener) {
		super(c, filename, listener);
	}
	
	public Drawable getDownloadedImage() {
		File f = new File(getDownloadedFilesPath());
		if(!f.exists() || !f.canRead() || f.length() <= 0) {
			// An AsyncTask can be executed only once per instance, so a second call that reaches
			// execute on the same object throws.
			execute();
			return null;
		} else if((System.currentTimeMillis() - f.lastModified()) > MAX_AGE) {
			f.deleteOnExit();
			execute();
			return null;
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
			return new BitmapDrawable(c.getResources(),bitmap);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
