/*
 * Finds a shortest path between two hex coordinates on the rail network, where each step costs 1.
 * init fills q with the coordinate of every network element. findPathFromTo then repeatedly takes
 * the nearest unvisited entry from a distance list kept sorted by insertion, relaxes its
 * neighbours and records predecessors in previous. The result lists coordinates from start to
 * target and is empty when the target cannot be reached. All search state lives in fields reset by
 * init, so one instance can run only one search at a time.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.tools.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PathfinderDijkstra {
	
	private final static String LOG_TAG="Dijkstra";
	
	private LinkedList<Distance> distances;
	private Map<HexagonCoord, HexagonCoord> previous;
	private Collection<HexagonCoord> q;
	private List<HexagonCoord> result;
	private RailNetwork railNetwork;

	public PathfinderDijkstra(RailNetwork railNetwork) {
		this.railNetwork=railNetwork;
	}
	
	

	
	public List<HexagonCoord> findPathFromTo(HexagonCoord from, HexagonCoord to, boolean canClimbBridges) {
		init();
		
		distances.add(new Distance(from, 0 ));
		while (!q.isEmpty()) {
			// distances is sorted, so the first unvisited entry is the nearest one
			Distance u = null;
			Iterator<Distance> it = distances.iterator();
			while (it.hasNext()) {
				Distance d = it.next();
				// Entries whose coordinate has left q are already settled and are skipped.
				if (!q.contains(d.coord)) {
					continue;
				}
				u = d;
				break;
			}
			if (u==null) {
				Logger.log(LOG_TAG, "failed - no path found");
				break;
			}
			q.remove(u.coord);
			if (to.equals(u.coord)) {
				// path found!
				result.add(to);
				// Walks the predecessors back to the start, which has none, prepending each one.
				HexagonCoord pathCoord = previous.get(to);
				while (pathCoord!=null) {
					result.add(0, pathCoord);
					if (previous.containsKey(pathCoord)) {
						pathCoord = previous.get(pathCoord);
					} else {
						break;
					}					
				}
				break;
			}
			Collection<HexagonCoord> neighbours = railNetwork.findNeighbours(u.coord, canClimbBridges);
			for (HexagonCoord n : neighbours) {
				// Settled coordinates, and coordinates that are not network elements, are skipped.
				if (!q.contains(n)) {
					continue;
				}
				int nd = u.distance+1;
				Distance dist = null;
				for (Distance d : distances) {
					if (d.coord.equals(n)) {
						dist = d;
					}
				}
				if (dist == null || nd < dist.distance) {
					if (dist != null) {
						distances.remove(dist);
					}
					dist = new Distance(n, nd);
					boolean added = false;
					// The new entry is inserted before the first longer distance, so equal
					// distances stay in arrival order; e.g. (c,2) goes after (b,2) and before
					// (d,3).
					for (int i=0; i<distances.size(); i++) {
						if (distances.get(i).distance > nd) {
							distances.add(i, dist);
							added = true;
							break;
						}
					}
					if (!added) {
						distances.add(dist);
					}
					previous.put(n, u.coord);
				}				
			}

		}
		
		return result;
	}

	private void init() {
		result = new LinkedList<HexagonCoord>();
		distances = new LinkedList<>();
		previous = new HashMap<HexagonCoord, HexagonCoord>();
		q = new HashSet<HexagonCoord>();
		for (RailNetwork.Element n  : railNetwork.getNetwork()) {
			q.add(new HexagonCoord(n.getX(), n.getY()));
		}
	}
	
	/**
	 * Equality and hash code use only the coordinate, while compareTo orders by distance.
	 */
	private class Distance implements Comparable<Distance> {
		
		HexagonCoord coord;
		int distance;
		
		public Distance(HexagonCoord coord, int distance) {
			super();
			this.coord = coord;
			this.distance = distance;
		}
		
		@Override
		public int hashCode() {
			return coord.hashCode();
		}
		
		@Override
		public boolean equals(Object other) {
			return coord.equals(((Distance)other).coord);
		}

		@Override
		public int compareTo(Distance o) {
			return distance-o.distance;
		}

		@Override
		public String toString() {
			return "Distance{" +
					"coord=" + coord +
					", distance=" + distance +
					'}';
		}
	}
}
