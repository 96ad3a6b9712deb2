package de.elvevio.railroad;

import de.elvevio.libgdx.tools.MapFeatureManager.FeatureType;
import de.elvevio.libgdx.tools.MapTileManager.TileType;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.RailNetwork;

import java.util.HashMap;
import java.util.Map;

public class TrackCostCalculatorImpl implements TrackCostCalculator {

	private static final String LOG_TAG = "LRM/TrackCost";
	
	private static final int BASE_TRACK_COST = 100;
	private static final int BASE_ELECTRIC_COST = 100; 
	
	private RailNetwork railNetwork;
	private Landscape landscape;
	
	/**
	 * Tile and feature types missing from these maps use factor 1.
	 */
	private static final Map<TileType, Float> TRACK_COST_FACTORS_TILETYPE = new HashMap<TileType, Float>();
	private static final Map<FeatureType, Float> TRACK_COST_FACTORS_FEATURETYPE = new HashMap<FeatureType, Float>();
	static {
		TRACK_COST_FACTORS_TILETYPE.put(TileType.HILLS1, 1.5F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.HILLS2, 1.5F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.DESERT, 1.2F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.DUNES, 1.2F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.COLDDESERT, 1.7F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.WATER, 4F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.GRASS_DARK, 1.1F);
		TRACK_COST_FACTORS_TILETYPE.put(TileType.SNOW, 1.2F);
		
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.FOREST_LIGHT, 1.1F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.FOREST_DENSE, 1.2F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.FOREST_COLD, 1.3F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.VILLAGE, 1.3F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.CITY, 1.6F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.BIGCITY, 2F);
		TRACK_COST_FACTORS_FEATURETYPE.put(FeatureType.FARM, 1.4F);
		
		
	}

	public TrackCostCalculatorImpl(RailNetwork railNetwork, Landscape landscape) {
		this.railNetwork = railNetwork;
		this.landscape = landscape;
		
	}

	/** 
	 * Calculates the track cost for the given tile
	 *  
	 * @param tileX position in the map, first coordinate (x)
	 * @param tileY position in the map, second coordinate (y)
	 * @param distance distance
	 * @param electrified electrified or not
	 * @param doubleTrack double or single track
	 * @param bridgeAndTunnelType type of bridge to include in calculation, if any
	 * @return the cost
	 */
	@Override
	public int calculateCost(int tileX, int tileY, int distance, boolean electrified, boolean doubleTrack, BridgeType bridgeAndTunnelType) {
		// The tile and feature factors multiply each other.
		TileType toType = landscape.getTileType(tileX, tileY);

		Float theCostFactor = TRACK_COST_FACTORS_TILETYPE.get(toType);
		if (theCostFactor == null) {
			// using default costs (actually changes nothing, since we're starting at 1...)
			theCostFactor = 1F;
		}

		FeatureType featureType = landscape.getFeatureType(tileX, tileY);
		Float theFeatureFactor = TRACK_COST_FACTORS_FEATURETYPE.get(featureType);
		if (theFeatureFactor == null) {
			// using default costs (actually changes nothing, since we're starting at 1...)
			theFeatureFactor = 1F;
		}

		float featureCostFactor = theFeatureFactor;
		
		float trackFactor = 1F;
		if (doubleTrack) {
			trackFactor = 2F;
		}
		
		float electricFactor = 0F; 
		if (electrified) {
			electricFactor = 1F;
		}
		// Example: hills 1.5, city 1.6, distance 2, double track, electrified: 100*1.5*1.6*2*2 +
		// 100*1*2*2 = 960 + 400 = 1360. Terrain does not scale the electric part.
		int trackCost = Math.round(BASE_TRACK_COST*theCostFactor*featureCostFactor * (float)distance * trackFactor
				+ BASE_ELECTRIC_COST* electricFactor * (float)distance * trackFactor);
		
		// A bridge multiplies the whole rounded cost, including electrification. Wood gives 2, or
		// 0 with double track; stone 4; steel 3; any other type 2. Null counts as no bridge.
		if(bridgeAndTunnelType != null && !BridgeType.NONE.equals(bridgeAndTunnelType)) {
			int multiplicationFactor = 2;
			if (BridgeType.WOOD.equals(bridgeAndTunnelType)) {
				multiplicationFactor = doubleTrack ? 0 : 2;
			} else if (BridgeType.STONE.equals(bridgeAndTunnelType)) {
				multiplicationFactor = 4;
			} else if (BridgeType.STEEL.equals(bridgeAndTunnelType)) {
				multiplicationFactor = 3;
			}
			trackCost *= multiplicationFactor; 
		}
		return trackCost;
	}
	
}
