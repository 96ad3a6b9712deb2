/*
 * Keeps a hexagon-grid rail layout: the stations (including junctions and goods stations), the set
 * of rail Elements with their connection directions, and the segments that link stations. Building
 * goes through buildTrack or buildBridge, then buildFromTo, then addRail, which prices each change
 * and, unless simulating, changes the Element and records an undo entry tagged with the action's
 * UUID. Segments are not kept up to date by building; calcSegments rebuilds them from the rail
 * graph, and the segment queries read the result of its last run. Connectivity queries flood-fill
 * the rails (calcNetworkFrom) or walk segments, and the cached connected-village count is
 * refreshed only when updateConnectedStations is called.
 */
package de.elvevio.railroad.model;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.ReflectionPool;

import de.elvevio.railroad.LandscapeBuildingChecker;
import de.elvevio.railroad.PathfinderDijkstra;
import de.elvevio.railroad.TrackCostCalculator;
import de.elvevio.tools.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class RailNetwork implements Serializable {

	private static final String LOG_TAG = "LRM/RailNetwork";

	private static final String TYPE_JUNCTION = "Junction";

	private static final long serialVersionUID = -5100755485842073329L;

	/**
	 * A libGDX ReflectionPool that creates HexagonCoord instances by reflection; obtain hands out
	 * a reused or new instance and free returns it for reuse.
	 */
	private static final Pool<HexagonCoord> hexagonCoordPool = new ReflectionPool<HexagonCoord>(HexagonCoord.class);

	/**
	 * All stations in insertion order, including junctions and goods stations; lookups by position
	 * scan this list linearly.
	 */
	private final List<Station> stations;

	/**
	 * Derived list of the stations that are not junctions, rebuilt only by
	 * calcNonJunctionStations; addJunction and deleteStation do not refresh it.
	 */
	private final List<Station> nonJunctions;

	/**
	 * Rail elements. Element does not override equals, so set membership is by identity, and getAt
	 * finds an element by scanning for matching coordinates.
	 */
	private final Set<Element> network;

	/**
	 * Build history in order; each entry holds one Element change and the UUID of the user action
	 * it belongs to, and undoLastRail pops entries from the end.
	 */
	private final LinkedList<BuildAction> undoBuffer;

	/**
	 * a network segments is a list of HexagonCoord that either contains two stations at the ends or
	 * is a dead branch ending at a single station
	 */
	private final Set<NetworkSegment> segments;

	/**
	 * Cached result of countConnectedVillageStations, refreshed only by updateConnectedStations.
	 */
	private int connectedVillageStations;


	/**
	 * Maps station id to station for findNonJunctionStationById. Being transient, it is null after
	 * deserialization, so every user re-creates it lazily.
	 */
	private transient Map<String, Station> stationIdCache;

	public RailNetwork() {
		stations = new ArrayList<Station>();
		nonJunctions = new ArrayList<Station>();
		network = new HashSet<Element>();
		undoBuffer = new LinkedList<BuildAction>();
		segments = new HashSet<NetworkSegment>();
		stationIdCache = new HashMap<String, Station>();
	}

	/**
	 * Returns null without changing anything if any station, junctions included, already occupies
	 * (x, y). Otherwise it registers the station and refreshes both the non-junction list and the
	 * connected-village count.
	 */
	public Station addStation(String stationName, int index, int x, int y) {
		if (findStationAt(x, y) != null) {
			return null; // do not add two stations to same position
		}

		final Station station;
		station = new Station(stationName, index, x, y);
		addStationInternal(station);
		calcNonJunctionStations();
		updateConnectedStations();

		return station;
	}



	/**
	 * Returns the first station in insertion order whose isAt matches, or null.
	 */
	public Station findStationAt(final int x, final int y) {
		for (Station station : stations) {
			if (station.isAt(x, y))
				return station;
		}
		return null;
	}

	/**
	 * @param isDoubleTrack If the user requested to build a double track rail
	 * @param electric If the user requested electrification
	 * @param simulateOnly If the rails should only be priced, not built
	 * @return the costs for building
	 */
	public int buildTrack(int x, int y, boolean isDoubleTrack, boolean electric, TrackCostCalculator trackCostCalculator, boolean simulateOnly) {
		// Every rail placed by this call shares trackBuildUUID, so undoLastRail removes them
		// together. Pass one joins (x, y) to each adjacent station. Pass two runs only if (x, y)
		// already holds an element and no station was adjacent, and joins it to every adjacent
		// element that has directions and no bridge. Pass three repeats that neighbour join when
		// nothing has been charged so far, which covers a fresh tile beside plain rails.
		long l = System.currentTimeMillis();
		int buildCosts = 0;
		final UUID trackBuildUUID = UUID.randomUUID();
		Rail.Direction[] directions = Rail.Direction.values();

		boolean connectedToStation = false;
		for (Rail.Direction direction : directions) {
			final int nextX = Rail.distX(x, direction);
			final int nextY = Rail.distY(x, y, direction);
			for (Station station : stations) {
				if (station.isAt(nextX, nextY)) {
					buildCosts += buildFromTo(x, y, station.getX(), station.getY(), trackCostCalculator,
							isDoubleTrack, electric, trackBuildUUID, BridgeType.NONE, simulateOnly, false);
					connectedToStation = true;
				}
			}
		}


		// Neighbours with a bridge type other than NONE are skipped, so plain track never attaches
		// to the side of a bridge.
		if (this.getAt(x, y) != null && !connectedToStation) {
			for (Rail.Direction direction : Rail.Direction.values()) {
				final Element neighbour = this.getAt(Rail.distX(x, direction), Rail.distY(x, y, direction));
				if (neighbour != null && !neighbour.getDirections().isEmpty() && BridgeType.NONE.equals(neighbour.getBridgeType())) {
					buildCosts += buildFromTo(x, y, neighbour.x, neighbour.y, trackCostCalculator,
							isDoubleTrack, electric, trackBuildUUID, BridgeType.NONE, simulateOnly, false);
				}
			}
		}

		// A zero total also occurs when every connection already existed, in which case this pass
		// repeats the joins at no cost.
		if (buildCosts == 0) {
			for (Rail.Direction direction : Rail.Direction.values()) {
				final Element neighbour = this.getAt(Rail.distX(x, direction), Rail.distY(x, y, direction));
				if (neighbour != null && !neighbour.getDirections().isEmpty() && BridgeType.NONE.equals(neighbour.getBridgeType())) {
					buildCosts += buildFromTo(x, y, neighbour.x, neighbour.y, trackCostCalculator,
							isDoubleTrack, electric, trackBuildUUID, BridgeType.NONE, simulateOnly, false);
				}
			}
		}

		return buildCosts;
	}

	public boolean isNearStation(Element e) {
		return isNearStation(e.x, e.y);
	}

	/**
	 * Tests the adjacent position in each Rail.Direction against every station; (x, y) itself is
	 * not tested.
	 */
	public boolean isNearStation(int x, int y) {
		for (Rail.Direction direction : Rail.Direction.values()) {
			for (Station station : stations) {
				if (station.isAt(Rail.distX(x, direction), Rail.distY(x, y, direction))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if any adjacent position holds a rail element, whatever its directions.
	 */
	public boolean isNearRail(int x, int y) {
		for (Rail.Direction direction : Rail.Direction.values()) {
			if (getAt(Rail.distX(x, direction),
					Rail.distY(x, y, direction)) != null) {
				return true;
			}
		}
		return false;
	}


	public int buildBridge(int x, int y, TrackCostCalculator trackCostCalculator, boolean isDoubleTrack, boolean electric,
						   BridgeType bridgeType, LandscapeBuildingChecker landscapeBuildingChecker, boolean simulateOnly) {

		int buildCosts = 0;

		// A wooden bridge cannot carry double track, so the request is refused with cost 0 and
		// nothing is built.
		if (isDoubleTrack && bridgeType.equals(BridgeType.WOOD)) {
			return 0;
		}

		final UUID trackBuildUUID = UUID.randomUUID();

		// Takes the first direction whose neighbour has rails, provided both that neighbour and
		// the tile on the opposite side may be built on. The bridge runs from the neighbour,
		// across (x, y), to the opposite tile, and the method returns after that single direction
		// even when it yielded no cost.
		for (Rail.Direction direction : Rail.Direction.values()) {
			final Element neighbour = getAt(Rail.distX(x, direction), Rail.distY(x, y, direction));
			if (neighbour != null && !neighbour.getDirections().isEmpty()
					&& landscapeBuildingChecker.mayBuildAt(Rail.distX(x, direction), Rail.distY(x, y, direction))
					&& landscapeBuildingChecker.mayBuildAt(Rail.distX(x, Rail.opposite(direction)), Rail.distY(x, y, Rail.opposite(direction)))) {
				final int neighbourCosts = buildFromTo(x, y, neighbour.x, neighbour.y, trackCostCalculator,
						isDoubleTrack, electric, trackBuildUUID, bridgeType, simulateOnly, false);
				// The far end (bridgeTail = true) is built only if the near connection cost
				// something. A zero near cost means nothing new was needed, and then 0 is
				// returned.
				if (neighbourCosts > 0) {
					buildCosts = neighbourCosts + buildFromTo(x, y, Rail.distX(x, Rail.opposite(direction)), Rail.distY(x, y, Rail.opposite(direction)), trackCostCalculator,
							isDoubleTrack, electric, trackBuildUUID, bridgeType, simulateOnly, true);
					updateConnectedStations();
				}
				return buildCosts;
			}
		}

		// build a bridge starting at a neighbouring station
		for (Rail.Direction direction : Rail.Direction.values()) {
			for (Station station : stations) {
				if (station.isAt(Rail.distX(x, direction), Rail.distY(x, y, direction)) &&
						landscapeBuildingChecker.mayBuildAt(Rail.distX(x, Rail.opposite(direction)), Rail.distY(x, y, Rail.opposite(direction)))) {

					buildCosts += buildFromTo(x, y, station.getX(), station.getY(), trackCostCalculator, isDoubleTrack, electric, trackBuildUUID, bridgeType, simulateOnly, false);
					buildCosts += buildFromTo(x, y, Rail.distX(x, Rail.opposite(direction)), Rail.distY(x, y, Rail.opposite(direction)), trackCostCalculator, isDoubleTrack, electric, trackBuildUUID, bridgeType, simulateOnly, true);
					updateConnectedStations();
					return buildCosts;
				}
			}
		}

		return 0;
	}

	/**
	 * connects two neighbouring positions with rails
	 * @param electric If the user requested electrification
	 * @param simulateOnly If the rails should only be priced, not built
	 * @param bridgeTail If the current rail is the tail of a bridge
	 * @return the costs for building
	 */
	private int buildFromTo(int x1, int y1, int x2, int y2, TrackCostCalculator trackCostCalculator,
							boolean isDoubleTrack, boolean electric, UUID trackBuildUUID, BridgeType bridgeType,
							boolean simulateOnly, boolean bridgeTail) {
		// Adds the direction at each end so the link exists from both sides. Only the (x1, y1) end
		// gets bridgeType; the (x2, y2) end is always built as BridgeType.NONE. For positions that
		// are not neighbours, both directions are null and the cost is 0.
		int buildCosts = 0;
		Rail.Direction direction1 = fromToDirection(x1, y1, x2, y2);
		if (direction1 != null) {
			buildCosts += addRail(x1, y1, direction1, trackCostCalculator, isDoubleTrack, electric, trackBuildUUID,
					bridgeType, simulateOnly, bridgeTail);
		}
		Rail.Direction direction2 = fromToDirection(x2, y2, x1, y1);
		if (direction2 != null) {
			buildCosts += addRail(x2, y2, direction2, trackCostCalculator, isDoubleTrack, electric, trackBuildUUID,
					BridgeType.NONE, simulateOnly, bridgeTail);
		}
		return buildCosts;
	}

	/**
	 * returns the direction to construct a rail on position x1 towards x2
	 * @return the direction, or null if the positions are no neighbours
	 */
	private Rail.Direction fromToDirection(int x1, int y1, int x2, int y2) {
		// Columns alternate in vertical offset. For odd x1 the diagonal neighbours are at rows y1
		// and y1-1; for even x1 they are at y1+1 and y1. Example: (3,5)→(4,5) gives NE, but
		// (2,5)→(3,6) gives NE. Any pair not matched returns null.
		if (x1 == x2 && y1 + 1 == y2) {
			return Rail.Direction.N;
		}
		if (x1 == x2 && y1 - 1 == y2) {
			return Rail.Direction.S;
		}
		if (x1 % 2 == 1) {
			if (x1 - 1 == x2 && y1 == y2) {
				return Rail.Direction.NW;
			}
			if (x1 - 1 == x2 && y1 - 1 == y2) {
				return Rail.Direction.SW;
			}
			if (x1 + 1 == x2 && y1 == y2) {
				return Rail.Direction.NE;
			}
			if (x1 + 1 == x2 && y1 - 1 == y2) {
				return Rail.Direction.SE;
			}
		} else {
			if (x1 - 1 == x2 && y1 + 1 == y2) {
				return Rail.Direction.NW;
			}
			if (x1 - 1 == x2 && y1 == y2) {
				return Rail.Direction.SW;
			}
			if (x1 + 1 == x2 && y1 + 1 == y2) {
				return Rail.Direction.NE;
			}
			if (x1 + 1 == x2 && y1 == y2) {
				return Rail.Direction.SE;
			}
		}
		return null;
	}

	public void updateConnectedStations() {
		connectedVillageStations = countConnectedVillageStations();
	}

	/**
	 * With fewer than two non-junction stations the count is 0. Otherwise it flood-fills from the
	 * first non-junction station and then from each station outside the current fill, keeping the
	 * largest per-component count. The set is cleared and refilled each time, so the membership
	 * test for later stations is against the most recently filled component.
	 */
	private int countConnectedVillageStations() {
		if (getNonJunctionStations().size() < 2) {
			return 0;
		}

		long l = System.currentTimeMillis();

		final Collection<HexagonCoord> networkFromFirstStation = new HashSet<HexagonCoord>();
		calcNetworkFrom(getNonJunctionStations().get(0).getCoord(), networkFromFirstStation);
		int countConnectedVillageStations = countConnectedVillageStations(networkFromFirstStation);

		for (Station station : getNonJunctionStations()) {
			if (!networkFromFirstStation.contains(station.getCoord())) {
				networkFromFirstStation.clear();
				calcNetworkFrom(station.getCoord(), networkFromFirstStation);
				int connectedVillageStations = countConnectedVillageStations(networkFromFirstStation);
				if (connectedVillageStations > countConnectedVillageStations) {
					countConnectedVillageStations = connectedVillageStations;
				}
			}
		}

		log("countConnectedStations took " + (System.currentTimeMillis() - l) + "ms");

		return countConnectedVillageStations;
	}

	/**
	 * @param networkFromFirstStation all reachable hexagon coords that are connected to an arbitrary station
	 * @return number of passenger stations within the given coords
	 */
	private int countConnectedVillageStations(Collection<HexagonCoord> networkFromFirstStation) {
		int count = 0;
		for (Station station : getNonJunctionStations()) {
			if (networkFromFirstStation.contains(station.getCoord()) && !station.isGoodsStation()) {
				count++;
			}
		}
		return count;

	}

	/**
	 * Flood-fills from the station and counts the other non-junction stations reached. Unlike the
	 * private overload, goods stations are counted here, and the station itself is excluded by
	 * identity.
	 */
	public int countConnectedVillageStations(Station station) {
		Set<HexagonCoord> connectedCoords = new HashSet<HexagonCoord>();
		calcNetworkFrom(station.getCoord(), connectedCoords);
		int count = 0;
		for (Station otherStation : getNonJunctionStations()) {
			if (otherStation != station) {
				if (connectedCoords.contains(otherStation.getCoord())) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Returns the live list, not a copy; its contents are valid only as of the last
	 * calcNonJunctionStations call.
	 */
	public List<Station> getNonJunctionStations() {
		return nonJunctions;
	}

	/**
	 * Linear scan over all stations, including junctions; a null id returns null.
	 */
	public Station findStationById(String stationId) {
		if (stationId == null) {
			return null;
		}

		for (Station station : getStations()) {
			if (stationId.equals(station.getId())) {
				return station;
			}
		}
		return null;
	}

	/**
	 * The cache is consulted first. On a miss, the full station list, junctions included, is
	 * scanned, and a hit is stored so the next lookup by that id skips the scan.
	 */
	public Station findNonJunctionStationById(String stationId) {
		if (stationId == null) {
			return null;
		}

		if (stationIdCache == null) {
			// is null after deserialization
		   	stationIdCache = new HashMap<String, Station>();
		}


		final Station cachedEntry = stationIdCache.get(stationId);
		if (cachedEntry != null) {
			return cachedEntry;
		}

		for (Station station : getStations()) {
			if (stationId.equals(station.getId())) {
				// in the map for next lookup
				stationIdCache.put(station.getId(), station);

				return station;
			}
		}
		return null ;
	}

	/**
	 * Returns the first segment containing both station coordinates. Segments are held in a
	 * HashSet, so if several qualify, which one is returned is not fixed.
	 */
	public NetworkSegment findSegment(Station fromStation, Station toStation) {
		for (NetworkSegment segment : segments) {
			if (segment.contains(fromStation.getCoord()) && segment.contains(toStation.getCoord())) {
				return segment;
			}
		}
		return null;
	}

	/**
	 * Finds all station in segment that is not fromStation
	 */
	public Collection<Station> findOtherStations(final NetworkSegment segment, final Station fromStation) {
		// Checks every station, junctions included, against the segment's coordinate list,
		// excluding fromStation by identity.
		return Stream.of(stations)
				.filter(station -> station != fromStation && segment.getParts().contains(station.getCoord()))
				.collect(Collectors.toList());
	}

	/**
	 *
	 * @param path we're looking at
	 * @param direction 1 for right, -1 for left
	 * @param currentStation we start from
	 * @return the next station in direction in path, if this is a junction, we continue until we find some station
	 */
	public Station findNextStationAlongPath(List<HexagonCoord> path, int direction, Station currentStation) {
		// A current station that is not on the path gives null.
		int i = path.indexOf(currentStation.getCoord());
		if (i < 0) {
			return null;
		}

		// Steps by direction past every coordinate without a station and stops at the first
		// coordinate holding any station, including a junction. Example: path [A, r, r, B],
		// starting at A, direction 1 visits indices 1 and 2 and stops at 3, so the result is B.
		do {
			i = i + direction;
			// check junctions
			if (i < path.size() && i >= 0 && findStationAt(path.get(i).getX(), path.get(i).getY()) == null) {
				continue;
			} else {
				break;
			}
		} while (true);

		// Running off either end of the path without meeting a station yields null.
		if (i >= 0 && i < path.size() ) {
			return findStationAt(path.get(i).getX(), path.get(i).getY());
		} else {
			return null;
		}
	}

	public Set<Element> getNetwork() {
		return network;
	}

	/**
	 * Named "Junction N", where N is one more than the current junction count, so after two
	 * junctions the next is "Junction 3". Neither the non-junction list nor the connected-village
	 * count is refreshed here.
	 */
	public void addJunction(int bottomX, int screenY) {
		final String junctionName = TYPE_JUNCTION + " " + Integer.toString(findJunctions().size() + 1);
		final Station station = new Station(junctionName, 0, bottomX, screenY);
		station.setType(TYPE_JUNCTION);
		addStationInternal(station);
	}

	/**
	 * Synchronized on this network. It also registers the station in the id cache, creating the
	 * cache first if deserialization left it null.
	 */
	private synchronized void addStationInternal(final Station station) {
		stations.add(station);
		if (stationIdCache == null) {
			// can be null after deserialization
			stationIdCache = new HashMap<String, Station>();
		}

		stationIdCache.put(station.getId(), station);
	}

	/**
	 * The "GoodsStation" type set here is the value hasGoodsStation compares against.
	 */
	public Station addGoodsStation(String newPlaceName, int mapX, int mapY) {
		final Station station = addStation(newPlaceName, 0, mapX, mapY);
		station.setType("GoodsStation");
		return station;
	}

	/**
	 * One hex tile of track. directions lists the neighbouring tiles it links to, tracks is 1 or
	 * 2, and bridgeType marks a bridge tile. As an inner class, each instance belongs to its
	 * RailNetwork.
	 */
	public class Element implements Serializable {

		static final long serialVersionUID = -4813799413821730474L;

		Set<Rail.Direction> directions = new HashSet<Rail.Direction>();
		int x;
		int y;
		int tracks = 1;
		boolean electric = false;
		BridgeType bridgeType = BridgeType.NONE;

		public Element(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public void setTracks(int newTracks) {
			this.tracks = newTracks;
		}

		public int getTracks() {
			return tracks;
		}

		public boolean isElectric() {
			return electric;
		}

		public void setElectric(boolean electric) {
			this.electric = electric;
		}

		public Set<Rail.Direction> getDirections() {
			return directions;
		}

		/**
		 * Produces "x;y=" followed by each direction name and a trailing space. HashSet order
		 * makes the direction order unspecified.
		 */
		public String dump() {
			String dump;
			dump = Integer.toString(x) + ";" + Integer.toString(y) + "=";
			for (Rail.Direction dir : directions) {
				dump += dir.name() + " ";
			}
			return dump;
		}

		public BridgeType getBridgeType() {
			return bridgeType;
		}

		public void setBridgeType(BridgeType newBridgeType) {
			bridgeType = newBridgeType;
		}

		@Override
		public String toString() {
			// Example: an electrified double track at (3,5) prints "E3;5/E2"; a plain single track
			// prints "E3;5/1".
			return "E" + x + ";" + y + "/" + (electric ? "E" : "") + Integer.toString(tracks);
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		/**
		 * The copy gets its own directions set, so later direction changes on either element do
		 * not affect the other.
		 */
		public Element copy() {
			Element copy = new Element(x, y);
			copy.directions.addAll(this.directions);
			copy.tracks = this.tracks;
			copy.electric = this.electric;
			copy.bridgeType = this.bridgeType;
			return copy;
		}

		/**
		 * Returns a new HexagonCoord on each call.
		 */
		public HexagonCoord getCoord() {
			return new HexagonCoord(x, y);
		}
	}

	/**
	 * Must be re-run after the station list or any station type changes for nonJunctions to
	 * reflect them.
	 */
	public void calcNonJunctionStations() {
		this.nonJunctions.clear();
		for (Station station : stations) {
			if (!station.isJunction()) {
				nonJunctions.add(station);
			}
		}
	}

	public Set<Station> findJunctions() {
		return findStationByType(TYPE_JUNCTION);
	}

	/**
	 * StringUtils.equals treats two nulls as equal, so a null type matches stations whose type is
	 * null.
	 */
	public Set<Station> findStationByType(String type) {
		Set<Station> found = new HashSet<Station>();
		for (Station station : stations) {
			if (StringUtils.equals(type, station.getType())) {
				found.add(station);
			}
		}
		return found;
	}

	public int countJunctions() {
		return findJunctions().size();
	}

	public int getConnectedVillageStations() {
		return connectedVillageStations;
	}

	/**
	 * Same test as findSegment, but on raw coordinates; the first match in HashSet iteration order
	 * wins.
	 */
	public NetworkSegment findSegmentContaining(HexagonCoord start, HexagonCoord goal) {
		for (NetworkSegment segment : segments) {
			if (segment.contains(start) && segment.contains(goal)) {
				return segment;
			}
		}
		return null;
	}

	public Station findStationAt(HexagonCoord coord) {
		if (coord == null) {
			return null;
		}
		return findStationAt(coord.getX(), coord.getY());
	}

	/**
	 * Returns a new set that is empty when calcSegments has not yet placed the coordinate in any
	 * segment.
	 */
	public Collection<NetworkSegment> findSegmentsContaining(HexagonCoord coord) {
		Collection<NetworkSegment> containingSegments = new HashSet<NetworkSegment>();
		for (NetworkSegment segment : segments) {
			if (segment.contains(coord)) {
				containingSegments.add(segment);
			}
		}
		return containingSegments;
	}

	/**
	 * Removal is by identity, since Element does not override equals; an equal-looking copy will
	 * not be removed.
	 */
	public void deleteElement(Element element) {
		network.remove(element);
	}

	/**
	 * find all non-junction stations directly reachable through segments, passing through junctions
	 *
	 * @param startStation station we start at, will be added to visitedStations
	 * @param neighbourStations will be filled with all directly connected non-junction stations
	 * @param visitedStations stations visited so far, will be expanded by every junction passed on the way
	 */
	public void findDirectNeighbourStations(final Station startStation, final Set<Station> neighbourStations,
											final Collection<Station> visitedStations) {
		// Marking the start as visited before recursing stops two junctions that share a segment
		// from recursing into each other forever.
		visitedStations.add(startStation);

		for (NetworkSegment segment : segments) {
			if (segment.contains(startStation.getCoord())) {
				final Collection<Station> others = findOtherStations(segment, startStation);
				for (Station station : others) {
					if (!visitedStations.contains(station)) {
						// Recursing through a junction makes its own segments count as direct
						// links, so A–J–B yields B as a neighbour of A.
						if (station.isJunction()) {
							// a junction is passed through to its own neighbours
							findDirectNeighbourStations(station, neighbourStations, visitedStations);
						} else {
							// found a neighbour station
							neighbourStations.add(station);
						}
					}
				}
			}
		}

	}

	/**
	 * Linear scan over every element; the cost grows with network size on every lookup.
	 */
	public Element getAt(int x, int y) {
		for (Element e : this.network) {
			if (e.x == x && e.y == y) {
				return e;
			}
		}
		return null;
	}

	/**
	 *
	 * @param networkCandidate Coords to all elements of some network
	 * @return stations of all elements in given network frame
	 */
	public Collection<Station> findStationsInNetwork(Collection<HexagonCoord> networkCandidate) {
		// Returns a set, so a coordinate listed twice contributes its station only once.
		Collection<Station> found = new HashSet<Station>();
		for (HexagonCoord coord : networkCandidate) {
			final Station stationAt = findStationAt(coord);
			if (stationAt != null) {
				found.add(stationAt);
			}
		}
		return found;
	}

	/**
	 * Yields the adjacent positions this element links to that also hold an element; an empty
	 * position gives an empty set.
	 */
	public Collection<HexagonCoord> findNeighbours(HexagonCoord coord, boolean needsElectric) {
		Element element = getAt(coord.getX(), coord.getY());
		if (element == null) {
			return Collections.emptySet();
		}
		return calcConnectedDirections(element, needsElectric);
	}

	public boolean hasStationAndConnection(int x, int y) {

		Station station = findStationAt(x, y);
		if (station == null) {
			return false;
		}

		// The coordinate comes from the shared pool and is set in place before the segment
		// containment test.
		HexagonCoord coord = hexagonCoordPool.obtain().setXY(x, y);
		for (NetworkSegment segment : segments) {
			if (segment.contains(coord)) {
				return true;
			}
		}
		hexagonCoordPool.free(coord);
		return false;
	}

	/**
	 * just removes station from list
	 */
	public void deleteStation(Station station) {
		// Only the id cache and the station list change here; rails, segments and the non-junction
		// list are left as they are.
		if (stationIdCache == null) {
			stationIdCache = new HashMap<String, Station>();
		}
		stationIdCache.remove(station.getId());
		this.stations.remove(station);
	}

	public void renameStation(Station station, String newName) {
		if (stationIdCache == null) {
			stationIdCache = new HashMap<String, Station>();
		}
		// The cache entry is moved from the old id to the new name, so findNonJunctionStationById
		// finds the station under its new id at once.
		stationIdCache.remove(station.getId());
		station.setId(newName);
		stationIdCache.put(newName, station);
	}

	public boolean hasGoodsStation(int x, int y) {
		Station station = findStationAt(x, y);
		if (station == null) {
			return false;
		}
		return "GoodsStation".equals(station.getType());
	}

	public Collection<Station> getGoodsStations() {
		Set<Station> goodsStations = new HashSet<Station>();
		for (Station station : this.stations) {
			if (station.isGoodsStation()) {
				goodsStations.add(station);
			}
		}
		return goodsStations;
	}

	public List<Station> getPassengerStations() {
		List<Station> goodsStations = new ArrayList<Station>();
		for (Station station : this.stations) {
			// Non-junction, non-goods stations only; the local variable name notwithstanding,
			// goods stations are what this skips.
			if (!station.isGoodsStation() && !station.isJunction()) {
				goodsStations.add(station);
			}
		}
		return goodsStations;
	}

	public boolean hasJunctionAt(int x, int y) {
		Station station = findStationAt(x, y);
		if (station == null) {
			return false;
		}
		return TYPE_JUNCTION.equals(station.getType());
	}

	/**
	 * builds a new railElement into network
	 * @param electric If the user requested electric rails
	 * @param trackBuildUUID all rails built by one user action share this UUID, so they are undone together
	 * @param simulateOnly If the rail should only be priced, not built
	 * @param bridgeTail If the current rail is the tail of a bridge
	 * @return the costs for building
	 */
	public int addRail(int x, int y, Rail.Direction direction, TrackCostCalculator trackCostCalculator,
					   boolean isDoubleTrack, boolean electric, UUID trackBuildUUID, BridgeType bridgeType,
					   boolean simulateOnly, boolean bridgeTail) {
		// Costs are marginal. The calculator prices the tile before and after the change, and the
		// difference is charged. With simulateOnly, a missing element is created only as a scratch
		// object and never added to the network.
		final Element existing = getAt(x, y);
		Element e;
		int newConnectionsSoFar;
		if (existing == null) {
			// new element
			e = new Element(x, y);
			if (!simulateOnly) {
				network.add(e);
			}
			newConnectionsSoFar = 0;
		} else {
			newConnectionsSoFar = existing.directions.size();
			e = existing;
		}
		// Prices the tile as it stands. For a tile that is new, this uses zero connections, single
		// track, not electric and no bridge.
		int oldBuildCosts = trackCostCalculator.calculateCost(x, y, newConnectionsSoFar, e.isElectric(), e.getTracks() > 1, e.getBridgeType());
		int buildCosts;
		// Adding a new direction re-prices with one more connection and the combined electric and
		// double-track flags. Example: if one connection costs 10 and two cost 15 under the same
		// flags, 5 is charged. Electrification and double track, once set, are kept.
		if (!e.directions.contains(direction)) {
			int newBuildCosts = trackCostCalculator.calculateCost(x, y, newConnectionsSoFar + 1, electric || e.isElectric(), e.getTracks() > 1 || isDoubleTrack, bridgeType);
			buildCosts = newBuildCosts - oldBuildCosts;
			if (!simulateOnly) {
				addToUndoBuffer(existing, x, y, buildCosts, trackBuildUUID);
				e.directions.add(direction);
				e.setBridgeType(bridgeType);
				e.setElectric(electric || e.isElectric());
				e.setTracks(isDoubleTrack || e.getTracks() > 1 ? 2 : 1);
			}
		} else {
			// The direction already exists, so the only chargeable change is electrification,
			// priced at the same connection count.
			if (electric && !e.isElectric()) {
				// electrify existing rail
				int newBuildCosts = trackCostCalculator.calculateCost(x, y, newConnectionsSoFar, electric, e.getTracks() > 1 || isDoubleTrack, bridgeType);
				buildCosts = newBuildCosts - oldBuildCosts;
				if (!simulateOnly) {
					addToUndoBuffer(existing, x, y, buildCosts, trackBuildUUID);
					e.setElectric(electric);
				}
			} else {
				buildCosts = 0;
			}
			// we'll build double tracks if we have existing direction but requested double barrelled line
			if (isDoubleTrack && e.getTracks() < 2) {
				int newBuildCosts = trackCostCalculator.calculateCost(x, y, newConnectionsSoFar, electric || e.isElectric(), isDoubleTrack, bridgeType);
				int doubleTrackCosts = newBuildCosts - oldBuildCosts;
				if (!simulateOnly) {
					addToUndoBuffer(existing, x, y, doubleTrackCosts, trackBuildUUID);
					e.setTracks(2);
					e.setBridgeType(bridgeType);
					e.setElectric(electric || e.isElectric());
				}
				// a simulated bridge tail is not charged for the second track
				if (!bridgeTail || !simulateOnly) {
					buildCosts += doubleTrackCosts;
				}
			}
		}
		return buildCosts;
	}

	private void addToUndoBuffer(Element oldElement, int x, int y, int buildCosts, UUID trackBuildUUID) {
		undoBuffer.add(new BuildAction(oldElement, x, y, buildCosts, trackBuildUUID));
	}

	/**
	 * Simply undoes last rail build and returns costs
	 * @return If something was undone: Costs for undoing. If nothing is undone: 0
	 */
	public int undoLastRail() {
		// Removes every trailing entry sharing the last entry's UUID and sums their prices.
		// Example: entries [A(u1), B(u2), C(u2)] undo C and B, return C+B and leave A.
		BuildAction buildAction = undoBuffer.pollLast();
		if (buildAction == null) {
			return 0;
		}

		// we will undo all actions with same buildUUID
		int costs = buildAction.getBuildPrice();
		final UUID buildUUID = buildAction.getUuid();
		undoBuildAction(buildAction);
		while (!undoBuffer.isEmpty() && undoBuffer.getLast().getUuid().equals(buildUUID)) {
			buildAction = undoBuffer.pollLast();
			undoBuildAction(buildAction);
			costs += buildAction.getBuildPrice();
		}

		return costs;
	}

	/**
	 * undoes one build action
	 */
	private void undoBuildAction(BuildAction buildAction) {
		// Removes whatever element now stands at the position and, if the action recorded one,
		// re-adds the element that was there before. An action that created the element leaves the
		// tile empty.
		Element currentElement = getAt(buildAction.getX(), buildAction.getY());
		if (currentElement != null) {
			Logger.log(LOG_TAG,"undo: removing element at " + buildAction.getX() + ";" + buildAction.getY());

			network.remove(currentElement);

			if (buildAction.getElementBefore() != null) {
				Logger.log(LOG_TAG,"undo: adding old element at " + buildAction.getX() + ";" + buildAction.getY());
				network.add(buildAction.getElementBefore());
			}
		}
	}

	/**
	 * empties our undo buffer
	 */
	public void purgeUndoBuffer() {
		undoBuffer.clear();
	}

	private void dump() {
		for (Element e : network) {
			System.out.println(e.dump());
		}
	}

	public List<Station> getStations() {
		return stations;
	}

	/**
	 * @param pathCandidates previously selected paths with stations in it
	 * @return all found paths from startPos
	 */
	public List<HexagonCoord> calcBranch(HexagonCoord startPos, Collection<HexagonCoord> pathCandidates) {

		// Depth-first walk over plain rails from startPos, stopping at each station tile and
		// adding it to the result. The returned order is visit order, so a fork adds one arm's
		// tiles and then the other's.
		List<HexagonCoord> branch = new ArrayList<HexagonCoord>();

		final Element element = getAt(startPos.getX(), startPos.getY());
		if (element == null) {
			// no such element
			return branch;
		}

		branch.add(startPos);

		// A local copy of the visited coordinates, so the caller's collection is not modified. It
		// grows as sub-branches return, which stops loops and revisits.
		List<HexagonCoord> pathContainer = new ArrayList<HexagonCoord>();
		if (pathCandidates != null) {
			pathContainer.addAll(pathCandidates);
		}
		pathContainer.add(startPos);

		for (Rail.Direction d : element.directions) {
			int nextX = Rail.distX(startPos.getX(), d);
			int nextY = Rail.distY(startPos.getX(), startPos.getY(), d);
			Element nextElement = getAt(nextX, nextY);
			HexagonCoord nextPoint = new HexagonCoord(nextX, nextY);
			if (nextElement != null && !pathContainer.contains(nextPoint)) {
				// we have a connection to another rail and it's another than previously visited
				if (findStationAt(nextX, nextY) == null) {
					// find next connections and add it to branch
					final List<HexagonCoord> foundBranch = calcBranch(nextPoint, pathContainer);
					branch.addAll(foundBranch);
					pathContainer.addAll(foundBranch);
				} else {
					// it's a station, so stop here and add it to branch
					branch.add(nextPoint);
					pathContainer.add(nextPoint);
				}
			}
		}

		return branch;
	}

	public List<HexagonCoord> calcPathFromTo(HexagonCoord from, HexagonCoord to, boolean needsElectricity) {
		// Builds a new Dijkstra pathfinder over this network for each call; nothing is cached
		// between calls.
		PathfinderDijkstra pathfinderDijkstra = new PathfinderDijkstra(this);
		return pathfinderDijkstra.findPathFromTo(from, to, needsElectricity);
	}

	/**
	 * @param traveller traveller at current position and actual path
	 * @return a traveller
	 */
	private Traveller travelUntilDestination(List<HexagonCoord> goals, Traveller traveller) {

		// Follows the track while exactly one unvisited connected direction remains, returning as
		// soon as the destination is reached. At a fork it copies the traveller per direction,
		// recurses, and merges successful results through joinTraveller. A null result means no
		// route.
		HexagonCoord currentPos = traveller.getPosition();

		// get all possible directions we can go
		Set<HexagonCoord> directions = calcConnectedDirections(getAt(currentPos.getX(), currentPos.getY()), traveller.needsElectric());
		directions.removeAll(traveller.getPath());

		while (directions.size() == 1) {
			// go one step forward while no branches
			traveller.travelTo(directions.iterator().next());
			if (traveller.reachedDestination()) {
				return traveller;
			}
			// get new directions
			directions = calcConnectedDirections(getAt(traveller.getPosition().getX(), traveller.getPosition().getY()),
					traveller.needsElectric());
			directions.removeAll(traveller.getPath());
		}

		// The goal filter applies only at fork points; single-choice stretches are always
		// followed.
		if (goals != null) {
			// we only want those directions that lead to the goals
			directions.retainAll(goals);
		}

		if (directions.size() == 0) {
			// this is like a station in a dead end
			final Element at = getAt(traveller.getPosition().getX(), traveller.getPosition().getY());
			Logger.log(LOG_TAG,"traveller has no further directions at " + currentPos + ": "+ at);
			return null;
		}

		Logger.log(LOG_TAG,"traveller is at " + currentPos);

		// ok we reached a branch, so let's see what we all can find from this branch
		Traveller aggregatedTraveller = null;
		for (HexagonCoord hexagonCoord : directions) {
			Traveller t2 = new Traveller(traveller);
			t2.travelTo(hexagonCoord);
			if (!t2.reachedDestination()) {
				// get all neighbour connections for all directions
				final Traveller result = travelUntilDestination(goals, t2);
				if (result != null) {
					aggregatedTraveller = result.joinTraveller(aggregatedTraveller);
				}
			} else {
				aggregatedTraveller = t2.joinTraveller(aggregatedTraveller);
			}

		}
		if (aggregatedTraveller == null) {
			Logger.log(LOG_TAG,"traveller reached point of no return");
		} else {
			Logger.log(LOG_TAG,"traveller reached destination with best solution " + aggregatedTraveller.getBestSolution().size() + " ");
		}



		return aggregatedTraveller;
	}

	/**
	 * find all connected directions from a given element as coords
	 *
	 * @param needsElectric whether traveller needs electric current
	 */
	private Set<HexagonCoord> calcConnectedDirections(Element element, boolean needsElectric) {

		// A null element gives an empty set. When electricity is required, a non-electrified
		// element also gives an empty set, so an electric route ends at the first unelectrified
		// tile.
		Set<HexagonCoord> coords = new HashSet<HexagonCoord>();
		if (element == null) {
			return coords;
		}

		if (needsElectric && !element.electric) {
			return coords;
		}

		for (Rail.Direction d : element.directions) {
			int nextX = Rail.distX(element.getX(), d);
			int nextY = Rail.distY(element.getX(), element.getY(), d);
			if (getAt(nextX, nextY) != null) {
				coords.add(new HexagonCoord(nextX, nextY));
			}
		}

		return coords;
	}

	/**
	 * Collects the position in every direction from every element. Occupied tiles that neighbour
	 * other tiles are included, so the result is not limited to empty border positions.
	 */
	public Set<HexagonCoord> calcNetworkNeighbours() {
		Set<HexagonCoord> neighbours = new HashSet<HexagonCoord>();
		for (Element e : network) {
			for (Rail.Direction d : Rail.Direction.values()) {
				int nextX = Rail.distX(e.getX(), d);
				int nextY = Rail.distY(e.getX(), e.getY(), d);
				neighbours.add(new HexagonCoord(nextX, nextY));
			}
		}
		return neighbours;
	}

	private static int indent = 0;

	/**
	 * Without a libGDX application, for example when run outside the game, output goes to standard
	 * out with the indent prefix; otherwise it goes through the Logger without it.
	 */
	private void log(String message) {
		String indentMsg = "";
		for (int i = 0; i < indent; i++) {
			indentMsg += " ";
		}
		if (Gdx.app == null) {
			System.out.println(indentMsg + message);
		} else {
			Logger.log(LOG_TAG, message);
		}
	}

	/**
	 * Rebuilds the segment set from scratch. Each station not yet covered by a segment starts a
	 * traversal, so every connected rail component holding a station is processed, and stations
	 * without rails produce no segment.
	 */
	public void calcSegments() {
		long l = System.currentTimeMillis();

		log("calculating segments...");

		this.segments.clear();

		if (stations.isEmpty()) {
			return;
		}

		for (Station station : stations) {
			if (findSegmentsContaining(station.getCoord()).isEmpty()) {
				log("calculating segments starting at " + station + "...");

				calcSegmentsFromStation(station, new HashSet<Station>());

				log("found " + segments.size() + " segments:");
				for (NetworkSegment segment : segments) {
					log(segment.dump());
				}
			}
		}

		log("calcSegments took " + (System.currentTimeMillis() - l) + "ms, we have " + segments.size() + " segments");
	}

	/**
	 * Counts connection directions. A link made by buildFromTo adds one direction at each end, so
	 * a single link between two tiles counts 2.
	 */
	public int calcTotalNetworkLength() {
		int amount = 0;
		for (Element element : getNetwork()) {
			amount += element.directions.size();
		}
		return amount;
	}

	/**
	 * @param networkParts Source and will be at end all points that are reachable directly from startPos
	 */
	public void calcNetworkFrom(HexagonCoord startPos, Collection<HexagonCoord> networkParts) {
		// Recursive flood fill. It stops at positions without an element and at coordinates
		// already in networkParts, and its recursion depth grows with the length of the track
		// reached.
		final Element element = getAt(startPos.getX(), startPos.getY());
		if (element == null) {
			return;
		}

		networkParts.add(startPos);

		for (Rail.Direction d : element.directions) {
			int nextX = Rail.distX(startPos.getX(), d);
			int nextY = Rail.distY(startPos.getX(), startPos.getY(), d);
			Element nextElement = getAt(nextX, nextY);
			if (nextElement != null) {
				// we have a connection to another rail
				HexagonCoord nextPoint = new HexagonCoord(nextX, nextY);
				if (!networkParts.contains(nextPoint)) {
					// it wasn't added before
					networkParts.add(nextPoint);
					calcNetworkFrom(nextPoint, networkParts);
				}
			}
		}

	}

	/**
	 * Each direction leaving the station's own element gives one segment. An adjacent station
	 * forms a two-tile segment; otherwise calcBranch walks the plain rails, with the start
	 * excluded, and the station coordinate is prepended.
	 */
	private void calcSegmentsFromStation(Station startStation, Collection<Station> alreadyVisitedStations) {

		int x = startStation.getCoord().getX();
		int y = startStation.getCoord().getY();

		log("calculating segments from "  + startStation + " at " + x + ";" + y);

		alreadyVisitedStations.add(startStation);

		final Element element = getAt(startStation.getCoord().getX(), startStation.getCoord().getY());
		if (element == null) {
			return;
		}

		for (Rail.Direction d : element.directions) {
			int nextX = Rail.distX(startStation.getCoord().getX(), d);
			int nextY = Rail.distY(startStation.getCoord().getX(), startStation.getCoord().getY(), d);
			Element nextElement = getAt(nextX, nextY);
			if (nextElement != null) {
				// we have a connection to another rail
				HexagonCoord nextPoint = new HexagonCoord(nextX, nextY);
				if (findStationAt(nextX, nextY) != null) {
					// next is a station, we have a segment
					List<HexagonCoord> parts = new ArrayList<HexagonCoord>();
					parts.add(startStation.getCoord());
					parts.add(nextPoint);
					addSegmentAndCalcMoreSegments(startStation, alreadyVisitedStations, parts);
				} else {
					// it's a rail, so we go on
					log("calculating branch from "  + startStation.getCoord() + " towards " + nextPoint);
					Collection<HexagonCoord> alreadyVisitedCoords = new HashSet<HexagonCoord>();
					alreadyVisitedCoords.add(startStation.getCoord());
					List<HexagonCoord> parts = calcBranch(nextPoint, alreadyVisitedCoords);
					if (!parts.isEmpty()) {
						parts.add(0, startStation.getCoord());
						addSegmentAndCalcMoreSegments(startStation, alreadyVisitedStations, parts);
					}
				}
			}
		}
	}

	private void addSegmentAndCalcMoreSegments(Station startStation, Collection<Station> alreadyVisitedStations, List<HexagonCoord> parts) {
		// A segment is flagged double track only when every one of its tiles has two tracks, and
		// flagged unelectrified when any tile lacks electricity. An equal segment already found
		// from the other end is not added twice.
		NetworkSegment segment = new NetworkSegment(parts, !branchHasSingleRails(parts), branchHasUnelectrifiedRails(parts));
		if (!segmentsContains(segment)) {
			log("found segment " + parts);
			this.segments.add(segment);
		}
		// Carries the traversal on to each further station in the segment that has not yet been
		// visited, so one call covers a whole connected component.
		for (HexagonCoord pos : parts) {
			Station station = findStationAt(pos.getX(), pos.getY());
			if (station != null && station != startStation && !alreadyVisitedStations.contains(station)) {
				// go on
				calcSegmentsFromStation(station, alreadyVisitedStations);
			}
		}
	}

	private boolean segmentsContains(NetworkSegment segment) {
		for (NetworkSegment s : this.segments) {
			if (s.equals(segment)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Coordinates without an element are ignored, so they count as neither single nor double
	 * track.
	 */
	private boolean branchHasSingleRails(Collection<HexagonCoord> coords) {
		for (HexagonCoord c : coords) {
			final Element e = getAt(c.getX(), c.getY());
			if (e != null && e.getTracks() < 2) {
				return true;
			}
		}
		return false;
	}

	private boolean branchHasUnelectrifiedRails(Collection<HexagonCoord> coords) {
		for (HexagonCoord c : coords) {
			final Element e = getAt(c.getX(), c.getY());
			if (e != null && !e.isElectric()) {
				return true;
			}
		}
		return false;
	}

	public Set<NetworkSegment> getSegments() {
		return segments;
	}

	/**
	 * Either id not being found gives false before any traversal.
	 */
	public boolean stationsConnected(String fromId, String toId) {
		final Station from = findNonJunctionStationById(fromId);
		if (from == null) {
			return false;
		}
		final Station to = findNonJunctionStationById(toId);
		if (to == null) {
			return false;
		}
		return stationsConnected(from, to);
	}

	/**
	 * A flood fill from the start station; any rail path joins them, whatever segment or
	 * electrification it uses.
	 */
	public boolean stationsConnected(Station from, Station to) {
		Collection<HexagonCoord> connectedCoords = new HashSet<HexagonCoord>();
		this.calcNetworkFrom(from.getCoord(), connectedCoords);
		return connectedCoords.contains(to.getCoord());
	}

	/**
	 * Reads the last calcSegments result; a segment holding both coordinates means the stations
	 * are linked without any intermediate station.
	 */
	public boolean stationsDirectConnected(Station from, Station to) {
		for (NetworkSegment segment : segments) {
			if (segment.contains(from.getCoord()) && segment.contains(to.getCoord())) {
				return true;
			}
		}
		return false;
	}

	public List<HexagonCoord> calcTrainPathForStations(Train train) {

		// find matching stations
		List<HexagonCoord> coords = new ArrayList<HexagonCoord>();
		final Set<Station> matchedStations = new HashSet<Station>();
		// Walks consecutive pairs of the train's station ids. Example: ids [A, B, C] give legs A→B
		// and B→C, and the B→C leg drops its first coordinate so that B is not listed twice.
		for (int i = 1; i < train.getStationIds().size(); i++) {
			String fromId = train.getStationIds().get(i - 1);
			String toId = train.getStationIds().get(i);
			final Station from = findNonJunctionStationById(fromId);
			final Station to = findNonJunctionStationById(toId);
			// A single unknown id clears the train's path and returns an empty list, even if
			// earlier legs were found.
			if (from == null || to == null) {
				// not all stations have matched
				train.setCurrentPath(null);
				return Collections.emptyList();
			}
			final List<HexagonCoord> hexagonCoords = calcPathFromTo(from.getCoord(), to.getCoord(), train.needsElectric());
			if (i > 1 && hexagonCoords.size() > 1) {
				// start position has always the same position as the last stop was at
				hexagonCoords.remove(0);
			}


			for (HexagonCoord f : hexagonCoords) {
				final Station s = findStationAt(f);
				if (s != null && ! s.isJunction()) {
					matchedStations.add(s);
				}
			}

			coords.addAll(hexagonCoords);
		}

		// The combined path, possibly empty if there were fewer than two ids, is stored on the
		// train as well as returned.
		train.setCurrentPath(coords);

		return coords;
	}

	public List<HexagonCoord> calcSegmentsFromTo(Station from, Station to, boolean needsElectric, List<HexagonCoord> result,
												 List<Station> alreadyVisited) {
		log("calcPathFromTo starts at " + from);

		// find direct connection
		NetworkSegment directSegment = findSegmentContaining(from.getCoord(), to.getCoord());
		// A direct segment is accepted only if electricity is not needed or every one of its tiles
		// is electrified. The result is the accumulated prefix with the segment's parts appended.
		if (directSegment != null && (!needsElectric || !branchHasUnelectrifiedRails(directSegment.getParts()))) {
			List<HexagonCoord> lastStep = new ArrayList<HexagonCoord>();
			lastStep.addAll(result);
			lastStep.addAll(directSegment.getParts());
			return lastStep;
		}

		Collection<HexagonCoord> coordResult = new HashSet<HexagonCoord>();

		// Depth-first over stations reachable through segments containing from, each branch with
		// its own visited list. The first path found in iteration order is returned, with no
		// length comparison, and null means none was found.
		for (NetworkSegment segment : findSegmentsContaining(from.getCoord())) {
			final Collection<Station> neighbours = findStationsInNetwork(segment.getParts());
			for (Station neighbour : neighbours) {
				if (alreadyVisited.contains(neighbour)) {
					continue;
				}
				log("calcPathFromTo searches from " + neighbour);
				List<HexagonCoord> next = new ArrayList<HexagonCoord>(result);
				next.addAll(segment.getParts());
				List<Station> newAlreadyVisited = new ArrayList<Station>(alreadyVisited);
				newAlreadyVisited.add(neighbour);
				List<HexagonCoord> foundTotalPath = calcSegmentsFromTo(neighbour, to, needsElectric, next, newAlreadyVisited);
				if (foundTotalPath != null) {
					log("calcPathFromTo found destination");
					return foundTotalPath;
				}
			}

		}


		// ok, we reached a dead end here
		log("calcPathFromTo found nothing");
		return null;
	}

	public Station findCurrentStation(Train train) {
		return findStationAt(train.getCurrentHexagonCoord());
	}

	public boolean hasAnyElectricSegment() {
		// True as soon as any single element is electrified.
		for (Element element : network) {
			if (element.electric) {
				return true;
			}
		}
		return false;
	}

}
