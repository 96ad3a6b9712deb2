package de.elvevio.libgdx.tools;

import com.badlogic.gdx.graphics.Pixmap;

public interface PixmapFilter {

	/**
	 * Modifies the pixmap
	 * @param pixmap the source pixmap
	 */
	void filter(Pixmap pixmap);

}
