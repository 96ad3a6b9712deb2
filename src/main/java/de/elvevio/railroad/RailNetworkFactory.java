/*
 * Builds a small fixed rail network in which all track costs nothing. createDemo lays the track,
 * and createDemoWithStations builds on that layout by adding four stations and a junction.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.Rail;
import de.elvevio.railroad.model.RailNetwork;

public class RailNetworkFactory {
	
	
	/**
	 * Cost calculator that returns 0 for any track, bridge or tunnel.
	 */
	private static final TrackCostCalculator tcc = new TrackCostCalculator() {

		@Override
		public int calculateCost(int targetX, int targetY, int radius,
				boolean bridge, boolean tunnel, BridgeType type) {
			return 0;
		}
	};
	
	
	
	public static RailNetwork createDemo() {

		RailNetwork rn = new RailNetwork();

		// Track is laid in pairs, one rail from each end pointing opposite ways, e.g. NE from
		// (0,0) and SW from (1,1).
		rn.addRail(0,0,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(1,1,Rail.Direction.SW,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(1,1,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(1,2,Rail.Direction.S,tcc,false, false, null, BridgeType.NONE, false, false);
		
		// Tile (1,2) receives rails to S, N and NE, which makes it a branch point that
		// createDemoWithStations marks as a junction.
		rn.addRail(1,2,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(1,2,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(1,3,Rail.Direction.S,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(1,3,Rail.Direction.NW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,3,Rail.Direction.SE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(0,3,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,4,Rail.Direction.S,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,4,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,5,Rail.Direction.S,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,5,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,6,Rail.Direction.S,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(0,6,Rail.Direction.N,tcc,false, false, null, BridgeType.NONE, false, false);
		
		// The NE rail from (1,2) is met here by the SW rail from (2,2), which starts the eastern
		// branch.
		rn.addRail(2,2,Rail.Direction.SW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(2,2,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(3,3,Rail.Direction.SW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(3,3,Rail.Direction.SE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(4,2,Rail.Direction.NW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(4,2,Rail.Direction.SE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(5,2,Rail.Direction.NW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(5,2,Rail.Direction.SE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(6,1,Rail.Direction.NW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(6,1,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(7,2,Rail.Direction.SW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(7,2,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		rn.addRail(8,2,Rail.Direction.SW,tcc,false, false, null, BridgeType.NONE, false, false);
		rn.addRail(8,2,Rail.Direction.NE,tcc,false, false, null, BridgeType.NONE, false, false);
		
		return rn;
	}
	
	
	public static RailNetwork createDemoWithStations() {
		RailNetwork rr = createDemo();
		// The stations sit at (0,0), (0,4), (6,1) and (8,2), all tiles that createDemo has laid.
		rr.addStation("station1", 1, 0, 0);
		rr.addStation("station2", 1, 0, 4);
		rr.addStation("station3", 1, 6, 1);
		rr.addStation("station4", 1, 8, 2);
		rr.addJunction(1, 2);
		return rr;
	}

}
