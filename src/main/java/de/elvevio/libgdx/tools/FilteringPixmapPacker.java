/*
 * Runs the given filter on each pixmap in place just before the base packer places it, so the
 * packed page holds the filtered pixels and the caller's pixmap is changed too.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.math.Rectangle;

public class FilteringPixmapPacker extends PixmapPacker {

	private final PixmapFilter pixmapFilter;

	public FilteringPixmapPacker(int width, int height, Pixmap.Format format, int padding, boolean duplicateBorder, PixmapFilter pixmapFilter) {
		super(width, height, format, padding, duplicateBorder);
		this.pixmapFilter = pixmapFilter;
	}

	@Override
	public synchronized Rectangle pack(String name, Pixmap pixmap) {
		pixmapFilter.filter(pixmap);
		return super.pack(name, pixmap);
	}

}
