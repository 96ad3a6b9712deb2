package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.AchievementManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.LandscapeGenerator;
import de.elvevio.railroad.LeaderboardService;
import de.elvevio.railroad.OnProgress;
import de.elvevio.railroad.model.Achievement;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.PreparedMission;
import de.elvevio.tools.ScaledImage;
import de.elvevio.tools.ServerSettings;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MenuUI extends PopupWindowUI implements OnProgress, ServerSettings.SettingsLoadedListener {

	/**
	 * A single worker thread runs landscape generation jobs one at a time, in the order they are
	 * submitted.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

	private Set<ImageButton> optionCheckboxes = new HashSet<ImageButton>();

	private final LRMInventory inventory;

	private final LeaderboardService leaderboardService;

	private LandscapeGenerator.Settings landscapeGeneratorSettings;

	private MapTileManager mapTileManager;
	private MapFeatureManager mapFeatureManager;

	/**
	 * The generator is built with the settings current at call time. Scene2d actors are only
	 * changed via Gdx.app.postRunnable, on the render thread.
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
	 * Installing the map and counting the achievement happen on the worker thread. Only the switch
	 * to the new landscape is posted to the render thread.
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
	 * Layout positions are multiples of bs(). The landscape name "random" (any case) means a
	 * generated map, so no Landscape is looked up for it.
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

		if ("random".equalsIgnoreCase(landscapeName)) {
			ScaledImage l1 = new ScaledImage(new TextureRegionDrawable(getTextureRegion("create_map")));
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
			// Custom landscapes get a rendered preview of their map. Built-in ones use a prepared
			// texture.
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

		// Newlines are flattened so the description stays on one label line.
		Label l = new Label(getMissionDescr(mis).replace("\n"," "), labelStyle);
		l.setPosition(bs()/4, h - bs() * 2.5f);
		addActor(l);

		String picNAme = "missions/mission_" + mission + ".png";
		ScaledImage mi = new ScaledImage(new TextureRegionDrawable(getTextureRegion(picNAme)));
		mi.setSize(bs() * 2, bs()*1.25f);
		mi.setPosition(w - bs() * 2.5f, h - bs() * 2.5f);
		addActor(mi);

		final float yPos = h - bs() * 4.3f;

		final PreparedMission startMission = new PreparedMission(mission, landscapeName, 0, 0,0);

		// The start-year slider only appears when the mission sets a minimum year. Its lower bound
		// moves forward to the first year with rolling stock in the inventory. For example, a
		// minimum of 1850 with stock only from 1853 gives a lower bound of 1853.
		if(mis.getStartYearMin()>0) {
			int safeStartYear = mis.getStartYearMin();
			while(!game.getInventory().hasRollingStockForYear(safeStartYear)) {
				safeStartYear++;
			}

			// select start year
			final Label yearLabel = new Label(i8n("start_year")+" "+Integer.toString(safeStartYear), labelStyle);
			yearLabel.setSize(w, bs());
			yearLabel.setAlignment(Align.left);
			yearLabel.setPosition(bs() * 9, bs() * 2.3f);
			addActor(yearLabel);

			// The slider moves in 5-year steps from that lower bound up to the mission's maximum
			// year.
			final Slider slider = new Slider(safeStartYear, mis.getStartYearMax(), 5f, false, sliderStyle);
			slider.setSize(bs() * 4.5f, bs());
			slider.setPosition(bs() * 9, yearLabel.getY() - bs() * 0.5f);
			slider.setValue(safeStartYear);
			addActor(slider);

			// Returning false leaves the event unhandled for other listeners. The custom start
			// year is set only after the slider changes.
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

		// Each option button carries its PreparedMission as user object. Clearing drops buttons
		// left over from an earlier build of this panel.
		optionCheckboxes.clear();
		float startX_Boxes = bs() / 2;

		final PreparedMission headStartOption = new PreparedMission(mission, landscapeName, 2, 5000,0);
		// An option is shown only when premium currency covers its diamond cost.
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
		// Scores are keyed by landscape and mission, for example "alps" and "m1" give "alps_m1".
		// The list is added whenever the result arrives.
		leaderboardService.getMyAndTopScores(inventory.getUniqueUserId(), landscapeName+"_"+mission, result -> {
                Table innerTable = new Table();
                ScrollPane pane = new ScrollPane(innerTable);
                pane.setSize(bs() * 8, getHeight() - bs() * 6);
                pane.setPosition(bs() / 2, leaderboardY);
                // Only vertical scrolling is allowed.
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
		// This is the same PreparedMission the slider updates, so a click sees the latest chosen
		// year.
		startButton.setUserObject(startMission);
		startButton.addListener(listener);
		startButton.addListener(newTooltip("tooltip_start_mission", listener, startButton));
		addActor(startButton);

		closeButton = newCloseImageButton();
		closeButton.setPosition(0, h - bs());
		closeButton.addListener(this);
		addActor(closeButton);

	}

}
