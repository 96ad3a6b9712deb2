/*
 * Holds the state of one running game: player, rail network, train queue, researched and available
 * sciences, mission, landscape, cargo and passenger generators and train managers, and bookkeeping
 * such as the millisecond counter, maintenance costs and auto-save time. reset rebuilds it for a
 * new game but leaves the landscape, mission, both generators and both train managers null, so
 * those are set afterwards. setAndInitPassengerTrainManager must run before addTrain or
 * removeTrain, because each change to the train queue makes the passenger train manager recompute
 * connections from the whole queue.
 */
package de.elvevio.railroad.model;

import de.elvevio.railroad.CargoGenerator;
import de.elvevio.railroad.CargoTrainManager;
import de.elvevio.railroad.LRMInventory;
import de.elvevio.railroad.PassengerGenerator;
import de.elvevio.railroad.PassengerTrainManager;
import de.elvevio.railroad.model.MissionEvent.Trigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Simulation {
	private RailNetwork railNetwork;
	private Player player;
	/**
	 * Unbounded queue of trains. reset replaces it with a fresh unbounded queue.
	 */
	private Queue<Train> trains = new ConcurrentLinkedQueue<Train>();
	/**
	 * Trains currently halted; as a set, adding the same train twice keeps one entry.
	 */
	private Collection<Train> haltedTrains;
	private List<Science> science;
	private ScienceList availableSciences;
	private Mission mission;
	private Landscape landscape;
	private Date startDate;
	private Date endDate;
	/**
	 * Millisecond counter advanced by addMilliseconds; reset sets it back to 0.
	 */
	private long date;
	private CargoGenerator cargoGenerator;
	private CargoTrainManager cargoTrainManager;
	private PassengerGenerator passengerGenerator;
	private PassengerTrainManager passengerTrainManager;
	/**
	 * Both station sets are recreated by their getters when null, so those getters never return
	 * null.
	 */
	private Collection<Station> forbiddenStations;
	private Collection<Station> recommendedStations;
	private MissionEvent currentBonusMissionEvent;
	private boolean missionCompleted = false;
	private boolean bankruptcyWarningIssued;
	private int maintenanceCostYear;
	private int maintenanceCostMonth;
	private long lastAutoSave;
	private Set<Trigger> missionEventTriggers;
	private int maxSimultaneousTrains;

	/**
	 * Creates only the four sets; player, network, science lists and the other object fields stay
	 * null until reset or their setters run.
	 */
	public Simulation() {
		missionEventTriggers = new HashSet<Trigger>();
		haltedTrains = new HashSet<Train>();
		forbiddenStations = new HashSet<Station>();
		recommendedStations = new HashSet<Station>();
	}
	
	public Landscape getLandscape() {
		return landscape;
	}

	public void setLandscape(Landscape landscape) {
		this.landscape = landscape;
	}

	public Mission getMission() {
		return mission;
	}

	public void setMission(Mission mission) {
		this.mission = mission;
	}

	public Player getPlayer() {
		return player;
	}

	public void setPlayer(Player player) {
		this.player = player;
	}

	public RailNetwork getRailNetwork() {
		return railNetwork;
	}

	public void setRailNetwork(RailNetwork railNetwork) {
		this.railNetwork = railNetwork;
	}

	public List<Science> getScience() {
		return science;
	}
	public void setScience(List<Science> science) {
		this.science = science;
	}
	
	public ScienceList getAvailableSciences() {
		return availableSciences;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	public Date getEndDate() {
		return endDate;
	}
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setAvailableSciences(ScienceList availableSciences) {
		this.availableSciences = availableSciences;
	}

	public Queue<Train> getTrains() {
		return trains;
	}

	/**
	 * Null restores a fresh unbounded queue.
	 */
	public void setTrains(Queue<Train> trains) {
		// Replacing the queue does not recompute passenger connections; they follow the new queue
		// only after setAndInitPassengerTrainManager, addTrain or removeTrain.
		this.trains = trains;
		if(trains==null)
			this.trains = new ConcurrentLinkedQueue<Train>();
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getLastAutoSave() {
		return lastAutoSave;
	}

	public void setLastAutoSave(long lastAutoSave) {
		this.lastAutoSave = lastAutoSave;
	}

	public int getMaintenanceCostMonth() {
		return maintenanceCostMonth;
	}

	public void setMaintenanceCostMonth(int maintenanceCostMonth) {
		this.maintenanceCostMonth = maintenanceCostMonth;
	}
	
	public int getMaintenanceCostYear() {
		return maintenanceCostYear;
	}

	public void setMaintenanceCostYear(int maintenanceCostYear) {
		this.maintenanceCostYear = maintenanceCostYear;
	}

	public CargoTrainManager getCargoTrainManager() {
		return cargoTrainManager;
	}

	public void setCargoTrainManager(CargoTrainManager cargoTrainManager) {
		this.cargoTrainManager = cargoTrainManager;
	}

	public CargoGenerator getCargoGenerator() {
		return cargoGenerator;
	}

	public void setCargoGenerator(CargoGenerator cargoGenerator) {
		this.cargoGenerator = cargoGenerator;
	}

	public PassengerGenerator getPassengerGenerator() {
		return passengerGenerator;
	}

	public void setPassengerGenerator(PassengerGenerator passengerGenerator) {
		this.passengerGenerator = passengerGenerator;
	}

	public PassengerTrainManager getPassengerTrainManager() {
		return passengerTrainManager;
	}

	// always use this to properly init the passenger train manager
	public void setAndInitPassengerTrainManager(PassengerTrainManager passengerTrainManager) {
		this.passengerTrainManager = passengerTrainManager;
		// Connections come from the current queue, so when restoring a game set the trains first.
		passengerTrainManager.calcConnections(trains);
	}

	public Collection<Station> getForbiddenStations() {
		if(forbiddenStations==null)
			forbiddenStations = new HashSet<Station>();
		return forbiddenStations;
	}

	public Collection<Station> getRecommendedStations() {
		if(recommendedStations==null)
			recommendedStations = new HashSet<Station>();
		return recommendedStations;
	}

	public boolean isMissionCompleted() {
		return missionCompleted;
	}

	public void setMissionCompleted(boolean missionCompleted) {
		this.missionCompleted = missionCompleted;
	}

	public int getMaxSimultaneousTrains() {
		return maxSimultaneousTrains;
	}

	public void setMaxSimultaneousTrains(int maxSimultaneousTrains) {
		this.maxSimultaneousTrains = maxSimultaneousTrains;
	}

	public boolean isBankruptcyWarningIssued() {
		return bankruptcyWarningIssued;
	}

	public void setBankruptcyWarningIssued(boolean bankruptcyWarningIssued) {
		this.bankruptcyWarningIssued = bankruptcyWarningIssued;
	}

	public Set<Trigger> getMissionEventTriggers() {
		return missionEventTriggers;
	}

	public MissionEvent getCurrentBonusMissionEvent() {
		return currentBonusMissionEvent;
	}

	public void setCurrentBonusMissionEvent(MissionEvent currentBonusMissionEvent) {
		this.currentBonusMissionEvent = currentBonusMissionEvent;
	}

	public Collection<Train> getHaltedTrains() {
		return haltedTrains;
	}

	/**
	 * No check on the sign: a negative value moves the counter back.
	 */
	public void addMilliseconds(long elapsedTime) {
		this.date += elapsedTime;
	}

	/**
	 * A null or empty requirement counts as met; otherwise the id must match a researched science,
	 * ignoring case.
	 */
	public boolean hasScience(String scienceRequired) {
		if(scienceRequired == null || scienceRequired.isEmpty())
			return true;		
		return findScience(scienceRequired)!=null;
	}

	/**
	 * lrmInventory must be non-null since the available sciences are loaded from it here. science
	 * becomes an empty list, so findScience works right after reset, whereas a freshly constructed
	 * instance has it null.
	 */
	public void reset(LRMInventory lrmInventory) {		
		railNetwork = new RailNetwork();
		player = new Player();
		// Unbounded, like the queue made at construction.
		trains = new ConcurrentLinkedQueue<Train>();
		science = new ArrayList<Science>();
		availableSciences = lrmInventory.findAvailableSciences();
		bankruptcyWarningIssued = false;
		landscape = null;
		mission = null;
		cargoGenerator = null;
		cargoTrainManager = null;
		currentBonusMissionEvent = null;
		date = 0;
		forbiddenStations = new HashSet<Station>();
		haltedTrains = new HashSet<Train>();
		lastAutoSave = 0;
		maintenanceCostMonth = 0;
		maintenanceCostYear = 0;
		maxSimultaneousTrains = 0;
		missionCompleted = false;
		missionEventTriggers = new HashSet<Trigger>();
		passengerGenerator = null;
		passengerTrainManager = null;
		recommendedStations = new HashSet<Station>();
	}
	
	/**
	 * Linear, case-insensitive search of researched sciences; the first match wins and no match
	 * gives null. scienceId and the science list must be non-null.
	 */
	public Science findScience(String scienceId) {
		for(Science sci : this.getScience()) {
			if(scienceId.equalsIgnoreCase(sci.getId()))
				return sci;
		}
		return null;		
	}

	/**
	 * The passenger train manager must be set first, or the recalculation throws
	 * NullPointerException.
	 */
	public void addTrain(Train newTrain) {
		this.trains.add(newTrain);
		passengerTrainManager.calcConnections(trains);
	}

	/**
	 * Removes one matching train if present and recomputes connections either way.
	 */
	public void removeTrain(Train train2Remove) {
		this.trains.remove(train2Remove);
		passengerTrainManager.calcConnections(trains);
	}

	/**
	 * Counts every train whose current hex equals the given coordinate, e.g. two trains on one
	 * station hex give 2.
	 */
	public int findTrainsAt(HexagonCoord homeportCoord) {
		int counter = 0;
		for(Train train : trains) {
			if(homeportCoord.equals(train.getCurrentHexagonCoord())) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Returns the first passenger train in queue iteration order whose path covers both stations,
	 * or null if none does.
	 */
	public Train findPassengerTrainFromTo(String originId, String destinationId) {
		for(Train train: this.getTrains()) {
			if(!train.isCargo() && doesTrainStopAt(train, originId, destinationId)) {
				return train;
			}
		}
		return null;
	}

	/**
	 * Checks that both station ids occur somewhere on the train's current path, in either order: a
	 * path reaching B before A still matches origin A and destination B. Each coordinate is looked
	 * up in the rail network, and the loop stops as soon as both are seen.
	 */
	public boolean doesTrainStopAt(Train train, String originId, String destinationId) {
		if(train.isCargo())
			return false;
		boolean originFound = false;
		boolean destinationFound = false;
		for(HexagonCoord coord : train.getCurrentPath()) {
			Station s = this.getRailNetwork().findStationAt(coord);
			if(s!=null && originId.equals(s.getId())) {
				originFound = true;
			}
			if(s!=null && destinationId.equals(s.getId())) {
				destinationFound = true;				
			}
			if(originFound && destinationFound) {
				return true;
			}
		}
		if(originFound && destinationFound)
			return true;
		return false;
	}

}
