/*
 * Shows a popup for one village, industry or station hex: a VillageRenderer draws the site, and
 * actors on top list waiting passengers and production, offer building or extending a station, and
 * let the player assemble a cargo train from waiting cargo. Each constructor resolves landmark,
 * villageStation and location, fills availableCargo from the game, and then calls update(), which
 * adds actors built from the current state. Most button branches in handle() change that state and
 * call update() again. The train being assembled lives in newTrain; tapping cargo in the rendered
 * scene adds a wagon loaded from that pack, and unloading wagons returns their load to
 * availableCargo. Scheduling registers this popup as the station-selection listener, and
 * onStationSelected starts the train from a runnable posted to the render thread.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.BaseCommand;
import de.elvevio.railroad.model.BuyIndustrySharesCommand;
import de.elvevio.railroad.model.CargoLoad;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Load;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.PassengerPack;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Storage;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.tools.GUITools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class VillageUI extends PopupWindowUI implements
		SelectedStationListener {

	/**
	 * Threshold for reloadTimer in actOncePerSecond. Because the test is strictly greater, a value
	 * of 1 makes the reload run on every second call: the timer goes 1, 2 (reload, reset to 0), 1,
	 * 2 (reload).
	 */
	private static final int RELOAD_SECONDS = 1;

	private static final boolean USE_INDUSTRY_SHARES = false;

	/**
	 * Input processor that was installed on Gdx.input when the constructor finished; dispose()
	 * puts it back.
	 */
	private final InputProcessor inputProcessor;
	/**
	 * The GameScreen, held as its controller type. scheduleTrain registers this popup on it as the
	 * station-selection listener, and onStationSelected clears that registration again.
	 */
	private GameScreenController controller;

	/**
	 * Village, industry or other landmark on the shown hex. The station constructor can leave it
	 * null when findLandmarkAt finds nothing, which caption(), update() and updatePassengerTable
	 * check for.
	 */
	private Landmark landmark = null;
	/**
	 * Station on the shown hex. The village and industry paths keep it null when there is none or
	 * when the station there is a junction. update() picks the build layout or the train-assembly
	 * layout from this value.
	 */
	private Station villageStation;

	private ImageTextButton ibBuildStation;
	private ImageTextButton ibUpgradeStation;
	private ImageTextButton ibScheduleTrain;
	private ImageButton ibBuyRollingStock;
	private ImageTextButton ibNewPassengerTrain, ibNewCargoTrain;
	private ImageButton ibPrevious, ibNext, ibRemoveTrain, ibRemoveWagon,
			ibDoubleTraction;

	/**
	 * Alpha from 0 to 255 of a dark overlay passed to the renderer. switchToStation sets it to 255
	 * and each draw() lowers it by 20 until it drops to 0, so a switch fades in over 13 frames:
	 * 255, 235, ..., 35, 15, then 0.
	 */
	private int blackAlpha255;

	private TiledDrawable drawableTracks;

	private VillageRenderer rendererVillage;

	/**
	 * Inner table of the passenger list. updatePassengers creates it and updatePassengerTable
	 * refills it; the refill does nothing while it is still null.
	 */
	private Table scrollTable;

	private ScrollPane scrollerPassengers;

	/**
	 * Sum of the waiting passenger amounts, set on each run of updatePassengerTable.
	 */
	private int totalPassengers;

	private float lastScrollY = 0;
	/**
	 * Cargo packs waiting at the landmark, edited locally by this popup. Loading a wagon lowers a
	 * pack's amount, unloading adds amounts back, and gatherAvailableCargo replaces the whole list
	 * from the game.
	 */
	private List<CargoPack> availableCargo;

	/**
	 * Train being assembled at this station. update() creates an empty one whenever this is null,
	 * so after removal or departure a fresh train with the next train number is ready.
	 */
	private Train newTrain;

	/**
	 * Hex coordinate of the shown site; station lookups, cargo gathering and building all use it.
	 */
	private HexagonCoord location;
	/**
	 * Number of actOncePerSecond calls since the last reload.
	 */
	private int reloadTimer = 0;

	/**
	 * Industry constructor. prepareForIndustry sets landmark and location first, because the
	 * renderer is created with the tile and feature type at this.landmark's coordinates. newTrain
	 * is still null when it is handed to the renderer here; update() then creates it.
	 */
	public VillageUI(GameScreen gameScreen, BaseGameUI.UIIntent intent, Industry landmark, Object object) {
		super(gameScreen);
		initUI(gameScreen);
		prepareForIndustry(landmark);
		rendererVillage = new VillageRenderer(game, gameScreen.getFontManager(), game, game.getLandscape().getTileType(this.landmark.getX(), this.landmark.getY()), game.getLandscape().getFeatureType(this.landmark.getX(), this.landmark.getY()));
		rendererVillage.updateNewTrain(newTrain);
		rendererVillage.setBs(bs());
		update();
		fadeIn();
		inputProcessor = Gdx.input.getInputProcessor();
	}

	/**
	 * Station constructor. location comes from the station itself and the landmark is looked up
	 * afterwards, so the renderer uses the station's tile. villageStation is assigned directly,
	 * without the junction test that the village and industry paths apply. With
	 * CREATE_CARGO_TRAIN_WITH_LOCO the supplied object must be a Locomotive, which starts a cargo
	 * train before update() lays it out.
	 */
	public VillageUI(GameScreen gameScreen, BaseGameUI.UIIntent intent, Station station, Object object) {
		super(gameScreen);
		initUI(gameScreen);
		this.location = station.getCoord();
		rendererVillage = new VillageRenderer(game, gameScreen.getFontManager(), game, game.getLandscape().getTileType(location.getX(), location.getY()), game.getLandscape().getFeatureType(location.getX(), location.getY()));
		rendererVillage.updateNewTrain(newTrain);
		rendererVillage.setBs(bs());
		villageStation = station;
		landmark = game.getLandscape().findLandmarkAt(location.getX(),
				location.getY());
		availableCargo = new ArrayList<CargoPack>();
		gatherAvailableCargo();
		if (intent == BaseGameUI.UIIntent.CREATE_CARGO_TRAIN_WITH_LOCO) {
			newTrain = new Train(Integer.toString(game.calcNextTrainNumber()));
			newTrain.setCargo(true);
			newTrain.addLocomotive((Locomotive) object);
		}
		update();
		fadeIn();
		inputProcessor = Gdx.input.getInputProcessor();
	}

	/**
	 * Village constructor. The cargo train for CREATE_CARGO_TRAIN_WITH_LOCO is made before the
	 * renderer exists, so the first updateNewTrain call already sees it. CREATE_CARGO_TRAIN
	 * instead runs createCargoTrain, which picks the first available locomotive.
	 */
	public VillageUI(GameScreen gameScreen, BaseGameUI.UIIntent intent, Village landmark, Object object) {
		super(gameScreen);
		initUI(gameScreen);
		prepareForVillage(landmark);

		if (intent == BaseGameUI.UIIntent.CREATE_CARGO_TRAIN_WITH_LOCO) {
			newTrain = new Train(Integer.toString(game.calcNextTrainNumber()));
			newTrain.setCargo(true);
			newTrain.addLocomotive((Locomotive) object);
		}
		rendererVillage = new VillageRenderer(game, gameScreen.getFontManager(), game, game.getLandscape().getTileType(landmark.getX(), landmark.getY()), game.getLandscape().getFeatureType(landmark.getX(), landmark.getY()));
		rendererVillage.updateNewTrain(newTrain);
		rendererVillage.setBs(bs());
		update();
		fadeIn();
		inputProcessor = Gdx.input.getInputProcessor();
		// createCargoTrain calls newTrain.clear(), so it depends on the preceding update() having
		// created newTrain.
		if (intent == BaseGameUI.UIIntent.CREATE_CARGO_TRAIN) {
			createCargoTrain();
		}
	}

	/**
	 * Creates the buttons that handle() identifies by reference. They are made once per popup and
	 * added again by each update() layout, which is why updateForWithStation checks the existing
	 * listeners before attaching this popup to ibNewCargoTrain and ibBuyRollingStock.
	 */
	private void initUI(GameScreen gameScreen) {
		controller = gameScreen;

		drawableTracks = new TiledDrawable(getTextureRegion("ui/tracks_side.png"));

		ibNewPassengerTrain =
                newWideImageTextButton(
						i8n("passenger_train"),
						"ui/icon_new_passenger_train.png");

		ibNewCargoTrain = newWideImageTextButton(
				i8n("cargo_train"),
				"ui/icon_new_cargo_train.png");

		ibBuyRollingStock = newImageButton("ui/icon_railyard.png");
		ibScheduleTrain = newWideImageTextButton(
				i8n("start"),
				"ui/icon_next.png");

		ibRemoveTrain = newImageButton("ui/icon_remove_train.png");
		ibRemoveWagon = newImageButton("ui/icon_undo.png");

		ibDoubleTraction = newImageButton("ui/research_double_traction.png");
	}

	/**
	 * Public so switchToStation can retarget the popup to another village. It resets landmark,
	 * location, station and cargo but leaves newTrain as it is.
	 */
	public void prepareForVillage(Village landmark) {
		this.landmark = landmark;
		location = landmark.getHexagonCoord();
		villageStation = game.getRailNetwork().findStationAt(location.getX(),
				location.getY());
		// A junction on the hex counts as no station, so the popup shows the build layout instead.
		if (villageStation != null && villageStation.isJunction()) {
			villageStation = null;
		}
		availableCargo = new ArrayList<CargoPack>();
		gatherAvailableCargo();
	}

	/**
	 * Same steps as prepareForVillage for an industry. Only the industry constructor calls it.
	 */
	private void prepareForIndustry(Industry landmark) {
		this.landmark = landmark;
		location = landmark.getHexagonCoord();
		villageStation = game.getRailNetwork().findStationAt(location.getX(),
				location.getY());
		if (villageStation != null && villageStation.isJunction()) {
			villageStation = null;
		}
		availableCargo = new ArrayList<CargoPack>();
		gatherAvailableCargo();
	}

	/**
	 * Rebuilds availableCargo from game.getAvailableCargoAt for whatever landmark findLandmarkAt
	 * reports at location, which need not be the landmark field. Each pack is stored as the result
	 * of copy(), and later local loading and unloading act on those results. When no landmark is
	 * found, the list stays empty.
	 */
	private void gatherAvailableCargo() {
		availableCargo.clear();
		Landmark landmark = game.getLandscape().findLandmarkAt(
				location.getX(), location.getY());
		if (landmark != null) {
			for (CargoPack pack : game.getAvailableCargoAt(landmark)) {
				availableCargo.add(pack.copy());
			}
		}
	}

	/**
	 * On every second call this refreshes the passenger list. Cargo is regathered and pushed to
	 * the renderer only when newTrain lacks a locomotive or is not a cargo train. While a cargo
	 * train with a locomotive is being assembled, the list is left alone and keeps the amounts
	 * already reduced by loaded wagons.
	 */
	@Override
	protected void actOncePerSecond() {
		super.actOncePerSecond();
		reloadTimer++;
		if (reloadTimer > RELOAD_SECONDS) {
			reloadTimer = 0;
			updatePassengerTable();
			if (!newTrain.hasLocomotive() || !newTrain.isCargo()) {
				gatherAvailableCargo();
				rendererVillage.updateAvailableCargo(availableCargo);
				// The cargo-train button stays enabled only while some pack has a positive amount.
				if (ibNewCargoTrain != null) {
					ibNewCargoTrain.setDisabled(!hasCargoAvailable());
				}
			}
		}
	}

	/**
	 * Called every frame. It lowers the fade overlay and hands the renderer the current landmark,
	 * station and train. It then links the popup gesture detector's scroll limit and offset with
	 * the renderer and renders the scene from y 0 up to getHeight() - bs(). Finally it draws the
	 * actors on top. Any exception is logged and the rest of that frame's drawing is skipped.
	 */
	@Override
	public void draw() {
		if (blackAlpha255 > 20) {
			blackAlpha255 -= 20;
		} else {
			blackAlpha255 = 0;
		}
		try {
			rendererVillage.updateVillageAndStation(landmark, villageStation);
			rendererVillage.updateNewTrain(newTrain);
			((GameScreen)gameScreen).getPopupGestureDetector().setMaxY(rendererVillage.calcMaxY());
			rendererVillage.setyOffset(((GameScreen)gameScreen).getPopupGestureDetector().getyOffset());
			rendererVillage.render(0, 0, Math.round(getWidth()),
                    Math.round(getHeight() - bs()),
					blackAlpha255);
		// super.draw() is inside the try, so the actors are also skipped when rendering throws.
		super.draw();
		}catch(Exception e){
			Gdx.app.log("LRM/BaseGameUI", "exception during VillageUI.draw", e);
		}
	}

	/**
	 * Adds the actors for the current state. These are the optional previous/next arrows,
	 * population and happiness for villages, then either the build-station layout or the station
	 * and train layout, and finally the production rows. handle() calls it after most state
	 * changes. It also replaces a null newTrain with a new empty Train.
	 */
	protected void update() {
		super.update(this.caption(), false, true);
		hideBg();

		// The arrows appear only when the game has more than one village and a landmark is shown.
		// switchToStation still ignores them unless at least two villages have a station.
		if (game != null && game.getVillages() != null
				&& game.getVillages().size() > 1 && landmark != null) {

			ibPrevious = newImageButton("ui/button_left.png", null, new ImageButton.ImageButtonStyle());
			ibPrevious.setWidth(bs());
			ibPrevious.setHeight(bs());
			// The left arrow starts at the centre minus 4 bs() and the right one at the centre
			// plus 3 bs(). Both are bs() wide, so the gap between them is 6 bs().
			ibPrevious.setPosition(
					getWidth() / 2 - bs() * 3 - bs(),
					getHeight() - bs() * 2);
			ibPrevious.addListener(this);
			addActor(ibPrevious);

			ibNext = newImageButton("ui/button_right.png", null, new ImageButton.ImageButtonStyle());
			ibNext.setWidth(bs());
			ibNext.setHeight(bs());
			ibNext.setPosition(getWidth() / 2 + bs() * 3,
					getHeight() - bs() * 2);
			ibNext.addListener(this);
			addActor(ibNext);
		}

		if (newTrain == null) {
			newTrain = new Train(Integer.toString(game.calcNextTrainNumber()));
		}

		rendererVillage.resize((int) getWidth(), (int) getHeight());
		rendererVillage.updateAvailableCargo(availableCargo);

		// Bottom background strip, 1.5 bs() tall. It is added before the bottom controls, and
		// scene2d draws children in the order they were added, so those controls appear above it.
		Image oebg = new Image(getTextureRegion("ui/bg_top.png"));
		oebg.setSize(getWidth(), bs()*1.5f);
		oebg.setPosition(0, 0);
		addActor(oebg);

		// population (if no train present)
		if (!newTrain.hasLocomotive()) {
			// Population is shown only while newTrain has no locomotive; otherwise the weight
			// label takes the same right-aligned spot at height bs().
			if (landmark != null && landmark instanceof Industry) {
			}
			if (landmark != null && landmark instanceof Village) {
				Village village = (Village) landmark;
				// §p becomes the current population and §g the yearly growth as a rounded percent;
				// for example, a growth of 0.034 gives Math.round(3.4) = 3.
				String pop = i8n("population")
						.replace("§p",
								Integer.toString(village.getCurrentPopulation()))
						.replace(
								"§g",
								Integer.toString(Math.round(village
										.getGrowthPerYear(game
												.calcDailyGrowth()) * 100)));
				Label labPop = new Label(pop, labelStyle);
				labPop.setAlignment(Align.right);
				labPop.setPosition(getWidth()-margin - labPop.getWidth(), bs()*1f);
				addActor(labPop);
            }
		}

		// happiness
		if (landmark != null && landmark instanceof Village) {
			Village village = (Village)landmark;
			Image ivHappiness = new Image();
			ivHappiness
					.setDrawable(new TextureRegionDrawable(
							getTextureRegion("ui/happiness_" + game.happinessString(village.getHappiness()) + ".png")));
			ivHappiness.setSize(bs() / 3, bs() / 3);
			ivHappiness.setPosition(getWidth() / 2,
					bs() * 1.1f);
			addActor(ivHappiness);
			ivHappiness.addListener(newTooltip("tooltip_happiness", null, ivHappiness));
			// Happiness Value
			Label lblHappiness = new Label(
					Integer.toString(village.getHappiness()), labelStyle);
			lblHappiness.setSize(getWidth() / 2, bs() / 2);
			lblHappiness.setAlignment(Align.left);
			lblHappiness.setPosition(
					ivHappiness.getRight() + bs() / 10,
					bs());
			addActor(lblHappiness);
			lblHappiness.addListener(newTooltip("tooltip_happiness", null, lblHappiness));
		}

		// No usable station: offer building one. With a station: show the train and station
		// controls.
		if (villageStation == null) {
			updateIfNoStation();
		} else {
			updateForWithStation();
		}

		if (landmark != null && landmark.getProductions().size() > 0) {
			updateProduction();
		}
	}

	/**
	 * Shows the player's shares of this landmark out of 100 (for example "12/100"), a buy button
	 * and the profit per share. The button is disabled when cash is below the share price.
	 */
	private void updateIndustryShares() {

		Image ivShares = new Image();
		TextureRegion img = getTextureRegion("ui/icon_shares.png");
		ivShares.setDrawable(new TextureRegionDrawable(img));
		ivShares.setSize(bs(), bs());
		ivShares.setPosition(margin, margin);
		addActor(ivShares);

		int shares = game.getPlayer().getIndustryShares(landmark.getId());
		Label lblShares = new Label("" + shares + "/100", labelStyle);
		lblShares.layout();
		lblShares.setPosition(ivShares.getRight(),
				ivShares.getTop() - lblShares.getHeight());
		addActor(lblShares);

		int sharePrice = game.calcSharePrice(landmark.getId());
		// buy shares
		TextButton tbBuyShares = new TextButton(i8n("buy_for") + " "
				+ sharePrice, buttonStyle);
		tbBuyShares.setPosition(lblShares.getRight() + margin, lblShares.getY());
		tbBuyShares.addListener(this);
		tbBuyShares.setDisabled(game.getPlayer().getCash() < sharePrice);
		// The command rides on the button as its user object. handle() executes any BaseCommand
		// before it checks button identities, and calls update() when the command reports success.
		tbBuyShares.setUserObject(new BuyIndustrySharesCommand(landmark
				.getId(), sharePrice, 1));
		addActor(tbBuyShares);

		Label lblProfitPerSharePercent = new Label(
				i8n("profit_per_cargo_and_share")
						.replace(
								"§p",
								String.format(Locale.getDefault(),
										"%.1f",
										game.getSimulation()
												.getCargoGenerator()
												.calcProfitPerShare(
														landmark.getId()))),
				labelStyle);
		lblProfitPerSharePercent.setPosition(ivShares.getRight(), ivShares.getY());
		addActor(lblProfitPerSharePercent);
	}

	/**
	 * Builds one row per Production: the product icon, a label, then the material icon. Icon file
	 * names are built from each enum constant's name(). The box is 4.5 bs() wide at height 2.6
	 * bs(), and it is added only if at least one row was made.
	 */
	private void updateProduction() {
		Table table = new Table();
		table.setBackground(drawableAlphaBorderBackground);
		table.setSize( bs() * 4.5f, bs());
		table.setPosition( margin , bs() * 2.6f);
		boolean needsPrint = false;
		for (Production p : landmark.getProductions()) {
			Image ivIcon = new Image();
			TextureRegion img = getTextureRegion("goods/goods_" + p.product.name() + ".png");
			ivIcon.setDrawable(new TextureRegionDrawable(img));
			ivIcon.setScaling(Scaling.fillY);
			table.add(ivIcon).size(bs() / 2, bs() / 2);

			Label lab = new Label(i8n("production"), labelStyle);
			table.add(lab);

			Image ivIcon2 = new Image();
			TextureRegion img2 = getTextureRegion("goods/goods_" + p.material.name() + ".png");
			ivIcon2.setDrawable(new TextureRegionDrawable(img2));
			ivIcon2.setScaling(Scaling.fillY);
			table.add(ivIcon2).size(bs() / 2, bs() / 2).row();
			needsPrint = true;
		}
		if (needsPrint) {
			addActor(table);
		}
	}

	/**
	 * Two layouts, chosen by whether newTrain has a locomotive. With one, it shows buttons to
	 * remove the train, double the locomotive and remove the last wagon, plus the weight label and
	 * the start button. Without one, it shows the new cargo train, rolling stock and passenger
	 * train buttons, laid out leftwards from the right edge, plus the station size or upgrade.
	 * Villages also get the passenger list and, when it applies, the suburb hint.
	 */
	private void updateForWithStation() {

		if (landmark instanceof Village) {
			updatePassengers();
		}

		boolean difficultTerrain = false;
		if (newTrain != null && newTrain.hasLocomotive()) {

			ibRemoveTrain.setPosition(margin, 0);
			addActor(ibRemoveTrain);
			ibRemoveTrain.addListener(this);
			ibRemoveTrain.addListener(newTooltip("tooltip_remove_train", this, ibRemoveTrain));

			// Running x position of the left-hand buttons; each added button moves it right by its
			// width plus two margins.
			float right = ibRemoveTrain.getRight() + margin * 2;

			// check if double traction should be allowed
			boolean doubleTraction = game.getSimulation().hasScience(
					"double_traction")
					&& newTrain.getLocomotives().size() == 1;
			if (doubleTraction) {
				// The button shows only when a spare copy exists: the inventory count minus
				// countVehiclesCurrentlyInUse must be positive. For example, 2 owned and 1 in use
				// leaves 1.
				int currentUsed = game.countVehiclesCurrentlyInUse(newTrain.getLocomotives().get(0), newTrain);
				if (game.getInventory()
						.findVehicle(newTrain.getLocomotives().get(0).getId())
						.getCount() - currentUsed > 0) {
					ibDoubleTraction.setPosition(right, 0);
					ibDoubleTraction.addListener(this);
					ibDoubleTraction.addListener(newTooltip("tooltip_double_traction", this, ibDoubleTraction));
					addActor(ibDoubleTraction);
					right = right + ibDoubleTraction.getWidth() + margin * 2;
				}
			}

			if (newTrain.hasWagons()) {

				ibRemoveWagon.setPosition(right, 0);
				addActor(ibRemoveWagon);
				ibRemoveWagon.addListener(this);
				ibRemoveWagon.addListener(newTooltip("tooltip_remove_wagon", this, ibRemoveWagon));
			}

		} else {

			ibNewCargoTrain.setPosition(getWidth() - margin - ibNewCargoTrain.getWidth(), 0);
			// These two buttons survive across update() calls. The identity check (contains with
			// true) keeps this popup and its tooltip from being attached again on every layout.
			if (!ibNewCargoTrain.getListeners().contains(this, true)) {
				ibNewCargoTrain.addListener(this);
				ibNewCargoTrain.addListener(newTooltip("tooltip_new_cargo_train", this, ibNewCargoTrain));
			}
			ibNewCargoTrain.setDisabled(!hasCargoAvailable());
			addActor(ibNewCargoTrain);

			ibBuyRollingStock.setPosition(ibNewCargoTrain.getX() - margin * 2 - ibBuyRollingStock.getWidth(), 0);
			if (!ibBuyRollingStock.getListeners().contains(this, true)) {
				ibBuyRollingStock.addListener(this);
				ibBuyRollingStock.addListener(newTooltip("tooltip_buy_rolling_stock", this, ibBuyRollingStock));
			}
			addActor(ibBuyRollingStock);

			// The passenger button is offered only at a non-goods station. A landscape passenger
			// factor of exactly 0 puts a red label in its place.
			if (villageStation != null && !villageStation.isGoodsStation()) {
				float factor = game.getLandscape().getPassengerFactor();
				if (factor == 0) {
					Label labPassenger = new Label(
							i8n("no_passenger_traffic"), labelStyleRed);
					labPassenger.setPosition(ibBuyRollingStock.getX() - margin * 2 - ibNewPassengerTrain.getWidth(), 0);
					addActor(labPassenger);
				} else {
					ibNewPassengerTrain.setPosition(ibBuyRollingStock.getX() - margin * 2 - ibNewPassengerTrain.getWidth(), 0);
					ibNewPassengerTrain.addListener(this);
					ibNewPassengerTrain.addListener(newTooltip("tooltip_new_passenger_train", this, ibNewPassengerTrain));

					addActor(ibNewPassengerTrain);
				}
			}
		}
		if (newTrain.hasLocomotive()) {

			// total weight (difficulty)
			int maxWeight = game.calcMaxPullLoad(newTrain);
			// The label reads the weight text, then total/maximum pull load, then "/$" and the
			// cargo value when that value is positive.
			String effectiveText = i8n("weight") + " "
					+ newTrain.getTotalWeight() + "/" + maxWeight;

			int worth = newTrain.calcTotalCargoValue();
			if (worth > 0) {
				effectiveText = effectiveText + "/$" + worth;
			}
			// For example, a weight of 450 with a maximum of 500 gives 90, which turns the label
			// red.
			float fullPercent = 100 * newTrain.getTotalWeight()
					/ (float) maxWeight;
			if (fullPercent >= 90) {
				difficultTerrain = true;
			}
			Label labWeight = new Label(effectiveText, difficultTerrain
					? labelStyleRed
					: labelStyle);
			labWeight.setPosition(getWidth() - margin - labWeight.getWidth(), bs());
			labWeight.setAlignment(Align.right);
			addActor(labWeight);

			ibScheduleTrain.setPosition(getWidth() - ibScheduleTrain.getWidth() - margin, 0);
			// Starting needs a locomotive and at least one wagon; otherwise the button is shown
			// disabled.
			if (isCargoTrainValid()) {
				ibScheduleTrain.addListener(this);
				ibScheduleTrain.addListener(newTooltip("tooltip_schedule_train", this, ibScheduleTrain));
				ibScheduleTrain.setDisabled(false);
			} else {
				ibScheduleTrain.setDisabled(true);
			}
			addActor(ibScheduleTrain);
		} else {
			if (landmark instanceof Village) {
				// station size
				Label labStationSize = new Label(i8n("station_size")
						+ " " + villageStation.getSize(), labelStyle);
				labStationSize.setPosition(margin, bs());
				addActor(labStationSize);
				// upgrade station
				if (villageStation.getSize() < 3 && game.getPlayer() != null) {

					int cost = game.getStationBuildingCost(villageStation.getSize() + 1);
					ibUpgradeStation = newWideImageTextButton(
							i8n("extend") + "($" + GUITools.formatPrice(cost) + ")",
                            "hexascape/station_" + Integer.toString(villageStation.getSize() + 1) + ".png");
                    ibUpgradeStation.setPosition(margin , 0);
					ibUpgradeStation.addListener(this);
					ibUpgradeStation.addListener(newTooltip("tooltip_upgrade_station", this, ibUpgradeStation));
					ibUpgradeStation.setDisabled(game.getPlayer().getCash() < cost);
					addActor(ibUpgradeStation);
				}
			} else if (landmark instanceof Industry || landmark instanceof Storage) {
				Label labSize = new Label(i8n("goodsstation"),
						labelStyle);
                labSize.setPosition(margin, bs() );
				addActor(labSize);
			}
		}

		Landscape landscape = game.getLandscape();
		if (landmark != null && landscape != null && landmark instanceof Village) {
			Village v = (Village) landmark;
			// The suburb hint appears only for villages with calcSizeIndex above 2 that have at
			// least one free hex around them. It shows the residents needed for the next suburb,
			// computed from the number of existing suburbs.
			if (v.calcSizeIndex() > 2) {
				int existingSuburbs = landscape.findSuburbsOfVillage(v)
						.size();
				Set<HexagonCoord> available = landscape
						.findAvailableHexagonsForSuburbAround(
                                landmark.getX(),
                                landmark.getY());

				if (available.size() > 0) {
					Label datSuburb = new Label(
							i8n("new_suburb")
									+ ":\n"
									+ Integer.toString(Village
											.calcPopulationForSuburb(existingSuburbs))
									+ " " + i8n("residents"), labelStyle);
					Table table = new Table();
					table.setSize(bs() *4.5f, bs());
					table.setBackground(drawableAlphaBorderBackground);
					table.add(datSuburb);
                    table.setPosition(margin, bs() *1.5f);
					addActor(table);
				}
			}
		}
	}

	/**
	 * Layout for a hex without a usable station. It shows a hint, the neighbouring cargo stores
	 * for an industry, and the build button priced at the station cost for size 1 or at the
	 * goods-station cost.
	 */
	private void updateIfNoStation() {

		Label labHint = new Label(i8n("no_station_here_hint"),
				labelStyle);
		labHint.setAlignment(Align.right);
		labHint.setSize(getWidth() * 2 / 3, bs());
		labHint.setWrap(true);
		labHint.setPosition(margin, 0);
		addActor(labHint);

		String gfx = "hexascape/station_1.png";

		// Goods stations at an industry cost a fixed GOODSSTATION_COST. handle() uses the same value
		// when building.
		int cost = game.getStationBuildingCost(1);
		if (landmark instanceof Industry) {
			gfx = "hexascape/station_cargo.png";
			List<Landmark> connectedLandmarks = new ArrayList<Landmark>();
			// For an industry, the adjacent hex in each Rail.Direction is checked for a
			// non-junction station. The landmarks at those stations are listed as cargo stores.
			for (Rail.Direction dir : Rail.Direction.values()) {
				Station otherStation = game.getRailNetwork().findStationAt(Rail.distX(landmark.getX(), dir),
						Rail.distY(landmark.getX(),
								landmark.getY(), dir));
				if (otherStation != null && !otherStation.isJunction()) {
					connectedLandmarks.add(game.getLandscape()
							.findLandmarkAt(otherStation.getCoord().getX(),
									otherStation.getCoord().getY()));
				}
			}
			if (connectedLandmarks.isEmpty()) {
				Label labNoConveyor = new Label(
						i8n("no_cargo_store"),
						labelStyleRed);
				labNoConveyor.setPosition(margin,getHeight() - bs()*5);
				addActor(labNoConveyor);
			} else {
				// When at least one neighbour is found, the layout also marks the landmark as
				// connected in the model.
				landmark.setConnected(true);
				String connectedNames = "";
				for (Landmark connLandm : connectedLandmarks) {
					if (!connectedNames.isEmpty()) {
						connectedNames = connectedNames + ", ";
					}
					// Neighbour ids are joined with ", ", for example "A, B".
					connectedNames = connectedNames + connLandm.getId();
				}
				Label labViaConveyor = new Label(
						i8n("cargo_store")
								+ " "
								+ connectedNames, labelStyle);
				labViaConveyor.setPosition(margin,getHeight() - bs()*5);
				addActor(labViaConveyor);
			}
			cost = TheGame.GOODSSTATION_COST;
		}
		ibBuildStation = newWideImageTextButton(
				i8n("build_for").replace("§p",
						"" + cost), gfx);
		ibBuildStation.setPosition(getWidth() - margin - bs()*4, 0);
		// show build button
		if (game.canBuildGoodsStationHere(location.getX(),
				location.getY())
				|| game.canBuildStationHere(location.getX(),
				location.getY())
				|| game.getPlayer().getCash() < cost) {
			ibBuildStation.addListener(this);
			ibBuildStation.addListener(newTooltip("tooltip_build_station", this, ibBuildStation));
			addTutorialEmphActionIf(ibBuildStation,
					TheGame.TutorialEmphasis.BUILD_STATION_BUTTON,
					false);
		} else {
			ibBuildStation.setDisabled(true);
		}
		addActor(ibBuildStation);
	}

	/**
	 * Title of the popup: the landmark id, else the station id, else an empty string.
	 */
	private String caption() {
		if (landmark != null) {
			return landmark.getId();
		} else if (villageStation != null) {
			return villageStation.getId();
		} else {
			return "";
		}
	}

	/**
	 * Sums every pack amount. An empty list or one whose amounts are all 0 gives false, which
	 * disables the cargo-train button.
	 */
	private boolean hasCargoAvailable() {
		int total = 0;
		for (CargoPack cp : availableCargo) {
			total += cp.getAmount();
		}
		if (total > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Wraps the passenger table in a vertical-only ScrollPane inside a box 4.5 bs() wide and
	 * getEffHeight() - 5 bs() tall, placed 4 bs() above the bottom.
	 */
	private void updatePassengers() {

		Table table = new Table();
		table.setBackground(drawableAlphaBorderBackground);

		scrollTable = new Table();
		updatePassengerTable();

		scrollerPassengers = new ScrollPane(scrollTable);

		scrollTable.align(Align.topLeft);
		table.setSize(bs() * 4.5f, getEffHeight() - bs() * 5);
		table.setPosition(margin, bs() * 4f);

		scrollerPassengers.setScrollingDisabled(true, false);
		scrollerPassengers.setSmoothScrolling(false);

		table.add(scrollerPassengers).width(bs()*4f).align(Align.topLeft).row();
		addActor(table);
		// layout() first gives the pane its content size; setScrollY(0) then shows the top of the
		// list.
		scrollerPassengers.layout();
		scrollerPassengers.setScrollY(0);

	}

	/**
	 * Refills the list with a header and one row per aggregated passenger pack, formatted as
	 * "x<amount> <destination> $ <ticket price>". It is called from updatePassengers and from
	 * actOncePerSecond. The header is hidden when no passengers wait.
	 */
	public void updatePassengerTable() {
		if (scrollTable != null && landmark != null) {
			scrollTable.clear();

			Label lblPassengers = new Label(
					i8n("passengers"), labelStyle);
			lblPassengers.setSize(bs() * 4f, bs());
			scaleLabelFont(lblPassengers, 1.5f);
			lblPassengers.setAlignment(Align.left);
			scrollTable.add(lblPassengers).fill().left().row();

			totalPassengers = 0;
			for (PassengerPack pp : landmark
					.getAggregatedWaitingPassengers()) {
				Label labPack = new Label("x" + pp.getAmount() + " "
						+ pp.getDestinationStationId() + " $ "
						+ pp.calcTotalTicketPrice(), labelStyle);
				labPack.setAlignment(Align.left);
				scrollTable.add(labPack).expandX().left().row();
				totalPassengers = totalPassengers + pp.getAmount();
			}
			// Ten blank rows extend the scrollable height below the last entry.
			for( int i = 0 ; i< 10 ; i++) {
				Label labPack = new Label(" "  , labelStyle);
				scrollTable.add(labPack).row();
			}
			scrollTable.setWidth(bs()*4f);
			// The renderer gets the number of passenger groups as (total + 4) / 10 in integer
			// division: 5 gives 0, 6 gives 1, 15 gives 1 and 16 gives 2.
			rendererVillage.setWaitingPassengerGroupCount((totalPassengers + 4) / 10);
			lblPassengers.setVisible(totalPassengers > 0);
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
	}

	private boolean isCargoTrainValid() {
		return newTrain != null && newTrain.hasLocomotive()
				&& newTrain.hasWagons();
	}

	/**
	 * Only touchUp InputEvents act here; other input types return false so scene2d keeps
	 * dispatching them. Command user objects are handled before any button identity is compared.
	 * Each branch that returns true consumes the tap.
	 */
	@Override
	public boolean handle(Event event) {
		if (super.handle(event)) {
			return true;
		}
		if ((event instanceof InputEvent) && (!((InputEvent) event).getType().equals(InputEvent.Type.touchUp))) {
			return false;
		}

		// A tap is ignored unless tapPossible() allows it; notifyTap() then records it.
		if (!tapPossible()) {
			return false;
		};
		notifyTap();

		if (event.getListenerActor().getUserObject() != null
				&& event.getListenerActor().getUserObject() instanceof BaseCommand) {
			BaseCommand cmd = (BaseCommand) event.getListenerActor()
					.getUserObject();
			if (cmd.execute(game)) {
				update();
			}
			return true;
		}

		// The station is read again first, so a usable station that already exists is respected;
		// an existing goods station ends handling without a rebuild. The cost follows the same
		// rule as updateIfNoStation for industries.
		if (event.getListenerActor() == ibBuildStation) {
			villageStation = game.getRailNetwork().findStationAt(
					location.getX(), location.getY());

			if (villageStation != null && villageStation.isJunction()) {
				villageStation = null;
			}

			if (villageStation != null && villageStation.isGoodsStation()) {
				return true;
			} else {
				int cost = game
						.getStationBuildingCost(villageStation == null ? 1
								: villageStation.getSize() + 1);
				if (landmark instanceof Industry) {
					cost = TheGame.GOODSSTATION_COST;
				}

				if (game.getPlayer().getCash() >= cost) {
					Station result = null;
					if (landmark instanceof Industry) {
						result = game.buildGoodsStation(
								landmark.getId(),
								location.getX(), location.getY());
					} else {
						result = game.buildStation(landmark.getId(),
								1, location.getX(),
								location.getY());
					}
					if (result != null) {
						// show explosion gfx
						gameScreen.playSound("buildstation");
						gameScreen.startParticleEffect("build");
						// The network's connections are refreshed before
						// checkConnectedStationsCount reports newly connected stations.
						game.getRailNetwork().updateConnectedStations();
						checkConnectedStationsCount();
					}
				} else {
					showToast(i8n("not_enough_cash"));
				}
			}

			// Read the station again after building so the following update() switches to the
			// station layout.
			villageStation = game.getRailNetwork().findStationAt(
					location.getX(), location.getY());
			if (villageStation != null && villageStation.isJunction()) {
				villageStation = null;
			}

			update();
			return true;
		}
		if (event.getListenerActor() == ibUpgradeStation) {
			Gdx.app.log("LRM/BaseGameUI", "upgrade station...");
			showUpgradeStationDialog();
			return true;
		}
		if (event.getListenerActor() == ibBuyRollingStock) {
			gameScreen.showUI(BaseGameUI.UI.RAILYARD,null,null);
		}
		if (event.getListenerActor() == ibNewPassengerTrain) {
			gameScreen.showUI(BaseGameUI.UI.TRAINS,BaseGameUI.UIIntent.CHOOSE_LOCO, villageStation);
			return true;
		}

		if (event.getListenerActor() == ibNewCargoTrain) {
			// With more than one locomotive type the player chooses one in the trains UI;
			// otherwise createCargoTrain takes the first available locomotive directly.
			if (game.countAvailableLocomotiveTypes() > 1) {
				gameScreen.showUI(BaseGameUI.UI.TRAINS,BaseGameUI.UIIntent.CHOOSE_LOCO_FOR_CARGO_TRAIN, villageStation);
			} else {
				createCargoTrain();
			}
			return true;
		}

		// All wagon loads go back to availableCargo before the train is dropped; update() then
		// creates an empty train.
		if (event.getListenerActor() == ibRemoveTrain) {
			unloadTrain();
			newTrain = null;
			gameScreen.playSound("coupling");
			update();
			return true;
		}

		// The last wagon's load is returned before the wagon is removed. With no wagon, the
		// remaining checks run and the event ends unhandled.
		if (event.getListenerActor() == ibRemoveWagon) {
			Wagon w = newTrain.getLastWagon();
			if (w != null) {
				unloadWagon(w);
				newTrain.removeVehicle(w);
				gameScreen.playSound("coupling");
				update();
				return true;
			}
		}

		if (event.getListenerActor() == ibScheduleTrain) {
			return scheduleTrain();
		}

		if (event.getListenerActor() == ibPrevious) {
			switchToStation(-1);
			return true;
		}

		if (event.getListenerActor() == ibNext) {
			switchToStation(1);
			return true;
		}

		if (event.getListenerActor() == ibDoubleTraction) {
			// allow two identical locos being combined
			newTrain.duplicateLoco(game.getInventory());
			gameScreen.playSound("coupling");
			update();
			return true;
		}

		return false;
	}

	/**
	 * Returns the load of every wagon in newTrain to availableCargo; locomotives are skipped.
	 */
	private void unloadTrain() {
		Wagon w;
		for (Vehicle v : newTrain.getVehicles()) {
			if (v instanceof Wagon) {
				w = (Wagon) v;
				unloadWagon(w);
			}
		}
	}

	/**
	 * Each load must be a CargoLoad. It is merged into the pack with the same destination and
	 * type, or appended as a new pack. For example, a wagon holding 20 coal for B and an existing
	 * pack of 5 coal for B leave one pack of 25.
	 */
	private void unloadWagon(Wagon w) {
		CargoPack result;
		for (Load l : w.getLoad()) {
			result = ((CargoLoad)l).asPack();
			for (CargoPack existing : availableCargo) {
				if (existing.getDestination().equals(result.getDestination())
						&& existing.getType().equals(result.getType())) {
					existing.addAmount(result.getAmount());
					// Zeroing the amount marks the load as merged, so it is not appended below.
					result.setAmount(0);
					break;
				}
			}
			if (result.getAmount() > 0) {
				availableCargo.add(result);
			}
		}
	}

	/**
	 * When the game reports new connections, shows a toast with §n replaced by the total connected
	 * village stations and §r by the new count, and plays the coin effect. Nothing happens for 0.
	 */
	private void checkConnectedStationsCount() {
		int newConnections = game
				.checkConnectedStationsCount();
		if (newConnections > 0) {
			String newlyConnectedText = game.i8n(
					"now_connected", "").replace(
					"§n",
					Integer.toString(
							game.getRailNetwork().getConnectedVillageStations()))
					.replace("§r", Integer.toString(newConnections));
			showToast(newlyConnectedText);
			gameScreen.startParticleEffect("coins");
		}
	}

	/**
	 * Moves to the previous (-1) or next (+1) village with a station. The list is sorted by id and
	 * wraps at both ends: with 3 villages, +1 from index 2 goes to 0. When the current landmark is
	 * not in the list, indexOf gives -1, so +1 lands on the first village and -1 wraps to the
	 * last. newTrain is kept across the switch.
	 */
	private void switchToStation(int direction) {
		blackAlpha255 = 255;
		List<Village> villagesWithRailStation = new ArrayList<Village>();
		for (Village v : game.getVillages()) {
			if (game.getRailNetwork().findStationAt(v.getX(), v.getY()) != null) {
				villagesWithRailStation.add(v);
			}
		}
		if (villagesWithRailStation.size() < 2) {
			return;
		}
		Collections.sort(villagesWithRailStation, new Comparator<Village>() {
			@Override
			public int compare(Village o1, Village o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});
		int currentIndex = villagesWithRailStation.indexOf(landmark);
		int nextIndex = currentIndex + direction;

		if (nextIndex >= villagesWithRailStation.size()) {
			nextIndex = 0;
		}
		if (nextIndex < 0) {
			nextIndex = villagesWithRailStation.size() - 1;
		}
		prepareForVillage(villagesWithRailStation.get(nextIndex));
		update();
	}

	/**
	 * Builds the question text. Missing science replaces it, and missing cash replaces it again,
	 * so the cost message wins when both fail. The last argument is true when either condition
	 * fails. On OK the station is upgraded and the renderer drops its station before receiving it
	 * again. update() runs after either answer.
	 */
	private void showUpgradeStationDialog() {
		if (villageStation != null) {
			String text = i8n("upgrade_station_question").replace("§a",
					Integer.toString(game
							.getStationBuildingCost(villageStation.getSize() + 1)));
			boolean productionMet = game.hasScienceForStationSize(villageStation
					.getSize() + 1);
			boolean enoughCash = true;
			if (!productionMet) {
				text = i8n("upgrade_station_needs_science");
				enoughCash = false;
			}
			if (game.getPlayer().getCash() < game
					.getStationBuildingCost(villageStation.getSize() + 1)) {
				enoughCash = false;
				text = i8n("upgrade_station_costs").replace("§c",
						Integer.toString(game
								.getStationBuildingCost(villageStation.getSize() + 1)));
			}
			QuestionPopupUI.QuestionPopupResultListener listener = new QuestionPopupUI.QuestionPopupResultListener() {

				@Override
				public void onResult(boolean okPressed) {
					if (okPressed) {
						game.upgradeStation(villageStation);
						rendererVillage.removeStation();
						rendererVillage.updateVillageAndStation(landmark, villageStation);
						gameScreen.playSound("buildstation");
						gameScreen.startParticleEffect("build");
					}
					update();
				}
			};

			gameScreen.showQuestionPopup(i8n("upgrade_station_info")
							+ text, listener,
					!(productionMet && enoughCash));

		}
	}

	/**
	 * Marks this station and every station unreachable from it as forbidden, and recommends the
	 * stations named as destinations by the loads in each wagon. It then waits for the player to
	 * pick a destination in the stations UI. It returns true even for an invalid train, so the tap
	 * counts as handled.
	 */
	private boolean scheduleTrain() {
		if (!isCargoTrainValid()) {
			return true;
		}
		game.getForbiddenStations().clear();
		game.getForbiddenStations().add(villageStation);
		game.getForbiddenStations().addAll(
				game.findStationsNotReachableFrom(villageStation));
		game.getRecommendedStations().clear();
		for (Vehicle v : newTrain.getVehicles()) {
			if (v instanceof Wagon) {
				Wagon wagon = (Wagon) v;
				for (Load l : wagon.getLoad()) {
					game.getRecommendedStations().add(
							game.getRailNetwork().findNonJunctionStationById(
									l.getDestination()));
				}
			}
		}

		controller.setSelectedStationListener(this);
		gameScreen.showUI(BaseGameUI.UI.STATIONS,BaseGameUI.UIIntent.TRAIN_DESTINATION,null);
		return true;
	}

	/**
	 * Needs at least one available locomotive and one available wagon; otherwise it shows a red
	 * toast and returns true. On success it empties newTrain, marks it CREATING and cargo, adds a
	 * copy of the first available locomotive, and returns false. It requires newTrain to be
	 * non-null.
	 */
	private boolean createCargoTrain() {
		List<Locomotive> acceptedLocomotives = game
				.getAvailableLocomotives();
		if (acceptedLocomotives.size() == 0) {
			showToastRed(i8n("no_loco"));
			return true;
		}
		if (game.countAvailableWagons() == 0) {
			showToastRed(i8n("no_wagon"));
			return true;
		}
		Locomotive v = acceptedLocomotives.get(0);
		gameScreen.playSound("coupling");
		newTrain.clear();
		newTrain.setStatus(Train.Status.CREATING);
		newTrain.setCargo(true);
		newTrain.addVehicle(v.copy());
		update();
		return false;

	}

	/**
	 * Restores the input processor captured in the constructor before the base class disposes.
	 */
	@Override
	public void dispose() {
		rendererVillage.dispose();

		Gdx.input.setInputProcessor(inputProcessor);
		super.dispose();
	}

	/**
	 * Wraps addWagonToNewTrain for one wagon and pack as a TapEventListener.
	 */
	private BaseGameUI.TapEventListener addWagonWithLoadToNewTrainListener(
			final Wagon wagon, final CargoPack pack) {
		return new BaseGameUI.TapEventListener() {

			@Override
			public boolean handleTap() {
				return addWagonToNewTrain(wagon, pack);
			}
		};
	}

	/**
	 * Adds a copy of the wagon template to newTrain. addLoad returns the amount actually loaded,
	 * and that amount is subtracted from the pack. For example, a pack of 30 and a wagon that
	 * takes 20 leave 10 in the pack for the next tap.
	 */
	private boolean addWagonToNewTrain(Wagon wagon, CargoPack pack) {
		Wagon w = (Wagon) wagon.copy();
		newTrain.addVehicle(w);
		int space = w.calcSpace();
		float valuePerUnit = pack.getValuePerUnit();
		int loadedAmount = w.addLoad(pack.getType(),
				pack.getAmount(), pack.getSource(),
				pack.getDestination(), valuePerUnit);
		Gdx.app.log("LRM/BaseGameUI",
				"added copy of wagon " + wagon.getId()
						+ " to new train, loaded with " + loadedAmount + " "
						+ pack.getType() + ", space before was " + space
						+ ", desired amount was " + pack.getAmount()
						+ ", value " + Math.round(loadedAmount*valuePerUnit + 0.5f)
						+ ", value per unit " + valuePerUnit 
						+ ", scrollY="
						+ lastScrollY);
		pack.setAmount(pack.getAmount() - loadedAmount);
		gameScreen.playSound("coupling");
		update();
		return true;
	}

	/**
	 * Picking the current station is ignored and the listener stays registered. Any other pick
	 * unregisters this popup and starts the train on the render thread.
	 */
	@Override
	public void onStationSelected(final Station destStation) {
		if (villageStation.getId().equals(destStation.getId())) {
			return;
		}
		Gdx.app.log("LRM/BaseGameUI", "selected dest station: " + destStation);
		
		controller.setSelectedStationListener(null);

		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				// newTrain is cleared before starting. If the game refuses the start, the train is
				// restored for further editing and a toast is shown. On success the renderer stops
				// showing it, its world waypoints are computed, its cargo is removed from the
				// landmark, and it waits in LOADING for the computed loading time. update() then
				// creates a fresh newTrain.
				final Train train = newTrain;
				newTrain = null;
				train.prepareTrain(villageStation.getId(), null,
						destStation.getId(),
						Train.PassengerTrainType.LOCAL);
				if (!game.startTrainInBackground(train, true)) {
					showToast(i8n("cannot_start_train"));
					newTrain = train;
					return;
				}
				rendererVillage.removeDisplayedTrain(train);
				((GameScreen)gameScreen).calcTrainWorldWaypoints(train);
				game.removeLoadedCargoFromLandmark(
						train,
						game.getLandscape()
								.findLandmarkAt(location.getX(),
										location.getY()));
				gameScreen.playSound("trainwhistle");
				train.startWaiting(
						game.getCargoTrainManager().calcLoadingTime(
								villageStation, train, game.getTrains(), game.getScience()),
						Train.Status.LOADING);
				update();
			}
		});
		
		
	}

	/**
	 * Only while newTrain has a locomotive, the tap is hit-tested against the rendered cargo after
	 * y is converted by subtracting it from the popup height. A hit cargo pack is loaded into a
	 * suitable wagon, or a red toast says none fits.
	 */
	@Override
	public void onTap(float x, float y, int tapCount, int button) {
		super.onTap(x, y, tapCount, button);
		if ((newTrain != null && newTrain.hasLocomotive())) {
			CargoPack clickedCargo = rendererVillage.findClicked(Math.round(x),
					Math.round(this.getHeight() - y));
			if (clickedCargo != null) {
				Wagon wagon = findWagonForLoad(clickedCargo);
				if (wagon != null) {
					addWagonToNewTrain(wagon, clickedCargo);
				} else {
					showToastRed(i8n("no_suitable_wagon"));
				}
			}
		}
	}

    /**
     * Returns the first wagon type that can carry this cargo type, or null. The spare count is
     * summed over all candidate types as the owned count minus the copies already in newTrain; for
     * example, 3 owned with 2 used plus 1 owned with 0 used gives 2. It needs a locomotive, a
     * positive spare count, a station, and a valid weight for the first candidate.
     */
    public Wagon findWagonForLoad(CargoPack clickedCargo) {
        List<Wagon> availableWagons = game.findWagonsForCargoType(clickedCargo.getType(), newTrain);
        if (availableWagons.isEmpty()) {
            return null;
        }
        int available = 0;
        for (Wagon wav : availableWagons) {
            available = available + (wav.getCount() - game.countVehiclesInTrain(newTrain, wav));
        }
        Wagon wagon = availableWagons.get(0);
        if (!availableWagons.isEmpty() && newTrain != null && newTrain.hasLocomotive()
                && isWeightValid(clickedCargo, wagon) && available > 0 && villageStation != null) {
            return wagon;
        }
        return null;
    }

    /**
     * The train's weight plus the cargo plus the empty wagon must not exceed the pull limit. For
     * example, with a limit of 500, a train of 300, cargo of 120 and a wagon of 60 total 480,
     * which is valid; a 90 wagon would make 510 and fail.
     */
    private boolean isWeightValid(CargoPack clickedCargo, Wagon wagon) {
        return game.calcMaxPullLoad(newTrain) >= (newTrain.getTotalWeight() + clickedCargo.calcWeight() + wagon.getWeight());
    }

}
