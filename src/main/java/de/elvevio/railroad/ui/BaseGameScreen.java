/*
 * Base for the game's screens: it owns a sprite batch, an asset manager for sounds, a map of named
 * particle effects, a single-thread executor for background work and up to two popup windows.
 * Popups are layered: the show...Popup methods put theirs in popupWindow2, which is drawn after
 * popupWindow1 and, while open, is the only receiver of input. Every open or close of a popup ends
 * in updateInputProcessor, so input routing follows the popup state. Screen size is read in show
 * and resize and feeds the default particle position, and dispose releases the owned resources
 * once.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;

import de.elvevio.railroad.GameModeController;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.Station;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseGameScreen implements Screen {

    /**
     * Sounds held here are disposed in dispose.
     */
    private final Map<String, Sound> soundCache = new HashMap<String, Sound>();
    /**
     * Time in milliseconds of the last notifyTap; the initial 0 makes tapPossible true until the
     * first tap.
     */
    private long lastTap;
    /**
     * One worker thread, so background tasks run one at a time in the order they were submitted.
     */
    private ExecutorService executorService;
    /**
     * Gates playSound only; stopSound ignores it.
     */
    private boolean playSound;
    public abstract String getId();

    private static final String LOG_TAG = "LRM/BaseGameScreen";
    /**
     * Lower popup layer; it gets input only while popupWindow2 is null.
     */
    protected PopupWindowUI popupWindow1;
    /**
     * Upper popup layer, drawn last and given all input while it is set.
     */
    protected PopupWindowUI popupWindow2;
    protected BaseGameUI gameUI;
    protected final SpriteBatch batch;

    protected static final int DEF_WIDTH_PIX = 1280 ;
    protected static final int DEF_HEIGHT_PIX = 800;

    private GameModeController controller;

    protected TheGame game;

    private final FontManager fontManager;
    /**
     * Both stay 0 until show or resize runs.
     */
    private int width;
    private int height;

    private AssetManager assetManager;


    private Map<String, ParticleEffect> particleEffectMap = new HashMap<String, ParticleEffect>();

    /**
     * Set once by dispose so later calls return at once.
     */
    protected Boolean disposed = false;



    /**
     * Each screen creates its own batch, asset manager and worker thread here; all three are
     * released in dispose.
     */
    public BaseGameScreen(TheGame game, GameModeController controller, FontManager fontManager) {
        this.lastTap = 0;
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.playSound = true;
        this.particleEffectMap = new HashMap<String, ParticleEffect>();
        this.disposed = false;
        this.controller = controller;
        this.game = game;
        this.fontManager = fontManager;
        assetManager = new AssetManager();
        batch = new SpriteBatch();
    }

    public float getDisplaySize() {
        return game.getPlatformSpecifics().getScreenSize();
    }

    protected void addParticleEffect(String key, ParticleEffect pe) {
        particleEffectMap.put(key, pe);
    }


    public GameModeController getController() {
        return controller;
    }


    /**
     * shows the requested ui for the given intent
     * @param ui the requested type of ui
     * @param uiIntent the purpose the ui is shown for
     * @param object optional context object for the ui
     */
    public abstract void showUI(BaseGameUI.UI ui, BaseGameUI.UIIntent uiIntent, Object object);

    /**
     * Rebuilds input routing from the current popup state and installs it as the global input
     * processor.
     */
    public void updateInputProcessor() {
        InputMultiplexer multiplexer = new InputMultiplexer();

        addInputProcessors(multiplexer);

        // popupWindow2 wins over popupWindow1, which wins over gameUI; if all three are null the
        // installed multiplexer is empty.
        if (popupWindow2 != null) {
            multiplexer.clear();
            Gdx.app.log(LOG_TAG, "input from popupwindow2");
            multiplexer.addProcessor(popupWindow2);
        } else if (popupWindow1 != null) {
            multiplexer.clear();
            Gdx.app.log(LOG_TAG, "input from popupwindow1");
            multiplexer.addProcessor(popupWindow1);
        } else {
            multiplexer.clear();
            if (gameUI != null) {
                Gdx.app.log(LOG_TAG, "input from ui and gamescreen");
                multiplexer.addProcessor(gameUI);
                // gameUI is added before the subclass processors, so the multiplexer offers each
                // event to gameUI first.
                addInputProcessors(multiplexer);
            }
        }
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key delivers it to the processors above instead of the platform's
        // default back action.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Hook for subclasses to append their own processors after gameUI.
     */
    public void addInputProcessors(InputMultiplexer multiplexer) {
        // nothing by default
    }

    @Override
    public void render(float v) {
        try {
            Gdx.gl.glClearColor(0.2f, 0.2f, 0.1f, 1);
            if (popupWindow1 != null) {
                popupWindow1.act(Gdx.graphics.getDeltaTime());
                // act can close the popup and set this field to null, for example when a button
                // listener calls closePopupWindow1, so the field is checked again before draw.
                if (popupWindow1 != null) {
                    popupWindow1.draw();
                }
            }
            if (popupWindow2 != null) {
                popupWindow2.act(Gdx.graphics.getDeltaTime());
                if (popupWindow2 != null) {
                    popupWindow2.draw();
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * All effects share one begin/end pair on the batch, and delta advances each effect while
     * drawing it.
     */
    protected void renderParticleEffects(float delta) {
        batch.begin();

        for (ParticleEffect pe : particleEffectMap.values()) {
            pe.draw(batch, delta);
        }

        batch.end();
    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    /**
     * Disposing and clearing the field before updateInputProcessor sends input to the next layer
     * down; a second call does nothing.
     */
    public void closePopupWindow1() {
        if (popupWindow1 == null) {
            return;
        }
        popupWindow1.dispose();
        popupWindow1 = null;
        updateInputProcessor();
    }

    public void closePopupWindow2() {
        if (popupWindow2 == null) {
            return;
        }
        popupWindow2.dispose();
        popupWindow2 = null;
        updateInputProcessor();
    }

    public void showQuestionPopup(String question, QuestionPopupUI.QuestionPopupResultListener questionPopupResultListener) {
        showQuestionPopup(question, questionPopupResultListener, false);
    }

    public void showQuestionPopup(String question, QuestionPopupUI.QuestionPopupResultListener questionPopupResultListener, boolean warn) {
        // A new popup replaces and disposes any open popupWindow2 and leaves popupWindow1
        // untouched; the same holds for the other show...Popup methods.
        if (popupWindow2 != null) popupWindow2.dispose();
        popupWindow2 = new QuestionPopupUI(this, question, questionPopupResultListener, warn);
        updateInputProcessor();
    }

    public void showWelcomePopup(String question, java.lang.Runnable onConfirmed) {
        if (popupWindow2 != null) popupWindow2.dispose();
        popupWindow2 = new WelcomePopupUi(this, question, onConfirmed);
        updateInputProcessor();
    }

    public void showBuildSpecialStationPopup(int tapX, int tapY, BuildSpecialStationUI.ResultListener resultListener, Station station) {
        if (popupWindow2 != null) popupWindow2.dispose();
        popupWindow2 = new BuildSpecialStationUI(this,tapX, tapY, resultListener, station);
        updateInputProcessor();
    }

    public void showWaitPopup(String message) {
        if (popupWindow2 != null) popupWindow2.dispose();
        popupWindow2 = new WaitPopupUI(this,message);
        updateInputProcessor();
    }

    public void showNotificationPopup(final String message) {
        if (popupWindow2 != null) popupWindow2.dispose();
        popupWindow2 = new NotificationPopupUI(this, message);
        updateInputProcessor();
    }

    public void leaveApp() {
        Gdx.app.exit();
    }

    public void startParticleEffect(String id) {
        // Integer halves of the stored size: a width of 1281 gives x 640; before show or resize
        // both are 0.
        startParticleEffect(id, getWidth()/2, getHeight()/2);
    }

    public void startParticleEffect(String id, float x, float y) {
        // Only effects registered through addParticleEffect can start; an unknown id is logged and
        // ignored.
        ParticleEffect pe = particleEffectMap.get(id);
        if (pe != null) {
            pe.setPosition(x, y);
            pe.start();
        } else {
            Gdx.app.log(LOG_TAG, "unknown particleEffect "+id);
        }
    }

    public PopupWindowUI getPopupWindow2() {
        return popupWindow2;
    }

    public TheGame getGame() {
        return game;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void notifyTap() {
        lastTap = System.currentTimeMillis();
    }

    public boolean tapPossible() {
        // With lastTap 1000, a tap counts only once the clock passes 1240; at exactly 1240 it is
        // still refused.
        return lastTap + TAP_THRESHOLD_MS < System.currentTimeMillis();
    }

    private static final long TAP_THRESHOLD_MS = 240L;

    public void loadSound(String name) {
        // The key is "sound/" + name + postfix, so "click" loads "sound/click.mp3"; playSound and
        // stopSound must build the same key.
        assetManager.load("sound/"+name+getSoundfilePostfix(), Sound.class);
        // finishLoading blocks until every queued asset is loaded.
        assetManager.finishLoading();
    }

    public String getSoundfilePostfix() {
        return ".mp3";
    }

    public void playSound(String name) {
        if (playSound) {
            // A sound that was never loaded is logged, not played.
            if (assetManager.isLoaded("sound/" + name + getSoundfilePostfix())) {
                assetManager.get("sound/" + name + getSoundfilePostfix(), Sound.class).play();
            } else {
                Gdx.app.log(LOG_TAG, "cannot play sound " + name + ", not found or not loaded");
            }
        }
    }

    public void stopSound(String name) {
        if (assetManager.isLoaded("sound/" + name + getSoundfilePostfix())) {
            // Stops every playing instance of this sound.
            assetManager.get("sound/" + name + getSoundfilePostfix(), Sound.class).stop();
        }
    }


    @Override
    public void show() {
        // Captures the current backbuffer size for getWidth and getHeight.
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        Environment environment = new Environment(); //Create a new instance of Environment (Contains the lights in the game and builds the scene by also putting objects into it)
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.6f, 0.6f, 0.6f, 1)); //Assign an ambient light to the environment (This basically is the general color of the game)
        environment.add(new DirectionalLight().set(1f, 1f, 1f, 0f, 40f, 0f)); //Assign a directional light to the environment
    }

    @Override
    public synchronized void dispose() {
        // synchronized plus the flag makes repeated or concurrent calls release resources only
        // once.
        if (disposed) {
            return;
        }
        disposed = true;

        for (Sound s : soundCache.values()) s.dispose();
        for (ParticleEffect pe : particleEffectMap.values()) pe.dispose();
        particleEffectMap.clear();

        // shutdown lets tasks already submitted finish but accepts no new ones.
        executorService.shutdown();

        // Disposing the asset manager also unloads the sounds loaded through loadSound.
        assetManager.dispose();

        batch.dispose();
        if (popupWindow1 != null) { popupWindow1.dispose(); popupWindow1 = null; }
        if (popupWindow2 != null) { popupWindow2.dispose(); popupWindow2 = null; }
    }



    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }


    public FontManager getFontManager() {
        return fontManager;
    }

    public void executeInBackground(final Runnable runnable) {
        // The wrapper logs a RuntimeException from the task instead of leaving it unseen in the
        // returned Future.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (RuntimeException e) {
                    Gdx.app.error(LOG_TAG, "exception in background task", e);
                }
            }
        });
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /**
     * Same popup drawing as render, without setting the clear color, and it logs exceptions rather
     * than dropping them.
     */
    public void renderPopups() {
        try {
            if (popupWindow1 != null) {
                popupWindow1.act(Gdx.graphics.getDeltaTime());
                if (popupWindow1 != null) {
                    popupWindow1.draw();
                }
            }
            if (popupWindow2 != null) {
                popupWindow2.act(Gdx.graphics.getDeltaTime());
                if (popupWindow2 != null) {
                    popupWindow2.draw();
                }
            }
        } catch (Exception e) {
            Gdx.app.log(LOG_TAG, "exception during drawing of popupWindows", e);
        }
    }
}
