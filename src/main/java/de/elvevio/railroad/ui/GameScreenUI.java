/*
 * Builds and drives the in-game HUD: a header strip showing cash, date, research points, happiness
 * and active/total trains, and a bottom action panel with build, trains, stations, railyard,
 * research, overlay, sound and hint buttons plus a scrolling news ticker. Each frame, act() reads
 * the game state into the labels, steps the icon animations, redraws the mission progress gauge
 * and scrolls the ticker by one character every tenth of a second. One shared changeListener
 * handles every button by comparing actor identity. startRailBuilding() and finishBuilding() swap
 * four pairs of buttons that share screen slots. The textures cut from the animation sheets and
 * the gauge pixmap are owned here and released in dispose().
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.FrameGroup;
import de.elvevio.railroad.TheGame;
import de.elvevio.tools.GUITools;

import java.text.SimpleDateFormat;

/**
 * UI for GameScreen.
 */
public class GameScreenUI extends BaseGameUI {

    /**
     * Multiplied by bs() to give the width of each button in the overlay selector.
     */
    private static final float OVERLAY_BUTTON_WIDTH = 3f; // size in unit-size
    /**
     * Seconds each overlay selector button takes to slide up from the overlays button.
     */
    private static final float ANIM_EFFECT_DURATION = 0.2f;
    /**
     * Interval at which act() removes the first character of the ticker, so the text scrolls at
     * ten characters per second.
     */
    private static final float TICKER_TICK_SEC = 0.1f; // time per tick (1=second)
    /**
     * The two end colours passed to blendColor together with mission progress as a fraction (p *
     * 0.01) when the gauge is painted.
     */
    private static final Color COLOR_GAUGE_RED = new Color(0.5f, 0.00f, 0.00f, 0.8f);
    private static final Color COLOR_GAUGE_GREEN = new Color(0.1f, 0.8f, 0.00f, 0.8f);
    private GameScreenController controller;
    /**
     * True from startRailBuilding() until finishBuilding(); the build button's handler reads it to
     * decide which of the two to call.
     */
    private boolean buildMode = false;
    /**
     * cogFrame indexes row 0 of animatedCogs and wraps from 5 back to 0, giving six frames.
     * cogSpinning is the number of act() calls still left to advance it.
     */
    private int cogFrame = 0;
    private int cogSpinning = 0;
    /**
     * Float frame accumulators advanced by delta times a rate. They are cast to int to index row 0
     * of the matching sheet.
     */
    private float locoIconFrame = 0;
    private float calendarFrame = 0;
    private float cashFrame = 0;
    /**
     * Set by startCashAnimation/startCalendarAnimation. act() clears them once the frame counter
     * passes 3.
     */
    private boolean animateCash;
    private boolean animateCalendar;

    /**
     * Mirrors the checked state of ibDoubleTracks. reset() clears it, but finishBuilding() does
     * not, so the choice carries into the next build session.
     */
    private boolean doubleTracks = false;

    /**
     * Mirrors the checked state of ibElectric and is read through isBuildingElectric().
     */
    private boolean electric = false;
    private ImageButton buttonClose;
    /**
     * Month abbreviation plus four-digit year, in the default locale, for the date label.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
    /**
     * Reused for every label string in act(), and cleared with setLength(0) before each use, so no
     * new builder is made per frame.
     */
    private com.badlogic.gdx.utils.StringBuilder stringBuilder = new com.badlogic.gdx.utils.StringBuilder(100);
    private final Image iCash;
    private final Label labelCash;
    private final Texture animatedCogSheet;
    /**
     * TextureRegion.split returns [row][column]; only row 0 of each sheet is read.
     */
    private final TextureRegion[][] animatedCogs;
    private final Texture animatedLocoIconSheet;
    private final TextureRegion[][] animatedLocoIconFrames;
    private final Texture animatedCalendarSheet;
    private final TextureRegion[][] animatedCalendarFrames;
    private final Texture animatedCashSheet;
    private final TextureRegion[][] animatedCashFrames;
    private final Image iCalendar;
    private final Label labelDate;
    private final Image iResearch;
    private final Label labelResearch;
    private Image iHappiness;
    private Label labelHappiness;
    private final Image iTrains;
    private final Label labelActiveTrainCount;
    private final ImageButton ibBuild;
    private final ImageButton ibTrains;
    private final ImageButton ibUndo;
    private static final boolean SHOW_FPS = false;
    private Label labelFps;
    private boolean bulldozing;
    private final FrameGroup actionPanel;
    private final Image bgbottomLeft;
    private final ImageButton ibStations;
    private final ImageButton ibDoubleTracks;
    private final ImageButton ibResearch;
    private final ImageButton ibRailyard;
    private final ImageButton ibElectric;
    private final ImageButton ibBulldozer;
    private final Image iPaperStrip;
    private final Label labelTicker;
    /**
     * Seconds left until the next ticker shift. It counts down by delta in act().
     */
    private float tickerCounter;
    /**
     * Running cost of the current build session. startRailBuilding() zeroes it,
     * addBuildingSessionCost() adds to it and undo subtracts the refunded amount.
     */
    private int buildingSessionTotalCost;
    /**
     * 64x64 canvas for the progress gauge. It is created only for missions that are not endless,
     * so it stays null otherwise.
     */
    private  Pixmap pmProgressGauge;
    private Image iProgressDisplay;
    private Image iCrown;
    private final ImageButton ibDollars;
    private final ImageButton ibInfo;
    private final ImageButton ibOverlays;
    private ImageTextButton ibOverlayLines;
    private ImageTextButton ibOverlayTravellers;
    private ImageTextButton ibOverlayGoods;
    private ImageTextButton ibOverlayOff;
    /**
     * Cached total locomotive count, where 0 means "not yet counted". getLocomotiveCount() fills
     * it lazily, and the end of a calendar animation refreshes it.
     */
    private int currentLocomotiveCount;
    private Texture progressTexture;
    private ImageTextButton ibOverlaySpeed;
    private ImageTextButton ibOverlayUtilization;
    private final ImageButton ibSound;
    private Label labelHint;
    private final ImageButton ibHint;
    /**
     * Hint text shown in labelHint. An empty or null value hides both the label and the hint
     * toggle.
     */
    private String currentHint;

    /**
     * Lays out the HUD with a running x cursor (xP) for the header row and a second one for the
     * bottom row. Sizes are multiples of bs(), so everything scales with the base unit.
     */
    GameScreenUI(final GameScreen gameScreen) {
        super(gameScreen);
        this.controller = gameScreen;

        Gdx.app.log("LRM/BaseGameUI", "densityFactor=" + getDensityFactor());
        // Puts the animation counters, modes and hint into their start state before any actor
        // exists.
        reset();

        controller.setGameScreenUI(this);

        // screen header area bg
        Image bgHeader = new Image(getTextureRegion("ui/bg_top.png"));
        // Full-width background one base unit tall, placed flush with the top edge.
        bgHeader.setSize(getWidth(), bs());
        bgHeader.setPosition(0, getHeight() - bgHeader.getHeight());
        addActor(bgHeader);

        // screen header texts
        float p = bs() / 12f;
        float p2 = bs() / 2f;

        buttonClose = null;
        buttonClose = newCloseImageButton();
        buttonClose.setSize(bs(), bs());
        buttonClose.setPosition(0, getHeight() - bs());
        buttonClose.addListener(changeListener);
        addActor(buttonClose);
        // The header cursor starts half a unit to the right of the close button.
        float xP = p2 + bs();

        // cash
        iCash = new Image(getTextureRegion("ui/icon_cash.png"));
        iCash.setSize(bs() / 2f, bs() / 2f);
        // y0 places the small icons and y1 sits 0.2 units lower for the labels, so the text lines
        // up with the icons.
        float y0 = controller.getHeight() - p - bs() * 0.7f;
        float y1 = controller.getHeight() - p - bs() * 0.9f;
        iCash.setPosition(xP, y0);
        addActor(iCash);
        xP += bs() / 2f;
        labelCash = new Label("  ", labelStyle);
        labelCash.setSize(bsw() * 3f - p * 2, bs() - p * 2);
        labelCash.setPosition(xP + p, y1);
        addActor(labelCash);
        // The cursor moves past the label plus two paddings and is then pulled back by p2 when a
        // close button exists, which tightens the header spacing.
        xP += labelCash.getWidth() + p * 2;
        if (buttonClose != null)
            xP -= p2;

        // The sprite sheets are loaded as Textures owned by this class: 64-pixel cells for the
        // cogs and locomotive, 32-pixel cells for the calendar and cash. dispose() releases all
        // four.
        animatedCogSheet = new Texture(Gdx.files.internal("ui/icon_cogs_anim.png"));
        animatedCogs = TextureRegion.split(animatedCogSheet, 64, 64);
        animatedLocoIconSheet = new Texture(Gdx.files.internal("ui/icon_loco_anim.png"));
        animatedLocoIconFrames = TextureRegion.split(animatedLocoIconSheet, 64, 64);
        animatedCalendarSheet = new Texture(Gdx.files.internal("ui/icon_calendar_anim.png"));
        animatedCalendarFrames = TextureRegion.split(animatedCalendarSheet, 32, 32);
        animatedCashSheet = new Texture(Gdx.files.internal("ui/icon_cash_anim.png"));
        animatedCashFrames = TextureRegion.split(animatedCashSheet, 32, 32);

        // date
        iCalendar = new Image(getTextureRegion("ui/icon_calendar.png"));
        iCalendar.setSize(bs() / 2f, bs() / 2f);
        iCalendar.setPosition(xP, y0);
        xP += bs() / 2f;
        addActor(iCalendar);
        labelDate = new Label("  ", labelStyle);
        labelDate.setSize(bsw() * 3f - p * 2, bs() - p * 2);
        labelDate.setPosition(xP + p, y1);
        addActor(labelDate);
        xP += labelDate.getWidth() + p * 2;
        if (buttonClose != null)
            xP -= p2;

        // research points
        iResearch = new Image();
        iResearch.setSize(bs() * 0.8f, bs() * 0.8f);
        // Shows the first cog frame until startCogSpinning() makes act() cycle through the frames.
        iResearch.setDrawable(new TextureRegionDrawable(animatedCogs[0][0]));
        iResearch.setPosition(xP, controller.getHeight() - p - bs() * 0.8f);
        // Visibility follows whether the mission allows research. act() reapplies it every frame.
        iResearch.setVisible(game.missionAllowsResearch());
        addActor(iResearch);
        xP += bs() / 2f;
        labelResearch = new Label(" ", labelStyle);
        labelResearch.setSize(bsw() * 2f - p * 2, bs() - p * 2);
        labelResearch.setPosition(xP + p, y1);
        labelResearch.setVisible(game.missionAllowsResearch());
        addActor(labelResearch);

        // happiness
        iHappiness = new Image();
        iHappiness.setSize(bs() * 0.4f, bs() * 0.4f);
        // The happiness icon sits one unit past the cursor without advancing it, and its label
        // follows the icon. act() fills both only for happiness missions.
        iHappiness.setPosition(bs() + xP, controller.getHeight() - p - bs() * 0.7f);
        addActor(iHappiness);
        labelHappiness = new Label(" ", labelStyle);
        labelHappiness.setSize(bsw() * 2f - p * 2, bs() - p * 2);
        labelHappiness.setPosition(iHappiness.getX() + bs() * 0.4f + p, y1);
        addActor(labelHappiness);

        // active/all trains count
        xP += labelResearch.getWidth() + p * (1 + 1 / 2f);
        iTrains = new Image(getTextureRegion("ui/icon_loco.png"));
        iTrains.setSize(bs(), bs());
        iTrains.setPosition(xP, controller.getHeight() - p - bs() * 0.85f);
        addActor(iTrains);
        xP += bs();
        labelActiveTrainCount = new Label(" ", labelStyle);
        labelActiveTrainCount.setSize(bsw() * 2f - p * 2, bs() - p * 2);
        labelActiveTrainCount.setPosition(xP + p, y1);
        labelActiveTrainCount.addListener(newTooltip("tooltip_active_trains",null, labelActiveTrainCount));
        addActor(labelActiveTrainCount);
        xP += labelActiveTrainCount.getWidth() + p * 2;

        // bottom action panel
        actionPanel = new FrameGroup(getWidth(), bs() * 4);
        actionPanel.setPosition(0, 0);
        addActor(actionPanel);

        // The paper strip and the ticker label both span from 8.5 units to the right edge, half a
        // unit tall.
        iPaperStrip = new Image(getTextureRegion("ui/paper_strip.png"));
        iPaperStrip.setPosition(bs() * 8.5f, 0);
        iPaperStrip.setSize(getWidth() - iPaperStrip.getX(), bs() / 2f);
        actionPanel.addActor(iPaperStrip);

        labelTicker = new Label("...", labelStyleDark);
        labelTicker.setSize(getWidth() - iPaperStrip.getX(), bs() / 2f);
        labelTicker.setPosition(bs() * 8.5f, p / 4f);
        actionPanel.addActor(labelTicker);


        // Added after the paper strip, so this 10-unit-wide background draws over the strip's
        // first 1.5 units.
        bgbottomLeft = new Image(getTextureRegion("ui/bg_bl.png"));
        bgbottomLeft.setPosition(0, 0);
        bgbottomLeft.setSize(bs() * 10, bs() * 1.6f);
        actionPanel.addActor(bgbottomLeft);

        // The cursor restarts at the left edge for the bottom button row.
        xP = 0;
        float yP = 0;

        // The second image is the checked look, which marks active build mode.
        ibBuild = newImageButton("ui/icon_tracks.png", "ui/icon_okay.png");
        ibBuild.addListener(changeListener);
        ibBuild.addListener(newTooltip("tooltip_build",changeListener, ibBuild));
        ibBuild.setPosition(xP, yP);
        xP += ibBuild.getWidth();
        ibTrains = newImageButton("ui/icon_loco.png");
        ibTrains.setPosition(xP, yP);
        ibTrains.addListener(changeListener);
        ibTrains.addListener(newTooltip("tooltip_trains",changeListener, ibTrains));
        // Shares the trains slot and stays hidden until build mode. The same slot sharing applies
        // to stations/double tracks, railyard/electric and research/bulldozer.
        ibUndo = newImageButton("ui/icon_undo.png");
        ibUndo.setPosition(xP, yP);
        ibUndo.setVisible(false);
        ibUndo.addListener(changeListener);
        ibUndo.addListener(newTooltip("tooltip_undo",changeListener, ibUndo));

        xP += ibTrains.getWidth();

        actionPanel.addActor(ibBuild);
        actionPanel.addActor(ibTrains);
        actionPanel.addActor(ibUndo);

        ibStations = newImageButton("ui/icon_station.png");
        ibStations.setPosition(xP, yP);
        ibStations.addListener(changeListener);
        ibStations.addListener(newTooltip("tooltip_stations",changeListener, ibStations));

        ibDoubleTracks = newImageButton("ui/icon_doubletracks.png", "ui/icon_doubletracks_selected.png");
        ibDoubleTracks.setPosition(xP, yP);
        ibDoubleTracks.setVisible(false);
        ibDoubleTracks.addListener(changeListener);
        ibDoubleTracks.addListener(newTooltip("tooltip_doubletracks",changeListener, ibDoubleTracks));
        actionPanel.addActor(ibDoubleTracks);

        actionPanel.addActor(ibStations);

        xP += ibStations.getWidth();

        ibRailyard = newImageButton("ui/icon_railyard.png");
        ibRailyard.setPosition(xP, yP);
        ibRailyard.addListener(changeListener);
        ibRailyard.addListener(newTooltip("tooltip_railyard",changeListener, ibRailyard));
        actionPanel.addActor(ibRailyard);

        ibElectric = newImageButton("ui/icon_electric.png", "ui/icon_electric_selected.png");
        ibElectric.setPosition(xP, yP);
        ibElectric.setVisible(false);
        ibElectric.addListener(changeListener);
        ibElectric.addListener(newTooltip("tooltip_electric",changeListener, ibElectric));
        actionPanel.addActor(ibElectric);

        xP += ibRailyard.getWidth();

        ibResearch = newImageButton("ui/icon_research.png");
        ibResearch.setPosition(xP, yP);
        ibResearch.addListener(changeListener);
        ibResearch.addListener(newTooltip("tooltip_research",changeListener, ibResearch));
        actionPanel.addActor(ibResearch);

        ibBulldozer = newImageButton("ui/icon_bulldozer.png", "ui/icon_bulldozer_active.png");
        ibBulldozer.setPosition(xP, yP);
        ibBulldozer.setVisible(false);
        ibBulldozer.addListener(changeListener);
        ibBulldozer.addListener(newTooltip("tooltip_bulldozer", changeListener, ibBulldozer));
        actionPanel.addActor(ibBulldozer);

        xP += ibResearch.getWidth();

        // The progress gauge, with its background, painted pixmap and crown, exists only for
        // missions with an end. For endless missions, later code must not touch iProgressDisplay.
        if(!game.getMission().isEndless()) {
            Image bgProgressGauge = new Image(getTextureRegion("ui/gauge.png"));
            bgProgressGauge.setSize(bs(), bs());
            bgProgressGauge.setPosition(xP, yP);
            actionPanel.addActor(bgProgressGauge);

            // RGBA canvas on which fillProgressGauge() paints the pie each time it runs.
            pmProgressGauge = new Pixmap(64, 64, Pixmap.Format.RGBA8888);
            pmProgressGauge.setColor(new Color(0.5f, 0, 0, 1));
            progressTexture = new Texture(pmProgressGauge);
            iProgressDisplay = new Image(progressTexture);
            iProgressDisplay.setSize(bs(), bs());
            // Must run after iProgressDisplay is created, because fillProgressGauge() replaces
            // that image's drawable.
            fillProgressGauge();
            actionPanel.addActor(iProgressDisplay);
            iProgressDisplay.setPosition(xP, yP);

            iCrown = new Image(new TextureRegionDrawable(getTextureRegion("ui/crown.png")));
            iCrown.setSize(bs() / 2f, bs() / 2f);
            iCrown.setPosition(bs() / 4f + xP, bs() / 4f + 0);
            actionPanel.addActor(iCrown);

            // Together with the half unit added just below, the cursor moves one full unit past
            // the gauge. Without a gauge, only the half-unit gap remains.
            xP += bs() / 2f;
        }


        xP += bs()/2f;
        ibDollars = newImageButton("ui/icon_cash.png");
        ibDollars.setSize(bs()*0.75f,bs()*0.75f);
        ibDollars.setPosition(xP, yP);
        ibDollars.addListener(changeListener);
        ibDollars.addListener(newTooltip("tooltip_cash",changeListener, ibDollars));
        actionPanel.addActor(ibDollars);

        xP += bs()*0.75f;
        ibInfo = newImageButton("ui/icon_info.png");
        ibInfo.setSize(bs()*0.75f,bs()*0.75f);
        ibInfo.setPosition(xP, yP);
        ibInfo.addListener(changeListener);
        ibInfo.addListener(newTooltip("tooltip_info",changeListener, ibInfo));
        actionPanel.addActor(ibInfo);

        xP += bs()*0.75f;
        ibOverlays = newImageButton("ui/icon_overlays.png");
        ibOverlays.setSize(bs()*0.75f,bs()*0.75f);
        ibOverlays.setPosition(xP, yP);
        ibOverlays.addListener(changeListener);
        ibOverlays.addListener(newTooltip("tooltip_overlays",changeListener, ibOverlays));
        actionPanel.addActor(ibOverlays);

        xP += bs()*0.8f;
        ibSound = newImageButton("ui/sound_off.png", "ui/sound_on.png");
        // Clears the button background so only the on/off icon images show.
        ibSound.getStyle().up = null;
        ibSound.getStyle().down = null;
        ibSound.setSize(bs()*0.65f,bs()*0.65f);
        ibSound.setPosition(xP, yP);
        ibSound.addListener(changeListener);
        // The change listener is already attached, so a programmatic state change here also
        // reaches the ibSound branch of the handler.
        ibSound.setChecked(game.isSoundOn());
        ibSound.addListener(newTooltip("tooltip_sound",changeListener, ibSound));
        actionPanel.addActor(ibSound);

        controller.setPlaySound(game.isSoundOn());

        // Starts near the right edge. act() moves it to half the screen width and sizes it
        // whenever a hint is present.
        labelHint = new Label("", labelStyleBordered);
        labelHint.setPosition(controller.getWidth() - bs()/8f, bs() / 2f);
        labelHint.setWidth(controller.getWidth() * 0.5f);
        labelHint.setWrap(true);
        actionPanel.addActor(labelHint);

        ibHint = newImageButton("ui/icon_hint_up.png", "ui/icon_hint_down.png");
        ibHint.setSize(bs()*0.5f,bs()*0.5f);
        // Checked means the hint text is shown. The button stays hidden until act() finds a
        // non-empty hint.
        ibHint.setChecked(true);
        ibHint.setPosition(controller.getWidth() - bs()*0.5f, yP);
        ibHint.setVisible(false);
        ibHint.addListener(changeListener);
        ibHint.addListener(newTooltip("tooltip_hint",changeListener, ibHint));
        actionPanel.addActor(ibHint);

    }

    /**
     * Resets the per-session counters, modes and hint. It does not touch button states, the
     * electric flag, the session cost or the cached locomotive count.
     */
    void reset() {
        Gdx.app.log("LRM/BaseGameUI", "reset...");
        doubleTracks = false;
        cogFrame = 0;
        cogSpinning = 0;
        buildMode = false;
        bulldozing = false;
        currentHint = "";
        animateCash = false;
        animateCalendar =false;
        locoIconFrame =0;
        calendarFrame =0;
        cashFrame =0;
        tickerCounter = 0;

    }

    /**
     * Paints mission progress as part of a disc of radius 24 centred in the 64-pixel canvas, drawn
     * as vertical lines starting at column 8. At p = 50, pi = 24 columns (8 to 31), which fills
     * the left half of the disc. At 100%, all 48 columns fill it completely.
     */
    private void fillProgressGauge() {
        int p = game.calcMissionProgress();
        pmProgressGauge.setColor(Color.CLEAR);
        pmProgressGauge.fill();
        final int pieCount = 24; // 100% is pieCount;
        // Number of columns to draw, clamped to at least 2 so 0% still shows a sliver. At p = 0,
        // column 8 is a single pixel and column 9 reaches about ±7 pixels.
        float pi = p * pieCount * 2 / 100f;
        if (pi < 2)
            pi = 2;
        pmProgressGauge.setColor(blendColor(p * 0.01f, COLOR_GAUGE_GREEN, COLOR_GAUGE_RED));
        for (float i = 0; i < pi; i++) {
            // y² = r² - x²
            float x = i - pieCount;
            float y = (float) Math.sqrt(pieCount * pieCount - x * x);
            pmProgressGauge.drawLine(
                    Math.round(pmProgressGauge.getWidth() / 2 - pieCount + i), Math.round(pmProgressGauge.getHeight() / 2 - y),
                    Math.round(pmProgressGauge.getWidth() / 2 - pieCount + i), Math.round(pmProgressGauge.getHeight() / 2 + y));
        }
        // The old texture is released before a new one is uploaded from the repainted pixmap.
        // act() calls this every frame for missions that are not endless.
        if (progressTexture != null) {
            progressTexture.dispose();
            progressTexture = null;
        }
        progressTexture = new Texture(pmProgressGauge);
        iProgressDisplay.setDrawable(new TextureRegionDrawable(new TextureRegion(progressTexture)));
    }

    /**
     * Sets, rather than adds to, the number of act() calls the cog icon keeps turning. With 12,
     * the six frames cycle twice.
     */
    public void startCogSpinning(int i) {
        cogSpinning = i;
    }

    @Override
    public void act(float delta) {
        // Runs the scene actions first, such as the overlay buttons sliding up.
        super.act(delta);


        // Skips all updates until every game part used below exists. The labels keep their last
        // values.
        if (game == null || game.getPlayer() == null || game.getInventory() == null || game.getLandscape() == null || game.getMission() == null) {
            return;
        }

        if (currentHint != null && currentHint.trim().length()>0) {
            labelHint.setText(currentHint.trim());
            labelHint.setWidth(getWidth() / 2f);
            labelHint.setWrap(true);
            // The label height fits the wrapped text plus half a unit. The label shows only while
            // the hint toggle is checked.
            labelHint.setHeight(labelHint.getGlyphLayout().height + bs() / 2f);
            labelHint.setPosition(getWidth() / 2f, bs() / 2f);
            labelHint.setVisible(ibHint != null && ibHint.isChecked());
            ibHint.setVisible(true);
        } else {
            labelHint.setVisible(false);
            ibHint.setVisible(false);
        }

        stringBuilder.setLength(0);
        stringBuilder.append(" $ ").append(GUITools.formatPrice(game.getPlayer().getCash())).append(" ");
        labelCash.setText(stringBuilder.toString());
        // A negative balance switches the cash label to the red style.
        if (game.getPlayer().getCash() < 0)
            labelCash.setStyle(labelStyleRed);
        else
            labelCash.setStyle(labelStyle);

        stringBuilder.setLength(0);
        stringBuilder.append(" ").append(sdf.format(game.getPlayer().getDate())).append(" ");
        labelDate.setText(stringBuilder.toString());

        stringBuilder.setLength(0);
        stringBuilder.append(" ").append(Integer.toString(game.getPlayer().getSciencePoints())).append(" ");
        labelResearch.setText(stringBuilder.toString());
        labelResearch.setVisible(game.missionAllowsResearch());
        iResearch.setVisible(game.missionAllowsResearch());

        // The mission type is compared case-insensitively. The icon file name is built from
        // happinessString() of the average happiness, and for other mission types both icon and
        // text are cleared.
        if ("happiness".equalsIgnoreCase(game.getMission().getType())) {
            iHappiness.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/happiness_" + game.happinessString(game.getLandscape().calcAverageHappiness()) + ".png")));
            labelHappiness.setText(Integer.toString(game.getLandscape().calcAverageHappiness()));
        } else {
            labelHappiness.setText("");
            iHappiness.setDrawable(null);
        }

        stringBuilder.setLength(0);
        // Shown as active/total. The total comes from the cached count, not a fresh inventory scan
        // each frame.
        stringBuilder.append(" ").append(Integer.toString(game.countActiveLocomotives())).append("/").append(Integer.toString(getLocomotiveCount()))
                .append(" ");
        labelActiveTrainCount.setText(stringBuilder.toString());

        if(!game.getMission().isEndless()) {
            fillProgressGauge();
        }

        if (cogSpinning > 0) {

            // Steps one cog frame per act() call, independent of delta, wrapping after frame 5.
            if (++cogFrame > 5) {
                cogFrame = 0;
            }
            iResearch.setDrawable(new TextureRegionDrawable(animatedCogs[0][cogFrame]));
            cogSpinning--;
        }
        if (game.countActiveLocomotives() > 0) {
            // Draws the frame for the counter's value before it is advanced by 7 frames per
            // second. The counter resets once it passes 3, so indices stay 0 to 3.
            iTrains.setDrawable(new TextureRegionDrawable(animatedLocoIconFrames[0][(int) locoIconFrame]));
            if ((locoIconFrame += delta * 7) > 3) {
                locoIconFrame = 0;
            }
        }

        iResearch.setVisible(game.missionAllowsResearch());
        ibResearch.setVisible(game.missionAllowsResearch());

        if (animateCalendar) {
            // Advances 8 frames per second. When the integer frame reaches 4, the animation stops
            // and the total locomotive count is recounted. At 60 fps that takes about 30 calls,
            // roughly half a second.
            if ((int) (calendarFrame += delta * 8) > 3) {
                calendarFrame = 0;
                animateCalendar = false;
                updateCurrentLocomotiveCount();
            }
            iCalendar.setDrawable(new TextureRegionDrawable(animatedCalendarFrames[0][(int) calendarFrame]));
        }
        if (animateCash) {
            // Same timing as the calendar animation, without the recount.
            if ((int) (cashFrame += delta * 8) > 3) {
                cashFrame = 0;
                animateCash = false;
            }
            iCash.setDrawable(new TextureRegionDrawable(animatedCashFrames[0][(int) cashFrame]));
        }

        // Every TICKER_TICK_SEC seconds, drops the first character. The padding added by
        // addToTicker() makes new messages enter from the right.
        if((tickerCounter -= delta) < 0) {
            // apply ticker
            if(labelTicker.getText().length>0) {
                String old = labelTicker.getText().toString();
                String shrinked = old.substring(1);
                labelTicker.setText(shrinked);
            }
            tickerCounter = TICKER_TICK_SEC;
        }

        addTutorialEmphActionIf(ibBuild, TheGame.TutorialEmphasis.BUILD_TRACKS,true);
        addTutorialEmphActionIf(ibTrains, TheGame.TutorialEmphasis.TRAINS_LIST,true);

    }

    /**
     * Counts lazily. Because 0 doubles as "not counted", a player with no locomotives triggers a
     * recount on every call.
     */
    private int getLocomotiveCount() {
        if(currentLocomotiveCount==0) {
            updateCurrentLocomotiveCount();
        }

        return currentLocomotiveCount;
    }

    private void updateCurrentLocomotiveCount() {
        // Counts the locomotives in the inventory for the current game year.
        currentLocomotiveCount = game.getInventory().countTotalLocomotives(game.getCurrentYear());
    }

    private void showCashItemsWindow() {
        gameScreen.showUI(UI.CASH_ITEMS, null, null);
    }

    /**
     * One listener shared by every button. Each branch matches the source actor by reference, so
     * overlay buttons set to null stop matching.
     */
    private ChangeListener changeListener = new ChangeListener() {

        @Override
        public void changed(ChangeEvent event, Actor actor) {
            if (actor == ibBuild) {
                // The same button toggles: the first tap enters build mode and the next one
                // finishes it.
                if (buildMode) {
                    finishBuilding();

                } else {
                    startRailBuilding();

                }
            } else if (actor == ibBulldozer) {
                // While bulldozing, undo is disabled. Tapping again re-enables it.
                if (!bulldozing) {
                    bulldozing = true;
                    showToastRed(i8n("info_bulldozer"));
                    ibUndo.setDisabled(true);

                } else {
                    bulldozing = false;
                    ibUndo.setDisabled(false);

                }
            } else if (actor == ibUndo) {
                // undoLastRail() returns the amount to refund, which goes back to the player's
                // cash and comes off the session total. The map and electric marking are then
                // refreshed.
                int cost = game.getRailNetwork().undoLastRail();
                game.getPlayer().addCash(cost, "undo");
                buildingSessionTotalCost-=cost;
                controller.updateMap();
                controller.markElectric(true);
            } else if (actor == ibRailyard) {
                gameScreen.getController().switchToRailyard();
            } else if (actor == ibTrains) {
                if (ibBuild.isChecked()) {
                    ibBuild.setChecked(true);
                }
                // The trains window opens only once at least two village stations are connected.
                // Otherwise a red toast explains why.
                if (game.getRailNetwork().getConnectedVillageStations() >= 2) {
                    showTrainsWindow();

                } else {
                    showToastRed(i8n("need_two_stations_hint"));
                }
            } else if (actor == ibStations) {
                if (game.getRailNetwork().getStations().isEmpty()) {
                    showToastRed(i8n("no_stations_hint"));

                } else {
                    Gdx.app.log("gameUI", "tapped stations button");
                    showStationsWindow();

                }

            } else if (actor == ibResearch) {
                showResearchWindow();

            } else if (actor == ibElectric) {
                // Copies the button state into the flag, then has the controller recompute the
                // building cost.
                electric = ibElectric.isChecked();
                controller.updateBuildingCost();

            } else if (actor == ibDoubleTracks) {
                doubleTracks = ibDoubleTracks.isChecked();
                controller.updateBuildingCost();

            } else if (actor == ibInfo) {
                showInfoWindow();

            } else if (actor == ibDollars) {
                showCashItemsWindow();

            } else if (actor == ibOverlays) {
                // Opens the selector, or closes it if it is already open.
                showLayersSelector();

            } else if (actor == ibOverlayUtilization) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.UTILIZATION);
                // Copies the chosen overlay's icon onto the overlays button. The following
                // showLayersSelector() call finds the buttons present and removes them, closing
                // the selector.
                ibOverlays.getStyle().imageUp = ibOverlayUtilization.getImage().getDrawable();
                showLayersSelector();

            } else if (actor == ibOverlayTravellers) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.TRAVELLERS);
                ibOverlays.getStyle().imageUp = ibOverlayTravellers.getImage().getDrawable();
                showLayersSelector();

            } else if (actor == ibOverlayGoods) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.GOODS);
                ibOverlays.getStyle().imageUp = ibOverlayGoods.getImage().getDrawable();
                showLayersSelector();

            } else if (actor == ibOverlayLines) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.LINES);
                ibOverlays.getStyle().imageUp = ibOverlayLines.getImage().getDrawable();
                showLayersSelector();

            } else if (actor == ibOverlayOff) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.NONE);
                // Turning overlays off restores the default overlays icon.
                ibOverlays.getStyle().imageUp = new TextureRegionDrawable(getTextureRegion("ui/icon_overlays.png"));
                showLayersSelector();

            } else if (actor == ibOverlaySpeed) {
                ((GameScreen) gameScreen).activateOverlay(OverlayManager.Type.SPEED);
                ibOverlays.getStyle().imageUp = ibOverlaySpeed.getImage().getDrawable();
                showLayersSelector();

            } else if (actor == ibSound) {
                // Persists the setting and passes it to the screen. Music is touched only if the
                // screen has a music object: it plays when sound is on and the platform supports
                // music, and stops otherwise.
                if (game != null) {
                    game.setSoundOn(ibSound.isChecked());
                    if(gameScreen!=null) {
                        ((GameScreen)gameScreen).setPlaySound(ibSound.isChecked());
                        if(((GameScreen)gameScreen).getGameMusic()!=null) {
                            if(game.isSoundOn() && game.getPlatformSpecifics().withMusic())
                                ((GameScreen)gameScreen).getGameMusic().play();
                            else
                                ((GameScreen)gameScreen).getGameMusic().stop();
                        }
                    }

                }
                Gdx.app.log("LRM/BaseGameUI", "sound is " + (!game.isSoundOn() ? "off" : "on"));

            } else if(actor == ibHint) {
                Gdx.app.log("LRM/BaseGameUI", "hint is " + (!ibHint.isChecked() ? "off" : "on"));

            } else if (actor == buttonClose) {
                finishGame();

            }
        }

    };

    /**
     * ibOverlayLines being null marks the selector as closed. Opening creates six buttons at the
     * overlays button's position, each sliding up 0.75 units times its slot (1 to 6). Closing
     * removes them and nulls the fields.
     */
    private void showLayersSelector() {
        if(ibOverlayLines==null) {
            // Read once, so that each overlay button starts checked when it matches the active
            // overlay.
            OverlayManager.Type currentType = ((GameScreen) gameScreen).getCurrentOverlay();

            ibOverlayLines = newWideImageTextButton(i8n("overlay_lines"), "ui/icon_overlay_lines.png");
            ibOverlayLines.align(Align.left);
            ibOverlayLines.setChecked(currentType == OverlayManager.Type.LINES);
            ibOverlayLines.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlayLines.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlayLines.addListener(changeListener);
            ibOverlayLines.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlayLines);

            ibOverlayUtilization = newWideImageTextButton(i8n("overlay_utilization"), "ui/icon_overlay_utilization.png");
            ibOverlayUtilization.align(Align.left);
            ibOverlayUtilization.setChecked(currentType == OverlayManager.Type.UTILIZATION);
            ibOverlayUtilization.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlayUtilization.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlayUtilization.addListener(changeListener);
            ibOverlayUtilization.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f * 2, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlayUtilization);

            ibOverlaySpeed = newWideImageTextButton(i8n("overlay_speed"), "ui/icon_overlay_speed.png");
            ibOverlaySpeed.align(Align.left);
            ibOverlaySpeed.setChecked(currentType == OverlayManager.Type.SPEED);
            ibOverlaySpeed.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlaySpeed.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlaySpeed.addListener(changeListener);
            ibOverlaySpeed.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f * 3, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlaySpeed);

            ibOverlayTravellers = newWideImageTextButton(i8n("overlay_travellers"), "ui/icon_overlay_travellers.png");
            ibOverlayTravellers.align(Align.left);
            ibOverlayTravellers.setChecked(currentType == OverlayManager.Type.TRAVELLERS);
            ibOverlayTravellers.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlayTravellers.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlayTravellers.addListener(changeListener);
            ibOverlayTravellers.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f * 4, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlayTravellers);

            ibOverlayGoods = newWideImageTextButton(i8n("overlay_goods"), "ui/icon_overlay_goods.png");
            ibOverlayGoods.align(Align.left);
            ibOverlayGoods.setChecked(currentType == OverlayManager.Type.GOODS);
            ibOverlayGoods.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlayGoods.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlayGoods.addListener(changeListener);
            ibOverlayGoods.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f * 5, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlayGoods);

            // The "none" option gets no checked state.
            ibOverlayOff = newWideImageTextButton(i8n("overlay_none"), "ui/icon_cross.png");
            ibOverlayOff.align(Align.left);
            ibOverlayOff.setSize(bs() * OVERLAY_BUTTON_WIDTH, bs() * 0.75f);
            ibOverlayOff.setPosition(ibOverlays.getX(), ibOverlays.getY());
            ibOverlayOff.addListener(changeListener);
            ibOverlayOff.addAction(Actions.moveTo(ibOverlays.getX(), ibOverlays.getY() + bs() * 0.75f * 6, ANIM_EFFECT_DURATION));
            actionPanel.addActor(ibOverlayOff);

        } else {
            actionPanel.removeActor(ibOverlayLines);
            ibOverlayLines = null;
            actionPanel.removeActor(ibOverlayGoods);
            ibOverlayGoods = null;
            actionPanel.removeActor(ibOverlayTravellers);
            ibOverlayTravellers = null;
            actionPanel.removeActor(ibOverlaySpeed);
            ibOverlaySpeed = null;
            actionPanel.removeActor(ibOverlayUtilization);
            ibOverlayUtilization = null;
            actionPanel.removeActor(ibOverlayOff);
            ibOverlayOff = null;

        }
    }

    /**
     * Ends build mode in dependency order. The undo buffer is purged so undo cannot reach this
     * session, segments are rebuilt before connected stations and cargo networks, and new
     * connections are counted only after that. The normal buttons are then restored.
     */
    private void finishBuilding() {
        controller.markElectric(false);
        game.freeHaltedTrains();
        game.getRailNetwork().purgeUndoBuffer();
        game.getRailNetwork().calcSegments();
        game.getRailNetwork().updateConnectedStations();

        game.getCargoTrainManager().calcNetworks();
        checkConnectedStationsCount();
        game.adjustLandscape();
        controller.updateMap();
        buildMode = false;
        ibRailyard.setVisible(true);
        ibElectric.setVisible(false);
        ibUndo.setVisible(false);

        ibDoubleTracks.setVisible(false);
        ibStations.setVisible(true);
        ibTrains.setVisible(true);
        ibResearch.setVisible(true);
        ibBulldozer.setVisible(false);
        // Unchecks the bulldozer and clears the flag, so the next session starts without it.
        ibBulldozer.setChecked(false);
        bulldozing = false;
    }

    private void checkConnectedStationsCount() {
        // check if new connected trains
        int newTrains = game.checkConnectedStationsCount();
        if (newTrains > 0) {
            addToTicker(game.i8n("now_connected", "")
                .replace("§n", Integer.toString(game.getRailNetwork().getConnectedVillageStations()))
                .replace("§r", Integer.toString(newTrains)));
            gameScreen.startParticleEffect("coins");
        }
    }

    private void showStationsWindow() {
        gameScreen.showUI(UI.STATIONS, UIIntent.CHOOSE_VILLAGE, null);
    }

    private void showInfoWindow() {
        gameScreen.showUI(UI.INFO, null, null);
    }

    private void showResearchWindow() {
        gameScreen.showUI(UI.RESEARCH, null, null);
    }

    private void showTrainsWindow() {
        gameScreen.showUI(UI.TRAINS, null, null);
    }

    /**
     * Refuses to start without any station, showing a red toast instead.
     */
    private void startRailBuilding() {

        if (game.getRailNetwork().getStations().isEmpty()) {
            Gdx.app.log("LRM/BaseGameUI", "need at least one station to start building rails");
            showToastRed(i8n("no_stations_hint"));
            return;
        }
        Gdx.app.log("gameUI", "tapped build button - build mode on");
        showToast(i8n("build_tracks_hint"));
        game.getRailNetwork().getConnectedVillageStations();
        // build mode is turned on
        controller.markElectric(true);
        controller.updateBuildingCost();
        buildMode = true;

        ibRailyard.setVisible(false);
        ibElectric.setVisible(true);
        // Electric and double tracks stay disabled until the matching science is researched.
        // Double tracks show as checked only if both the science exists and the last choice was
        // on.
        ibElectric.setDisabled(!game.getSimulation().hasScience("electrification"));
        ibUndo.setVisible(true);

        ibDoubleTracks.setVisible(true);
        ibDoubleTracks.setDisabled(!game.getSimulation().hasScience("double_tracks"));
        ibDoubleTracks.setChecked(game.getSimulation().hasScience("double_tracks") && doubleTracks);

        ibBulldozer.setVisible(true);

        ibTrains.setVisible(false);
        ibStations.setVisible(false);
        ibResearch.setVisible(false);
        // Starts the session cost from zero for the new build session.
        buildingSessionTotalCost = 0;

    }

    public boolean isBuildMode() {
        return buildMode;
    }

    public boolean isBulldozing() {
        return bulldozing;
    }

    /**
     * Returns false, so this UI never marks an event as handled.
     */
    @Override
    public boolean handle(Event event) {
        return false;
    }

    /**
     * Releases the gauge pixmap and texture, if they were created, and the four animation sheets
     * before the base class cleans up.
     */
    @Override
    public void dispose() {
        controller = null;
        if(pmProgressGauge!=null)
            pmProgressGauge.dispose();
        if(progressTexture!=null) {
            progressTexture.dispose();
            progressTexture = null;
        }
        animatedCogSheet.dispose();
        animatedLocoIconSheet.dispose();
        animatedCalendarSheet.dispose();
        animatedCashSheet.dispose();
        super.dispose();
    }

    boolean isBuildingDoubleTracks() {
        return doubleTracks;
    }

    void startCalendarAnimation() {
        animateCalendar = true;
    }

    void startCashAnimation() {
        animateCash = true;
    }

    /**
     * The platform's back key ends the game. Other keys go to the base class.
     */
    @Override
    public boolean keyDown(int keyCode) {
        if (keyCode == game.getPlatformSpecifics().getBackInputKey()) {
            finishGame();
            return true;
        } else {
            return super.keyDown(keyCode);
        }
    }

    /**
     * Saves the camera view and game state to the current slot and stops the game only when a
     * landscape exists. Music is stopped and the menu shown in every case.
     */
    void finishGame() {
        Gdx.app.log("LRM/BaseGameUI", "user pressed back key, stopping game");
        if (game.getSimulation().getLandscape() != null) {
            ((GameScreen) gameScreen).saveCamPosToGameCameraView();
            game.saveGameState(game.getSavegameSlot(), null);
            game.stop();
        }
        ((GameScreen) gameScreen).getGameMusic().stop();
        gameScreen.getController().switchToMenu();
    }

    /**
     * A null value clears the hint, and an equal value changes nothing. A different hint re-checks
     * the toggle only when the previous one was empty, so a hint the user hid stays hidden when
     * the text changes: "" then "A" checks it, the user unchecks it, and "B" leaves it unchecked.
     */
    void setCurrentHint(String currentHint) {
        if(currentHint!=null && !currentHint.equals(this.currentHint)) {
            if(this.currentHint == null || this.currentHint.trim().isEmpty()) {
                ibHint.setChecked(true);
            }
            this.currentHint = currentHint;
        } else if(currentHint == null) {
            this.currentHint = null;
        }

    }

    /**
     * Forces getLocomotiveCount() to recount on its next call.
     */
    void resetCurrentLocomotiveCount() {
        currentLocomotiveCount = 0;
    }

    boolean isBuildingElectric() {
        return electric;
    }

    int getBuildingSessionTotalCost() {
        return buildingSessionTotalCost;
    }

    /**
     * Returns the new total after adding b.
     */
    int addBuildingSessionCost(int b) {
        buildingSessionTotalCost+=b;
        return buildingSessionTotalCost;
    }

    /**
     * Passing true hides the whole bottom panel, including the ticker.
     */
    void hideActionFooter(boolean b) {
        actionPanel.setVisible(!b);
    }

    /**
     * Pads the current text with spaces up to 100 characters, then appends the message between "
     * ... " markers. With an empty ticker, 100 blanks scroll by first, about 10 seconds at one
     * character per 0.1 s. Text already 100 or more characters long gets no padding.
     */
    void addToTicker(String s) {
        String old = labelTicker.getText().toString();
        int blanks = 100-old.length();
        if(blanks<0)
            blanks = 0;
        for(int i=0; i<blanks;i++) {
            old+=" ";
        }
        old += " ... " + s +" ... ";
        labelTicker.setText(old);
    }

    /**
     * Passes the text to addToTicker(), so it appears in the same ticker label style.
     */
    void addToTickerRed(String s) {
        addToTicker(s);
    }
}
