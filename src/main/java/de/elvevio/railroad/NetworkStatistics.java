/*
 * Collects per-hexagon traffic statistics in a map keyed by HexagonCoord. A
 * NetworkStatisticsElement is created the first time a coordinate receives speed, load or
 * utilization data. The query methods delegate to that coordinate's element and return 0, or an
 * empty set for lines, when the coordinate was never recorded.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.NetworkStatisticsElement;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class NetworkStatistics {

	private Map<HexagonCoord, NetworkStatisticsElement> data = new HashMap<HexagonCoord, NetworkStatisticsElement>();
	
	/**
	 * Stores the given map itself, so later writes go into the caller's map; null is replaced by a
	 * new empty map so the other methods never see a null field.
	 */
	public void setData(Map<HexagonCoord, NetworkStatisticsElement> data) {
		this.data = data;
		if (data==null) {
			this.data = new HashMap<HexagonCoord, NetworkStatisticsElement>(); 
		}
	}
	
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<HexagonCoord, NetworkStatisticsElement> getData() {
		return data;
	}
	
	public void addStatistics(HexagonCoord coord, int speed, int passengers, int freight, int lineId) {
		// Null coordinates are ignored rather than stored as a map key.
		if (coord==null) {
			return;
		}
		NetworkStatisticsElement el = data.get(coord);
		if (el == null) {
			el = new NetworkStatisticsElement();
			data.put(coord, el);
		}
		// The argument order differs here: lineId moves to the front when passed to the element.
		el.addStatistics(lineId, speed, passengers, freight);
	}
	
	public void addUtilization(HexagonCoord coord, int lineId) {
		if (coord==null) {
			return;
		}
		NetworkStatisticsElement el = data.get(coord);
		if (el == null) {
			el = new NetworkStatisticsElement();
			data.put(coord, el);
		}
		el.addUtilization(lineId);
	}

	public int calcAverageSpeed(HexagonCoord coord) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return 0;
		}
		return el.calcAverageSpeed();
	}

	public int calcAverageUtilization(HexagonCoord coord) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return 0;
		}
		return el.calcUtilization();
	}

	
	public int calcPassengers(HexagonCoord coord) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return 0;
		}
		return el.calcAveragePassengers();
	}

	public int calcGoods(HexagonCoord coord) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return 0;
		}
		return el.calcAverageGoods();
	}

	
	/**
	 * An unknown coordinate yields 0, the same value as a line id of 0.
	 */
	public int getLine(HexagonCoord coord, int index) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return 0;
		}
		return el.getLine(index);
	}
		
	public Collection<Integer> getLines(HexagonCoord coord) {
		NetworkStatisticsElement el = data.get(coord);
		if (el==null) {
			return Collections.emptySet();
		}
		return el.getLines();
	}
		
}
