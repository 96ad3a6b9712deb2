/*
 * Downloads one named file from a fixed base URL into a downloads folder in the app cache, as an
 * AsyncTask whose background step runs downloadFileToSD. The target path comes from
 * getDownloadedFilesPath, which subclasses reuse to find the cached copy. On success the listener
 * receives the absolute path on the thread doing the download; any failure or empty result ends
 * with null.
 */
package de.elvevio.android.tools;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader extends AsyncTask<Void, Void, Void> {
	private static final String BASE_URL = "https://downloads.example/";
	private static final String FOLDER_NAME = "downloads";
	private static final String LOG_TAG = "LRM/FileDownloader";
	
	protected Context c;
	protected String filename;
	protected DownloadCompleteListener listener;
	private String filepath;
	
	public interface DownloadCompleteListener {
		public void onFileDownloaded(String filepath);
	}
	
	public FileDownloader(Context c, String filename, DownloadCompleteListener listener) {
		this.c = c;
		this.filename = filename;
		this.listener = listener;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The path or null is stored in filepath; by this point the listener has already been
		// called inside downloadFileToSD.
		filepath = downloadFileToSD();
		return null;
	}

	/**
	 * Can also be called directly, in which case it blocks the calling thread for the whole
	 * download.
	 */
	public String downloadFileToSD() {
		InputStream inputStream = null;
		FileOutputStream f = null;
		HttpURLConnection c = null;
		try {
			URL url = new URL(BASE_URL+filename);
			c = (HttpURLConnection) url.openConnection();

			c.setDoInput(true);

			c.connect();
			inputStream = c.getInputStream();
			final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
			// create folder if necessary
			File outputLocation = new File(this.c.getCacheDir() + File.separator + FOLDER_NAME);
			// mkdirs returns false when the folder already exists, which is the normal case after
			// the first download.
			boolean result = outputLocation.mkdirs();

			// create file
			File outputFile = new File(getDownloadedFilesPath());
			
			Log.d(LOG_TAG, "downloading from "+url+" to "+outputFile.getAbsolutePath()+"...");
			
			// download file
			
			outputFile.createNewFile();
			
			f = new FileOutputStream(outputFile);
			Tools.copyStream(inputStream, f);
			f.close();
			
			// An empty file counts as a missing download: the method returns null and the empty
			// file stays on disk.
			if(outputFile.length() == 0) {
				Log.w(LOG_TAG, "file not found: "+url);
				return null;
			} else {
				Log.d(LOG_TAG, "downloaded to "+outputFile.getAbsolutePath()+", "+outputFile.length()+" bytes");
				// The listener runs on the calling thread, which under execute is the AsyncTask
				// worker, so it must not touch views directly.
				if(listener != null)
					listener.onFileDownloaded(outputFile.getAbsolutePath());
				return outputFile.getAbsolutePath();
			}
		} catch (FileNotFoundException fnfe) {
		} catch (IOException e) {
			Log.e(LOG_TAG, "Exception during download", e);
		} finally {
			// On the success path the stream is already closed; closing it again is harmless and
			// errors are ignored.
			if (f != null) {
				try { f.close(); } catch (IOException ignored) {}
			}
			if (inputStream != null) {
				try { inputStream.close(); } catch (IOException ignored) {}
			}
			if (c != null)
				c.disconnect();
		}
		return null;
	}

	/**
	 * Used both for writing the download and by subclasses for reading the cached copy, so the two
	 * locations always match.
	 */
	protected String getDownloadedFilesPath() {
		return c.getCacheDir()
				+ File.separator + FOLDER_NAME + File.separator
				+ filename;
	}

	public void setListener(DownloadCompleteListener l) {
		listener = l;
	}

}
