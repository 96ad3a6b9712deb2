package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

/**
 * An image button that keeps the size it was given as its preferred size.
 */
public class FixedSizeImageButton extends ImageButton {

	public FixedSizeImageButton(ImageButtonStyle style) {
		super(style);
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
