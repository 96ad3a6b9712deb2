/*
 * Base scene2d stage for the game's screens: it builds the shared fonts, nine-patches and button
 * styles, offers factory methods for sized widgets, and runs per-frame work such as toasts, game
 * ticking and periodic hooks. Every size is derived from bs(), a block size taken from the screen
 * height and a device factor. Keyboard shortcuts come from tooltip texts: newTooltip registers
 * them, and keyDown runs them. Textures the cache cannot supply yet are queued and applied one at
 * a time from act. Subclasses supply the screen-specific layout and may override the periodic
 * hooks.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.TextTooltip;
import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;

import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ScaledImageTextButton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Both the stage and an event listener; subclasses are given access to the styles and the game
 * through protected or package fields.
 */
public abstract class BaseGameUI extends Stage implements EventListener {
    public static final String DIAMOND_SYMBOL = "Æ";
    public static final String RESEARCH_SYMBOL = "¥";
    public static final Color RM_GOLD = new Color(.99f, .8f, .5f, 1);
    public static final Color RM_GREEN = new Color(.54f, .78f, .35f, 1);
    public static final Color RM_RED = new Color(.375f, .07f, .07f, 1);
    public static final Color RM_LIGHTRED = new Color(.7f, .1f, .1f, 1);
    protected static final String LOG_TAG = "LRM/BaseGameUI";
    /**
     * FADE_IN_DURATION is in seconds. TOAST_LENGTH_S becomes the postpone delay in milliseconds
     * (2000), and TOAST_SPEED is the upward drift of a toast in stage units per second.
     */
    private static final float FADE_IN_DURATION = .3f;
    private static final float TOAST_LENGTH_S = 2;
    private static final float TOAST_SPEED = 50;
    private static final float WORLDWIDTH = 1600;
    private static final float WORLDHEIGHT = 900;
    /**
     * deviceUIElementSizeFactor picks one of these by screen size; smaller screens get larger
     * factors, from .5 at 19 or more up to 1.3 below 5.
     */
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_TABLET16 = .6f;
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_FULL_HD = .5f;
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_TABLET10 = .85f;
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_TABLET = 1;
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_LARGE_PHONE = 1.2f;
    private static final float UI_ELEMENT_BASE_SIZE_FACTOR_DEFAULT = 1.3f;
    /**
     * Holds the block size once bs() has computed a non-zero value; a zero means it has not been
     * computed yet.
     */
    private float cachedBs;
    private NinePatchDrawable windowBorderDrawable;
    /**
     * Maps a libGDX keycode to the action run by keyDown; registering the same key again replaces
     * the earlier action.
     */
    private Map<Integer, Runnable> keyHandlers = new HashMap<Integer, Runnable>();
    /**
     * Bounded to 50 pending texture loads, and drained one entry per tenth-second tick.
     */
    private Queue<DelayedTexture> delayedTextureQueue = new ArrayBlockingQueue<DelayedTexture>(50);
    /**
     * Toasts are also added by the runnables passed to postpone, hence a concurrent queue.
     */
    private Queue<Actor> toasts = new ConcurrentLinkedQueue<Actor>();
    /**
     * Seconds accumulated by act, used to detect when a whole second or a tenth of a second has
     * been crossed.
     */
    private float timer = 0;
    /**
     * FadeInAction instances are reused from this pool instead of being allocated for each fade.
     */
    private Pool<FadeInAction> pool = Pools.get(FadeInAction.class);
    /**
     * Single scratch color that blendColor overwrites and returns on every call.
     */
    private Color blendColor = new Color();
    protected final TooltipManager tooltipManager = new TooltipManager();
    protected BaseGameScreen gameScreen;
    protected TheGame game;
    private final NinePatchDrawable drawableBorder;
    private final NinePatchDrawable drawableBorderSmall;
    private final NinePatchDrawable drawableWhiteWithBorder;
    private final Drawable drawableSliderKnob;
    private final NinePatchDrawable drawableSliderBackground;
    protected final NinePatchDrawable drawableAlphaBorderBackground;
    final Label.LabelStyle labelStyle;
    final Label.LabelStyle labelStyleSmall;
    final Label.LabelStyle labelStyleRed;
    final Label.LabelStyle labelStyleGreen;
    final Label.LabelStyle labelStyleDark;
    final Label.LabelStyle labelStyleBordered;
    final TextField.TextFieldStyle textFieldStyle;
    final Slider.SliderStyle sliderStyle;
    private final ImageButton.ImageButtonStyle imageButtonStyle;
    private final ImageButton.ImageButtonStyle imageButtonStyleClose;
    private final ImageTextButton.ImageTextButtonStyle imageTextButtonStyle;
    private final ImageTextButton.ImageTextButtonStyle imageTextButtonStyleWide;
    final ImageTextButton.ImageTextButtonStyle imageTextButtonStyleVeryWide;
    private final RightImageTextButton.ImageTextButtonStyle rightImageTextButtonStyleWide;
    final TextButton.TextButtonStyle buttonStyle;

    final TextTooltip.TextTooltipStyle textTooltipStyle;

    /**
     * gameScreen and game must be assigned before the styles are built, because the font lookups
     * and the bs() call for the tooltip wrap width read them.
     */
    public BaseGameUI(BaseGameScreen gameScreen) {
        // Tooltips created by newTooltip share this manager, so they appear without the usual
        // hover delay.
        tooltipManager.instant();

        this.gameScreen = gameScreen;
        game = gameScreen.getGame();

        // These six nine-patches and the slider knob own Texture objects created directly here,
        // which is why dispose frees them by hand; the images loaded through getTextureRegion come
        // from the shared cache instead.
        drawableBorder = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("ui/border_9p.png")), 31, 31, 31, 31));
        drawableBorderSmall = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("ui/border3_9p.png")), 15, 15, 15, 15));
        drawableWhiteWithBorder = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("ui/borderw_9p.png")), 31, 31, 31, 31));
        drawableSliderKnob = new TextureRegionDrawable(new TextureRegion(new Texture("ui/slider_knob.png")));
        drawableSliderBackground = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("ui/sliderbg_9p.png")), 5, 5, 5, 5));
        drawableAlphaBorderBackground = new NinePatchDrawable(new NinePatch(new Texture(Gdx.files.internal("ui/bg_black_border_9p.png")), 8, 8, 8, 8));


        labelStyle = new Label.LabelStyle();
        labelStyle.font = gameScreen.getFontManager().getFontGold();

        labelStyleSmall = new Label.LabelStyle();
        labelStyleSmall.font = gameScreen.getFontManager().getFontGoldSmall();

        labelStyleRed = new Label.LabelStyle();
        labelStyleRed.font = gameScreen.getFontManager().getFontRed();

        labelStyleGreen = new Label.LabelStyle();
        labelStyleGreen.font = gameScreen.getFontManager().getFontGreen();

        labelStyleDark = new Label.LabelStyle();
        labelStyleDark.font = gameScreen.getFontManager().getFontDark();

        labelStyleBordered = new Label.LabelStyle();
        labelStyleBordered.font = gameScreen.getFontManager().getFontDark();
        labelStyleBordered.background = drawableBorderSmall;

        textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.font = gameScreen.getFontManager().getFontDark();
        textFieldStyle.background = drawableWhiteWithBorder;
        textFieldStyle.fontColor = Color.BLACK;
        textFieldStyle.cursor = new TextureRegionDrawable(getTextureRegion("ui/cursor.png"));
        // Without a minimum width the cursor drawable could be laid out as a sliver too thin to
        // see.
        textFieldStyle.cursor.setMinWidth(2);

        sliderStyle = new Slider.SliderStyle(drawableSliderBackground, drawableSliderKnob);


        imageButtonStyle = new ImageButton.ImageButtonStyle();
        imageButtonStyle.up = new TextureRegionDrawable(getTextureRegion("ui/button.png"));
        imageButtonStyle.down = new TextureRegionDrawable(getTextureRegion("ui/button_active.png"));
        imageButtonStyle.disabled = new TextureRegionDrawable(getTextureRegion("ui/button_disabled.png"));
        imageButtonStyle.over = new TextureRegionDrawable(getTextureRegion("ui/button_active.png"));

        imageButtonStyleClose = new ImageButton.ImageButtonStyle();
        imageButtonStyleClose.up = new TextureRegionDrawable(getTextureRegion("ui/button_close.png"));
        imageButtonStyleClose.down = new TextureRegionDrawable(getTextureRegion("ui/button_close.png"));

        imageTextButtonStyle = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyle.up = new TextureRegionDrawable(getTextureRegion("ui/button.png"));
        imageTextButtonStyle.down = new TextureRegionDrawable(getTextureRegion("ui/button_active.png"));
        imageTextButtonStyle.over = new TextureRegionDrawable(getTextureRegion("ui/button_active.png"));
        imageTextButtonStyle.font = gameScreen.getFontManager().getFontGold();
        imageTextButtonStyle.fontColor = Color.WHITE;
        imageTextButtonStyle.checkedFontColor = RM_GREEN;
        imageTextButtonStyle.disabled = new TextureRegionDrawable(getTextureRegion("ui/button_disabled.png"));

        imageTextButtonStyleWide = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyleWide.up = new TextureRegionDrawable(getTextureRegion("ui/button4.png"));
        imageTextButtonStyleWide.down = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        imageTextButtonStyleWide.over = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        imageTextButtonStyleWide.font = gameScreen.getFontManager().getFontGold();
        imageTextButtonStyleWide.fontColor = Color.WHITE;
        imageTextButtonStyleWide.checkedFontColor = RM_GREEN;
        imageTextButtonStyleWide.disabled = new TextureRegionDrawable(getTextureRegion("ui/button4_disabled.png"));
        imageTextButtonStyleWide.disabledFontColor = RM_LIGHTRED;

        imageTextButtonStyleVeryWide = new ImageTextButton.ImageTextButtonStyle();
        imageTextButtonStyleVeryWide.up = new TextureRegionDrawable(getTextureRegion("ui/button6.png"));
        imageTextButtonStyleVeryWide.down = new TextureRegionDrawable(getTextureRegion("ui/button6_active.png"));
        imageTextButtonStyleVeryWide.over = new TextureRegionDrawable(getTextureRegion("ui/button6_active.png"));
        imageTextButtonStyleVeryWide.font = gameScreen.getFontManager().getFontGold();
        imageTextButtonStyleVeryWide.fontColor = Color.WHITE;
        imageTextButtonStyleVeryWide.checkedFontColor = RM_GREEN;
        imageTextButtonStyleVeryWide.disabled = new TextureRegionDrawable(getTextureRegion("ui/button6_disabled.png"));
        imageTextButtonStyleVeryWide.disabledFontColor = RM_LIGHTRED;

        rightImageTextButtonStyleWide = new RightImageTextButton.ImageTextButtonStyle();
        rightImageTextButtonStyleWide.up = new TextureRegionDrawable(getTextureRegion("ui/button4.png"));
        rightImageTextButtonStyleWide.down = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        rightImageTextButtonStyleWide.over = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        rightImageTextButtonStyleWide.font = gameScreen.getFontManager().getFontGold();
        rightImageTextButtonStyleWide.fontColor = Color.WHITE;
        rightImageTextButtonStyleWide.checkedFontColor = RM_GREEN;
        rightImageTextButtonStyleWide.disabled = new TextureRegionDrawable(getTextureRegion("ui/button4_disabled.png"));
        rightImageTextButtonStyleWide.disabledFontColor = RM_LIGHTRED;

        buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = new TextureRegionDrawable(getTextureRegion("ui/button4.png"));
        buttonStyle.down = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        buttonStyle.over = new TextureRegionDrawable(getTextureRegion("ui/button4_active.png"));
        buttonStyle.disabled = new TextureRegionDrawable(getTextureRegion("ui/button4_disabled.png"));
        buttonStyle.font = gameScreen.getFontManager().getFontGold();
        buttonStyle.fontColor = Color.WHITE;
        buttonStyle.checkedFontColor = RM_GREEN;
        buttonStyle.disabledFontColor = RM_LIGHTRED;

        // Tooltip text uses the dark font on a nine-patch with 11-unit borders, and wraps at eight
        // blocks; with bs() at 100 that is 800 units.
        textTooltipStyle = new TextTooltip.TextTooltipStyle(labelStyleDark, new NinePatchDrawable(new NinePatch(getTextureRegion("ui/tooltip_9p.png"), 11, 11, 11, 11)));
        textTooltipStyle.wrapWidth = bs() * 8;

        timer = 0;
    }

    /**
     * Pooled alternative to startFadeIn; setting the pool lets the action return to it once it
     * finishes.
     */
    void fadeInActor(Actor actor) {
        FadeInAction action = pool.obtain();
        action.setPool(pool);
        action.setDuration(FADE_IN_DURATION);
        actor.addAction(action);
    }

    public TextTooltip newTooltip(String text, EventListener buttonHandler, Actor toggleableButton) {
        return newTooltip(text, buttonHandler, toggleableButton, "");
    }

    /**
     * The text is first translated. If it ends with "]" and a handler is given, the single
     * character after the last "[" becomes a shortcut; for example "Build [B]" registers "B".
     * additionalInfo is appended afterwards, so it never affects the key parsing.
     */
    public TextTooltip newTooltip(String text, EventListener buttonHandler, Actor toggleableButton, String additionalInfo) {
        text = i8n(text);
        if (text.endsWith("]") && buttonHandler != null)
            registerShortcut(text.substring(text.lastIndexOf("[") + 1, text.lastIndexOf("[") + 2), buttonHandler, toggleableButton);
        final TextTooltip result = new TextTooltip(text + additionalInfo, tooltipManager, textTooltipStyle);
        result.setInstant(true);
        return result;
    }

    /**
     * Maps the key name to a keycode through Input.Keys.valueOf and stores a runnable that
     * simulates using the control.
     */
    private void registerShortcut(String key, final EventListener listener, final Actor toggleableButton) {
        keyHandlers.put(Input.Keys.valueOf(key), () -> {
            if (listener instanceof ChangeListener) {
                // For a Button the checked state is toggled, so the button fires its own change
                // event. For any other actor the listener is called directly with a fresh
                // ChangeEvent.
                if (toggleableButton instanceof Button) {
                    Button imgBtn = (Button) toggleableButton;
                    imgBtn.setChecked(!imgBtn.isChecked());
                } else {
                    ((ChangeListener) listener).changed(new ChangeListener.ChangeEvent(), toggleableButton);
                }
            } else {
                // Listeners that are not ChangeListeners get a synthetic touchUp. That is the
                // event TapEventListener and TouchUpEventListener act on, although no touchDown
                // precedes it.
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                event.setListenerActor(toggleableButton);
                listener.handle(event);
            }
        });
    }

    @Override
    public boolean keyDown(int keycode) {
        // A registered shortcut consumes the key before the stage routes it to the focused actor;
        // only unregistered keys fall through to the normal handling.
        Runnable handler = keyHandlers.get(keycode);
        if (handler != null) {
            handler.run();
            return true;
        }
        return super.keyDown(keycode);
    }

    /**
     * Only builds and positions the label; the show methods add it to the stage and to the toast
     * queue, where moveToasts animates it.
     */
    public Actor createToast(String text, boolean red) {
        Label label = new Label(text + " ", red ? labelStyleRed : labelStyle);
        label.setSize(getWidth(), bs());
        scaleLabelFont(label, 1.25f);
        // GameScreenUI toasts are left-aligned; every other subclass centres them across the full
        // stage width.
        label.setAlignment(this instanceof GameScreenUI ? Align.left : Align.center);
        float y = getHeight() - bs() * 4;
        // The loop leaves y at the last queued toast's height minus half a block, so a new toast
        // sits just below the most recent one. With no toasts it starts four blocks below the top.
        if (toasts.size() > 0) {
            for (Actor toast : toasts) {
                y = toast.getY() - bs() / 2;
            }
        }
        // The x offset of a quarter block applies to both alignments.
        label.setPosition(bs() / 4, y);
        return label;
    }

    /**
     * Runs the stage actions first, then moves toasts and ticks the game, and finally fires the
     * periodic hooks before advancing the timer.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        moveToasts(delta);
        if (game != null) game.act(delta);
        // Fires when timer and timer+delta fall in different whole seconds; for example 0.95 + 0.1
        // gives floor 1 against 0. A frame that spans several seconds still fires only once.
        if (Math.floor(timer + delta) > Math.floor(timer)) {
            actOncePerSecond();
        }
        // Same test at a tenth of a second; 0.95 + 0.1 gives floor 10.5 = 10 against floor 9.5 =
        // 9, so it fires.
        if (Math.floor((timer + delta) * 10) > Math.floor(timer * 10)) {
            actTenTimesPerSecond();
        }
        timer += delta;
    }

    /**
     * Because loadDelayedTextures takes one queue entry per call, at most about ten delayed
     * textures are applied each second.
     */
    private void actTenTimesPerSecond() {
        loadDelayedTextures();
    }

    /**
     * Each Label toast rises at TOAST_SPEED and is removed from both the stage and the queue once
     * it is above height - 1.7 blocks. With a height of 900 and bs() at 100, a toast starting at
     * 500 leaves above 730, after about 4.6 seconds.
     */
    private void moveToasts(float delta) {
        Iterator<Actor> it = toasts.iterator();
        while (it.hasNext()) {
            Actor ta = it.next();
            if (ta instanceof Label) {
                Label t = (Label) ta;
                t.setY(t.getY() + TOAST_SPEED * delta);
                // The alpha is multiplied by .999 once per frame, so the fade depends on the frame
                // count rather than on elapsed time.
                t.setColor(t.getColor().mul(1, 1, 1, .999f));
                // Actors in the queue that are not Labels are neither moved nor removed here; only
                // clearToasts drops them.
                if (t.getY() > getHeight() - bs() * 1.7f) {
                    ta.remove();
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes every queued toast from the stage before emptying the queue, so no toast keeps
     * drawing without being tracked.
     */
    protected void clearToasts() {
        for (Actor a : toasts) {
            a.remove();
        }
        toasts.clear();
    }

    /**
     * The toast is added to the stage and to the queue in the same step, so moveToasts starts
     * animating it on the next act.
     */
    public void showToast(String what) {
        Actor a = createToast(what, false);
        addActor(a);
        toasts.add(a);
    }

    public void showToastRed(String what) {
        Actor a = createToast(what, true);
        addActor(a);
        toasts.add(a);
    }

    /**
     * Shows the red toast after TOAST_LENGTH_S, 2000 ms. postpone posts the runnable to the render
     * thread, so the stage is changed on that thread.
     */
    public void showToastRedLater(final String what) {
        postpone(new Runnable() {

            @Override
            public void run() {
                Actor a = createToast(what, true);
                addActor(a);
                toasts.add(a);

            }
        }, Math.round(TOAST_LENGTH_S * 1000));
    }

    /**
     * Same as showToastRedLater but uses the regular label style.
     */
    public void showToastLater(String what) {
        postpone(() -> {
            Actor a = createToast(what, false);
            addActor(a);
            toasts.add(a);

        }, Math.round(TOAST_LENGTH_S * 1000));
    }

    /**
     * Each call starts its own thread to wait, and the runnable is then posted to the render
     * thread. If the sleep is interrupted, the runnable is dropped.
     */
    private void postpone(final Runnable runnable, final int delay) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delay);
                    Gdx.app.postRunnable(runnable);
                } catch (InterruptedException e) {
                }
            }
        }.start();
    }

    /**
     * The alpha is set to zero first, so the actor is invisible until the 0.3 s alpha action
     * brings it back to full.
     */
    protected void startFadeIn(Actor actor) {
        actor.getColor().a = 0;
        actor.addAction(Actions.alpha(1, FADE_IN_DURATION));
    }

    /**
     * Jumps the actor back by (x, y) at once, then slides it forward over FADE_IN_DURATION, so it
     * ends where it started.
     */
    protected void startMoveBy(Actor actor, float x, float y) {
        actor.addAction(Actions.sequence(Actions.moveBy(-x, -y), Actions.moveBy(x, y, FADE_IN_DURATION)));
    }

    /**
     * The block unit for all UI sizes. For example, a screen height of 1080 with factor 1.2 gives
     * 1080 × 1.2 × .1 = 129.6. A result of zero is not cached, so it is recomputed on later calls.
     */
    protected float bs() {
        if (cachedBs != 0) return cachedBs;
        return cachedBs = gameScreen.getHeight() * deviceUIElementSizeFactor() * .1f;
    }

    /**
     * The thresholds are checked from largest to smallest, so the first match wins; a screen size
     * of 12 returns .85 and one of 6 returns 1.2.
     */
    protected float deviceUIElementSizeFactor() {
        if (game.getPlatformSpecifics().getScreenSize() >= 19)
            return UI_ELEMENT_BASE_SIZE_FACTOR_FULL_HD;
        if (game.getPlatformSpecifics().getScreenSize() >= 16)
            return UI_ELEMENT_BASE_SIZE_FACTOR_TABLET16;
        else if (game.getPlatformSpecifics().getScreenSize() >= 10)
            return UI_ELEMENT_BASE_SIZE_FACTOR_TABLET10;
        else if (game.getPlatformSpecifics().getScreenSize() >= 7)
            return UI_ELEMENT_BASE_SIZE_FACTOR_TABLET;
        else if (game.getPlatformSpecifics().getScreenSize() >= 5)
            return UI_ELEMENT_BASE_SIZE_FACTOR_LARGE_PHONE;
        else
            return UI_ELEMENT_BASE_SIZE_FACTOR_DEFAULT;
    }

    /**
     * Screens of size 10 or more get small fonts enlarged by half; all others keep scale 1.
     */
    protected float deviceUISmallFontScaleFactor() {
        if (game.getPlatformSpecifics().getScreenSize() >= 10)
            return 1.5f;
        else return 1;
    }

    /**
     * Halves the platform density, so a density of 2 yields 1.
     */
    protected float getDensityFactor() {
        return Gdx.graphics.getDensity() / 2f;
    }

    /**
     * One twelfth of the screen width, a width-based counterpart to bs().
     */
    protected float bsw() {
        return gameScreen.getWidth() / 12;
    }

    public void notifyTap() {
        gameScreen.notifyTap();
    }

    /**
     * Reports false, rather than failing, when no game screen is set.
     */
    public boolean tapPossible() {
        return gameScreen != null && gameScreen.tapPossible();
    }

    /**
     * Builds the path from the vehicle's prefix and id with the suffix "_a.png"; returns null for
     * a null vehicle.
     */
    protected TextureRegionDrawable getVehicleDrawable(Vehicle vehicle) {

        if (vehicle == null) return null;
        return new TextureRegionDrawable(getTextureRegion("vehicles/" + vehicle.getPrefix() + "_" + vehicle.getId() + "_a.png"));
    }

    protected Image getVehicleImage(Vehicle vehicle, float v) {
        TextureRegionDrawable drawable = getVehicleDrawable(vehicle);
        if (drawable == null) return null;
        Image vImage = new ScaledImage(drawable);
        // The width is v × length, scaled by scale2d as a percentage (0 means 100), then divided
        // by 3. For example, v 100, length 12 and scale2d 0 give 400. The height keeps the
        // region's aspect, so a 200×50 region gives 100.
        float s = v * vehicle.getLength() * (vehicle.getScale2d() == 0 ? 1 : vehicle.getScale2d() * .01f) / 3;
        vImage.setSize(
                s,
                drawable.getRegion().getRegionHeight() * s
                        / drawable.getRegion().getRegionWidth());
        return vImage;
    }

    /**
     * Lays the vehicles out from the right edge leftwards and returns the last x extent, or 0 for
     * a train without a locomotive.
     */
    protected float addTrainToScreen(float y, float v, float innerMargin, Train train, VehicleTappedListener vehicleTappedListener, Object userObject, float maxWidth, boolean addExclusive) {
        if (!train.hasLocomotive()) return 0;
        float x = bs();
        for (final Vehicle v1 : train.getVehicles()) {
            Image vImage = getVehicleImage(v1, v);
            vImage.setUserObject(userObject);
            x += vImage.getWidth();
            // When a positive maxWidth would be exceeded, layout starts a new row one v lower. For
            // example, with bs() 100, 300-wide images, maxWidth 800 and no margin, x goes 400,
            // 700, then 1000, which wraps to 300 + 20 = 320.
            if (maxWidth > 0 && x + innerMargin > maxWidth) {
                x = vImage.getWidth() + bs() / 5;
                y -= v;
            }
            // The image's left edge is the stage width minus the accumulated x, which is why x
            // counts from the right.
            vImage.setPosition(getWidth() - x - innerMargin, y);
            addActor(vImage);

            // The exclusive icon, one block by half a block, is placed near the top-left corner of
            // the vehicle image.
            if (game.getCatalog().isPackExclusive(v1.getId()) && addExclusive) {
                TextureRegionDrawable drawable = new TextureRegionDrawable(getTextureRegion("ui/icon_exclusive.png"));
                Image exIcon = new ScaledImage(drawable);
                exIcon.setSize(bs(), bs() / 2);
                exIcon.setPosition(getWidth() - x - innerMargin + bs() / 8, y + v - bs() / 2);
                addActor(exIcon);
            }

            // The tooltip is given no handler, so it registers no keyboard shortcut.
            if (vehicleTappedListener != null) {
                vImage.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        vehicleTappedListener.tappedVehicle(v1);
                        super.clicked(event, x, y);
                    }
                });
                vImage.addListener(newTooltip("tooltip_tap_to_remove", null, vImage));
            }
        }
        // This is the x of the last row only, not the widest row.
        return x;
    }

    /**
     * Joins translated labels and values with commas. Cargo trains (those with wagons) get the
     * cargo value, and other trains get passenger capacity. Returns "" when the length is not
     * positive.
     */
    protected String createTrainInfo(Train train) {
        if (train.getLength() > 0) {
            String trainStats = i8n("length") + " " + Math.round(train.getLength())
                    + ", " + i8n("vmax") + " " + Math.round(train.calcMaxVelocity(this.game.getMaxVelocityFactor(train.getCurrentHexagonCoord())))
                    + ", " + i8n("maintenance") + " " + train.calcTotalMaintenance();
            if (train.hasWagons())
                trainStats += (", " + i8n("value") + " " + train.calcTotalCargoValue());
            else {
                int maxPassengers = train.calcMaxPassengers();
                trainStats += (", " + i8n("capacity") + " " + maxPassengers);
                // Profit figures appear only after at least 365 lifetime days.
                if (train.getLifetimeDays() >= 365)
                    trainStats += ", " + i8n("profit") + " $" + train.getLifetimeEarnings() + "($" + Math.round(train.calcEarningsPerYear()) + "/" + i8n("year") + ")";
            }
            return trainStats;
        }
        return "";
    }

    public BitmapFont getDefaultFont() {
        return gameScreen.getFontManager().getFontGold();
    }

    /**
     * Linear interpolation per channel: v 0 gives c1, v 1 gives c2, and .5 between black and white
     * gives grey .5. The returned instance is reused, so a caller must copy it to keep the value.
     */
    protected Color blendColor(float v, Color c1, Color c2) {
        blendColor.set(c1.r + (c2.r - c1.r) * v, c1.g + (c2.g - c1.g) * v, c1.b + (c2.b - c1.b) * v, c1.a + (c2.a - c1.a) * v);
        return blendColor;
    }

    /**
     * Every lookup goes through the singleton TextureRegionCache, so regions are shared across
     * UIs.
     */
    protected TextureRegion getTextureRegion(String name) {
        return TextureRegionCache.getInstance().get(name);
    }


    /**
     * The cache either returns the region or calls loadDelayed and shows the placeholder. The
     * queued entry later replaces the image's drawable through loadDelayedTextures.
     */
    protected TextureRegion getTextureRegionDelayed(String name, final Image image) {
        return TextureRegionCache.getInstance().get(name, new TextureRegionCache.TextureLoader() {
            @Override
            public void loadDelayed(String name) {
                DelayedTexture dt = new DelayedTexture(name, image);
                Gdx.app.log(LOG_TAG, "adding delayed texture to queue: " + name);
                delayedTextureQueue.add(dt);
            }

            @Override
            public TextureRegion getPlaceholder() {
                return getTextureRegion("missions/mission_campaignx.png");
            }
        });
    }

    /**
     * Custom landscapes all use the same create-map image instead of a per-scenery map file.
     */
    protected String getLandscapeTextureName(String sceneryId) {
        String s = "maps/" + sceneryId + ".png";
        if (game.isCustomLandscape(sceneryId))
            s = "ui/create_map.png";
        return s;
    }

    /**
     * Removes the entry from the shared cache, which affects every UI that uses that name.
     */
    protected void disposeTexture(String name) {
        TextureRegionCache.getInstance().remove(name);
    }

    /**
     * Returns "" once dispose has cleared game, so late calls do not fail.
     */
    protected String i8n(String key) {
        if (game == null) return "";
        return game.i8n(key, "");
    }

    public enum UIIntent {CHOOSE_LOCO, CREATE_CARGO_TRAIN, CHOOSE_VILLAGE, CHOOSE_LOCO_FOR_CARGO_TRAIN, CREATE_CARGO_TRAIN_WITH_LOCO, TRAIN_DESTINATION, TRAIN_FROM, SHOW_MISSION_RESULT, GET_DIAMONDS, NEW_GAME, TRAIN_VIA, CHOOSE_START_FOR_CARGO_TRAIN}

    public enum UI {GAME, VILLAGE, TRAINS, STATIONS, QUESTION, TRAIN, INFO, RESEARCH, RAILYARD, MENU, CREDITS, TUTORIAL, CASH_ITEMS, PAYMENTOPTION}

    /**
     * Multiplies the font's own scale, not the label's current one, so repeated calls do not
     * compound; v 1 resets the label to the font scale.
     */
    protected void scaleLabelFont(Label label, float v) {
        label.setFontScale(label.getStyle().font.getScaleX() * v);
    }

    protected void scaleButtonFont(ImageTextButton button, float v) {
        scaleLabelFont(button.getLabel(), v);
    }

    /**
     * Created on first use and then shared by every caller.
     */
    protected NinePatchDrawable newWindowBorder() {
        if (windowBorderDrawable == null)
            windowBorderDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/window_border3_9p.png"), 31, 31, 31, 31));
        return windowBorderDrawable;
    }

    protected ImageButton newImageButton(String img) {
        return newImageButton(img, null);
    }

    /**
     * The shared style is copied so that setting imageUp per button does not change the other
     * buttons.
     */
    protected ImageButton newImageButton(String img, String checkedImg) {
        return newImageButton(img, checkedImg, new ImageButton.ImageButtonStyle(imageButtonStyle));
    }

    /**
     * Uses an empty style, so the close button has no up/down backgrounds, only the close image.
     */
    protected ImageButton newCloseImageButton() {
        return newImageButton("ui/button_close.png", "ui/button_close.png", new ImageButton.ImageButtonStyle());
    }


    /**
     * The images are put into the style after the button is constructed; this works because the
     * button reads them from that same style object. The image cell expands to fill the
     * block-sized square, less 10% padding.
     */
    protected ImageButton newImageButton(String img, String checkedImg, ImageButton.ImageButtonStyle style) {
        ImageButton button = new FixedSizeImageButton(style);
        button.setSize(bs(), bs());
        button.getImageCell().expand().fill();
        style.imageUp = new TextureRegionDrawable(getTextureRegion(img));
        if (checkedImg != null) {
            style.imageChecked = new TextureRegionDrawable(getTextureRegion(checkedImg));
        }
        button.getImage().setScaling(Scaling.fill);
        button.getImage().setAlign(Align.center);
        button.pad(bs() * .1f);
        // Forces layout now so the returned button already has its size and padding applied.
        button.layout();
        return button;
    }

    protected ImageTextButton newWideImageTextButton(String label, String img) {
        return newWideImageTextButton(label, img, Align.left);
    }

    /**
     * A copy of the wide style carries the per-button image. The button is 4 × 1 blocks with
     * padding of 20% of its height; with bs() 100 it is 400×100 with padding 20.
     */
    protected ImageTextButton newWideImageTextButton(String label, String img, int imgAlignment) {
        final ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle(imageTextButtonStyleWide);
        ImageTextButton button = new ImageTextButton(label, style);
        style.imageUp = new TextureRegionDrawable(getTextureRegion(img));
        button.getImage().setScaling(Scaling.fit);
        button.getImage().setAlign(imgAlignment);
        button.setSize(bs() * 4, bs());
        button.pad(button.getHeight() * .2f);
        // Scale 1 sets the label to the gold font's base scale.
        scaleButtonFont(button, 1);
        button.layout();
        return button;
    }

    protected ImageTextButton newVeryWideImageTextButton(String label, String img) {
        return newVeryWideImageTextButton(label, img, Align.left);
    }

    /**
     * Same as the wide variant but 6 blocks wide, and the image fills its cell instead of fitting
     * it.
     */
    protected ImageTextButton newVeryWideImageTextButton(String label, String img, int imgAlignment) {
        final ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle(imageTextButtonStyleVeryWide);
        ImageTextButton button = new ImageTextButton(label, style);
        style.imageUp = new TextureRegionDrawable(getTextureRegion(img));
        button.getImage().setScaling(Scaling.fill);
        button.getImage().setAlign(imgAlignment);
        button.setSize(bs() * 6, bs());
        button.pad(button.getHeight() * .2f);
        scaleButtonFont(button, 1);
        button.layout();
        return button;
    }

    /**
     * Wide button built on RightImageTextButton, with the same size and padding as
     * newWideImageTextButton.
     */
    protected RightImageTextButton newWideRightImageTextButton(String label, String img, int imgAlignment) {
        final RightImageTextButton.ImageTextButtonStyle style = new RightImageTextButton.ImageTextButtonStyle(rightImageTextButtonStyleWide);
        RightImageTextButton button = new RightImageTextButton(label, style);
        style.imageUp = new TextureRegionDrawable(getTextureRegion(img));
        button.getImage().setScaling(Scaling.fill);
        button.getImage().setAlign(imgAlignment);
        button.setSize(bs() * 4, bs());
        button.pad(button.getHeight() * .2f);
        scaleLabelFont(button.getLabel(), 1);
        button.layout();
        return button;
    }

    /**
     * A 2 × 1 block button on a copy of the standard image-text style, with the image filling its
     * left-aligned cell.
     */
    protected ScaledImageTextButton newScaledImageTextButton(String label, String img) {
        final ImageTextButton.ImageTextButtonStyle style = new ImageTextButton.ImageTextButtonStyle(imageTextButtonStyle);
        ScaledImageTextButton button = new ScaledImageTextButton(label, style);
        style.imageUp = new TextureRegionDrawable(getTextureRegion(img));
        button.getImage().setScaling(Scaling.fill);
        button.getImage().setAlign(Align.left);
        button.setSize(bs() * 2, bs());
        button.pad(button.getHeight() * .2f);
        scaleLabelFont(button.getLabel(), 1);
        button.layout();
        return button;
    }

    // pulses the button while the tutorial emphasizes it; otherwise optionally clears its actions
    protected void addTutorialEmphActionIf(final Button button, TheGame.TutorialEmphasis emph, boolean removeOther) {
        // The pulse is added only if the button has no actions, so calls on every frame do not
        // stack it. Transform must be enabled for the scale to be drawn, and the scale is taken
        // about the centre origin. Ten repeats of 1.6 s run for about 16 seconds.
        if (game.getTutorialEmphasis() == emph) {
            if (button.getActions().isEmpty()) {
                button.setOrigin(Align.center);
                button.setTransform(true);
                button.addAction(Actions.repeat(10, Actions.sequence(Actions.scaleBy(-.1f, -.1f, .6f), Actions.scaleTo(1f, 1f, 1f))));
                Gdx.app.log(LOG_TAG, "started tutorial anim");
            }
        } else {
            // With removeOther set, every action on the button is cleared, not only a tutorial
            // pulse.
            if (removeOther)
                button.getActions().clear();
        }
    }

    /**
     * Takes at most one queued entry per call and swaps in the real region; if loading throws, the
     * placeholder stays.
     */
    private void loadDelayedTextures() {
        if (!delayedTextureQueue.isEmpty()) {

            DelayedTexture dt = delayedTextureQueue.poll();
            synchronized (dt.image) {
                if (dt.image != null) {
                    Gdx.app.log(LOG_TAG, "loading texture delayed: " + dt.name);
                    try {
                        dt.image.setDrawable(new TextureRegionDrawable(getTextureRegion(dt.name)));
                    } catch (Exception e) {
                        // keep the placeholder texture
                    }
                }
            }

        }
    }

    /**
     * Drops every shortcut registered through newTooltip, for example before a UI rebuilds its
     * tooltips.
     */
    protected void clearKeyHandlers() {
        keyHandlers.clear();
    }

    @Override
    public void dispose() {
        // game is cleared first, so act no longer ticks the game and i8n returns "". Only the
        // textures this class created directly are disposed; cache-owned regions are left alone.
        game = null;
        drawableBorder.getPatch().getTexture().dispose();
        drawableBorderSmall.getPatch().getTexture().dispose();
        drawableWhiteWithBorder.getPatch().getTexture().dispose();
        ((TextureRegionDrawable) drawableSliderKnob).getRegion().getTexture().dispose();
        drawableSliderBackground.getPatch().getTexture().dispose();
        drawableAlphaBorderBackground.getPatch().getTexture().dispose();
        super.dispose();
    }

    public void startButtonPressAction(Actor button) {

    }

    protected void actOncePerSecond() {

    }

    /**
     * Reacts on touchUp: it notifies the screen and then returns handleTap's result. touchDown is
     * consumed so that the matching touchUp reaches this listener.
     */
    public abstract class TapEventListener implements EventListener {

        @Override
        public boolean handle(Event event) {
            // Only touchDown and touchUp input events go further; other input event types are left unhandled.
            if (event instanceof InputEvent && !((InputEvent) event).getType().equals(InputEvent.Type.touchDown)
                    && !((InputEvent) event).getType().equals(InputEvent.Type.touchUp)) return false;

            // While taps are blocked the event is still reported as handled, so it does not reach
            // other listeners.
            if (!tapPossible()) return true;

            if (event instanceof InputEvent && ((InputEvent) event).getType().equals(InputEvent.Type.touchUp)) {
                notifyTap();
                return handleTap();
            }
            // touchDown, and any event that is not an InputEvent, ends up here and is reported as
            // handled without running the tap.
            return true;

        }

        protected abstract boolean handleTap();
    }

    /**
     * Like TapEventListener, but it also times the press and ignores releases that come more than
     * MAX_TAP_DURATION after touchDown.
     */
    public abstract class TouchUpEventListener implements EventListener {

        /**
         * The maximum press length in milliseconds; a longer press is not treated as a tap.
         */
        private static final long MAX_TAP_DURATION = 500;
        private long tapStartMillis;

        @Override
        public boolean handle(Event event) {
            if (event instanceof InputEvent) {
                // touchDown only records the start time and claims the event, so the later touchUp
                // comes to this listener.
                if (((InputEvent) event).getType().equals(InputEvent.Type.touchDown)) {
                    tapStartMillis = System.currentTimeMillis();
                    return true;
                }
                if (!((InputEvent) event).getType().equals(InputEvent.Type.touchUp)) return false;
                // A release 600 ms after touchDown exceeds the 500 ms limit and returns false
                // without calling handleTap.
                if (System.currentTimeMillis() - tapStartMillis > MAX_TAP_DURATION) return false;
            }
            // An event that is not an InputEvent skips the timing checks and goes straight to the
            // tap handling.
            if (!tapPossible()) return true;
            notifyTap();
            return handleTap();

        }

        protected abstract boolean handleTap();
    }

}
