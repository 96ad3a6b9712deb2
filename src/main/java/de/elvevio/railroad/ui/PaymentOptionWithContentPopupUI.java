/*
 * Shows a purchase popup for a content pack. update builds a description label with the pack's
 * total catalog value and a preview train made of the pack's vehicles. It also adds a purchase
 * button that stays disabled until the payment option supplies its price through the provideData
 * callback. Clicking the button calls doPayment with quantity 1 and closes the popup. handle
 * reacts only to the close button.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import de.elvevio.railroad.model.PackItem;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.payment.PaymentOption;

public class PaymentOptionWithContentPopupUI extends PopupWindowUI {

    private final PaymentOption paymentOption;
    /**
     * Only actors whose user object is a PaymentOption trigger a payment; the purchase button sets
     * that object below.
     */
    private ChangeListener listener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            if(actor.getUserObject() instanceof PaymentOption){
                game.getPaymentManager().doPayment((PaymentOption) actor.getUserObject(),1);
                closeSelf();
            }
        }
    };

    private ChangeListener changeListener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {

        }
    };
    /**
     * The preview train is built once and then reused, so repeated update calls do not add
     * vehicles again.
     */
    private Train train;

    public PaymentOptionWithContentPopupUI(BaseGameScreen gameScreen, PaymentOption paymentOption) {
        super(gameScreen);
        this.paymentOption = paymentOption;
        update(i8n("pack_" + paymentOption.getPackId()));
    }

    @Override
    protected void update(String title) {
        super.update(title);
        String text = i8n("pack_" + paymentOption.getPackId() + "_descr");
        int totalValue = 0;
        if(train== null) {
            train = new Train("43");
            for(PackItem item : game.getPackManager().getPackContent(paymentOption.getPackId())) {
                // Each pack item adds its vehicle count times and contributes its effective price
                // times that count; 2 vehicles at 500 add 1000.
                for (int i = 1; i <= item.getCount(); i++) {
                    train.addVehicle(game.getCatalog().findVehicle(item.getVehicleId()));
                }
                totalValue += game.getCatalog().getEffectivePrice(item.getVehicleId()) * item.getCount();
            }
        }
        // The §v placeholder in the localized text is replaced with the total followed by the
        // currency sign.
        Label labelText = new Label(text + ", " + i8n("total_value").replace("§v",Integer.toString(totalValue) + "Æ"),labelStyle);
        scaleLabelFont(labelText, 1.5f);
        labelText.setPosition(bs(),bs() * .3f);
        addActor(labelText);

        // show train
        addTrainToScreen(getHeight() - bs() * 3, bs(), bs() * 1.2f, train, null, new TrainPos(), getWidth(), true);

        // add purchase button
        TextButton bPayThis = new TextButton( i8n("purchase"),buttonStyle);
        bPayThis.setUserObject(paymentOption);
        bPayThis.setSize(bs()*3,bs());
        bPayThis.addListener(listener);
        bPayThis.setPosition(getWidth() - bs()*3.5f,bs() * .3f);
        bPayThis.setDisabled(true);
        addActor(bPayThis);
        // The callback puts the price into the button text and enables the button only when the
        // option reports itself available.
        this.paymentOption.provideData((source, confirmationCode, signature, price) -> {
            bPayThis.setText(i8n("purchase") + " (" + price + ")");
            bPayThis.setDisabled(!paymentOption.isAvailable());
        });
        // The popup takes input directly, so its buttons get touches without going through the
        // screen's processors.
        Gdx.input.setInputProcessor(this);

    }

    @Override
    public boolean handle(Event ev) {
        // The close button acts only when tapPossible allows it; otherwise the event is left
        // unconsumed.
        if(ev.getListenerActor() == closeButton){
            if(tapPossible()) {
                notifyTap();
                startButtonPressAction(closeButton);
                closeSelf();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void closeSelf() {
        // Closing is delegated to the screen, and nothing happens when there is no screen.
        if(gameScreen!= null) {
            gameScreen.closePopupWindow2();
        }
    }

    class TrainPos {
        float defX;
        float offX;
    }

}
