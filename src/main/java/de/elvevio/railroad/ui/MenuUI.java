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

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

    public static final String CURRENT_BG_INDEX_KEY = "CURRENT_MAINSCREEN_BACKGROUND_INDEX";
    private static final int MIN_LEVEL_FOR_PLEASE_RATE_DIALOG = 2;

    public static final String[] RANDOM_HINTS = new String[]{"hint_backup", "hint_goods1", "hint_goods2", "hint_whatever1", "hint_goods3"};

    private static final int LOGOS_COUNT = 17;
    private static final int COMPANY_NAME_MAXLENGTH = 15;
    private static final int CREATE_LANDSCAPE_MIN_LEVEL = 5;
    private static final int CREATE_LANDSCAPE_PRICE = 5;
    private static final long GET_TOPSCORES_DELAY_SEC = 2;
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

    private Slider sliderMusicVolume;

    private String landscapeId, missionId;
    private ImageButton infoButton;
    private Label labelDiamonds;

    private List<NewsInfo> newsRotation = new ArrayList<>();
    private Label lNews;
    private Stack stackNewsBox;
    private int currentNewsIndex = 0;
    private int currentResolutionIndex = 0;
    private int newsBoxAutoSwitchCounter = 1;

    private int seconds = 0;
    private int currentBgIndex = 0;
    private MODE mode = MODE.MAIN;

    /**
     * A single thread runs the regular job and every news box step one after another, never at the
     * same time.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private boolean needsSignIn = true;

    private int regularJobCounter = 0;
    private boolean initialUpdate = true;

    private Set<ImageButton> optionCheckboxes = new HashSet<>();
    private float newsBoxY;
    private final LeaderboardService leaderboardService;

    private String currentLanguage;
    private ScaledImage gamesLoginButton;

    private final InputProcessor inputProcessor;
    private MissionResult missionResult;
    private DailySpecialManager dailySpecialManager;
    private ServerSettings serverSettings;
    private boolean mustUpdate;
    private int availableBackgrounds;
    private int availableDiamonds;
    private int previousResolutionIndex;
    private final AchievementManager achievementManager;
    private final LRMInventory inventory;
    private final UserProfileService userProfileService;

    private final Texture animatedCogSheet;
    private final TextureRegion[][] animatedCogs;

    private Image iCogsLeft;
    private Image iCogsRight;
    private int cogFrame = 0;


    private MapTileManager mapTileManager;
    private MapFeatureManager mapFeatureManager;

    Runnable moveNewsBoxUp = new Runnable() {
        @Override
        public void run() {
            cogFrame++;
            // Frames cycle 0..5 in the first row of the 64x64 split, so the cog sheet must be at
            // least six frames wide.
            if (cogFrame > 5) cogFrame = 0;
            TextureRegion cogLeft = new TextureRegion(animatedCogs[0][cogFrame]);
            // The left cog is mirrored horizontally so the two cogs face each other.
            cogLeft.flip(true,false);
            iCogsLeft.setDrawable(new TextureRegionDrawable(cogLeft));
            iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][cogFrame]));

            // Each step raises the box by a tenth of bs(); if bs() returned 40, the box would rise
            // 4 units per 15 ms step. Clamping at 0 keeps the box from passing its resting
            // position, so the getY() check below can end the loop.
            newsBoxY += bs() / 10f;
            if(newsBoxY>0) newsBoxY=0;
            stackNewsBox.setPosition(stackNewsBox.getX(), newsBoxY);
            if(stackNewsBox.getY()<0) {
                // The step reschedules itself every 15 ms until the box reaches y = 0. Only then
                // is newsBoxIsMoving cleared.
                executor.schedule(moveNewsBoxUp, 15, TimeUnit.MILLISECONDS);
            } else {
                newsBoxIsMoving = false;
            }
        }
    };
    Runnable moveNewsBoxDown = new Runnable() {
        @Override
        public void run() {
            // Stepping the frames backwards turns the cogs the other way while the box is lowered.
            cogFrame--;
            if (cogFrame < 0) cogFrame = 5;
            TextureRegion cogLeft = new TextureRegion(animatedCogs[0][cogFrame]);
            cogLeft.flip(true,false);
            iCogsLeft.setDrawable(new TextureRegionDrawable(cogLeft));
            iCogsRight.setDrawable(new TextureRegionDrawable(animatedCogs[0][cogFrame]));

            // The y value is shared with moveNewsBoxUp, so raising continues from wherever
            // lowering stopped.
            newsBoxY -= bs() / 10f;
            stackNewsBox.setPosition(stackNewsBox.getX(), newsBoxY);
            // Lowering has no clamp. It keeps stepping until the box has sunk past its own height
            // below the origin, then waits 500 ms and calls showNextNews.
            if(stackNewsBox.getY() >= -stackNewsBox.getHeight()) {
                executor.schedule(moveNewsBoxDown, 15, TimeUnit.MILLISECONDS);
            } else {
                executor.schedule(() -> {
                    showNextNews();
                }, 500, TimeUnit.MILLISECONDS);
            }
        }
    };
    private boolean newsBoxIsMoving;
    private LandscapeGenerator.Settings landscapeGeneratorSettings;

    enum MODE {MAIN, CHOOSE_LANDSCAPE, CHOOSE_MISSION, CHOOSE_SAVEDGAME, GET_DIAMONDS, BUY_LANDSCAPE, CREATE_LANDSCAPE, MISSION_RESULT, LEADERBOARDS, CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY}

    private ChangeListener listener = new ChangeListener() {
        @Override
        public void changed(ChangeEvent event, Actor actor) {
            // Named buttons are matched by identity before any user object checks. An actor that
            // is one of these buttons therefore never reaches the type checks below.
            if (actor == getDiamondsButton) {
                mode = MODE.GET_DIAMONDS;
                update();
            } else if (actor == continueGameButton) {
                mode = MODE.CHOOSE_SAVEDGAME;
                update();
            } else if (actor == settingsButton) {
                mode = MODE.SETTINGS;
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
                // The cast reads the listener actor's user object, while the instanceof test used
                // the event actor. The listener must therefore sit on the same actor that carries
                // the Landscape.
                Landscape landscape = (Landscape) event.getListenerActor().getUserObject();
                doSelectLandscape(landscape);
            } else if (actor.getUserObject() instanceof ChosenMission) {
                ChosenMission chosenMission = (ChosenMission) actor.getUserObject();
                updateMissionStart(chosenMission.getMissionId(), chosenMission.getLandscapeId());
            } else if (actor.getUserObject() instanceof PreparedMission) {
                // Same rule as for Landscape: the listener actor has to be the actor holding the
                // PreparedMission.
                PreparedMission preparedMission = (PreparedMission) event.getListenerActor().getUserObject();
                // Every checked option checkbox must carry a PreparedMission, or the cast throws.
                // Checked options are added to the chosen mission before it starts.
                for (ImageButton button : optionCheckboxes) {
                    if (button.isChecked()) {
                        preparedMission.add((PreparedMission) button.getUserObject());
                    }
                }
                Gdx.app.log("LRM/BaseGameUI", "user selected mission " + preparedMission.getMissionId() + " - starting game!");
                missionId = preparedMission.getMissionId();
                closeSelf();
                // The texture cache is emptied before a game is loaded or started.
                TextureRegionCache.getInstance().clear();
                // The saved game is looked up under "per_landscape." plus the landscapeId selected
                // earlier. It is offered only when both the stored landscape and the stored
                // mission match the chosen ones, ignoring case.
                Landscape landscape = (Landscape) game.getInventory().loadGameData("per_landscape." + landscapeId, "landscape");
                if (landscape != null && landscape.getId().equalsIgnoreCase(preparedMission.getLandscapeId())) {
                    Mission mission = game.getInventory().findMission((String) game.getInventory().loadGameData("per_landscape." + landscapeId, "mission"));
                    if (mission != null && mission.getId().equalsIgnoreCase(missionId)) {
                        // a saved game for this mission exists: ask whether to continue it
                        gameScreen.showQuestionPopup(i8n("saved_game_exists"), answeredYes -> {
                            gameScreen.showWaitPopup(i8n("loading") + "...");
                            // The 0.02 s delay gives the stage at least one frame to draw the wait
                            // popup before the load runs in the action.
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
                        // The choice is made inside the popup callback. Returning here keeps a new
                        // game from also starting straight away.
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
                // A payment option with a pack id shows the pack contents first. Without one, it
                // pays for a quantity of 1 right away.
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
                addAction(new SequenceAction(new DelayAction(0.02f), new RunnableAction() {
                    @Override
                    public void run() {
                        askAndDeleteSavedGame(deleteSavedGameCommand);
                    }
                }));
            } else if (actor.getUserObject() instanceof DebugGameSlot) {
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
            // The profile is fetched only when there is no access key, the logo id is 0 and the
            // user id starts with "user". On success, the account name is stored under "UserId",
            // the key is saved and the player is renamed. A failure is only logged.
            userProfileService.getProfile("", inventory.getUniqueUserId(), 0, (accessKey, userId, accountName) -> {
                Gdx.app.log("LRM/BaseGameUI", "userkey: fetched profile successfully, userId=" + userId + ", accountname=" + accountName);
                inventory.putStorageValue("UserId", accountName);
                inventory.saveUserAccessKey(accessKey);
                game.getPlayer().setName(accountName);
            }, error -> Gdx.app.log("LRM/BaseGameUI", "userkey: could not fetch user to fill key: " + error));
        }
        // This keeps the input processor that was active when the menu was built.
        inputProcessor = Gdx.input.getInputProcessor();
        game.getPaymentManager();
        landscapeGeneratorSettings = LandscapeGenerator.getDefSettings();
        achievementManager = new AchievementManager(game.getPlatformSpecifics().getGameServices(), game.getInventory().getMapStorage());
        dailySpecialManager = new DailySpecialManager(game);
        serverSettings = new ServerSettings(this);
        mapTileManager = new MapTileManager(Gdx.files.internal("hexascape/maptiles2.png"), 128);
        mapFeatureManager = new MapFeatureManager(Gdx.files.internal("hexascape/features_mini.png"), 32);
        String bgIndexSetting = game.getPlatformSpecifics().loadSetting(CURRENT_BG_INDEX_KEY);
        // A missing setting means background 0. A stored value that is not a number makes parseInt
        // throw.
        currentBgIndex = Integer.parseInt(bgIndexSetting == null ? "0" : bgIndexSetting);
        newsRotation.clear();
        // The first update runs before the regular job is scheduled.
        update();
        // The first run comes after one interval. With a fixed delay, a slow run pushes the next
        // one back instead of letting runs pile up.
        executor.scheduleWithFixedDelay(this::regularJob, REGULARJOB_INTERVAL_MS, REGULARJOB_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void addRotatingNews() {
        // The list is rebuilt from scratch on each call. Entries rotate in the order they are
        // added, with seasonal news first.
        newsRotation.clear();
        if (Util.isHalloween())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_halloween")));
        if (Util.isEaster())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_easter")));
        if (Util.isXmas())
            newsRotation.add(NewsInfo.createTextNewsInfo(i8n("news_xmas")));
        String companiesAsString = getTopCompaniesAsString();
        // The top companies entry is added only when there is text, and it links to
        // "goto_toplists".
        if (!StringUtils.isEmpty(companiesAsString))
            newsRotation.add(NewsInfo.createTextNewsInfo(companiesAsString, "goto_toplists"));
        // Each platform advertises the store of the other platform.
        if (game.getPlatformSpecifics().getPlatformName().equalsIgnoreCase("android")) {
            newsRotation.add(NewsInfo.createImageNewsInfo("banner_steam", "https://store.steampowered.com/app/STEAM_APP_ID/"));

        }
        if (game.getPlatformSpecifics().getPlatformName().equalsIgnoreCase("desktop")) {
            newsRotation.add(NewsInfo.createImageNewsInfo("banner_android", "https://play.google.com/store/apps/details?id=PLAY_STORE_APP_ID"));

        }
        newsRotation.add(NewsInfo.createTextNewsInfo(dailySpecialManager.getSpecialAsString()));
        newsRotation.add(SelfPromoManager.createImageNewsInfo());
        newsRotation.add(NewsInfo.createTextNewsInfo(createNextLevelInfoString()));
        // One hint key is picked at random on each rebuild. The index is 0..4 for the five keys.
        newsRotation.add(NewsInfo.createTextNewsInfo(i8n(RANDOM_HINTS[new RandomXS128().nextInt(RANDOM_HINTS.length)])));
    }

}
