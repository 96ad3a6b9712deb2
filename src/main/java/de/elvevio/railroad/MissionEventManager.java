/*
 * Builds mission events for the running simulation and fills in their targets. Random
 * date-triggered bonus events are scheduled across the simulation's lifetime and appended to the
 * player's mission event list. Each add...ToMissionEvent method picks a random candidate from the
 * current network, landscape or science state and writes it into a given event. These methods
 * return false when no suitable candidate was found, leaving the event unfilled. Trigger
 * notifications are only collected in the simulation.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.CargoPack;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.Simulation;
import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Village;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

/**
 * Knows how to create particular mission events 
 */
public class MissionEventManager {
	private static final String LOG_TAG = "MissionEventMgr";
	
	/**
	 * current running simulation
	 */
	private Simulation simulation;

	/**
	 * constructor 
	 */
	public MissionEventManager(Simulation simulation) {
		this.simulation = simulation;
	}

	
	/**
	 * create a random MissionEvent for a given date
	 */
	public void createAndAddRandomMissionEvent(Date date) {

		// The bonus type is chosen uniformly from MissionEvent.BONUS_TYPES; an empty array would
		// make nextInt throw.
		MissionEvent.Type type = MissionEvent.BONUS_TYPES[Util.getRnd().nextInt(MissionEvent.BONUS_TYPES.length)];
		
		MissionEvent event = new MissionEvent(
				date,
				type, MissionEvent.Trigger.DATE, 200, null, null, 0);
		
		Logger.log(LOG_TAG, "new mission event: "+event);
		
		// The event is appended straight to the player's list; nothing checks for an existing
		// event on the same date.
		simulation.getPlayer().getMissionEvents().add(event);
	}

	/**
	 * add random MissionEvents in simulation lifetime
	 */
	public void addRandomMissionEvents() {
		
		Random rnd = Util.getRnd();
		
		// add some bonus cargo mission events
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(simulation.getStartDate());
		Calendar enddate = GregorianCalendar.getInstance();
		enddate.setTime(simulation.getEndDate());
		// Each pass advances the calendar by 220 to 229 days before creating an event, and the end
		// check happens before the advance, so the last event can fall up to 229 days past the end
		// date; e.g. an end 300 days after the start gives events near day 225 and day 450.
		while (calendar.before(enddate)) {
			calendar.add(Calendar.DAY_OF_YEAR, 220+rnd.nextInt(10));
			
			createAndAddRandomMissionEvent(calendar.getTime());
			
		}
		
	}
	
	public boolean addIntroduceSpecialTrainToMissionEvent(MissionEvent event) {

		// Fewer than three connected village stations gives no special train mission.
		if (simulation.getRailNetwork().getConnectedVillageStations() < 3) {
			return false;
		}
		
		List<Station> passengerStations = simulation.getRailNetwork().getPassengerStations();
		Station station1 = passengerStations.get(Util.getRnd().nextInt(passengerStations.size()));
		// Both stations are drawn independently, so they can coincide; that case fails without
		// retrying.
		Station station2 = passengerStations.get(Util.getRnd().nextInt(passengerStations.size()));
		
		if (station1.getId().equals(station2.getId())) {
			return false;
		}
		
		// An existing passenger train in either direction between the pair rejects the pair.
		if (simulation.findPassengerTrainFromTo(station1.getId(), station2.getId())!=null) {
			return false;
		}
		
		if (simulation.findPassengerTrainFromTo(station2.getId(), station1.getId())!=null) {
			return false;
		}
		
		// Target holds the second station and optStr the first.
		event.setTarget(station2.getId());
		event.setOptStr(station1.getId());
		return true;
	}

	
	public boolean addResearchScienceToMissionEvent(MissionEvent event) {
		List<Science> availableSciences = new ArrayList<Science>();
		for (Science science : simulation.getAvailableSciences().getScience()) {
			// A science qualifies when it is not yet researched but its dependency is.
			if (!simulation.hasScience(science.getId()) && simulation.hasScience(science.getDependency())) {
				availableSciences.add(science);
			}
		}
		// At least two candidates are needed; with exactly one the event stays unfilled.
		if (availableSciences.size()>1) {
			Science randomScience = availableSciences.get(Util.getRnd().nextInt(availableSciences.size()));
			event.setTarget(randomScience.getId());
			return true;
			}
		return false;
	}
	
	public boolean addConnectVillageToMissionEvent(MissionEvent event) {
		List<Village> villages = new ArrayList<Village>();
		for (Landmark landmark : simulation.getLandscape().getLandmarks()) {
			// A village counts only when no station stands on its coordinates.
			if (landmark instanceof Village && simulation.getRailNetwork().findStationAt(landmark.getX(), landmark.getY())==null) {
				villages.add((Village) landmark);
			}
		}
		if (villages.size()>1) {
			Village randomVillage = villages.get(Util.getRnd().nextInt(villages.size()));
			event.setTarget(randomVillage.getId());
			return true;
		}	
		return false;
	}
	
	public boolean addDeliveryToMissionEvent(MissionEvent event) {
		List<Station> allStations = simulation.getRailNetwork().getNonJunctionStations();
		// Fewer than two non-junction stations means no delivery mission.
		if (allStations.size() < 2) {
			return false;
		}

		//pick a random station
		Station randomStation = allStations.get(Util.getRnd().nextInt(allStations.size()));
		//find the landmark of the station
		Landmark randomStationLandmark = simulation.getLandscape().findLandmarkAt(randomStation.getX(), randomStation.getY());

		// Only a station on a village yields a delivery; stations on other landmarks or empty
		// fields return false.
		if ((randomStationLandmark instanceof Village)) {

			Village villageWithCargoProduction = (Village)randomStationLandmark;

			if (villageWithCargoProduction==null || villageWithCargoProduction.getAvailableCargo().isEmpty()) {
				return false;
			}

			//pick a random freight pack from the village's available cargo
			CargoPack freightPack = villageWithCargoProduction.getAvailableCargo().get(Util.getRnd().nextInt(villageWithCargoProduction.getAvailableCargo().size()));

			//fill the mission event
			event.setOptStr(freightPack.getType().name());
			// The target and amount are copied from the chosen pack, and optStr holds the cargo
			// type's enum name. The mission therefore mirrors cargo the village already offers.
			event.setTarget(freightPack.getDestination());
			event.setAmount(freightPack.getAmount());
			Logger.log(LOG_TAG, "delivery mission added: "+event);
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * registers a triggered MissionEvent.Trigger with the simulation
	 */
	public void notifyMissionEventTrigger(MissionEvent.Trigger trigger) {
		
		Logger.log(LOG_TAG, "mission event trigger notification: "+trigger.name());
		// The trigger is only recorded here; reacting to it is left to whatever reads the
		// simulation's trigger collection.
		simulation.getMissionEventTriggers().add(trigger);
	}


}
