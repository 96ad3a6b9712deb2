/*
 * Shows a popup with one text message under the info title and an okay button that closes it.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;

public class NotificationPopupUI extends PopupWindowUI {
    private TextButton bOkay;
    private final String text;

    public NotificationPopupUI(BaseGameScreen gameScreen, String text) {
        super(gameScreen);
        // The text has to be stored before update runs, because update reads it.
        this.text = text;
        update(i8n("info_data"));
    }

    @Override
    protected void update(String title) {
        super.update(title,true,false);
        Label labelText = new Label(text,labelStyle);
        labelText.setSize(getWidth(),bs());
        labelText.setAlignment(Align.center);
        labelText.setWrap(true);
        // The label sits one button size below the vertical middle and wraps within the full popup
        // width.
        labelText.setPosition(0,getHeight()/2f - bs()*1f);
        addActor(labelText);
        bOkay = new TextButton(i8n("okay"), buttonStyle);
        bOkay.setSize(bs() * 4, bs());
        // The okay button is four button sizes wide and centred at two thirds of the width, two
        // button sizes below the label.
        bOkay.setPosition(getWidth() * 2 / 3f - bs() * 2f, labelText.getY() - bs()*2f);
        bOkay.addListener(new SimpleClickListener(this, this::closePopupWindow2));
        addActor(bOkay);
    }


}
