/*
 * Builds a fixed catalog in code: three starter vehicles and a hard-coded list of missions, while
 * every other query answers with an empty collection, null, false, zero or a constant. The class
 * has no fields, so nothing is kept between calls, and each call to getRollingStock,
 * getLandscapes, getMissions or getImprovements returns a freshly created list. getMissions holds
 * almost all the logic. It configures each Mission through setters, attaches MissionEvent entries
 * that are keyed either to a calendar date or to a gameplay trigger, and appends the missions in
 * one fixed order. The find methods do not search these lists, so an id that getMissions returns
 * cannot be resolved through findMission here.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Improvement;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.MissionEvent.Trigger;
import de.elvevio.railroad.model.MissionEvent.Type;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Vehicle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements CategorizedInventory purely from literals, so changing the catalog means editing the
 * method bodies below rather than any data source.
 */
public class BasicCatalog implements CategorizedInventory {

	/**
	 * The intro flag is never read. Every call returns a new list holding the basic locomotive,
	 * coach and wagon, so callers get the same three entries whatever they pass.
	 */
	@Override
	public List<Vehicle> getRollingStock(boolean intro) {
		List<Vehicle> vehicles = new ArrayList<Vehicle>();
		
		new VehicleFactory();
		
		// The order of the add calls fixes the list order: index 0 is the locomotive, 1 the coach
		// and 2 the wagon.
		vehicles.add(VehicleFactory.createBasicLocomotive());
		vehicles.add(VehicleFactory.createBasicCoach());
		vehicles.add(VehicleFactory.createBasicWagon());
			
		return vehicles;
	}

	/**
	 * Returns a new, empty, mutable ArrayList on each call, so callers that iterate it see no
	 * landscapes, and anything they add is lost on the next call.
	 */
	@Override
	public List<Landscape> getLandscapes() {
		return new ArrayList<Landscape>();
	}

	/**
	 * The section argument is never read, so every section gets the same 31 missions in the same
	 * order. Priorities never rise along the list: 50, 49, 48, 47, then eleven entries at 46, then
	 * 45 down to 35, and finally 34, 33 and 32. The two test entries set no priority at all.
	 */
	@Override
	public List<Mission> getMissions(String section) {
		List<Mission> missions = new ArrayList<Mission>();
		// mission and c are reused by every block. Each block must start with a new Mission,
		// otherwise its setters would change the previous mission, which is already in the list.
		Mission mission;
		Calendar c;
		
		mission = new Mission("tutorial");
		mission.setPriority(50);
		mission.getLandscapeIds().add("riverlandwest");
		mission.setType("default");
		mission.setExtraPreproduction(100);
		mission.setStartCash(5000);
		// Calendar.getInstance starts at the current moment in the default time zone, and
		// set(year, month, day) changes only those three fields. The resulting Date therefore
		// keeps the current hour, minute, second and millisecond, so two runs give different
		// instants for 1870-01-01.
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		// Only the DATE-triggered event carries a date, the same instant as the start date. Every
		// other event passes null because its Trigger names a game action rather than a time.
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.TUTORIAL, Trigger.DATE, 1, "", "", 0));
		// Each action trigger gets a TUTORIAL event followed by a CASH event with value 100. The
		// TUTORIAL values run 1 to 6 in the order the triggers are added.
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_FIRST_STATION, 2, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUILT_FIRST_STATION, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_SECOND_STATION, 3, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUILT_SECOND_STATION, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.CONNECTED_TWO_STATIONS, 4, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.CONNECTED_TWO_STATIONS, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_PASSENGER_TRAIN, 5, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.STARTED_FIRST_PASSENGER_TRAIN, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_CARGO_TRAIN, 6, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.STARTED_FIRST_CARGO_TRAIN, 100, "", "", 0));
		
		// Reusing c is possible because Calendar.getTime returns a new Date on each call. Moving c
		// to 1872 leaves the stored start date untouched and gives a two-year span, from
		// 1870-01-01 to 1872-01-01.
		c.set(1872, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		// setType is called a second time for this mission. "cargo" comes after "default", so it
		// is the last type value passed for tutorial.
		mission.setType("cargo");
		mission.setRequirementValue(1);
		// The settings are keyed by string and take string values, so the research setting is
		// written as the text "0".
		mission.getSettings().put("research", "0");
		mission.setScoreFactor(0.01f);
		
		missions.add(mission);
		
		// tutorial2 adds the CASH event before the TUTORIAL event for each trigger, the reverse of
		// tutorial. Its TUTORIAL values run 101 to 109, and it also sets startX 14, startY 1 and
		// score factor 0.5.
		mission = new Mission("tutorial2");
		mission.setPriority(49);
		mission.getLandscapeIds().add("riverland");
		mission.setExtraPreproduction(100);
		mission.setStartCash(15000);
		mission.setType("default");
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.TUTORIAL, Trigger.DATE, 101, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUILT_FIRST_STATION, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_FIRST_STATION, 102, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.CONNECTED_TWO_STATIONS, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.CONNECTED_TWO_STATIONS, 103, "", "", 0));
		
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.STARTED_FIRST_PASSENGER_TRAIN, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_PASSENGER_TRAIN, 104, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.INCREASED_RESEARCH_TO_TWO, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.INCREASED_RESEARCH_TO_TWO, 105, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.UNLOCKED_JUNCTIONS, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.UNLOCKED_JUNCTIONS, 106, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUILT_FIRST_JUNCTION, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_FIRST_JUNCTION, 107, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.UNLOCKED_WOOD_BRIDGES, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.UNLOCKED_WOOD_BRIDGES, 108, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUILT_BRIDGE, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_BRIDGE, 109, "", "", 0));
		
		
		mission.setScoreFactor(0.5f);
		mission.setStartX(14);
		mission.setStartY(1);
		
		c.set(1872, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		// tutorial3 runs from 1890 to 1894. Several of its events fill the two string arguments
		// with place names, leaving the first one empty when only the second is used. The
		// PRODUCED_CARGO pair lists two cargo ids joined by a comma, "meat,steel".
		mission = new Mission("tutorial3");
		mission.setPriority(48);
		mission.getLandscapeIds().add("riverland");
		mission.setExtraPreproduction(200);
		mission.setStartCash(10000);
		mission.setType("default");
		
		c = Calendar.getInstance();
		c.set(1890, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.TUTORIAL, Trigger.DATE, 201, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.CONNECTED_THREE_STATIONS, 202, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.CONNECTED_THREE_STATIONS, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_CARGO_TRAIN, 203, "Frogston", "Elventown", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.STARTED_FIRST_CARGO_TRAIN, 100, "Frogston", "Elventown", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.UNLOAD_CARGO, 204, "", "Elventown", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.UNLOAD_CARGO, 100, "", "Elventown", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.UNLOAD_CARGO_FOR_ANOTHER_DESTINATION, 205, "", "Ratville", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.UNLOAD_CARGO_FOR_ANOTHER_DESTINATION, 100, "", "Ratville", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_EXPRESS_TRAIN, 206, "", "Frogston", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.STARTED_EXPRESS_TRAIN, 100, "", "Frogston", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUY_VEHICLE, 207, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.BUY_VEHICLE, 100, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.PRODUCED_CARGO, 208, "", "meat,steel", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.CASH, Trigger.PRODUCED_CARGO, 100, "", "meat,steel", 0));
		
		mission.setScoreFactor(0.5f);
		
		c.set(1894, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		// Every event in tutorial4 is TUTORIAL, with values 301 to 307 and no paired CASH event.
		// There is no setExtraPreproduction call, so that value is whatever Mission holds without
		// it.
		mission = new Mission("tutorial4");
		mission.setPriority(47);
		mission.getLandscapeIds().add("riverland");
		mission.setStartCash(7000);
		mission.setType("default");
		
		c = Calendar.getInstance();
		c.set(1910, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.TUTORIAL, Trigger.DATE, 301, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.CONNECTED_THREE_STATIONS, 302, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_PASSENGER_TRAIN, 303, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.INCREASED_RESEARCH_TO_TWO, 304, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.UNLOCKED_JUNCTIONS, 305, "", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.BUILT_GOODSSTATION, 306, "", "Froggy Farm", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.TUTORIAL, Trigger.STARTED_FIRST_CARGO_TRAIN, 307, "Froggy Farm", "", 0));
		
		mission.setScoreFactor(0.5f);
		
		c.set(1912, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		
		// The scenario missions from here follow one pattern: a type string, priority 46, start
		// cash, a start and usually an end date, a requirement value, a score factor, an optional
		// requirement string and one landscape id.
		mission = new Mission("first_railway");
		mission.setPriority(46);
		mission.setType("cargo");
		mission.setStartCash(4000);
		
		c = Calendar.getInstance();
		c.set(1829, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1840, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		// first_railway asks for requirement value 50 with requirement "coal", over the eleven
		// years from 1829 to 1840. setRequirement comes after setRequirementValue, and neither
		// setter reads the other, so their order does not matter.
		mission.setRequirementValue(50);
		mission.setScoreFactor(0.1f);
		mission.setRequirement("coal");
		
		mission.getLandscapeIds().add("westengland");
		
		missions.add(mission);

		mission = new Mission("rumexport");
		mission.setPriority(46);
		mission.setType("cargo");
		mission.setStartCash(9000);
		
		c = Calendar.getInstance();
		c.set(1872, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1880, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirementValue(44);
		mission.setScoreFactor(0.1f);
		mission.setRequirement("rum");
		
		mission.getLandscapeIds().add("vatoya");
		
		missions.add(mission);
		
		mission = new Mission("first_railway_de");
		mission.setPriority(46);
		// first_railway_de sets no requirement string, only requirement value 250 for the
		// "passengers" type.
		mission.setType("passengers");
		mission.setStartCash(6000);
		
		c = Calendar.getInstance();
		c.set(1835, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1869, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirementValue(250);
		mission.setScoreFactor(0.1f);
		
		mission.getLandscapeIds().add("southgermany");
		
		missions.add(mission);
		
		mission = new Mission("transcontinental");
		mission.setPriority(46);
		// All three "connect" missions (transcontinental, transsib, indianpacific) use the same
		// shape: a requirement made of two town names joined by a comma, and requirement value 1.
		mission.setType("connect");
		mission.setStartCash(6000);
		
		c = Calendar.getInstance();
		c.set(1863, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1870, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirement("Omaha,Promontory");
		mission.setRequirementValue(1);
		mission.setScoreFactor(0.1f);
		
		mission.getLandscapeIds().add("unionpacific");
		
		missions.add(mission);
		
		mission = new Mission("coal_and_steel");
		mission.setType("cargo");
		mission.setPriority(46);
		mission.setStartCash(5000);
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1900, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirementValue(150);
		mission.setRequirement("coal,steel");
		mission.setScoreFactor(0.5f);
		
		mission.getLandscapeIds().add("westgermany");
		
		missions.add(mission);
		
		mission = new Mission("transsib");
		mission.setType("connect");
		mission.setPriority(46);
		mission.setStartCash(8000);
		
		c = Calendar.getInstance();
		// Dates need not fall on January 1. This one starts on 1891-05-01, and Calendar.MAY is
		// used because Calendar months count from 0, so a literal 5 would mean June.
		c.set(1891, Calendar.MAY, 1);
		mission.setStartDate(c.getTime());
		c.set(1915, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirement("Moskva,Vladivostok");
		mission.setRequirementValue(1);
		mission.setScoreFactor(0.4f);
		
		mission.getLandscapeIds().add("transsib");
		
		missions.add(mission);
		
		mission = new Mission("indianpacific");
		mission.setType("connect");
		mission.setPriority(46);
		mission.setStartCash(7200);
		
		c = Calendar.getInstance();
		c.set(1880, Calendar.APRIL, 1);
		mission.setStartDate(c.getTime());
		c.set(1918, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setRequirement("Sydney,Perth");
		mission.setRequirementValue(1);
		mission.setScoreFactor(0.1f);
		
		mission.getLandscapeIds().add("australia");
		
		missions.add(mission);
		
		mission = new Mission("scotch");
		mission.setType("cargo");
		mission.setPriority(46);
		mission.setStartCash(4500);
		
		c = Calendar.getInstance();
		c.set(1882, Calendar.MARCH, 1);
		mission.setStartDate(c.getTime());
		
		// setEndDate(null) is passed explicitly here. halloween, xmas and easter below never call
		// setEndDate, so their end date is whatever Mission starts with.
		mission.setEndDate(null);
		mission.setRequirementValue(50);
		mission.setRequirement("scotch");
		mission.setScoreFactor(0.1f);
		
		mission.getLandscapeIds().add("scotland");
		
		missions.add(mission);
		
		mission = new Mission("halloween");
		mission.setType("passengers");
		mission.setPriority(46);
		mission.setStartCash(6666);
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		// halloween sets no requirement string. It combines requirement value 1313 with the lowest
		// scenario score factor, 0.05.
		mission.setRequirementValue(1313);
		mission.setScoreFactor(0.05f);
		
		mission.getLandscapeIds().add("transilvania");
		
		missions.add(mission);
		
		mission = new Mission("xmas");
		mission.setType("cargo");
		mission.setPriority(46);
		mission.setStartCash(9000);
		
		c = Calendar.getInstance();
		c.set(1899, Calendar.DECEMBER, 24);
		mission.setStartDate(c.getTime());
		
		mission.setRequirement("gift,xmastree");
		mission.setRequirementValue(150);
		mission.setScoreFactor(0.1f);
		
		mission.getLandscapeIds().add("northpole");
		
		missions.add(mission);
		
		mission = new Mission("easter");
		mission.setType("cargo");
		mission.setPriority(46);
		mission.setStartCash(10000);
		
		c = Calendar.getInstance();
		c.set(1888, Calendar.MARCH, 2);
		mission.setStartDate(c.getTime());
		
		mission.setRequirement("eastereggs");
		mission.setRequirementValue(88);
		mission.setScoreFactor(0.2f);
		
		// easter is the only scenario entry with two landscape ids and a setSpecial value. The ids
		// are added in the order riverland, then sunvalley.
		mission.getLandscapeIds().add("riverland");
		mission.getLandscapeIds().add("sunvalley");
		mission.setSpecial("easter");
		
		missions.add(mission);
		
		mission = new Mission("turbo");
		mission.setPriority(45);
		mission.setStartCash(7500);
		mission.setType("default");
		// setPreviousMission names the id "tutorial", the first entry in this list. turbo also
		// caps the score with setMaxAllowedScore 5000 and sets neither a score factor nor a
		// requirement.
		mission.setPreviousMission("tutorial");
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1872, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		mission.setMaxAllowedScore(5000);
		missions.add(mission);
		
		mission = new Mission("network");
		mission.setType("network");
		mission.setStartCash(5000);
		// From here the entries mostly set a minimum level, which grows down the list: 2 for
		// network, 3 for passengers, manager, cargo and postman, 4 for findeciecle and reputation,
		// 5 for tycoon, and 6 for choose_start_year. rebuild and the endless entries break this
		// with 2, 3, 5 and 7.
		mission.setMinLevel(2);
		mission.setPriority(44);
		mission.setRequirementValue(1);
		mission.setScoreFactor(0.15f);
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		mission.setMaxAllowedScore(10000);
		missions.add(mission);
		
		mission = new Mission("passengers");
		mission.setType("passengers");
		mission.setPriority(43);
		mission.setMinLevel(3);
		mission.setStartCash(10000);
		mission.setRequirementValue(1000);
		mission.setScoreFactor(0.08f);
		mission.setPreviousMission("tutorial");
		
		c = Calendar.getInstance();
		c.set(1920, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		mission.setMaxAllowedScore(5000);
		missions.add(mission);
		
		// manager has no requirement or requirement value, and no landscape id. It is defined by
		// its type, a twenty-year span from 1870 to 1890, and score factor 0.02.
		mission = new Mission("manager");
		mission.setPriority(42);
		mission.setStartCash(5000);
		mission.setPreviousMission("tutorial");
		mission.setType("manager");
		mission.setType("manager");
		mission.setScoreFactor(0.02f);
		mission.setMinLevel(3);
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1890, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		// The generic cargo mission sets no requirement string, unlike postman right after it,
		// which names "mail".
		mission = new Mission("cargo");
		mission.setType("cargo");
		mission.setMinLevel(3);
		mission.setPriority(41);
		mission.setStartCash(10000);
		mission.setRequirementValue(300);
		mission.setScoreFactor(0.3f);
		
		c = Calendar.getInstance();
		c.set(1895, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		mission.setPreviousMission("tutorial");
		missions.add(mission);
		
		mission = new Mission("postman");
		mission.setType("cargo");
		mission.setStartCash(10000);
		mission.setRequirement("mail");
		mission.setPriority(40);
		mission.setMinLevel(3);
		mission.setScoreFactor(0.3f);
		mission.setRequirementValue(250);
		
		c = Calendar.getInstance();
		c.set(1870, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		mission.setPreviousMission("tutorial");
		missions.add(mission);
		
		mission = new Mission("findeciecle");
		mission.setPriority(39);
		mission.setStartCash(4500);
		mission.setPreviousMission("tutorial");
		mission.setMinLevel(4);
		mission.setType("manager");
		mission.setScoreFactor(0.1f);
		
		c = Calendar.getInstance();
		c.set(1892, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1902, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		mission = new Mission("reputation");
		// reputation is the only "happiness" mission. Its requirement value 7 is much smaller than
		// the cargo and passenger targets around it.
		mission.setType("happiness");
		mission.getLandscapeIds().add("orientexpress");
		mission.getLandscapeIds().add("silverstream");
		mission.setStartCash(10000);
		mission.setMinLevel(4);
		mission.setPriority(38);
		mission.setRequirementValue(7);
		mission.setScoreFactor(0.3f);
		
		c = Calendar.getInstance();
		c.set(1882, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		missions.add(mission);
		
		mission = new Mission("tycoon");
		mission.setPriority(37);
		mission.setStartCash(4500);
		mission.setPreviousMission("tutorial");
		mission.setMinLevel(5);
		mission.setType("manager");
		mission.setScoreFactor(0.02f);
		
		c = Calendar.getInstance();
		c.set(1888, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1938, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		// tycoon spans fifty years, 1888 to 1938, on two landscapes added in the order germany,
		// then riverland.
		mission.getLandscapeIds().add("germany");
		mission.getLandscapeIds().add("riverland");
		missions.add(mission);
		
		// rebuild is the only mission that uses START-triggered events. It adds a
		// CREATE_DEFECT_NETWORK event with value 40 and the string "seed", an ADD_SCIENCE event
		// whose second string lists four science ids joined by commas, and a REDUCED_SPEED event
		// with value 50.
		mission = new Mission("rebuild");
		mission.setType("network");
		mission.setStartCash(5000);
		mission.setMinLevel(2);
		mission.setPriority(36);
		mission.setRequirementValue(1);
		mission.setScoreFactor(0.3f);
		
		c = Calendar.getInstance();
		c.set(1945, Calendar.JULY, 1);
		// c is already set to 1945-07-01 before this call but is read only by the getTime on the
		// next line, so putting setPreSimulationDailyGrowth in between does not affect the start
		// date.
		mission.setPreSimulationDailyGrowth(2.7397261e-06f);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		mission.getLandscapeIds().add("westgermany");
		mission.getLandscapeIds().add("northgermany");
		mission.getLandscapeIds().add("southgermany");
		mission.getLandscapeIds().add("centralgermany");
		mission.getLandscapeIds().add("silverstream");
		
		mission.addMissionEvent(new MissionEvent(null, Type.CREATE_DEFECT_NETWORK, Trigger.START, 40, "seed", "", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.ADD_SCIENCE, Trigger.START, 0, "", "double_tracks,wood_bridges,stone_bridges,medium_stations", 0));
		mission.addMissionEvent(new MissionEvent(null, Type.REDUCED_SPEED, Trigger.START, 50, "", "", 0));
		
		// The dated REDUCED_SPEED values drop by 10 each time: 40, 30, 20, 10 and 0. They fall on
		// 1946-06-01, 1947-05-01, 1948-04-01, 1949-03-01 and 1950-02-01, each eleven months after
		// the last. getTime captures each date before c is moved again.
		c.set(1946, Calendar.JUNE, 1);
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.REDUCED_SPEED, Trigger.DATE, 40, "", "", 0));
		c.set(1947, Calendar.MAY, 1);
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.REDUCED_SPEED, Trigger.DATE, 30, "", "", 0));
		c.set(1948, Calendar.APRIL, 1);
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.REDUCED_SPEED, Trigger.DATE, 20, "", "", 0));
		c.set(1949, Calendar.MARCH, 1);
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.REDUCED_SPEED, Trigger.DATE, 10, "", "", 0));
		c.set(1950, Calendar.FEBRUARY, 1);
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.REDUCED_SPEED, Trigger.DATE, 0, "", "", 0));
		c.set(1950, Calendar.APRIL, 1);
		// The HINT event with value 0 comes two months after the last speed reduction reaches 0.
		mission.addMissionEvent(new MissionEvent(c.getTime(), Type.HINT, Trigger.DATE, 0, "", "", 0));
		
		missions.add(mission);
		
		mission = new Mission("choose_start_year");
		mission.setPriority(35);
		mission.setStartCash(15000);
		mission.setPreviousMission("tutorial");
		mission.setMinLevel(6);
		mission.setType("manager");
		// The start-year bounds of 1830 and 1945 are stored separately from the dates below, which
		// are fixed at 1830-01-01 to 1835-01-01 whatever year falls in that range.
		mission.setStartYearMin(1830);
		mission.setStartYearMax(1945);
		mission.setScoreFactor(0.2f);
		
		c = Calendar.getInstance();
		c.set(1830, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		c.set(1835, Calendar.JANUARY, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		// The two test entries set name and description directly as plain text and set no type,
		// priority or minimum level. test combines one million in start cash with start science
		// 100 and has no end date.
		mission = new Mission("test");
		mission.setName("Test-Mission");
		mission.setDescription("Open End, just for testing");
		mission.setStartCash(1000000);
		mission.setStartScience(100);
		
		c = Calendar.getInstance();
		c.set(1939, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		missions.add(mission);
		
		mission = new Mission("test2");
		mission.setName("Quicktest");
		mission.setDescription("short testing");
		mission.setStartCash(10000);
		mission.setStartScience(100);
		
		c = Calendar.getInstance();
		c.set(1939, Calendar.JANUARY, 1);
		mission.setStartDate(c.getTime());
		
		// test2 reuses c from its start date, so it ends three months later, on 1939-04-01.
		c.set(1939, Calendar.APRIL, 1);
		mission.setEndDate(c.getTime());
		
		missions.add(mission);
		
		mission = new Mission("endless");
		mission.setType("endless");
		mission.setStartCash(7000);
		mission.setMinLevel(3);
		mission.setPriority(34);
		
		c = Calendar.getInstance();
		c.set(1888, Calendar.AUGUST, 8);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		missions.add(mission);
		
		// endless_early and endless_modern share the name "endless" and the description
		// "endless_descr". Only their ids, start dates (1840 and 1945), cash, priority and minimum
		// level tell them apart.
		mission = new Mission("endless_early");
		mission.setName("endless");
		mission.setType("endless");
		mission.setDescription("endless_descr");
		mission.setStartCash(5000);
		mission.setPriority(33);
		mission.setMinLevel(5);
		
		c = Calendar.getInstance();
		c.set(1840, Calendar.JUNE, 1);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		missions.add(mission);
		
		mission = new Mission("endless_modern");
		mission.setName("endless");
		mission.setType("endless");
		mission.setDescription("endless_descr");
		mission.setStartCash(15000);
		mission.setPriority(32);
		mission.setMinLevel(7);
		
		c = Calendar.getInstance();
		c.set(1945, Calendar.JUNE, 1);
		// setStartScience sits between the Calendar set and setStartDate. Neither call reads the
		// other's value, so their order does not matter.
		mission.setStartScience(15);
		mission.setStartDate(c.getTime());
		
		mission.setEndDate(null);
		
		missions.add(mission);
		
		return missions;
	}

	/**
	 * Returns a new, empty, mutable list on each call, so no improvements are ever offered.
	 */
	@Override
	public List<Improvement> getImprovements() {
		return new ArrayList<Improvement>();
	}

	/**
	 * Returns a ScienceList made by its no-argument constructor, with no sciences added here.
	 */
	@Override
	public ScienceList findAvailableSciences() {
		return new ScienceList();
	}

	/**
	 * Returns null for every id, including ids such as "riverland" that getMissions refers to, so
	 * callers must check for null.
	 */
	@Override
	public Landscape findLandscape(String landscapeId) {
		return null;
	}

	/**
	 * Reports every id as not new, whatever string is passed, including null.
	 */
	@Override
	public boolean isNew(String id) {
		return false;
	}

	/**
	 * Returns null even for ids that getMissions produces, such as "tutorial", which several
	 * missions also name as their previous mission. Resolving a mission by id therefore needs the
	 * list from getMissions.
	 */
	@Override
	public Mission findMission(String missionId) {
		return null;
	}

	@Override
	public Vehicle findVehicle(String vehicleId) {
		return null;
	}

	/**
	 * Every id costs 0 and has a discount of 0 below, so any price worked out from these two
	 * values is also 0.
	 */
	@Override
	public int getEffectivePrice(String id) {
		return 0;
	}

	@Override
	public int getDiscount(String id) {
		return 0;
	}

	/**
	 * Always reports 5, regardless of what has been bought, because no field here tracks spending.
	 */
	@Override
	public int getPremiumCurrency() {
		return 5;
	}

	@Override
	public void fixInventory() {
		// nothing to do here
	}

	/**
	 * Always returns 0, because this class records no score.
	 */
	@Override
	public int getLifetimeScore() {
		return 0;
	}

}
