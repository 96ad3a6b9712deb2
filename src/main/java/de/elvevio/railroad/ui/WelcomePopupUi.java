/*
 * Shows a welcome popup: full-window background, logo in the top-left, wrapped text in the right
 * half, and okay and cross buttons along the bottom. Okay closes the popup and then runs the
 * supplied start action; the cross only closes it.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;

/**
 * Displays a welcome message or other popup-window messages
 */
public class WelcomePopupUi extends PopupWindowUI {

    private TextureRegionDrawable drawableWindowBackground;
    private ImageButton ibOkay;
    private ImageButton ibNo;
    private Runnable startRunnable;

    public WelcomePopupUi(BaseGameScreen gameScreen, String text, Runnable startRunnable) {
        super(gameScreen);
        // Stored before update builds the okay listener, which reads it when clicked.
        this.startRunnable = startRunnable;
        update(text);
    }

    @Override
    protected void update(String text) {
        // background
        drawableWindowBackground = new TextureRegionDrawable(getTextureRegion("ui/bg_welcome.jpg"));
        Image background = new Image(drawableWindowBackground);
        background.setHeight(getHeight());
        background.setWidth(getWidth());
        background.setPosition(0, 0);
        background.addListener(this);
        addActor(background);
        fadeInActor(background);

        // logo
        Image logo = new Image(new TextureRegionDrawable(getTextureRegion("ui/logo.png")));
        // Logo takes a quarter of the width and a sixth of the height, inset a fifth of a button
        // from the top-left corner.
        logo.setWidth(getWidth() / 4);
        logo.setHeight(getHeight() / 6);
        logo.setPosition(bs() / 5, getHeight() - logo.getHeight() - bs() / 5);
        addActor(logo);
        fadeInActor(logo);

        // text
        Label label = new Label(text, labelStyleDark);
        // Text box covers half the width and 45% of the height, starting half a button left of
        // centre.
        label.setSize(getWidth() / 2, getHeight() * 0.45f);
        label.setAlignment(Align.left);
        label.setWrap(true);
        label.setPosition(getWidth() / 2 - bs() / 2, bs() * .7f);
        addActor(label);
        fadeInActor(label);

        // buttons
        ibOkay = newImageButton("ui/icon_okay.png", "ui/icon_okay.png");
        ibOkay.setSize(bs(), bs());
        // Okay sits two button widths from the right edge and the cross 3.5, both a quarter button
        // above the bottom.
        ibOkay.setPosition(getWidth() - bs() * 2, bs() / 4);
        addActor(ibOkay);
        fadeInActor(ibOkay);
        // The popup is closed before the start action runs.
        ibOkay.addListener(new SimpleClickListener(this, () -> {
            gameScreen.closePopupWindow2();
            startRunnable.run();
        }));


        ibNo = newImageButton("ui/icon_cross.png", "ui/icon_cross.png");
        ibNo.setSize(bs(), bs());
        ibNo.setPosition(getWidth() - bs() * 3.5f, bs() / 4);
        addActor(ibNo);
        fadeInActor(ibNo);
        ibNo.addListener(new SimpleClickListener(this, () -> gameScreen.closePopupWindow2()));
    }

}
