/*
 * Runs the libGDX application and switches between menu, game and railyard screens. create builds
 * one FontManager from the platform screen size and window size, shares it with every screen it
 * creates, then opens the menu. So no switch may happen before create. Besides the inherited
 * current screen it keeps at most one earlier screen. Opening the railyard saves the current
 * screen so switchToPreviousScreen can bring it back, while opening the menu or the game disposes
 * the saved one.
 */
package de.elvevio.railroad;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import de.elvevio.railroad.ui.BaseGameScreen;
import de.elvevio.railroad.ui.BaseGameUI;
import de.elvevio.railroad.ui.FontManager;
import de.elvevio.railroad.ui.GameScreen;
import de.elvevio.railroad.ui.MenuScreen;
import de.elvevio.railroad.ui.RailyardScreen;

public class LRMGame extends Game implements GameModeController {
    private static final String LOG_TAG = "LRMGame";

    private TheGame theGame;

    /**
     * Holds at most one screen for switchToPreviousScreen; savePreviousScreen disposes any older
     * one before storing the current screen here.
     */
    private Screen previousScreen;

    private FontManager fontManager;

    public LRMGame(TheGame theGame) {
        this.theGame = theGame;
    }

    @Override
    public void create() {
        Gdx.app.log(LOG_TAG, "creating game, screen=" + Gdx.graphics.getWidth() + "x" + Gdx.graphics.getHeight());
        fontManager = new FontManager(theGame.getPlatformSpecifics().getScreenSize(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        switchToMenu();
    }

    public void switchToMenu() {
        switchToMenu(null,null);
    }

    public void switchToGame() {
        switchToGame(null,null);
    }
    public void switchToRailyard() {
        switchToRailyard(null,null);
    }

    public void switchToRailyard(BaseGameUI.UIIntent intent, Object data) {
        savePreviousScreen();
        // The screen being left is not disposed here, because savePreviousScreen has just stored
        // it for a later switchToPreviousScreen.
        screen = new RailyardScreen(theGame,this, fontManager);

        setScreen(screen);
    }

    /**
     * Two railyard switches in a row dispose the first saved screen, so only the most recent one
     * can be returned to.
     */
    public void savePreviousScreen() {
        if (previousScreen != null) {
            previousScreen.dispose();
            previousScreen = null;
        }
        previousScreen = screen;
    }

    public void switchToMenu(BaseGameUI.UIIntent intent, Object data) {
        // The saved screen is cleared only inside this branch, so it survives only if there is no
        // current screen.
        if (screen != null) {
            screen.dispose();
            screen = null;
            if (previousScreen != null) {
                previousScreen.dispose();
                previousScreen = null;
            }
        }

        screen = new MenuScreen(theGame,this, fontManager);
        setScreen(screen);

        // Only the menu switch and the game switch pass intent and data on to showUI; the railyard
        // switch does not.
        if (screen instanceof BaseGameScreen)
            ((BaseGameScreen)screen).showUI(BaseGameUI.UI.MENU, intent, data);

    }

    public void switchToGame(BaseGameUI.UIIntent intent, Object data) {
        if (previousScreen != null) {
            previousScreen.dispose();
            previousScreen=null;
        }
        // Both the saved and the current screen are disposed before the game screen is built, so
        // returning to the previous screen afterwards does nothing.
        if (screen != null)
            screen.dispose();
        screen = new GameScreen(theGame,this,fontManager);
        setScreen(screen);
        ((BaseGameScreen)screen).showUI(BaseGameUI.UI.GAME, intent, data);
    }

    @Override
    public void switchToPreviousScreen() {
        // With nothing saved, the current screen stays as it is.
        if (previousScreen == null)
            return;

        if (screen != null) {
            screen.dispose();
            screen = null;
        }

        Gdx.app.log(LOG_TAG, "switching to previous screen " + previousScreen.getClass().getSimpleName());

        // A saved MenuScreen is disposed and rebuilt through switchToMenu(), so any intent it was
        // opened with is lost. Any other saved screen is reused as is, and updateInputProcessor is
        // called on it after setScreen.
        if (previousScreen instanceof MenuScreen) {
            previousScreen.dispose();
            previousScreen = null;
            switchToMenu();
        } else {
            screen = previousScreen;
            setScreen(previousScreen);
            previousScreen = null;
            ((BaseGameScreen)screen).updateInputProcessor();
        }
    }


    @Override
    public void resize(int width, int height) {
        // super.resize passes the new size to the current screen first; only then is the platform
        // told.
        super.resize(width, height);

        theGame.getPlatformSpecifics().resize(width, height);
    }
}
