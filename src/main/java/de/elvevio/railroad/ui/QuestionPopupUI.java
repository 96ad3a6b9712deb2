/*
 * Shows a yes/no question in a half-size popup and reports the choice through
 * QuestionPopupResultListener. Each answer button first closes the popup through closePopupWindow2
 * and then calls onResult. The close button closes the popup without calling onResult.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.SimpleClickListener;

public class QuestionPopupUI extends PopupWindowUI {
    private TextButton bYes;
    private TextButton noButton;

    private final boolean disableYes;
    private final String question;

    private final QuestionPopupResultListener questionPopupResultListener;

    public QuestionPopupUI(BaseGameScreen gameScreen, String question, QuestionPopupResultListener questionPopupResultListener, boolean disableYes) {
        super(gameScreen);

        this.question=question;
        this.questionPopupResultListener=questionPopupResultListener;
        this.disableYes=disableYes;

        // The fields are assigned first because the overriding update reads question and
        // disableYes.
        update(i8n("question"));
    }

    @Override
    protected void update(String title) {
        // The window is always half-size with its close button wired to closePopupWindow2,
        // whatever title is passed.
        super.update(title, true, false);
        Label label=new Label(question, labelStyle);
        label.setSize(bg.getWidth(), bs());
        label.setAlignment(Align.center);
        // With a height of 1080, bs() of 100 and a panel y of 140, the label's y is
        // 1080-400-140=540.
        label.setPosition(bg.getX(), getHeight()-bs()*4-bg.getY());
        addActor(label);

        noButton = new TextButton(i8n("no"), buttonStyle);
        noButton.setSize(bs() *4, bs());
        // Both answer buttons are 4 by 1 bs(), inset bs() from the panel's left or right edge and
        // raised bs()/2 above its bottom.
        noButton.setPosition(bg.getX()+bs(), bg.getY() +bs()/2f);
        SimpleClickListener clickListener = new SimpleClickListener(this, () -> {
            gameScreen.closePopupWindow2();
            questionPopupResultListener.onResult(false);
        });
        noButton.addListener(clickListener);
        noButton.addListener(newTooltip(game.i8n("tooltip_no", "No"),clickListener, noButton));
        addActor(noButton);

        bYes=new TextButton(i8n("yes"),buttonStyle);
        bYes.setSize(bs()*4,bs());
        bYes.setPosition(bg.getRight()-bs()-bYes.getWidth(), bg.getY() +bs()/2f);
        // A disabled Yes gets no listener, so the only ways out are No or closing without a
        // result.
        if(disableYes){
            bYes.setDisabled(true);
        }
        else {
            SimpleClickListener clickListener1 = new SimpleClickListener(this, () -> {
                gameScreen.closePopupWindow2();
                questionPopupResultListener.onResult(true);
            });
            bYes.addListener(clickListener1);
            bYes.addListener(newTooltip(game.i8n("tooltip_yes", "Yes"),clickListener1,bYes));

        }
        addActor(bYes);

    }


    @Override
    public boolean handle(Event event) {
        // Close taps are ignored while tapPossible is false; otherwise the popup closes and
        // onResult is not called.
        if(event.getListenerActor()==closeButton){
            if(!tapPossible()) return false;
            notifyTap();
            startButtonPressAction(closeButton);
            Gdx.app.log("LRM/BaseGameUI", "tapped close button");
            gameScreen.closePopupWindow2();
            return true;
        }

        return super.handle(event);
    }

    interface QuestionPopupResultListener{
        void onResult(boolean result);
    }
}
