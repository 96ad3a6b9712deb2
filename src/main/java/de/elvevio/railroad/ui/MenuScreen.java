/*
 * Runs the main menu screen. The constructor loads three sounds in the background, sets up fling
 * detection and two named particle effects, and registers the screen as the game's event listener.
 * show makes sure the active UI is a MenuUI, and render draws that UI, then popups, then particle
 * effects each frame. showUI opens popups or forwards intents to the MenuUI. onEvent answers
 * diamond, level-up and hint events with particles and toasts, and horizontal flings page the menu
 * backgrounds.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.input.GestureDetector;

import de.elvevio.railroad.GameModeController;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.payment.PaymentOption;
import de.elvevio.tools.FlingDetector;

public class MenuScreen extends BaseGameScreen implements FlingDetector.OnFlingListener, GameEventListener {

    private static final String LOG_TAG = "MenuScreen";
    private final GestureDetector gestureDetectorFling;
    private final FlingDetector flingDetector;

    public MenuScreen(TheGame game, GameModeController controller, FontManager fontManager) {
        super(game, controller, fontManager);
        // Sound loading is moved off the thread that builds the screen.
        executeInBackground(()->{
            loadSound("coins");
            loadSound("cogs");
            loadSound("fanfare");
        });
        flingDetector = new FlingDetector(this);
        // In libGDX's GestureDetector the last number is the longest a drag may last and still
        // count as a fling, here 0.12 seconds.
        gestureDetectorFling = new GestureDetector(20, 0.5f, 2, 0.12f, flingDetector);

        ParticleEffect particleEffect = new ParticleEffect();
        // Each effect is loaded from its .pe file, with its images taken from the particles
        // folder. The name it is registered under is the one startParticleEffect uses later, e.g.
        // "diamonds" in onEvent.
        particleEffect.load(Gdx.files.internal("particles/diamonds.pe"), Gdx.files.internal("particles"));
        addParticleEffect("diamonds", particleEffect);

        particleEffect = new ParticleEffect();
        particleEffect.load(Gdx.files.internal("particles/crowns.pe"), Gdx.files.internal("particles"));
        addParticleEffect("crowns", particleEffect);

        // After this call, game events reach onEvent.
        game.setGameEventListener(this);
    }

    @Override
    public void render(float delta) {
        // A screen that has already been disposed draws nothing, which keeps render away from a
        // released UI.
        synchronized (disposed) {
            if (disposed) {
                return;
            }
        }
        try {
            // The frame time is read from Gdx.graphics rather than taken from the delta parameter.
            super.render(Gdx.graphics.getDeltaTime());
            gameUI.draw();
            gameUI.act(Gdx.graphics.getDeltaTime());
        } catch (Exception e) {
            Gdx.app.log(LOG_TAG, "exception during render of menuScreen", e);
            // An exception in the middle of drawing can leave the batch begun; ending it here lets
            // the next frame call begin again.
            if (gameUI.getBatch().isDrawing()) {
                gameUI.getBatch().end();
            }
        }

        // Popups and particles are drawn after the main UI so they appear on top, and they still
        // draw when the UI draw failed.
        renderPopups();
        renderParticleEffects(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void show() {
        super.show();
        // An existing MenuUI is kept, and any other UI type is replaced with a new one.
        if (gameUI == null) {
            gameUI = new MenuUI(this);
        } else if (!(gameUI instanceof MenuUI)) {
            gameUI = new MenuUI(this);
        }

        // Input processors are rebuilt so that they follow the current UI.
        updateInputProcessor();

    }

    @Override
    public void addInputProcessors(InputMultiplexer inputProcessor) {
        super.addInputProcessors(inputProcessor);
        // The fling detector is added after the base processors, so it only sees events they leave
        // unconsumed.
        inputProcessor.addProcessor(gestureDetectorFling);
    }

    @Override
    public void showUI(BaseGameUI.UI type, BaseGameUI.UIIntent intent, Object data) {
        switch (type) {
            case CREDITS:
                // The new popup only receives touches after the input processors are refreshed.
                popupWindow2 = new CreditsPopupUI(this);
                updateInputProcessor();
                break;
            case MENU:
                // These casts need gameUI to be a MenuUI, which show guarantees. The
                // mission-result intent also needs data to be a MissionResult.
                if (BaseGameUI.UIIntent.SHOW_MISSION_RESULT.equals(intent)) {
                    ((MenuUI) gameUI).showMissionResult((MissionResult) data);
                } else if(BaseGameUI.UIIntent.GET_DIAMONDS.equals(intent)) {
                    ((MenuUI) gameUI).showGetDiamonds();
                }
                break;
            case PAYMENTOPTION:
                PaymentOption paymentOption = (PaymentOption) data;
                popupWindow2 = new PaymentOptionWithContentPopupUI(this,paymentOption);
                updateInputProcessor();
                break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (disposed) {
            return;
        }
        if (gameUI != null) {
            gameUI.dispose();
            gameUI = null;
        }
    }

    @Override
    public boolean onFling(float velocityX, float velocityY, int button) {
        // A swipe to the left shows the next background, a swipe to the right the previous one;
        // other flings stay unconsumed for later processors.
        if (gameUI instanceof MenuUI && Math.abs(velocityX) > Math.abs(velocityY))
            return velocityX < 0 ? ((MenuUI) gameUI).flingLeft() : ((MenuUI) gameUI).flingRight();
        return false;
    }

    @Override
    public void onEvent(int currency, int amount, GameEventListener.GameEventType eventType, Object data) {
        // For diamond events, data is the amount that appears in the toast.
        if (GameEventListener.GameEventType.EVENT_DIAMONDS.equals(eventType)) {
            startParticleEffect("diamonds");
            if (gameUI != null) {
                ((MenuUI) gameUI).updateDiamonds();
                ((MenuUI) gameUI).showGetDiamonds();
                gameUI.showToast("+" + data + " Æ");
            }
        } else if (GameEventListener.GameEventType.EVENT_LEVELUP.equals(eventType)) {
            // For level-up events, data must be an Integer; the cast unboxes it.
            int newLevel = (int) data;
            gameUI.showToast("Level " + newLevel);
        } else if (GameEventListener.GameEventType.EVENT_STRING_HINT.equals(eventType)) {
            String hint = (String) data;
            if(gameUI != null)
                gameUI.showToast("+" + hint);
        }
    }



    @Override
    public String getId() {
        // Returns the fixed identifier "menu".
        return "menu";
    }
}
