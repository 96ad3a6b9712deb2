/*
 * Drives a railroad simulation and holds the player's actions on it. A new game flows from
 * startNew through reset and startMission; a saved one is restored by loadGameState. After either,
 * act is called each frame. It advances the game date and fires the daily, yearly and monthly
 * handlers when their calendar field changes, then queues landscape growth and train movement on a
 * single background thread. Trains move tile by tile in actTrain and do their station work in
 * actAtCurrentStation. That work pays cash, charges maintenance, checks bonus mission events and
 * grows villages. When a mission ends, processScoreForMission turns the result into diamonds,
 * achievements, leaderboard entries and saved scores. State lives in the shared Simulation object,
 * and most methods that change it are synchronized on this instance.
 */
package de.elvevio.railroad;

import com.badlogic.gdx.Gdx;
import com.google.gson.Gson;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Achievement;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.CargoLoad;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Load;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.NetworkSegment;
import de.elvevio.railroad.model.PackItem;
import de.elvevio.railroad.model.PassengerLoad;
import de.elvevio.railroad.model.PassengerPack;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.PreparedMission;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Simulation;
import de.elvevio.railroad.model.Special;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Storage;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.TrainIncome;
import de.elvevio.railroad.model.UnloadResult;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.railroad.payment.GamePaymentListener;
import de.elvevio.railroad.payment.PaymentManager;
import de.elvevio.railroad.payment.PaymentOption;
import de.elvevio.railroad.ui.GameEventListener;
import de.elvevio.tools.Base64;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the LandscapeBuildingChecker passed to DefectRailNetworkFactory and buildBridge, and as
 * the Translator whose i8n method is also handed to PaymentManager.
 */
public class TheGame implements LandscapeBuildingChecker, Translator {
	/**
	 * Time in milliseconds above which act, actTrains, actDaily and the other timed steps log how
	 * long they took.
	 */
	static final int LOG_FUNCTION_DURATION_MS = 25;
	private static final String LOG_TAG = "LRM/TheGame";
	private static final String TUTORIAL_MISSION_ID = "tutorial";
	private static final String TUTORIAL2_MISSION_ID = "tutorial2";
	private static final String TUTORIAL3_MISSION_ID = "tutorial3";
	private static final String TUTORIAL4_MISSION_ID = "tutorial4";
	private static final String TUTORIAL_LANDSCAPE_ID = "riverland";
	public static final int EXTRA_DIAMONDS_FOR_LEVEL_UP = 10;
	private static final int BULLDOZER_COST = 350;
	public static final int COST_PER_ENGINEER = 100;
	public static final int GOODSSTATION_COST = 750;
	public static final int JUNCTION_COST = 500;
	/**
	 * Percent chance per frame that a loading passenger train takes on passengers:
	 * rnd.nextInt(100) < 4 is true for 4 of the 100 values, so 4%.
	 */
	private static final int LOADING_PROPABILITY = 4;
	/**
	 * Percent chance per frame that a blocked passenger train takes on passengers at its station,
	 * 1%.
	 */
	private static final int LOADING_PROPABILITY_WHEN_BLOCKED = 1;
	/**
	 * Turns speed times frame time into a fraction of a tile: velocity 100 for 0.5 seconds gives
	 * 100 * 0.5 * 0.005 = 0.25 of a tile.
	 */
	private static final float VELOCITY_FACTOR = 0.005F;
	/**
	 * One real second equals one game day, so a 0.5 second frame advances the date by half a day.
	 */
	private static final float TIME_SPEED_DAYS_PER_SECOND = 1.0F;
	/**
	 * Used both as the wait time of a blocked train and as the distance into a tile after which a
	 * train slows toward a stopping station.
	 */
	private static final float BLOCKED_WAITING_TIME = 0.5F;
	private static final int REWARD_FOR_CONNECTING_A_STATION = 500;
	/**
	 * Value lost when cargo is stored at its destination landmark instead of delivered: a load
	 * worth 200 is set to round(200 * 0.9) = 180.
	 */
	private static final float CARGO_RELOAD_MALUS = 0.10F;
	/**
	 * Cash limit for bankruptcy; actMonthly warns below 0.9 times this value, which is -900, and
	 * ends the game below -1000 once a warning was given.
	 */
	private static final int BANKRUPTCY_CASH = -1000;
	private static final int EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL = 3;
	private static final int EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL3 = 3;
	private static final int EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL2 = 3;
	private static final int EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL4 = 0;
	private static final int NEW_SUBURB_MIN_HAPPINESS = 5;
	private static final int NEW_SUBURB_BASE_POPULATION = 1000;
	/**
	 * Days a passenger pack may wait before handleWaitingPassengers drops it.
	 */
	private static final float PASSENGER_MAX_WAITING_DAYS = 50F;
	private static final int DELIVERED_CARGO_AMOUNT_FOR_NEW_INDUSTRY = 100;
	/**
	 * Base factor for trip maintenance; with the better_tracks science it becomes 0.9 * 0.8 =
	 * 0.72.
	 */
	private static final float MAINTENANCE_COST_FACTOR = 0.90F;
	/**
	 * Real seconds between autosaves taken by the background train step.
	 */
	private static final int AUTOSAVE_INTERVAL_SEC = 60;
	private static final int MAX_SUBMITTED_SCORE = 19453;
	private static final int SEND_EVIDENCE_MIN_SCORE = 2000;
	/**
	 * Upper limit for calcMaxEngineers, however many village stations are connected.
	 */
	private static final int MAX_INDUSTRY = 10;
	private final Simulation simulation = new Simulation();

	/**
	 * before and now are reused by act on every frame to compare calendar fields across the frame;
	 * they are only touched inside the synchronized act.
	 */
	private Calendar before = Calendar.getInstance();
	private Calendar now=Calendar.getInstance();
	/**
	 * Single thread, so train steps queued by act and train starts queued by startTrainAsync run
	 * one at a time in the order they were submitted.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Holds the start bonuses and diamond cost of the mission being started; act applies them once
	 * on its first full frame and then sets this to null.
	 */
	private PreparedMission preparedMission;
	/**
	 * Default village growth per year, replaced in startNew by the landscape's own value when that
	 * is positive; calcDailyGrowth divides it by 365.
	 */
	private float yearlyGrowth = 0.02F;
	private Random rnd = new Random();
	private ResourceStringProvider resourceStringProvider;
	private final LRMInventory inventory;
	private final ServerBasedXmlCatalog catalog;
	private final IShopService shopService;
	private final IPlatformSpecifics platformSpecifics;
	private final TrackingService trackingService;
	private CameraView cameraView;
	private final LeaderboardService leaderboardService;
	private PaymentManager paymentManager;
	private PackManager packManager;
	private GameEventListener gameEventListener;
	private TutorialEmphasis tutorialEmphasis;
	private final NetworkStatistics networkStatistics;
	private final MissionEventManager missionEventManager;
	private boolean debugMode;
	private boolean paused;
	/**
	 * The inventory must be assigned before reset runs, because reset writes the
	 * connected-stations counter into the inventory's map storage.
	 */
	public TheGame(ResourceStringProvider resourceStringProvider, LRMInventory inventory, ServerBasedXmlCatalog catalog, IShopService shopService, IPlatformSpecifics platformSpecifics, PackManager packManager) {
		this.resourceStringProvider = resourceStringProvider;
		this.inventory = inventory;
		this.catalog = catalog;
		this.shopService = shopService;
		this.platformSpecifics = platformSpecifics;
		this.trackingService = new TrackingService(platformSpecifics.getAppVersionCode());
		this.leaderboardService = new LeaderboardService();
		this.packManager = packManager;
		networkStatistics = new NetworkStatistics();
		missionEventManager = new MissionEventManager(simulation);
		reset();
	}

	/**
	 * Starts a mission without cash, science or diamond bonuses.
	 */
	public void startNew(String landscapeId, String missionId) {
		startNew(new PreparedMission(missionId, landscapeId, 0, 0, 0));
	}

	public void startNew(PreparedMission preparedMission) {
		String landscapeId = preparedMission.getLandscapeId();
		reset();
		// An empty landscape id leaves the game reset but not started: no landscape, mission or
		// camera is set.
		if (!landscapeId.isEmpty()) {
			Logger.log(LOG_TAG, "Game startNew with " + landscapeId + " and " + preparedMission);
			this.preparedMission = preparedMission;
			// "random" builds a new map from the campaign generator settings and the device's
			// country id instead of loading a stored landscape.
			if ("random".equalsIgnoreCase(landscapeId)) {
				LandscapeGenerator.Settings campaignSettings = LandscapeGenerator.getCampaignSettings();
				campaignSettings.name = i8n("generated_map", "");
				Landscape landscape = new LandscapeGenerator(campaignSettings, getPlatformSpecifics().getCountryId()).generateLandscape();
				landscape.setId("random");
				simulation.setLandscape(landscape);
			} else {
				simulation.setLandscape(inventory.findLandscape(landscapeId));
			}
			simulation.setMission(inventory.findSelectedMission(preparedMission.getMissionId()));
			simulation.getLandscape().setLandmarkFeatures();
			simulation.getMission().prepare(simulation.getLandscape());
			// The managers and generators must be created in this order: the cargo generator takes
			// the cargo train manager, and the passenger generator takes the passenger train
			// manager.
			simulation.setAndInitPassengerTrainManager(new PassengerTrainManager(simulation.getRailNetwork(), simulation.getLandscape()));
			simulation.setCargoTrainManager(new CargoTrainManager(simulation.getRailNetwork()));
			simulation.setCargoGenerator(new CargoGenerator(simulation.getRailNetwork(), simulation.getLandscape(), simulation.getPlayer(), simulation.getCargoTrainManager()));
			simulation.setPassengerGenerator(new PassengerGenerator(simulation.getRailNetwork(), simulation.getLandscape(), simulation.getPlayer(), simulation.getPassengerTrainManager()));
			simulation.getPlayer().setLastTutorialStep(0);
			if (simulation.getLandscape().getYearlyVillageGrowth() > 0) {
				yearlyGrowth = simulation.getLandscape().getYearlyVillageGrowth();
			}
			int startX = simulation.getLandscape().getStartX();
			int startY = simulation.getLandscape().getStartY();
			// The mission's start position replaces the landscape's one as soon as either of its
			// coordinates is positive.
			if (simulation.getMission().getStartX() > 0 || simulation.getMission().getStartY() > 0) {
				startX = simulation.getMission().getStartX();
				startY = simulation.getMission().getStartY();
			}
			float zoom = getPlatformSpecifics().getMaxZoom();
			// Maps less than 10 tiles wide start with half the platform's maximum zoom.
			if (simulation.getLandscape().getWidth() < 10) {
				zoom = zoom / 2;
			}
			this.cameraView = new CameraView(zoom, startX, startY);

			startMission();
		}
	}

	/**
	 * Zeroes the connected-stations counter so checkConnectedStationsCount pays for every station
	 * connected in the new game.
	 */
	private void reset() {
		Logger.log(LOG_TAG, "Game reset");
		simulation.reset(inventory);
		putOptionalValue("ConnectedStations", 0);
	}

	/**
	 * Requires preparedMission to be set, which startNew does before calling this.
	 */
	private void startMission() {
		Logger.log(LOG_TAG, "Mission start");
		// Cash is zeroed before the start cash is added, so only the scaled start cash remains:
		// start cash 10000 with a landscape factor of 1.5 gives 15000.
		simulation.getPlayer().setCash(0);
		simulation.getPlayer().setDate(new Date(simulation.getMission().getStartDate().getTime()));
		simulation.getPlayer().addCash(Math.round(simulation.getMission().getStartCash() * getLandscape().getStartCashFactor()), "start");
		simulation.setEndDate(simulation.getMission().getEndDate());
		simulation.setStartDate(simulation.getMission().getStartDate());
		// A custom start year replaces the mission dates with January 1 of that year and January 1
		// five years later, for example 1900 to 1905.
		if (preparedMission.getCustomStartYear() > 0) {
			Calendar cal = Calendar.getInstance();
			cal.set(preparedMission.getCustomStartYear(), 0, 1);
			simulation.getPlayer().setDate(cal.getTime());
			simulation.setStartDate(cal.getTime());
			cal.set(preparedMission.getCustomStartYear() + 5, 0, 1);
			simulation.setEndDate(cal.getTime());
		}
		simulation.getPlayer().setSciencePoints(simulation.getMission().getStartScience());
		simulation.getPlayer().getMissionEvents().clear();
		simulation.setDate(simulation.getPlayer().getDate().getTime());
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(simulation.getPlayer().getDate().getTime());
		// The landscape is aged by 365 days for every year past 1850 before play begins: a 1870
		// start gives 20 * 365 = 7300 days; for 1850 or earlier the result is zero or negative and
		// the step is skipped.
		int preSimulationDays = 365 * (cal.get(Calendar.YEAR) - 1850);
		if (preSimulationDays > 0) {
			Logger.log(LOG_TAG, "landscape pre-simulation for " + preSimulationDays + " days...");
			simulation.getLandscape().act(preSimulationDays, simulation.getMission().getPreSimulationDailyGrowth(calcDailyGrowth()));
			// The mission's events are copied into the player's list only when the pre-simulation
			// ran.
			if (!simulation.getMission().getMissionEvents().isEmpty()) {
				simulation.getPlayer().getMissionEvents().addAll(simulation.getMission().getMissionEvents());
			}
		}
		Logger.log(LOG_TAG, "starting mission " + simulation.getMission().getId() + " in " + simulation.getLandscape().getId() + " at " + SimpleDateFormat.getDateTimeInstance().format(cal.getTime()));
		// The START trigger is raised before the game's first day, so events waiting for it are
		// handled on the first daily step.
		missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.START);
		getPlatformSpecifics().recordAnalytics("start_mission", simulation.getLandscape().getId() + "/" + simulation.getMission().getId());
		if (TUTORIAL_MISSION_ID.equalsIgnoreCase(simulation.getMission().getId())) {
			getPlatformSpecifics().recordAnalytics("tutorial_begin", null);
		}
	}

	/**
	 * Clearing landscape, mission and player makes act and the queued train step return early. The
	 * listener is called directly, so setGameEventListener must have been called first.
	 */
	public synchronized void stop() {
		Logger.log(LOG_TAG, "stopping game.");
		simulation.setLandscape(null);
		simulation.setMission(null);
		simulation.setPlayer(null);
		gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_GAME_STOPPED, null);
	}

	/**
	 * Keeps the highest count seen; the value ends up in MissionResult as simultaneousTrains for
	 * the DISPATCHER achievement.
	 */
	public void notifyMaxSimultaneousTrains(int size) {
		if (size > simulation.getMaxSimultaneousTrains()) {
			simulation.setMaxSimultaneousTrains(size);
		}
	}

	/**
	 * The laboratory science cuts cost by a quarter, rounded: 100 becomes 75 and 30 becomes
	 * round(22.5) = 23.
	 */
	public int calcScienceCost(Science science) {
		int scienceCost = science.getCost();
		if (simulation.hasScience("laboratory")) {
			scienceCost = Math.round(scienceCost * 0.75F);
		}
		return scienceCost;
	}

	/**
	 * Created lazily on first use; its success callback leads into onPaymentSuccess, and its
	 * failure callback only records the reason for tracking.
	 */
	public PaymentManager getPaymentManager() {
		if(paymentManager == null) {
			paymentManager = new PaymentManager(getPlatformSpecifics(), getInventory().getUniqueUserId(), getPlatformSpecifics().getDeviceIdString(), getPlatformSpecifics().getCountryId(), new GamePaymentListener() {
				@Override
				public void onSuccess(PaymentOption option, float amount, String orderId, String sku) {
					Logger.log(LOG_TAG, "payment success: " + option.getShop() + ", diamond: " + amount + ", orderId: " + orderId);
					onPaymentSuccess(option, amount, orderId, sku);
				}

				@Override
				public void onFailure(String error) {
					Logger.log(LOG_TAG, "payment failure, reason: " + error);
					trackingService.addToTracking(getInventory().getUniqueUserId(), "payment FAILURE reason: " + error, 0, getInventory().getPremiumCurrency());
				}
			}, this::i8n);
		}
		return paymentManager;
	}

	/**
	 * Whole diamonds are credited now, and fractions build up in the inventory. Example: 2.4
	 * bought with 0.7 stored gives 1.1, so 3 diamonds are credited and about 0.1 stays stored.
	 * With 0.3 stored, 0.7 is stored and 2 are credited.
	 */
	public void onPaymentSuccess(PaymentOption option, float diamond, String orderId, String packId) {
		int diamondFull = (int) Math.floor(diamond);
		float diamondRemaining = diamond - diamondFull;
		if (diamondRemaining > 0) {
			Logger.log(LOG_TAG, "fraction of diamonds gained: " + diamondRemaining);
			double tentativeFraction = inventory.getDiamondFractions() + diamondRemaining;
			if (tentativeFraction >= 1) {
				diamondFull += Math.floor(tentativeFraction);
				inventory.saveDiamondFractions((float) (tentativeFraction - Math.floor(tentativeFraction)));
				// Reached only when stored fractions add up to a whole diamond; the combined count
				// is then reported to the payment manager as a separate payment.
				paymentManager.notifyOtherPayment(option.getElvevioArticleCode(), orderId, diamondFull, option.getSalesPrice(), option.getDomain(), option.getShop(), option.getPipe());
				Logger.log(LOG_TAG, "fraction added up to: " + diamondFull + " remaining fractions: " + inventory.getDiamondFractions());
			} else {
				Logger.log(LOG_TAG, "saving fraction: " + tentativeFraction);
				inventory.saveDiamondFractions(tentativeFraction);
			}
		}
		// A purchase of less than one whole diamond credits nothing now; its value lives on only
		// in the stored fraction.
		if (diamondFull < 1) {
			Logger.log(LOG_TAG, "no full diamonds, not adding: " + diamond);
		} else {
			triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_DIAMONDS, diamond);
			getInventory().addPremiumCurrency(diamondFull);
		}
		Logger.log(LOG_TAG, "payment success, added diamonds: " + diamond + ", we now have: " + getInventory().getPremiumCurrency());
		if (option != null) {
			trackingService.addToTracking(getInventory().getUniqueUserId(), "payment using " + option.getShop() + " (" + orderId + ")", diamondFull, getInventory().getPremiumCurrency());
		}
		if (diamond > 0) {
			triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_DIAMONDS, diamond);
		}
		// Pack content is granted only for a real payment option with a non-empty pack id.
		if (option != null && !StringUtils.isEmpty(packId)) {
			Logger.log(LOG_TAG, "adding content for pack " + packId);
			addContentFromPack(packManager.getPackContent(packId));
		}
	}

	/**
	 * Each item whose vehicle the catalog knows adds its count to the inventory and shows a hint
	 * such as the description followed by "x2"; unknown vehicle ids are only logged.
	 */
	private void addContentFromPack(List<PackItem> packContent) {
		for (PackItem item : packContent) {
			if (catalog.findVehicle(item.getVehicleId()) != null) {
				Logger.log(LOG_TAG, "adding from packContent: " + item);
				triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_STRING_HINT, catalog.findVehicle(item.getVehicleId()).getDescription() + "x" + item.getCount());
				shopService.addVehicleToInventory(item.getVehicleId(), item.getCount(), 0);
			} else {
				Logger.log(LOG_TAG, "cannot add unknown vehicle from packContent: " + item);
			}
		}
	}

	/**
	 * Research is allowed unless the mission's "research" setting is exactly "0"; a missing
	 * setting allows it.
	 */
	public boolean missionAllowsResearch() {
		return !("0".equals(simulation.getMission().getSetting("research")));
	}

	/**
	 * Size 2 needs medium_stations and size 3 needs large_stations; every other size passes
	 * without science.
	 */
	public boolean hasScienceForStationSize(int newSize) {
		if (newSize == 2) {
			if (!simulation.hasScience("medium_stations")) {
				return false;
			}
		} else if (newSize == 3) {
			if (!simulation.hasScience("large_stations")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The translation key is the lowercased type name, such as bonus_delivery. Placeholders: §a
	 * becomes the amount, §o the optional string, §c the translated cargo type, §d the target, §s
	 * the translated research name and §b the opt number. §o and §c stay unreplaced when the
	 * optional string is null.
	 */
	public String bonusMissionEventAsString(MissionEvent missionEvent) {
		String missionEventText = i8n(missionEvent.getType().name().toLowerCase(), "");
		missionEventText = missionEventText.replace("§a", Integer.toString(missionEvent.getAmount()));
		if (missionEvent.getOptStr() != null) {
			missionEventText = missionEventText.replace("§o", missionEvent.getOptStr());
			missionEventText = missionEventText.replace("§c", i8n("cargotype_" + missionEvent.getOptStr(), ""));
		}
		missionEventText = missionEventText.replace("§d", missionEvent.getTarget());
		missionEventText = missionEventText.replace("§s", i8n("research_" + missionEvent.getTarget(), ""));
		missionEventText = missionEventText.replace("§b", Integer.toString(missionEvent.getOpt()));
		return missionEventText;
	}

	/**
	 * Returns true only when a track element was removed and the cost paid. Any missing player,
	 * cash below 350, an empty tile or a driving train on the tile returns false and changes
	 * nothing.
	 */
	public synchronized boolean bulldozer(int x, int y) {
		if (getPlayer() != null && getPlayer().getCash() >= BULLDOZER_COST) {
			RailNetwork.Element element = simulation.getRailNetwork().getAt(x, y);
			if (element != null) {
				HexagonCoord coord = new HexagonCoord(x, y);
				for (NetworkSegment segment : simulation.getRailNetwork().findSegmentsContaining(coord)) {
					// Passing null as the train makes every driving train count, so any moving
					// train on a segment through the tile blocks the bulldozer.
					if (isSegmentOccupied(null, segment)) {
						Logger.log(LOG_TAG, "bulldozer: segment occupied at " + x + ";" + y);
						gameEventListener.onEvent(x, y, GameEventListener.GameEventType.EVENT_BULLDOZER_FAILED, null);
						return false;
					}
				}
				this.simulation.getRailNetwork().deleteElement(element);
				Station station = simulation.getRailNetwork().findStationAt(coord);
				// Only a junction is removed with its tile; a regular station stays in the
				// network.
				if(station != null && station.isJunction()) {
					simulation.getRailNetwork().deleteStation(station);
				}
				this.simulation.getLandscape().setFeatureType(x,y, null);
				// Segments are rebuilt after the removal and before rerouting, so the segment
				// lookups used when trains start again match the changed track.
				simulation.getRailNetwork().calcSegments();
				// Every train whose current path crossed the tile is rerouted, and removed as
				// crashed when no new path holds its position.
				for (Train train : this.simulation.getTrains()) {
					if (train.getCurrentPath().contains(coord)) {
						if (!rerouteTrain(train)) {
							removeTrain(train);
						}
					}
				}
				getPlayer().addCash(-BULLDOZER_COST, "bulldozer");
				Logger.log(LOG_TAG, "removed element at "+x+";"+y);
				gameEventListener.onEvent(x, y, GameEventListener.GameEventType.EVENT_BULLDOZER, null);
			} else {
				Logger.log(LOG_TAG, "bulldozer: there is nothing at "+x+";"+y);
				return false;
			}
			return true;
		}
		return false;
	}

	public void leave() {
		stop();
	}

	/**
	 * A missing setting counts as on; only the stored value "off" turns sound off.
	 */
	public boolean isSoundOn() {
		String val = platformSpecifics.loadSetting("sound");
		return !"off".equals(val);
	}

	public void setSoundOn(boolean soundOn) {
		platformSpecifics.saveSetting("sound", soundOn ? "on" : "off");
	}

	/**
	 * Returns at once while paused or while any of player, landscape, mission or cargo generator
	 * is missing, which is the case after stop.
	 */
	public synchronized void act(float deltaTime) {
		if(paused || simulation.getPlayer() == null || simulation.getLandscape() ==null || simulation.getMission() ==null || simulation.getCargoGenerator() ==null) {
			return;
		}
		long t1 = System.currentTimeMillis();
		float days = TIME_SPEED_DAYS_PER_SECOND * deltaTime;

		before.setTimeInMillis(simulation.getDate());
		// Days become milliseconds: a 0.5 second frame adds 0.5 * 86,400,000 = 43,200,000 ms to
		// the simulation date, and the player's date is then set to match.
		simulation.addMilliseconds(Math.round(days*1000 * 60 * 60 * 24));
		now.setTimeInMillis(simulation.getDate());
		simulation.getPlayer().getDate().setTime(now.getTimeInMillis());

		// Comparing the day of year before and after the frame detects that midnight was crossed;
		// the daily step runs once per frame even if a frame spans more than one day.
		if(now.get(Calendar.DAY_OF_YEAR) != before.get(Calendar.DAY_OF_YEAR)){
			actDaily();
			if (simulation.getMission() != null) {
				Calendar missionStartCal = Calendar.getInstance();
				missionStartCal.setTimeInMillis(simulation.getMission().getStartDate().getTime());
				// Only days of year are compared, so actFirstDay runs when the day of year is
				// three above that of the mission's stored start date; a January 1 start fires on
				// January 4.
				int dayOfMission = now.get(Calendar.DAY_OF_YEAR) - missionStartCal.get(Calendar.DAY_OF_YEAR);
				if (dayOfMission == 3) {
					actFirstDay();
				}
			}
		}

		// The daily step runs before the yearly and monthly ones, so a mission ended by actDaily
		// still gets those handlers on the same frame.
		if(now.get(Calendar.YEAR) != before.get(Calendar.YEAR)){
			actYearly(now.get(Calendar.YEAR));
		}

		// Checked again because actDaily can end the mission and clear the player through stop.
		if(now.get(Calendar.MONTH) != before.get(Calendar.MONTH) && simulation.getPlayer() != null){
			actMonthly();
		}

		// Rechecked because the daily or monthly step may have stopped the game during this frame.
		if(simulation.getLandscape()!=null && simulation.getMission()!=null) {
			// Start bonuses are credited and the diamond cost charged once, on the first frame
			// that gets this far, and then the prepared mission is dropped.
			if (preparedMission != null) {
				if (preparedMission.getCashBonus() > 0) {
					triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_CASH,preparedMission.getCashBonus());
					simulation.getPlayer().addCash(preparedMission.getCashBonus(), "preparedMission");
				}
				if (preparedMission.getScienceBonus() > 0) {
					triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_SCIENCEPOINTS, preparedMission.getScienceBonus());
					simulation.getPlayer().addSciencePoints(preparedMission.getScienceBonus());
				}
				if(preparedMission.getDiamondCost()>0) {
					triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_DIAMONDS, -preparedMission.getDiamondCost());
					getInventory().addPremiumCurrency(-preparedMission.getDiamondCost());
					trackingService.addToTracking(getInventory().getUniqueUserId(), "kickstarted mission " + preparedMission.getMissionId() + " in " + getLandscape().getId(), -preparedMission.getDiamondCost(), getInventory().getPremiumCurrency());
				}
				preparedMission = null;
			}

			// Landscape growth and train movement run on the background thread; act returns
			// without waiting. The step is synchronized on this object, so it starts only after
			// act has released the lock.
			executorService.submit(() -> {
				actTrainsInBackground(deltaTime, days);
				if(getPlatformSpecifics().getGameServices() != null) {
					getPlatformSpecifics().getGameServices().tick();
				}
			});

			// Only the work done on the calling thread is timed; the queued background step is not
			// included.
			long actTime = (System.currentTimeMillis() - t1);
			if (actTime > LOG_FUNCTION_DURATION_MS) {
				Logger.log(LOG_TAG, "game.act took " + actTime + "ms");
			}
		}
	}

	/**
	 * Shows a notice that this landscape has no passenger trains when its passenger factor is
	 * zero.
	 */
	private void actFirstDay() {
		if (simulation.getLandscape().getPassengerFactor()==0) {
			triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_NO_PASSENGER_TRAINS,null);
		}
	}

	/**
	 * Advances the landscape and all trains; runs on the background executor.
	 * @param deltaTime
	 * @param days
	 */
	private synchronized void actTrainsInBackground(float deltaTime, float days) {
		// A game stopped after this step was queued is skipped, as act skips a stopped game.
		if (simulation.getLandscape() == null) return;
		// Exceptions are logged here instead of reaching the executor, which would keep them
		// unseen in the discarded future; the next frame queues a fresh step.
		try {
			// Records the peak number of locomotives in use, which reaches the mission result as
			// simultaneousTrains.
			notifyMaxSimultaneousTrains(countActiveLocomotives());

			// The landscape grows by the frame's length in days at the daily growth rate before
			// the trains move.
			simulation.getLandscape().act(days, calcDailyGrowth());
			actTrains(deltaTime);
			// Every network element adds the trains found on its tile to the utilization
			// statistics on each step.
			for (RailNetwork.Element e : getRailNetwork().getNetwork()) {
				networkStatistics.addUtilization(e.getCoord(), simulation.findTrainsAt(e.getCoord()));
			}
			// The autosave runs at most once every 60 wall-clock seconds and writes to the
			// mission's own slot.
			if (System.currentTimeMillis() > simulation.getLastAutoSave() + 1000 * AUTOSAVE_INTERVAL_SEC) {
				simulation.setLastAutoSave(System.currentTimeMillis());
				saveGameState(getSavegameSlot(), null);
			}
		} catch (Exception e) {
			Gdx.app.log(LOG_TAG, "Exception during async act", e);
		}
	}

	/**
	 * With the default 0.02 per year this gives 0.02 / 365, about 0.0000548 per day.
	 */
	public float calcDailyGrowth() {
		return yearlyGrowth / 365F;
	}

	/**
	 * One save exists per landscape and kind, such as "endless.riverland" or
	 * "per_landscape.riverland". A landscape must be loaded.
	 */
	public String getSavegameSlot() {
		if (simulation.getMission() != null && simulation.getMission().getType().equals("endless")) {
			return "endless" + "." + simulation.getLandscape().getId();
		} else {
			return "per_landscape" + "." + simulation.getLandscape().getId();
		}
	}

	/**
	 * The optimal_oil science adds a fifth in integer math: 1000 becomes 1200 and 7 becomes 8.
	 */
	public int calcMaxPullLoad(Train train) {
		int maxPull = train.calcMaxPullLoad();
		if (simulation.hasScience("optimal_oil")) {
			maxPull += maxPull / 5;
		}
		return maxPull;
	}

	/**
	 * Empties the set of halted trains that tryToStartTrain refuses to start, so they can depart
	 * at their next start attempt.
	 */
	public void freeHaltedTrains() {
		simulation.getHaltedTrains().clear();
	}

	/**
	 * A train whose actTrain returns false is taken off the passenger schedule and out of the
	 * queue through the iterator, so the removal does not disturb the loop.
	 */
	private void actTrains(float deltaTime) {
		long t1 = System.currentTimeMillis();
		Iterator<Train> trainIterator = simulation.getTrains().iterator();
		while (trainIterator.hasNext()) {
			Train train = trainIterator.next();
			if (!actTrain(train, deltaTime)) {
				simulation.getPassengerTrainManager().removeTrainFromSchedule(train);
				trainIterator.remove();
			}
		}
		long actTime = (System.currentTimeMillis() - t1);
		if (actTime > LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "actTrains took " + actTime + "ms");
		}
	}

	/**
	 * Past events are aged first, then each pending event not yet in the past list is checked
	 * against the current triggers and date.
	 */
	private void handleMissionEvents() {
		if (getPlayer() == null) {
			return;
		}
		long t1 = System.currentTimeMillis();
		for (MissionEvent missionEvent : getPlayer().getPastMissionEvents()) {
			handlePastMissionEvent(missionEvent);
		}
		for (MissionEvent missionEvent : getPlayer().getMissionEvents()) {
			if (!getPlayer().getPastMissionEvents().contains(missionEvent)) {
				handleMissionEvent(missionEvent);
			}
		}
		long actTime = (System.currentTimeMillis() - t1);
		if (actTime > LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "handleMissionEvents took " + actTime + "ms");
		}
	}

	/**
	 * For bonus events opt counts the remaining days. Starting from 3 it goes 2, 1, 0 over three
	 * days and is then set to -1. Every check method requires opt > 0, so an expired bonus can no
	 * longer be completed.
	 */
	private void handlePastMissionEvent(MissionEvent missionEvent) {
		if (missionEvent.isBonus()) {
			if (missionEvent.getOpt() > 0) {
				missionEvent.setOpt(missionEvent.getOpt() - 1); // here it is used as remaining days
			}
			// Clears the current bonus and tells the interface with a null payload that the offer
			// has gone.
			if (missionEvent.getOpt() == 0) {
				Logger.log(LOG_TAG, "mission event outdated: " + missionEvent);
				missionEvent.setOpt(-1);
				simulation.setCurrentBonusMissionEvent(null);
				gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BONUS, null);
			}
		}
	}

	/**
	 * Only cargo loads whose destination is this station count toward delivery bonuses; passenger
	 * loads are skipped.
	 */
	private void checkCargoForMissionEvents(Train train, Station station) {
		for (Vehicle vehicle : train.getVehicles()) {
			for (Load load : vehicle.getLoad()) {
				if (load.hasDestination(station.getId())) {
					if (load instanceof CargoLoad) {
						checkDeliveryAgainstMissionEvents((CargoLoad) load, station);
					}
				}
			}
		}
	}

	/**
	 * Every bourbon unit delivered to its destination station counts toward the BOURBON
	 * achievement.
	 */
	private void checkCargoForAchievements(Train train, Station station) {
		AchievementManager achievementManager = new AchievementManager(platformSpecifics.getGameServices(), inventory.getMapStorage());
		for (Vehicle vehicle : train.getVehicles()) {
			for (Load load : vehicle.getLoad()) {
				if (load.hasDestination(station.getId())) {
					if (load instanceof CargoLoad) {
						if (((CargoLoad) load).getType().equals(Cargo.Type.bourbon)) {
							achievementManager.countTowardsAchievement(Achievement.Type.BOURBON, load.getAmount());
						}
					}
				}
			}
		}
	}

	/**
	 * Each matching delivery lowers the amount still required. A 50-unit bonus hit with 30 units
	 * leaves 20, and a later 25-unit delivery completes it. The cargo type name must equal the
	 * optional string, and the station id must equal the target.
	 */
	private void checkDeliveryAgainstMissionEvents(CargoLoad cargoLoad, Station station) {
		for (MissionEvent missionEvent : getPlayer().getPastMissionEvents()) {
			if (missionEvent.getOpt() > 0 && missionEvent.getType().equals(MissionEvent.Type.BONUS_DELIVERY)) {
				if (cargoLoad.getType().name().equals(missionEvent.getOptStr()) && station.getId().equals(missionEvent.getTarget())) {
					int remainingAmount = missionEvent.getAmount() - cargoLoad.getAmount();
					if (remainingAmount <= 0) {
						completeBonusMission(missionEvent, station.getCoord());
					} else {
						missionEvent.setAmount(remainingAmount);
					}
				}
			}
		}
	}

	/**
	 * The bonus paid is the event's current opt, which for bonus events is the remaining-days
	 * count, so an earlier completion pays more. Setting opt to -1 stops it from completing twice.
	 */
	private void completeBonusMission(MissionEvent missionEvent, HexagonCoord coord) {
		Logger.log(LOG_TAG, "mission event success: " + missionEvent);
		getPlayer().addBonus(missionEvent.getOpt());
		gameEventListener.onEvent(coord!=null?coord.getX():0, coord!=null?coord.getY():0, GameEventListener.GameEventType.EVENT_BONUS_SUCCESS, missionEvent.getOpt());
		missionEvent.setOpt(-1);
	}

	/**
	 * Completes every active science bonus whose target is the id of the science just researched.
	 */
	private void checkScienceResearchAgainstMissionEvents(Science science) {
		for (MissionEvent missionEvent : getPlayer().getPastMissionEvents()) {
			if (missionEvent.getOpt() > 0 && missionEvent.getType().equals(MissionEvent.Type.BONUS_SCIENCE)) {
				if (missionEvent.getTarget() != null && missionEvent.getTarget().equals(science.getId())) {
					completeBonusMission(missionEvent, null);
				}
			}
		}
	}

	/**
	 * Completes every active connection bonus that targets this village id;
	 * checkConnectedStationsCount calls it for each non-junction station.
	 */
	public void checkConnectedVillageAgainstMissionEvents(String villageId) {
		for (MissionEvent missionEvent : getPlayer().getPastMissionEvents()) {
			if (missionEvent.getOpt() > 0 && missionEvent.getType().equals(MissionEvent.Type.BONUS_CONNECT)) {
				if (missionEvent.getTarget() != null && missionEvent.getTarget().equals(villageId)) {
					completeBonusMission(missionEvent, null);
				}
			}
		}
	}

	/**
	 * An express bonus needs the train's destination station as its target and the train's start
	 * station as its optional string.
	 */
	private void checkExpressAgainstMissionEvents(Train train) {
		for (MissionEvent missionEvent : getPlayer().getPastMissionEvents()) {
			if (missionEvent.getOpt() > 0 && missionEvent.getType().equals(MissionEvent.Type.BONUS_SPECIAL_TRAIN)) {
				if (missionEvent.getTarget() != null && missionEvent.getTarget().equals(train.findDestinationStationId())) {
					if (missionEvent.getOptStr().equals(train.findStartStationId())) {
						completeBonusMission(missionEvent, null);
					}
				}
			}
		}
	}

	/**
	 * Handled when its trigger was raised, or when it is date-based and the player's date is
	 * strictly after its time. It is then added to the past list, so it is not handled again.
	 */
	private void handleMissionEvent(final MissionEvent missionEvent) {
		if (simulation.getMissionEventTriggers().contains(missionEvent.getTrigger()) || (missionEvent.getTrigger().equals(MissionEvent.Trigger.DATE) && simulation.getPlayer().getDate().after(missionEvent.getWhen()))) {
			Logger.log(LOG_TAG, "handling mission event " + missionEvent.getType().name() + " (" + missionEvent.getOpt() + ")");
			switch (missionEvent.getType()) {
				case HINT:
					String hintKey = missionEvent.getOptStr();
					String hint = i8n(hintKey, "");
					gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_HINT, hint);
					break;
				case CASH:
					int reward = missionEvent.getOpt();
					if (reward > 0) {
						simulation.getPlayer().addCash(reward, "missionEvent");
						triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_COINS_SOUND, null);
					}
					break;
				case BONUS_DELIVERY:
					// The mission event manager fills in the bonus details; only when it reports
					// success does the event become the current bonus shown to the player.
					if(missionEventManager.addDeliveryToMissionEvent(missionEvent)) {
						simulation.setCurrentBonusMissionEvent(missionEvent);
						gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BONUS, missionEvent);
					}
					break;
				case BONUS_CONNECT:
					if(missionEventManager.addConnectVillageToMissionEvent(missionEvent)) {
						simulation.setCurrentBonusMissionEvent(missionEvent);
						gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BONUS, missionEvent);
					}
					break;
				case BONUS_SCIENCE:
					if(missionEventManager.addResearchScienceToMissionEvent(missionEvent)) {
						simulation.setCurrentBonusMissionEvent(missionEvent);
						gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BONUS, missionEvent);
					}
					break;
				case BONUS_SPECIAL_TRAIN:
					if(missionEventManager.addIntroduceSpecialTrainToMissionEvent(missionEvent)) {
						simulation.setCurrentBonusMissionEvent(missionEvent);
						gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BONUS, missionEvent);
					}
					break;
				case CREATE_ALL_STATIONS:
					createStationsInAllVillages();
					break;
				case CREATE_DEFECT_NETWORK:
					createStationsInAllVillages();
					// The network's damage pattern is seeded from the hash of the optional string,
					// so the same event always produces the same damage; opt gives the number of
					// segments.
					createDefectNetwork(missionEvent.getOptStr().hashCode(), missionEvent.getOpt());
					gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BULLDOZER, null);
					break;
				case ADD_SCIENCE:
					addSciences(StringUtils.split(missionEvent.getTarget(),","));
					break;
				case REDUCED_SPEED:
					// opt is a percentage taken off the top speed: 30 gives a factor of 1 - 0.3 =
					// 0.7.
					getPlayer().setMaxSpeedFactor(1 - missionEvent.getOpt()*0.01F);
					String speedReductionHint = i8n("speed_reduction_hint", "").replace("§r", Integer.toString(missionEvent.getOpt()));
					gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_STRING_HINT, speedReductionHint);
					break;
				case TUTORIAL:
					int newTutorialStep = missionEvent.getOpt();
					// Only later steps are shown, so a repeated or earlier tutorial event is still
					// marked as handled but shows nothing.
					if (newTutorialStep > simulation.getPlayer().getLastTutorialStep()) {
						gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_TUTORIAL, newTutorialStep);
						simulation.getPlayer().setLastTutorialStep(newTutorialStep);
						triggerTutorialEmphasis(newTutorialStep);
					}
					break;
			}
			// Every handled event goes into the past list, whatever its type and whether or not
			// its bonus was accepted.
			getPlayer().getPastMissionEvents().add(missionEvent);
		}
	}

	/**
	 * Only the first tutorial mission sets a highlight: steps 1 and 2 point at the station button,
	 * 3 at track building and 4 at the trains list; anything else clears it.
	 */
	private void triggerTutorialEmphasis(int step) {
		tutorialEmphasis = null;
		switch (simulation.getMission().getId()) {
			case TUTORIAL_MISSION_ID:
				switch (step) {
					case 1:
					case 2:
						tutorialEmphasis = TutorialEmphasis.BUILD_STATION_BUTTON;
						break;
					case 3:
						tutorialEmphasis = TutorialEmphasis.BUILD_TRACKS;
						break;
					case 4:
						tutorialEmphasis = TutorialEmphasis.TRAINS_LIST;
						break;
				}
				break;
		}
	}

	/**
	 * Adds each available science whose id is in the given list; ids that are not in the available
	 * list are ignored.
	 */
	private void addSciences(String[] strings) {
		for(Science s : getAvailableSciences().getScience()) {
			if(Arrays.asList(strings).contains(s.getId())) { // check if current science is a science to free
				Gdx.app.log(LOG_TAG, "adding free science: " + s);
				simulation.getScience().add(s);
			}
		}
	}

	/**
	 * The factory is given this object as its building checker, so it can only place track where
	 * mayBuildAt allows it.
	 */
	private void createDefectNetwork(int seed, int segmentNum) {
		DefectRailNetworkFactory factory = new DefectRailNetworkFactory(simulation.getRailNetwork(), simulation.getLandscape(), seed, this);
		factory.setRemaining(segmentNum);
		factory.create();
	}

	/**
	 * Puts a size-1 station on every village that lacks one, then rebuilds the cargo networks and
	 * passenger connections so trains can use the new stations.
	 */
	private void createStationsInAllVillages() {
		for (Village village : simulation.getLandscape().getVillageLandmarks()) {
			if (simulation.getRailNetwork().findStationAt(village.getX(), village.getY()) == null) {
				Gdx.app.log(LOG_TAG, "adding free station: " + village.getId());
				simulation.getRailNetwork().addStation(village.getId(), 1, village.getX(), village.getY());
			}
		}
		simulation.getCargoTrainManager().calcNetworks();
		simulation.getPassengerTrainManager().calcConnections(simulation.getTrains());
	}

	/**
	 * Pays 500 for each village station connected beyond the stored count; with no stored value, 1
	 * is assumed. From 1 to 3 pays 1000 and raises both the two-station and the three-station
	 * trigger. A lower count pays nothing and leaves the stored value as it was.
	 */
	public int checkConnectedStationsCount() {
		int connectedBefore = getOptionalValue("ConnectedStations",1);
		int connectedNow = getRailNetwork().getConnectedVillageStations();
		int addedCash;
		if (connectedNow > connectedBefore) {
			putOptionalValue("ConnectedStations", connectedNow);
			addedCash = (connectedNow - connectedBefore) * REWARD_FOR_CONNECTING_A_STATION;
			getPlayer().addCash(addedCash, "connectedStations");
			Gdx.app.log(LOG_TAG, "connected more stations, before "+connectedBefore+", now "+connectedNow);
			if(connectedBefore < 2 && connectedNow >=2) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.CONNECTED_TWO_STATIONS);
			}
			if(connectedBefore < 3 && connectedNow >=3) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.CONNECTED_THREE_STATIONS);
			}
			for(Station station : getRailNetwork().getNonJunctionStations()) {
				checkConnectedVillageAgainstMissionEvents(station.getId());
			}
		} else {
			addedCash = 0;
		}
		return addedCash;
	}

	private void actDaily() {
		long t1 = System.currentTimeMillis();
		// A mission that needs events gets a fresh random set whenever the player's list is empty.
		if(simulation.getMission().needsEvents() && simulation.getPlayer().getMissionEvents().isEmpty()) {
			missionEventManager.addRandomMissionEvents();
		}
		handleMissionEvents();
		this.simulation.getLandscape().calcLandmarkWeights();
		// Production is read before and after the cargo step, so PRODUCED_CARGO fires only on days
		// when production grew.
		int production = getPlayer().getProduction();
		simulation.getCargoGenerator().act(1F, getCurrentYear());
		if(getPlayer().getProduction() > production) {
			missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.PRODUCED_CARGO);
		}
		simulation.getPassengerGenerator().act(1F, simulation.getScience());
		for(Train t : getTrains()) {
			t.addLifetimeDays(1);
		}
		// The mission ends at its end date or once progress reaches 100%; the completed flag makes
		// sure the end is handled once.
		if((simulation.getEndDate()!=null && simulation.getPlayer().getDate().after(simulation.getEndDate())) || missionAccomplished()) {
			Logger.log(LOG_TAG, "mission finish: "+(missionAccomplished()?"accomplished":"end date"));
			if (!simulation.isMissionCompleted()) {
				// The completed flag is set in finally, so a failure inside missionFinished still
				// keeps the end from being handled again on the next day.
				try {
					missionFinished();
				} finally {
					simulation.setMissionCompleted(true);
				}
				return;
			}
		}
		long actTime = (System.currentTimeMillis() - t1);
		if(actTime>LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "actDaily took " + actTime + "ms");
		}
	}

	/**
	 * Each waiting passenger pack at the landmark ages by one day, and packs waiting more than 50
	 * days are removed through the iterator.
	 */
	@SuppressWarnings("unused")
	private void handleWaitingPassengers(Landmark src) {
		Iterator<PassengerPack> iterator = src.getWaitingPassengers().iterator();
		while(iterator.hasNext()) {
			PassengerPack passengerPack = iterator.next();
			passengerPack.wait(1F);
			if(passengerPack.getWaitingTime() > PASSENGER_MAX_WAITING_DAYS) {
				Logger.log(LOG_TAG, "passenger waiting time exceeded: "+passengerPack.getAmount()+" to "+passengerPack.getDestinationStationId()+" in "+src);
				iterator.remove();
			}
		}
	}

	/**
	 * Reports the past year's maintenance, resets it, then announces rolling stock whose start
	 * year equals the new year.
	 */
	private void actYearly(int year) {
		long t1 = System.currentTimeMillis();
		Logger.log(LOG_TAG, "new year event, total maintenance " + simulation.getMaintenanceCostYear());
		if (simulation.getMaintenanceCostYear() > 0) {
			triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_MAINTENANCE_YEAR, simulation.getMaintenanceCostYear());
		}
		simulation.setMaintenanceCostYear(0);
		List<Vehicle> listOfAvailableVehicles = new ArrayList<>();
		for(Vehicle vehicle : inventory.getRollingStock(true)) {
			if(vehicle.getStartYear()==year) {
				listOfAvailableVehicles.add(vehicle);
			}
		}
		if(!listOfAvailableVehicles.isEmpty()) {
			triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_NEW_VEHICLES, listOfAvailableVehicles);
		}
		long actTime = (System.currentTimeMillis() - t1);
		if(actTime>LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "actYearly took " + actTime + "ms");
		}
	}

	private void actMonthly() {
		long t1 = System.currentTimeMillis();
		simulation.getRailNetwork().updateConnectedStations();
		// Each engineer costs 100 per month and yields one science point. Three engineers need
		// more than 300 cash, cost 300 and give 3 points. Without that cash every engineer is
		// dismissed.
		int engineers = simulation.getPlayer().getEngineers();
		if(engineers>0) {
			if (simulation.getPlayer().getCash() > engineers * COST_PER_ENGINEER) {
				simulation.getPlayer().addCash(-engineers * COST_PER_ENGINEER, "engineers");
				simulation.getPlayer().addSciencePoints(engineers);
				triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_SCIENCEPOINTS, engineers);
			} else {
				simulation.getPlayer().setEngineers(0);
				triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_SCIENCE_DISABLED, null);
			}
		}
		Logger.log(LOG_TAG, "monthly event, total maintenance " + simulation.getMaintenanceCostMonth());
		// Maintenance built up from train trips during the month is charged here and the month's
		// total is reset.
		if (simulation.getMaintenanceCostMonth() > 0) {
			simulation.getPlayer().addCash(-simulation.getMaintenanceCostMonth(), "maintenance");
			triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_MAINTENANCE_MONTH, simulation.getMaintenanceCostMonth());
		}
		triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_MONTH, null);
		simulation.setMaintenanceCostMonth(0);
		// Bankruptcy takes two months: below -900 the first time only warns and sets the flag. A
		// later month below -1000 with the flag set ends the game. So -950 warns, and -1100 next
		// month stops the game.
		if (simulation.getPlayer().getCash() < BANKRUPTCY_CASH && simulation.isBankruptcyWarningIssued()) {
			bankruptcy();
			return;
		}
		else
		if(simulation.getPlayer().getCash()<(BANKRUPTCY_CASH*0.9)){
			bankruptcyWarning();
			simulation.setBankruptcyWarningIssued(true);
		}
		// Checked because bankruptcy may already have stopped the game, and stop clears the
		// landscape.
		if (simulation.getLandscape() != null) {
			this.simulation.getLandscape().setLandmarkFeatures();
			for (Village landmark : getVillages()) {
				landmark.reduceHappiness();
				actSuburbs(landmark);
			}
		}
		// Endless achievements are checked only when the mission id is exactly "endless".
		if (simulation.getMission() != null && "endless".equals(simulation.getMission().getId())) {
			processEndlessModeAchievements();
		}
		Logger.log(LOG_TAG, "native heap: "+Gdx.app.getNativeHeap()/1024+"K");
		long actTime = (System.currentTimeMillis() - t1);
		if(actTime>LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "actMonthly took " + actTime + "ms");
		}
	}

	/**
	 * Draws random tiles until one is buildable and has neither a station nor any network segment.
	 */
	private HexagonCoord findPositionForIndustry() {
		HexagonCoord position = null;
		do {
			position = new HexagonCoord(rnd.nextInt(getLandscape().getWidth()), rnd.nextInt(getLandscape().getHeight()));
		} while (!canBuildOnTileType(getLandscape().getTileType(position.getX(), position.getY())) || (getRailNetwork().findStationAt(position) != null) || !getRailNetwork().findSegmentsContaining(position).isEmpty());
		return position;
	}


	private void actSuburbs(Village landmark) {
		// check if a new suburb needs to be spawned
		if (landmark.calcSizeIndex() > 2 && landmark.getHappiness() >= NEW_SUBURB_MIN_HAPPINESS && getRailNetwork().findStationById(landmark.getId()) != null) {
			Set<Village> suburbs = getLandscape().findSuburbsOfVillage(landmark);
			// A village with a station, size index above 2 and happiness of at least 5 spawns a
			// suburb once its population passes the threshold for its current suburb count, on a
			// free hexagon chosen at random.
			if (landmark.getCurrentPopulation() > Village.calcPopulationForSuburb(suburbs.size())) {
				// spawn new suburb
				int villageX = landmark.getX();
				int villageY = landmark.getY();
				Logger.log(LOG_TAG, "village " + landmark + " tries to spawn a suburb around " + villageX + ";" + villageY);
				List<HexagonCoord> availableCoords = new ArrayList<>();
				availableCoords.addAll(getLandscape().findAvailableHexagonsForSuburbAround(landmark.getX(), landmark.getY()));
				if (!availableCoords.isEmpty()) {
					spawnSuburb(landmark, availableCoords.get(Util.getRnd().nextInt(availableCoords.size())));
				}
			}
		}
	}

	private void spawnSuburb(Village village, HexagonCoord hexagonCoord) {
		String suburbName = null;
		if (village.getSuburbNames() != null) {
			// The suburb is named from the village's own suburb names, looked up by direction.
			// Otherwise the translated suburbname_<direction> text is used, with §v replaced by
			// the village id.
			suburbName = (String) village.getSuburbNames().get(Rail.getDirection(village.getX(), village.getX() - hexagonCoord.getX(), hexagonCoord.getY() - village.getY()));
		}
		if (suburbName == null) {
			suburbName = i8n("suburbname_" + Rail.getDirection(village.getX(), village.getX() - hexagonCoord.getX(), hexagonCoord.getY() - village.getY()).name().toLowerCase(), "§v").replace("§v", village.getId());
		}
		Logger.log(LOG_TAG, "village " + village.getId() + " spawns suburb " + suburbName + " at " + hexagonCoord);
		Village newVillage = new Village(suburbName, hexagonCoord.getX(), hexagonCoord.getY());
		// Base population is drawn from 1000 to 1999, and the parent village loses the same
		// amount.
		newVillage.setBasePopulation(Util.getRnd().nextInt(NEW_SUBURB_BASE_POPULATION) + NEW_SUBURB_BASE_POPULATION);
		village.reducePopulation(newVillage.getBasePopulation());
		newVillage.setHappiness(village.getHappiness());
		newVillage.setCargo(new ArrayList<>());
		getLandscape().addLandmark(newVillage);
		getLandscape().updateVillageLandmarks();
		getLandscape().setLandmarkFeatures();
		triggerGameEvent(hexagonCoord.getX(), hexagonCoord.getY(), GameEventListener.GameEventType.EVENT_NEW_SUBURB, newVillage);
	}

	private void bankruptcyWarning() {
		Logger.log(LOG_TAG, "bankruptcy warning!");
		gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BANKRUPTCY_WARNING, BANKRUPTCY_CASH);
	}

	private void bankruptcy() {
		Logger.log(LOG_TAG, "bankruptcy!");
		gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_BANKRUPTCY, calcMissionResult(false, simulation.getMission(), simulation.getLandscape(), "failure_reason_bankruptcy"));
		stop();
	}

	private void missionFinished() {
		if(!missionAccomplished()) {
			Logger.log(LOG_TAG, "mission failure!");
			MissionResult missionResult = calcMissionResult(false, simulation.getMission(), simulation.getLandscape(), "failure_reason_failed");
			gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_ENDDATE, missionResult);
		} else {
			MissionResult missionResult = calcMissionResult(true, simulation.getMission(), simulation.getLandscape(), "");
			Logger.log(LOG_TAG, "mission finished! score: "+missionResult.score);
			processScoreForMission(missionResult);
			gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_SUCCESS, missionResult);
		}
		stop();
	}

	public void processEndlessModeAchievements() {
		AchievementManager achievementManager = new AchievementManager(platformSpecifics.getGameServices(), inventory.getMapStorage());
		if (simulation.getPlayer().getCash() >= 1000000000) {
			achievementManager.countTowardsAchievement(Achievement.Type.BILLIONARE, 1);
		}
		if (getCurrentYear() >= 2000) {
			achievementManager.countTowardsAchievement(Achievement.Type.YEAR2000, 1);
		}
		if (getRailNetwork().calcTotalNetworkLength() >= 1000) {
			achievementManager.countTowardsAchievement(Achievement.Type.NETWORK1000, 1);
		}
	}

	private void processScoreForMission(MissionResult missionResult) {
		int score = missionResult.score;
		int addedScore = score;
		int totalScore = inventory.getLifetimeScore() + addedScore;
		int extraDiamondsForTutorials = 0;

		AchievementManager achievementManager = new AchievementManager(platformSpecifics.getGameServices(), inventory.getMapStorage());
		// Only one mission id can match, so the tutorial reward is set rather than added, and it
		// is granted only the first time each tutorial is finished.
		if (TUTORIAL_MISSION_ID.equals(missionResult.missionId)) {
			if (!inventory.tutorialCompleted(1)) {
				inventory.markTutorialCompleted(1);
				extraDiamondsForTutorials = EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL;
			}
			achievementManager.countTowardsAchievement(Achievement.Type.TUTORIAL_FINISHED, 1);
		}
		if (TUTORIAL2_MISSION_ID.equals(missionResult.missionId)) {
			if (!inventory.tutorialCompleted(2)) {
				inventory.markTutorialCompleted(2);
				extraDiamondsForTutorials = EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL2;
			}
			achievementManager.countTowardsAchievement(Achievement.Type.TUTORIAL_FINISHED, 1);
		}
		if (TUTORIAL3_MISSION_ID.equals(missionResult.missionId)) {
			if (!inventory.tutorialCompleted(3)) {
				inventory.markTutorialCompleted(3);
				extraDiamondsForTutorials = EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL3;
			}
			achievementManager.countTowardsAchievement(Achievement.Type.TUTORIAL_FINISHED, 1);

		}
		if (TUTORIAL4_MISSION_ID.equals(missionResult.missionId)) {
			if (!inventory.tutorialCompleted(4)) {
				inventory.markTutorialCompleted(4);
				extraDiamondsForTutorials = EXTRA_DIAMONDS_FOR_COMPLETING_TUTORIAL4;
			}
			achievementManager.countTowardsAchievement(Achievement.Type.TUTORIAL_FINISHED, 1);

		}
		// The year comes from the device clock, not the game date, so the seasonal diamonds are
		// granted once per real calendar year.
		String currentYear = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		if ("halloween".equalsIgnoreCase(missionResult.missionId) && "transilvania".equalsIgnoreCase(missionResult.landscapeId)) {
			achievementManager.countTowardsAchievement(Achievement.Type.HALLOWEEN, 1);
		}
		if ("transsib".equalsIgnoreCase(missionResult.missionId)) {
			achievementManager.countTowardsAchievement(Achievement.Type.TRANSSIB, 1);
		}
		if ("xmas".equalsIgnoreCase(missionResult.missionId) && "northpole".equalsIgnoreCase(missionResult.landscapeId)) {
			achievementManager.countTowardsAchievement(Achievement.Type.XMAS, 1);
			if (inventory.getStorageValue("xmasMissionCompleted" + currentYear) == null) {
				inventory.putStorageValue("xmasMissionCompleted" + currentYear, "1");
				extraDiamondsForTutorials += 5;
			}
		}
		if ("easter".equalsIgnoreCase(missionResult.missionId) && ("riverland".equalsIgnoreCase(missionResult.landscapeId) || "sunvalley".equalsIgnoreCase(missionResult.landscapeId))) {
			achievementManager.countTowardsAchievement(Achievement.Type.EASTER, 1);
			if (inventory.getStorageValue("easterMissionCompleted" + currentYear) == null) {
				inventory.putStorageValue("easterMissionCompleted" + currentYear, "1");
				extraDiamondsForTutorials += 5;
			}
		}

		if ("orientexpress".equalsIgnoreCase(missionResult.landscapeId)) {
			if (getRailNetwork().stationsConnected("Paris", "Konstantinopel")) {
				achievementManager.setAchievementValue(Achievement.Type.ORIENTEXPRESS, 1);
			}
		}
		if ("australia".equalsIgnoreCase(missionResult.landscapeId)) {
			if (getRailNetwork().stationsConnected("Sydney", "Perth")) {
				achievementManager.setAchievementValue(Achievement.Type.INDIANPACIFIC, 1);
			}
		}
		if (missionResult.researchedAllSciences) {
			achievementManager.countTowardsAchievement(Achievement.Type.ALL_SCIENCES, 1);
		}
		achievementManager.countTowardsAchievement(Achievement.Type.MISSIONS, 1);
		achievementManager.countTowardsAchievement(Achievement.Type.CARGO, missionResult.deliveredGoods);
		achievementManager.countTowardsAchievement(Achievement.Type.PASSENGERS, missionResult.transportedPassengers);
		achievementManager.countTowardsAchievement(Achievement.Type.GIFTS_AND_TOYS, missionResult.deliveredToys + missionResult.deliveredGifts);
		achievementManager.countTowardsAchievement(Achievement.Type.BRIDGES, missionResult.bridges);
		achievementManager.countTowardsAchievement(Achievement.Type.PRODUCTION, missionResult.production);
		achievementManager.setAchievementValue(Achievement.Type.DISPATCHER, missionResult.simultaneousTrains);
		if ("nederland".equalsIgnoreCase(missionResult.landscapeId)) {
			achievementManager.countTowardsAchievement(Achievement.Type.NETHERLANDS_CHEESE, missionResult.deliveredCheese);
		}
		// Scores of 2000 and up carry the full save as evidence: it is written to the "export"
		// slot, tagged with the landscape id, serialized and Base64-encoded.
		String evidenceCoded = "";
		if (score >= SEND_EVIDENCE_MIN_SCORE) {
			saveGameState("export", null);
			getInventory().getMapStorage().put("saved.export.landscape", getLandscape().getId());
			String savegameJsonArchive = getInventory().serialize("saved." + "export");
			evidenceCoded = Base64.encodeToString(savegameJsonArchive.getBytes(), 0);
			Logger.log(LOG_TAG, "adding score evidence: "+evidenceCoded);
		}
		// The finished mission's save slot is cleared so it cannot be resumed.
		inventory.clearGameData(getSavegameSlot());
		// The stored lifetime score is still the old one here, so the level check compares the
		// totals before and after this mission.
		if (LevelManager.reachedNewLevel(inventory.getLifetimeScore(), totalScore)) {
			gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_LEVELUP, simulation.getPlayer().getLevel() + 1);
			extraDiamondsForTutorials += EXTRA_DIAMONDS_FOR_LEVEL_UP;
			missionResult.levelUp = true;
		}
		// Diamonds won are the special rewards plus the platform's amount for a solved mission
		// plus any daily-special reward.
		int wonDiamonds = extraDiamondsForTutorials + getPlatformSpecifics().getDiamondsForSolvedMission();
		DailySpecialManager dailySpecialManager = new DailySpecialManager(this);
		dailySpecialManager.loadOrCreateSpecial();
		int wonDiamondsForSpecial = dailySpecialManager.tryFulfilTodaySpecial(simulation.getLandscape().getId(), simulation.getMission().getId(), score);
		if (wonDiamondsForSpecial > 0) {
			missionResult.wonDiamondsForSpecial = wonDiamondsForSpecial;
			wonDiamonds += wonDiamondsForSpecial;
		}
		// The leaderboard skips landscapes whose id contains a hyphen, any tutorial mission, and
		// scores that are not below the mission's maximum allowed score.
		if (!missionResult.landscapeId.contains("-") && !missionResult.missionId.contains("tutorial") && score < simulation.getMission().getMaxAllowedScore()) {
			leaderboardService.addScore(inventory.getUserAccessKey(), inventory.getCompanyName(), (missionResult.landscapeId + "_" + missionResult.missionId), score, evidenceCoded, getPlatformSpecifics().getDeviceIdString());
		}
		inventory.addPremiumCurrency(wonDiamonds);
		if (wonDiamonds > 0) {
			trackingService.addToTracking(inventory.getUniqueUserId(), "won game " + missionResult.missionId + " in " + missionResult.landscapeId, wonDiamonds, inventory.getPremiumCurrency());
		}
		missionResult.wonDiamonds = wonDiamonds;
		inventory.saveLifetimeScore(totalScore);
		Gdx.app.log(LOG_TAG, "saved new total score " + inventory.getLifetimeScore() + "(+" + addedScore + ")");
		if (wonDiamonds > 0) {
			gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_DIAMONDS, wonDiamonds);
		}
		// Only a better score replaces the stored one, and that sets the new-highscore flag.
		int lastMissionScore = inventory.getMissionScore(simulation.getMission().getId(), simulation.getLandscape().getId());
		if (missionResult.score > lastMissionScore) {
			Gdx.app.log(LOG_TAG, "saving mission score " + simulation.getLandscape().getId() + "." + simulation.getMission().getId() + ": " + score);
			inventory.saveMissionScore(simulation.getMission().getId(), simulation.getLandscape().getId(), score);
			missionResult.newMissionHighscore = true;
		}

		// For the mission of the week the weekly total is first zeroed if the last clearing came
		// before the most recent Sunday at 00:00 UTC. On a Wednesday the loop steps back 24 hours
		// three times to reach Sunday, then clears the time fields.
		if (missionResult.missionId.equals(leaderboardService.getCurrentWeekMissionId())) {
			long lastClearingTimestamp = inventory.getLastWeeklyScoreClearingTimestamp();
			Calendar lastSunday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			while (lastSunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
				lastSunday.add(Calendar.HOUR, -24);
			}
			lastSunday.set(Calendar.HOUR_OF_DAY, 0);
			lastSunday.set(Calendar.MINUTE, 0);
			lastSunday.set(Calendar.SECOND, 0);
			lastSunday.set(Calendar.MILLISECOND, 0);
			if (lastClearingTimestamp < lastSunday.getTimeInMillis()) {
				Gdx.app.log(LOG_TAG, "resetting weekly score");
				inventory.updateLastWeeklyScoreClearingTimestamp();
				inventory.saveMissionScore("weekly", "top", 0);
			}
			int oldTotal = inventory.getMissionScore("weekly", "top");
			int newTotal = oldTotal + missionResult.score;
			Gdx.app.log(LOG_TAG, "saving weekly score: " + newTotal);
			inventory.saveMissionScore("weekly", "top", newTotal);
			leaderboardService.addScore(inventory.getUserAccessKey(), inventory.getCompanyName(), "weekly_top_companies", newTotal, evidenceCoded, getPlatformSpecifics().getDeviceIdString());
		}

		// The whole inventory is serialized and sent to the cloud with the new lifetime score when
		// game services exist.
		String serial = inventory.serialize(null);
		if(getPlatformSpecifics().getGameServices() != null) {
			getPlatformSpecifics().getGameServices().sendInventoryToCloud(serial, totalScore);
		}
	}

	/**
	 * BUY_VEHICLE is raised only when the shop reports that the purchase went through.
	 */
	public boolean buyVehicle(String vehicleId, int amount) {
		boolean bought = shopService.buyVehicle(vehicleId, amount);
		if(bought) {
			missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.BUY_VEHICLE);
		}
		return bought;
	}

	/**
	 * A null cargo type asks for all delivered cargo; all sciences count as researched when the
	 * owned list is as long as the available list.
	 */
	private MissionResult calcMissionResult(boolean success, Mission mission, Landscape landscape, String reason) {
		MissionResult missionResult;
		missionResult = new MissionResult(success, mission.getId(), landscape.getId(), calcMissionScore(), getPlayer().getDeliveredCargoAmount(null), getPlayer().getPassengers(),
			getPlayer().getDeliveredCargoAmount(Cargo.Type.gift), getPlayer().getDeliveredCargoAmount(Cargo.Type.toy), getPlayer().getDeliveredCargoAmount(Cargo.Type.cheese), getMaxSimultaneousTrains(), getPlayer().getBridges(), getPlayer().getProduction(),
			getScience().size() == getAvailableSciences().getScience().size(), reason);
		return missionResult;
	}

	/**
	 * @return true if the mission goal is accomplished
	 */
	private boolean missionAccomplished() {
		// Progress is integer percent and can exceed 100, so any value from 100 up counts.
		return calcMissionProgress() >= 100;
	}

	/**
	 * @return mission progress in percent
	 */
	public int calcMissionProgress() {
		// Integer percent by mission type. Network: 3 of 8 villages gives 300 / 8 = 37. Happiness:
		// average 6 of 8 required gives 75. Connect: the first two names in the requirement list
		// give 100 once linked, else 0. Endless always gives 0, so it never ends through progress.
		if("endless".equalsIgnoreCase(simulation.getMission().getType())) {
			return 0;
		} else if("network".equalsIgnoreCase(simulation.getMission().getType())) {
			return simulation.getRailNetwork().getConnectedVillageStations() * 100 / getLandscape().getVillageLandmarks().size();
		} else if("happiness".equalsIgnoreCase(simulation.getMission().getType())) {
			return simulation.getLandscape().calcAverageHappiness() * 100 / simulation.getMission().getRequirementValue();
		} else if("passengers".equalsIgnoreCase(simulation.getMission().getType())) {
			return simulation.getPlayer().getPassengers() * 100 / simulation.getMission().getRequirementValue();
		} else if("connect".equalsIgnoreCase(simulation.getMission().getType())) {
			List<String> stations = Util.splitCsv(simulation.getMission().getRequirement());
			String start = stations.get(0);
			String end = stations.get(1);
			if (simulation.getRailNetwork().stationsConnected(start, end)) {
				return 100;
			}
			return 0;
		} else if("cargo".equalsIgnoreCase(simulation.getMission().getType())) {
			// A requirement such as "coal,iron" sums only those cargo types: 40 + 20 delivered
			// with 120 required gives 50; without a requirement all cargo counts.
			if(simulation.getMission().getRequirement() != null && simulation.getMission().getRequirement().length()!=0 ) {
				int deliveredCargoAmount = 0;
				for (String cargoType : Util.splitCsv(simulation.getMission().getRequirement())) {
					deliveredCargoAmount += simulation.getPlayer().getDeliveredCargoAmount(Cargo.Type.valueOf(cargoType));
				}
				return deliveredCargoAmount * 100 / simulation.getMission().getRequirementValue();
			} else {
				return simulation.getPlayer().calcDeliveredTotalCargoAmount() * 100 / simulation.getMission().getRequirementValue();
			}
		} else {
			// Other types measure elapsed time between start and end date: 730 of 1461 days gives
			// round(73000 / 1461) = 50.
			if(simulation.getMission()!=null && simulation.getEndDate()!=null) {
				return Math.round((getPlayer().getDate().getTime() - simulation.getStartDate().getTime()) * 100L/ ((simulation.getEndDate().getTime() - simulation.getStartDate().getTime())));
			} else {
				return 0;
			}
		}
	}

	/**
	 * @return score based on mission
	 */
	public int calcMissionScore() {
		if(simulation.getMission().getRequirementValue()>0) {
			// With a target value the score falls with elapsed whole days: a score factor of 1 and
			// 100 days gives 10,000,000 / 100 = 100,000 plus the bonus.
			return getPlayer().getBonus() + (int)(simulation.getMission().getScoreFactor() * 10000000F / ((getPlayer().getDate().getTime()+1 - simulation.getStartDate().getTime()) / 1000 / 3600 / 24));
		} else {
			// Without a target the score needs at least two connected village stations and comes
			// from cash: factor 1 and 50,000 cash give 0.01 * 50,000 * 10 = 5000, with a floor of
			// 1, plus the bonus.
			if(getRailNetwork().getConnectedVillageStations() < 2) {
				return 0;
			}
			int rev = Math.round(simulation.getMission().getScoreFactor() * 0.01F * simulation.getPlayer().getCash() * 10F);
			if(rev<1) {
				rev = 1;
			}
			return getPlayer().getBonus() + rev;
		}
	}

	/**
	 * @param train The train which will be moved forward for some distance
	 * @return false when the train is to be removed
	 */
	private boolean actTrain(Train train, float deltaTime) {
		long t1 = System.currentTimeMillis();
		// Speed is recalculated each frame from the tile under the train, so mountains, hills and
		// sciences take effect at once.
		train.calcVelocity(getMaxVelocityFactor(train.getCurrentHexagonCoord())); // include science stuff here
		float velocity = train.getVelocity();
		networkStatistics.addStatistics(train.getCurrentHexagonCoord(), Math.round(Math.abs(velocity)), train.calcLoadedPassengers(), train.calcCargoAmount(null), Integer.parseInt(train.getId()));
		if(velocity!=0) {
			// A driving train directly ahead cuts this frame's speed to a tenth without changing
			// the train's stored velocity.
			if (findTrainAhead(train) != null) {
				velocity = velocity * 0.1F; // reduce train speed
			}

			HexagonCoord nextCoord = train.getNextHexagonCoord();
			if (nextCoord != null) {
				Station station = this.simulation.getRailNetwork().findStationAt(nextCoord.getX(), nextCoord.getY());
				// The train slows once it is more than 0.5 into the tile before its stopping
				// station: at 0.8 the speed is scaled by 1 - 0.3 = 0.7. Its size keeps a floor of
				// 5, and its sign keeps the direction.
				if (station != null && !station.isJunction() && train.stopsAtStation(station.getId())) {
					if(train.getDistance() > BLOCKED_WAITING_TIME) {
						velocity = velocity * (1F-(train.getDistance() - BLOCKED_WAITING_TIME));
						if(Math.abs(velocity) < 5F) { // make sure speed does not get too low
							velocity = Math.signum(velocity) * 5F;
						}
					}
				}

			}
			// Mileage grows by the same distance, which actAtCurrentStation later turns into
			// maintenance.
			float extraMileage = Math.abs(velocity) * deltaTime * VELOCITY_FACTOR;
			train.addMileage(extraMileage);
			float newDistance = train.getDistance() + extraMileage;
			// Past the end of a tile the remainder carries over: 0.9 + 0.25 gives 0.15 in the next
			// tile. At most one waypoint is passed per frame.
			if (newDistance > 1F) {
				train.setDistance(newDistance - 1F);
				train.nextWaypoint();
				train.getVisitedPath().add(train.getCurrentHexagonCoord());
				// The new position is checked for missing track before the station lookup, so a
				// train on removed track is rerouted or removed first.
				haltTrainIfRouteDamaged(train);
				Station currentStation = this.simulation.getRailNetwork().findCurrentStation(train);
				if (currentStation != null) {
					return actAtCurrentStation(train, currentStation);
				}
			} else {
				train.setDistance(newDistance);
			}
		} else { // velocity is zero
			Station currentStation = null;
			boolean loadingNeeded = false;
			currentStation = this.simulation.getRailNetwork().findCurrentStation(train);
			// A stopped train only works at a station while its wait is running; blocked and
			// loading trains may take on passengers, by chance or because loading was requested.
			if (currentStation != null && train.isWaiting()) {
				if(train.isBlocked()) {
					loadingNeeded = true;
					if (!train.isCargo() && !train.isFull()) {
						if (rnd.nextInt(100) < LOADING_PROPABILITY_WHEN_BLOCKED) {
							simulation.getPassengerTrainManager().loadPassengerTrain(train, currentStation, calcMaxPassengerTrainChanges(), simulation.getTrains());
						}
					}
				}
				if(train.isLoading()) {
					loadingNeeded = true;
					if (!train.isCargo() && !train.isFull()) {
						// needsToLoad forces one load on the first loading frame after a stop;
						// later frames load only by the 4% chance.
						if (rnd.nextInt(100) < LOADING_PROPABILITY || train.needsToLoad()) {
							if(simulation.getPassengerTrainManager().hasConnections(currentStation, getTrains())) {
								simulation.getPassengerTrainManager().loadPassengerTrain(train, currentStation, calcMaxPassengerTrainChanges(), simulation.getTrains());
							}
							train.setNeedsToLoad(false);
						}
					}
				}
				// When the wait ends after blocking or loading, the train tries to depart;
				// otherwise it keeps its state until the wait ends.
				if (train.wait(deltaTime) && loadingNeeded) {
					tryToStartTrain(train, currentStation);
				}
			}
			// An idle cargo train with no load left is removed, and one with load tries to start.
			// An idle passenger train at a station begins loading for a time the passenger manager
			// works out.
			if(train.isIdle()) {
				if(train.isCargo()) {
					if(!train.hasLoad()) {
						Logger.log(LOG_TAG, "cargo train "+train+" empty - returning to depot");
						return false; // train will be removed
					} else {
						tryToStartTrain(train, currentStation);
					}
				} else {
					if(!train.isLoading() && currentStation!=null) {
						Logger.log(LOG_TAG, "passenger train " + train + " now loading...");
						train.startWaiting(simulation.getPassengerTrainManager().calcLoadingTime(currentStation, train, simulation.getTrains(), simulation.getScience()), Train.Status.LOADING);
					}
				}
			} else if(train.isDriving()){
				// A train marked driving but standing still is set back in motion at the speed for
				// its tile.
				train.startDriving(getMaxVelocityFactor(train.getCurrentHexagonCoord()));
				Logger.log(LOG_TAG, "train "+train+" set in motion");
			} else if(train.isBlocked() && currentStation==null) {
				Logger.log(LOG_TAG, "train "+train+" is blocked outside of station which should not happen");
				train.startDriving(getMaxVelocityFactor(train.getCurrentHexagonCoord()));
			}
		}
		long actTime = (System.currentTimeMillis() - t1);
		if(actTime>LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "actTrain took " + actTime + "ms for train "+train);
		}
		return true;
	}

	/**
	 * With railway_guides passengers may change trains three times instead of two.
	 */
	private int calcMaxPassengerTrainChanges() {
		if(simulation.hasScience("railway_guides")) {
			return 3;
		}
		return 2;
	}

	private void tryToStartTrain(Train train, Station currentStation) {
		// A train stays blocked for another 0.5 while its next segment is occupied or while a
		// higher-priority blocked train waits at the same station. A train in the halted set is
		// left as it is.
		if (isNextRouteSegmentOccupied(train)) {
			train.startWaiting(BLOCKED_WAITING_TIME, Train.Status.BLOCKED);
		} else if (isHigherPriorityTrainBlocked(train, currentStation)) {
			train.startWaiting(BLOCKED_WAITING_TIME, Train.Status.BLOCKED);
		} else if (!simulation.getHaltedTrains().contains(train)) {
			train.startDriving(getMaxVelocityFactor(train.getCurrentHexagonCoord()));
			// A train without a direction at either end of its waypoints is pointed toward the
			// inside of its route.
			if(train.getDirection()==0) {
				if (train.getCurrentWaypoint() == train.getWaypoints().size() - 1) {
					train.setNextWaypoint(train.getCurrentWaypoint() - 1);
				} else if (train.getCurrentWaypoint() == 0) {
					train.setNextWaypoint(1);
				}
			}
			// Starting a special train changes the passenger connections, so they are recalculated
			// for all trains.
			if(Train.PassengerTrainType.SPECIAL == train.getPassengerTrainType()) {
				this.getSimulation().getPassengerTrainManager().calcConnections(this.getTrains());
			}
			// The distance to the next station along the path is stored for the train; it stays
			// unchanged when no further station is found.
			Station station = getRailNetwork().findNextStationAlongPath(train.getCurrentPath(), train.getDirection(), currentStation);
			if(station!=null) {
				train.setNextStationDistance(train.distanceFromTo(currentStation.getCoord(), station.getCoord()));
			}
			String trainDescription = StringUtils.join(train.getVehicles());
			float nextStationDistance = train.getNextStationDistance();
			Logger.log(LOG_TAG, "train "+train+" started, vehicles: "+trainDescription+", distance to next station is "+nextStationDistance);
		}
	}

	private void haltTrainIfRouteDamaged(Train train) {
		HexagonCoord nextCoord = train.getNextHexagonCoord();
		if (nextCoord != null) {
			RailNetwork.Element frontElement = this.simulation.getRailNetwork().getAt(nextCoord.getX(), nextCoord.getY());
			// A missing track element ahead triggers a reroute, and the train is removed as
			// crashed when that fails.
			if(frontElement == null) {
				if (!rerouteTrain(train)) {
					removeTrain(train);
				}
			}
		}
	}

	/**
	 * Takes the train off the passenger schedule before removing it, and shows a crash notice.
	 */
	private void removeTrain(Train train) {
		simulation.getPassengerTrainManager().removeTrainFromSchedule(train);
		triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_TRAIN_CRASHED, null);
		Logger.log(LOG_TAG, "train "+train+" removed because of damaged route");
		simulation.removeTrain(train);
	}

	/**
	 * Returns a driving train on the next tile that is not heading onto this train's tile. Station
	 * tiles and the final waypoint return null, so trains may bunch up there.
	 */
	private Train findTrainAhead(Train train) {
		HexagonCoord nextCoord = train.getNextHexagonCoord();
		if(nextCoord == null) {
			return null; // train is on final waypoint
		}
		if(this.simulation.getRailNetwork().findStationAt(nextCoord.getX(), nextCoord.getY())!=null) {
			return null; // next tile is a station, where trains may get very close to each other
		}
		for(Train otherTrain : this.simulation.getTrains()) {
			if(otherTrain!=train) {
				if(nextCoord.equals(otherTrain.getCurrentHexagonCoord()) && !train.getCurrentHexagonCoord().equals(otherTrain.getNextHexagonCoord()) && otherTrain.isDriving()) { // driving train ahead, not coming head on
					return otherTrain;
				}
			}
		}
		return null;
	}

	/**
	 * Only strictly higher priority blocks: two blocked trains of equal priority at the same
	 * station do not hold each other.
	 */
	private boolean isHigherPriorityTrainBlocked(Train train, Station currentStation) {
		if(currentStation!=null) {
			for (Train otherTrain : getTrains()) {
				if (otherTrain != train && otherTrain.isBlocked()) {
					Station otherStation = this.simulation.getRailNetwork().findCurrentStation(otherTrain);
					if (otherStation == currentStation && otherTrain.getPriority() > train.getPriority()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * @param train
	 * @return false when the train needs to be removed
	 */
	private boolean actAtCurrentStation(Train train, Station newCurrentStation) {
		Logger.log(LOG_TAG, "train "+train+" approaches station "+newCurrentStation);
		train.setLastStationId(newCurrentStation.getId());
		// The train stops only if its schedule lists the station, the station is not a junction,
		// and it is not a passenger train at a goods station.
		boolean shouldStop = train.stopsAtStation(newCurrentStation.getId());
		shouldStop = shouldStop && !newCurrentStation.isJunction();	// skip junctions
		shouldStop = shouldStop && !(newCurrentStation.isGoodsStation() && train.isPassengerTrain()); // passenger trains skip goods stations
		if (shouldStop) {
			Logger.log(LOG_TAG, "train " + train + " stops at station " + newCurrentStation);
			train.stop();
			train.setDistance(0);
			// Maintenance for the trip is mileage times cost per km times the factor: 12.5 km at
			// 20 per km with 0.9 gives round(225) = 225.
			int maintenancePerKm = train.calcTotalMaintenance();
			int maintenanceForLastRun = Math.round(train.getMileage() * maintenancePerKm * calcMaintenanceCostFactor());
			// Happiness and the bonus and achievement checks read the loads before unloading,
			// which removes every load destined for this station.
			int happiness = countHappyCargoForDestination(train, newCurrentStation.getId());
			checkCargoForMissionEvents(train, newCurrentStation);
			checkCargoForAchievements(train, newCurrentStation);
			Landmark landmark = simulation.getLandscape().findLandmarkAt(newCurrentStation.getX(), newCurrentStation.getY());
			List<Landmark> possibleTargets = new ArrayList<>(); // village with station and every industry in radius 1 are possible targets of a load with the same name as the station
			if (landmark != null) {
				possibleTargets.add(landmark);
			}
			// Every industry on the six neighbouring tiles is also a possible receiver for
			// unloaded cargo.
			for (Rail.Direction direction : Rail.Direction.values()) {
				// The neighbor search uses the station's coordinates, so a station without a
				// landmark on its tile still finds nearby industries.
				Landmark neighbour = getSimulation().getLandscape().findLandmarkAt(Rail.distX(newCurrentStation.getX(), direction), Rail.distY(newCurrentStation.getX(), newCurrentStation.getY(), direction));
				if(neighbour != null && neighbour instanceof Industry) {
					possibleTargets.add(neighbour);
				}
			}
			// Each unloaded cargo load goes as production material to one receiver picked at
			// random from the possible targets.
			int pay = unloadTrainLoadWithDestinationAt(train, newCurrentStation.getId(), possibleTargets);
			if(train.isExpress()) {
				checkExpressAgainstMissionEvents(train);
			}
			if (pay > 0 && train.isCargo()) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.UNLOAD_CARGO);
			}
			String trainDescription = StringUtils.join(train.getVehicles());
			Logger.log(LOG_TAG, "train "+train+" unloaded load worth $"+pay+" at "+newCurrentStation+", vehicles: "+trainDescription);
			if (train.hasPassengers() && landmark instanceof Village) {
				simulation.getPassengerTrainManager().unloadChangingPassengers(train, (Village) landmark, simulation.getTrains());
			}
			// At the final destination, cargo still aboard is stored at the station's landmark at
			// reduced value. When not all of it fits, a cargo-lost notice appears. At other stops
			// empty wagons are dropped and loading is requested.
			if (newCurrentStation.getId().equals(train.findDestinationStationId())) {
				Logger.log(LOG_TAG, "train " + train + " reached final destination " + newCurrentStation);
				if (train.hasWagons()) {
					if (train.hasLoad()) { // unload remaining cargo and store it at landmark
						Logger.log(LOG_TAG, "cargo train " + train + " unloads remaining cargo at final destination " + newCurrentStation);
						UnloadResult unloadResult = moveCargoFromTrainToLandmark(train, simulation.getLandscape().getLandmarkWithStation(newCurrentStation), CargoGenerator.calcMaxCargoCapacity(newCurrentStation));
						if (unloadResult.stored < unloadResult.unloaded) {
							triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_CARGO_LOST, newCurrentStation);
						}
					}
				} else {
					if (train.hasPassengers()) {
						Logger.log(LOG_TAG, "train " + train + " still has passengers for other destinations at " + newCurrentStation);
					}
				}
			} else {
				train.removeEmptyWagons();
				train.setNeedsToLoad(true);
			}
			float mileage = train.getMileage();
			String trainDescription2 = StringUtils.join(train.getVehicles());
			Logger.log(LOG_TAG, "train "+train+" now unloaded at "+newCurrentStation+" for $"+pay+", maintenance $"+maintenanceForLastRun+", mileage "+mileage+", loco maintenance/km "+maintenancePerKm+", vehicles: "+trainDescription2);
			// Mileage is reset only after maintenance was worked out from it.
			train.setMileage(0);
			if (pay > 0) {
				this.simulation.getPlayer().addCash(pay, i8n("train", "train") + " " + train.getId() + " (" + newCurrentStation.getId() + ")");
				triggerGameEvent(newCurrentStation.getX(), newCurrentStation.getY(), GameEventListener.GameEventType.EVENT_CASH, new TrainIncome(train.getId(), pay));
			}
			if(landmark instanceof Village) {
				Village village = (Village) landmark;
				village.addHappiness(happiness);
				Logger.log(LOG_TAG, "happiness in "+village.getId()+" now is "+village.getHappiness());
			}
			// Lifetime earnings are net of this trip's maintenance, which is also added to the
			// month and year totals charged later.
			train.addToLifetimeEarnings(pay - maintenanceForLastRun);
			simulation.setMaintenanceCostMonth(simulation.getMaintenanceCostMonth()+maintenanceForLastRun);
			simulation.setMaintenanceCostYear(simulation.getMaintenanceCostYear()+maintenanceForLastRun);
			// Returning false removes the train: trains told to retire, and special trains
			// reaching their destination, leave the game here.
			if(train.isRetireAtNextStop() || (train.getPassengerTrainType().equals(Train.PassengerTrainType.SPECIAL) && train.findDestinationStationId().equalsIgnoreCase(newCurrentStation.getId()))) {
				Logger.log(LOG_TAG, "retire train " + train + " at " + landmark);
				return false;
			} else if (train.findStartStationId().equals(newCurrentStation.getId())) {
				// reset route if necessary
				train.setCurrentWaypoint(0);
				// Back at its start the train's route and visited path restart from the first
				// waypoint.
				train.setNextWaypoint(1);
				train.clearVisitedPath();
				train.getVisitedPath().add(train.getCurrentHexagonCoord());
			} else if (train.findDestinationStationId().equals(newCurrentStation.getId())) {
				// At the destination a passenger train is pointed back down its route at once,
				// while a cargo train keeps its next waypoint.
				train.setCurrentWaypoint(train.getWaypoints().size()-1);
				train.clearVisitedPath();
				train.getVisitedPath().add(train.getCurrentHexagonCoord());
				if(!train.isCargo()) { // make sure non cargo trains drive back directly when they are at last waypoint
					train.setNextWaypoint(train.getWaypoints().size() - 2);
				}
			}
			// Unloading time comes from the cargo manager for cargo trains and from the passenger
			// manager for all others.
			if (train.isCargo()) {
				train.startWaiting(simulation.getCargoTrainManager().calcUnloadingTime(newCurrentStation, train, simulation.getTrains(), simulation.getScience()), Train.Status.UNLOADING);
			} else {
				train.startWaiting(simulation.getPassengerTrainManager().calcUnloadingTime(newCurrentStation, train, simulation.getTrains(), simulation.getScience()), Train.Status.UNLOADING);
			}
		} else { // train only has to stop when it cannot drive further
			// At a station where it does not stop, the train only halts, for half the usual wait,
			// when its next segment is occupied.
			if (isNextRouteSegmentOccupied(train)) {
				train.stop();
				train.startWaiting(BLOCKED_WAITING_TIME/2, Train.Status.BLOCKED);
			}
		}
		return true;
	}

	/**
	 * Returns the summed value of all loads delivered here and updates the train's weight
	 * afterwards.
	 */
	private int unloadTrainLoadWithDestinationAt(Train train, String stationId, List<Landmark> possibleTargets) {
		int pay = 0;
		if (possibleTargets != null) {
			for (Vehicle vehicle : train.getVehicles()) {
				pay += unloadLoadWithDestination(vehicle, stationId, possibleTargets);
			}
			train.updateTotalWeight();
		}
		return pay;
	}

	private int unloadLoadWithDestination(Vehicle vehicle, String stationId, List<Landmark> landmark) {
		Iterator<Load> iterator = vehicle.getLoad().iterator();
		int value = 0;
		while (iterator.hasNext()) {
			Load load = iterator.next();
			if (load.hasDestination(stationId)) {
				if (load instanceof PassengerLoad) {
					// Delivered passengers and cargo add to the player's totals, and each
					// delivered load's value adds to the pay.
					this.simulation.getPlayer().addPassengers(load.getAmount());
				}
				if (load instanceof CargoLoad) {
					CargoLoad cargoLoad = (CargoLoad) load;
					this.simulation.getPlayer().addDeliveredCargoAmount(cargoLoad.getType(), cargoLoad.getAmount());
					addProductionMaterialToLandmark(Util.randomLandmark(landmark) , cargoLoad.getType(), cargoLoad.getAmount());
				}
				value += load.getValue();
				iterator.remove();
			}
		}
		return value;
	}

	/**
	 * Only materials used by one of the landmark's productions are taken; the amount joins an
	 * existing pack of that type or starts a new pack with zero value.
	 */
	public void addProductionMaterialToLandmark(Landmark landmark, Cargo.Type type, int unloaded) {
		if (landmark.getProductions() == null) {
			return;
		}
		for (Production p : landmark.getProductions()) {
			if (type.equals(p.material)) {
				for (CargoPack pack : landmark.getMaterial()) {
					if (type.equals(pack.getType())) {
						pack.addAmount(unloaded);
						return;
					}
				}
				landmark.getMaterial().add(new CargoPack(type, unloaded, 0F, null, null));
			}
		}
	}

	/**
	 * When no segment joins the current and next tile, the train is taken out of the queue as
	 * crashed and false is returned.
	 */
	private boolean isNextRouteSegmentOccupied(Train train) {
		HexagonCoord coord1 = train.getCurrentHexagonCoord();
		HexagonCoord coord2 = train.getNextHexagonCoord();
		NetworkSegment segment = this.simulation.getRailNetwork().findSegmentContaining(coord1, coord2);
		if(segment!=null) {
			return isSegmentOccupied(train, segment);
		} else {
			Logger.log(LOG_TAG, "no segment for train "+train+" with "+coord1+" and "+coord2+" - removing crashed train");
			this.simulation.getTrains().remove(train);
			triggerGameEvent(0,0, GameEventListener.GameEventType.EVENT_TRAIN_CRASHED,null);
			return false;
		}
	}

	/**
	 * Passengers count their amount times the coach rating factor; cargo types that make people
	 * happy count one per unit.
	 */
	private int countHappyCargoForDestination(Train train, String stationId) {
		int happyUnits = 0;
		for(Vehicle vehicle : train.getVehicles()) {
			for (Load load : vehicle.getLoad()) {
				if (load.hasDestination(stationId)) {
					if (load instanceof PassengerLoad) {
						int happinessFactor = Coach.happinessFactor(vehicle.getRating());
						happyUnits += load.getAmount() * happinessFactor;
					}
					if (load instanceof CargoLoad) {
						if(Cargo.makesHappy(((CargoLoad)load).getType())) {
							happyUnits += load.getAmount();
						}
					}
				}
			}
		}
		return happyUnits;
	}

	private float calcMaintenanceCostFactor() {
		if(simulation.hasScience("better_tracks")) {
			return MAINTENANCE_COST_FACTOR * 0.8F;
		} else {
			return MAINTENANCE_COST_FACTOR;
		}
	}

	/**
	 * Every cargo load loses 10% of its value. It is stored while the landmark holds fewer packs
	 * than maxCargo; the limit counts packs, not units. Wagons are emptied either way, so cargo
	 * that does not fit is lost.
	 */
	private UnloadResult moveCargoFromTrainToLandmark(Train train, Landmark landmark, int maxCargo) {
		UnloadResult unloadResult = new UnloadResult();
		unloadResult.unloaded = 0;
		for(Vehicle vehicle : train.getVehicles()) {
			if(vehicle instanceof Wagon) {
				Wagon wagon = (Wagon) vehicle;
				for (Load load : wagon.getLoad()) {
					if(load instanceof CargoLoad) {
						CargoLoad cargoLoad = (CargoLoad) load;
						cargoLoad.setValue(Math.round(cargoLoad.getValue() * (1F-CARGO_RELOAD_MALUS)));
						if (landmark != null && landmark.getAvailableCargo().size() < maxCargo) {
							landmark.addAvailableCargo(cargoLoad.asPack());
							unloadResult.stored += load.getAmount();
						} else {
							Logger.log(LOG_TAG, "could not store cargo, location is full " + cargoLoad.toString());
						}
						unloadResult.unloaded += load.getAmount();
						missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.UNLOAD_CARGO_FOR_ANOTHER_DESTINATION);
					}
				}
				wagon.clearLoad();
			}
		}
		if(unloadResult.unloaded>0) {
			Logger.log(LOG_TAG, "moved " + unloadResult.unloaded + " cargo from train to landmark " + landmark + ", stored: " + unloadResult.stored);
		}
		return unloadResult;
	}


	/**
	 * Events are dropped quietly while no listener is set.
	 */
	private void triggerGameEvent(int col, int row, GameEventListener.GameEventType name, Object payload) {
		if (gameEventListener != null) {
			gameEventListener.onEvent(col, row, name, payload);
		}
	}

	public RailNetwork getRailNetwork() {
		return simulation.getRailNetwork();
	}

	/**
	 * @param stationSize
	 * @param col
	 * @param row
	 * @return new station if can build successfully else null
	 */
	public Station buildStation(String stationId, int stationSize, int col, int row) {
		// A junction at the tile is turned into a regular station with the new id and size;
		// otherwise a new station is added. Nothing is charged when addStation returns null.
		Logger.log(LOG_TAG, "building station @"+col+";"+row);
		Station station = null;
		station=this.simulation.getRailNetwork().findStationAt(col, row);
		if(station!=null && station.isJunction()){
			// upgrade junction to real station
			station.setType("");
			station.setId(stationId);
			station.setSize(stationSize);
		} else {
			station = null;
		}
		if(station==null) {
			station=this.simulation.getRailNetwork().addStation(stationId, stationSize, col, row);
		}

		// The segments, passenger connections and cargo networks are rebuilt before charging, so
		// trains can use the new station at once.
		if(station!=null) {
			this.simulation.getRailNetwork().calcSegments();
			this.simulation.getPassengerTrainManager().clearTrainStationsMap();
			this.simulation.getPassengerTrainManager().calcConnections(this.simulation.getTrains());
			this.simulation.getCargoTrainManager().calcNetworks();
			updateNearbyIndustryConnectionStatus(col, row);
			int buildingCost = getStationBuildingCost(stationSize);
			this.simulation.getPlayer().addCash(-buildingCost, "builtStation");
			// The first and second station each raise their own trigger, counted over all stations
			// including junctions.
			if(simulation.getRailNetwork().getStations().size()==1) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.BUILT_FIRST_STATION);
			} else if(simulation.getRailNetwork().getStations().size()==2) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.BUILT_SECOND_STATION);
			}
			// A station on a landmark starts with passengers and cargo already produced there,
			// plus the mission's extra amount.
			Landmark landmark = this.simulation.getLandscape().findLandmarkAt(col,row);
			if(landmark!=null) {
				Logger.log(LOG_TAG, "preproducing passengers and cargo in new station "+stationId);
				this.simulation.getPassengerGenerator().preproduce(landmark, getCurrentYear(), getMission().getExtraPreproduction());
				this.simulation.getCargoGenerator().preproduce(landmark, getCurrentYear(), getMission().getExtraPreproduction());
			}
		}
		return station;
	}

	/**
	 * Building is free without a mission; otherwise the mission sets the cost for the given size.
	 */
	public int getStationBuildingCost(int stationSize) {
		if (simulation.getMission() == null) {
			return 0;
		}
		return simulation.getMission().getStationBuildingCost(stationSize, 100);
	}

	public List<CargoPack> getAvailableCargoAt(Landmark landmark) {
		return landmark.getAvailableCargo();
	}

	public int calcTotalCargoValueAt(Station station) {
		Landmark landmark = simulation.getLandscape().findLandmarkAt(station.getX(), station.getY());
		if (landmark == null) {
			return 0;
		} else {
			return landmark.calcTotalCargoValue();
		}
	}

	public int calcTotalCargoAmountAt(Station onStation) {
		Landmark home = simulation.getLandscape().findLandmarkAt(onStation.getX(), onStation.getY());
		if (home == null) {
			return 0;
		} else {
			return home.calcTotalCargoAmount();
		}
	}


	/**
	 * Requires a landmark on the station's tile.
	 */
	public int calcPassengersWaitingAt(Station onStation) {
		return simulation.getLandscape().findLandmarkAt(onStation.getX(), onStation.getY()).calcWaitingPassengers(null);
	}

	/**
	 * Only tile types outside the list of types that disallow tracks are buildable; a missing tile
	 * type is not.
	 */
	public static boolean canBuildOnTileType(MapTileManager.TileType tileType) {
		if(tileType==null) {
			return false;
		}
 		return !Arrays.asList(MapTileManager.TILE_TYPES_DISALLOWING_TRACKS).contains(tileType);
	}

	/**
	 * The tile type must allow bridges and some bridge science must be known; the flag is
	 * forwarded to determineBestBridgeType, where true rules out wood.
	 */
	public boolean canBuildBridgeOnTileType(MapTileManager.TileType tileType, boolean isOtherNetworkSegmentUnoccupied) {
		if(tileType==null) {
			return false;
		}
		return (Arrays.asList(MapTileManager.TILE_TYPES_ALLOWING_BRIDGES).contains(tileType)) && canBuildBridges(isOtherNetworkSegmentUnoccupied);
	}

	/**
	 * Needs a free, buildable tile; on a landmark only a village may take a station.
	 */
	public boolean canBuildStationHere(int x, int y) {
		if(simulation.getRailNetwork().findStationAt(x,y)!=null) {
			return false;
		} else if (getLandscape()==null || !canBuildOnTileType(getLandscape().getTileType(x, y))) {
			return false;
		} else {
			Landmark landmark = simulation.getLandscape().findLandmarkAt(x, y);
			if(landmark != null) {
				return landmark instanceof Village; // on a landmark only villages can get a station
			} else {
				return true; // anywhere can build a station
			}
		}
	}

	/**
	 * Needs the junctions science and a free, buildable tile that is either an industry or already
	 * has track.
	 */
	public boolean canBuildGoodsStationHere(int x, int y) {
		if(!simulation.hasScience("junctions")) { // junctions have to be researched
			return false;
		}
		if(simulation.getRailNetwork().findStationAt(x,y)!=null) {
			return false;
		} else if (getLandscape()==null || !canBuildOnTileType(getLandscape().getTileType(x, y))) {
			return false;
		} else {
			Landmark landmark = simulation.getLandscape().findLandmarkAt(x, y);
			if(landmark != null) {
				return landmark instanceof Industry;
			} else {
				return simulation.getRailNetwork().getAt(x,y)!=null; // only on a rail element can get a goods station
			}
		}
	}

	public Station buildGoodsStation(String stationId, int col, int row) {
		Station station;
		// A junction is upgraded in place and renamed; any other tile must pass
		// canBuildGoodsStationHere, or null is returned without cost.
		if(getRailNetwork().hasJunctionAt(col, row)) {
			station = getRailNetwork().findStationAt(col, row);
			station.setType("GoodsStation");
			getRailNetwork().renameStation(station, stationId);
			getRailNetwork().calcNonJunctionStations();
			Gdx.app.log(LOG_TAG, "upgraded junction to goods station");
		} else if(canBuildGoodsStationHere(col, row)) {
			Gdx.app.log(LOG_TAG, "building new goods station");
			station = getRailNetwork().addGoodsStation(stationId, col, row);
		} else {
			return null;
		}
		getPlayer().addCash(-GOODSSTATION_COST, "builtGoodsStation");
		// A goods station on an empty tile gets a storage landmark so cargo can be kept there.
		if(this.simulation.getLandscape().findLandmarkAt(col,row)==null) {
			this.simulation.getLandscape().addLandmark(new Storage(station.getId(), col, row, Storage.Type.GOODSSTATION));
			this.simulation.getLandscape().setFeatureType(col, row, MapFeatureManager.FeatureType.GOODS_STATION);
		}
		gameEventListener.onEvent(col, row, GameEventListener.GameEventType.EVENT_BUILDING, null);
		simulation.getCargoTrainManager().calcNetworks();
		simulation.getRailNetwork().calcSegments();
		updateNearbyIndustryConnectionStatus(col, row);
		// Every train recalculates its path so the new goods station becomes part of its route.
		for(Train train : this.simulation.getTrains()) {
			// recalc paths for all stations, so now the goods stations is included
			simulation.getRailNetwork().calcTrainPathForStations(train);
		}
		missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.BUILT_GOODSSTATION);
		return station;
	}

	/**
	 * Marks as connected every industry on the six tiles around the given position.
	 */
	private void updateNearbyIndustryConnectionStatus(int col, int row) {
		for (Rail.Direction d : Rail.Direction.values()) {
			Landmark neighbor = simulation.getLandscape().findLandmarkAt(Rail.distX(col, d), Rail.distY(col, row, d));
			if (neighbor != null && neighbor instanceof Industry) {
				neighbor.setConnected(true);
			}
		}
	}

	public boolean canBuildJunction(int col, int row) {
		if(!simulation.hasScience("junctions")) { // needs science before
			return false;
		}
		if(simulation.getRailNetwork().findStationAt(col,row)!=null) {
			return false;
		} else if (getLandscape()==null || !canBuildOnTileType(getLandscape().getTileType(col, row))) {
			return false;
		} else {
			RailNetwork.Element element = simulation.getRailNetwork().getAt(col, row);
			if(element==null) {
				return false; // can only build junction on existing track
			}
			// A junction needs existing track with at least two directions and the junctions
			// science.
			if(element.getDirections().size()<2) {
				return false; // can only build junction between at least 2 connections
			}
			return true;
		}
	}

	public boolean buildJunction(int col, int row) {
		if(canBuildJunction(col, row)) {
			this.simulation.getRailNetwork().addJunction(col, row);
			getPlayer().addCash(-JUNCTION_COST, "builtJunction");
			this.simulation.getLandscape().setFeatureType(col, row, MapFeatureManager.FeatureType.JUNCTION);
			gameEventListener.onEvent(col, row, GameEventListener.GameEventType.EVENT_BUILDING, null);
			this.simulation.getRailNetwork().calcSegments();
			// The first junction in the network raises its own trigger.
			if(simulation.getRailNetwork().countJunctions()==1) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.BUILT_FIRST_JUNCTION);
			}
			for(Train train : this.simulation.getTrains()) {
				// recalc paths for all stations, so now the junction is included
				this.simulation.getRailNetwork().calcTrainPathForStations(train);
			}
			return true;
		} else {
			return false;
		}
	}

	public BridgeType determineBestBridgeType(boolean isExistingRailElement) {
		// Wood is best but only for tiles without track; then steel, then stone, else none.
		if (simulation.hasScience("wood_bridges") && !isExistingRailElement) {
			return BridgeType.WOOD;
		} else if (simulation.hasScience("steel_bridges")) {
			return BridgeType.STEEL;
		} else if (simulation.hasScience("stone_bridges")) {
			return BridgeType.STONE;
		} else {
			return BridgeType.NONE;
		}
	}

	private boolean canBuildBridges(boolean isExistingRailElement) {
		return (determineBestBridgeType(isExistingRailElement) != BridgeType.NONE);
	}

	public Queue<Train> getTrains() {
		return simulation.getTrains();
	}

	/**
	 * Synchronized, so it never writes while act or a background train step is changing the state.
	 * Requires a camera view.
	 */
	public synchronized void saveGameState(String slot, OnProgress onProgress) {
		if(simulation.getLandscape()==null || simulation.getMission()==null) {
			return;
		}
		Logger.log(LOG_TAG, "now saving game to slot "+slot+" with landscape "+simulation.getLandscape().getId()+" and mission "+ simulation.getMission().getId()+"...");
		// Progress is reported at 0, 50 and 100; the slot is flushed only after every key was
		// written.
		if(onProgress!=null) onProgress.onProgress(0);
		try {
			inventory.saveGameData(slot, "landscape", simulation.getLandscape());
			inventory.saveGameData(slot, "mission", simulation.getMission().getId());
			inventory.saveGameData(slot, "player", simulation.getPlayer());
			inventory.saveGameData(slot, "science", simulation.getScience());
			inventory.saveGameData(slot, "railNetwork", simulation.getRailNetwork());
			if(onProgress!=null) onProgress.onProgress(50);
			inventory.saveGameData(slot, "date", simulation.getDate());
			inventory.saveGameData(slot, "startdate", simulation.getStartDate());
			inventory.saveGameData(slot, "enddate", simulation.getEndDate());
			inventory.saveGameData(slot, "trains", simulation.getTrains());
			Gdx.app.log(LOG_TAG, "saving cam pos: " + getCameraView().getX() + "/" + getCameraView().getY());
			inventory.saveGameData(slot, "cam", getCameraView());
			inventory.flushGameData(slot);
			if (onProgress != null) {
				onProgress.onProgress(100);
			}
			Logger.log(LOG_TAG, "saved game to slot " + slot + ".");
		} catch (Exception e) {
			// Errors are logged and not thrown, so the caller is not told when a save failed.
			Gdx.app.log(LOG_TAG, "error saving game", e);
		}
	}

	@SuppressWarnings("unchecked")
	public void loadGameState(String slot, OnProgress onProgress) {
		Logger.log(LOG_TAG, "now loading game from slot "+slot+"...");
		if(onProgress!=null) onProgress.onProgress(0);
		// Keys are read in the same names saveGameState writes them.
		simulation.setLandscape((Landscape) inventory.loadGameData(slot, "landscape"));
		if(onProgress!=null) onProgress.onProgress(20);
		simulation.setMission(inventory.findMission((String) inventory.loadGameData(slot, "mission")));
		// Endless missions get a passenger factor of 1 on load.
		if(simulation.getMission().getId().startsWith("endless")) {
			simulation.getLandscape().setPassengerFactor(1F);
		}
		if(onProgress!=null) onProgress.onProgress(30);
		List<Science> sci = (List<Science>) inventory.loadGameData(slot, "science");
		simulation.setScience(sci);
		if(simulation.getScience() == null) {
			simulation.setScience(new ArrayList<>());
		}
		if(onProgress!=null) onProgress.onProgress(40);
		Player player = (Player) inventory.loadGameData(slot, "player");
		simulation.setPlayer(player);
		if(onProgress!=null) onProgress.onProgress(50);
		// Older saves without a camera start at the landscape's start position with maximum zoom.
		CameraView cameraView = (CameraView) inventory.loadGameData(slot, "cam");
		setCameraView(cameraView==null ?
					  new CameraView(getPlatformSpecifics().getMaxZoom(), simulation.getLandscape().getStartX(), simulation.getLandscape().getStartY()) :
					  cameraView);
		simulation.setRailNetwork((RailNetwork) inventory.loadGameData(slot, "railNetwork"));
		if(onProgress!=null) onProgress.onProgress(60);
		simulation.setDate((Long) inventory.loadGameData(slot, "date"));
		simulation.setStartDate((Date) inventory.loadGameData(slot, "startdate"));
		simulation.setEndDate((Date) inventory.loadGameData(slot, "enddate"));
		if(onProgress!=null) onProgress.onProgress(70);
		if(onProgress!=null) onProgress.onProgress(80);
		Object trainsObject = inventory.loadGameData(slot, "trains");
		if(simulation.getStartDate()==null) {
			simulation.setStartDate(simulation.getMission().getStartDate());
		}
		if(simulation.getEndDate()==null) {
			simulation.setEndDate(simulation.getMission().getEndDate());
		}

		// Trains stored as a list are copied into a concurrent queue, which actTrains needs in
		// order to remove trains while iterating.
		if (trainsObject instanceof ArrayList) {
			simulation.setTrains(new ConcurrentLinkedQueue<>());
			simulation.getTrains().addAll((ArrayList<Train>) trainsObject);
		} else {
			simulation.setTrains((Queue<Train>) trainsObject);
		}
		if(onProgress!=null) onProgress.onProgress(90);
		this.simulation.getLandscape().setLandmarkFeatures();
		// An imported game has no end date and a requirement of 999999, which keeps it running.
		if("import".equalsIgnoreCase(slot)) {
			simulation.setEndDate(null);
			simulation.getMission().setRequirementValue(999999);
		}
		// The managers and generators are rebuilt for the loaded network, landscape and player, as
		// in startNew.
		simulation.setAndInitPassengerTrainManager(new PassengerTrainManager(simulation.getRailNetwork(), simulation.getLandscape()));
		simulation.setPassengerGenerator(new PassengerGenerator(simulation.getRailNetwork(), simulation.getLandscape(), simulation.getPlayer(), simulation.getPassengerTrainManager()));
		simulation.setCargoTrainManager(new CargoTrainManager(simulation.getRailNetwork()));
		simulation.setCargoGenerator(new CargoGenerator(simulation.getRailNetwork(), simulation.getLandscape(), simulation.getPlayer(), this.simulation.getCargoTrainManager()));
		simulation.getMission().prepare(simulation.getLandscape());
		if(onProgress!=null) onProgress.onProgress(100);
		simulation.getRailNetwork().calcSegments();
		// The counter is set to the loaded number of connected stations, so loading pays no
		// connection reward.
		putOptionalValue("ConnectedStations",getRailNetwork().getConnectedVillageStations());
		Logger.log(LOG_TAG, "game loaded from slot "+slot+" with landscape "+simulation.getLandscape().getId()+" and mission "+simulation.getMission().getId());
	}

	/**
	 * Clears all stored data of the slot.
	 */
	public void deleteSavedGame(String slot) {
		Logger.log(LOG_TAG, "not deleting game slot "+slot);
		getInventory().clearGameData(slot);
	}

	/**
	 * Counts units with the same vehicle id across all running trains plus the given extra train,
	 * if any.
	 */
	public int countVehiclesCurrentlyInUse(Vehicle vehicle, Train newTrain) {
		int count = 0;
		for(Train train : this.simulation.getTrains()) {
			count+=countVehiclesInTrain(train, vehicle);
		}
		if(newTrain!=null) {
			count+=countVehiclesInTrain(newTrain, vehicle);
		}
		return count;
	}

	public int countVehiclesInTrain(Train train, Vehicle vehicle) {
		int count = 0;
		for(Vehicle v : train.getVehicles()) {
			if(StringUtils.equals(v.getId(), vehicle.getId())) {
				count++;
			}
		}
		return count;
	}

	/**
	 * recalculate waypoints for train
	 * @param train
	 * @return true if a new path was found and the train's position lies on it
	 */
	public boolean rerouteTrain(Train train) {
		// When a new path is found the train is rescheduled, and its waypoint is moved to where
		// its old position lies on that path.
		HexagonCoord currentCoord = train.getCurrentHexagonCoord(); // remember current train position, in case we need to adjust current waypoint
		boolean trainRerouted = !this.simulation.getRailNetwork().calcTrainPathForStations(train).isEmpty();
		if(trainRerouted) {
			getSimulation().getPassengerTrainManager().removeTrainFromSchedule(train);
			getSimulation().getPassengerTrainManager().calcConnections(this.simulation.getTrains());
			Logger.log(LOG_TAG, "rerouted train "+train);
			int newCurrentWaypoint = train.getCurrentPath().indexOf(currentCoord);
			if(newCurrentWaypoint < 0) {
				return false;
			}
			train.setCurrentWaypoint(newCurrentWaypoint);
		}
		return trainRerouted;
	}

	/**
	 * Uses the same executor as the train steps, so a start never runs at the same time as a train
	 * step.
	 */
	public void startTrainAsync(Train train, boolean isNewTrain) {
		executorService.submit(() -> {
			startTrainInBackground(train, isNewTrain);
		});
	}

	public synchronized boolean startTrainInBackground(Train train, boolean isNewTrain) {
		// The train is reset to its start, idle, with loading requested, before its path is worked
		// out.
		train.toStart();
		train.setStatus(Train.Status.IDLE);
		train.setNeedsToLoad(true);
		// calculate path from start to destination
		boolean trainSuitable = !this.simulation.getRailNetwork().calcTrainPathForStations(train).isEmpty();
		if(trainSuitable){
			// Only a new train with a valid path joins the simulation; a train without a path is
			// not added.
			if (isNewTrain) {
				this.simulation.addTrain(train);
			}
			String type = train.isExpress() ? " (Express)" : "";
			// Requires at least one locomotive in the train.
			Object loco = train.getLocomotives().get(0); // it should always be possible to retrieve the first locomotive
			int kmPrice = train.calcMaintenancePerDistance();
			Logger.log(LOG_TAG, "introducing train " + train + type + " with loco " + loco +", maintenance/km "+kmPrice);
			// The first passenger train raises its trigger while no passengers have been
			// delivered; the first cargo train while no cargo has been delivered.
			if (getPlayer().getPassengers() == 0 && !train.isCargo()) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.STARTED_FIRST_PASSENGER_TRAIN);
			}
			if (train.isCargo()) {
				if (getPlayer().calcDeliveredTotalCargoAmount() == 0) {
					missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.STARTED_FIRST_CARGO_TRAIN);
				}
			} else if (train.isExpress()) {
				missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.STARTED_EXPRESS_TRAIN);
			}
			if(train.needsElectric()) {
				new AchievementManager(platformSpecifics.getGameServices(), inventory.getMapStorage()).setAchievementValue(Achievement.Type.ELECTRIC_TRAIN, 1);
			}
		} else {
			Logger.log(LOG_TAG, "cannot calculate waypoints for train " + train);
		}
		return trainSuitable;
	}

	/**
	 * Returns the lowest unused positive number: with trains 1, 2 and 4 it returns 3.
	 */
	public int calcNextTrainNumber() {
		int i = 1;
		while(findTrainById(Integer.toString(i))!=null) {
			i++;
		}
		return i;
	}

	private Train findTrainById(String id) {
		if(this.simulation==null) {
			return null;
		}
		for(Train train : this.simulation.getTrains()) {
			if(id.equals(train.getId())) {
				return train;
			}
		}
		return null;
	}

	public void setGameEventListener(GameEventListener gameEventListener) {
		this.gameEventListener = gameEventListener;
	}

	/**
	 * Sums owned minus in-use units over every locomotive type, whatever its years.
	 */
	public int countAvailableLocomotives() {
		int available = 0;
		for(Locomotive locomotive : inventory.getLocomotives()) {
			int used = countVehiclesCurrentlyInUse(locomotive, null);
			available+=(locomotive.getCount()-used);
		}
		return available;
	}

	/**
	 * Counts locomotive types that are in their years of service and have at least one unit free;
	 * an end year of 0 means no end.
	 */
	public int countAvailableLocomotiveTypes() {
		int available = 0;
		for(Locomotive locomotive : inventory.getLocomotives()) {
			if(locomotive.getStartYear() > getCurrentYear()) {
				continue;
			}
			if(locomotive.getEndYear()!=0 && locomotive.getEndYear() <= getCurrentYear()) {
				continue;
			}
			int used = countVehiclesCurrentlyInUse(locomotive, null);
			if(locomotive.getCount()>used) {
				available++;
			}
		}
		return available;
	}

	public List<Locomotive> getAvailableLocomotives() {
		List<Locomotive> availableLocomotives = new ArrayList<>();
		for(Locomotive locomotive : inventory.getLocomotives()) {
			if(locomotive.getStartYear() > getCurrentYear()) {
				continue;
			}
			if(locomotive.getEndYear()!=0 && locomotive.getEndYear() <= getCurrentYear()) {
				continue;
			}
			int used = countVehiclesCurrentlyInUse(locomotive, null);
			if(locomotive.getCount()>used) {
				availableLocomotives.add(locomotive);
			}
		}
		return availableLocomotives;
	}

	public int countAvailableCoaches() {
		int available = 0;
		for(Coach coach : inventory.getCoaches()) {
			int used = countVehiclesCurrentlyInUse(coach, null);
			available+=(coach.getCount()-used);
		}
		return available;
	}

	public int countAvailableWagons() {
		int available = 0;
		for(Wagon wagon : inventory.getWagons()) {
			int used = countVehiclesCurrentlyInUse(wagon, null);
			available+=(wagon.getCount()-used);
		}
		return available;
	}

	/**
	 * Units in the given train count as in use together with those in running trains. Results hold
	 * wagons with a free unit that can carry the type and are in service, sorted by space, largest
	 * first.
	 */
	public List<Wagon> findWagonsForCargoType(Cargo.Type type, Train excludeTrain) {
		List<Wagon> available = new ArrayList<>();
		for(Wagon wagon : inventory.getWagons()) {
			int used = countVehiclesCurrentlyInUse(wagon, excludeTrain);
			if(wagon.getCount()>used && wagon.canLoadCargoType(type)) {
				if(wagon.getStartYear() > getCurrentYear()) {
					continue;
				}
				if(wagon.getEndYear()!=0 && wagon.getEndYear() <= getCurrentYear()) {
					continue;
				}
				available.add(wagon);
			}
		}
		Collections.sort(available, new Comparator<Wagon>() {
			@Override
			public int compare(Wagon wagon, Wagon t1) {
				return t1.calcSpace() - wagon.calcSpace();
			}
		});
		return available;
	}

	/**
	 * Returns 0 while there is no player or date.
	 */
	public int getCurrentYear() {
		if (simulation.getPlayer() == null || simulation.getPlayer().getDate() == null) {
			return 0;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(simulation.getPlayer().getDate());
		int currentYear = cal.get(Calendar.YEAR);
		return currentYear;
	}

	/**
	 * @return true when the given network segment is occupied
	 */
	private boolean isSegmentOccupied(Train trainToCheck, NetworkSegment segment) {
		// Segments that allow several trains are never occupied; otherwise any other driving train
		// on the segment occupies it, and a null train to check makes every driving train count.
		if(segment.isAllowsMultipleTrains()) {
			return false;
		}
		for(Train train : this.simulation.getTrains()) {
			if(train!=trainToCheck && train.isDriving() && segment.contains(train.getCurrentHexagonCoord())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts locomotives, not trains.
	 */
	public int countActiveLocomotives() {
		int engines = 0;
		if(this.simulation !=null) {
			for (Train train : this.simulation.getTrains()) {
				engines += train.countLocomotives();
			}
		}
		return engines;
	}

	/**
	 * Every cargo load in the train's wagons is removed from the landmark's stock.
	 */
	public void removeLoadedCargoFromLandmark(Train train, Landmark fromLandmark) {
		for (Vehicle vehicle : train.getVehicles()) {
			if (vehicle instanceof Wagon) {
				for (Load load : ((Wagon) vehicle).getLoad()) {
					if (load instanceof CargoLoad) {
						fromLandmark.removeCargo((CargoLoad) load);
					}
				}
			}
		}
	}

	/**
	 * Features of the removable types are cleared under every element that has track and no
	 * bridge.
	 */
	public synchronized void adjustLandscape() {
		for(RailNetwork.Element element : simulation.getRailNetwork().getNetwork()) {
			if(!element.getDirections().isEmpty() && BridgeType.NONE.equals(element.getBridgeType())) {
				MapFeatureManager.FeatureType featureType = simulation.getLandscape().getFeatureType(element.getX(), element.getY());
				if(featureType!=null && Arrays.asList(MapFeatureManager.REMOVED_FEATURETYPES).contains(featureType)) {
					simulation.getLandscape().setFeatureType(element.getX(), element.getY(), null);
				}
			}
		}
	}

	public ScienceList getAvailableSciences() {
		return simulation.getAvailableSciences();
	}

	public List<Science> getScience() {
		return simulation.getScience();
	}

	public boolean hasScienceDependency(Science dependency) {
		return simulation.hasScience(dependency.getDependency());
	}

	/**
	 * Fails without changes if points are short, the science is owned already, or its dependency
	 * is missing.
	 */
	public boolean researchScience(Science toResearch) {
		int cost = calcScienceCost(toResearch);
		if(simulation.getPlayer().getSciencePoints() < cost || simulation.hasScience(toResearch.getId()) || !hasScienceDependency(toResearch)) {
			return false;
		}
		// Points are deducted before the science is added, and bonus events are checked last.
		simulation.getPlayer().addSciencePoints(-cost);
		simulation.getScience().add(toResearch);
		Logger.log(LOG_TAG, "researched science "+toResearch+" for "+cost);
		gameEventListener.onEvent(0, 0, GameEventListener.GameEventType.EVENT_COGS_SOUND, null);
		if("junctions".equalsIgnoreCase(toResearch.getId())) {
			missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.UNLOCKED_JUNCTIONS);
		}
		if("wood_bridges".equalsIgnoreCase(toResearch.getId())) {
			missionEventManager.notifyMissionEventTrigger(MissionEvent.Trigger.UNLOCKED_WOOD_BRIDGES);
		}
		checkScienceResearchAgainstMissionEvents(toResearch);
		return true;
	}

	/**
	 * Size 3 is the largest; the next size needs its science and at least its building cost in
	 * cash.
	 */
	public boolean canUpgradeStation(Station station) {
		if(station.getSize()==3) {
			Logger.log(LOG_TAG, "cannot upgrade station of size 3");
			return false;
		}
		int newSize = station.getSize() + 1;
		if(!hasScienceForStationSize(newSize)) {
			Logger.log(LOG_TAG, "need science to upgrade station");
			return false;
		}
		if(simulation.getPlayer().getCash() < getStationBuildingCost(newSize)) {
			Logger.log(LOG_TAG, "need more cash: "+getStationBuildingCost(newSize));
			return false;
		}
		return true;
	}

	public void upgradeStation(Station station) {
		if(!canUpgradeStation(station)) {
			Logger.log(LOG_TAG, "cannot upgrade station "+station);
			return;
		}
		// The size is raised first, so the charge is the building cost of the new size.
		station.setSize(station.getSize() + 1);
		simulation.getPlayer().addCash(-getStationBuildingCost(station.getSize()), "upgradedStation");
		int newSize = station.getSize();
		Logger.log(LOG_TAG, "upgrading station "+station+" to size "+newSize);
	}

	/**
	 * One engineer per connected village station, at most 10.
	 */
	public int calcMaxEngineers() {
		int availableStations = simulation.getRailNetwork().getConnectedVillageStations();
		if(availableStations>MAX_INDUSTRY) { // limit engineers
			availableStations = MAX_INDUSTRY;
		}
		return availableStations;
	}

	@Override
	public String i8n(String text, String fallbackText) {
		String translatedText = resourceStringProvider.getString(text, fallbackText);
		// On the halloween landscape during Halloween, the translated word for passengers is
		// replaced by the one for vampires.
		if(Util.isHalloween() && getLandscape()!=null && "halloween".equals(getLandscape().getSpecial())) {
			return translatedText.replace(resourceStringProvider.getString("passengers",""), resourceStringProvider.getString("vampires",""));
		} else {
			return translatedText;
		}
	}

	public MissionEvent getCurrentBonusMissionEvent() {
		return simulation.getCurrentBonusMissionEvent();
	}

	public CargoTrainManager getCargoTrainManager() {
		return simulation.getCargoTrainManager();
	}

	public ServerBasedXmlCatalog getCatalog() {
		return catalog;
	}

	public IShopService getShopService() {
		return shopService;
	}

	public IPlatformSpecifics getPlatformSpecifics() {
		return platformSpecifics;
	}

	public Collection<Station> getForbiddenStations() {
		return simulation.getForbiddenStations();
	}

	public Collection<Station> getRecommendedStations() {
		return simulation.getRecommendedStations();
	}

	public int getMaxSimultaneousTrains() {
		return simulation.getMaxSimultaneousTrains();
	}

	public Collection<Village> getVillages() {
		if(simulation.getLandscape() == null) {
			return Collections.emptyList();
		}
		return simulation.getLandscape().getVillageLandmarks();
	}

	public LRMInventory getInventory() {
		return inventory;
	}

	public Landscape getLandscape() {
		return simulation.getLandscape();
	}

	public Mission getMission() {
		return simulation.getMission();
	}

	public Player getPlayer() {
		return simulation.getPlayer();
	}

	/**
	 * The start date may be stored as a Date, a String of milliseconds or a Long; 0 when missing.
	 */
	public long getInitTimestamp() {
		Object initDate = inventory.getMapStorage().get("initdate");
		if(initDate!=null && initDate instanceof Date) {
			return ((Date)initDate).getTime();
		} else if(initDate!=null && initDate instanceof String) {
			return Long.parseLong((String)initDate);
		} else {
		    Long opt = (Long) inventory.getMapStorage().get("initdate");
		    if(opt==null) {
		        return 0;
            } else {
		        return opt;
            }
		}
	}

	/**
	 * Stored under "opt_" plus the key; a missing or non-Integer value gives the default.
	 */
	public int getOptionalValue(String key, int defaultValue) {
		Object optionalValue = inventory.getMapStorage().get("opt_"+key);
		if(optionalValue!=null && optionalValue instanceof Integer) {
			return (Integer)optionalValue;
		}
		return defaultValue;
	}

	public void putOptionalValue(String key, int value) {
		inventory.getMapStorage().put("opt_"+key, value);
	}

	/**
	 * A tile's slowdown is halved by alpine: mountain 0.5 becomes 0.25, giving 0.75. Telegraphy
	 * then multiplies by 1.1, and the mission's speed factor applies only without telegraphy.
	 * Hills give 0.8, or 0.88 with telegraphy, or 0.56 with a 0.7 speed factor.
	 */
	public float getMaxVelocityFactor(HexagonCoord coord) {
		float maxVelocityFactor = 1F;
		if(coord!=null) {
			float maxVelocityForTile = getMaxVelocityFactorForTileType(getLandscape().getTileType(coord.getX(), coord.getY()));
			if (simulation.hasScience("alpine")) {
				maxVelocityForTile *= 0.5F;
			}
			maxVelocityFactor *= 1F - maxVelocityForTile;
		}
		if(simulation.hasScience("telegraphy")) {
			maxVelocityFactor *= 1.1F;
		} else if(getPlayer().getMaxSpeedFactor() >0) {
			maxVelocityFactor = maxVelocityFactor * getPlayer().getMaxSpeedFactor();
		}
		return maxVelocityFactor;
	}

	/**
	 * Mountains, mountain and glacier cost half the speed; hills and desert hills a fifth; other
	 * tiles nothing.
	 */
	private float getMaxVelocityFactorForTileType(MapTileManager.TileType tileType) {
		switch(tileType) {
			case MOUNTAINS:
			case MOUNTAIN:
			case GLACIER:
				return 0.5F;
			case HILLS1:
			case HILLS2:
			case DESERT_HILL:
				return 0.2F;
			default:
				return 0F;
		}
	}

	/**
	 * Saves only while both mission and landscape are loaded.
	 */
	public void autosave() {
		if(getMission() != null && getLandscape() != null) {
			saveGameState(getSavegameSlot(), null);
		}
	}

	public void exportSavedGame(String slot) {
		platformSpecifics.exportSavedGame(slot, getInventory().serialize("saved."+slot));
	}

	/**
	 * Catalog landscapes come first; a custom landscape from the inventory has its landmark
	 * features set before it is returned.
	 */
	public Landscape findLandscape(String id) {
		Landscape landscape = getCatalog().findLandscape(id);
		if (landscape != null) {
			return landscape;
		}
		landscape = getInventory().findCustomLandscape(id);
		if (landscape != null) {
			landscape.setLandmarkFeatures();
		}
		return landscape;
	}

	public Collection<Landscape> findAvailableLandscapes() {
		Collection<Landscape> result = new ArrayList<>();
		result.addAll(catalog.getLandscapes());
		for(String id : inventory.getInstalledLandscapeIds()) {
			if (inventory.findCustomLandscape(id) != null) {
				result.add(inventory.findCustomLandscape(id));
			}
		}
		return result;
	}

	public boolean isCustomLandscape(String landscapeId) {
		return inventory.findCustomLandscape(landscapeId)!=null;
	}

	/**
	 * Below 3 is low, 3 to 6 average, 7 and above high.
	 */
	public String happinessString(int happiness) {
		String s;
		if(happiness < 3) {
			s = "low";
		}  else if(happiness < 7) {
			s = "average";
		} else {
			s = "high";
		}
		return s;
	}

	/**
	 * The special is kept as JSON under one storage key and read back by loadLastTodaySpecial;
	 * null when nothing was stored.
	 */
	public void saveTodaySpecial(Special todaySpecial) {
		Gson gson = new Gson();
		inventory.putStorageValue("last_daily_special", gson.toJson(todaySpecial));
	}

	public Special loadLastTodaySpecial() {
		Special todaySpecial = null;
		Gson gson = new Gson();
		String stored = inventory.getStorageValue("last_daily_special");
		if(stored != null) {
			todaySpecial = gson.fromJson(stored, Special.class);
		}
		return todaySpecial;
	}

	/**
	 * Villages without a station on their tile.
	 */
	public List<Village> getUnconnectedVillages() {
		List<Village> list = new ArrayList<>();
		for(Village village : getLandscape().getVillageLandmarks()) {
			if(getRailNetwork().findStationAt(village.getX(), village.getY())==null) {
				list.add(village);
			}
		}
		return list;
	}

	/**
	 * Lowest priority first.
	 */
	public List<Train> getTrainsSortedByPriorityAscending() {
		List<Train> list = new ArrayList<>();
		list.addAll(getTrains()); // to avoid ConcurrentModificationException
		Collections.sort(list, new Comparator<Train>() {
			@Override
			public int compare(Train train, Train t1) {
				return train.getPriority() - t1.getPriority();
			}
		});
		return list;
	}

	/**
	 * Costs are only given near a station or track, or on existing track. Buildable tiles get a
	 * track cost and other tiles a bridge cost when a bridge is allowed. The same flag selects
	 * double track and is passed on for the bridge choice. 0 means nothing can be built.
	 */
	public int calcBuildingCostAt(int tileX, int tileY, boolean isDoubleTrack, boolean electric, TrackCostCalculator trackCostCalculator) {
		if((getLandscape()!=null && getRailNetwork().isNearStation(tileX, tileY)) || getRailNetwork().isNearRail(tileX, tileY) || getRailNetwork().getAt(tileX, tileY)!=null) {
			MapTileManager.TileType tileType = getLandscape().getTileType(tileX, tileY);
			if (TheGame.canBuildOnTileType(tileType)) {
				return getRailNetwork().buildTrack(tileX, tileY, isDoubleTrack, electric, trackCostCalculator, true);
			} else {
				if (canBuildBridgeOnTileType(tileType, isDoubleTrack)) {
					BridgeType bridgeType = determineBestBridgeType(isDoubleTrack);
					if (getRailNetwork().getAt(tileX, tileY) != null && getRailNetwork().getAt(tileX, tileY).getBridgeType() != BridgeType.NONE && getRailNetwork().getAt(tileX, tileY).getBridgeType() != bridgeType) {
						// upgrade bridge if allowed
						return getRailNetwork().buildBridge(tileX, tileY, trackCostCalculator, isDoubleTrack, electric, bridgeType, this, true);
					} else {
						if (bridgeType != BridgeType.NONE) {
							// calculate bridge
							return getRailNetwork().buildBridge(tileX, tileY, trackCostCalculator, isDoubleTrack, electric, bridgeType, this, true);
						}
					}
				}
			}
		}
		return 0;
	}

	@Override
	public boolean mayBuildAt(int col, int row) {
		// Used by the defect network factory and bridge building; a tile without a type is not
		// buildable.
		MapTileManager.TileType tileType = getLandscape().getTileType(col, row);
		if(tileType == null) {
			return false;
		}
		return TheGame.canBuildOnTileType(tileType);
	}

	public Simulation getSimulation() {
		return simulation;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Set by triggerTutorialEmphasis for the first tutorial, and read by the interface through
	 * getTutorialEmphasis.
	 */
	public enum TutorialEmphasis {
		BUILD_TRACKS,
		BUILD_STATION_BUTTON,
		TRAINS_LIST
	}

	/**
	 * The type is used both to select catalog missions and as the landscape id when reading their
	 * stored scores.
	 */
	public int calcTotalMissionsScore(String type) {
		int total = 0;
		for(Mission mission : getCatalog().getMissions(type)) {
			total += getInventory().getMissionScore(mission.getId(), type);
		}
		return total;
	}

	/**
	 * Counts catalog vehicles with a positive price, choosing the catalog by whether the platform
	 * supports "android market" payments.
	 */
	public int countPurchaseableRollingStock() {
		int count = 0;
		for(Vehicle vehicle : getCatalog().getRollingStock(getPlatformSpecifics().supportsPayment("android market"))) {
			if(vehicle.getPrice()>0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * All stations minus those the cargo manager finds reachable from the given one.
	 */
	public Collection<Station> findStationsNotReachableFrom(Station station) {
		Set<Station> unreachableStations = new HashSet<>(getRailNetwork().getStations());
		unreachableStations.removeAll(simulation.getCargoTrainManager().findReachableDestinations(station));
		return unreachableStations;
	}

	/**
	 * Stations from which the cargo manager finds no destination at all.
	 */
	public Collection<Station> findStationsWithoutConnections() {
		Set<Station> noConnections = new HashSet<>();
		for (Station station : getRailNetwork().getStations()) {
			if (simulation.getCargoTrainManager().findReachableDestinations(station).isEmpty()) {
				noConnections.add(station);
			}
		}
		return noConnections;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public String getInventoryRev() {
		return (String) getInventory().getMapStorage().get("_rev");
	}

	public MissionEventManager getMissionEventManager() {
		return missionEventManager;
	}

	public NetworkStatistics getNetworkStatistics() {
		return networkStatistics;
	}

	public PackManager getPackManager() {
		return packManager;
	}

	public int calcSharePrice(String idIndustry) {
		return 123;
	}

	/**
	 * Fails without changes when cash is below amount times value; otherwise pays, plays the coin
	 * sound and records the shares.
	 */
	public boolean buyIndustryShare(String idIndustry, int amount, int value) {
		int price = amount * value;
		if(getPlayer().getCash() < price) {
			return false;
		}
		getPlayer().addCash(-price, "buyIndustryShare");
		triggerGameEvent(0, 0, GameEventListener.GameEventType.EVENT_COINS_SOUND, null);
		getPlayer().addIndustryShares(idIndustry, amount);
		return true;
	}

	/**
	 * A locomotive's own load plus the maximum load of each of its railcar vehicles.
	 */
	public int calcRailcarsTotalLoad(Locomotive locomotive) {
		int load = locomotive.getMaxLoad();
		for(String idRC : locomotive.getRailcarVehicles()) {
			load += getInventory().findRailcarVehicle(idRC).getMaxLoad();
		}
		return load;
	}

	public TutorialEmphasis getTutorialEmphasis() {
		return tutorialEmphasis;
	}

	public void setTutorialEmphasis(TutorialEmphasis tutorialEmphasis) {
		this.tutorialEmphasis = tutorialEmphasis;
	}

	public CameraView getCameraView() {
		return cameraView;
	}

	public void setCameraView(CameraView cameraView) {
		this.cameraView = cameraView;
	}
}
