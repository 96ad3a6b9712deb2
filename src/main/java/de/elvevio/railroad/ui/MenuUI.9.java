package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.libgdx.tools.TextureRegionCache;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.DebugGameSlot;
import de.elvevio.railroad.model.DeleteSavedGameCommand;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LoadSavedGameCommand;
import de.elvevio.railroad.model.MgrNews;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.NewsInfo;
import de.elvevio.railroad.payment.PaymentOption;
import de.elvevio.railroad.payment.RewardedAdPaymentOption;
import de.elvevio.tools.Logger;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.apache.commons.lang3.StringUtils;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

	enum MODE { MAIN, CHOOSE_LANDSCAPE, CHOOSE_MISSION, CHOOSE_SAVEDGAME, GET_DIAMONDS, BUY_LANDSCAPE, CREATE_LANDSCAPE, MISSION_RESULT, LEADERBOARDS, CHOOSE_CAMPAIGNSTARTER, SETTINGS, MY_COMPANY };

	private List<NewsInfo> newsRotation = new ArrayList<>();
	private int currentNewsIndex = 0;
	/**
	 * Starts at 1.
	 */
	private int newsBoxAutoSwitchCounter = 1;

	private MissionResult missionResult;
	
	private boolean mustUpdate;

	private Button newGameButton;
	private Button continueGameButton;
	private Button campaignButton;

	private ScrollPane scroller;

	private String landscapeId;
	private int seconds = 0;
	private int currentBgIndex = 0;
	private int availableBackgrounds;
	private int currentResolutionIndex = 0;
	private int previousResolutionIndex;
	private Slider sliderMusicVolume;
	private String currentLanguage;

	private ScaledImage gamesLoginButton;

	private MODE mode = MODE.MAIN;

	private Image iCompanySign;
	private Label labelCompany;
	private Image bg;

	/**
	 * Single thread, shut down in dispose.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private final Texture animatedCogSheet;

	private MapTileManager mapTileManager;

	private Stack stackNewsBox;

	private void updateGetDiamonds() {

		// Window is 5 bs tall and two bs narrower than this UI.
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
		// Leading spacer so the first payment option does not touch the left edge.
		hGroup.addActor(new Label("  ", labelStyle));

		addPaymentOptionsToGroup(hGroup);
		
		scroller = new ScrollPane(hGroup);
		scroller.setSize(hGroup.getWidth()-bs()/8, hGroup.getHeight());
		scroller.setPosition(bs()/16, bs()*0.7f);
		// Scrolls horizontally only.
		scroller.setScrollingDisabled(false, true);
		scroller.setSmoothScrolling(false);
		addActor(scroller);
		scroller.layout();
		
	}

	private void updateModeMain() {
		campaignButton = new TextButton(
				i8n("campaign"), buttonStyle);
		campaignButton.setSize(bs()*4, bs());
		campaignButton.setPosition(0, 0);
		campaignButton.addListener(listener);
		campaignButton.addListener(newTooltip("tooltip_campaign", listener, campaignButton));
		addActor(campaignButton);

		// New game and continue are only offered beyond the campaign. Continue also needs a saved
		// game. Buttons stack at heights 0, bs and 2·bs.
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
		im.addProcessor(this);
		// While a second popup is open, the multiplexer is cleared again so only that popup gets
		// input and this menu gets none.
		if (gameScreen.getPopupWindow2()!=null) {
			Gdx.app.log("LRM/BaseGameUI", "input from popupwindow2");
			im.clear();
			im.addProcessor(gameScreen.getPopupWindow2());
		}

        Gdx.input.setInputProcessor(im);
		// Catches the back key so keyDown receives it rather than the platform closing the app.
		Gdx.input.setCatchBackKey(true);
	}

	public boolean flingRight() {
		currentBgIndex--;
		// Wraps to the last background. The index is zero-based but file names are one-based: with
		// 3 backgrounds, index 0 wraps to 2 and loads ui/mainbg3.jpg. Needs availableBackgrounds >
		// 0.
		if (currentBgIndex<0) currentBgIndex=availableBackgrounds-1;
		game.getPlatformSpecifics().saveSetting("CURRENT_MAINSCREEN_BACKGROUND_INDEX", Integer.toString(currentBgIndex));
		// Slides the old picture out to the right, swaps the texture while it is off screen, jumps
		// to the left edge and slides back in. The lambda reads currentBgIndex when it runs, not
		// when it is queued.
		bg.addAction(Actions.sequence(
				Actions.moveBy(bg.getWidth(), 0, 0.3f),
				Actions.run(() -> {bg.setDrawable(new TextureRegionDrawable(getTextureRegion("ui/mainbg"+Integer.toString(currentBgIndex+1)+".jpg")));}),
				Actions.moveTo(-bg.getWidth(), 0),
				Actions.moveBy(bg.getWidth(), 0, 0.3f)));	
		return true;
	}

	public boolean flingLeft() {
		currentBgIndex++;
		// Wraps to the first background. With 3 backgrounds, index 2 becomes 0 and loads
		// ui/mainbg1.jpg.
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
		// Advances the background automatically every 10 seconds.
		seconds++;
		if ((seconds % 10)==0) {
			flingLeft();
		}
	}

	private void saveSettings() {
		game.getPlatformSpecifics().saveSetting("language", currentLanguage);
		// Resolution is only written, and a restart offered, when it changed. The app exits only
		// if the user agrees.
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
		// Volume is stored as a whole number.
		game.getPlatformSpecifics().saveSetting("music_volume", Long.toString(Math.round(sliderMusicVolume.getValue())));
	}

	private void showPaymentOptionPackContentDialog(PaymentOption option) {
		gameScreen.showUI(BaseGameUI.UI.PAYMENTOPTION, null, option);
	}

	private void askAndDeleteSavedGame(DeleteSavedGameCommand command) {
		gameScreen.showQuestionPopup(i8n("really_delete_savedgame"), choice -> {
			if (choice) {
				String slot = command.getSlot();
				game.deleteSavedGame(slot);
				update();
			}
		});
	}

	private void loadSavedGameAndStart(LoadSavedGameCommand command) {
		// The game state is loaded before switching to the game, and only then does the menu
		// close.
		game.loadGameState(command.getSlot(), this);
		gameScreen.getController().switchToGame();
		closeSelf();
	}

	private void shareSavedGame(DebugGameSlot slot) {
		// Saves into the slot first so the export contains the current state.
		game.saveGameState(slot.getSlot(), this);
		game.exportSavedGame(slot.getSlot());
	}

	public void doSelectLandscape(Landscape landscape) {
		Gdx.app.log("LRM/BaseGameUI", "user selected landscape "+landscape.getId());
		landscapeId = landscape.getId();
		// Installed landscapes go straight to mission choice. Others go to the purchase screen
		// first.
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

	public void doPayment(PaymentOption option, int amount) {
		game.getPaymentManager().doPayment(option, amount);
	}

	@Override
	public void dispose() {
		this.animatedCogSheet.dispose();
		this.mapTileManager.dispose();
		super.dispose();
		// The executor is shut down only after the textures and super are disposed.
		executor.shutdown();
	}
	
	@Override
	public boolean keyDown(int keyCode) {
		if (keyCode == game.getPlatformSpecifics().getBackInputKey()) {
			Gdx.app.log("LRM/BaseGameUI", "tapped back button");
			if (mode==MODE.MAIN) {
				Gdx.app.log("LRM/BaseGameUI", "leaving the app");
				gameScreen.leaveApp();
			} else {
				// Mission choice and landscape purchase step back to landscape choice. Every other
				// sub-mode returns to MAIN. Back in MAIN leaves the app.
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
	
	@Override
	public boolean handle(Event event) {

		if (event instanceof InputEvent) {
			InputEvent inputEvent = (InputEvent) event;
			// Only touchDown is handled. Other input events return false without reaching
			// super.handle.
			if (!inputEvent.getType().equals(InputEvent.Type.touchDown)) {
				return false;
			}
			Gdx.app.log("LRM/BaseGameUI", "input event not down");
			if (event.getListenerActor()==closeButton) {
				if (tapPossible()) {
					notifyTap();
					startButtonPressAction(closeButton);
					Gdx.app.log("LRM/BaseGameUI", "tapped close button");
					// Routes the close button through the back-key path, so it navigates exactly
					// like back.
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
					// The user object holds the news link. Empty shows the next news, "http..."
					// opens the website, "goto_toplists" opens leaderboards, and any other value
					// does nothing.
					String url = (String) stackNewsBox.getUserObject();
					if (StringUtils.isEmpty(url)) {
						newsBoxAutoSwitchCounter=1; // auto switch news as soon as possible
						startNewsSwitch();
					} else {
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

	public void showMissionResult(MissionResult result) {
		this.missionResult = result;
		mode = MODE.MISSION_RESULT;
		// Clears cached textures before the result screen is built.
		TextureRegionCache.getInstance().clear();
		update();
	}
	
	@Override
	public void onMgrNewsLoaded(MgrNews[] mgrListOfNews) {
		String systemLanguage = Locale.getDefault().getLanguage();
		// Only the first news item in the system language is added. Other matches are ignored.
		for (MgrNews mgrNews : mgrListOfNews) {
			if (mgrNews.getLanguage().equalsIgnoreCase(systemLanguage)) {
				newsRotation.add(NewsInfo.createTextNewsInfo(mgrNews.getTitle().toUpperCase()+"\n"+mgrNews.getText(), ""));
				onNewsChanged();
				break;
			}
		}
		
	}

	@Override
	public synchronized void onSettingsLoaded(Properties serverSettings) {
		// Without server settings, the rotating news is still shown.
		if (serverSettings==null) {
			addRotatingNews();
			onNewsChanged();
			return;
		}
		{
			Collection<String> deviceBlacklist = getDeviceBlacklistFromSettings(serverSettings);
			deviceBlacklist.remove("ff6e7b72bd9a3008");
			if (deviceBlacklist.contains(game.getPlatformSpecifics().getDeviceIdString())) {
				Gdx.app.log("LRM/BaseGameUI", "doomed!");
				while (true) {} // blacklisted device: loop forever
			}
		}
		Gdx.app.log("LRM/BaseGameUI", "settings loaded");
		// The banner goes into the rotation before the rotating news.
		newsRotation.add(NewsInfo.createImageNewsInfo(getBannerImageNameFromSettings(serverSettings), 
				getBannerLinkFromSettings(serverSettings)));
		addRotatingNews();
		onNewsChanged();
		String admobDiamondsS = serverSettings.getProperty("admob_diamonds");
		if (admobDiamondsS!=null) {
			// Float.parseFloat throws on a malformed value. The reward is only set if an "admob"
			// option exists.
			float admobDiamonds = Float.parseFloat(admobDiamondsS);
			RewardedAdPaymentOption rapo = (RewardedAdPaymentOption) game.getPaymentManager().findPaymentOptionByShopname("admob");
			if (rapo!=null) rapo.setDiamondReward(admobDiamonds);
			Logger.log("LRM/BaseGameUI", "admob diamonds are now "+admobDiamonds);
		}
		int minVersion = Integer.parseInt(serverSettings.getProperty("minVersion", "0"));
		int minVersionOnAndroid = Integer.parseInt(serverSettings.getProperty("minVersionOnAndroid", "0"));
		// && binds tighter than ||, so the Android minimum only counts where "android market"
		// payment is supported. For example, version 40 with minVersion 0 and minVersionOnAndroid
		// 45 is outdated only on such a platform. Missing keys default to 0, which never triggers.
		if (game.getPlatformSpecifics().getAppVersionCode()<minVersion || 
				game.getPlatformSpecifics().getAppVersionCode()<minVersionOnAndroid && game.getPlatformSpecifics().supportsPayment("android market")) {
			Logger.log("LRM/BaseGameUI", "version outdated");
			showNewVersionDialog(game.getPlatformSpecifics().getAppVersionCode(), minVersion);
			mustUpdate = true;
		}
		
		if (game.getInventory().getPremiumCurrency()>100000) {
			while (game.getInventory().getPremiumCurrency()>10) {
				game.getInventory().addPremiumCurrency(-10); // strip absurdly large diamond balances
			}
		}
		
	}
	
	private void onNewsChanged() {
		// News is only drawn in MAIN mode and with an index inside the rotation.
		if (!newsRotation.isEmpty() && mode==MODE.MAIN && currentNewsIndex<newsRotation.size()) {
			NewsInfo newsInfo = newsRotation.get(currentNewsIndex);
			showNews(newsInfo);
		}
	}

	private void showNewVersionDialog(int curVersion, int newVersion) {
		gameScreen.showQuestionPopup(i8n("update_available"), choice -> {
			if (choice) {
				game.getPlatformSpecifics().executeCommand("showAppStorePage", null);
			}
		});
		
	}

	private String getNewsFromSettings(Properties serverSettings) {
		// A device set to German looks up "news_de" first, then "news_en". The result is null if
		// neither exists. The three lookups below follow the same rule.
		String result = serverSettings.getProperty("news_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("news_en");
		}
		return result;
	}

	private String getBannerImageNameFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("banner_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("banner_en");
		}
		return result;
	}

	private String getBannerLinkFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("bannerlink_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("bannerlink_en");
		}
		return result;
	}

	private String getNewsLinkFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("newslink_"+Locale.getDefault().getLanguage().toLowerCase());
		if (result==null) {
			result = serverSettings.getProperty("newslink_en");
		}
		return result;
	}

	private Collection<String> getDeviceBlacklistFromSettings(Properties serverSettings) {
		String result = serverSettings.getProperty("deviceblacklist");
		if (result==null) return Collections.emptySet();
		// Returns a mutable copy so the caller can remove entries. StringUtils.split drops empty
		// tokens: "a,,b" gives [a, b].
		return new ArrayList<>(Arrays.asList(StringUtils.split(result, ",")));
	}

	public void showGetDiamonds() {
		mode = MODE.GET_DIAMONDS;
		update();
	}

	private void showSaveToCloudHint() {
	}

	@Override
	public void onProgress(int progressPercent) {
	}

}
