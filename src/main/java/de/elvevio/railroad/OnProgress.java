package de.elvevio.railroad;

/*
 * on progress reporting
 */
public interface OnProgress {
	/**
	 * Receives each progress update; the scale of value is set by the reporter.
	 */
	public void onProgress(int value);
}
