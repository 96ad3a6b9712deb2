/*
 * Runs two filters on the same pixmap in sequence, so the second filter sees the first one's
 * output; both change the pixmap in place.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Applies two PixmapFilters one after the other
 *
 */
public class ChainingPixmapFilter implements PixmapFilter {

	private final PixmapFilter filter1, filter2;

	public ChainingPixmapFilter(PixmapFilter filter1, PixmapFilter filter2) {
		this.filter1 = filter1;
		this.filter2 = filter2;
	}

	@Override
	public void filter(Pixmap pixmap) {
		filter1.filter(pixmap);
		filter2.filter(pixmap);
	}

}
