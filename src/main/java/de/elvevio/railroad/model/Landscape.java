/*
 * Holds a game map: width by height grids of tile types and feature types, the set of landmarks on
 * it, and settings such as start position, price factor and growth factors. Lookups outside the
 * grid give null, and writes outside it are ignored. Callers use null neighbours from the Rail
 * direction helpers as map edges, both when finding room for suburbs and when counting borders.
 * Village and industry subsets sit in sorted concurrent sets and are rebuilt from the landmark set
 * whenever they are found empty. setLandmarkFeatures turns village size and industry look into
 * feature types on the grid, and act passes time on to villages.
 */
package de.elvevio.railroad.model;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapFeatureManager.FeatureType;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.libgdx.tools.MapTileManager.TileType;
import de.elvevio.railroad.model.Rail.Direction;
import de.elvevio.tools.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.apache.commons.lang3.NotImplementedException;

/** represents the map of a game */
public class Landscape extends PurchasableItem {

	static final long serialVersionUID = -6734611415416200396L;

	/** trains are driving on the right side */
	private boolean drivingOnRight = false;

	/** map width in tiles */
	private int width;

	/** map height in tiles */
	private int height;

	/** display name */
	private String name;

	private String description;

	/** all landmarks */
	private Set<Landmark> landmarks;

	/** start x coordinate */
	private int startX;

	/** start y coordinate */
	private int startY;

	/** cargo names of this landscape */
	private List<String> cargo;

	/** included vehicles */
	private String includedVehicles;

	/** special rules for this landscape **/
	private String special;

	/** if true prevent generation of default missions */
	private boolean noDefaultMissions;

	/** factor to modify all prices by */
	private float priceFactor = 1;

	/**
	 * Set once in the constructor and only read through getYearlyVillageGrowth.
	 */
	final private float yearlyVillageGrowth;

	private float passengerFactor;

	/** map with a weighted count for the landmarks */
	private Map<String, Integer> weightedLandmarks = new HashMap<String, Integer>();

	/** cached village landmarks, rebuilt when empty */
	private Set<Village> villageLandmarks;

	private Set<Industry> industryLandmarks;

	/**
	 * Indexed as [x][y] with size width by height; cells that are never set hold null, which the
	 * getters cannot tell apart from an off-map cell.
	 */
	private MapTileManager.TileType[][] tileTypes;

	private MapFeatureManager.FeatureType[][] featureTypes;

	private final float startCashFactor;

	public Landscape(String id, String name, String description, String cargo, boolean drivingOnRight, int width, int height, int startX,
			int startY, String includedVehicles, String special, boolean noDefaultMissions, float yearlyVillageGrowthFactor,
			float startCashFactor, float passengerFactor) {
		super(id);
		this.drivingOnRight = drivingOnRight;
		this.width = width;
		this.height = height;
		this.name = name;
		this.description = description;
		this.startX = startX;
		this.startY = startY;
		this.includedVehicles = includedVehicles;
		this.special = special;
		this.noDefaultMissions = noDefaultMissions;
		this.yearlyVillageGrowth = yearlyVillageGrowthFactor;
		this.passengerFactor = passengerFactor;
		tileTypes = new TileType[width][height];
		featureTypes = new FeatureType[width][height];
		landmarks = new HashSet<Landmark>();
		// Skip-list sets keep their elements sorted by natural ordering, so Village and Industry
		// must be comparable for adds to succeed.
		villageLandmarks = new ConcurrentSkipListSet<Village>();
		industryLandmarks = new ConcurrentSkipListSet<Industry>();
		this.cargo = Util.splitCsv(cargo);
		this.startCashFactor = startCashFactor;
	}

	/**
	 * Returns null for any coordinate outside 0..width-1 or 0..height-1, which the neighbour
	 * helpers below use as an edge test.
	 */
	public TileType getTileType(int x, int y) {
		if (x < 0 || y < 0) {
			return null;
		}
		if (x >= width) {
			return null;
		}
		if (y >= height) {
			return null;
		}
		return tileTypes[x][y];
	}

	public FeatureType getFeatureType(int x, int y) {
		if (x < 0 || y < 0) {
			return null;
		}
		if (x >= width) {
			return null;
		}
		if (y >= height) {
			return null;
		}

		return featureTypes[x][y];
	}

	/**
	 * Writes out of range are dropped without an error.
	 */
	public void setTileType(int x, int y, TileType type) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		tileTypes[x][y] = type;
	}

	public void setFeatureType(int x, int y, FeatureType type) {
		if (x < 0 || y < 0 || x >= width || y >= height) {
			return;
		}
		featureTypes[x][y] = type;
	}

	/**
	 * Only villages are also added to the cached subset here; industries reach theirs only when
	 * getIndustryLandmarks finds it empty.
	 */
	public void addLandmark(Landmark l) {
		landmarks.add(l);
		if (l instanceof Village) {
			villageLandmarks.add((Village) l);
		}
	}

	public Set<Landmark> getLandmarks() {
		return landmarks;
	}

	public void setLandmarkFeatures() {
		for (Landmark lm : landmarks) {
			// village features
			if (lm instanceof Village) {
				int sizeIndex = ((Village) lm).calcSizeIndex();
				FeatureType type = FeatureType.VILLAGE;
				// A size index of 2 gives CITY, anything above 2 gives BIGCITY, and lower values
				// keep VILLAGE.
				if (sizeIndex == 2) {
					type = FeatureType.CITY;
				} else if (sizeIndex > 2) {
					type = FeatureType.BIGCITY;
				}
				setFeatureType(lm.getX(), lm.getY(), type);
			}

			// industry features
			if (lm instanceof Industry) {
				String look = ((Industry) lm).getLook();
				// Looks that match no case leave the cell's feature unchanged, and a null look
				// makes the string switch throw NullPointerException.
				switch (look) {
				case "mine":
					setFeatureType(lm.getX(), lm.getY(), FeatureType.INDUSTRY_COAL_MINE);
					break;
				case "farm":
					setFeatureType(lm.getX(), lm.getY(), FeatureType.INDUSTRY_FARM);
					break;
				case "oil":
					setFeatureType(lm.getX(), lm.getY(), FeatureType.INDUSTRY_OIL_WELL);
					break;
				case "port":
					setFeatureType(lm.getX(), lm.getY(), FeatureType.INDUSTRY_PORT);
					break;
				case "steel":
					setFeatureType(lm.getX(), lm.getY(), FeatureType.INDUSTRY_STEEL_WORKS);
					break;
				}
			}

			// poi features
			if (lm instanceof PointOfInterest) {
				// Landmarks handled earlier in the same loop keep the features already written
				// before this throws.
				throw new NotImplementedException("PointOfInterest landmarks not supported yet");
			}
		}
	}

	/** avoid clearing the map and repeating the loop if possible */
	public Collection<Village> getVillageLandmarks() {
		// A null field is recreated, and an empty set is filled again from all landmarks, so while
		// the map has no villages every call scans the landmark set again.
		if (villageLandmarks == null) {
			villageLandmarks = new ConcurrentSkipListSet<Village>();
		}
		if (villageLandmarks.isEmpty()) {
			updateVillageLandmarks();
		}
		return villageLandmarks;
	}

	public void updateVillageLandmarks() {
		villageLandmarks.clear();
		for (Landmark lm : getLandmarks()) {
			if (lm instanceof Village) {
				villageLandmarks.add((Village) lm);
			}
		}
	}

	/**
	 * Same lazy rebuild as for villages: an empty set triggers a full scan of the landmarks.
	 */
	public Set<Industry> getIndustryLandmarks() {
		if (industryLandmarks == null) {
			industryLandmarks = new ConcurrentSkipListSet<Industry>();
		}
		if (industryLandmarks.isEmpty()) {
			updateIndustryLandmarks();
		}
		return industryLandmarks;
	}

	public void updateIndustryLandmarks() {
		industryLandmarks.clear();
		for (Landmark lm : getLandmarks()) {
			if (lm instanceof Industry) {
				industryLandmarks.add((Industry) lm);
			}
		}
	}

	/**
	 * Linear scan that returns the first landmark at that cell, or null if the cell is empty.
	 */
	public Landmark findLandmarkAt(int x, int y) {
		for (Landmark l : landmarks) {
			if (l.getX() == x && l.getY() == y) {
				return l;
			}
		}
		return null;
	}

	/**
	 * Two landscapes are equal when their classes match and their ids are equal, and hashCode uses
	 * the id alone to stay consistent with this.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Landscape landscape = (Landscape) o;

		return getId().equals(landscape.getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return "La" + getId();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Only villages are advanced; delta and speedFactor are passed through unchanged, and other
	 * landmarks are not touched.
	 */
	public void act(float delta, float speedFactor) {
		// landmarks
		for (Landmark lm : landmarks) {
			// villages grow
			if (lm instanceof Village) {
				((Village) lm).act(delta, speedFactor);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public List<String> getCargo() {
		return cargo;
	}

	public boolean isDrivingOnRight() {
		return drivingOnRight;
	}

	/** tries to find a village at or next to the given coordinates */
	public Village findVillageAtOrNextTo(int x, int y) {
		// The cell itself is checked first, then each direction in enum order, and the first
		// village found is returned; a non-village landmark at the cell does not stop the search.
		Landmark l = findLandmarkAt(x, y);
		if (l != null) {
			if (l instanceof Village) {
				return (Village) l;
			}
		}
		// try at the neighbours
		for (Direction dir : Direction.values()) {
			l = findLandmarkAt(Rail.distX(x, dir), Rail.distY(x, y, dir));
			if (l != null) {
				if (l instanceof Village) {
					return (Village) l;
				}
			}
			// not found, so search next
		}
		return null;
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public String getIncludedVehicles() {
		return includedVehicles;
	}

	public void setIncludedVehicles(String includedVehicles) {
		this.includedVehicles = includedVehicles;
	}

	public Landmark findLandmark(String id) {
		for (Landmark l : landmarks) {
			if (id.equals(l.getId())) {
				return l;
			}
		}
		return null;
	}

	/** initial calcs of weighted landmarks (lm with bigger importance) */
	public void calcLandmarkWeights() {
		// Rebuilds the map from scratch so removed landmarks leave no stale weight, and every id
		// maps to the landmark's calcImportance value.
		if (weightedLandmarks == null) {
			weightedLandmarks = new HashMap<String, Integer>();
		} else {
			weightedLandmarks.clear();
		}
		for (Landmark lm : getLandmarks()) {
			weightedLandmarks.put(lm.getId(), lm.calcImportance());
		}
	}

	/** weighted landmarks by landmark id */
	public Map<String, Integer> getWeightedLandmarks() {
		return weightedLandmarks;
	}

	public void setSpecial(String special) {
		this.special = special;
	}

	public String getSpecial() {
		return special;
	}

	public void setNoDefaultMissions(boolean noDefaultMissions) {
		this.noDefaultMissions = noDefaultMissions;
	}

	public boolean isNoDefaultMissions() {
		return noDefaultMissions;
	}

	public float getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(float priceFactor) {
		// Zero or negative factors are ignored and the old value stays, so setPriceFactor(0)
		// leaves the price factor at 1 on a new landscape.
		if (priceFactor > 0) {
			this.priceFactor = priceFactor;
		}
	}

	/**
	 * Integer mean over the village subset, so happiness values 50 and 51 give 50, and a map
	 * without villages gives 0.
	 */
	public int calcAverageHappiness() {
		int size = getVillageLandmarks().size();
		if (size == 0) {
			return 0;
		}
		int sum = 0;
		for (Village v : getVillageLandmarks()) {
			sum += v.getHappiness();
		}
		return sum / size;
	}

	public Landmark getLandmarkWithStation(Station s) {
		return findLandmarkAt(s.getX(), s.getY());
	}

	public Set<HexagonCoord> findAvailableHexagonsForSuburbAround(int x, int y) {
		Set<HexagonCoord> out = new HashSet<HexagonCoord>();
		for (Rail.Direction dir : Rail.Direction.values()) {
			int x2 = Rail.distX(x, dir);
			int y2 = Rail.distY(x, y, dir);
			// not out of bounds
			TileType tileType = getTileType(x2, y2);
			// A null tile type means the neighbour is off the map or was never set, and in both
			// cases it is skipped.
			if (tileType == null) {
				continue;
			}
			// no illegal tile
			if (Arrays.asList(MapTileManager.TILE_TYPES_DISALLOWING_TRACKS).contains(tileType)) {
				continue;
			}
			// is free
			if (findLandmarkAt(x2, y2) != null) {
				continue;
			}
			// is in bounds
			if (x2 >= width || y2 >= height || x2 < 0 || y2 < 0) {
				continue;
			}
			out.add(new HexagonCoord(x2, y2));
		}
		return out;
	}

	public Set<Village> findSuburbsOfVillage(Village v) {
		Set<Village> out = new HashSet<Village>();
		// Only villages with a size index above 2 get suburbs; for smaller ones the empty set is
		// returned, even when a village sits next to them.
		if (v.calcSizeIndex() <= 2) {
			return out;
		}
		for (Rail.Direction dir : Rail.Direction.values()) {
			Landmark l = findLandmarkAt(Rail.distX(v.getX(), dir), Rail.distY(v.getX(), v.getY(), dir));
			if (l instanceof Village) {
				out.add((Village) l);
			}
		}
		return out;
	}

	/**
	 * Counts only WATER tiles; OCEAN neighbours are left out, and countOceanNeighbours counts
	 * those instead.
	 */
	public int countWaterNeighbours(int x, int y) {
		Direction[] directions = Rail.Direction.values();
		int count = 0;
		for (final Direction dir : directions) {
			int x2 = Rail.distX(x, dir);
			int y2 = Rail.distY(x, y, dir);
			if (getTileType(x2, y2) == TileType.WATER) {
				count++;
			}
		}
		return count;
	}

	public boolean hasTwoAdjacentWaterNeighbours(int x, int y) {
		// has exactly two water neighbours
		if (countWaterNeighbours(x, y) != 2) {
			return false;
		}
		// the water neighbours lie in consecutive directions
		Direction first = null;
		for (final Rail.Direction dir : Rail.Direction.values()) {
			int nx = Rail.distX(x, dir);
			int ny = Rail.distY(x, y, dir);
			// Once a water direction is pending, the next direction must also be water to return
			// true; otherwise the pending mark is cleared.
			if (first != null) {
				if (getTileType(nx, ny) == TileType.OCEAN || getTileType(nx, ny) == TileType.WATER) {
					return true;
				} else {
					first = null;
					continue;
				}
			}
			if (getTileType(nx, ny) == TileType.OCEAN || getTileType(nx, ny) == TileType.WATER) {
				first = dir;
			}
		}
		// wrap around from NW to N
		if (first == Direction.NW) {
			// When NW is still pending after the scan, N is checked so that a water pair across
			// the end of the direction list is counted too.
			int nx = Rail.distX(x, Direction.N);
			int ny = Rail.distY(x, y, Direction.N);
			if (getTileType(nx, ny) == TileType.OCEAN || getTileType(nx, ny) == TileType.WATER) {
				return true;
			}
		}
		return false;
	}

	public int countOceanNeighbours(int x, int y) {
		Rail.Direction[] directions = Rail.Direction.values();
		int count = 0;
		for (final Rail.Direction dir : directions) {
			int x2 = Rail.distX(x, dir);
			int y2 = Rail.distY(x, y, dir);
			if (getTileType(x2, y2) == TileType.OCEAN) {
				count++;
			}
		}
		return count;
	}

	public float getYearlyVillageGrowth() {
		return yearlyVillageGrowth;
	}

	public float getStartCashFactor() {
		return startCashFactor;
	}

	/**
	 * A neighbour counts when getTileType returns null, which covers both cells off the map and
	 * cells whose tile type was never set.
	 */
	public int countBorderNeighbours(final int x, final int y) {
		Rail.Direction[] directions = Rail.Direction.values();
		int count = 0;
		for (final Rail.Direction dir : directions) {
			int x2 = Rail.distX(x, dir);
			int y2 = Rail.distY(x, y, dir);
			if (getTileType(x2, y2) == null) {
				count++;
			}
		}
		return count;
	}

	public float getPassengerFactor() {
		return passengerFactor;
	}

	public void setPassengerFactor(float passengerFactor) {
		this.passengerFactor = passengerFactor;
	}
}
