/*
 * Picks destinations and price factors for loads that subclasses generate at landmarks. Both
 * pickers are weighted lotteries: getRandomStation repeats each village station by village size,
 * and getRandomWeightedLandmarkForCargoExcept scales the landscape's landmark weights by whether a
 * receiver consumes the cargo, already holds it, or has a non-junction station. Subclasses share
 * the one Random, the network, the landscape and the player, and implement preproduce.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Cargo.Type;
import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Player;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.Rail.Direction;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Storage;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class BaseTrainLoadGenerator {

	/**
	 * Weight for a receiver already holding a pack of the requested type; against the default of 2
	 * this halves its chance.
	 */
	private static final int CARGO_FOR_DESTINATION_ALREADY_HAVING_SAME_CARGO_WEIGHT_FACTOR = 1;
	/**
	 * Weight for a receiver that uses the cargo as production material, ten times the default of
	 * 2.
	 */
	public static final int MATERIAL_FOR_PRODUCTION_WEIGHT_FACTOR = 20;
	protected static final float PREPRODUCTION_DAYS = 150;
	protected final Random rnd = new Random();
	protected final RailNetwork railNetwork;
	protected final Landscape landscape;
	protected final Player player;

	protected BaseTrainLoadGenerator(RailNetwork railNetwork,
			Landscape landscape, Player player) {
		super();
		this.railNetwork = railNetwork;
		this.landscape = landscape;
		this.player = player;
	}

	/**
	 * Returns null unless there are at least two stations to choose from. Otherwise it draws a
	 * weighted random station among those with an id different from except, or null if none of
	 * them stands on a village.
	 */
	protected Station getRandomStationExcept(Collection<Station> stations,
			String except, Type forType) {
		// With one or no station there is nothing left to pick once the excluded one is gone, so
		// no draw happens; except must be non-null because equals is called on it.
		if (stations.size() <= 1)
			return null;

		List<Station> candidates = new ArrayList<Station>();
		for (Station station : stations)
			if (!except.equals(station.getId()))
				candidates.add(station);

		return getRandomStation(candidates);
	}

	protected Station getRandomStation(Collection<Station> stations) {
		if (stations.isEmpty())
			return null;
		// Each station on a village goes in calcSizeFactor() + 1 times, so a village with size
		// factor 2 is three times as likely as one with size factor 0; stations not on a village
		// get no entry at all.
		List<Station> stationsWithChances = new ArrayList<Station>();
		for (Station station : stations) {

			Landmark landmark = landscape.findLandmarkAt(station.getX(),
					station.getY());

			if (landmark instanceof Village) {
				Village village = (Village) landmark;
				for (int i = 0; i < village.calcSizeFactor() + 1; i++)
					stationsWithChances.add(station);
			}
		}

		if (stationsWithChances.isEmpty())
			return null;
		return stationsWithChances.get(rnd.nextInt(stationsWithChances.size()));
	}

	protected float calcDistance(Landmark landmark, Station station) {
		return (float) Math
				.sqrt((landmark.getX() - station.getX())
						* (landmark.getX() - station.getX())
						+ (landmark.getY() - station.getY())
						* (landmark.getY() - station.getY()));
	}

	/**
	 * Distance based price factor. It grows with the distance up to a
	 * distance of about 48 and falls off beyond; it is never below 1.
	 * 
	 * @param landmark
	 * 
	 * @param station
	 * 
	 * @return price factor, at least 1
	 */
	protected float calcPriceDistance(Landmark landmark, Station station) {
		// The long cast on the first operand makes each product use long arithmetic, so large
		// coordinate differences do not overflow int.
		float unmodifiedDistance = (float) Math
				.sqrt(((long) landmark.getX() - station.getX())
						* (landmark.getX() - station.getX())
						+ ((long) landmark.getY() - station.getY())
						* (landmark.getY() - station.getY()));

		// With d = 10 this gives 9.86 and with d = 48 about 32.2; past d ≈ 83.7 the bracket turns
		// negative and the clamp below yields 1.
		float retVal = unmodifiedDistance
				* (1 - unmodifiedDistance * unmodifiedDistance / 7000);
		return (retVal < 1) ? 1 : retVal;
	}

	protected Landmark getRandomWeightedLandmarkForCargoExcept(
			Type cargoType, String notId) {
		Map<String, Integer> weightedLandmarks = new HashMap<String, Integer>();

		// create weighted map with all suitable landmarks
		for (java.util.Map.Entry<String, Integer> entry : landscape
				.getWeightedLandmarks().entrySet()) {
			// Skips the source landmark itself and anything that is neither a village nor a
			// storage.
			if (entry.getKey().equals(notId))
				continue;

			if (!landmarkCanReceiveCargo(entry.getKey()))
				continue;

			int weightFactor = 2;
			// The consumer test comes first, so a consumer that already holds the same type still
			// gets 20; without a cargo type every receiver keeps 2.
			if (cargoType != null) {
				if (landmarkConsumesCargoType(entry.getKey(), cargoType)) {
					weightFactor = MATERIAL_FOR_PRODUCTION_WEIGHT_FACTOR; // boost chance to make sense
				} else if (landmarkAlreadyHasCargoToSend(entry.getKey(),
						cargoType)) {
					weightFactor = CARGO_FOR_DESTINATION_ALREADY_HAVING_SAME_CARGO_WEIGHT_FACTOR; // reduce chance to send more of the same type
				} else {
					weightFactor = 2; // standard
				}
			}

			// strongly raise chance for landmarks with a non-junction station
			Landmark landmark = landscape.findLandmark(entry.getKey());
			Station someStation = railNetwork.findStationAt(landmark.getX(),
					landmark.getY());
			// A non-junction station on the landmark's cell multiplies by 10: a consumer with its
			// own station and landscape weight 3 ends at 20 × 10 × 3 = 600, a plain receiver
			// without a station at 2 × 3 = 6.
			if (someStation != null) {
				if (!someStation.isJunction()) {
					weightFactor *= 10;
				}
			}

			weightedLandmarks.put(entry.getKey(),
					weightFactor * entry.getValue());
		}

		if (weightedLandmarks.isEmpty())
			return null;
		String landmarkKey = Util.weightedRandom(weightedLandmarks);
		if (landmarkKey != null) {
			return landscape.findLandmark(landmarkKey);
		}
		return null;
	}

	private boolean landmarkAlreadyHasCargoToSend(String key,
			Type cargoType) {
		Landmark landmark = landscape.findLandmark(key);
		for (CargoPack pack : landmark.getAvailableCargo())
			if (cargoType.equals(pack.getType()))
				return true;
		return false;
	}

	private boolean landmarkConsumesCargoType(String key,
			Type cargoType) {
		Landmark landmark = landscape.findLandmark(key);
		for (Production production : landmark.getProductions()) {
			if (production.material.equals(cargoType))
				return true;
		}
		// Besides its own productions, a landmark counts as consumer when the landmark on any
		// adjacent cell, located via Rail.distX/distY for each Direction, produces from this
		// material.
		for (Direction dir : Direction.values()) {
			Landmark nbrLandmark = landscape.findLandmarkAt(
					Rail.distX(landmark.getX(), dir),
					Rail.distY(landmark.getX(), landmark.getY(), dir));
			if (nbrLandmark != null) {
				for (Production production : nbrLandmark.getProductions()) {
					if (production.material.equals(cargoType))
						return true;
				}

			}
		}
		return false;
	}

	private boolean landmarkCanReceiveCargo(String key) {
		Landmark landmark = landscape.findLandmark(key);

		return (landmark instanceof Village || landmark instanceof Storage);
	}

	protected float calcProductionCorrectionFactor() {
		// The division is done in integers before conversion, so 74 landmarks give 2 and anything
		// under 50 gives 0 or 1, lifted to 1.
		float corr = landscape.getLandmarks().size() / 25;
		if (corr < 1)
			corr = 1;
		return corr;
	}

	public abstract void preproduce(Landmark landmark, int currentYear,
			int currentDay);
}
