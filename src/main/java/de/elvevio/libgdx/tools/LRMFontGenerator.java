/*
 * Subclasses FreeTypeFontGenerator with no added behavior, building the generator from the given
 * font file.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

public class LRMFontGenerator extends FreeTypeFontGenerator {

	public LRMFontGenerator(FileHandle fontFile) {
		super(fontFile);
	}

}
