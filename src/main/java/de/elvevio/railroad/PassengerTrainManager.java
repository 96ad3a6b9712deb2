/*
 * Decides which waiting passengers a train takes on at a station and which it sets down to change
 * trains. calcConnections builds a station graph in which any two stations served by the same
 * train are joined both ways. findStationsReachableFrom and findChangeConnection search that graph
 * depth-first, and findStationsReachableWithTrain filters their results against one train's cached
 * schedule from findDestinationStations. Both caches live in fields and are rebuilt only on
 * demand: the graph when a station has no entry, a schedule after removeTrainFromSchedule or
 * clearTrainStationsMap. Loading picks matching passenger packs at random until the train is full.
 */
package de.elvevio.railroad;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;

import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Load;
import de.elvevio.railroad.model.PassengerLoad;
import de.elvevio.railroad.model.PassengerPack;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

public class PassengerTrainManager extends BaseTrainManager{

	private static final long LOG_FUNCTION_DURATION_MS = 20;

	private static final String LOG_TAG = "LRM/PassengerTrainManager";


	private Landscape landscape;



	/**
	 * Station graph in which each key maps to the stations reachable from it on a single ride of
	 * some train; only calcConnections fills it.
	 */
	private Map<Station, Collection<Station>> connections = new HashMap<>();
	/**
	 * Counts calls to findChangeConnection, including recursive ones, since the last reset in
	 * findStationsReachableWithTrain.
	 */
	private int findChangeConnectionCounter;
	/**
	 * Per-train cache of scheduled stations. An entry stays as it is after the train's path
	 * changes, until removeTrainFromSchedule or clearTrainStationsMap drops it.
	 */
	private Map<Train, Collection<Station>> trainStationsMap = new HashMap<>();

	/**
	 * Picks which eligible passenger pack collectPassengers loads next.
	 */
	private Random rnd = new Random();

	public PassengerTrainManager(RailNetwork railNetwork, Landscape landscape) {
		super(railNetwork);
		this.landscape = landscape;
	}

	/**
	 * Both directions are stored so that searches find the link from either end.
	 */
	private void addBidirConnection(Station s1, Station s2) {
		addConnection(s1, s2);
		addConnection(s2, s1);
	}

	/**
	 * The target set is created on first use; being a HashSet, it ignores repeated pairs, which
	 * calcConnections produces because it visits every pair in both orders.
	 */
	private void addConnection(Station source, Station target) {
		Collection<Station> conns = connections.get(source);
		if (conns == null) {
			conns = new HashSet<>();
			connections.put(source, conns);
		}
		conns.add(target);
	}

	/**
	 * The guards run in order, so nothing is loaded at a junction, into a full train, or into a
	 * train missing from trains. Passengers are taken only for the destinations that
	 * findStationsReachableWithTrain accepts within maxChangeCount changes.
	 */
	public void loadPassengerTrain(Train train, Station currentStation, int maxChangeCount, Collection<Train> trains) {
		if (currentStation == null) {
			return;
		}
		if (currentStation.isJunction()) {
			return;
		}
		if (train.isFull()) {
			return;
		}
		if (!trains.contains(train)) {
			Logger.log(LOG_TAG, "train " + train + " not in trains list!");
			return;
		}
		Collection<Station> destinations = findStationsReachableWithTrain(currentStation, train, maxChangeCount, trains);
		if (!destinations.isEmpty()) {
			collectPassengers(currentStation, destinations, train, trains, maxChangeCount);
		} else {
			if (train.isFull()) {
				Logger.log(LOG_TAG, "train " + train + " is full");
			} else {
				Logger.log(LOG_TAG, "train " + train + " has no destinations");
			}
		}
	}



	/**
	 * Returns the stations worth boarding this train for. These are scheduled stations the train
	 * has not yet visited, plus unscheduled stations that need a change and for which this train
	 * is a useful first leg. The graph is computed first if the boarding station has no entry.
	 */
	public Collection<Station> findStationsReachableWithTrain(final Station station, final Train train, final int maxChangeCount, final Collection<Train> trains) {
		if (connections.get(station) == null) {
			calcConnections(trains);
		}
		// Candidates come from the whole connection graph, not just this train, with up to
		// maxChangeCount stopovers.
		Collection<Station> stationsReachableFrom = findStationsReachableFrom(station, maxChangeCount, new HashSet<Station>());
		final Collection<Station> tobeReachedStations = findDestinationStations(train);
		findChangeConnectionCounter = 0; // reset the counter here
		return Stream.of(stationsReachableFrom)
				.filter(s -> {
					try {
						// is target station part of the train schedule?
						if (tobeReachedStations.contains(s)) {
							if (train.getVisitedPath().contains(s.getCoord())) {
								// this stations has been already visited -> this would be a very inefficient route
								return false;
							}
						} else {
							// target station is not part of the train schedule
							Train directConnectingTrain = findDirectConnectingTrain(trains, station, s);
							if (directConnectingTrain != null) {
								// we also can get to that station directly, does not have to be via this train
								return false;
							}
							List<Pair<Station, Station>> path = new ArrayList<Pair<Station, Station>>();
							// Searches for the shortest change path from the boarding station;
							// each hop is stored as a (from, next) pair.
							if (!findChangeConnection(station, s, maxChangeCount, new ArrayList<Pair<Station, Station>>(), path)) {
								// target is not reachable
								return false;
							}
							Collection<Station> interestingStations = toStations(path);
							// Keeps only the path stations that this train also serves; if exactly
							// one remains, the candidate is rejected.
							interestingStations.retainAll(tobeReachedStations);
							if (interestingStations.size() == 1) {
								// all connections are as good/better on the current train's path
								return false;
							}
							// get the first part of the path
							Pair<Station, Station> p1 = path.get(0);
							// The change station is the other end of the first hop.
							// findChangeConnection puts the boarding station on the left, so here
							// it is normally the right side.
							Station changeStation = null;
							if (station.equals(p1.getLeft())) {
								changeStation = p1.getRight();
							}
							if (station.equals(p1.getRight())) {
								changeStation = p1.getLeft();
							}
							if (changeStation == station || changeStation == null) {
								// todo better algorithm - we need to go on the on a different path anyways
								return false;
							}
							// target is reachable via some other path.
							// the path should not contain the current train's rout
							if (train.getVisitedPath().contains(changeStation.getCoord())) {
								// the other path contains our already visited path (inefficient routing)
								return false;
							}
						}
						return true;
					} catch (Exception e) {
						// Any failure while testing a candidate is logged, and that candidate is
						// excluded.
						Gdx.app.log(LOG_TAG, "exception", e);
					}
					return false;
				}).collect(Collectors.toSet());
	}


	/**
	 * Flattens the hops into the set of all their end stations, e.g. [(A,B),(B,C)] gives {A,B,C}.
	 */
	public static Collection<Station> toStations(List<Pair<Station, Station>> path) {
		Collection<Station> ret = new HashSet<>();
		for (Pair<Station, Station> station : path) {
			ret.add(station.getRight());
			ret.add(station.getLeft());
		}
		return ret;
	}

	/**
	 * At targetVillage's station, takes off the train every load bound for a station reachable
	 * with at most one further change but not with this train, and adds it to the village's
	 * waiting passengers. Loads with amount zero are removed from the vehicle without being added.
	 */
	public void unloadChangingPassengers(Train train, Village targetVillage, Collection<Train> trains) {
		if (targetVillage == null) {
			return;
		}
		long start = System.currentTimeMillis();
		Station station = railNetwork.findStationAt(targetVillage.getHexagonCoord());
		Collection<Station> tobeReachedStations = new HashSet<Station>();
		tobeReachedStations.add(station);
		if (connections.get(station) == null) {
			calcConnections(trains);
		}
		// Depth 1 yields stations one or two rides away. The station itself is passed as taboo and
		// is never returned.
		Collection<Station> stationsWithChangingPassengers = findStationsReachableFrom(station, 1, tobeReachedStations);
		Collection<Station> removables = findStationsReachableWithTrain(station, train, 1, trains);
		// Subtracting the stations this train can still serve leaves only destinations that force
		// a change here.
		stationsWithChangingPassengers.removeAll(removables);

		String s = Util.joinStationsCsv(stationsWithChangingPassengers);
		String trainId = train.getId();
		Logger.log(LOG_TAG, "stations reachable from " + station + " with changing: " + s + " (from train " + trainId+")");

		for (Vehicle vehicle : train.getVehicles()) {
			Iterator<Load> passenIt = vehicle.getLoad().iterator();
			while(passenIt.hasNext()) {
				// Every load is cast to PassengerLoad, so these vehicles must carry passenger
				// loads only.
				PassengerLoad passen = (PassengerLoad) passenIt.next();
				for (Station changeStation : stationsWithChangingPassengers) {
					if (changeStation.getId().equals(passen.getDestination())) {
						if (passen.getAmount() > 0) {
							Logger.log(LOG_TAG, "changing passengers from train " + train.getId() + " at " + station.getId() + " for " + passen.getDestination() + " (" + passen.getAmount() + ")");
							int numPassengers = targetVillage.calcWaitingPassengers(null);
							// The capacity table is indexed by station size minus one, e.g. size 1
							// reads index 0.
							int maxWaitingP = PassengerGenerator.MAX_WAITING_PASSENGERS[station.getSize()-1];
							// Random waiting passengers are removed until the count is at most the
							// capacity, and only then is the changing pack added.
							while (numPassengers > maxWaitingP) {
								Logger.log(LOG_TAG, targetVillage + " has already " + numPassengers + " passengers waiting, random passengers will just leave");
								targetVillage.removeRandomPassenger();
								numPassengers = targetVillage.calcWaitingPassengers(null);
							}
							targetVillage.addWaitingPassengers(passen.asPack());
						}
						// The load leaves the vehicle whatever its amount.
						passenIt.remove();
					}
				}
			}
		}
		long duration = System.currentTimeMillis() - start;
		// Runs slower than 25 ms are logged.
		if (duration > 25) {
			Logger.log(LOG_TAG,"unloadChangingPassengers took "+duration+"ms for train " + train + " at " + station);
		}
	}

	public float calcUnloadingTime(Station station, Train train, Collection<Train> trains, Collection<Science> sciences) {
		return calcLoadingTime(station, train, trains, sciences);
	}

	/**
	 * Multiplies a base time of 4 by 1 plus the number of trains beyond the station's capacity.
	 * For example, with a capacity of 2 and 4 trains present, f = 3 and the result is 12.
	 */
	public float calcLoadingTime(Station station, Train train, Collection<Train> trains, Collection<Science> sciences) {
		int c = countTrainsAtStation(trains, station);
		float f = 1;
		if (c > station.getMaxTrains()) {
			f += (c - station.getMaxTrains());
		}
		return 4 * f;
	}

	/**
	 * Express trains use their listed destination ids. Other trains use the non-junction stations
	 * on their current path, leaving out goods stations for passenger trains. The set is cached
	 * per train and returned unchanged on later calls.
	 */
	public Collection<Station> findDestinationStations(Train train) {
		if (trainStationsMap == null) {
			trainStationsMap = new HashMap<>();
		}
		Collection<Station> ret = trainStationsMap.get(train);
		if (ret == null) {
			if (train.isExpress()) {
				ret = new HashSet<>();
				for(String s : train.getDestinationStationIds(null)) {
					Station ds = railNetwork.findNonJunctionStationById(s);
					ret.add(ds);
				}
			} else {
				ret = Stream.of(railNetwork.getNonJunctionStations())
						.filter(s -> {
							// stations that are on the train's current path, that are not goods stations
							// if we the train is freight and the station is freight, allow this station too
							return (train.getCurrentPath().contains(s.getCoord()) && (!s.isGoodsStation() || !train.isPassengerTrain()));
						}).collect(Collectors.toSet());
			}
			trainStationsMap.put(train, ret);
		}
		return ret;
	}

	/**
	 * Rebuilds the whole graph from scratch from the trains' cached schedules. SPECIAL trains that
	 * do not need to load are skipped, so they add no connections.
	 */
	public void calcConnections(Collection<Train> trains) {
		if (connections == null) {
			connections = new HashMap<>();
		}
		connections.clear();
		Logger.log(LOG_TAG, "now calculating connections for trains...");
		long start = System.currentTimeMillis();
		for (Train train : trains) {
			if ((Train.PassengerTrainType.SPECIAL == train.getPassengerTrainType())
					&& !train.needsToLoad()) {
				continue;
			}
			Collection<Station> destinationStations = findDestinationStations(train);
			addTrainScheduleToConnections(train, destinationStations);
		}
		Logger.log(LOG_TAG, "calculating connections for trains took " + (System.currentTimeMillis()-start) + "ms -  we have " + connections.size() + " connections");
	}

	/**
	 * Joins every pair of the train's stations, so with a schedule of n stations each one gains
	 * n-1 targets.
	 */
	private void addTrainScheduleToConnections(Train train, Collection<Station> destinationStations) {
		for (Station origin : destinationStations) {
			for (Station dest : destinationStations) {
				if (origin != dest) {
					addBidirConnection(origin, dest);
					Logger.log(LOG_TAG, "adding connection from " + origin + " to " + dest);
				}
			}
		}
	}

	/**
	 * return a collection of Stations that are reachable from station "start", with at most "maxStopOvers" stopovers,
	 * not passing any of the taboo stations
	 */
	public Collection<Station> findStationsReachableFrom(Station start, int maxStopOvers, Collection<Station> tabooStations) {
		// Runs depth-first; with maxStopOvers 0 only direct connections come back. For example,
		// given A-B and B-C, starting at A, depth 0 gives {B} and depth 1 gives {B, C}.
		Collection<Station> ret = new HashSet<>();
		// Copied on each call so that one branch's taboo set does not leak into its siblings.
		// Because start is added, start never appears in the result.
		Collection<Station> taboo = new HashSet<>(tabooStations);
		taboo.add(start);
		Collection<Station> connectedStations = connections.get(start);
		if (connectedStations == null) {
			return ret;
		}
		for (Station cs : connectedStations) {
			if (!taboo.contains(cs)) {
				ret.add(cs);
				if (maxStopOvers>0) {
					Collection<Station> nthReachable = findStationsReachableFrom(cs, maxStopOvers - 1, taboo);
					ret.addAll(nthReachable);
				}
			}
		}
		return ret;
	}

	/**
	 * Matches a hop in either direction, comparing stations with equals.
	 */
	private boolean listContainsConnection(List<Pair<Station, Station>> listToCheck, Pair<Station, Station> connectionToFind) {
		for (Pair<Station, Station> c : listToCheck) {
			if (c.getLeft().equals(connectionToFind.getLeft())
					&& c.getRight().equals(connectionToFind.getRight())) {
				return true;
			}
			if (c.getLeft().equals(connectionToFind.getRight())
					&& c.getRight().equals(connectionToFind.getLeft())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Matches when either end of any hop has the same id as station.
	 */
	private boolean listContainsStation(List<Pair<Station, Station>> listToCheck, Station station) {
		for (Pair<Station, Station> c : listToCheck) {
			if (c.getLeft().getId().equals(station.getId()) || c.getRight().getId().equals(station.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * searches a path of connections from "from" to "target" with up to "maxChanges" changes;
	 * the shortest one found is stored in "foundPath"
	 */
	public boolean findChangeConnection(Station from, Station target, int maxChanges, List<Pair<Station, Station>> currentPath, List<Pair<Station, Station>> foundPath) {
		// A direct hit ends this branch without searching for detours through further stations.
		findChangeConnectionCounter++;
		if (connections.get(from).contains(target)) {
			// connection found!
			Pair<Station, Station> p = new ImmutablePair<>(from, target);
			currentPath.add(p);
			// Keeps the first of several equally short paths; e.g. a two-hop path replaces a
			// stored three-hop one, but not another two-hop one.
			if (currentPath.size() < foundPath.size() || foundPath.isEmpty()) {
				// shorter path found
				foundPath.clear();
				foundPath.addAll(currentPath);
			}
			// Restores currentPath so that the caller's backtracking sees the list unchanged.
			currentPath.remove(currentPath.size()-1);
			return true;
		}
		else
		if (maxChanges>0) {
			// Works on a copy so that removing stations already on the path leaves the graph
			// untouched.
			Collection<Station> stillReachable = new HashSet<>(connections.get(from));
			for (Pair<Station,Station> remove : currentPath) {
				stillReachable.remove(remove.getLeft());
				stillReachable.remove(remove.getRight());
			}
			for (Station r : stillReachable) {
				currentPath.add(new ImmutablePair<>(from, r));
				findChangeConnection(r, target, maxChanges-1,currentPath, foundPath);
				currentPath.remove(currentPath.size()-1);
			}
		}
		// True when any path has been stored, including paths found by earlier branches or by
		// earlier calls that shared foundPath.
		boolean success = !foundPath.isEmpty();
		return success;
	}

	/**
	 * Only packs whose destination is in destinations are eligible. They are loaded in random
	 * order, a pack possibly only in part, until the train is full or no pack remains.
	 */
	private void collectPassengers(Station currentStation, Collection<Station> destinations, Train train, Collection<Train> trains, int changesLeft) {
		Landmark landmark = landscape.findLandmarkAt(currentStation.getX(), currentStation.getY());
		if (landmark == null) {
			return;
		}
		long start = System.currentTimeMillis();
		String destStations = Util.joinStationsCsv(destinations);
		Logger.log(LOG_TAG, "train " + train + " to " + destStations + " collects passengers at " + currentStation+" ("+landmark+")");
		List<PassengerPack> wp = new ArrayList<PassengerPack>();
		for (PassengerPack pp : landmark.getWaitingPassengers()) {
			if (destinations.contains(railNetwork.findStationById(pp.getDestinationStationId()))) {
				wp.add(pp);
			}
		}
		while (!train.isFull() && !wp.isEmpty()) {
			PassengerPack pp = wp.get(rnd.nextInt(wp.size()));

			int loaded = train.loadPassengers(pp);
			String destinationStationId = pp.getDestinationStationId();
			Logger.log(LOG_TAG, "train " + train + " loaded " + loaded + " passengers to " + destinationStationId);

			// An emptied pack leaves the candidate list, so it cannot be picked again.
			if (pp.getAmount() == 0) {
				wp.remove(pp);
			}
			if (train.isFull()) {
				break;
			}
		}

		// Called once after loading, however many passengers were taken.
		landmark.cleanupWaitingPassengers();

		long duration = System.currentTimeMillis() - start;
		if (duration > LOG_FUNCTION_DURATION_MS) {
			Logger.log(LOG_TAG,"collectPassengers took "+duration+"ms for train " + train + " in " + currentStation);
		}
	}

	/**
	 * Returns the first train, in the collection's iteration order, whose schedule contains both
	 * stations, or null if there is none.
	 */
	public Train findDirectConnectingTrain(Collection<Train> trains, Station currentStation, Station destinationStation) {
		for (Train t : trains) {
			Collection<Station> stations = findDestinationStations(t);
			if (stations.contains(currentStation) && stations.contains(destinationStation)) {
				return t;
			}
		}
		return null;
	}

	/**
	 * Returns the station at the other end of the first hop of the shortest change path, or null
	 * when no path is found.
	 */
	public Station findFirstChangeStation(Station currentStation, Station destinationStation, int maxChangesLeft) {
		List<Pair<Station, Station>> path = new ArrayList<Pair<Station, Station>>();
		if (findChangeConnection(currentStation, destinationStation, maxChangesLeft, new ArrayList<Pair<Station, Station>>(), path)) {
			Pair<Station, Station> p1 = path.get(0);
			if (currentStation.equals(p1.getLeft())) {
				return p1.getRight();
			}
			if (currentStation.equals(p1.getRight())) {
				return p1.getLeft();
			}
			return null;
		}
		return null;
	}

	public void removeTrainFromSchedule(Train train) {
		trainStationsMap.remove(train);
	}

	public void clearTrainStationsMap() {
		trainStationsMap.clear();
	}

	@Override
	public boolean hasConnections(Station station, Queue<Train> trains) {
		// calcConnections clears and rebuilds the entire graph, not just this station.
		if (connections.get(station) == null) {
			Logger.log(LOG_TAG, "missing connections for " + station + ", re-calcing connections");
			calcConnections(trains);
		}
		// False when the station still has no entry after the rebuild, or when its set is empty.
		return ((connections.get(station) != null) && !connections.get(station).isEmpty());
	}
}
