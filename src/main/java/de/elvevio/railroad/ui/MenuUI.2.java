package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import de.elvevio.railroad.AchievementManager;
import de.elvevio.railroad.GameDataDeserializer;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LeaderboardService;
import de.elvevio.railroad.LevelManager;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.Achievement;
import de.elvevio.socialgaming.IGameServices;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import org.json.JSONObject;

// This file is one part of a larger class, showing the part that builds the main menu
// screen: its background, logo, buttons, company and level display, and the news and
// mode-specific panels. Members declared in other parts and used here:
//   private ChangeListener listener
//   private void addRotatingNews()
//   private void updateSettings()
//   private void updateLeaderboards()
//   private void updateMyCompany()
//   private void updateLandscapeGenerator()
//   private void updateMissionResult()
//   private void updateBuyLandscape()
//   private synchronized void startNewsSwitch()
//   private void updateChooseSavedGame()
//   private void updateChooseMission()
//   private void updateChooseCampaignStarter()
//   private void updateChooseLandscape()
//   private void updateGetDiamonds()
//   private void updateModeMain()
//   private void updateInputProcessor()
//   private void onNewsChanged()
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {


    enum MODE {
        MAIN, 
        CHOOSE_LANDSCAPE,
        CHOOSE_MISSION,
        CHOOSE_SAVEDGAME,
        GET_DIAMONDS,
        BUY_LANDSCAPE,
        CREATE_LANDSCAPE,
        MISSION_RESULT,
        LEADERBOARDS,
        CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY
    }
	private final LRMInventory inventory;
	private final AchievementManager achievementManager;
    private final LeaderboardService leaderboardService;

    private Image logo;
    private Image iCompanySign;
	private Image bg;

	private int availableDiamonds = 0;
	private Label labelDiamonds;
	private ImageButton leaveButton;
	private ImageButton getDiamondsButton;
	private ImageButton leaderboardsButton;

	private ImageButton infoButton;

	private ImageButton settingsButton;

	private ImageButton achievementsButton;

	private ScaledImage gamesLoginButton;

	private Label labelCompany;
	private TextButton companyButton;

	private boolean mustUpdate;

	private ImageButton llogo;

	private ImageButton railyardButton;

	private int availableBackgrounds;

    private int newsBoxAutoSwitchCounter = 1;

	private int currentBgIndex = 0;

	private MODE mode = MODE.MAIN;

    private boolean needsSignIn = true;

    private int regularJobCounter = 0;

    private boolean initialUpdate = true;

    /**
     * Returns the string cached by an earlier call; the fetch started here only refreshes the
     * cache for the next call, so the first call may show nothing new.
     */
    private String getTopCompaniesAsString() {
        String list = game.getPlatformSpecifics().loadSetting("cachedTopCompaniesString");
        leaderboardService.getMyAndTopScores(
                inventory.getCompanyName(),
                "weekly_top_companies",
                leaderboardList -> {
                    // An empty leaderboard leaves the cached string unchanged. Errors are ignored
                    // in the callback below.
                    if(leaderboardList.size() > 0) {
                        // The translated text holds "§t" for the top company's nickname and "§s"
                        // for its score, both taken from the first entry.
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
     * Called repeatedly. The counters drive what runs: news every 10th call, achievement counts
     * every 60th, catalog refresh every 1000th.
     */
    private void regularJob() {
        try {
            IGameServices services = game.getPlatformSpecifics().getGameServices();
            if(services != null) {
                // Runs when the sign-in status changed or a sign-in is still pending. needsSignIn
                // is cleared once signed in, so the cloud load does not repeat on every call.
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
            // newsBoxAutoSwitchCounter starts at 1, so the first news switch comes on the 10th
            // call. Switching only happens in MAIN mode, where the news box is built.
            if(newsBoxAutoSwitchCounter % 10 == 0 && mode == MODE.MAIN)
                startNewsSwitch();
            // regularJobCounter starts at 0, so both this and the catalog refresh run on the very
            // first call.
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
        // Incremented after the try block, so a failing call still advances the schedule.
        regularJobCounter++;
        newsBoxAutoSwitchCounter++;
    }
    /**
     * The callback may run off the render thread. Deserialization into the inventory happens
     * there, while popups and the rebuild are posted to the render thread. userNotExpected is true
     * only for the load from the first update().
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
                // Any throwable, checked or not, is rethrown unchanged so the lambda need not
                // declare it.
                throw rethrow$(throwable);
            }
        }, game.getInventory().getLifetimeScore(), userNotExpected);
    }
	/**
	 * labelDiamonds is only created in update(), so this must not be called before the first
	 * update(). Unlike update(), it shows no fractional part and no "Æ" suffix.
	 */
	public void updateDiamonds() {
		availableDiamonds = inventory.getPremiumCurrency();
		labelDiamonds.setText(Integer.toString(availableDiamonds));
	}

	/**
	 * Rebuilds the whole menu. clear() drops every actor first, so all widget fields are recreated
	 * on each call. Actors are drawn in the order they are added, so the background goes first.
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
		// The background takes the shared listener so taps on empty space are also delivered to
		// it.
		bg.addListener(listener);
		addActor(bg);

		// game logo
		TextureRegion r = getTextureRegion("ui/logo.png");
		Drawable d = new TextureRegionDrawable(r);
		logo = new Image(d);
        float logoScale = 1;
        // On screens of size 10 or more the logo shrinks from half the width and a third of the
        // height to a quarter and a sixth.
        if(game.getPlatformSpecifics().getScreenSize() >= 10)
            logoScale = 0.5f;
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
		// The x position centers the publisher logo on the game logo's center,
		// getWidth()*logoScale/4. The version label below uses the same center.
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
		// 1 is the libGDX Align.center value; 8, used below, is Align.left.
		label.setAlignment(1);
		label.setPosition(getWidth()*logoScale/4 - label.getWidth() / 2,
				logo.getY() + logo.getHeight()*0.15f - label.getHeight() / 2);
		addActor(label);
		label.addListener(listener);

		// company details
		TextureRegion border2 = getTextureRegion("ui/border2_9p.png");
		// The border image is stretched with 31-pixel fixed corners on every side.
		NinePatch dialogPatch = new NinePatch(border2, 31, 31, 31, 31);
		Drawable dialogBackgroundDr = new NinePatchDrawable(dialogPatch);
		Image dialogBackground = new Image(dialogBackgroundDr);
		dialogBackground.setSize(bs() * 4, bs() * 2);

		float right = getWidth() - dialogBackground.getWidth();
		float top = getHeight() - dialogBackground.getHeight();
		dialogBackground.setPosition(right, top);
		addActor(dialogBackground);

		// Without an access key or with logo id 0, a "new company" button takes the place of the
		// company sign.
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
			
			// The logo id is zero-padded to two digits: id 7 loads "ui/company_logo_07.png".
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
		// Example text: "Lvl 3 (150/200) ".
		String lvl_str="Lvl "+Integer.toString(lvl)+" ("+Integer.toString(inventory.getLifetimeScore())+
                "/"+LevelManager.calcScoreForNextLevel(inventory.getLifetimeScore())+") ";
		Label level = new Label(lvl_str, labelStyle);
		level.setAlignment(8);
		level.setSize(bs() * 3, bs()*0.5f);
		level.setPosition(dialogBackground.getX() + bs() * 0.25f,
				getHeight()-bs()*1.5f);
		addActor(level);

        FileHandle f = Gdx.files.internal("ui/progress_bg.png");
        Texture ptex = new Texture(f);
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
        // The bar width is the lifetime score as a share of the score for the next level, over 3.5
        // button sizes. For example, 150 of 200 gives 2.625 bs(). The float factor comes first, so
        // no integer division happens.
        iProgress.setSize(bs() * 3.5f * inventory.getLifetimeScore()/LevelManager.calcScoreForNextLevel(inventory.getLifetimeScore()), bs()*0.1f);
        iProgress.setPosition(dialogBackground.getX() + bs() * 0.25f,
                getHeight()-bs()*1.5f);
        addActor(iProgress);

		String fractionDiamondText = "";
		if(inventory.getDiamondFractions()>0) {
			// Only one decimal digit is shown, truncated: 0.37 fractions display as ".3", giving
			// "12.3Æ" for 12 diamonds.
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
		leaderboardsButton.setPosition(getWidth() - leaderboardsButton.getWidth(), top-bs());
		addActor(leaderboardsButton);
		leaderboardsButton.addListener(listener);
		leaderboardsButton.addListener(newTooltip("tooltip_leaderboards",
				listener, leaderboardsButton));

        IGameServices gms = game.getPlatformSpecifics().getGameServices();

        // The sign-in button and achievements are only offered on android builds outside debug
        // mode.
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
                if (gms.isSignedIn()) {

                    Gdx.app.log("LRM/BaseGameUI", "gms signed in as: " + gms.getUserId_2());

                    achievementsButton = newImageButton("ui/icon_trophy.png");
                    achievementsButton.setSize(bs(), bs());
                    achievementsButton.setPosition(leaderboardsButton.getX() - bs(), leaderboardsButton.getY());
                    addActor(achievementsButton);
                    achievementsButton.addListener(listener);
                    // The cloud load with userNotExpected=true happens only on the first rebuild.
                    // Later rebuilds after a sign-in rely on regularJob.
                    if(initialUpdate) {
                        fadeInActor(achievementsButton);
                        tryLoadInventoryFromCloud(true);

                    }
                    gamesLoginButton.setVisible(false);
                } else {
                    gamesLoginButton.setVisible(true);
                    // Leaves the sign-in pending so regularJob picks up a later sign-in and loads
                    // the cloud inventory.
                    needsSignIn = true;
                }

            }
            else {
                Gdx.app.log("LRM/BaseGameUI", "no gms available");
            }
		// When an app update is required, the update button replaces the whole mode-specific
		// panel; nothing for the current mode is built.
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
		// Action buttons stack upward from the bottom-right corner. The railyard button sits at 0
		// when the diamonds button is absent, otherwise one button size higher.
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
		
		// Called after all actors are added so input handling covers the rebuilt screen.
		updateInputProcessor();

		// At most one of these two popups appears per rebuild; the data hint waits until the
		// welcome dialog has been shown.
		if(!game.getInventory().welcomeDialogShown()) {
			gameScreen.showWelcomePopup(i8n("welcome")+"\n\n"+i8n("welcome_text1")+"\n"+i8n("welcome_text2"), ()-> {
				closeSelf();
				game.startNew(game.getInventory().getCampaign().get(0).getLandscape(), game.getInventory().getCampaign().get(0).getMission());
				gameScreen.getController().switchToGame(BaseGameUI.UIIntent.NEW_GAME, null);
				// Stored and flushed only when the welcome popup's action runs, so the popup
				// appears again until then.
				game.getInventory().getMapStorage().put("WelcomeDialogShown", "2");
				game.getInventory().getMapStorage().flush();
			});
		} else if(!game.getInventory().dataCollectionDialogShown()) {
			gameScreen.showNotificationPopup(i8n("data_hint"));
			// Marked as shown immediately, before the notification is dismissed.
			game.getInventory().getMapStorage().put("DataCollectionDialogShown", "2");
			game.getInventory().getMapStorage().flush();
		}
		// Asked only from level 2 on and only once per new level: either answer stores the current
		// level, so the question returns after the next level-up.
		if(lvl>game.getInventory().pleaseRateDialogShownAtLevel() && lvl>=2 && game.getPlatformSpecifics().supportsPayment("android market")) {
			gameScreen.showQuestionPopup(i8n("please_rate"), (wasAccepted)->{
				if(wasAccepted) {
					game.getPlatformSpecifics().executeCommand("showAppStorePage",null);
				}
				game.getInventory().getMapStorage().put("PleaseRateDialogShown", Integer.toString(lvl));
				game.getInventory().getMapStorage().flush();
			});
		}
        // Cleared last, so everything above sees the first rebuild as initial.
        initialUpdate = false;
	}


}
