/*
 * Lays out a button as a table row with a left-aligned label followed by a right-aligned image,
 * both styled from an ImageTextButtonStyle. Each draw picks the image and font color for the
 * current state (disabled, pressed, checked, hovered or up) before the base button draws, so state
 * and style changes show on the next frame.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * Button with text and an image, the image placed on the right and the text on the left.
 *
 */
public class RightImageTextButton extends Button {
	/**
	 * Not final because setStyle swaps it; updateImage and draw read it every frame.
	 */
	private ImageTextButtonStyle style;
	private final Image image;
	private final Label label;

	public RightImageTextButton(String text, Skin skin) {
		this(text, skin.get(ImageTextButtonStyle.class));
		setSkin(skin);
	}

	public RightImageTextButton(String text, Skin skin, String styleName) {
		this(text, skin.get(styleName, ImageTextButtonStyle.class));
		setSkin(skin);
	}

	public RightImageTextButton(String text, ImageTextButtonStyle style) {
		super(style);
		this.style = style;

		// Three units of gap between label and image.
		defaults().space(3);

		// The label gets its own LabelStyle, so draw and setStyle can change its font and color
		// without touching the button style's fields.
		label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
		label.setAlignment(8); // left
		add(label).left();

		image = new Image();
		image.setScaling(Scaling.fit);
		image.setAlign(16); // right
		add(image).right();

		// Sizes the button to the preferred size of its label and image.
		setWidth(getPrefWidth());
		setHeight(getPrefHeight());
	}

	public void setStyle(ButtonStyle style) {
		// Only ImageTextButtonStyle carries the state images and font colors this button reads.
		if (!(style instanceof ImageTextButtonStyle))
			throw new IllegalArgumentException("style must be a ImageTextButtonStyle.");
		super.setStyle(style);
		this.style = (ImageTextButtonStyle) style;
		// The Button constructor calls setStyle before image and label are assigned, so both can
		// still be null here.
		if (image != null)
			updateImage();
		if (label != null) {
			ImageTextButtonStyle textButtonStyle = (ImageTextButtonStyle) style;
			Label.LabelStyle labelStyle = label.getStyle();
			labelStyle.font = textButtonStyle.font;
			labelStyle.fontColor = textButtonStyle.fontColor;
			label.setStyle(labelStyle);
		}
	}

	/**
	 * Returns the button's style as a ImageTextButtonStyle. Modifying the returned style may not have an effect until the button is
	 * invalidated.
	 */
	public ImageTextButtonStyle getStyle() {
		return style;
	}

	/**
	 * Priority: disabled, then pressed, then checked (with the checked-over image when hovered),
	 * then over, then up; a state is skipped when its drawable is null, and if none applies the
	 * current drawable stays in place.
	 */
	private void updateImage() {
		boolean isPressed = isPressed();
		if (isDisabled() && style.imageDisabled != null)
			image.setDrawable(style.imageDisabled);
		else if (isPressed && style.imageDown != null)
			image.setDrawable(style.imageDown);
		else if (isChecked() && style.imageChecked != null)
			image.setDrawable(style.imageCheckedOver != null && isOver() ? style.imageCheckedOver : style.imageChecked);
		else if (isOver() && style.imageOver != null)
			image.setDrawable(style.imageOver);
		else if (style.imageUp != null)
			image.setDrawable(style.imageUp);
	}

	public void draw(SpriteBatch batch, float parentAlpha) {
		updateImage();

		Color fontColor;
		// Same state priority as updateImage; with no matching color the plain fontColor is used.
		if (isDisabled() && style.disabledFontColor != null)
			fontColor = style.disabledFontColor;
		else if (isPressed() && style.downFontColor != null)
			fontColor = style.downFontColor;
		else if (isChecked() && style.checkedFontColor != null)
			fontColor = (isOver() && style.checkedOverFontColor != null) ? style.checkedOverFontColor : style.checkedFontColor;
		else if (isOver() && style.overFontColor != null)
			fontColor = style.overFontColor;
		else
			fontColor = style.fontColor;
		// A null result keeps the label's previous color.
		if (fontColor != null)
			label.getStyle().fontColor = fontColor;

		super.draw(batch, parentAlpha);
	}

	public Image getImage() {
		return image;
	}

	public Label getLabel() {
		return label;
	}

	public void setText(String text) {
		label.setText(text);
	}

	public CharSequence getText() {
		return label.getText();
	}

	/** The style for a button with text and an image for each button state. */
	static public class ImageTextButtonStyle extends TextButton.TextButtonStyle {
		/** Optional. */
		public Drawable imageUp, imageDown, imageOver, imageChecked, imageCheckedOver, imageDisabled;

		public ImageTextButtonStyle() {
		}

		public ImageTextButtonStyle(Drawable up, Drawable down, Drawable checked, BitmapFont font) {
			super(up, down, checked, font);
		}

		/**
		 * Copies the base text-button fields plus each non-null state image.
		 */
		public ImageTextButtonStyle(ImageTextButtonStyle style) {
			super(style);
			if (style.imageUp != null)
				this.imageUp = style.imageUp;
			if (style.imageDown != null)
				this.imageDown = style.imageDown;
			if (style.imageOver != null)
				this.imageOver = style.imageOver;
			if (style.imageChecked != null)
				this.imageChecked = style.imageChecked;
			if (style.imageCheckedOver != null)
				this.imageCheckedOver = style.imageCheckedOver;
			if (style.imageDisabled != null)
				this.imageDisabled = style.imageDisabled;
		}

		/**
		 * State images stay null, so the image shows no drawable until some are set.
		 */
		public ImageTextButtonStyle(TextButton.TextButtonStyle style) {
			super(style);
		}
	}

}
