package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * Holds a texture name together with the Image it belongs to.
 */
public class DelayedTexture {

	public String name; // TODO the name of the texture could be extracted from image
	public Image image;

	public DelayedTexture(String name, Image image) {
		super();
		this.name = name;
		this.image = image;
	}

}
