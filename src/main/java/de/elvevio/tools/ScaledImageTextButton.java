package de.elvevio.tools;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

/**
 * ImageTextButton whose image is a ScaledImage fitted with Scaling.fit. The cells are rebuilt as
 * image first, then label, 3 apart.
 */
public class ScaledImageTextButton extends ImageTextButton {

    private ImageTextButtonStyle style;
    private final Image image;
    private final Label label;

    /**
     * Creates a button with a text and a style from the skin, at its preferred size.
     * The style is taken from the skin based on the
     * {@link com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton.ImageTextButtonStyle} class.
     */
    public ScaledImageTextButton(String text, Skin skin) {
        this(text, skin.get(ImageTextButtonStyle.class));
        setSkin(skin);
    }

    /**
     * Creates a button with a text and a style from the skin, at its preferred
     * size, with the specified style name.
     * See {@link Skin} for how to define and obtain a named style object.
     */
    public ScaledImageTextButton(String text, Skin skin, String styleName) {
        this(text, skin.get(styleName, ImageTextButtonStyle.class));
        setSkin(skin);
    }

    /**
     * Creates a button with a text and style, at its preferred size.
     *
     * @param text may contain multiple lines.
     */
    public ScaledImageTextButton(String text, ImageTextButtonStyle style) {
        super(text, style);
        // Removes the children the superclass constructor added, so only this class's image and
        // label cells remain.
        clearChildren();

        defaults().space(3);

        this.style = style;

        // Starts with no drawable. updateImage picks one from the style.
        image = new ScaledImage((Drawable) null);
        image.setScaling(Scaling.fit);
        add(image);

        // The label gets its own LabelStyle, so changing its colours in draw leaves the button
        // style alone.
        label = new Label(text, new Label.LabelStyle(style.font, style.fontColor));
        label.setAlignment(Align.center);
        add(label);

        // Called again now that image and label exist. The super constructor already called this
        // override while both fields were still null.
        setStyle(style);
        // Sizes the button to its preferred size, like the superclass does.
        setSize(getPrefWidth(), getPrefHeight());
    }

    public void setStyle(ButtonStyle style) {
        if (!(style instanceof ImageTextButtonStyle))
            throw new IllegalArgumentException("style must be a ImageTextButtonStyle.");
        super.setStyle(style);
        this.style = (ImageTextButtonStyle) style;
        // Both null checks cover the call made from the super constructor, before the fields are
        // assigned.
        if (image != null) updateImage();
        Label label = this.label;
        if (label != null) {
            Label.LabelStyle labelStyle = label.getStyle();
            labelStyle.font = this.style.font;
            labelStyle.fontColor = this.style.fontColor;
            label.setStyle(labelStyle);
        }
    }

    /**
     * Returns the button's style. Modifying the returned style may not have an effect until
     * {@link #setStyle(ButtonStyle)} is called.
     */
    public ImageTextButtonStyle getStyle() {
        return style;
    }


    /**
     * Precedence is disabled, then pressed, then over, then up. A state without its own image
     * falls through, and the drawable is null if none is set.
     */
    protected void updateImage() {
        Drawable drawable = null;
        if (isDisabled() && style.imageDisabled != null)
            drawable = style.imageDisabled;
        else if (isPressed() && style.imageDown != null)
            drawable = style.imageDown;
        else if (isOver() && style.imageOver != null)
            drawable = style.imageOver;
        else if (style.imageUp != null)
            drawable = style.imageUp;
        if (image != null) image.setDrawable(drawable);
    }

    public void draw(Batch batch, float parentAlpha) {
        // State is read on every frame, so pressed, over and disabled show without any listener.
        updateImage();
        Color fontColor;
        if (isDisabled() && style.disabledFontColor != null)
            fontColor = style.disabledFontColor;
        else if (isPressed() && style.downFontColor != null)
            fontColor = style.downFontColor;
        else if (isOver() && style.overFontColor != null)
            fontColor = style.overFontColor;

        else
            fontColor = style.fontColor;
        // A null colour keeps whatever colour the label had last.
        if (fontColor != null) label.getStyle().fontColor = fontColor;
        super.draw(batch, parentAlpha);
    }

    /**
     * Returns the button's image.
     */
    public Image getImage() {
        return image;
    }

    /**
     * Returns the cell for the button's image.
     */
    public Cell getImageCell() {
        return getCell(image);
    }

    /**
     * Returns the button's label.
     */
    public Label getLabel() {
        return label;
    }

    /**
     * Returns the cell for the button's label.
     */
    public Cell getLabelCell() {
        return getCell(label);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    public CharSequence getText() {
        return label.getText();
    }

    public String toString() {
        return super.toString() + ": " + label.getText();
    }
}
