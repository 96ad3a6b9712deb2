package de.elvevio.tools;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/**
 * An image that keeps the size it was given: once set, that size is also its preferred size, so
 * tables, containers and stacks lay it out at that size.
 */
public class ScaledImage extends Image {

	public ScaledImage(Drawable drawable) {
		super(drawable);
	}

	@Override
	public float getPrefWidth() {
		return getWidth() > 0 ? getWidth() : super.getPrefWidth();
	}

	@Override
	public float getPrefHeight() {
		return getHeight() > 0 ? getHeight() : super.getPrefHeight();
	}
}
