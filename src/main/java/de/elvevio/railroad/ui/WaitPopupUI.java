/*
 * Shows a red sign across the middle of the window with a centered text label. update clears the
 * popup first and rebuilds it, so calling it again replaces the message instead of stacking
 * actors.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

/**
 * Popup showing a waiting message
 */
public class WaitPopupUI extends PopupWindowUI {

    public WaitPopupUI(BaseGameScreen gameScreen, String text) {
        super(gameScreen);
        update(text);
    }

    @Override
    protected void update(String text) {
        // Removes earlier actors so repeated updates do not pile up.
        clear();

        drawableHeader = new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large_red.png"));
        Image header = new Image(drawableHeader);
        header.setWidth(bs() * 8);
        header.setHeight(bs());
        // Header is eight buttons wide, centred horizontally, with its top edge at the window's
        // vertical centre.
        header.setPosition(getWidth() / 2 - header.getWidth() / 2, getHeight() / 2 - bs());
        addActor(header);

        Label welcome = new Label(text, labelStyle);
        scaleLabelFont(welcome, 1.2f);
        welcome.setSize(getWidth(), bs());
        welcome.setAlignment(Align.center);
        // Label spans the full width in the same band as the header, text centred.
        welcome.setPosition(0, getHeight() / 2 - bs());
        addActor(welcome);
    }
}
