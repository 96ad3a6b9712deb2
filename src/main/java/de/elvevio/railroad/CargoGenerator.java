/*
 * Spawns cargo packs at landmarks, once per landmark on each act call or currentDay + 150 times
 * for one landmark in preproduce. generateCargo stops early when the landmark may not generate or
 * its station is full, gathers the stations reachable from its cell and drops goods stations from
 * them. Villages with a station roll separately for a village or landscape cargo, generic cargo
 * and special cargo, and run production one call in three; industries roll only for production.
 * Every pack goes through addCargoToLandmark, which prices it from type value, distance and share
 * profit and stores it at a landmark.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Cargo.Type;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Rail.Direction;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;

public class CargoGenerator extends BaseTrainLoadGenerator {

	/**
	 * Pack sizes come from rnd.nextInt(BASE_CARGO_AMOUNT) + 1, so one to four units.
	 */
	private static final int BASE_CARGO_AMOUNT = 4;
	/**
	 * These rates are scaled and compared with rnd.nextInt(60000), not used as percentages
	 * directly; see the thresholds in generateCargo.
	 */
	private static final int BASE_CARGO_SPAWNING_RATE_PER_DAY_PERCENT = 3;
	private static final int INDUSTRY_CARGO_SPAWNING_RATE_PER_DAY_PERCENT = 40;

	private static final String LOG_TAG = "LRM/CargoGenerator";
	private static final long LOG_FUNCTION_DURATION_MS = 10;
	public static final int CARGO_CAPACITY_STATION_1 = 4;
	public static final int CARGO_CAPACITY_STATION_2 = 9;
	public static final int CARGO_CAPACITY_STATION_3 = 16;
	private static final int CARGO_CAPACITY_GOODSSTATION = 16;
	/**
	 * Example: 7 units of material yield 3 products and use 6, leaving 1.
	 */
	private static final int PRODUCTION_FACTOR = 2; // it's => 1/2 x material
													// for recipe
	private static final int CARGO_REDUCTION_FACTOR = 3;

	public static final float CARGO_BASE_VALUE = 20f;
	public static final Type[] SPECIAL_CARGO = { Type.gift, Type.pumpkin,
			Type.molybdenum, Type.garlic, Type.wine };

	/**
	 * Multipliers on CARGO_BASE_VALUE; a type missing here is priced at the plain base value,
	 * while diamonds start at 20 × 9.3 = 186 before the distance factor.
	 */
	public static final EnumMap<Type, Float> CARGO_VALUES = new EnumMap<Type, Float>(
			Type.class);

	static {
		CARGO_VALUES.put(Type.banana, 2.0f);
		CARGO_VALUES.put(Type.beer, 1.5f);
		CARGO_VALUES.put(Type.bourbon, 2.6f);
		CARGO_VALUES.put(Type.cheese, 1.5f);
		CARGO_VALUES.put(Type.chemics, 3f);
		CARGO_VALUES.put(Type.coffee, 2.5f);
		CARGO_VALUES.put(Type.tea, 1.5f);
		CARGO_VALUES.put(Type.copper, 1.4f);
		CARGO_VALUES.put(Type.garlic, 2f);
		CARGO_VALUES.put(Type.gift, 3f);
		CARGO_VALUES.put(Type.iron, 1.3f);
		CARGO_VALUES.put(Type.machines, 2.9f);
		CARGO_VALUES.put(Type.sheep, 0.8f);
		CARGO_VALUES.put(Type.horses, 1.2f);
		CARGO_VALUES.put(Type.cows, 0.7f);
		CARGO_VALUES.put(Type.clothes, 1.3f);
		CARGO_VALUES.put(Type.xmastree, 1.5f);
		CARGO_VALUES.put(Type.eastereggs, 0.7f);
		CARGO_VALUES.put(Type.meat, 1.1f);
		CARGO_VALUES.put(Type.milk, 1.2f);
		CARGO_VALUES.put(Type.gravel, 0.9f);
		CARGO_VALUES.put(Type.molybdenum, 5f);
		CARGO_VALUES.put(Type.orange, 1.9f);
		CARGO_VALUES.put(Type.pineapple, 2.1f);
		CARGO_VALUES.put(Type.pumpkin, 1.4f);
		CARGO_VALUES.put(Type.strawberry, 1.3f);
		CARGO_VALUES.put(Type.salt, 1.2f);
		CARGO_VALUES.put(Type.pasta, 0.9f);
		CARGO_VALUES.put(Type.toy, 3.7f);
		CARGO_VALUES.put(Type.oil, 2.9f);
		CARGO_VALUES.put(Type.steel, 2.2f);
		CARGO_VALUES.put(Type.wine, 2.2f);
		CARGO_VALUES.put(Type.scotch, 3.2f);
		CARGO_VALUES.put(Type.rum, 3f);
		CARGO_VALUES.put(Type.mail, 1.2f);
		CARGO_VALUES.put(Type.cotton, 0.7f);
		CARGO_VALUES.put(Type.cars, 3.1f);
		CARGO_VALUES.put(Type.furniture, 2.1f);
		CARGO_VALUES.put(Type.tools, 2.3f);
		CARGO_VALUES.put(Type.gold, 4.7f);
		CARGO_VALUES.put(Type.silver, 2.5f);
		CARGO_VALUES.put(Type.diamonds, 9.3f);
		CARGO_VALUES.put(Type.watches, 7.0f);
		CARGO_VALUES.put(Type.vodka, 2.3f);
	}

	/**
	 * Types listed here are removed from village cargo lists while the current year is still
	 * before their start year.
	 */
	public static final EnumMap<Type, Integer> CARGO_STARTYEAR = new EnumMap<Type, Integer>(
			Type.class);

	static {
		CARGO_STARTYEAR.put(Type.cars, 1886);
		CARGO_STARTYEAR.put(Type.mail, 1840);
		CARGO_STARTYEAR.put(Type.bourbon, 1870);
	}

	private final CargoTrainManager cargoTrainManager;

	public CargoGenerator(RailNetwork railNetwork, Landscape landscape,
			Player player, CargoTrainManager cargoTrainManager) {
		super(railNetwork, landscape, player);
		this.cargoTrainManager = cargoTrainManager;
	}

	@Override
	public void preproduce(Landmark landmark, int currentYear, int currentDay) {
		// Runs currentDay plus 150 rounds at factor 1, e.g. 180 rounds on day 30; the year stays
		// fixed and a full station makes each round return early.
		for (int i = 0; i < currentDay + PREPRODUCTION_DAYS; i++) {
			float automatedProductionFactor = 1;

			generateCargo(landmark, automatedProductionFactor, currentYear);
		}
	}

	public void act(float automatedProductionFactor, int currentYear) {
		long startT = System.currentTimeMillis();
		for (Landmark landmark : landscape.getLandmarks()) {
			generateCargo(landmark, automatedProductionFactor, currentYear);
		}
		long duration = (System.currentTimeMillis() - startT);
		if (duration > LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "act took " + duration + "ms");
		}
	}

	private void generateCargo(Landmark landmark,
			float automatedProductionFactor, int currentYear) {
		long startT = System.currentTimeMillis();

		if (!landmark.canGenerateMoreCargo()) {
			return;
		}

		// Only a station standing exactly on the landmark's hexagon; null when there is none.
		Station nearestStation = railNetwork.findStationAt(landmark
				.getHexagonCoord());

		int maxCargoCapacity = calcMaxCargoCapacity(nearestStation);

		// don't generate when station is full
		if (maxCargoCapacity > 0) {
			if (landmark.getAvailableCargo().size() >= maxCargoCapacity)
				return;
		}

		Collection<Station> stations = cargoTrainManager
				.findReachableDestinations(railNetwork
						.findStationAt(landmark.getHexagonCoord()));
		// The fallback makes any non-junction station a candidate, including ones the source has
		// no rail link to.
		if (stations.isEmpty()) {
			// allow global destinations
			stations = railNetwork.getNonJunctionStations();
		}

		// A copy, so removing goods stations leaves the network's own collections untouched.
		Collection<Station> stationsWithoutGoodsStations = new HashSet<Station>(
				stations);
		stationsWithoutGoodsStations.removeAll(railNetwork.getGoodsStations());

		if (landmark instanceof Village) {
			// A village without its own station generates nothing, not even production.
			if (nearestStation == null)
				return;

			// probability depends on weighting
			// avg time to wait until train loads that type
			Village village = (Village) landmark;

			float probabilityFactor = village.calcSizeFactor()
					* calcProductionCorrectionFactor();

			// Village cargo is added twice and the landscape's once, so each village type appears
			// twice as often in the list Util.randomCargoType draws from; at Easter eggs get two
			// entries.
			List<String> allCargoTypes = new ArrayList<String>();
			allCargoTypes.addAll(village.getCargo());
			allCargoTypes.addAll(village.getCargo());
			allCargoTypes.addAll(landscape.getCargo());

			if (Util.isEaster()) {
				allCargoTypes.add(Type.eastereggs.name());
				allCargoTypes.add(Type.eastereggs.name());
			}

			// remove cargo not yet available, e.g. cars and mail
			removeNotYetAvailableCargo(allCargoTypes, currentYear);

			Type cargoType = Util.randomCargoType(allCargoTypes);
			if (cargoType != null) {
				// longer wait times lead to less cargo of that type
				int avgTimeToWaitForCargoType = village
						.calcAverageWaitingTimeOfCargoLoads(cargoType);

				// Threshold (3p + 3 − wait/5) · 100 · factor out of 60000: with p = 2 and a
				// waiting time of 10 it is (6 + 3 − 2) · 100 = 700, about 1.2 % per call; from a
				// waiting time of 45 on it is at most 0 and nothing spawns.
				if (rnd.nextInt(60000) < (BASE_CARGO_SPAWNING_RATE_PER_DAY_PERCENT
						* probabilityFactor + BASE_CARGO_SPAWNING_RATE_PER_DAY_PERCENT
						- avgTimeToWaitForCargoType / 5f)
						* 100 * automatedProductionFactor) {
					// The destination is drawn with the cargo type, so consumers are favoured, but
					// it is dropped when not among the candidate stations.
					Station destinationStation = determineMeaningfulDestinationStationExcept(
							stationsWithoutGoodsStations, village.getId(),
							cargoType);
					if (destinationStation != null)
						addCargoToLandmark(village, cargoType,
								rnd.nextInt(BASE_CARGO_AMOUNT) + 1, landmark.getId(),
								destinationStation);
				}
			}

			// Generic cargo: threshold 10 · (p + 3) · factor, i.e. 50 in 60000 for p = 2, sent to
			// a size-weighted village station.
			if (rnd.nextInt(60000) < 10
					* (probabilityFactor + BASE_CARGO_SPAWNING_RATE_PER_DAY_PERCENT)
					* automatedProductionFactor) {
				Station destinationStation = getRandomStationExcept(
						stationsWithoutGoodsStations, village.getId(), null);
				if (destinationStation != null)
					addCargoToLandmark(village, Type.cargo, rnd
							.nextInt(BASE_CARGO_AMOUNT) + 1, landmark.getId(),
							destinationStation);

			}

			// Special cargo uses half that threshold, 25 in 60000 for p = 2, and a type drawn from
			// SPECIAL_CARGO.
			if (rnd.nextInt(60000) < 5 * (probabilityFactor + BASE_CARGO_SPAWNING_RATE_PER_DAY_PERCENT)
					* automatedProductionFactor) {
				Station destinationStation = getRandomStationExcept(
						stationsWithoutGoodsStations, village.getId(), null);
				if (destinationStation != null)
					addCargoToLandmark(village,
							Util.randomCargoType(SPECIAL_CARGO), rnd
									.nextInt(BASE_CARGO_AMOUNT) + 1,
							landmark.getId(), destinationStation);
			}

			if (rnd.nextInt(300) < 100) {

				doProduction(landmark, stationsWithoutGoodsStations);
			}

		}

		if (landmark instanceof Industry) {
			// Industries need no station of their own here; threshold (size · 5 + 40) · 20 ·
			// factor, e.g. 1000 in 60000 for size 2.
			if (rnd.nextInt(60000) < (((Industry) landmark)
							.getSize() * 5 + INDUSTRY_CARGO_SPAWNING_RATE_PER_DAY_PERCENT)
					* 20 * automatedProductionFactor) {

				doProduction(landmark, stationsWithoutGoodsStations);
			}
		}

		long duration = (System.currentTimeMillis() - startT);
		if (duration > LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG, "generateCargo took " + duration + "ms for "
					+ landmark);
		}
	}

	/**
	 * Produce for the given landmark - may use the materials for all available
	 * productions at this landmark and store the respective product at the
	 * landmark itself or even nearby landmarks.
	 * 
	 * @param landmark
	 * @param stationsWithoutGoodsStations
	 */
	private void doProduction(Landmark landmark,
			Collection<Station> stationsWithoutGoodsStations) {
		for (Production production : landmark.getProductions()) {

			// can really produce?
			if (landmark.countAvailableMaterial(production.material) >= PRODUCTION_FACTOR
					|| production.material == Type.NOTHING) {

				// PRODUCTION_FACTOR materials are used for 1 product
				int amount = 0;
				// A production with material NOTHING makes one unit per run without consuming
				// anything; otherwise all material present is turned into products two to one.
				if (production.material == Type.NOTHING)
					amount = 1;
				else
					amount = landmark
							.countAvailableMaterial(production.material)
							/ PRODUCTION_FACTOR;
				Type product = production.product;

				Logger.log(LOG_TAG, "production at " + landmark + ": " + amount
						+ "x" + product);

				List<Landmark> targetLandmarks = new ArrayList<Landmark>();

				// The landmark itself is a target only if the landmark on its station's cell holds
				// fewer packs than that station's capacity; capacity 0 never passes this test.
				Station someStation = railNetwork.findStationAt(
						landmark.getX(), landmark.getY());
				if (someStation != null) {
					int goodsOfSameType = landscape
							.findLandmarkAt(someStation.getCoord().getX(),
									someStation.getCoord().getY())
							.getAvailableCargo().size();
					if (goodsOfSameType < calcMaxCargoCapacity(someStation))
						targetLandmarks.add(landmark);
				}

				// for non goods stations, check if neighbor has capacity as
				// well
				if (someStation == null || !someStation.isGoodsStation()) {
					// Unless the landmark's station is a goods station, each adjacent cell with a
					// non-junction station and spare pack capacity also becomes a target.
					for (Direction dir : Direction.values()) {

						someStation = railNetwork.findStationAt(Rail.distX(
								landmark.getX(), dir), Rail.distY(
								landmark.getX(), landmark.getY(), dir));
						if (someStation != null) {
							if (someStation.isJunction())
								continue;
							Landmark nbrLandmark = landscape.findLandmarkAt(
									someStation.getCoord().getX(), someStation
											.getCoord().getY());
							int goodsOfSameType = nbrLandmark
									.getAvailableCargo().size();
							if (goodsOfSameType < calcMaxCargoCapacity(someStation)) {
								targetLandmarks.add(nbrLandmark);
							}
						}
					}
				}

				if (!targetLandmarks.isEmpty()) {
					// Marked connected as soon as a target exists, even when no destination is
					// found below.
					landmark.setConnected(true);

					Landmark targetLandmark = Util
							.randomLandmark(targetLandmarks);
					// Excludes the chosen target landmark, not the producing one, as destination.
					Station destinationStation = determineMeaningfulDestinationStationExcept(
							stationsWithoutGoodsStations,
							targetLandmark.getId(), production.product);
					if (destinationStation != null) {
						// Material is removed and counted for the player only once a destination
						// exists, so a failed send keeps the stock for a later run.
						if (production.material != Type.NOTHING) {
							landmark.removeMaterial(production.material,
									amount * PRODUCTION_FACTOR);
							player.addProduction(amount);
						}

						// The producer's id goes into the pack, so share profit is computed for
						// the producing landmark even when the pack sits at a neighbour.
						addCargoToLandmark(targetLandmark, production.product,
								amount, landmark.getId(), destinationStation);
					} else {
						Logger.log(LOG_TAG, "production at " + landmark
								+ ": no suitable destination to send " + amount
								+ "x" + product);
					}
				} else {
					Logger.log(LOG_TAG, "production at " + landmark
							+ ": no suitable landmark to store " + amount + "x"
							+ product);
				}

			}
		}
	}

	private void addCargoToLandmark(Landmark sourceLandmark, Type cargoType,
			int amount, String industryId, Station destinationStation) {
		Float cargoValueFactor = CARGO_VALUES.get(cargoType);
		// Price per unit is base value × type factor × distance factor × landscape price factor:
		// milk sent over distance 10 with price factor 1 gives 20 × 1.2 × 9.86 ≈ 236.6.
		float localPrice = ((cargoValueFactor == null) ? CARGO_BASE_VALUE
				: CARGO_BASE_VALUE * cargoValueFactor)
				* (calcPriceDistance(sourceLandmark, destinationStation)
				* landscape.getPriceFactor());

		// For a source that is not an Industry calcProfitPerShare gives 0, so village cargo
		// carries no share profit.
		float sharesProfitPerUnit = player.getIndustryShares(industryId)
				* calcProfitPerShare(industryId);

		float localPricePerUnit = localPrice + sharesProfitPerUnit;
		if (localPricePerUnit < 1)
			localPricePerUnit = 1;

		CargoPack cargo = new CargoPack(cargoType, amount, localPricePerUnit,
				industryId, destinationStation.getId());
		sourceLandmark.addAvailableCargo(cargo);

		Logger.log(LOG_TAG, "generated cargo " + cargo + " in at "
				+ sourceLandmark + ", value/unit=" + localPricePerUnit
				+ " (incl. sharesProfit=" + sharesProfitPerUnit
				+ ") with destination " + destinationStation);
	}

	public float calcProfitPerShare(String industryId) {
		Landmark landmark = landscape.findLandmark(industryId);
		if (!(landmark instanceof Industry)) {
			return 0f;
		}
		Industry industry = ((Industry) landmark);
		if (industry == null)
			return 0f;
		return industry.getProfitPerShareAndDeliveredUnit();
	}

	private void removeNotYetAvailableCargo(List<String> list, int currentYear) {
		List<String> nowAllowed = new ArrayList<String>();
		// Collects types whose start year is still ahead: in 1850 cars and bourbon are collected
		// but mail is not, and in 1840 mail is already allowed because the test is strict.
		for (Type cargotype : CARGO_STARTYEAR.keySet()) {
			if (currentYear < CARGO_STARTYEAR.get(cargotype)) {
				nowAllowed.add(cargotype.name());
			}
		}

		// List.removeAll drops every occurrence, including the duplicated village entries.
		list.removeAll(nowAllowed);
	}

	/**
	 * 
	 * Target stations are limited to those connected to source via rails
	 * 
	 * @param reachableStations
	 * @param landmarkId
	 * @param cargoType
	 * @return the destination station, or null if none is suitable
	 */
	private Station determineMeaningfulDestinationStationExcept(
			Collection<Station> reachableStations, String landmarkId,
			Type cargoType) {

		// One weighted draw only: if the drawn landmark has no station or its station is not in
		// reachableStations, null is returned without trying another.
		Landmark landmark = getRandomWeightedLandmarkForCargoExcept(cargoType,
				landmarkId);
		if (landmark != null) {
			// find station and check if connected
			Station destinationStation = railNetwork.findStationAt(
					landmark.getX(), landmark.getY());
			if (destinationStation != null) {
				if (reachableStations.contains(destinationStation)) {
					return destinationStation;
				} else {
					Logger.log(LOG_TAG,
							"not generating cargo pack with destination "
									+ destinationStation + " - not connected");
					return null;
				}
			}
		}

		return null;
	}

	public static int calcMaxCargoCapacity(Station station) {
		if (station == null)
			return 0;

		// Goods stations ignore size; sizes 1 to 3 map to 4, 9 or 16 packs and any other size
		// gives 0, which generateCargo treats as no limit but doProduction as no room.
		if (station.isGoodsStation()) {
			return CARGO_CAPACITY_GOODSSTATION;
		} else {
			switch (station.getSize()) {
			case 1:
				return CARGO_CAPACITY_STATION_1;
			case 2:
				return CARGO_CAPACITY_STATION_2;
			case 3:
				return CARGO_CAPACITY_STATION_3;
			default:
				return 0;
			}
		}
	}
}
