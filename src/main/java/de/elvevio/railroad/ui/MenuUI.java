/*
 * Drives the game's main menu as one popup window that tears down and rebuilds all of its actors
 * in update() for the current MODE: the main buttons, the landscape, mission, campaign and
 * saved-game pickers, the shop, the landscape generator, mission results, leaderboards, settings
 * and the company editor. Most clicks reach the shared ChangeListener `listener`. Touch-downs on
 * the close, login, news and company actors reach handle() instead. Either path sets `mode` and
 * calls update(), or starts a game through game.startNew or loadGameState and switches the
 * controller to the game. One single-thread scheduled executor runs regularJob once a second,
 * generates landscapes in the background and times the news-box slide, posting every scene2d
 * change back to the render thread with Gdx.app.postRunnable. Server callbacks (onSettingsLoaded,
 * onMgrNewsLoaded) feed `serverNews` and `mustUpdate`, which later rebuilds of the news rotation
 * and of the screen pick up.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.DelayAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.AchievementManager;
import de.elvevio.railroad.DailySpecialManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.LeaderboardService;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.UserProfileService;
import de.elvevio.railroad.model.ChosenMission;
import de.elvevio.railroad.model.DebugGameSlot;
import de.elvevio.railroad.model.DeleteSavedGameCommand;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LoadSavedGameCommand;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.NewsInfo;
import de.elvevio.railroad.model.PreparedMission;
import de.elvevio.railroad.payment.PaymentOption;
import de.elvevio.tools.Logger;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang3.StringUtils;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Scaling;
import de.elvevio.railroad.GameDataDeserializer;
import de.elvevio.railroad.LevelManager;
import de.elvevio.railroad.model.Achievement;
import de.elvevio.socialgaming.IGameServices;
import org.json.JSONObject;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import de.elvevio.libgdx.tools.SimpleClickListener;
import de.elvevio.railroad.model.LeaderboardEntry;
import org.apache.commons.lang3.ArrayUtils;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import de.elvevio.railroad.model.Vehicle;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import de.elvevio.tools.ImageDownloader;
import java.util.Calendar;
import java.util.concurrent.RejectedExecutionException;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import de.elvevio.railroad.model.CampaignStarter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import de.elvevio.railroad.model.MgrNews;
import de.elvevio.railroad.payment.RewardedAdPaymentOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Locale;
import java.util.Properties;

/**
 * Registers itself as the ServerSettings listener in the constructor, and passes itself as the
 * progress callback to loadGameState and saveGameState.
 */
public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

    /**
     * The constructor reads this key with Integer.parseInt; a missing value counts as 0, and a
     * stored non-number throws from the constructor. flingLeft and flingRight write the same
     * literal key back.
     */
    public static final String CURRENT_BG_INDEX_KEY = "CURRENT_MAINSCREEN_BACKGROUND_INDEX";
    private static final int MIN_LEVEL_FOR_PLEASE_RATE_DIALOG = 2;

    /**
     * Translation keys; each rebuild in addRotatingNews picks one at random as the last news
     * entry.
     */
    public static final String[] RANDOM_HINTS = new String[]{"hint_backup", "hint_goods1", "hint_goods2", "hint_whatever1", "hint_goods3"};

    private static final int LOGOS_COUNT = 17;
    private static final int COMPANY_NAME_MAXLENGTH = 15;
    private static final int CREATE_LANDSCAPE_MIN_LEVEL = 5;
    private static final int CREATE_LANDSCAPE_PRICE = 5;
    private static final long GET_TOPSCORES_DELAY_SEC = 2;
    /**
     * Used both as the initial delay and as the gap between runs of regularJob. With a fixed
     * delay, a slow run pushes every later run back, so the counters in regularJob count runs, not
     * wall-clock seconds.
     */
    private static final long REGULARJOB_INTERVAL_MS = 1000;
    private static final int SHOW_MISSION_RESULT_OK_BUTTON_DELAY_SEC = 3;

    private ImageButton leaveButton;
    private TextButton companyButton;

    private ScrollPane scroller;

    private TextButton bSaveSettings;
    private ImageButton leaderboardsButton;
    private Button campaignButton;
    private Button newGameButton;
    private Button continueGameButton;
    private ImageButton getDiamondsButton;
    private ImageButton achievementsButton;
    private ImageButton settingsButton;
    private Image iCompanySign;
    private ImageButton railyardButton;
    private ImageButton llogo;
    private Image logo;
    private Image bg;
    private ScaledImage iBanner;
    private Label labelCompany;

	/*SETTINGS*/
	

    private Slider sliderMusicVolume;

    /**
     * landscapeId is set by doSelectLandscape. updateChooseMission, updateBuyLandscape and
     * addMissionsToGroup read it, and the mission-start branch of the listener uses it to name the
     * "per_landscape." save slot.
     */
    private String landscapeId, missionId;
    private ImageButton infoButton;
    private Label labelDiamonds;

    /**
     * The list showNews cycles through, indexed by currentNewsIndex. addRotatingNews rebuilds it
     * on every main-screen update, and onMgrNewsLoaded also appends to it directly.
     */
    private List<NewsInfo> newsRotation = new ArrayList<>();
    /** The server's banner and news, which addRotatingNews puts back in front of the others. */
    private List<NewsInfo> serverNews = new ArrayList<>();
    private Label lNews;
    private Stack stackNewsBox;
    /**
     * Not reset when the list is rebuilt, so it can exceed the new size. showNextNews wraps it to
     * 0, and onNewsChanged checks it against the size before use.
     */
    private int currentNewsIndex = 0;
    /**
     * Index into the platform's supported resolutions while the settings window is open;
     * saveSettings writes a resolution only when it differs from previousResolutionIndex.
     */
    private int currentResolutionIndex = 0;
	
    /**
     * Incremented on each regularJob run; when it is a multiple of 10 on the main screen the news
     * box switches, about every ten runs. A tap on the news box resets it to 1, which pushes the
     * next automatic switch nine runs away.
     */
    private int newsBoxAutoSwitchCounter = 1;

    /**
     * Counts calls to actOncePerSecond; every tenth call advances the background with flingLeft,
     * in any mode.
     */
    private int seconds = 0;
    /**
     * Zero-based, while the texture files are one-based: index 0 loads "ui/mainbg1.jpg". The fling
     * methods wrap it within availableBackgrounds.
     */
    private int currentBgIndex = 0;
    private MODE mode = MODE.MAIN;

    /**
     * One thread for everything scheduled here. A long landscape generation delays the news
     * animation steps and regularJob until it finishes. dispose shuts it down; later submits throw
     * RejectedExecutionException, which only showNews catches.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts true so the first regularJob checks the sign-in state. It is cleared once signed in,
     * and update sets it again whenever it shows the sign-in button.
     */
    private boolean needsSignIn = true;

    /**
     * Zero on the first run, so the %60 and %1000 branches in regularJob fire on that first run
     * too, not only after a minute or after 1000 runs.
     */
    private int regularJobCounter = 0;
    /**
     * True only during the first update(), so the achievements button fades in and the cloud
     * restore with userNotExpected=true runs once per menu instance.
     */
    private boolean initialUpdate = true;

    /**
     * Rebuilt by updateMissionStart. When the start button is pressed, the listener passes each
     * checked box's PreparedMission to the chosen mission's add method.
     */
    private Set<ImageButton> optionCheckboxes = new HashSet<>();
    /**
     * Current y of the news stack. It runs from -height, fully below the screen edge, to 0, fully
     * shown, and both animation runnables move it in steps of bs()/10.
     */
    private float newsBoxY;
    private final LeaderboardService leaderboardService;

    /**
     * Copied from the platform when the settings window opens, cycled by the arrow buttons, and
     * written to the "language" setting by saveSettings.
     */
    private String currentLanguage;
    private ScaledImage gamesLoginButton;

    /**
     * The input processor active when the menu was built, taken before updateInputProcessor
     * installs the menu's own multiplexer.
     */
    private final InputProcessor inputProcessor;
    /**
     * Must be set, as showMissionResult does, before update() runs in MISSION_RESULT mode, because
     * updateMissionResult reads it without a null check.
     */
    private MissionResult missionResult;
    private DailySpecialManager dailySpecialManager;
    private ServerSettings serverSettings;
    /**
     * Set by onSettingsLoaded when the app version is below a server minimum. It does not redraw
     * by itself; from the next update() on, only an Update button replaces the mode content.
     */
    private boolean mustUpdate;
    /**
     * Derived from the player's level in update(); it is the wrap-around bound for currentBgIndex
     * in the fling methods.
     */
    private int availableBackgrounds;

	
    /**
     * Snapshot of the premium currency taken at the start of each update(). Every buy and price
     * button on the rebuilt screen compares against this value, not the live inventory.
     */
    private int availableDiamonds;
    private int previousResolutionIndex;
    private final AchievementManager achievementManager;
    private final LRMInventory inventory;
    private final UserProfileService userProfileService;

    private final Texture animatedCogSheet;
    /**
     * 64x64 cells cut from the cog sheet. The animation reads row 0, columns 0 to 5, so that row
     * must hold at least six frames.
     */
    private final TextureRegion[][] animatedCogs;

    private Image iCogsLeft;
    private Image iCogsRight;
    /**
     * Animation frame in row 0 of animatedCogs: moving up counts it forward, moving down counts it
     * backward, and both wrap within 0 to 5.
     */
    private int cogFrame = 0;


    private MapTileManager mapTileManager;
    private MapFeatureManager mapFeatureManager;

    /**
     * One step of sliding the news box up: it advances the cog frame, raises the box by bs()/10 up
     * to y=0, and reschedules itself every 15 ms until the box is fully shown. A box 3*bs() high
     * starting at -3*bs() takes 30 steps, roughly 450 ms plus frame latency.
     */
    Runnable moveNewsBoxUp = new Runnable() {
        @Override
        public void run() {
            cogFrame++;
            if (cogFrame > 5) cogFrame = 0;
            // The region is copied before flipping because flip changes the region itself;
            // flipping the shared cell would mirror the right cog as well. The mirrored left cog
            // turns against the right one.
            TextureRegion cogLeft = new TextureRegion(animatedCogs[0][cogFrame]);
            cogLeft.flip(true,false);
            iCogsLeft.setDrawable(new TextureRegionDrawable(cogLeft));
            iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][cogFrame]));

            newsBoxY += bs() / 10f;
            if(newsBoxY>0) newsBoxY=0;
            stackNewsBox.setY(newsBoxY);
            if(stackNewsBox.getY()<0) {
                // The delay runs on the executor, but the step itself is posted to the render
                // thread, where scene2d actors may be changed.
                executor.schedule(() -> Gdx.app.postRunnable(moveNewsBoxUp), 15, TimeUnit.MILLISECONDS);
            } else {
                // The only place the flag is cleared, so a switch counts as running from the
                // moment the box starts down until the next box is fully up.
                newsBoxIsMoving = false;
            }
        }
    };
    /**
     * Reverse of moveNewsBoxUp: the cogs turn backward and the box drops by bs()/10 per step. Once
     * it is below -height it waits 500 ms and calls showNextNews, which builds the next box below
     * the edge and slides it up.
     */
    Runnable moveNewsBoxDown = new Runnable() {
        @Override
        public void run() {
            cogFrame--;
            if (cogFrame < 0) cogFrame = 5;
            TextureRegion cogLeft = new TextureRegion(animatedCogs[0][cogFrame]);
            cogLeft.flip(true,false);
            iCogsLeft.setDrawable(new TextureRegionDrawable(cogLeft));
            iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][cogFrame]));

            newsBoxY -= bs() / 10f;
            stackNewsBox.setY(newsBoxY);
            // Continues while y >= -height, so the last step leaves the box just below fully
            // hidden before the next entry is shown.
            if(stackNewsBox.getY() >= -stackNewsBox.getHeight()) {
                executor.schedule(() -> Gdx.app.postRunnable(moveNewsBoxDown), 15, TimeUnit.MILLISECONDS);
            } else {
                executor.schedule(() -> {
                    Gdx.app.postRunnable(() -> showNextNews());
                }, 500, TimeUnit.MILLISECONDS);
            }
        }
    };
    private boolean newsBoxIsMoving;
    /**
     * Starts from the generator defaults and is edited in place by the generator sliders. It lives
     * across update() calls, so reopening the generator keeps the last values.
     */
    private LandscapeGenerator.Settings landscapeGeneratorSettings;

    enum MODE {MAIN, CHOOSE_LANDSCAPE, CHOOSE_MISSION, CHOOSE_SAVEDGAME, GET_DIAMONDS, BUY_LANDSCAPE, CREATE_LANDSCAPE, MISSION_RESULT, LEADERBOARDS, CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY}

    /**
     * Branch order matters: identity checks against the known buttons come first, and only then is
     * the clicked actor's user object matched by type. The per-tile buttons carry Landscape,
     * ChosenMission, PreparedMission, PaymentOption or save-slot commands for that second part.
     */
    private ChangeListener listener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            if (actor == getDiamondsButton) {
                mode = MODE.GET_DIAMONDS;
                update();
            } else if (actor == continueGameButton) {
                mode = MODE.CHOOSE_SAVEDGAME;
                update();
            } else if (actor == settingsButton) {
                mode = MODE.SETTINGS;
                // Read before update() so the settings window's language label starts at the
                // active language.
                currentLanguage = game.getPlatformSpecifics().getLanguage();
                update();
            } else if (actor == bSaveSettings) {
                saveSettings();
                mode = MODE.MAIN;
                update();
            } else if (actor == logo || actor == llogo || actor == infoButton) {
                // credits are only reachable from the menu screen
                if (gameScreen instanceof MenuScreen) {
                    gameScreen.showUI(BaseGameUI.UI.CREDITS, null, null);
                }
            } else if (actor == newGameButton) {
                mode = MODE.CHOOSE_LANDSCAPE;
                update();
            } else if (actor == campaignButton) {
                mode = MODE.CHOOSE_CAMPAIGNSTARTER;
                update();
            } else if (actor == railyardButton) {
                gameScreen.getController().switchToRailyard();
            } else if (actor == leaveButton) {
                Gdx.app.log("LRM/BaseGameUI", "leaveButton pressed");
                game.getPlatformSpecifics().executeCommand("leaveApp", null);
            } else if (actor == achievementsButton) {
                game.getPlatformSpecifics().getGameServices().showAchievements();
            } else if (actor.getUserObject() instanceof LandscapeGenerator.Settings) {
                showLandscapeGenerator();
            } else if (actor.getUserObject() instanceof Landscape) {
                Landscape landscape = (Landscape) event.getListenerActor().getUserObject();
                doSelectLandscape(landscape);
            } else if (actor.getUserObject() instanceof ChosenMission) {
                // updateMissionStart is called directly, without clear() or a mode change, so the
                // start page is drawn over the current picker. `mode` stays CHOOSE_MISSION or
                // CHOOSE_CAMPAIGNSTARTER, and the back key leaves from there.
                ChosenMission chosenMission = (ChosenMission) actor.getUserObject();
                updateMissionStart(chosenMission.getMissionId(), chosenMission.getLandscapeId());
            } else if (actor.getUserObject() instanceof PreparedMission) {
                PreparedMission preparedMission = (PreparedMission) event.getListenerActor().getUserObject();
                // The mission-start page's checkboxes hold PreparedMission options. Each checked
                // one is folded into the mission before it starts, and unchecked ones are ignored.
                for (ImageButton button : optionCheckboxes) {
                    if (button.isChecked()) {
                        preparedMission.add((PreparedMission) button.getUserObject());
                    }
                }
                Gdx.app.log("LRM/BaseGameUI", "user selected mission " + preparedMission.getMissionId() + " - starting game!");
                missionId = preparedMission.getMissionId();
                closeSelf();
                // The texture cache is emptied before the game loads, so the menu's textures are
                // not carried into the game.
                TextureRegionCache.getInstance().clear();
                Landscape landscape = (Landscape) game.getInventory().loadGameData("per_landscape." + landscapeId, "landscape");
                // A saved game counts only when the per_landscape slot for the landscape in the
                // field holds this same landscape and this same mission. Any other slot contents
                // fall through to a plain new game.
                if (landscape != null && landscape.getId().equalsIgnoreCase(preparedMission.getLandscapeId())) {
                    Mission mission = game.getInventory().findMission((String) game.getInventory().loadGameData("per_landscape." + landscapeId, "mission"));
                    if (mission != null && mission.getId().equalsIgnoreCase(missionId)) {
                        // a saved game for this mission exists: ask whether to continue it
                        gameScreen.showQuestionPopup(i8n("saved_game_exists"), answeredYes -> {
                            gameScreen.showWaitPopup(i8n("loading") + "...");
                            // The DelayAction defers the start by at least one frame, so the wait
                            // popup is drawn before the blocking load or start runs on the render
                            // thread.
                            addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                                @Override
                                public void run() {
                                    if (answeredYes) {
                                        LoadSavedGameCommand command = new LoadSavedGameCommand("per_landscape." + landscapeId);
                                        loadSavedGameAndStart(command);
                                    } else {
                                        game.startNew(preparedMission);
                                        gameScreen.closePopupWindow2();
                                        gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
                                    }
                                }
                            }));
                        });
                        // Returns so the new-game start below does not also run while the question
                        // is open.
                        return;
                    }
                }
                gameScreen.showWaitPopup(i8n("loading") + "...");
                addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                    @Override
                    public void run() {
                        game.startNew(preparedMission);
                        gameScreen.closePopupWindow2();
                        gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
                    }
                }));
            } else if (actor.getUserObject() instanceof PaymentOption) {
                PaymentOption paymentOption = (PaymentOption) actor.getUserObject();
                // Options with a pack id open a dialog listing the pack's contents; those without
                // one are paid for at once with amount 1.
                if (!StringUtils.isEmpty(paymentOption.getPackId())) {
                    showPaymentOptionPackContentDialog(paymentOption);
                } else {
                    doPayment(paymentOption, 1);
                }
            } else if (actor.getUserObject() instanceof LoadSavedGameCommand) {
                gameScreen.showWaitPopup(i8n("loading") + "...");
                LoadSavedGameCommand loadSavedGameCommand = (LoadSavedGameCommand) actor.getUserObject();
                addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                    @Override
                    public void run() {
                        loadSavedGameAndStart(loadSavedGameCommand);
                    }
                }));
            } else if (actor.getUserObject() instanceof DeleteSavedGameCommand) {
                DeleteSavedGameCommand deleteSavedGameCommand = (DeleteSavedGameCommand) actor.getUserObject();
                // Deferred by one short action, like the other slot commands; the delete still
                // goes through a confirmation question.
                addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                    @Override
                    public void run() {
                        askAndDeleteSavedGame(deleteSavedGameCommand);
                    }
                }));
            } else if (actor.getUserObject() instanceof DebugGameSlot) {
                // Only reachable from the share button that addSavedGameToGroup adds in debug
                // mode.
                showToast("share");
                DebugGameSlot savedGameSlot = (DebugGameSlot) actor.getUserObject();
                addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                    @Override
                    public void run() {
                        shareSavedGame(savedGameSlot);
                    }
                }));
            } else if (actor == companyButton || actor == iCompanySign) {
                mode = MODE.MY_COMPANY;
                update();
            } else if (actor == leaderboardsButton) {
                mode = MODE.LEADERBOARDS;
                update();
            }
        }
    };

    /**
     * Ordering matters: every manager and service that update() and addRotatingNews read is
     * created before the first update(), and regularJob is scheduled last, so its first run (after
     * one interval) finds the UI already built.
     */
    public MenuUI(BaseGameScreen screen) {
        super(screen);
        Logger.log("LRM/BaseGameUI", "screen size: " + game.getPlatformSpecifics().getScreenSize());
        TextureRegionCache.getInstance().clear();
        animatedCogSheet = new Texture(Gdx.files.internal("ui/icon_cogs_anim.png"));
        animatedCogs = TextureRegion.split(animatedCogSheet, 64, 64);
        inventory = game.getInventory();
        inventory.fixInventory();
        userProfileService = new UserProfileService();
        leaderboardService = new LeaderboardService();
        Gdx.app.log("LRM/BaseGameUI", "userkey: logoId=" + inventory.getLogoId() + ", userId=" + inventory.getUniqueUserId());
        // users without an access key try to fetch their profile once
        if (inventory.getUserAccessKey() == null && inventory.getLogoId() == 0 && inventory.getUniqueUserId() != null
                && inventory.getUniqueUserId().startsWith("user")) {
            Gdx.app.log("LRM/BaseGameUI", "userkey: have no key - trying to fetch one");
            userProfileService.getProfile("", inventory.getUniqueUserId(), 0, (accessKey, userId, accountName) -> {
                Gdx.app.log("LRM/BaseGameUI", "userkey: fetched profile successfully, userId=" + userId + ", accountname=" + accountName);
                inventory.putStorageValue("UserId", accountName);
                inventory.saveUserAccessKey(accessKey);
                game.getPlayer().setName(accountName);
            }, error -> Gdx.app.log("LRM/BaseGameUI", "userkey: could not fetch user to fill key: " + error));
        }
        // Taken before updateInputProcessor, which runs inside update() below, replaces the global
        // processor.
        inputProcessor = Gdx.input.getInputProcessor();
        game.getPaymentManager();
        landscapeGeneratorSettings = LandscapeGenerator.getDefSettings();
        achievementManager = new AchievementManager(game.getPlatformSpecifics().getGameServices(), game.getInventory().getMapStorage());
        dailySpecialManager = new DailySpecialManager(game);
        serverSettings = new ServerSettings(this);
        mapTileManager = new MapTileManager(Gdx.files.internal("hexascape/maptiles2.png"), 128);
        mapFeatureManager = new MapFeatureManager(Gdx.files.internal("hexascape/features_mini.png"), 32);
        String bgIndexSetting = game.getPlatformSpecifics().loadSetting(CURRENT_BG_INDEX_KEY);
        // A missing setting becomes 0; for example a stored "3" selects "ui/mainbg4.jpg" on the
        // first update.
        currentBgIndex = Integer.parseInt(bgIndexSetting == null ? "0" : bgIndexSetting);
        // The list starts empty; the MAIN branch of update() fills it through addRotatingNews.
        newsRotation.clear();
        update();
        executor.scheduleWithFixedDelay(this::regularJob, REGULARJOB_INTERVAL_MS, REGULARJOB_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Called from update() in MAIN mode and from onSettingsLoaded, so the random hint and the
     * platform banners are picked anew on each rebuild. The top-companies entry uses the cached
     * text from an earlier fetch, so a fresh result only shows on a later rebuild.
     */
    private void addRotatingNews() {
        // The list is rebuilt on each call. Entries rotate in the order they are added, with the
        // server's banner and news first, then seasonal news.
        newsRotation.clear();
        newsRotation.addAll(serverNews);
        if (Util.isHalloween())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_halloween")));
        if (Util.isEaster())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_easter")));
        if (Util.isXmas())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_xmas")));
        String companiesAsString = getTopCompaniesAsString();
        if (!StringUtils.isEmpty(companiesAsString))
            newsRotation.add(NewsInfo.createTextNewsInfo(companiesAsString, "goto_toplists"));
        if (game.getPlatformSpecifics().getPlatformName().equalsIgnoreCase("android")) {
            newsRotation.add(NewsInfo.createImageNewsInfo("banner_steam", "https://store.steampowered.com/app/STEAM_APP_ID/"));

        }
        if (game.getPlatformSpecifics().getPlatformName().equalsIgnoreCase("desktop")) {
            newsRotation.add(NewsInfo.createImageNewsInfo("banner_android", "https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID"));

        }
        newsRotation.add(NewsInfo.createTextNewsInfo(dailySpecialManager.getSpecialAsString()));
        newsRotation.add(SelfPromoManager.createImageNewsInfo());
        newsRotation.add(NewsInfo.createTextNewsInfo(createNextLevelInfoString()));
        newsRotation.add(NewsInfo.createTextNewsInfo(i8n(RANDOM_HINTS[new RandomXS128().nextInt(RANDOM_HINTS.length)])));
    }

    /**
     * Returns the cached text at once (null on first launch, which addRotatingNews skips) and
     * starts a fetch that refreshes the cache. The fetch fills "§t" with the first entry's
     * nickname and "§s" with its score. An empty result or an error leaves the cache as it was.
     */
    private String getTopCompaniesAsString() {
        String list = game.getPlatformSpecifics().loadSetting("cachedTopCompaniesString");
        leaderboardService.getMyAndTopScores(
                inventory.getCompanyName(),
                "weekly_top_companies",
                leaderboardList -> {
                    if(leaderboardList.size() > 0) {
                        String s = i8n("weekly_top_company_news");
                        s = s.replace("§t", leaderboardList.get(0).getNickname());
                        s = s.replace("§s", ""+leaderboardList.get(0).getScore());
                        game.getPlatformSpecifics().saveSetting("cachedTopCompaniesString", s);
                    }
                },
                e->{

                });
        return list;
    }
    /**
     * Runs on the executor thread about once per interval. It polls the sign-in state, triggers
     * the news switch every 10th run on the main screen, refreshes the collector achievements
     * every 60th run and the catalog every 1000th run.
     */
    private void regularJob() {
        try {
            IGameServices services = game.getPlatformSpecifics().getGameServices();
            if(services != null) {
                // Acts when the platform reports a sign-in change, or while this menu still waits
                // for one; once signed in, the inventory is offered a cloud restore.
                if (services.isSignInStatusChanged() || needsSignIn) {
                    if (services.isSignedIn()) {
                        if(gamesLoginButton != null)
                            gamesLoginButton.setVisible(false);
                        tryLoadInventoryFromCloud(false);
                        needsSignIn = false;
                    } else if (needsSignIn) {
                        if (services.isSignedIn()) {
                            needsSignIn = false;
                            Gdx.app.log("LRM/BaseGameUI", "gms is signed in (" + services.getUserId_2() + "), updating");
                            Gdx.app.postRunnable(this::update);
                            tryLoadInventoryFromCloud(false);
                        }
                    }
                }
            }
            // Only on the main screen; in other modes the news box is not shown and the counter
            // just keeps going.
            if(newsBoxAutoSwitchCounter % 10 == 0 && mode == MODE.MAIN)
                startNewsSwitch();
            if(regularJobCounter % 60 == 0) {
                achievementManager.setAchievementValue(Achievement.Type.LOCO_COLLECTOR, game.getInventory().countDistinctLocomotives());
                achievementManager.setAchievementValue(Achievement.Type.VEHICLE_COLLECTOR, game.getInventory().countTotalVehicles());
            }
            if(regularJobCounter % 1000 == 0) {
                game.getCatalog().updateCatalogFromServerInBackground();
            }
        } catch (Exception e) {
            // fail gracefully
            Gdx.app.log("LRM/BaseGameUI", "exception during regularJob", e);
        }
        regularJobCounter++;
        newsBoxAutoSwitchCounter++;
    }
    /**
     * The game services call back with JSON when they decide the cloud data should be used; the
     * current lifetime score and the flag go with the request. Deserializing into the inventory
     * happens on the callback's thread, while the wait popup, the rebuild and the popup close are
     * posted to the render thread in that order.
     */
    private void tryLoadInventoryFromCloud(boolean userNotExpected) {
        game.getPlatformSpecifics().getGameServices().loadInventoryFromCloudIfNewer((json) -> {
            try {
                Gdx.app.postRunnable(()->gameScreen.showWaitPopup(i8n("cloudsave_recover")));
                Gdx.app.log("LRM/BaseGameUI", "updating from gms");
                GameDataDeserializer d = new GameDataDeserializer(game.getInventory());
                d.deserializeGameData(new JSONObject(json));
                Gdx.app.postRunnable(this::update);
                Gdx.app.postRunnable(()->gameScreen.closePopupWindow2());
            } catch (Throwable throwable) {
                // Passes any Throwable, checked or not, out of the lambda unchanged through the
                // generic rethrow helper.
                throw rethrow(throwable);
            }
        }, game.getInventory().getLifetimeScore(), userNotExpected);
    }
	/**
	 * Refreshes only the label and the cached count; it writes the whole number without the
	 * fraction and the "Æ" that update() shows, until the next update() rebuilds the label.
	 */
	public void updateDiamonds() {
		availableDiamonds = inventory.getPremiumCurrency();
		labelDiamonds.setText(Integer.toString(availableDiamonds));
	}

	/**
	 * Rebuilds the whole screen: clear() drops every actor, then the chrome goes in first
	 * (background, logos, exit and settings, version, company box, level and progress, diamonds,
	 * leaderboards, sign-in), then the mode content, then the right-hand button column. Actors
	 * added later draw on top, so the mode windows cover the chrome while the right column stays
	 * above them. Last come the input processor and the one-time dialogs.
	 */
	private void update() {
		clear();
		availableDiamonds = inventory.getPremiumCurrency();
        int lvl = LevelManager.calcLevel(inventory.getLifetimeScore());
		availableBackgrounds = LevelManager.calcAvailableBackgroundsForLevel(lvl);

		// background
		TextureRegion region = getTextureRegion("ui/mainbg" + Integer.toString(currentBgIndex + 1) + ".jpg");
		Drawable img = new TextureRegionDrawable(region);
		bg = new Image(img);
		bg.setWidth(getWidth());
		bg.setHeight(getHeight());
		bg.setPosition(0, 0);
		bg.setScaling(Scaling.fill);
		bg.addListener(listener);
		addActor(bg);

		// game logo
		TextureRegion r = getTextureRegion("ui/logo.png");
		Drawable d = new TextureRegionDrawable(r);
		logo = new Image(d);
        float logoScale = 1;
        // When the platform reports a screen size of 10 or more, the game logo and the publisher
        // logo are drawn at half scale.
        if(game.getPlatformSpecifics().getScreenSize() >= 10)
            logoScale = 0.5f;
        // On a 1280x720 screen at scale 1 the logo is 640x240, anchored in the top-left corner by
        // the setPosition below.
        logo.setWidth(getWidth()*logoScale/2);
		logo.setHeight(getHeight()*logoScale/3);
		logo.setPosition(0, getHeight() - logo.getHeight());
		addActor(logo);


		// publisher logo button
		r = getTextureRegion("ui/elvevio_logo_mini.png");
		d = new TextureRegionDrawable(r);
		llogo = new ImageButton(d);
		llogo.setWidth(getWidth()*logoScale / 8);
		llogo.setHeight(getHeight()*logoScale / 24);
		// Centers the publisher logo under the game logo's middle (x = width*scale/4) and places
		// it bs()/5 below the top edge.
		llogo.setPosition(getWidth()*logoScale / 4 - llogo.getWidth() / 2, getHeight() - llogo.getHeight() - bs()/5);
		llogo.setBackground((Drawable)null);
		llogo.addListener(listener);
		addActor(llogo);

		// exit and settings buttons, version label
		if (!game.getPlatformSpecifics().hasBuiltinBackButton()) {
			leaveButton = newImageButton("ui/icon_power_off.png");
			leaveButton.setSize(bs() / 2, bs() / 2);
			leaveButton.setPosition(0, getHeight() - leaveButton.getHeight());
			addActor(leaveButton);
			leaveButton.addListener(listener);
			leaveButton.addListener(newTooltip("tooltip_exit", listener, leaveButton));
		}
		if(game.getPlatformSpecifics().supportsSettings()) {
			settingsButton = newImageButton("ui/icon_gear.png");
			settingsButton.setSize(bs() / 2, bs() / 2);
			settingsButton.setPosition(bs() / 2, getHeight() - bs()/2);
			settingsButton.addListener(listener);
			settingsButton.addListener(newTooltip("tooltip_settings", listener, settingsButton));
			addActor(settingsButton);
		}
		String version = game.getPlatformSpecifics().getAppVersion();

		Label.LabelStyle redFontStyle = labelStyleRed;
		Label label = new Label(version, redFontStyle);
		label.setAlignment(1);
		// Centers the version under the logo's middle, 15% of the logo height above the logo's
		// bottom edge.
		label.setPosition(getWidth()*logoScale/4 - label.getWidth() / 2,
				logo.getY() + logo.getHeight()*0.15f - label.getHeight() / 2);
		addActor(label);
		label.addListener(listener);

		// company details
		TextureRegion border2 = getTextureRegion("ui/border2_9p.png");
		// The 31-pixel nine-patch borders keep the frame's corners unscaled while the box
		// stretches to 4x2 bs().
		NinePatch dialogPatch = new NinePatch(border2, 31, 31, 31, 31);
		Drawable dialogBackgroundDr = new NinePatchDrawable(dialogPatch);
		Image dialogBackground = new Image(dialogBackgroundDr);
		dialogBackground.setSize(bs() * 4, bs() * 2);

		float right = getWidth() - dialogBackground.getWidth();
		float top = getHeight() - dialogBackground.getHeight();
		dialogBackground.setPosition(right, top);
		addActor(dialogBackground);

		// Without an access key or with logo id 0 the box offers a "new company" button. Otherwise
		// it shows the sign, logo and name, whose touch-downs reach handle() and open MY_COMPANY.
		if (inventory.getUserAccessKey() == null||inventory.getLogoId()==0) { 
			companyButton = new TextButton(i8n("new_company"), buttonStyle);
			companyButton.setSize(bs() * 4, bs());
			companyButton.setPosition(dialogBackground.getX(),
					dialogBackground.getY() + dialogBackground.getHeight()
							- bs());
			companyButton.addListener(listener);
			companyButton.addListener(newTooltip(
					"tooltip_new_company", listener, companyButton));

			addActor(companyButton);
		} else {
			r = getTextureRegion("ui/bg_sign.png");
			d = new TextureRegionDrawable(r);
			iCompanySign = new Image(d);
			iCompanySign.setSize(dialogBackground.getWidth(), bs());
			iCompanySign.setPosition(dialogBackground.getX(), dialogBackground.getY() + dialogBackground.getHeight() - bs());
			iCompanySign.addListener(this);
			addActor(iCompanySign);
			
			// Two-digit, zero-padded file names: logo id 7 loads "ui/company_logo_07.png".
			r = getTextureRegion(String.format("ui/company_logo_%02d.png", inventory.getLogoId()));
			d = new TextureRegionDrawable(r);
			Image iCompanyLogo = new Image(d);
			iCompanyLogo.setSize(bs() * 0.65f, bs() * 0.65f);
			iCompanyLogo.setPosition(dialogBackground.getX() + bs() * 0.5f,
					dialogBackground.getY() + dialogBackground.getHeight() - iCompanySign.getHeight()/2 - iCompanyLogo.getHeight()/2);
			addActor(iCompanyLogo);
			
			labelCompany = new Label(inventory.getCompanyName(), labelStyleRed);
			labelCompany.setSize(bs() * 3, bs());
			labelCompany.setPosition(iCompanyLogo.getRight() + bs() / 4,
					iCompanyLogo.getY() - bs() * 0.15f);
			labelCompany.addListener(this);
			addActor(labelCompany);
		}
		// For a lifetime score of 1500 at level 3 with the next level at 2000, this reads "Lvl 3
		// (1500/2000) ".
		String lvl_str="Lvl "+Integer.toString(lvl)+" ("+Integer.toString(inventory.getLifetimeScore())+
                "/"+LevelManager.calcScoreForNextLevel(inventory.getLifetimeScore())+") ";
		Label level = new Label(lvl_str, labelStyle);
		level.setAlignment(8);
		level.setSize(bs() * 3, bs()*0.5f);
		level.setPosition(dialogBackground.getX() + bs() * 0.25f,
				getHeight()-bs()*1.5f);
		addActor(level);

        FileHandle f = Gdx.files.internal("ui/progress_bg.png");
        TextureRegion ptex = getTextureRegion(f.path());
        NinePatch p2 = new NinePatch(ptex, 2, 2, 2, 2);
        d = new NinePatchDrawable(p2);
        Image ibg = new Image(d);
        ibg.setSize(bs() * 3.5f, bs()*0.1f);
        ibg.setPosition(dialogBackground.getX() + bs() * 0.25f,
                getHeight()-bs()*1.5f);
        addActor(ibg);

        r = getTextureRegion("ui/progress.png");
        d = new TextureRegionDrawable(r);
        Image iProgress = new Image(d);
        // The bar width is 3.5*bs() times the ratio of total lifetime score to the score the next
        // level needs, not the progress within the current level. Score 1500 of 2000 gives 0.75,
        // so a bar 2.625*bs() wide. The float factor first keeps the division out of integer
        // arithmetic.
        iProgress.setSize(bs() * 3.5f * inventory.getLifetimeScore()/LevelManager.calcScoreForNextLevel(inventory.getLifetimeScore()), bs()*0.1f);
        iProgress.setPosition(dialogBackground.getX() + bs() * 0.25f,
                getHeight()-bs()*1.5f);
        addActor(iProgress);

		String fractionDiamondText = "";
		// The fraction is shown as one truncated digit: 12 diamonds with 0.37 in fractions gives
		// "12.3Æ"; no fraction gives "12Æ".
		if(inventory.getDiamondFractions()>0) {
			fractionDiamondText = "."+Integer.toString((int)Math.floor(inventory.getDiamondFractions()*10));
		}
		String amount = Integer.toString(availableDiamonds)+fractionDiamondText+"Æ";
		labelDiamonds = new Label(amount, labelStyle);
		labelDiamonds.setAlignment(8);
		labelDiamonds.setSize(bs() * 2, bs()*0.5f);
		labelDiamonds.setPosition(dialogBackground.getX() + bs() * 0.25f,
				getHeight()-bs()*1.9f);
		addActor(labelDiamonds);
		leaderboardsButton = newImageButton("ui/icon_leaderboard.png");
		leaderboardsButton.setSize(bs(), bs());
		// Right edge, one button height below the company box, whose lower edge is `top`.
		leaderboardsButton.setPosition(getWidth() - leaderboardsButton.getWidth(), top-bs());
		addActor(leaderboardsButton);
		leaderboardsButton.addListener(listener);
		leaderboardsButton.addListener(newTooltip("tooltip_leaderboards",
				listener, leaderboardsButton));

        IGameServices gms = game.getPlatformSpecifics().getGameServices();

        // The sign-in button appears only on Android outside debug mode, and only when game
        // services exist; it sits left of the leaderboards button.
        if(gms != null && !game.getPlatformSpecifics().isDebugMode()
                && game.getPlatformSpecifics().getPlatformName().equals("android")) {
                Gdx.app.log("LRM/BaseGameUI", "gms existing");



                r = getTextureRegion("ui/button_google_signin.png");
                d = new TextureRegionDrawable(r);
                gamesLoginButton = new ScaledImage(d);
                gamesLoginButton.setSize(bs() * 4.55f, bs());
                gamesLoginButton.setPosition(leaderboardsButton.getX() - gamesLoginButton.getWidth(), top - bs());
                gamesLoginButton.addListener(this);
                addActor(gamesLoginButton);
                fadeInActor(gamesLoginButton);
                // Signed in: the achievements button is shown and the login button hidden, and
                // only the first update() asks for a cloud restore. Not signed in: the button
                // stays visible and needsSignIn lets regularJob keep polling.
                if (gms.isSignedIn()) {

                    Gdx.app.log("LRM/BaseGameUI", "gms signed in as: " + gms.getUserId_2());

                    achievementsButton = newImageButton("ui/icon_trophy.png");
                    achievementsButton.setSize(bs(), bs());
                    achievementsButton.setPosition(leaderboardsButton.getX() - bs(), leaderboardsButton.getY());
                    addActor(achievementsButton);
                    achievementsButton.addListener(listener);
                    if(initialUpdate) {
                        fadeInActor(achievementsButton);
                        tryLoadInventoryFromCloud(true);

                    }
                    gamesLoginButton.setVisible(false);
                } else {
                    gamesLoginButton.setVisible(true);
                    needsSignIn = true;
                }

            }
            else {
                Gdx.app.log("LRM/BaseGameUI", "no gms available");
            }
		// A forced update replaces all mode content with this single button, which opens the store
		// page; the right-hand column and the first-run dialogs below are still built.
		if(mustUpdate) {
			TextButton updateButton = new TextButton("Update", buttonStyle);
			updateButton.setSize(bs() * 4, bs());
			updateButton.setPosition(0, 0);
			updateButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					game.getPlatformSpecifics().executeCommand("showAppStorePage", null);
				}
			});
			addActor(updateButton);
		} else {
			switch (mode) {
			case MAIN:
				updateModeMain();
				// Rebuilds the news list after the main buttons, then shows the entry at
				// currentNewsIndex.
				addRotatingNews();
				onNewsChanged();
				break;
			case CHOOSE_LANDSCAPE:
				updateChooseLandscape();
				break;
			case CHOOSE_CAMPAIGNSTARTER:
				updateChooseCampaignStarter();
				break;
			case CHOOSE_MISSION:
				updateChooseMission();
				break;
            case CHOOSE_SAVEDGAME:
				updateChooseSavedGame();
				break;
			case GET_DIAMONDS:
				updateGetDiamonds();
				break;
			case BUY_LANDSCAPE:
				updateBuyLandscape();
				break;
			case MISSION_RESULT:
				updateMissionResult();
				break;
			case CREATE_LANDSCAPE:
				updateLandscapeGenerator();
				break;
			case MY_COMPANY:
				updateMyCompany();
				break;
			case LEADERBOARDS:
				updateLeaderboards();
				break;
			case SETTINGS:
				updateSettings();
				break;
			}
		}
		// The right column stacks upward from the bottom edge in bs() steps. With store payments:
		// diamonds at 0, railyard at bs(), info at 2*bs(). Without them: railyard at 0, info at
		// bs().
		float actionBtnPos = 0;
		if (game.getPlatformSpecifics().supportsPayment("android market")) {
			getDiamondsButton = newImageButton("ui/icon_add_diamonds.png");
			getDiamondsButton.setSize(bs(), bs());
			getDiamondsButton.setPosition(getWidth() - bs(), actionBtnPos);
			getDiamondsButton.addListener(listener);
			addActor(getDiamondsButton);
			actionBtnPos+=bs();
		}

		railyardButton = newImageButton("ui/icon_railyard.png");
		railyardButton.setSize(bs(), bs());
		railyardButton.setPosition(getWidth() - bs(), actionBtnPos);
		railyardButton.addListener(listener);
		railyardButton.addListener(newTooltip("tooltip_railyard", listener, railyardButton));
		addActor(railyardButton);
		actionBtnPos+=bs();

		infoButton = newImageButton("ui/icon_info.png");
		infoButton.setSize(bs(), bs());
		infoButton.setPosition(getWidth() - bs(), actionBtnPos);
		infoButton.addListener(listener);
		infoButton.addListener(newTooltip("tooltip_info", listener, infoButton));
		addActor(infoButton);
		
		// Runs after every actor exists, and again on each rebuild, so a popup opened meanwhile is
		// accounted for.
		updateInputProcessor();

		// Until the welcome callback stores its marker, every update() shows the popup again.
		// Accepting closes the menu and starts the first campaign starter's landscape and mission;
		// only after that is the data notice shown, once.
		if(!game.getInventory().welcomeDialogShown()) {
			gameScreen.showWelcomePopup(i8n("welcome")+"\n\n"+i8n("welcome_text1")+"\n"+i8n("welcome_text2"), ()-> {
				closeSelf();
				game.startNew(game.getInventory().getCampaign().get(0).getLandscape(), game.getInventory().getCampaign().get(0).getMission());
				gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
				game.getInventory().getMapStorage().put("WelcomeDialogShown", "2");
				game.getInventory().getMapStorage().flush();
			});
		} else if(!game.getInventory().dataCollectionDialogShown()) {
			gameScreen.showNotificationPopup(i8n("data_hint"));
			game.getInventory().getMapStorage().put("DataCollectionDialogShown", "2");
			game.getInventory().getMapStorage().flush();
		}
		// Asks for a rating when the level is above the level stored at the last ask, at least 2,
		// and store payments are supported. The answer stores the current level, so after asking
		// at level 3 the next question comes at level 4.
		if(lvl>game.getInventory().pleaseRateDialogShownAtLevel() && lvl>=2 && game.getPlatformSpecifics().supportsPayment("android market")) {
			gameScreen.showQuestionPopup(i8n("please_rate"), (wasAccepted)->{
				if(wasAccepted) {
					game.getPlatformSpecifics().executeCommand("showAppStorePage",null);
				}
				game.getInventory().getMapStorage().put("PleaseRateDialogShown", Integer.toString(lvl));
				game.getInventory().getMapStorage().flush();
			});
		}
        initialUpdate = false;
	}
	
	
	/**
	 * A centered window half the screen's width and height. The arrows cycle language and
	 * resolution with wrap-around and only change fields; nothing is stored until the save button
	 * calls saveSettings.
	 */
	private void updateSettings() {	
		
		float windowWidth = getWidth()/2;
		float windowHeight = getHeight()/2;
		
		// wood background
		Image wood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		wood.setSize(windowWidth,windowHeight);
		wood.setPosition( (getWidth()-windowWidth)/2 , (getHeight()-windowHeight)/2 );
		addActor(wood);

		// border
		Image imgBorder = new Image(newWindowBorder());
		imgBorder.setSize(windowWidth,windowHeight);
		imgBorder.setPosition( wood.getX(),wood.getY() );
		addActor(imgBorder);
		
		// sign background
		Image signBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
		signBackground.setWidth(bs()*8);
		signBackground.setHeight(bs());
		signBackground.setPosition( getWidth()/2 - signBackground.getWidth()/2 ,
                wood.getTop()-bs() );
		addActor(signBackground);
		
		// sign text
		String sSettings = i8n("settings");
		Label lSign = new Label(sSettings, labelStyleDark);
		scaleLabelFont(lSign, 1.2f);
		lSign.setSize(windowWidth,bs());
		lSign.setAlignment(Align.center);		
		lSign.setPosition( wood.getX() ,wood.getTop()-bs() );
		addActor(lSign);		
		
		// close button
		closeButton = newCloseImageButton();
		closeButton.setPosition(wood.getX(),wood.getTop()-bs());
		closeButton.addListener(this);
		addActor(closeButton);	

		float yOffset = bs()*0.5f;
		
		Label labelLanguageLabel = new Label(i8n("language"),labelStyle);
		labelLanguageLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*2 - yOffset);
		labelLanguageLabel.setHeight(bs());
		labelLanguageLabel.setAlignment(Align.center);
		addActor(labelLanguageLabel);

		final Label labelLanguageValue = new Label(i8n("lang_"+currentLanguage),labelStyle);
		labelLanguageValue.setAlignment(Align.center);
		
		ImageButton ibuttonLang = newImageButton("ui/icon_previous.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(getWidth()/2, wood.getTop() - bs() * 2 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			// indexOf returns -1 when the language is not in the list. Here that becomes -2, which
			// wraps to the last entry; the next-button below turns it into index 0. With three
			// languages, pressing back at index 0 gives index 2.
			int idx=ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedLanguages(),currentLanguage) - 1;
			if (idx<0) { idx = game.getPlatformSpecifics().getSupportedLanguages().length-1; }
			currentLanguage = game.getPlatformSpecifics().getSupportedLanguages()[idx];
			labelLanguageValue.setText(i8n("lang_" + currentLanguage));
        }));

		addActor(ibuttonLang);
		
		ibuttonLang = newImageButton("ui/icon_next.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(wood.getRight() - bs() * 2 , wood.getTop() - bs() * 2 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			int idx=ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedLanguages(),currentLanguage) + 1;
			if (idx>=game.getPlatformSpecifics().getSupportedLanguages().length) { idx = 0; }
			currentLanguage = game.getPlatformSpecifics().getSupportedLanguages()[idx];
			labelLanguageValue.setText(i8n("lang_" + currentLanguage));
        }));

		
		addActor(ibuttonLang);
		
		labelLanguageValue.setSize(ibuttonLang.getX() - (getWidth()/2 + bs()), bs());
		labelLanguageValue.setPosition(getWidth()/2 + bs(), wood.getTop() - bs() * 2 - yOffset);
		addActor(labelLanguageValue);
		
		
		/* RESOLUTION */
		
		Label labelResolutionLabel = new Label(i8n("resolution"),labelStyle);
		labelResolutionLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*3 - yOffset);
		labelResolutionLabel.setHeight(bs());
		labelResolutionLabel.setAlignment(Align.center);
		addActor(labelResolutionLabel);		

		// Built to match the platform's resolution strings, for example "1280x720" or "1920x1080
		// Fullscreen". A current mode that is not in the list falls back to the last entry.
		String sCurrentResolution = "" + Gdx.graphics.getWidth()   + "x" + Gdx.graphics.getHeight();
		if (Gdx.graphics.isFullscreen()) {
			sCurrentResolution+=" Fullscreen";
		}
		currentResolutionIndex = ArrayUtils.indexOf(game.getPlatformSpecifics().getSupportedResolutions(), sCurrentResolution);
		if (currentResolutionIndex<0) currentResolutionIndex = game.getPlatformSpecifics().getSupportedResolutions().length-1;
		// Recorded so saveSettings writes the resolution and asks for a restart only when the user
		// actually changed it.
		previousResolutionIndex = currentResolutionIndex;
		
		final Label labelResolutionValue = new Label(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex],labelStyle);
		
		ibuttonLang = newImageButton("ui/icon_previous.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(getWidth()/2, wood.getTop() - bs() * 3 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			if (--currentResolutionIndex<0) {
				currentResolutionIndex = game.getPlatformSpecifics().getSupportedResolutions().length-1;
			}
			labelResolutionValue.setText(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex]);
        }));
		addActor(ibuttonLang);
		
		ibuttonLang = newImageButton("ui/icon_next.png");
		ibuttonLang.setSize(bs(),bs());
		ibuttonLang.setPosition(wood.getRight() - bs() * 2 , wood.getTop() - bs() * 3 - yOffset);
		ibuttonLang.addListener(new SimpleClickListener(this, () -> {
			if (++currentResolutionIndex>=game.getPlatformSpecifics().getSupportedResolutions().length) {
				currentResolutionIndex = 0;
			}
			labelResolutionValue.setText(game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex]);
        }));
		addActor(ibuttonLang);	
		
		labelResolutionValue.setSize(ibuttonLang.getX() - (getWidth()/2 + bs()), bs());
		labelResolutionValue.setAlignment(Align.center);
		labelResolutionValue.setPosition(getWidth()/2 + bs(), wood.getTop() - bs() * 3 - yOffset);
		addActor(labelResolutionValue);		
		
		
		/* MUSIC VOLUME */
		
		Label labelVolumeLabel = new Label(i8n("music_volume"),labelStyle);
		labelVolumeLabel.setPosition(wood.getX()+bs() , wood.getTop() - bs()*4 - yOffset);
		labelVolumeLabel.setHeight(bs());
		labelVolumeLabel.setAlignment(Align.center);
		addActor(labelVolumeLabel);		  
		
		sliderMusicVolume = new Slider(1f, 100, 1f, false, sliderStyle);
		sliderMusicVolume.setSize(wood.getWidth()/2-bs(), bs());
		sliderMusicVolume.setPosition(getWidth()/2 , labelVolumeLabel.getY());
		// The slider runs 1 to 100 in steps of 1 and starts at the stored "music_volume", or 100
		// when none is stored; a stored non-number throws here.
		sliderMusicVolume.setValue(Integer.parseInt(game.getPlatformSpecifics().loadSetting("music_volume")==null?"100":game.getPlatformSpecifics().loadSetting("music_volume")));
		
		addActor(sliderMusicVolume);	
		
		/* SAVE BUTTON */
		bSaveSettings = new TextButton(i8n("save"), buttonStyle);
		bSaveSettings.setSize(bs()*4, bs());
		bSaveSettings.setPosition(wood.getRight()-bSaveSettings.getWidth()-bs(), wood.getY()+yOffset);
		bSaveSettings.addListener(listener);
		addActor(bSaveSettings);

		
	}	
	
	
	/**
	 * Two halves of a near-full-screen window: the left lists the weekly top companies, and the
	 * right lists the player's own scores when a company logo exists, or a hint otherwise. Both
	 * lists arrive asynchronously and are filled when the service calls back.
	 */
	private void updateLeaderboards() {
		
		// wood background
		float windowWidth = getWidth()-bs();
		float windowHeight = getHeight();
		Image wood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		wood.setSize(windowWidth,windowHeight);
		wood.setPosition( 0 , getHeight()-windowHeight );
		addActor(wood);

		// border
		Image imgBorder = new Image(newWindowBorder());
		imgBorder.setSize(windowWidth,windowHeight);
		imgBorder.setPosition( 0,wood.getY() );
		addActor(imgBorder);
		
		// sign background
		Image signBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
		signBackground.setWidth(bs()*8);
		signBackground.setHeight(bs());
		signBackground.setPosition( windowWidth/2 - bs()*4 ,
                wood.getTop()-bs() );
		addActor(signBackground);
		
		// sign text
		String sSign = i8n("leaderboards");
		Label lSign = new Label(sSign, labelStyleDark);
		scaleLabelFont(lSign, 1.2f);
		lSign.setSize(windowWidth,bs());
		lSign.setAlignment(Align.center);		
		lSign.setPosition( 0 ,wood.getTop()-bs() );
		addActor(lSign);
		
		// close button
		closeButton = newCloseImageButton();
		closeButton.setPosition(0,wood.getTop()-bs());
		closeButton.addListener(this);
		addActor(closeButton);			
		

		// weekly subtitle background
		Image signBgImg = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_medium.png")));
		signBgImg.setSize(bs()*6, bs());
		signBgImg.setPosition((windowWidth/2)/2 - signBgImg.getWidth()/2, getHeight()-bs()*2.25f);
		signBgImg.addListener(this);
		addActor(signBgImg);		
		
		// weekly subtitle text
		Label labelBg = new Label(i8n("weekly_top_companies"), labelStyleRed);
		labelBg.setSize(bs()*6, bs());
		labelBg.setAlignment(Align.center);		
		labelBg.setPosition(signBgImg.getX(), signBgImg.getY());
		addActor(labelBg);	
		
		// weekly mission hint
		String sLocal = i8n("weekly_top_hint");
		sLocal = sLocal.replace("\u00a7m", i8n("mission_"+leaderboardService.getCurrentWeekMissionId()));
		sLocal = i8n("weekly_top_companies") + ": " + sLocal;
		
		Label lMission = new Label(sLocal, labelStyle);
		lMission.setSize(bs()*8, bs());
		lMission.setAlignment(Align.left);		
		lMission.setPosition(bs(), bs()*0.2f);
		addActor(lMission);
		
		// table inside scroll pane for weekly global scores
		Table scoresTable = new Table();
		scoresTable.setBackground(drawableAlphaBorderBackground);
		ScrollPane scoroll = new ScrollPane(scoresTable);
		scoroll.setSize(windowWidth/2-(bs()/2),getHeight()-bs()*3.5f);
		scoroll.setPosition(bs()/16,bs());
		scoroll.setScrollingDisabled(true, false);
		scoroll.setSmoothScrolling(false);
		scoresTable.setWidth(scoroll.getWidth()-bs()/2);
		addActor(scoroll);
		scoroll.layout();

		// fetch weekly scores, pad the table to 10 rows
		leaderboardService.getMyAndTopScores(inventory.getCompanyName(),"weekly_top_companies", (scores) -> {
			int scoresCount = addLeaderboardEntries(scoresTable, scores,
					false, true,true);
			// Pads with blank rows up to 10, so a short list still fills the pane's height: 4
			// entries get 6 blank rows. An empty result adds no header, so it gets 10 blank rows.
			for ( ; scoresCount<10 ; scoresCount++) {
				scoresTable.add(new Label(" ", labelStyle)).colspan(3).row();
			}
			
		} , (error) -> {
		});
		
		
		
		// logo + company name subtitle background
		
		if (inventory.getLogoId()>0) {
			// This half is built only for players with a company logo; its scores are looked up by
			// company name.
			Image signBgImg3 = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign.png")));
			signBgImg3.setSize(bs()*4, bs());
			signBgImg3.setPosition(windowWidth*3f/4 - signBgImg3.getWidth()/2, getHeight()-bs()*2.25f);
			signBgImg3.addListener(this);
			addActor(signBgImg3);
				
			Label subLabel = new Label(inventory.getCompanyName(), labelStyleRed);
			subLabel.setSize(bs()*4, bs());
			subLabel.setAlignment(Align.center);		
			subLabel.setPosition(signBgImg3.getX(), signBgImg3.getY());
			subLabel.addListener(this);
			addActor(subLabel);
			
			
			// table inside scroll pane for private scores
			Table privateScoresTable = new Table();
			privateScoresTable.setBackground(drawableAlphaBorderBackground);
			ScrollPane privateScroll = new ScrollPane(privateScoresTable);
			privateScroll.setSize(windowWidth/2-(bs()/2),getHeight()-bs()*3.5f);
			privateScroll.setPosition((windowWidth/2)+bs()/16,bs());
			privateScroll.setScrollingDisabled(true, false);
			privateScroll.setSmoothScrolling(false);
			privateScoresTable.setWidth(privateScroll.getWidth()-bs()/2);
			addActor(privateScroll);	
			
			leaderboardService.getMyScores(inventory.getCompanyName(), (scores) -> {
				int scoresCount = addLeaderboardEntries(privateScoresTable, scores,
						true, false,true);
				for ( ; scoresCount<10 ; scoresCount++) {
					privateScoresTable.add(new Label(" ", labelStyle)).colspan(3).row();
				}
			}, (error) -> {
			});
			
			
		} else {
			// label for company scores
			Label labelScores = new Label(i8n("scores_company_info"), labelStyle);
			// Shown in place of the private list when no company logo exists yet.
			labelScores.setPosition(windowWidth/2, wood.getTop() - bs() * 3.25f);
			addActor(labelScores);	
		}
		
	}

	
	/**
	 * Clears the table and writes one row per entry, returning the number of entry rows without
	 * the header, or 0 for an empty list. Each row has, in order: the logo (showAuthor), the rank
	 * (showRank), a leaderboard title (showLeaderboard) or else the nickname (showAuthor), and the
	 * score.
	 */
	private int addLeaderboardEntries(Table scoresTable, List<LeaderboardEntry> scores,
			boolean showLeaderboard, boolean showAuthor, boolean showRank) {
		scoresTable.clear();
		if (scores.isEmpty()) return 0;
		if (showRank) {
			scoresTable.add(new Label("Pos", labelStyle)).colspan(2).center();
		}
		scoresTable.add(new Label(i8n("score"), labelStyle)).colspan((showRank?0:1)+2+(showAuthor?1:0)).right().row();
		int row = 0;
		for (LeaderboardEntry l : scores) {
			// The avatar is parsed as an integer for every entry, even when no logo is drawn; a
			// non-numeric avatar throws NumberFormatException. Avatar "3" loads
			// "ui/company_logo_03.png".
			String sUri = String.format("ui/company_logo_%02d.png", Integer.parseInt(l.getAvatar()));
			if (showAuthor) {
				// User logo
				ScaledImage logo = new ScaledImage(new TextureRegionDrawable(getTextureRegion(sUri)));
				logo.setSize(bs()/2,bs()/2);
				scoresTable.add(logo).top().padRight(bs()/4).left();
			}
			if (showRank) {
				// Rank
				Label lRank = new Label(l.getPos() + ".",labelStyle);
				lRank.setAlignment(Align.right);
				lRank.setWidth(bs());
				scoresTable.add(lRank).padRight(bs()/4).left();
			}
			if (showLeaderboard) {
				String leaderboard = l.getLeaderboard();
				// Leaderboard names in this class are built as landscape + "_" + mission; split[0]
				// is read as the landscape id and split[1] as the mission id.
				String[] split = Util.splitByFirst_(leaderboard);
				String landscapeId = split[0];
				String missionId = split[1];
				Landscape landscape = game.getCatalog().findLandscape(landscapeId);
				
				String lRankText = "";

				// The weekly board gets its localized title, catalog landscapes get "landscape
				// mission", and anything else is left blank.
				if ("weekly_top_companies".equals(leaderboard)) {
					lRankText = i8n("weekly_top_companies");
				} else if (landscape!=null) {
					Mission mission = game.getCatalog().findMission(missionId);
					lRankText = landscape.getName() + " " + game.i8n("mission_"+mission.getName(),mission.getName());
					// commons-lang abbreviate cuts to at most 25 characters, marking the cut with
					// "...", and newlines are then removed; the nickname goes on its own line
					// before it when authors are shown.
					lRankText = StringUtils.abbreviate(lRankText, 25).replace("\n", "");
					if (showAuthor) {
						lRankText = l.getNickname() + "\n" +lRankText;
					}
				} 
				Label lRank = new Label(lRankText,labelStyleSmall);
				
				/* horizontal scale only */
				lRank.setFontScale(lRank.getStyle().font.getScaleX()*0.8f,lRank.getStyle().font.getScaleY());
				lRank.setWrap(showAuthor);
				scoresTable.add(lRank).left().minWidth(bs()*4).maxWidth(bs()*5).padRight(bs()/4);
			} else if (showAuthor) {
				Label lAuthor = new Label(l.getNickname(),labelStyle);
				scoresTable.add(lAuthor).left().minWidth(bs()*3).maxWidth(bs()*4).padRight(bs()/4);
			}
			Label lScore = new Label("" +l.getScore(),labelStyle);
			scoresTable.add(lScore).right().bottom().padRight(bs()/4).row();
			row++;
		}	
		return row;
	}


    /**
     * Creates or edits the player's company: logo slider 1 to 17, name field and publish-scores
     * checkbox. On save it calls the profile service to create or update the profile; on success
     * the results are stored in the inventory and the menu returns to MAIN, and on failure a toast
     * shows the error.
     */
    private void updateMyCompany() {
        float w = bs() * 12;
        float h = bs() * 9;
        // The 9*bs() window is capped at the screen height; the width is not capped.
        if (h > getHeight()) h = getHeight();

        final Image imgWood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        imgWood.setSize(w, h);
        imgWood.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(imgWood);

        final NinePatchDrawable border = newWindowBorder();
        final Image imgBorder = new Image(border);
        imgBorder.setSize(w, h);
        imgBorder.setPosition(getWidth() / 2 - w / 2, imgWood.getY());
        addActor(imgBorder);

        Image imgSign = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
        imgSign.setWidth(bs() * 8);
        imgSign.setHeight(bs());
        imgSign.setPosition(getWidth() / 2 - w / 2 + w / 2 - bs() * 4, imgWood.getTop() - bs());
        addActor(imgSign);

        boolean newCompany = inventory.getLogoId() == 0;
        String title = newCompany ? i8n("new_company") : inventory.getCompanyName();
        final Label cap = new Label(title, labelStyleDark);
        scaleLabelFont(cap, 1.2f);
        cap.setSize(w, bs());
        cap.setAlignment(Align.center);
        cap.setPosition(getWidth() / 2 - w / 2, imgWood.getTop() - bs());
        addActor(cap);

        final Table table = new Table();
        table.setPosition(getWidth() / 2 - w / 2 + bs() / 2, imgWood.getY() + bs() / 2);
        table.setSize(w - bs(), h - 2 * bs());
        final Label desc = new Label(i8n(newCompany ? "new_company_info" : "modify_company_info"), labelStyle);
        desc.setAlignment(Align.left);
        desc.setWrap(true);
        table.add(desc).width(table.getWidth()).align(Align.left).fill().colspan(2).row();
        addActor(table);

        Table t = new Table();
        // A new company previews logo 1; an existing one starts at its saved logo id.
        int init = newCompany ? 1 : inventory.getLogoId();
        TextureRegion logoRegion = getTextureRegion(String.format("ui/company_logo_%02d.png", init));
        final TextureRegionDrawable logo = new TextureRegionDrawable(logoRegion);
        final Image imgLogo = new Image(logo);
        imgLogo.setSize(bs() * 2, bs() * 2);
        imgLogo.setScaling(Scaling.fillX);
        t.add(imgLogo).align(Align.center).row();
        Slider.SliderStyle widgetColorStyle = this.sliderStyle;
        final Slider slider = new Slider(1, 17, 1, false, widgetColorStyle);
        slider.setValue(init);
        // Reacts only to change events targeting this slider and returns false, so the event goes
        // on to other listeners.
        slider.addListener(event -> {
            if (event instanceof ChangeListener.ChangeEvent && ((ChangeListener.ChangeEvent) event).getTarget() == slider) {
                int s = (int) slider.getValue();
                synchronized (imgLogo) {
                    TextureRegion logoRegion1 = getTextureRegion(String.format("ui/company_logo_%02d.png", s));
                    imgLogo.setDrawable(new TextureRegionDrawable(logoRegion1));
                    imgLogo.setSize(bs() * 2, bs() * 2);
                    imgLogo.setScaling(Scaling.fillX);
                }
            }
            return false;
        });
        t.setWidth(bs() * 4.5f);
        t.add(slider).size(bs() * 4.5f, bs()).align(Align.center).fill().row();
        table.add(t).align(Align.left);
        t = new Table();
        t.add(new Label(i8n("name"), labelStyle)).align(Align.left).row();
        String name = newCompany ? "" : inventory.getCompanyName();
        TextField.TextFieldStyle tfStyle = this.textFieldStyle;
        final TextField tfName = new TextField(name, tfStyle);
        tfName.setTextFieldFilter((textField, c) -> Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c));
        // Only a new company can type a name; an existing company's name is shown but locked.
        tfName.setDisabled(!newCompany);
        tfName.setMaxLength(15);
        tfName.setBlinkTime(1);
        setKeyboardFocus(tfName);
        // Replaces the filter set above, so the rule that applies is letters, digits and the plain
        // space character.
        tfName.setTextFieldFilter((textField, c) -> Character.isLetter(c) || c == ' ' || Character.isDigit(c));
        t.add(tfName).align(Align.left).width(bs() * 4).height(bs()).fill().row();
        table.add(t).align(Align.left).bottom().fill().row();

        final ImageButton ibPublishScores = newImageButton("ui/empty.png", "ui/icon_okay.png");
        // Stored as an optional value; when none is stored the default 1 leaves the box checked.
        ibPublishScores.setChecked(game.getOptionalValue("publish_scores", 1) != 0);
        Label l = new Label(i8n("publish_scores"), labelStyle);
        t = new Table();
        t.add(ibPublishScores).size(bs(), bs());
        t.add(l).left().fill().row();
        table.add(t).align(Align.left).colspan(2).row();

        Button btn = new TextButton(i8n("save"), buttonStyle);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                game.putOptionalValue("publish_scores", ibPublishScores.isChecked() ? 1 : 0);
                // The name is stored upper-cased and trimmed: " acme rail " becomes "ACME RAIL".
                tfName.setText(tfName.getText().toUpperCase().trim());
                String user = tfName.getText();
                // Branches on the access key, not on newCompany: a player who has a key but logo 0
                // takes the update path.
                if (inventory.getUserAccessKey() == null)
                    userProfileService.createProfile(user, "" + (int) slider.getValue(), game.getPlatformSpecifics().getDeviceIdString(), game.getPlatformSpecifics().getLocalAccountName(), "", (ak, id, accountName) -> {

                        Gdx.app.log("LRM/BaseGameUI", "created profile successfully, userId=" + id + ", accountname=" + accountName);
                        inventory.putStorageValue("UserId", accountName);
                        inventory.saveUserAccessKey(ak);
                        inventory.saveLogoId((int) slider.getValue());
                        inventory.saveCompanyName(user);
                        if (game.getPlayer() != null)
                            game.getPlayer().setName(accountName);
                        mode = MODE.MAIN;
                        update();
                    }, s -> {
                        showToast(i8n("error") + ": " + s);
                    });
                else {
                    userProfileService.updateProfile(inventory.getUserAccessKey(), user, "" + (int) slider.getValue(), game.getPlatformSpecifics().getLocalAccountName(), "", (ak, id, accountName) -> {
                        int logoId = (int) slider.getValue();
                        Gdx.app.log("LRM/BaseGameUI", "updated profile successfully, userId=" + id + ", accountname=" + accountName + ", logoId=" + logoId);
                        inventory.putStorageValue("UserId", accountName);
                        inventory.saveUserAccessKey(ak);
                        inventory.saveLogoId(logoId);
                        inventory.saveCompanyName(user);
                        if (game.getPlayer() != null)
                            game.getPlayer().setName(accountName);
                        mode = MODE.MAIN;
                        update();
                    }, s -> {
                        showToast(i8n("error") + ": " + s);
                    });
                }
            }
        });
        table.add(btn).width(bs() * 4).height(bs()).align(Align.right).colspan(2).row();

        this.closeButton = newCloseImageButton();
        closeButton.setPosition(getWidth() / 2 - w / 2, imgWood.getTop() - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        clearKeyHandlers();
    }

    /**
     * Each slider writes its value into landscapeGeneratorSettings and regenerates the preview.
     * The buy button re-reads all sliders plus the name and drive-on-right box, then generates and
     * installs the map.
     */
    private void updateLandscapeGenerator() {
        clearKeyHandlers();
        final float w = getWidth() - bs();
        final float h = getHeight();

        final Image imgWood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        imgWood.setSize(w, h);
        imgWood.setPosition(0, 0);
        addActor(imgWood);

        final Image imgBorder = new Image(newWindowBorder());
        imgBorder.setSize(w, h);
        imgBorder.setPosition(0, 0);
        addActor(imgBorder);

        Image imgSign = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
        imgSign.setWidth(bs() * 8);
        imgSign.setHeight(bs());
        imgSign.setPosition(w / 2 - bs() * 4, h - bs());
        addActor(imgSign);

        final Label cap = new Label(i8n("create_landscape"), labelStyleDark);
        scaleLabelFont(cap, 1.2f);
        cap.setSize(w, bs());
        cap.setAlignment(Align.center);
        cap.setPosition(0, h - bs());
        addActor(cap);
        Label l = new Label(i8n("name"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 2.5f);
        addActor(l);
        final TextField tfName = new TextField(landscapeGeneratorSettings.name, textFieldStyle);
        tfName.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                return Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c);
            }
        });
        tfName.setWidth(bs() * 7);
        tfName.setHeight(bs());
        tfName.setPosition(bs() * 2, h - bs() * 2.5f);
        addActor(tfName);
        Stack preview = new Stack();
        preview.setSize(bs() * 4, bs() * 3);
        final ScaledImage imgPreview = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/create_map.png")));
        imgPreview.setSize(preview.getWidth(), preview.getHeight());
        imgPreview.setScaling(Scaling.fit);
        preview.addActor(imgPreview);
        Drawable ninePatchDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31,31,31,31));
        Image imgFrame = new Image(ninePatchDrawable);
        imgFrame.setSize(preview.getWidth(), preview.getHeight());
        preview.addActor(imgFrame);
        preview.setPosition(w - bs() * 4.5f, bs() * 2);
        addActor(preview);

        l = new Label(i8n("small"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 3.8f);
        addActor(l);
        l = new Label(i8n("large"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() * 7, h - bs() * 3.8f);
        addActor(l);
        // Map size 1 to 3; its listener, attached further down, also resets the cities range.
        final Slider sliderSize = new Slider(1, 3, 1, false, sliderStyle);
        sliderSize.setValue(landscapeGeneratorSettings.size);
        sliderSize.setSize(bs() * 4.5f, bs());
        sliderSize.setPosition(bs() * 2, h - bs() * 3.8f);

        l = new Label(i8n("ratio"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 5.1f);
        addActor(l);
        final Slider sliderRatio = new Slider(5, 20, 1, false, sliderStyle);
        // The ratio is stored as a fraction and the slider works in tenths: a ratio of 1.2 shows
        // as 12, and the range 5 to 20 covers 0.5 to 2.0.
        sliderRatio.setValue(landscapeGeneratorSettings.ratio * 10);
        sliderRatio.setSize(bs() * 4f, bs());
        sliderRatio.setPosition(bs() * 4, h - bs() * 5.1f);
        sliderRatio.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.ratio = sliderRatio.getValue() / 10;
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });
        addActor(sliderRatio);

        l = new Label(i8n("cities"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 6.3999996f);
        addActor(l);
        // At least 4 cities; the maximum comes from the settings and depends on the current size.
        final Slider sliderCities = new Slider(4, landscapeGeneratorSettings.getCitiesMax(), 1, false, sliderStyle);
        sliderCities.setSize(bs() * 4.5f, bs());
        sliderCities.setPosition(bs() * 2, h - bs() * 6.3999996f);
        sliderCities.setValue(landscapeGeneratorSettings.cities);
        addActor(sliderCities);
        final Label labCities = new Label(Integer.toString(Math.round(sliderCities.getValue())), labelStyleDark);
        labCities.setSize(w, bs());
        labCities.setAlignment(Align.left);
        labCities.setPosition(bs() * 7, h - bs() * 6.3999996f);
        addActor(labCities);
        sliderCities.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.cities = Math.round(sliderCities.getValue());
                    labCities.setText(Integer.toString(Math.round(sliderCities.getValue())));
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });

        l = new Label(i8n("industry"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 7.7f);
        addActor(l);
        // Industries 0 to 10; the label to the right mirrors the rounded value.
        final Slider sliderIndustries = new Slider(0, 10, 1, false, sliderStyle);
        sliderIndustries.setSize(bs() * 4.5f, bs());
        sliderIndustries.setPosition(bs() * 2, h - bs() * 7.7f);
        sliderIndustries.setValue(landscapeGeneratorSettings.industries);
        addActor(sliderIndustries);
        final Label labIndustries = new Label(Integer.toString(Math.round(sliderIndustries.getValue())), labelStyleDark);
        labIndustries.setSize(w, bs());
        labIndustries.setAlignment(Align.left);
        labIndustries.setPosition(bs() * 7, h - bs() * 7.7f);
        addActor(labIndustries);
        sliderIndustries.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.industries = Math.round(sliderIndustries.getValue());
                    labIndustries.setText(Integer.toString(Math.round(sliderIndustries.getValue())));
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });
        // Attached only after sliderCities exists, because this listener changes that slider's
        // range.
        addActor(sliderSize);
        sliderSize.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.size = Math.round(sliderSize.getValue());
                    updateCreateLandscapePreview(imgPreview);
                    // the maximum number of cities depends on the map size
                    sliderCities.setRange(4, landscapeGeneratorSettings.getCitiesMax());
                }
                return false;
            }
        });

        l = new Label(i8n("cold"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 9f);
        addActor(l);
        l = new Label(i8n("warm"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() * 7, h - bs() * 9f);
        addActor(l);
        // Climate runs 0 to 15 between the "cold" and "warm" labels.
        final Slider sliderClimate = new Slider(0, 15, 1, false, sliderStyle);
        sliderClimate.setSize(bs() * 4.5f, bs());
        sliderClimate.setPosition(bs() * 2, h - bs() * 9f);
        sliderClimate.setValue(landscapeGeneratorSettings.climate);
        addActor(sliderClimate);
        sliderClimate.addListener(new EventListener() {
            @Override
            public boolean handle(Event event) {
                if (event instanceof ChangeListener.ChangeEvent) {
                    landscapeGeneratorSettings.climate = Math.round(sliderClimate.getValue());
                    updateCreateLandscapePreview(imgPreview);
                }
                return false;
            }
        });

        l = new Label(i8n("drive_on_right"), labelStyle);
        l.setSize(w, bs());
        l.setAlignment(Align.left);
        l.setPosition(bs() / 2, h - bs() * 10.3f);
        addActor(l);
        final ImageButton ibDriveOnRight = newImageButton("ui/empty.png", "ui/icon_okay.png");
        ibDriveOnRight.setSize(bs(), bs());
        ibDriveOnRight.setPosition(bs() * 3, h - bs() * 10.3f);
        addActor(ibDriveOnRight);

        Button btn = new TextButton(i8n("Seed"), buttonStyle);
        btn.setWidth(bs() * 4);
        btn.setHeight(bs());
        btn.setPosition(bs() * 5, h - bs() * 10.3f);
        btn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A new seed gives a different map with the same settings, shown in the preview.
                landscapeGeneratorSettings.newSeed();
                updateCreateLandscapePreview(imgPreview);
            }
        });
        addActor(btn);

        // Builds the first preview from the current settings when the window opens.
        updateCreateLandscapePreview(imgPreview);

        btn = new TextButton(i8n("buy_for") + " 5 Æ", buttonStyle);
        btn.setHeight(bs());
        btn.setWidth(bs() * 4);
        btn.setPosition(w - bs() * 4.5f, bs() / 2);
        // Enabled only with at least 5 diamonds in the snapshot taken at update(); the price of 5
        // is passed again when doCreateLandscape installs the map.
        if (availableDiamonds >= 5)
            btn.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    landscapeGeneratorSettings.name = tfName.getText();
                    // An empty name returns without generating or charging anything.
                    if (landscapeGeneratorSettings.name.length() == 0) return;
                    landscapeGeneratorSettings.size = Math.round(sliderSize.getValue());
                    landscapeGeneratorSettings.cities = Math.round(sliderCities.getValue());
                    landscapeGeneratorSettings.industries = Math.round(sliderIndustries.getValue());
                    landscapeGeneratorSettings.climate = Math.round(sliderClimate.getValue());
                    landscapeGeneratorSettings.driveOnRight = ibDriveOnRight.isChecked();
                    doCreateLandscape();
                }
            });
        else
            btn.setDisabled(true);
        addActor(btn);

        this.closeButton = newCloseImageButton();
        closeButton.setPosition(0, h - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

	/**
	 * Generation runs on the executor and the finished landscape is posted to the render thread as
	 * a preview drawable. Because the executor has one thread and both queues are FIFO, rapid
	 * slider moves queue several generations, and the last one queued sets the final picture.
	 */
	private void updateCreateLandscapePreview(final ScaledImage image) {
		final LandscapeGenerator generator = new LandscapeGenerator(landscapeGeneratorSettings,game.getPlatformSpecifics().getCountryId());
		executor.submit(
			new Runnable() {
				public void run() {
					generator.generate(
						landscape -> Gdx.app.postRunnable(
							new Runnable() {
								public void run() {
									LandscapePreviewDrawable landscapePreviewDrawable = new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, landscape);
									image.setDrawable(landscapePreviewDrawable);
									image.invalidate();
								}
							}
						)
					);
				}
			}
		);
	}

	/**
	 * Generates from the current settings on the executor thread, where it also installs the map
	 * with price 5 and counts towards the CREATE_MAPS achievement. Selecting the new map is posted
	 * to the render thread, and doSelectLandscape then finds it installed and opens the mission
	 * list.
	 */
	private void doCreateLandscape() {
		executor.submit(
			new Runnable() {
				public void run() {
					new LandscapeGenerator(landscapeGeneratorSettings,game.getPlatformSpecifics().getCountryId())
						.generate(
							landscape -> {
								game.getShopService().installCustomLandscape(landscape, 5);
                                AchievementManager achievementManager = new AchievementManager(game.getPlatformSpecifics().getGameServices(), game.getInventory().getMapStorage());
                                achievementManager.countTowardsAchievement(Achievement.Type.CREATE_MAPS,1);
								Gdx.app.postRunnable(
									new Runnable() {
										public void run() {
											doSelectLandscape(landscape);
										}
									}
								);
							}
						)
						;
				}
			}
		);
	}

	/**
	 * Drawn on top of the current picker without clearing it. It shows the mission header, an
	 * optional start-year slider, paid head-start and research options, this mission's leaderboard
	 * and a start button that carries the PreparedMission to the listener.
	 */
	private void updateMissionStart(String mission, final String landscapeName) {
		final float w = getWidth() - bs();
		final float h = getHeight() - bs();
		final Image bgWood = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		bgWood.setSize(w, h);
		bgWood.setPosition(0, 0);
		addActor(bgWood);
		final Image bgBorder = new Image(newWindowBorder());
		bgBorder.setSize(w, h);
		bgBorder.setPosition(0, 0);
		addActor(bgBorder);
		String signTitle = i8n("mission");


		// title
		Image i = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_sign_large.png")));
		i.setWidth(bs() * 8);
		i.setHeight(bs());
		i.setPosition(w / 2 - bs() * 4, h - bs());
		addActor(i);

		Label subTitle = new Label(signTitle, labelStyleDark);
		scaleLabelFont(subTitle, 1.2f);
		subTitle.setSize(w, bs());
		subTitle.setAlignment(Align.center);
		subTitle.setPosition(0, h - bs());
		addActor(subTitle);

		Image infoBg = new Image(new TextureRegionDrawable(getTextureRegion("ui/bg_top.png")));
		infoBg.setWidth(w - 0.1f*bs());
		infoBg.setHeight(1.5f*bs());
		infoBg.setPosition(0.05f*bs(), h - bs() - 1.625f*bs());
		addActor(infoBg);

		Mission mis = game.getCatalog().findMission(mission);

		// A "random" landscape has no catalog entry, so the generated-map picture and title are
		// used.
		if ("random".equalsIgnoreCase(landscapeName)) {
			ScaledImage l1 = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/create_map.png")));
			l1.setSize(bs() * 2, bs() * 1.25f);
			l1.setPosition(w - 5*bs(), h - bs() * 2.5f);
			addActor(l1);

			// title of the generated map
			Label l = new Label(game.i8n("generated_map","") + " - " + game.i8n("mission_"+mis.getName(), mis.getName()), labelStyle);
			scaleLabelFont(l, 1.5f);
			l.setPosition(bs()/4, h -bs()*1.9f);
			addActor(l);
		}
		else {
			// Custom landscapes get a drawn preview; catalog landscapes use their texture.
			ScaledImage l1 = new ScaledImage(game.isCustomLandscape(landscapeName)
					? (BaseDrawable) new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, game.findLandscape(landscapeName))
					: (BaseDrawable) new TextureRegionDrawable(getTextureRegion(getLandscapeTextureName(landscapeName))));
			l1.setSize(bs() * 2, bs() * 1.25f);
			l1.setPosition(w - 5*bs(), h - bs() * 2.5f);
			addActor(l1);

			Landscape l = game.findLandscape(landscapeName);
			Label title = new Label(l.getName() + " - " + game.i8n("mission_"+mis.getName(), mis.getName()), labelStyle);
			scaleLabelFont(title, 1.5f);
			title.setPosition(bs()/4, h-bs() * 1.9f);
			addActor(title);
		}

		Label l = new Label(getMissionDescr(mis).replace("\n"," "), labelStyle);
		l.setPosition(bs()/4, h - bs() * 2.5f);
		addActor(l);

		String picNAme = "missions/mission_" + mission + ".png";
		ScaledImage mi = new ScaledImage(new TextureRegionDrawable(getTextureRegion(picNAme)));
		mi.setSize(bs() * 2, bs()*1.25f);
		mi.setPosition(w - bs() * 2.5f, h - bs() * 2.5f);
		addActor(mi);

		final float yPos = h - bs() * 4.3f;

		// The base mission has no paid options; checked option boxes are merged into it when the
		// start button is pressed.
		final PreparedMission startMission = new PreparedMission(mission, landscapeName, 0, 0,0);

		if(mis.getStartYearMin()>0) {
			int safeStartYear = mis.getStartYearMin();
			// Moves the earliest year up to one the player has rolling stock for: with a minimum
			// of 1900 and stock only from 1910, the slider starts at 1910.
			while(!game.getInventory().hasRollingStockForYear(safeStartYear)) {
				safeStartYear++;
			}

			// select start year
			final Label yearLabel = new Label(i8n("start_year")+" "+Integer.toString(safeStartYear), labelStyle);
			yearLabel.setSize(w, bs());
			yearLabel.setAlignment(Align.left);
			yearLabel.setPosition(bs() * 9, bs() * 2.3f);
			addActor(yearLabel);

			// Steps of 5 years. Until the slider is moved, no custom year is set on the mission.
			final Slider slider = new Slider(safeStartYear, mis.getStartYearMax(), 5f, false, sliderStyle);
			slider.setSize(bs() * 4.5f, bs());
			slider.setPosition(bs() * 9, yearLabel.getY() - bs() * 0.5f);
			slider.setValue(safeStartYear);
			addActor(slider);

			slider.addListener(
				event -> {
					if (event instanceof ChangeListener.ChangeEvent) {
						yearLabel.setText(i8n("start_year") + " " + Integer.toString((int) slider.getValue()));
						startMission.setCustomStartYear((int) slider.getValue());
					}
					return false;
				}
			);

		}

		optionCheckboxes.clear();
		float startX_Boxes = bs() / 2;

		final PreparedMission headStartOption = new PreparedMission(mission, landscapeName, 2, 5000,0);
		// Each option box appears only when the player has at least its diamond cost; the labels
		// read their bonus and cost from the option's getters.
		if(game.getInventory().getPremiumCurrency()>=headStartOption.getDiamondCost()) {
			final ImageButton box1 = newImageButton("ui/empty.png", "ui/icon_okay.png");
			box1.setSize(bs(), bs());
			box1.setPosition(startX_Boxes, yPos);
			box1.setUserObject(headStartOption);
			Label start = new Label("+$"+headStartOption.getCashBonus()+" "+ i8n("_for")+" "+headStartOption.getDiamondCost()+"Æ", labelStyle);
			scaleLabelFont(start, 1.5f);
			start.setPosition(box1.getRight(), bs()/4 + yPos);
			addActor(start);
			optionCheckboxes.add(box1);
			addActor(box1);
		}

		// use research
		final PreparedMission researchOption = new PreparedMission(mission, landscapeName, 1, 0,10);
		if(game.getInventory().getPremiumCurrency()>=researchOption.getDiamondCost()) {
			final ImageButton box2 = newImageButton("ui/empty.png", "ui/icon_okay.png");
			box2.setSize(bs(), bs());
			box2.setPosition(w / 2, yPos);
			box2.setUserObject(researchOption);
			Label research = new Label("+" + researchOption.getScienceBonus() + "¥ " + i8n("_for") + " " + researchOption.getDiamondCost() + "Æ", labelStyle);
			scaleLabelFont(research, 1.5f);
			research.setPosition(box2.getRight() + bs()/2, yPos+bs()/4);
			addActor(research);
			optionCheckboxes.add(box2);
			addActor(box2);
		}


		float leaderboardY = bs()/2;
		// This leaderboard is keyed by the unique user id and "landscape_mission"; the scroll pane
		// is only added once the result arrives.
		leaderboardService.getMyAndTopScores(inventory.getUniqueUserId(), landscapeName+"_"+mission, result -> {
                Table innerTable = new Table();
                ScrollPane pane = new ScrollPane(innerTable);
                pane.setSize(bs() * 8, getHeight() - bs() * 6);
                pane.setPosition(bs() / 2, leaderboardY);
                pane.setScrollingDisabled(true, false);
                pane.setSmoothScrolling(false);
                addActor(pane);
                pane.layout();

                addLeaderboardEntries(innerTable, result, false, true, true);

        }, error -> Gdx.app.log("LRM/BaseGameUI", "could not get my and top scores"));


		// start button
		TextButton startButton = new TextButton(i8n("start"), buttonStyle);
		startButton.setSize(bs()*4, bs());
		startButton.setPosition(getWidth() - bs()*5.5f, bs()/2);
		// The listener's PreparedMission branch starts the game from this user object.
		startButton.setUserObject(startMission);
		startButton.addListener(listener);
		startButton.addListener(newTooltip("tooltip_start_mission", listener, startButton));
		addActor(startButton);

		closeButton = newCloseImageButton();
		closeButton.setPosition(0, h - bs());
		closeButton.addListener(this);
		addActor(closeButton);

	}

    /**
     * Shows the outcome in a 14x9 bs() window capped to the screen. Success shows the trophy,
     * score, level-up, diamonds, a fanfare after one second and, for non-tutorial missions, the
     * leaderboard after two seconds. Failure shows the reason and a retry button. Both the OK and
     * retry buttons stay disabled for the first three seconds.
     */
    private void updateMissionResult() {
        float w = bs() * 14;
        float h = bs() * 9;
        if (h > getHeight()) h = getHeight();
        if (w > getWidth()) w = getWidth();

        TextureRegion tex = getTextureRegion("ui/wood.png");
        TextureRegionDrawable d = new TextureRegionDrawable(tex);
        Image bgImg = new Image(d);
        bgImg.setSize(w, h);

        bgImg.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(bgImg);
        NinePatchDrawable bg = newWindowBorder();
        Image frame = new Image(bg);
        frame.setSize(w, h);
        frame.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2);
        addActor(frame);

        String topline = "X";
        if (missionResult.success) {

            topline = i8n("mission_completed");

        } else {
            topline = i8n("mission_failure");

        }
        TextureRegion sign = getTextureRegion("ui/bg_sign_large.png");
        Image bgSign = new Image(new TextureRegionDrawable(sign));
        bgSign.setWidth(bs() * 8);
        bgSign.setHeight(bs());
        bgSign.setPosition(getWidth() / 2 - w / 2 + w / 2 - bs() * 4, getHeight() / 2 - h / 2 + h - bs());
        addActor(bgSign);

        Label toplineLabel = new Label(topline, labelStyleDark);
        scaleLabelFont(toplineLabel, 1.2f);
        toplineLabel.setSize(w, bs());
        toplineLabel.setAlignment(Align.center);
        toplineLabel.setPosition(getWidth() / 2 - w / 2, getHeight() / 2 - h / 2 + h - bs());
        addActor(toplineLabel);

        Image photoBorder = new Image(this.drawableAlphaBorderBackground);
        photoBorder.setSize(bs() * 5, bs() * 2.2f);
        photoBorder.setPosition(getWidth() / 2 - w / 2 + bs() * 3.75f, getHeight() / 2 - h / 2 + h - bs() * 3.2f);
        addActor(photoBorder);

        // Preview
        Mission m = game.getInventory().findMission(missionResult.missionId);
        // Generated maps have no catalog name, so the picture and title use the generated-map
        // text.
        if ("random".equalsIgnoreCase(missionResult.landscapeId)) {

            tex = getTextureRegion("ui/create_map.png");
            ScaledImage img = new ScaledImage(new TextureRegionDrawable(tex));
            img.setSize(bs() * 2, bs() * 1.25f);
            img.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3);
            addActor(img);

            Label lmission = new Label(game.i8n("generated_map", "") + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
            scaleLabelFont(lmission, 1.5f);
            lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
            addActor(lmission);


        } else {
            BaseDrawable drawable;
            // A catalog landscape with an available texture shows "maps/<id>.png"; otherwise a
            // drawn preview of the landscape is used.
            if (!game.isCustomLandscape(missionResult.landscapeId) && getTextureRegion(getLandscapeTextureName(missionResult.landscapeId)) != null) {
                tex = getTextureRegion("maps/" + missionResult.landscapeId + ".png");
                drawable = new TextureRegionDrawable(tex);
            } else {
                drawable = new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, game.findLandscape(missionResult.landscapeId));
            }

            ScaledImage img = new ScaledImage(drawable);
            img.setSize(bs() * 2, bs() * 1.25f);
            img.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3);
            addActor(img);

            Landscape l = game.findLandscape(missionResult.landscapeId);
            if (l == null) {
                Label lmission = new Label(game.i8n("generated_map", "") + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
                lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
                addActor(lmission);
            } else {
                Label lmission = new Label(l.getName() + " - " + game.i8n("mission_" + m.getName(), m.getName()), labelStyle);
                lmission.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 1.6f);
                addActor(lmission);
            }
        }

        tex = getTextureRegion("missions/mission_" + missionResult.missionId + ".png");
        ScaledImage img2 = new ScaledImage(new TextureRegionDrawable(tex));
        img2.setSize(bs() * 2, bs() * 1.25f);
        img2.setPosition(getWidth() / 2 - w / 2 + bs() * 6.5f, getHeight() / 2 - h / 2 + h - bs() * 3);
        addActor(img2);


        Button okButton = newImageButton("ui/icon_okay.png");
        okButton.setPosition(getWidth() / 2 - w / 2 + w - bs() * 2, getHeight() / 2 - h / 2 + margin);
        addActor(okButton);

        // The OK button is enabled three seconds later by the executor, which keeps an early tap
        // from skipping the result screen.
        okButton.setDisabled(true);
        executor.schedule(() -> {
            if (okButton != null) okButton.setDisabled(false);
        }, 3, TimeUnit.SECONDS);

        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                mode = MODE.MAIN;
                update();
            }
        });

        if (missionResult.success) {

            tex = getTextureRegion("ui/trophy_large.png");
            Image trophy = new Image(tex);
            trophy.setSize(bs() * 3, bs() * 4);
            trophy.setPosition(getWidth() / 2 - w / 2 + bs() / 2, getHeight() / 2 - h / 2 + h - bs() * 5);
            addActor(trophy);

            Image scoreBg = new Image(this.drawableAlphaBorderBackground);

            scoreBg.setSize(bs() * 3.8f, bs());
            scoreBg.setPosition(getWidth() / 2 - w / 2 + w - bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 2.65f);
            addActor(scoreBg);

            tex = getTextureRegion("ui/crown.png");
            Image crown = new ScaledImage(new TextureRegionDrawable(tex));
            crown.setSize(bs(), bs());
            crown.setPosition(getWidth() / 2 - w / 2 + w - crown.getWidth() - bs() * 3, getHeight() / 2 - h / 2 + h - bs() * 2.65f);
            addActor(crown);


            Label score = new Label(" " + missionResult.score, labelStyle);
            scaleLabelFont(score, 2f);
            score.setPosition(crown.getX() + crown.getWidth() + bs() / 10, getHeight() / 2 - h / 2 + h - bs() * 2.4f);
            addActor(score);

            if (missionResult.levelUp) {
                Label levelUp = new Label(i8n("level_up"), labelStyle);
                scaleLabelFont(levelUp, 1.5f);
                levelUp.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 4);
                addActor(levelUp);
            }

            tex = getTextureRegion("ui/icon_diamond.png");
            Image reward = new ScaledImage(new TextureRegionDrawable(tex));
            reward.setSize(bs() / 2, bs() / 2);

            // Won diamonds show as "+N Æ" with the diamonds particle effect, marked when they came
            // from the daily special; without diamonds the crowns effect plays.
            if (missionResult.wonDiamonds > 0) {
                String str = "+" + missionResult.wonDiamonds + " Æ";
                if (missionResult.wonDiamondsForSpecial > 0) str += " " + i8n("special_daily_solved");

                Label diamondlabel = new Label(str, labelStyle);
                scaleLabelFont(diamondlabel, 1.5f);
                diamondlabel.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 4.6f);
                addActor(diamondlabel);

                gameScreen.startParticleEffect("diamonds");
            } else {
                gameScreen.startParticleEffect("crowns");
            }


            executor.schedule(() -> {
                if (game == null || game.isSoundOn()) gameScreen.playSound("fanfare");
            }, 1, TimeUnit.SECONDS);

            Label nextLevel = new Label(createNextLevelInfoString(), labelStyle);
            nextLevel.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 5.2f);
            addActor(nextLevel);

            Table leaderboardTable = new Table();
            ScrollPane scroll = new ScrollPane(leaderboardTable);

            addActor(scroll);

            // Missions whose id contains "tutorial" get no leaderboard.
            if (!missionResult.missionId.contains("tutorial")) {
                // window position captured for the delayed leaderboard layout
                final float left = getWidth() / 2 - w / 2;
                final float bottom = getHeight() / 2 - h / 2;
                final float margin = this.margin;
                executor.schedule(() -> {
                    leaderboardService.getMyAndTopScores(inventory.getUniqueUserId(),
                            missionResult.landscapeId + "_" + missionResult.missionId, (entries) -> {

                                leaderboardTable.clear();

                                leaderboardTable.setBackground(this.drawableAlphaBorderBackground);

                                // The pane fills from just above the window's bottom margin up to
                                // half a button below the next-level text.
                                scroll.setSize(bs() * 8, nextLevel.getY() - bottom - bs() / 2);
                                scroll.setScrollingDisabled(true, false);
                                scroll.setSmoothScrolling(false);
                                scroll.layout();
                                scroll.setPosition(left + bs() / 2, bottom + margin);

                                addLeaderboardEntries(leaderboardTable, entries, false, true, true);

                            }, (e) -> {
                                Gdx.app.log("LRM/BaseGameUI", "could not get my and top scores");
                            });
                }, 2, TimeUnit.SECONDS);
            }

        } else {
            Label reason = new Label(i8n(missionResult.failureReason), labelStyleRed);
            reason.setPosition(getWidth() / 2 - w / 2 + bs() * 4, getHeight() / 2 - h / 2 + h - bs() * 3.6f);
            addActor(reason);

            Button btnReplay = new TextButton(i8n("try_again"), buttonStyle);
            btnReplay.setHeight(bs());
            btnReplay.setWidth(bs() * 4);
            btnReplay.setPosition(okButton.getX() - btnReplay.getWidth() - bs(), margin);
            addActor(btnReplay);

            btnReplay.setDisabled(true);
            executor.schedule(() -> {
                if (btnReplay != null) btnReplay.setDisabled(false);
            }, 3, TimeUnit.SECONDS);

            btnReplay.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Retry restarts the same landscape and mission directly, without the
                    // mission-start page or its paid options.
                    missionId = missionResult.missionId;

                    Gdx.app.log("LRM/BaseGameUI", "user selected mission " + missionId + " - starting game!");
                    landscapeId = missionResult.landscapeId;
                    closeSelf();

                    game.startNew(landscapeId, missionId);
                    gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
                }
            });

        }


    }

    /**
     * Fills "§p" with the points still missing to the next level, "§l" with that level and "§d"
     * with a fixed 10 diamonds, then appends " Æ". At 1500 points on level 3, with level 4 needing
     * 2000, §p becomes 500.
     */
    private String createNextLevelInfoString() {
        int newDiamondsOnLevelUp = 10;
        String str = i8n("next_level");

        int newLevel = LevelManager.calcLevel(game.getInventory().getLifetimeScore()) + 1;

        str = str.replace("§p", Integer.toString(LevelManager.calcScoreForLevel(newLevel) - game.getInventory().getLifetimeScore()));
        str = str.replace("§l", Integer.toString(newLevel));
        str = str.replace("§d", Integer.toString(newDiamondsOnLevelUp));


        return str + " Æ";
    }

    /**
     * Shop page for the landscape in the landscapeId field: picture, name, discount, mission count
     * and included vehicles, plus a buy button that is enabled only when the diamond snapshot
     * covers the effective price.
     */
    private void updateBuyLandscape() {
        float w = getWidth() - bs();
        float h = bs() * 7;

        TextureRegion tex = getTextureRegion("ui/wood.png");
        TextureRegionDrawable d = new TextureRegionDrawable(tex);
        Image bgImg = new Image(d);
        bgImg.setSize(w, h);
        bgImg.setPosition(0, 0);
        addActor(bgImg);
        NinePatchDrawable bg = newWindowBorder();
        Image frame = new Image(bg);
        frame.setSize(w, h);
        frame.setPosition(0, 0);
        addActor(frame);


        tex = getTextureRegion("ui/bg_sign.png");
        Image bgSign = new Image(new TextureRegionDrawable(tex));
        bgSign.setWidth(bs() * 4);
        bgSign.setHeight(bs());
        bgSign.setPosition(w / 2 - bs() * 2, h - bs());
        addActor(bgSign);

        Label toplineLabel = new Label(i8n("buy_landscape"), labelStyleDark);
        scaleLabelFont(toplineLabel, 1.2f);
        toplineLabel.setSize(w, bs());
        toplineLabel.setAlignment(Align.center);
        toplineLabel.setPosition(0, h - bs());
        addActor(toplineLabel);

        tex = getTextureRegion("maps/" + landscapeId + ".png");
        ScaledImage img = new ScaledImage(new TextureRegionDrawable(tex));
        img.setSize(bs() * 4, bs() * 3);
        img.setPosition(bs() / 2, h - bs() * 6);
        addActor(img);

        Landscape landscape = game.getCatalog().findLandscape(landscapeId);
        // The effective price is what the button shows and what doBuyLandscape checks against.
        int price = game.getCatalog().getEffectivePrice(landscapeId);
        Label desc = new Label(landscape.getName(), labelStyle);
        scaleLabelFont(desc, 1.5f);
        desc.setPosition(bs() / 2, h - bs() * 2.5f);
        addActor(desc);

        NinePatch patch = new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31);
        final NinePatchDrawable labelBgDrawable = new NinePatchDrawable(patch);
        Image missionBorder = new Image(labelBgDrawable);
        missionBorder.setPosition(img.getX(), img.getY());
        missionBorder.setSize(img.getWidth(), img.getHeight());
        addActor(missionBorder);

        int percentDiscount = game.getCatalog().getDiscount(landscapeId);
        if (percentDiscount > 0) {
            Label discount = new Label("-" + percentDiscount + "%", labelStyleRed);
            scaleLabelFont(discount, 4f);
            discount.setPosition(bs() * 0.6f, bs() * 1.2f);
            addActor(discount);
        }

        Label includes = new Label(i8n("includes"), labelStyle);
        includes.setAlignment(Align.left);
        includes.setPosition(w / 2, h - bs() * 3);
        addActor(includes);

        int numMissions = game.getCatalog().getMissions(landscapeId).size();
        String str = i8n("xMissions").replace("§c", Integer.toString(numMissions));

        Label missions = new Label(str, labelStyle);
        missions.setAlignment(Align.left);
        missions.setPosition(w / 2, h - bs() * 4);
        addActor(missions);


        // Included vehicles come as a comma-separated list. Ids missing from the catalog are
        // logged and skipped, but still count in the "+N" text above.
        List<String> vehicles = Util.splitCsv(landscape.getIncludedVehicles());
        if (!vehicles.isEmpty()) {

            str = "+" + i8n("xVehicles").replace("§c", Integer.toString(vehicles.size()));
            Label availableVehicles = new Label(str, labelStyle);
            availableVehicles.setAlignment(Align.left);
            availableVehicles.setPosition(w / 2, h - bs() * 4.5f);
            addActor(availableVehicles);

            float ax = w / 2;
            float ay = h - bs() * 5.25f;
            for (String vehicleId : vehicles) {
                Vehicle vehicle = game.getCatalog().findVehicle(vehicleId);
                if (vehicle == null) {
                    Gdx.app.log("LRM/BaseGameUI", "vehicle included in map not found in catalog: " + vehicleId);
                    continue;
                }
                Image img2 = getVehicleImage(vehicle, bs() * 0.75f);
                // Vehicle icons flow left to right from the window's middle. An icon that would
                // cross the right edge starts a new row 0.8*bs() lower.
                if (img2.getWidth() + ax > w) {
                    ay -= bs() * 0.8f;
                    ax = w / 2;
                }
                img2.setPosition(ax, ay);
                ax += img2.getWidth();
                addActor(img2);
            }
        }

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, h - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        Button btnBuy = new TextButton(i8n("buy_for") + " " + price + "Æ", buttonStyle);
        btnBuy.setPosition(w / 2 - btnBuy.getWidth() / 2, bs() / 2);

        if (availableDiamonds >= price) {
            btnBuy.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    doBuyLandscape(landscape.getId(), price);
                }
            });
        } else {
            btnBuy.setDisabled(true);
        }

        addActor(btnBuy);
    }

    private void doBuyLandscape(String landscapeId, int price) {
        // Checks the diamond snapshot again. Either way the menu returns to the landscape picker,
        // where the bought map then shows as installed.
        if (availableDiamonds >= price) {
            Logger.log("LRM/BaseGameUI", " buying Landscape...");
            game.getShopService().buyLandscape(landscapeId);
            gameScreen.playSound("coins");
            gameScreen.startParticleEffect("diamonds");
        }
        mode = MODE.CHOOSE_LANDSCAPE;
        update();
    }

    /**
     * Replaces the news box with one for `info`, sized to a 1000:155 banner ratio of at most
     * 3*bs() high. It places the box just below the screen edge between two cogs and starts
     * moveNewsBoxUp. The box, cogs and text sit directly above the background, under every other
     * actor.
     */
    private synchronized void showNews(NewsInfo info) {
        if (stackNewsBox != null) {
            stackNewsBox.clear();
            stackNewsBox.remove();
            stackNewsBox = null;
        }
        float newsWidth;
        float newsHeight;

        newsWidth = getWidth() - bs() * 6;
        newsHeight = newsWidth * 155f / 1000f;
        // Width is the screen minus 6*bs(), and height follows the ratio. With a 2000-wide screen
        // and bs() = 40, the width is 1760 and the height 272.8, which is over 120, so the height
        // becomes 120 and the width 1000*120/155 ≈ 774.
        if (newsHeight > bs() * 3) {
            newsHeight = bs() * 3;
            newsWidth = 1000f * newsHeight / 155f;
        }
        stackNewsBox = new Stack();
        stackNewsBox.setSize(newsWidth, newsHeight);
        stackNewsBox.setPosition(bs() * 4.75f, 0);
        ScaledImage bgNewsBox = new ScaledImage(
                new TextureRegionDrawable(getTextureRegion("ui/wood3.png")));
        bgNewsBox.setSize(stackNewsBox.getWidth(), stackNewsBox.getHeight());
        stackNewsBox.addActor(bgNewsBox);
        Image bgNewsBoxBorder = new Image(
                new NinePatchDrawable(new NinePatch(getTextureRegion("ui/window_border_9p.png"), 63, 63, 63,
                        63)));
        bgNewsBoxBorder.setSize(stackNewsBox.getWidth(), stackNewsBox.getHeight());
        stackNewsBox.addActor(bgNewsBoxBorder);
        // Touch-downs on the box reach handle(), which acts on the target stored as the user
        // object below.
        stackNewsBox.addListener(this);

        if (info.getText() != null) {
            lNews = new Label(info.getText(), labelStyle);
            lNews.setWrap(true);
            lNews.setSize(newsWidth - bs(), bs() * 1.5f);
            lNews.setAlignment(Align.center);
            stackNewsBox.addActor(lNews);
            lNews.setPosition(bs() / 2f, lNews.getHeight() / 2);
        }

        // The banner picture is downloaded asynchronously and set when it arrives; until then the
        // image is empty.
        if (info.getImage() != null) {
            iBanner = new ScaledImage(null);
            iBanner.setSize(newsWidth, newsHeight);
            stackNewsBox.addActor(iBanner);

            ImageDownloader d = new ImageDownloader(info.getImage());
            d.downloadImage(new ImageDownloader.OnImageDownloadedListener() {
                @Override
                public void onImageDownloaded(Texture texture) {
                    iBanner.setDrawable(new TextureRegionDrawable(new TextureRegion(texture)));
                }
            });
        }

        // handle() reads this target: empty switches the news, "http..." opens a website,
        // "goto_toplists" opens the leaderboards.
        stackNewsBox.setUserObject(info.getTarget());

        if (iCogsLeft != null) {
            iCogsLeft.remove();
        }
        iCogsLeft = new Image();
        iCogsLeft.setSize(bs(), bs());
        TextureRegion tmp = new TextureRegion(animatedCogs[0][0]);
        tmp.flip(true, false);
        iCogsLeft.setDrawable(new TextureRegionDrawable(tmp));
        iCogsLeft.setPosition(bs() * 3.8f, 0);
        // Inserted right after the background so the cogs draw above it but below every other
        // actor.
        getRoot().addActorAfter(bg, iCogsLeft);
        if (iCogsRight != null) {
            iCogsRight.remove();
        }
        iCogsRight = new Image();
        iCogsRight.setSize(bs(), bs());
        iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][0]));
        iCogsRight.setPosition(bs() * 4.5f + newsWidth - bs() * 0.3f, 0);
        getRoot().addActorAfter(bg, iCogsRight);

        // Starts fully hidden; the same y is used for the position so moveNewsBoxUp's steps begin
        // from it.
        newsBoxY = -newsHeight;
        stackNewsBox.setPosition(bs() * 4.5f, newsBoxY);
        getRoot().addActorAfter(bg, stackNewsBox);
        // After dispose the executor refuses new tasks; the exception is swallowed, so no slide
        // starts.
        try {
            executor.submit(() -> Gdx.app.postRunnable(moveNewsBoxUp));
        } catch (RejectedExecutionException e) {
        }
    }

    /**
     * Advances with wrap-around; the rotation must not be empty, since get(0) is called even after
     * wrapping.
     */
    private void showNextNews() {
        currentNewsIndex++;
        if (currentNewsIndex >= newsRotation.size()) {
            currentNewsIndex = 0;
        }
        showNews(newsRotation.get(currentNewsIndex));
    }

    /**
     * The flag keeps a second switch from starting while one is running; moveNewsBoxUp clears it
     * once the next box is fully shown.
     */
    private synchronized void startNewsSwitch() {
        if (newsBoxIsMoving) {
            return;
        }
        newsBoxIsMoving = true;
        executor.submit(() -> Gdx.app.postRunnable(moveNewsBoxDown));
    }

    /**
     * A horizontally scrolling row of save-slot tiles, each with play and delete buttons whose
     * commands the listener handles.
     */
    private void updateChooseSavedGame() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lChoose = new Label(i8n("choose_saved_game"), labelStyle);
        lChoose.setSize(totalWidth, bs());
        lChoose.setAlignment(Align.center);
        lChoose.setPosition(0, totalHeight - bs());
        addActor(lChoose);

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);


        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left | Align.top);
        group.setWidth(totalWidth);
        group.setHeight(totalHeight - bs() * 2);
        group.addActor(new Label("  ", labelStyle));
        addSavedGamesToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());
    }

    private void addSavedGamesToGroup(HorizontalGroup group) {
        // For each installed landscape, its "endless." and "per_landscape." slots are checked; the
        // "import" slot comes last.
        for (String s : game.getInventory().getInstalledLandscapeIds()) {
            if (game.getInventory().hasSavedGame("endless." + s)) {
                addSavedGameToGroup(group, "endless." + s);
            }
            if (game.getInventory().hasSavedGame("per_landscape." + s)) {
                addSavedGameToGroup(group, "per_landscape." + s);
            }
        }
        if (game.getInventory().hasSavedGame("import")) {
            addSavedGameToGroup(group, "import");
        }
    }

    /**
     * Like addSavedGamesToGroup, the "import" slot counts too.
     */
    private boolean hasAnySavedGame() {
        for (String s : game.getInventory().getInstalledLandscapeIds()) {
            if (game.getInventory().hasSavedGame("endless." + s)) {
                return true;
            }
            if (game.getInventory().hasSavedGame("per_landscape." + s)) {
                return true;
            }
        }
        return game.getInventory().hasSavedGame("import");
    }

    /**
     * Builds one slot tile. A slot whose landscape cannot be loaded is cleared and skipped. A slot
     * whose mission cannot be found is only skipped and stays stored.
     */
    private void addSavedGameToGroup(HorizontalGroup group, String slotName) {
        NinePatchDrawable bgStroke = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));

        Landscape game_landscapeObject = (Landscape) game.getInventory().loadGameData(slotName, "landscape");
        if (game_landscapeObject == null) {
            Gdx.app.log("LRM/BaseGameUI", "could not load game data (landscape) from slot " + slotName);
            Gdx.app.log("LRM/BaseGameUI", "now deleting corrupted slot " + slotName);
            game.getInventory().clearGameData(slotName);
            return;

        }
        Mission game_missionObject = game.getInventory().findMission((String) game.getInventory().loadGameData(slotName, "mission"));
        if (game_missionObject == null) {
            Gdx.app.log("LRM/BaseGameUI", "could not load game data (mission) from slot " + slotName);
            return;
        }

        // The save date is shown as its year only.
        long date = (Long) game.getInventory().loadGameData(slotName, "date");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date);

        Stack stack = new Stack();
        stack.setSize(bs() * 4, bs() * 3);

        // Catalog landscapes with a texture show the texture; custom ones, or ones without a
        // texture, get a drawn preview.
        ScaledImage ivLandscape = new ScaledImage(!game.isCustomLandscape(game_landscapeObject.getId()) && getTextureRegion(getLandscapeTextureName(game_landscapeObject.getId())) != null ?
                new TextureRegionDrawable(getTextureRegion(getLandscapeTextureName(game_landscapeObject.getId()))) :
                new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, game_landscapeObject)
        );
        ivLandscape.setSize(stack.getWidth(), stack.getHeight());
        stack.addActor(ivLandscape);
        fadeInActor(ivLandscape);

        VerticalGroup infoGroup = new VerticalGroup();
        infoGroup.setSize(stack.getWidth(), stack.getHeight());

        Stack infoTextStack = new Stack();
        infoTextStack.setSize(stack.getWidth(), bs() / 2f);
        ScaledImage stackBg = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
        stackBg.setSize(infoTextStack.getWidth(), infoTextStack.getHeight());
        infoTextStack.addActor(stackBg);


        // Name, then the mission and save year on a second line; the "import" slot gets "IMPORTED"
        // appended.
        Label lDescription = new Label(" "
                + game_landscapeObject.getName()
                + "\n"
                + i8n("mission_" + game_missionObject.getName())
                + " (" + cal.get(Calendar.YEAR) + ")"
                + ("import".equals(slotName) ? "IMPORTED" : "")
                , labelStyle);
        lDescription.setSize(stack.getWidth(), infoTextStack.getHeight());
        lDescription.setWrap(true);
        lDescription.setAlignment(Align.center, Align.left);
        infoTextStack.addActor(lDescription);
        infoTextStack.setSize(stack.getWidth(), bs() / 2f);

        infoGroup.addActor(infoTextStack);

        infoGroup.space(bs() * 1.5f);

        stack.addActor(infoGroup);

        Image bgStrokeImage = new Image(bgStroke);
        bgStrokeImage.setSize(stack.getWidth(), stack.getHeight());
        stack.addActor(bgStrokeImage);

        final ImageButton playButton = newImageButton("ui/icon_next.png");
        playButton.setUserObject(new LoadSavedGameCommand(slotName));
        playButton.addListener(listener);
        playButton.addListener(newTooltip("tooltip_start_game", listener, playButton));
        playButton.setSize(bs(), bs());

        Container containerPlayImageButton = new Container(playButton);
        containerPlayImageButton.align(Align.right | Align.bottom);
        containerPlayImageButton.pad(bs() / 16f);
        stack.addActor(containerPlayImageButton);

        final ImageButton deleteButton = newImageButton("ui/icon_trash.png");
        deleteButton.setUserObject(new DeleteSavedGameCommand(slotName));
        deleteButton.addListener(listener);
        deleteButton.addListener(newTooltip("tooltip_delete_game", listener, deleteButton));
        deleteButton.setSize(bs(), bs());
        Container containerDeleteImageButton = new Container(deleteButton);
        containerDeleteImageButton.align(Align.left | Align.bottom);
        containerDeleteImageButton.pad(bs() / 16f);
        stack.addActor(containerDeleteImageButton);

        // The share button exists only in debug mode and exports the slot.
        if (game.isDebugMode()) {

            final ImageButton shareButton = newImageButton("ui/icon_share.png");
            shareButton.setUserObject(new DebugGameSlot(slotName));
            shareButton.addListener(listener);
            shareButton.setSize(bs(), bs());

            Container containerShareImageButton = new Container(shareButton);
            containerShareImageButton.align(Align.left | Align.bottom);
            containerShareImageButton.pad(bs() / 16f);
            stack.addActor(containerShareImageButton);
        }

        stack.setSize(bs() * 4, bs() * 3);
        group.addActor(stack);
        group.addActor(new Label("  ", labelStyle));

    }

    private void updateChooseMission() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Landscape landscapeObject = game.findLandscape(landscapeId);
        // Custom landscapes are not found by game.findLandscape, so the inventory's custom list is
        // tried next.
        if (landscapeObject == null) {
            landscapeObject = game.getInventory().findCustomLandscape(landscapeId);
        }
        Label lLandscapeName = new Label(landscapeObject.getName() + ": " + i8n("choose_a_mission"), labelStyle);
        lLandscapeName.setSize(totalWidth, bs());
        lLandscapeName.setAlignment(Align.center);
        lLandscapeName.setPosition(0, totalHeight - bs());
        addActor(lLandscapeName);

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(totalHeight - bs()*2);
        group.addActor(new Label("  ", labelStyle));
        addMissionsToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());
    }
    /**
     * Only the event names "halloween", "xmas" and "easter" are known, matched case-insensitively
     * after trimming and only during that event. Any other name gives false, which hides the item.
     */
    private boolean isSpecialAvailable(String event) {
        if ("halloween".equalsIgnoreCase(event.trim()) && Util.isHalloween()) {
            return true;
        }
        if ("xmas".equalsIgnoreCase(event.trim()) && Util.isXmas()) {
            return true;
        }
        if ("easter".equalsIgnoreCase(event.trim()) && Util.isEaster()) {
            return true;
        }
        return false;
    }
    /**
     * Landscapes without a special event name are always listed; event landscapes only during
     * their event.
     */
    private boolean isLandscapeVisible(Landscape landscape) {
        if (!StringUtils.isEmpty(landscape.getSpecial())) {
            return isSpecialAvailable(landscape.getSpecial());
        }
        return true;
    }

    private boolean isMissionVisible(Mission mission) {
        if (!StringUtils.isEmpty(mission.getSpecial())) {
            return isSpecialAvailable(mission.getSpecial());
        }
        return true;
    }
    private void updateChooseCampaignStarter() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lCampaign = new Label(i8n("campaign"), labelStyle);
        scaleLabelFont(lCampaign, 1.2f);
        lCampaign.setSize(totalWidth, bs());
        lCampaign.setAlignment(Align.center);
        lCampaign.setPosition(0, totalHeight - bs());
        addActor(lCampaign);

        // The free-game button only appears once the player has a positive score on the tutorial in
        // riverlandwest or a lifetime score above 1000. Exactly 1000 is not enough.
        if (canPlayNotOnlyCampaign()) {
            newGameButton = new TextButton(i8n("free_game"), buttonStyle);
            newGameButton.setSize(bs() * 4, bs());
            newGameButton.setPosition(totalWidth - bs() * 4, totalHeight - bs());
            newGameButton.addListener(listener);
            newGameButton.addListener(newTooltip("tooltip_new_game", listener, newGameButton));
            addActor(newGameButton);
        }

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(bs()*3);
        group.addActor(new Label("  ", labelStyle));
        addCampaignStartersToGroup(group);

        scroller = new ScrollPane(group);

        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();

        startMoveBy(scroller, 0, scroller.getHeight());

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

    /**
     * Used by updateModeMain and updateChooseCampaignStarter to decide whether the free or new
     * game button, and in the main menu the continue button, appear.
     */
    private boolean canPlayNotOnlyCampaign() {
        return inventory.getMissionScore("tutorial", "riverlandwest") > 0 ||
                inventory.getLifetimeScore() > 1000;
    }

    private void updateChooseLandscape() {
        float totalWidth = getWidth() - bs();
        float totalHeight = bs() * 5;

        Image tBackground = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
        tBackground.setSize(totalWidth, totalHeight);
        tBackground.setPosition(0, 0);
        addActor(tBackground);

        Image tBorder = new Image(newWindowBorder());
        tBorder.setSize(totalWidth, totalHeight);
        tBorder.setPosition(0, 0);
        addActor(tBorder);

        Label lLandscapeName = new Label(i8n("choose_a_map"), labelStyle);
        scaleLabelFont(lLandscapeName, 1.2f);
        lLandscapeName.setSize(totalWidth, bs());
        lLandscapeName.setAlignment(Align.center);
        lLandscapeName.setPosition(0, totalHeight - bs());
        addActor(lLandscapeName);

        HorizontalGroup group = new HorizontalGroup();
        group.align(Align.left|Align.top);
        group.setWidth(totalWidth);
        group.setHeight(bs() * 3);
        group.addActor(new Label("  ", labelStyle));
        addLandscapesToGroup(group);

        scroller = new ScrollPane(group);
        scroller.setSize(group.getWidth() - bs() / 8f, group.getHeight());
        scroller.setPosition(bs() / 16f, bs() * 0.7f);
        scroller.setScrollingDisabled(false, true);
        scroller.setSmoothScrolling(false);
        addActor(scroller);
        scroller.layout();


        startMoveBy(scroller, 0, scroller.getHeight());

        closeButton = newCloseImageButton();
        closeButton.setPosition(0, totalHeight - bs());
        closeButton.addListener(this);
        addActor(closeButton);
    }

    /**
     * Lower values sort first in addLandscapesToGroup. Installed maps get -100 minus their total
     * mission score / 10 (integer division), so 3000 points give -400. Other maps get minus their
     * discount or plus their price, and 50 less when new: 20% off and new gives -70, price 30
     * gives +30.
     */
    private int calcLandscapePriority(Landscape landscape) {
        int priority = 0;

        if (game.getInventory().getInstalledLandscapeIds().contains(landscape.getId())) {
            priority -= 100 + game.calcTotalMissionsScore(landscape.getId()) / 10;
        } else {
            int discount = game.getCatalog().getDiscount(landscape.getId());
            if (discount > 0) {
                priority -= discount;
            } else {
                priority += game.getCatalog().getEffectivePrice(landscape.getId());
            }
            if (game.getCatalog().isNew(landscape.getId())) {
                priority -= 50;
            }
        }
        return priority;
    }

	/**
	 * Walks the campaign in order and shows only starters whose landscape is installed. Starters
	 * whose mission cannot be found are logged and skipped.
	 */
	private void addCampaignStartersToGroup(HorizontalGroup group) {
		List<CampaignStarter> starters = game.getInventory().getCampaign();

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		boolean firstUnplayedShown=false;
		for (CampaignStarter starter : starters) {
			String landscape = starter.getLandscape();
			if (game.getInventory().getInstalledLandscapeIds().contains(landscape)) {
				Landscape landscapeObj = game.findLandscape(landscape);

				Mission mission = game.getInventory().findSelectedMission(starter.getMission());
				if(mission == null) {
					Logger.log("LRM/BaseGameUI", "Mission not found for landscape: "+starter.getMission()+", landscape "+starter.getLandscape());
					continue;
				}
				// A non-zero mission score counts as played.
				boolean played = game.getInventory().getMissionScore(mission.getId(), landscape) != 0;

				// played missions are always shown, the first unplayed one too, every later one as a placeholder
				if(!played){
					if(firstUnplayedShown) {
						// placeholder x mission
						Mission placeHolder = new Mission("campaignx");
						// A mission with an empty name makes addMissionToGroup draw only a
						// bordered tile with the placeholder picture.
						placeHolder.setName("");
						addMissionToGroup(group, npDrawable, placeHolder, "", false, "");
					}
					else {
						// Without a landscape object the title is the generated-map text for
						// "random", and empty otherwise.
						addMissionToGroup(group, npDrawable, mission, landscape, true,
								landscapeObj == null
										? "random".equalsIgnoreCase(landscape) ? game.i8n("generated_map", "Random") : ""
										: landscapeObj.getName());
						firstUnplayedShown = true;
					}
				}
				else {
					addMissionToGroup(group, npDrawable, mission, landscape, true,
							landscapeObj == null
									? "random".equalsIgnoreCase(landscape) ? game.i8n("generated_map", "Random") : ""
									: landscapeObj.getName());
				}

			}
		}
	}
	
	private void addLandscapesToGroup(HorizontalGroup group) {
		List<String> installedLandscapeIds = game.getInventory().getInstalledLandscapeIds();

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		
		List<Landscape>landscapes = new ArrayList<Landscape>();
		// Event landscapes outside their event are left out before sorting.
		for (Landscape landscape : game.findAvailableLandscapes()) {
			if(isLandscapeVisible(landscape)) {
				landscapes.add(landscape);
			}
		}
		
		// calculate priority only ONCE per landscape:
		final Map<Landscape,Integer> priorities= new HashMap<>();
		for (Landscape landscape : landscapes) {
			priorities.put(landscape, calcLandscapePriority(landscape));
		}
		// Collections.sort is stable, so landscapes with equal priority keep the order
		// findAvailableLandscapes gave.
		Collections.sort(landscapes, (o1, o2) -> priorities.get(o1)-priorities.get(o2));
		
		for (Landscape landscape : landscapes) {
			addLandscapeToGroup(group, installedLandscapeIds, npDrawable, landscape);
		}

		// add "create landscape"
		Stack v = new Stack();
		v.setSize(bs() * 4f, bs() * 3f);
		ScaledImage img = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/create_map.png")));
		img.setSize(v.getWidth(), v.getHeight());
		v.addActor(img);
		group.addActor(v);
		group.addActor(new Label("  ",labelStyle));

		VerticalGroup textGroup = new VerticalGroup();
		textGroup.setSize(v.getWidth(), v.getHeight());
		Stack titleBarStack = new Stack();
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
		backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
		titleBarStack.addActor(backgroundBlack);

		Label labelName = new Label(i8n("create_landscape"), labelStyle);
		labelName.setSize(v.getWidth(), titleBarStack.getHeight());
		labelName.setWrap(true);
		labelName.setAlignment(Align.center, Align.left);
		titleBarStack.addActor(labelName);
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		textGroup.addActor(titleBarStack);
		textGroup.space(bs() * 1.5f);
		v.addActor(textGroup);
		
		Image border = new Image(npDrawable);
		border.setSize(v.getWidth(), v.getHeight());
		v.addActor(border);

		// add button to generate a landscape, locked below level 5
		Container<Actor> buttonOverlay = new Container<>();
		// The level is worked out afresh from the lifetime score. The pick button's settings
		// object only marks the type for the listener.
		if(LevelManager.calcLevel(inventory.getLifetimeScore()) >= 5) {
			ImageButton buttonPick = newImageButton("ui/icon_next.png");
			buttonPick.setUserObject(LandscapeGenerator.getDefSettings());
			buttonPick.addListener(listener);
			buttonPick.addListener(newTooltip("tooltip_generate_landscape", listener, buttonPick));
			buttonPick.setSize(bs(), bs());
			buttonOverlay.setActor(buttonPick);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs() / 16f);
		}
		else {
			// locked
			Label lockReq = new Label(i8n("level")+": 5", labelStyleRed);
			lockReq.setSize(v.getWidth(), bs()*3f);
			scaleLabelFont(lockReq, 0.8f);
			textGroup.addActor(lockReq);
			buttonOverlay.setActor(new Image(getTextureRegion("ui/icon_lock.png")));
			buttonOverlay.align(Align.center | Align.bottom);
			buttonOverlay.pad(bs() * 0.3f);
		}
		v.addActor(buttonOverlay);
		v.setSize(bs() * 4f, bs() * 3f);
	}

	/**
	 * Builds one landscape tile. Installed landscapes get a pick button. Others get a price
	 * button, with optional discount and "new" overlays. Both buttons carry the Landscape, so the
	 * listener calls doSelectLandscape, which opens the mission list or the shop page.
	 */
	private void addLandscapeToGroup(HorizontalGroup group, List<String> installedLandscapeIds, NinePatchDrawable npDrawable, Landscape landscape) {
		Stack v = new Stack();
		v.setSize(bs() * 4f, bs() * 3f);
		// background
		ScaledImage img = new ScaledImage(new TextureRegionDrawable());
		img.setSize(v.getWidth(), v.getHeight());
		v.addActor(img);
		img.setDrawable(new TextureRegionDrawable(getTextureRegionDelayed(getLandscapeTextureName(landscape.getId()), img)));

		VerticalGroup textGroup = new VerticalGroup();
		textGroup.setSize(v.getWidth(), v.getHeight());
		Stack titleBarStack = new Stack();
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
		backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
		titleBarStack.addActor(backgroundBlack);

		Label labelName = new Label(" " + landscape.getName(), labelStyle);
		labelName.setSize(v.getWidth(), titleBarStack.getHeight());
		labelName.setWrap(true);
		labelName.setAlignment(Align.center, Align.left);
		titleBarStack.addActor(labelName);
		titleBarStack.setSize(v.getWidth(), bs() / 2f);
		textGroup.addActor(titleBarStack);
		textGroup.space(bs() * 1.5f);
		v.addActor(textGroup);

		Image border = new Image(npDrawable);
		border.setSize(v.getWidth(), v.getHeight());
		v.addActor(border);

		// price
		ImageTextButton price = null;
		Container<Button> buttonOverlay = new Container<>();
		if(installedLandscapeIds.contains(landscape.getId())) {
			ImageButton buttonPick = newImageButton("ui/icon_next.png");
			buttonPick.setSize(bs(), bs());
			buttonPick.setUserObject(landscape);
			buttonPick.addListener(listener);
			buttonPick.addListener(newTooltip("tooltip_choose_landscape", listener, buttonPick));
			buttonOverlay.setActor(buttonPick);
			buttonOverlay.align(Align.bottomRight);
		}
		else {
			int effectivePrice = game.getCatalog().getEffectivePrice(landscape.getId());
			int discount = game.getCatalog().getDiscount(landscape.getId());
			// The discount label goes in the tile's bottom-left; the price button sits
			// bottom-right.
			if(discount > 0) {
				Label discountLabel = new Label("-" + discount + "%", labelStyleRed);
				scaleLabelFont(discountLabel, 3.0f);
				Container<Label> discountContainer = new Container<>();
				discountContainer.setActor(discountLabel);
				discountContainer.align(Align.bottomLeft);
				discountContainer.pad(bs() / 16f);
				v.addActor(discountContainer);
			}
			price = newScaledImageTextButton(Integer.toString(effectivePrice), "ui/icon_diamond.png");
			price.setUserObject(landscape);
			price.addListener(listener);
			// Green price text when the diamond snapshot covers the price, red otherwise; the
			// button works either way and leads to the shop page.
			if(availableDiamonds >= effectivePrice) {
				price.getStyle().font = gameScreen.getFontManager().getFontGreen();
			}
			else {
				price.getStyle().font = gameScreen.getFontManager().getFontRed();
			}
			price.getImage().setSize(bs() / 2f, bs() / 2f);
			price.setWidth(bs() * 1.5f);
			price.invalidate();
			buttonOverlay.setActor(price);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs() / 16f);
			fadeInActor(price);
			if(game.getCatalog().isNew(landscape.getId())) {
				Table table = new Table();
				img = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new2.png")));
				img.setSize(bs() * 1.2f, bs() * 1.2f);
				table.add(img).left().padLeft(bs() * 0.15f).padTop(bs() * 0.3f).row();
				table.left().top();
				v.addActor(table);
			}
		}
		v.addActor(buttonOverlay);
		v.setSize(bs() * 4f, bs() * 3f);

		group.addActor(v);
		group.addActor(new Label("  ",labelStyle));
	}

	private void setLandscapeDrawable(Landscape landscape, Image image) {
		image.setDrawable(new TextureRegionDrawable(getTextureRegion(getLandscapeTextureName(landscape.getId()))));
		if(game.isCustomLandscape(landscape.getId())) {
			landscape.setLandmarkFeatures();
			image.setDrawable(new LandscapePreviewDrawable(mapTileManager, mapFeatureManager, landscape));
		}
	}

	/**
	 * Builds one tile per available payment option. Its title, icon and value stay empty and its
	 * button hidden until provideData calls back; the callback also disables the button for
	 * options that are not available.
	 */
	private void addPaymentOptionsToGroup(HorizontalGroup group) {

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));
		
		for (PaymentOption paymentOption : game.getPaymentManager().getAvailablePaymentOptions()) {
			Stack v = new Stack();
			v.setLayoutEnabled(false);
			v.setSize(bs() * 3.5f, bs() * 3f);
			ScaledImage woodFrame = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/wood2.png")));
			woodFrame.setSize(v.getWidth(), v.getHeight());
			v.addActor(woodFrame);
			
			Label labelName = new Label("", labelStyleSmall);
			labelName.setWrap(true);
			labelName.setSize(v.getWidth(), v.getHeight());
			labelName.setAlignment(Align.topLeft);
			v.addActor(labelName);
			
			Container<ScaledImage> diamondsOverlay = new Container<>();
			diamondsOverlay.setSize(v.getWidth(), v.getHeight());
			ScaledImage imgAddDiamonds = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_add_diamonds.png")));
			imgAddDiamonds.setSize(bs()*1.5f,bs()*1.5f);
			imgAddDiamonds.setScaling(Scaling.stretch);
			diamondsOverlay.align(Align.center);
			diamondsOverlay.setActor(imgAddDiamonds);
			v.addActor(diamondsOverlay);
			
			Image border = new Image(npDrawable);
			border.setSize(v.getWidth(), v.getHeight());
			v.addActor(border);

			// price
			Label labelValue = new Label("", labelStyle);
			scaleLabelFont(labelValue, 2f);
			labelValue.setWrap(true);
			labelValue.setAlignment(Align.bottomLeft);
			v.addActor(labelValue);
			
			Container<Button> buttonOverlay = new Container<>();
			buttonOverlay.setSize(v.getWidth(), v.getHeight());
			Button button = newImageButton("ui/icon_next.png");
			button.setUserObject(paymentOption);
			button.addListener(listener);
			button.setVisible(false);
			buttonOverlay.setActor(button);
			buttonOverlay.align(Align.bottomRight);
			buttonOverlay.pad(bs()/16f);
			v.addActor(buttonOverlay);
			fadeInActor(button);
			
			if(paymentOption.isNew()) {
				Container<ScaledImage> newOverlay = new Container<>();
				ScaledImage img2 = new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/icon_new2.png")));
				img2.setSize(bs() * 1.2f, bs() * 1.2f);
				newOverlay.setActor(img2);
				newOverlay.align(Align.center | Align.left);
				v.addActor(newOverlay);
			}

			paymentOption.provideData((title, info, icon, value) -> {
				// The title is translated with itself as fallback, and "(info)" is appended only
				// when info is not empty.
				labelName.setText(" " + game.i8n(title, title) + " " + (info.length()==0 ? "" : "("+info+")"));
				imgAddDiamonds.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/"+icon+".png")));
				labelValue.setText(" "+value);
				labelValue.setWidth(v.getWidth());
				button.setVisible(true);
				button.setDisabled(!paymentOption.isAvailable());
			});
			
			v.setSize(bs() * 4f, bs() * 3f);
			
			group.addActor(v);
			group.addActor(new Label("  ",labelStyle));
		}
	}
	
	/**
	 * Sorts the landscape's catalog missions, then shows only those visible now that are generic
	 * (no landscape ids) or list this landscape; generic missions are left out when the landscape
	 * is marked as having no default missions.
	 */
	private void addMissionsToGroup(HorizontalGroup group) {
		List<Mission> missions = game.getCatalog().getMissions(landscapeId);
		
		// higher priority first, finished tutorials last, then by id
		Collections.sort(missions, (m1, m2) -> {
			int prio1 = m1.getPriority();
            int prio2 = m2.getPriority();
            if(m1.getId().startsWith("tutorial") && game.getInventory().getMissionScore(m1.getId(), landscapeId)>0) {
                prio1 = 0;
            }
            if(m2.getId().startsWith("tutorial") && game.getInventory().getMissionScore(m2.getId(), landscapeId)>0) {
                prio2 = 0;
            }
            if(prio1==prio2) {
                return m1.getId().compareTo(m2.getId());
            }
            // Descending priority: 5 comes before 2. A finished tutorial counts as 0 and sinks
            // below positive priorities; equal priorities sort by id.
            return prio2-prio1;
        });
		
		Landscape landscape = game.findLandscape(landscapeId);

		NinePatchDrawable npDrawable = new NinePatchDrawable(new NinePatch(getTextureRegion("ui/smallborder_9p.png"), 31, 31, 31, 31));

		for (Mission mission : missions) {
			if(isMissionVisible(mission)) {
				if((mission.getLandscapeIds().isEmpty() && !landscape.isNoDefaultMissions()) || mission.getLandscapeIds().contains(landscape.getId())) {
					addMissionToGroup(group, npDrawable, mission, landscapeId, false, "");
				}
			}
		}
	}

    private void addMissionToGroup(HorizontalGroup group, NinePatchDrawable npDrawable, Mission mission, String landscapeId, boolean campaignTile, String landscapeName) {
        Stack missionTile = new Stack();
        missionTile.setSize(bs() * 4f, bs() * 3f);
        String texture = "missions/mission_"+mission.getId()+".png";
		// Campaign tiles use "ui/scenario_<landscape>_<mission>.jpg" when that texture exists, and
		// the mission picture otherwise.
		if(campaignTile) {
			// campaign tiles use the scenario picture if there is one
			String scenarioTexture = "ui/scenario_" + landscapeId + "_" + mission.getId() + ".jpg";
			if(getTextureRegion(scenarioTexture)!=null) {
				texture = scenarioTexture;
			}
		}
        ScaledImage img = new ScaledImage(new TextureRegionDrawable());
        img.setSize(missionTile.getWidth(), missionTile.getHeight());
        missionTile.addActor(img);
		img.setDrawable(new TextureRegionDrawable(getTextureRegionDelayed(texture, img)));
		fadeInActor(img);

		// A mission with an empty name, as with the campaign placeholder, gets only the border and
		// no title, text or buttons.
		if(!StringUtils.isEmpty(mission.getName())) {
			VerticalGroup textGroup = new VerticalGroup();
			textGroup.setSize(missionTile.getWidth(), missionTile.getHeight());
			Stack titleBarStack = new Stack();
			titleBarStack.setSize(missionTile.getWidth(), bs() / 2f);
			ScaledImage backgroundBlack= new ScaledImage(new TextureRegionDrawable(getTextureRegion("ui/bg_landscape_top.png")));
			backgroundBlack.setSize(titleBarStack.getWidth(), titleBarStack.getHeight());
			titleBarStack.addActor(backgroundBlack);
			String missionName = game.i8n("mission_"+mission.getName(), mission.getName());
			String title = StringUtils.isEmpty(landscapeName) ? missionName :  landscapeName+": "+missionName;
			Label labelName = new Label(" " + title + " ", labelStyle);
			labelName.setWidth(missionTile.getWidth());
			labelName.setAlignment(Align.center);
			titleBarStack.addActor(labelName);
			titleBarStack.setSize(missionTile.getWidth(), bs() / 2f);
			textGroup.addActor(titleBarStack);
			String descrText = "\n\n" + getMissionDescr(mission);
			Label labelDesc = new Label(descrText, labelStyle);
			labelDesc.setSize(missionTile.getWidth(), missionTile.getHeight());
			labelDesc.setAlignment(Align.center | Align.top);
			labelDesc.setWrap(true);
			missionTile.addActor(labelDesc);

			// A positive score adds a highscore line and later turns the start button into the OK
			// icon.
			int missionScore = game.getInventory().getMissionScore(mission.getId(), landscapeId);
			if(missionScore > 0) {
				Label labelScore = new Label(i8n("highscore") + ": " + missionScore, labelStyleGreen);
				labelScore.setSize(missionTile.getWidth(), bs() * 0.5f);
				scaleLabelFont(labelScore, 0.75f);
				labelScore.setAlignment(Align.center | Align.bottom);
				missionTile.addActor(labelScore);
			}
			missionTile.addActor(textGroup);

			Image border = new Image(npDrawable);
			border.setSize(missionTile.getWidth(), missionTile.getHeight());
			missionTile.addActor(border);
			missionTile.setSize(bs() * 4f, bs() * 3f);

			Container<Actor> imageOverlay = new Container<>();
			int minLevel = mission.getMinLevel();
			// check: previous mission played
			// check if player has track for year of mission
			boolean prevPlayed = !StringUtils.isEmpty(mission.getPreviousMission()) ?
					(game.getInventory().getMissionScore(mission.getPreviousMission(), landscapeId) > 0 || game.getInventory().getMissionScorePreV4(mission.getPreviousMission(), landscapeId) > 0)
							: true;
			// an unplayed previous mission only locks this one if it exists for this landscape
			boolean nextMissionAvailable = StringUtils.isEmpty(mission.getPreviousMission()) || isMissionAvailable(mission.getPreviousMission(), landscapeId);
			// && binds tighter than ||. The tile locks when the previous mission is unplayed and
			// exists for this landscape, when the minimum level is above the player's level, or
			// when there is no rolling stock for the start year. A previous mission missing from
			// this landscape's catalog therefore does not lock it.
			if (!prevPlayed && nextMissionAvailable || minLevel > LevelManager.calcLevel(inventory.getLifetimeScore()) || !game.getInventory().hasRollingStockForYear(mission.getStartYear())) {
                imageOverlay.setActor(new Image(getTextureRegion("ui/icon_lock.png")));
                missionTile.addActor(imageOverlay);
                // A level lock replaces the description with the required level in red; the other
                // locks keep the description.
                if(minLevel > LevelManager.calcLevel(inventory.getLifetimeScore())) {
                	Label labelLevel = new Label("\n" + i8n("level") + ": " + minLevel, labelStyleRed);
					labelLevel.setWidth(missionTile.getWidth());
                	scaleLabelFont(labelLevel, 1.5f);
					textGroup.addActor(labelLevel);

                	// remove description if level too low
					missionTile.removeActor(labelDesc);
                }
            }
			else {
				ImageButton button;
				// Played missions and missions with a year range open the mission-start page
				// through ChosenMission.
				if(missionScore > 0) {
					button = newImageButton("ui/icon_okay.png");
                    button.setUserObject(new ChosenMission(mission.getId(), landscapeId));

				}
                else {
					button = newImageButton("ui/icon_next.png");
                    if(mission.getStartYearMax() != 0 && mission.getStartYearMin() != 0) {
                    	// if year range, first let the user choose the year
                        button.setUserObject(new ChosenMission(mission.getId(), landscapeId));
                    }
                    else {
						// Missions without a year range start at once through the listener's
						// PreparedMission branch, with no paid options.
						button.setUserObject(new PreparedMission(mission.getId(), landscapeId, 0, 0, 0));
                    }
                }
				button.addListener(listener);
                button.addListener(newTooltip("tooltip_start_mission", listener, button));
                imageOverlay.setFillParent(true);
                imageOverlay.setActor(button);
				imageOverlay.align(Align.bottomRight);
				missionTile.addActor(imageOverlay);
			}
            group.addActor(missionTile);
        }
        else {
			Image border = new Image(npDrawable);
			border.setSize(missionTile.getWidth(), missionTile.getHeight());
			missionTile.addActor(border);
			group.addActor(missionTile);
        }
		
		group.addActor(new Label("  ",labelStyle));
	}
	
	

	/**
	 * Fills "§r" with the requirement value and "§R" with the requirement, then adds a start-year
	 * line: a range such as "1900-1950" when both bounds are non-zero, otherwise the single start
	 * year.
	 */
	private String getMissionDescr(Mission mission) {
		String descr = i8n("mission_" + mission.getDescription());
		descr = descr.replace("§r", Integer.toString(mission.getRequirementValue()));
		descr = descr.replace("§R", mission.getRequirement());
		
		if(mission.getStartYearMin()!=0 && mission.getStartYearMax()!=0){
			descr += "\n"+i8n("start_year") + " "+ mission.getStartYearMin()+"-" + mission.getStartYearMax();
		}else{
			descr += "\n"+i8n("start_year") + " " + mission.getStartYear();
		}
		return descr;
	}

	/**
	 * Linear search for the id among the catalog missions of that landscape.
	 */
	private boolean isMissionAvailable(String id,String landscapeId) {
		List<Mission> missions = game.getCatalog().getMissions(landscapeId);
		for (Mission mission : missions) {
			if(id.equals(mission.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shop window listing the payment options in a horizontally scrolling row; choosing one goes
	 * through the listener's PaymentOption branch.
	 */
	private void updateGetDiamonds() {

		float w = getWidth()-bs()*2;
		float h = bs()*5;

		Image i = new Image(new TextureRegionDrawable(getTextureRegion("ui/wood.png")));
		i.setSize(w, h);
		i.setPosition(0, 0);
		addActor(i);

		i = new Image(newWindowBorder());
		i.setSize(w, h);
		i.setPosition(0,0);
		addActor(i);

		Label l = new Label(i8n("get_diamonds"), labelStyle);
		scaleLabelFont(l, 1.2f);
		l.setSize(w, bs());
		l.setAlignment(Align.center);
		l.setPosition(0,h-bs());
		addActor(l);

		closeButton = newCloseImageButton();
		closeButton.setPosition(0,h-bs());
		closeButton.addListener(this);
		addActor(closeButton);

		HorizontalGroup hGroup = new HorizontalGroup();
		hGroup.align(Align.topLeft);
		hGroup.setWidth(w);
		hGroup.setHeight(h-bs()*2);
		hGroup.addActor(new Label("  ", labelStyle));

		addPaymentOptionsToGroup(hGroup);
		
		scroller = new ScrollPane(hGroup);
		scroller.setSize(hGroup.getWidth()-bs()/8, hGroup.getHeight());
		scroller.setPosition(bs()/16, bs()*0.7f);
		scroller.setScrollingDisabled(false, true);
		scroller.setSmoothScrolling(false);
		addActor(scroller);
		scroller.layout();
		
	}

	/**
	 * Buttons stack up from the bottom-left: campaign at 0, new game at bs(), continue at 2*bs().
	 * Continue appears only when new game does and at least one saved game exists.
	 */
	private void updateModeMain() {
		campaignButton = new TextButton(
				i8n("campaign"), buttonStyle);
		campaignButton.setSize(bs()*4, bs());
		campaignButton.setPosition(0, 0);
		campaignButton.addListener(listener);
		campaignButton.addListener(newTooltip("tooltip_campaign", listener, campaignButton));
		addActor(campaignButton);

		if (canPlayNotOnlyCampaign()) {
			newGameButton = new TextButton(
					i8n("new_game"), buttonStyle);
			newGameButton.setSize(bs()*4, bs());
			newGameButton.setPosition(0, bs());
			newGameButton.addListener(listener);
			newGameButton.addListener(newTooltip("tooltip_new_game", listener, newGameButton));
			addActor(newGameButton);
			
			if (hasAnySavedGame()) {
				continueGameButton = new TextButton(
					i8n("continue_last_game"), buttonStyle);
				continueGameButton.setSize(bs()*4, bs());
				continueGameButton.setPosition(0, bs()*2);
				continueGameButton.addListener(listener);
				continueGameButton.addListener(newTooltip("tooltip_continue", listener, continueGameButton));
				addActor(continueGameButton);
			}
		}
	}

	private void updateInputProcessor() {
        InputMultiplexer im = new InputMultiplexer();
		im.clear();
		// The menu gets input first, then the screen's own processors; while a second popup is
		// open it receives all input alone.
		im.addProcessor(this);
		gameScreen.addInputProcessors(im);
		if (gameScreen.getPopupWindow2()!=null) {
			Gdx.app.log("LRM/BaseGameUI", "input from popupwindow2");
			im.clear();
			im.addProcessor(gameScreen.getPopupWindow2());
		}

        Gdx.input.setInputProcessor(im);
		// Catching the back key makes Android's back button arrive in keyDown instead of closing
		// the app.
		Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Shows the previous background: slide out to the right for 0.3 s, swap the texture, jump to
	 * the left edge and slide in. Index 0 wraps to the last available background. The index is
	 * saved, and true marks the fling as handled.
	 */
	public boolean flingRight() {
		currentBgIndex--;
		if (currentBgIndex<0) currentBgIndex=availableBackgrounds-1;
		game.getPlatformSpecifics().saveSetting("CURRENT_MAINSCREEN_BACKGROUND_INDEX", Integer.toString(currentBgIndex));
		bg.addAction(Actions.sequence(
				Actions.moveBy(bg.getWidth(), 0, 0.3f),
				Actions.run(() -> {bg.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/mainbg"+Integer.toString(currentBgIndex+1)+".jpg")));}),
				Actions.moveTo(-bg.getWidth(), 0),
				Actions.moveBy(bg.getWidth(), 0, 0.3f)));	
		return true;
	}

	/**
	 * Shows the next background with a fade out and in of 0.5 s each; the last available index
	 * wraps to 0, and the index is saved.
	 */
	public boolean flingLeft() {
		currentBgIndex++;
		if (currentBgIndex>=availableBackgrounds) currentBgIndex=0;
		game.getPlatformSpecifics().saveSetting("CURRENT_MAINSCREEN_BACKGROUND_INDEX", Integer.toString(currentBgIndex));
		bg.addAction(Actions.sequence(Actions.fadeOut(0.5f),
				Actions.run(() -> {bg.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/mainbg"+Integer.toString(currentBgIndex+1)+".jpg")));}),
				Actions.fadeIn(0.5f)));
		return true;
	}

	@Override
	public synchronized void act(float delta) {
		super.act(delta);
	}

	@Override
	protected void actOncePerSecond() {
		super.actOncePerSecond();
		seconds++;
		// Every tenth second the background advances, so the main-screen picture cycles even
		// without a fling.
		if ((seconds % 10)==0) {
			flingLeft();
		}
	}

	/**
	 * Always stores the language and the music volume, rounded to a whole number. The resolution
	 * is stored only when it was changed: "1920x1080 Fullscreen" splits into "1920", "1080",
	 * "Fullscreen" and stores fullscreen "1", while "1280x720" stores "0". The user is then asked
	 * whether to quit, since the new resolution needs a restart.
	 */
	private void saveSettings() {
		game.getPlatformSpecifics().saveSetting("language", currentLanguage);
		if (currentResolutionIndex!=previousResolutionIndex) {
			// resolution entries look like "<width>x<height> [fullscreen]"
			String[] parts = game.getPlatformSpecifics().getSupportedResolutions()[currentResolutionIndex].split("[x\\s]");
			game.getPlatformSpecifics().saveSetting("setting_desktop_width", parts[0]);
			game.getPlatformSpecifics().saveSetting("setting_desktop_height", parts[1]);
			game.getPlatformSpecifics().saveSetting("setting_desktop_fullscreen",
					parts.length>2 && "fullscreen".equalsIgnoreCase(parts[2]) ? "1" : "0");
			gameScreen.showQuestionPopup(i8n("resolution_changed_restart"), choice -> {
				if (choice) {
					Gdx.app.exit();
				}
			});
		}
		game.getPlatformSpecifics().saveSetting("music_volume", Long.toString(Math.round(sliderMusicVolume.getValue())));
	}

	private void showPaymentOptionPackContentDialog(PaymentOption option) {
		gameScreen.showUI(BaseGameUI.UI.PAYMENTOPTION, null, option);
	}

	/**
	 * After a confirmed delete, update() keeps the saved-game mode, so the list is rebuilt without
	 * that slot.
	 */
	private void askAndDeleteSavedGame(DeleteSavedGameCommand command) {
		gameScreen.showQuestionPopup(i8n("really_delete_savedgame"), choice -> {
			if (choice) {
				String slot = command.getSlot();
				game.deleteSavedGame(slot);
				update();
			}
		});
	}

	/**
	 * The menu is passed as the progress listener, and its onProgress ignores the reports.
	 */
	private void loadSavedGameAndStart(LoadSavedGameCommand command) {
		game.loadGameState(command.getSlot(), this);
		gameScreen.getController().switchToGame();
		closeSelf();
	}

	/**
	 * Saves the slot again before exporting it.
	 */
	private void shareSavedGame(DebugGameSlot slot) {
		game.saveGameState(slot.getSlot(), this);
		game.exportSavedGame(slot.getSlot());
	}

	/**
	 * Public entry also used by doCreateLandscape: installed landscapes open the mission list,
	 * others the shop page.
	 */
	public void doSelectLandscape(Landscape landscape) {
		Gdx.app.log("LRM/BaseGameUI", "user selected landscape "+landscape.getId());
		landscapeId = landscape.getId();
		if (game.getInventory().getInstalledLandscapeIds().contains(landscape.getId())) {
			mode = MODE.CHOOSE_MISSION;
			update();
		} else {
			mode = MODE.BUY_LANDSCAPE;
			update();
		}
	}

	private void showPleaseWait() {
		gameScreen.showWaitPopup(i8n("please_wait")+"...");
	}

	private void showLandscapeGenerator() {
		mode = MODE.CREATE_LANDSCAPE;
		update();
	}

	/**
	 * Passes straight to the payment manager; the listener calls it with amount 1.
	 */
	public void doPayment(PaymentOption option, int amount) {
		game.getPaymentManager().doPayment(option, amount);
	}

	/**
	 * Shuts the executor down after freeing the textures. Tasks already queued still run, while
	 * new submits are refused.
	 */
	@Override
	public void dispose() {
		this.animatedCogSheet.dispose();
		this.mapTileManager.dispose();
		super.dispose();
		executor.shutdown();
	}
	
	/**
	 * Back goes from MAIN to leaving the app, from the mission list or shop page to the landscape
	 * picker, and from every other mode to MAIN. The close buttons route through here too, via
	 * handle().
	 */
	@Override
	public boolean keyDown(int keyCode) {
		if (keyCode == game.getPlatformSpecifics().getBackInputKey()) {
			Gdx.app.log("LRM/BaseGameUI", "tapped back button");
			if (mode==MODE.MAIN) {
				Gdx.app.log("LRM/BaseGameUI", "leaving the app");
				gameScreen.leaveApp();
			} else {
				if (mode==MODE.CHOOSE_MISSION) {
					mode = MODE.CHOOSE_LANDSCAPE;
				} else if (mode==MODE.BUY_LANDSCAPE) {
					mode = MODE.CHOOSE_LANDSCAPE;
				} else {
					mode = MODE.MAIN;
				}
				Gdx.app.log("LRM/BaseGameUI", "mode is now "+mode);
				update();
			}
			return true;
		}
		return super.keyDown(keyCode);
	}
	
	/**
	 * Handles only touch-downs on the close button (treated as back), the sign-in button, the news
	 * box and the company sign or name. Other events, and the company case after switching to
	 * MY_COMPANY, go on to the superclass.
	 */
	@Override
	public boolean handle(Event event) {

		if (event instanceof InputEvent) {
			InputEvent inputEvent = (InputEvent) event;
			if (!inputEvent.getType().equals(InputEvent.Type.touchDown)) {
				return false;
			}
			Gdx.app.log("LRM/BaseGameUI", "input event not down");
			if (event.getListenerActor()==closeButton) {
				if (tapPossible()) {
					notifyTap();
					startButtonPressAction(closeButton);
					Gdx.app.log("LRM/BaseGameUI", "tapped close button");
					keyDown(game.getPlatformSpecifics().getBackInputKey());
				}
				return true;
			} else if (event.getListenerActor()==gamesLoginButton) {
				if (tapPossible()) {
					notifyTap();
					startButtonPressAction(gamesLoginButton);
					Gdx.app.log("LRM/BaseGameUI", "tapped login button");
					game.getPlatformSpecifics().getGameServices().signIn();
				}
				return true;
			} else if (event.getListenerActor()==stackNewsBox) {
				
				if (tapPossible()) {
					notifyTap();
					String url = (String) stackNewsBox.getUserObject();
					if (StringUtils.isEmpty(url)) {
						newsBoxAutoSwitchCounter=1; // auto switch news as soon as possible
						startNewsSwitch();
					} else {
						// Targets beginning with "http" open in the browser; "goto_toplists" opens
						// the leaderboards, and any other value does nothing.
						if (url.startsWith("http")) {
							game.getPlatformSpecifics().executeCommand("gotoWebsite", (String) stackNewsBox.getUserObject());
						} else if ("goto_toplists".equals(url)) {
							mode = MODE.LEADERBOARDS;
							update();
						}
							
					}
				}
				return true;
			} else if (event.getListenerActor()==iCompanySign || 
					event.getListenerActor()==labelCompany) {
				mode = MODE.MY_COMPANY;
				update();
			}
		}

		return super.handle(event);
	}

	/**
	 * Public entry for showing a finished mission: stores the result, switches mode, empties the
	 * texture cache and redraws.
	 */
	public void showMissionResult(MissionResult result) {
		this.missionResult = result;
		mode = MODE.MISSION_RESULT;
		TextureRegionCache.getInstance().clear();
		update();
	}
	
	/**
	 * Takes the first news item whose language matches the device's default locale; its title is
	 * upper-cased above the text and its target is empty, so tapping it only switches the news. It
	 * goes into serverNews, so later rebuilds keep it, and is also appended to the current
	 * rotation right away.
	 */
	@Override
	public void onMgrNewsLoaded(MgrNews[] mgrListOfNews) {
		String systemLanguage = Locale.getDefault().getLanguage();
		for (MgrNews mgrNews : mgrListOfNews) {
			if (mgrNews.getLanguage().equalsIgnoreCase(systemLanguage)) {
				NewsInfo news = NewsInfo.createTextNewsInfo(mgrNews.getTitle().toUpperCase()+"\n"+mgrNews.getText(), "");
				serverNews.add(news);
				newsRotation.add(news);
				onNewsChanged();
				break;
			}
		}
		
	}

	/**
	 * Without settings, only the news rotation is rebuilt and shown. Otherwise: device blacklist
	 * check, the banner into serverNews and a news rebuild, the rewarded-ad diamond amount, the
	 * minimum-version check and the diamond cap.
	 */
	@Override
	public synchronized void onSettingsLoaded(Properties serverSettings) {
		if (serverSettings==null) {
			addRotatingNews();
			onNewsChanged();
			return;
		}
		{
			// The blacklist is a comma-separated device-id list; one listed id is always removed
			// before the comparison.
			Collection<String> deviceBlacklist = getDeviceBlacklistFromSettings(serverSettings);
			deviceBlacklist.remove("ff6e7b72bd9a3008");
			if (deviceBlacklist.contains(game.getPlatformSpecifics().getDeviceIdString())) {
				Gdx.app.log("LRM/BaseGameUI", "doomed!");
				while (true) {} // blacklisted device: loop forever
			}
		}
		Gdx.app.log("LRM/BaseGameUI", "settings loaded");
		// The banner goes with the server's news, which the rotation shows before the rotating news.
		serverNews.add(NewsInfo.createImageNewsInfo(getBannerImageNameFromSettings(serverSettings), 
				getBannerLinkFromSettings(serverSettings)));
		// The banner was just added to serverNews, so the rebuilt rotation shows it before the
		// seasonal and platform entries.
		addRotatingNews();
		onNewsChanged();
		// When present, sets how many diamonds the "admob" rewarded-ad option pays; a non-numeric
		// value throws NumberFormatException.
		String admobDiamondsS = serverSettings.getProperty("admob_diamonds");
		if (admobDiamondsS!=null) {
			float admobDiamonds = Float.parseFloat(admobDiamondsS);
			RewardedAdPaymentOption rapo = (RewardedAdPaymentOption) game.getPaymentManager().findPaymentOptionByShopname("admob");
			if (rapo!=null) rapo.setDiamondReward(admobDiamonds);
			Logger.log("LRM/BaseGameUI", "admob diamonds are now "+admobDiamonds);
		}
		int minVersion = Integer.parseInt(serverSettings.getProperty("minVersion", "0"));
		int minVersionOnAndroid = Integer.parseInt(serverSettings.getProperty("minVersionOnAndroid", "0"));
		// && binds tighter than ||: the version is outdated when it is below minVersion, or below
		// minVersionOnAndroid on platforms with store payments. Version 40 with
		// minVersionOnAndroid 42 counts as outdated there and nowhere else.
		if (game.getPlatformSpecifics().getAppVersionCode()<minVersion || 
				game.getPlatformSpecifics().getAppVersionCode()<minVersionOnAndroid && game.getPlatformSpecifics().supportsPayment("android market")) {
			Logger.log("LRM/BaseGameUI", "version outdated");
			showNewVersionDialog(game.getPlatformSpecifics().getAppVersionCode(), minVersion);
			mustUpdate = true;
		}
		
		// Balances over 100000 are cut in steps of 10 until at most 10 remain: 100005 ends at 5.
		if (game.getInventory().getPremiumCurrency()>100000) {
			while (game.getInventory().getPremiumCurrency()>10) {
				game.getInventory().addPremiumCurrency(-10); // strip absurdly large diamond balances
			}
		}
		
	}
	
	/**
	 * Shows the current entry only on the main screen, with a non-empty rotation and an index
	 * still inside it.
	 */
	private void onNewsChanged() {
		if (!newsRotation.isEmpty() && mode==MODE.MAIN && currentNewsIndex<newsRotation.size()) {
			NewsInfo newsInfo = newsRotation.get(currentNewsIndex);
			showNews(newsInfo);
		}
	}

	/**
	 * Yes opens the store page; no just closes the question, and mustUpdate still limits the next
	 * update() to the Update button.
	 */
	private void showNewVersionDialog(int curVersion, int newVersion) {
		gameScreen.showQuestionPopup(i8n("update_available"), choice -> {
			if (choice) {
				game.getPlatformSpecifics().executeCommand("showAppStorePage", null);
			}
		});
		
	}

	/**
	 * Looks up the key with the device locale's language suffix and falls back to English: a "de"
	 * locale tries "news_de", then "news_en". Returns null when neither exists. The banner,
	 * banner-link and news-link lookups below work the same way.
	 */
	private String getNewsFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("news_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("news_en");
		}
		return result;
	}

	/**
	 * Same lookup for the banner image name: "banner_<lang>", then "banner_en".
	 */
	private String getBannerImageNameFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("banner_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("banner_en");
		}
		return result;
	}

	/**
	 * Same lookup for the banner link: "bannerlink_<lang>", then "bannerlink_en".
	 */
	private String getBannerLinkFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("bannerlink_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("bannerlink_en");
		}
		return result;
	}

	/**
	 * Same lookup for the news link: "newslink_<lang>", then "newslink_en".
	 */
	private String getNewsLinkFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("newslink_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("newslink_en");
		}
		return result;
	}

	/**
	 * Returns a mutable list so the caller can remove entries. commons-lang split drops empty
	 * tokens, so "a,,b" gives two ids. A missing property gives an empty set.
	 */
	private Collection<String> getDeviceBlacklistFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("deviceblacklist");
		if (result==null) return Collections.emptySet();
		return new ArrayList<>(Arrays.asList(StringUtils.split(result, ",")));
	}

	/**
	 * Public entry that opens the diamond shop from outside the menu.
	 */
	public void showGetDiamonds() {
		mode = MODE.GET_DIAMONDS;
		update();
	}

	private void showSaveToCloudHint() {
	}

	/**
	 * Progress reports from loadGameState and saveGameState, which receive this menu as listener,
	 * are ignored.
	 */
	@Override
	public void onProgress(int progressPercent) {
	}


    /**
     * Lets a checked exception pass unchanged through code that cannot declare it: at the call
     * site T is inferred as RuntimeException, so no wrapping or throws clause is needed. The
     * method never returns normally; the caller's "throw rethrow(...)" form only tells flow
     * analysis that the branch ends.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
