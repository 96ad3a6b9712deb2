/*
 * Shows the railyard screen: the constructor queues two sounds to load in the background, and show
 * builds a fresh RailyardUI and re-registers input before the first frame. Each frame draws the
 * base screen, then the UI, then popups and particle effects, and draws nothing once the screen is
 * disposed.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;

import de.elvevio.railroad.GameModeController;
import de.elvevio.railroad.TheGame;

public class RailyardScreen extends BaseGameScreen {
    private static final String LOG_TAG = "LRM/RailyardScreen";

    public RailyardScreen(TheGame theGame, GameModeController gameModeController, FontManager fontManager) {
        super(theGame, gameModeController, fontManager);
        executeInBackground(()-> {
            loadSound("coins");
            loadSound("cogs");
        });
    }


    @Override
    public void show() {
        super.show();
        gameUI = new RailyardUI(this);
        updateInputProcessor();
    }

    @Override
    public void render(float delta) {
        // Returns without drawing once the screen has been disposed.
        synchronized (disposed) {
            if (disposed) return;
        }
        try {
            super.render(Gdx.graphics.getDeltaTime());
            gameUI.draw();
            gameUI.act(Gdx.graphics.getDeltaTime());
        } catch (Exception e)
        {
            Gdx.app.log(LOG_TAG,"exception during render of menuScreen", e);
            // A failure mid-draw can leave the UI batch open; ending it lets the next frame's
            // begin succeed instead of throwing.
            if(gameUI.getBatch().isDrawing())
                gameUI.getBatch().end();
        }

        // Popups and particles sit outside the try, so they still render after a UI failure.
        renderPopups();
        renderParticleEffects(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void dispose() {
        super.dispose();
        if(disposed)
            return;
        if(gameUI !=null)
            gameUI.dispose();
    }

    @Override
    public void addInputProcessors(InputMultiplexer inputMultiplexer) {
        super.addInputProcessors(inputMultiplexer);

    }



    @Override
    public String getId() {
        return "railyard";
    }

    /**
     * UI requests are ignored on this screen.
     */
    @Override
    public void showUI(BaseGameUI.UI ui, BaseGameUI.UIIntent intent, Object o) {

    }
}
