/*
 * Computes cargo dwell times at stations and groups stations into separate rail networks. Both
 * time methods start at 1, rise by the number of trains beyond the station's limit, add 0.1 per
 * counted vehicle, shrink by the best owned science and are multiplied by 4. Network groups are
 * cached and built lazily on the first lookup.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.HexagonCoord;
import de.elvevio.railroad.model.RailNetwork;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Wagon;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

public class CargoTrainManager extends BaseTrainManager {

	private Set<Collection<Station>> networks = new HashSet<Collection<Station>>();
	
	public CargoTrainManager(RailNetwork railNetwork) {
		super(railNetwork);
	}

	@Override
	public boolean hasConnections(Station station, Queue<Train> connectedTrains) {
		// does it make sense to calculate all possible connections? e.g. for auto-routing?
		return false;
	}

	public float calcLoadingTime(Station station, Train train, Collection<Train> trains, Collection<Science> sciences) {
		int trainsHere = countTrainsAtStation(trains, station);
		
		float time = 1;
		// Example: a limit of 2 with 4 trains here gives 1+(4−2)=3.
		if (trainsHere>station.getMaxTrains()) time = 1+(trainsHere-station.getMaxTrains());
		
		if (train.hasWagons()) {
			time += 0.1 * train.countNonLocoVehicles();
			// The sciences don't stack, and container_terminal wins. Example: base 1 with 5
			// non-loco vehicles gives 1.5, then 0.75, returned as 3.
			if (ScienceList.hasScience(sciences, "container_terminal")) {
				time *= 0.5f;
			} else if (ScienceList.hasScience(sciences, "loading_crane")) {
				time *= 0.8f;
			}
		}

		return time * 4.0f;
	}

	public float calcUnloadingTime(Station station, Train train, Collection<Train> trains, Collection<Science> sciences) {
		int trainsHere = countTrainsAtStation(trains, station);
		
		float time = 1;
		if (trainsHere>station.getMaxTrains()) time = 1+(trainsHere-station.getMaxTrains());
		
		if (train.hasWagons()) {
			float distance = 0f;
			for (Vehicle v : train.getVehicles()) {
				// Locomotives count 1 too, and only fast_unload wagons count 0.05. Example: a
				// loco, two such wagons and one plain wagon sum to 2.1.
				if (v instanceof Wagon && v.getFunction()!=null && v.getFunction().contains("fast_unload")) {
					distance += 0.05f;// shorter distance
				} else {
					distance += 1;
				}
			}
			time += 0.1 * distance;
			if (ScienceList.hasScience(sciences, "container_terminal")) {
				time *= 0.5f;
			} else if (ScienceList.hasScience(sciences, "loading_crane")) {
				time *= 0.8f;
			}
		}

		return time * 4.0f;
	}
	
	public void calcNetworks() {
		this.networks.clear();
		Collection<HexagonCoord> network = new HashSet<HexagonCoord>();
		if(this.railNetwork.getNonJunctionStations().isEmpty()) {
			return;
		}
		// Seeding with the first non-junction station makes the set non-empty before the loop, so
		// the findReachableDestinations calls below never recurse back into calcNetworks.
		this.railNetwork.calcNetworkFrom(this.railNetwork.getNonJunctionStations().get(0).getCoord(), network);
		this.networks.add(this.railNetwork.findStationsInNetwork(network));
		for(Station station : this.railNetwork.getNonJunctionStations()) {
			// A station outside every group found so far starts a new flood fill from a cleared
			// coordinate set.
			if(this.findReachableDestinations(station).isEmpty()) {
				network.clear();
				this.railNetwork.calcNetworkFrom(station.getCoord(), network);
				this.networks.add(this.railNetwork.findStationsInNetwork(network));
			}
		}
	}
	
	public Collection<Station> findReachableDestinations(Station station) {
		if(station == null) {
			return Collections.emptySet();
		}
		
		if(this.networks.isEmpty()) {
			this.calcNetworks();
		}
		
		for(Collection<Station> network : this.networks) {
			if(network.contains(station)) {
				return network;
			}
		}
		
		// A station in no group yields an empty set, and a found group is returned as the cached
		// collection itself.
		return Collections.emptySet();
	}
	
}
