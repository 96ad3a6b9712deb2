/*
 * Holds the rail network for train managers, leaves to subclasses whether trains from a station
 * have connections, and counts trains standing at a station.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;

import java.util.Collection;
import java.util.Queue;

public abstract class BaseTrainManager {

	protected static final float BASE_LOADING_TIME = 2;
	public static final int MAX_PASSENGER_TRAIN_CHANGE = 2;
	protected RailNetwork railNetwork;
	private static final String LOG_TAG = "LRM/BaseTrainManager";

	public BaseTrainManager(RailNetwork railNetwork) {
		this.railNetwork = railNetwork;
	}

	/**
	 * @param fromStation
	 * @param trains
	 * @return true if it has connections
	 */
	public abstract boolean hasConnections(Station fromStation,
			Queue<Train> trains);

	public int countTrainsAtStation(Collection<Train> trains, Station station) {
		int count = 0;
		// Compares station objects by reference, so a train counts only when its current hexagon
		// resolves to that very Station instance.
		for (Train t : trains)
			if (railNetwork.findStationAt(t.getCurrentHexagonCoord()) == station)
				count++;
		return count;
	}

}
