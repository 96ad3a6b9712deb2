/*
 * Lays a deliberately broken rail network among the existing stations, then blights part of the
 * landscape. create joins random station pairs along stepwise paths, laying track on only some
 * tiles, drops stations left without track, refreshes segments and connections, and greys out some
 * grass. One seeded Random drives everything, so equal seeds and inputs repeat the result, and the
 * setters must run before create.
 */
package de.elvevio.railroad;

import com.badlogic.gdx.Gdx;

import de.elvevio.libgdx.tools.MapFeatureManager.FeatureType;
import de.elvevio.libgdx.tools.MapTileManager.TileType;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class DefectRailNetworkFactory implements TrackCostCalculator {

	private static final String LOG_TAG = "DefectRailnetwork";
	private static final TileType[] TILE_TYPES_TO_DESTROY = new TileType[] {TileType.GRASS1,TileType.GRASS2,TileType.GRASS_DARK};
	private static final FeatureType[] FEATURE_TYPES_TO_DESTROY = new FeatureType[] {FeatureType.FARM, FeatureType.GRASS, FeatureType.FLOWER_FIELD};
	private static final FeatureType[] FEATURE_TYPES_TO_REPLACE_BY_FOREST_DEAD = new FeatureType[] {FeatureType.FOREST_DENSE, FeatureType.FOREST_CORNIFEROUS, FeatureType.FOREST_COLD, FeatureType.FOREST_EVERGREEN, FeatureType.FOREST_GREEN, FeatureType.FOREST_LIGHT, FeatureType.FOREST_MIXED, FeatureType.FOREST_TROPIC};

	private final Landscape landscape;
	private final Random rnd;
	private final RailNetwork railNetwork;
	private final LandscapeBuildingChecker checker;
	
	private boolean doubleTracks;
	private boolean electric;
	/**
	 * Percentage chance, compared against nextInt(100), that a non-station tile on a path gets
	 * track; 100 or more lays every allowed tile, and 0 or less lays none.
	 */
	private int remaining = 20;
	private int damagedLandscapePropability = 20;
	
	public DefectRailNetworkFactory(RailNetwork railNetwork, Landscape landscape, int seed, LandscapeBuildingChecker checker) {
		this.landscape = landscape;
		this.rnd = new Random(seed);
		this.railNetwork = railNetwork;
		this.checker = checker;
	}
	
	public void create() {
		Gdx.app.log(LOG_TAG, "creating defect rail network for landscape: " + landscape);
		// Example: 10 stations give 10 minus 0..4, so 6 to 10 attempts. Fewer than 2 stations make
		// the bound 0, and nextInt(0) throws IllegalArgumentException.
		int attempts = this.railNetwork.getStations().size() - rnd.nextInt(this.railNetwork.getStations().size() / 2);

		List<Station> stations = new ArrayList<Station>();
		stations.addAll(this.railNetwork.getStations());
		
		for (int i=1;i<=attempts;i++) {
			Station s1 = stations.get(rnd.nextInt(stations.size()));
			Station s2 = stations.get(rnd.nextInt(stations.size()));
			// Drawing the same station twice wastes that attempt, so fewer pairs than attempts may
			// be joined.
			if(s1 != s2) {
				this.buildFromToWithDefects(s1, s2);
			}
		}
		
		// Stations are pruned first, so segment and connection data are computed only over
		// stations that kept track.
		this.removeStationsWithoutRails();
		this.railNetwork.calcSegments();
		this.railNetwork.updateConnectedStations();
		
		damageLandscape();
	}

	private void damageLandscape() {
		for (int i=0;i<landscape.getWidth();i++) {
			for (int j=0;j<landscape.getHeight();j++) {
				// Only grass tiles can be hit, and because of the short-circuit the Random is
				// drawn only for them. Example: a value of 20 turns a tile grey on 20 of 100
				// draws.
				if (Arrays.asList(TILE_TYPES_TO_DESTROY).contains(landscape.getTileType(i, j)) && rnd.nextInt(100)<this.damagedLandscapePropability) {
					landscape.setTileType(i, j, TileType.GREYLAND);
					if (Arrays.asList(FEATURE_TYPES_TO_DESTROY).contains(landscape.getFeatureType(i, j))) {
						landscape.setFeatureType(i, j, null);
					}
					if (Arrays.asList(FEATURE_TYPES_TO_REPLACE_BY_FOREST_DEAD).contains(landscape.getFeatureType(i, j))) {
						landscape.setFeatureType(i, j, FeatureType.FOREST_DEAD);
					}
				}
			}
		}
	}

	private void removeStationsWithoutRails() {
		Iterator<Station> iterator = this.railNetwork.getStations().iterator();
		while(iterator.hasNext()) {
			Station station = iterator.next();
			// A station is removed when its tile has no track piece, or has one without
			// directions.
			if(this.railNetwork.getAt(station.getX(), station.getY()) == null || this.railNetwork.getAt(station.getX(), station.getY()).getDirections().isEmpty()) {
				iterator.remove();
			}
		}
		this.railNetwork.calcNonJunctionStations();
	}

	private void buildFromToWithDefects(Station s1, Station s2) {
		Gdx.app.log(LOG_TAG, "connecting " + s1 + " and " + s2);
		HexagonCoord c1 = s1.getCoord();
		HexagonCoord c2 = s2.getCoord();

		HexagonCoord currentCoord = (new HexagonCoord(c1.getX(),c1.getY()));

		boolean reachedEnd = false;
		while (!reachedEnd) {
			// This is set before the step, so the destination tile itself is still handled in the
			// last pass.
			reachedEnd = currentCoord.equals(c2);
			if (this.checker.mayBuildAt(currentCoord.getX(), currentCoord.getY())) {
				// Station tiles always get track where building is allowed; other tiles get it
				// only with the remaining chance.
				if (this.railNetwork.findStationAt(currentCoord.getX(), currentCoord.getY())!=null||rnd.nextInt(100)<this.remaining) {
					this.railNetwork.buildTrack(currentCoord.getX(), currentCoord.getY(), this.doubleTracks, this.electric, this,	false); 
				}
			}
			
			// Closes the x gap one step at a time before touching y, so the path runs along x
			// first, then along y.
			if (c2.getX()>currentCoord.getX()) {
				currentCoord.setX(currentCoord.getX()+1);
			} else if (c2.getX()<currentCoord.getX()) {
				currentCoord.setX(currentCoord.getX()-1);
			} else if (c2.getY()>currentCoord.getY()) {
				currentCoord.setY(currentCoord.getY()+1);
			} else if (c2.getY()<currentCoord.getY()) {
				currentCoord.setY(currentCoord.getY()-1);
			}
		}
	}

	public boolean isElectric() {
		return electric;
	}

	public void setElectric(boolean electric) {
		this.electric = electric;
	}

	public void setDoubleTracks(boolean doubleTracks) {
		this.doubleTracks = doubleTracks;
	}
	
	/**
	 * 
	 * @param val 0..100, meaning 0 = will not lay any rail, 100 = build full network
	 */
	public void setRemaining(int val) {
		this.remaining = val;
	}
	
	/**
	 * how "dead" will the world be?
	 * @param val 0..100, 0 means no damage, 100 means complete damage 
	 */
	public void setDamagedLandscapePropability(int val) {
		this.damagedLandscapePropability = val;
	}

	/**
	 * Every piece costs 0, so the damaged network is laid for free.
	 */
	@Override
	public int calculateCost(int fromX, int fromY, int direction, boolean doubleTrack, boolean electric, BridgeType bridgeType) {
		return 0;
	}
	
}
