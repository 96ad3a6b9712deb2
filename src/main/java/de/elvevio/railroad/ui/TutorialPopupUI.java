/*
 * Builds a tutorial popup for one chapter: a full-window background image, localized text chosen
 * by the chapter number, a bar at y = 0 and an okay button that closes the popup. The constructor
 * runs update immediately, so the chapter must be stored before that call.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import de.elvevio.libgdx.tools.SimpleClickListener;

/**
 * Tutorial
 */
public class TutorialPopupUI extends PopupWindowUI {

    private TextureRegionDrawable drawableWindowBackground;
    private ImageButton ibOkay;
    private final int chapter;

    public TutorialPopupUI(GameScreen gameScreen, int chapter) {
        super(gameScreen);
        // Assigned before update, which reads the chapter.
        this.chapter = chapter;
        update();
    }

    /**
     * Builds the localization key, e.g. index 2 gives "tutorial_2".
     */
    public String getTutorialText(int index) {
        return i8n("tutorial_" + Integer.toString(index));
    }

    protected void update() {
        // background
        drawableWindowBackground = new TextureRegionDrawable(getTextureRegion("ui/bg_tutorial.jpg"));
        Image background = new Image(drawableWindowBackground);
        background.setHeight(getHeight());
        background.setWidth(getWidth());
        background.setPosition(0, 0);
        // The popup itself is attached as a listener on the background.
        background.addListener(this);
        // Scaling.fit keeps the aspect ratio; layout() computes the drawn image size that the
        // label sizing reads next.
        background.setScaling(Scaling.fit);
        background.layout();
        addActor(background);
        fadeInActor(background);

        final String tutorialText = getTutorialText(chapter);
        Label label = new Label(tutorialText, labelStyleDark);
        // Label width is half the fitted image width minus 0.8 button sizes; its height is 45% of
        // the image height.
        label.setSize(background.getImageWidth() * 0.5f - bs() * 0.8f, background.getImageHeight() * 0.45f);
        label.setWrap(true);
        // On screen sizes below 6 the text is shrunk to 80%.
        if(game.getPlatformSpecifics().getScreenSize() < 6) {
            scaleLabelFont(label, .8f);
        }
        label.setAlignment(Align.topLeft);
        // Label starts half a button left of centre, its bottom level with the fitted image's
        // bottom edge.
        label.setPosition(getWidth() / 2 - bs() / 2, background.getHeight() / 2 - background.getImageHeight() / 2);
        addActor(label);

        // top bar
        Image top = new Image(getTextureRegion("ui/bg_top.png"));
        // Full-width bar one button tall at y = 0.
        top.setSize(getWidth(), bs());
        top.setPosition(0, 0);
        addActor(top);
        // buttons
        ibOkay = newImageButton("ui/icon_okay.png", "ui/icon_okay.png");
        ibOkay.setSize(bs(), bs());
        // Okay button sits two button widths from the right edge.
        ibOkay.setPosition(getWidth() - bs() * 2, 0);
        addActor(ibOkay);
        fadeInActor(ibOkay);
        ibOkay.addListener(new SimpleClickListener(this, gameScreen::closePopupWindow2));
    }

}
