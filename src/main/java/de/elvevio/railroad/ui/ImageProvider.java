/*
 * Looks up a Drawable by its name for UI code.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface ImageProvider {

	public Drawable findImage(String drawableName);
}
