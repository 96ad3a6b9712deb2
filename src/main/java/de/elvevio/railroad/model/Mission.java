/*
 * Describes a mission: its type, name, description, start date and money, the landscapes it runs
 * on, scheduled events, a settings map and score limits. Identity rests on the id alone, which
 * both equals and hashCode use, so missions with the same id stand in for each other in sets and
 * maps. Several getters derive values: station cost by size with a fallback, the start year from
 * the start date, village growth with a fallback, and flags from the type string compared against
 * the MISSION_ constants.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mission extends PurchasableItem implements Serializable {
	/**
	 * These are the values the type field is compared against; needsEvents tests for
	 * MISSION_MANAGER and isEndless for MISSION_ENDLESS.
	 */
	public static final String MISSION_ENDLESS = "endless";
	public static final String MISSION_HAPPINESS = "happiness";
	public static final String MISSION_PASSENGERS = "passengers";
	public static final String MISSION_CONNECT = "connect";
	public static final String MISSION_CARGO = "cargo";
	public static final String MISSION_MANAGER = "manager";
	public static final String MISSION_NETWORK = "network";
	public static final String MISSION_DEFAULT = "default";
	
	
	private int priority;
	private String name;
	private String description;
	private List<String> landscapeIds = new ArrayList<String>();
	private List<MissionEvent> missionEvents = new ArrayList<MissionEvent>();
	private Date startDate;
	private Date endDate;
	private int startCash;
	private int startScience;
	private int requirementValue = 0;
	private String requirement = "";
	/**
	 * Cost per station size, indexed from size 1; getStationBuildingCost supplies a fallback for
	 * sizes beyond the array.
	 */
	private int[] stationBuildingCost = new int[]{1000, 3000, 10000};
	private String previousMission = "";
	private int startX;
	private int startY;
	private String type;
	private int minLevel;
	private String special;
	private Map<String,String> settings = new HashMap<>();
	private float scoreFactor = 1;
	private float preSimulationDailyGrowth = 0;
	private int startYearMin = 0;
	private int startYearMax = 0;
	private int extraPreproduction = 0;
	private int maxAllowedScore = 20000;
	
	public Mission(String id) {
		super(id);
		// The name defaults to the id and the description to the id with "_descr" appended, so id
		// "m1" gives "m1_descr".
		this.name = id;
		this.description = id + "_descr";
	}
	public Mission() {
		// Uses an empty id; because equality uses the id alone, two missions built this way
		// compare equal while their ids stay empty.
		super("");
	}

	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority) {
		this.priority = priority;
	}
	
	/**
	 * Returns the list itself rather than a copy, so callers add landscape ids to it directly;
	 * getMissionEvents does the same for events.
	 */
	public List<String> getLandscapeIds() {
		return landscapeIds;
	}
	
	public List<MissionEvent> getMissionEvents() {
		return missionEvents;
	}

    public void prepare(Landscape landscape) {}

    @Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Mission mission = (Mission)o;
		// All other fields are ignored, which keeps equals consistent with the id-based hashCode.
		if (!getId().equals(mission.getId())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	@Override
	public String toString() {
		return "Mi"+getId(); 
	}
	public int getStartCash() {
		return startCash;
	}
	public Date getStartDate() {
		return startDate;
	}
	public void setStartCash(int startCash) {
		this.startCash = startCash;
	}
	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
	/**
	 * Sizes start at 1 and map to index size-1. With the default array, size 2 costs 3000, while
	 * size 4 exceeds the array length of 3 and returns defaultCost.
	 */
	public int getStationBuildingCost(int size, int defaultCost) {
		if (stationBuildingCost.length<size) return defaultCost;
		return stationBuildingCost[size-1];
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
	public int[] getStationBuildingCost() {
		return stationBuildingCost;
	}
	
	public void setStationBuildingCost(int[] stationBuildingCost) {
		this.stationBuildingCost = stationBuildingCost;
	}
	public void setRequirementValue(int requirementValue) {
		this.requirementValue = requirementValue;
	}
	public int getRequirementValue() {
		return requirementValue;
	}
	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
	public String getRequirement() {
		return requirement;
	}
	public int getStartScience() {
		return startScience;
	}
	public void setStartScience(int startScience) {
		this.startScience = startScience;
	}
	public String getPreviousMission() {
		return previousMission;
	}
	public void setPreviousMission(String previousMission) {
		this.previousMission = previousMission;
	}
	public void addMissionEvent(MissionEvent event) {
		this.missionEvents.add(event);
	}
	public int getStartX() {
		return startX;
	}
	public void setStartX(int startX) {
		this.startX = startX;
	}
	public int getStartY() {
		return startY;
	}
	public void setStartY(int startY) {
		this.startY = startY;
	}
	/**
	 * Returns null for an unknown key; entries are added through the map that getSettings returns,
	 * which is the live field.
	 */
	public String getSetting(String setting) {
		return settings.get(setting);
	}
	public Map<String, String> getSettings() {
		return settings;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Extracts the year through Calendar in the default time zone; startDate must be set before
	 * this is called.
	 */
	public int getStartYear() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		return cal.get(Calendar.YEAR);
	}
	public int getMinLevel() {
		return minLevel;
	}
	public void setMinLevel(int minLevel) {
		this.minLevel = minLevel;
	}
	public float getScoreFactor() {
		return scoreFactor;
	}
	public void setScoreFactor(float scoreFactor) {
		this.scoreFactor = scoreFactor;
	}
	public boolean needsEvents() {
		return MISSION_MANAGER.equals(type);
	}
	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	public boolean isEndless() {
		return MISSION_ENDLESS.equals(type);
	}
	public void setPreSimulationDailyGrowth(float preSimulationDailyGrowth) {
		this.preSimulationDailyGrowth = preSimulationDailyGrowth;
	}
	/**
	 * A zero or negative stored growth counts as unset. A stored 0 with a default of 0.02 gives
	 * 0.02, while a stored 0.05 wins over the default.
	 */
	public float getPreSimulationDailyGrowth(float defaultVillageGrowth) {
		return preSimulationDailyGrowth > 0 ? preSimulationDailyGrowth : defaultVillageGrowth;
	}
	public int getStartYearMin() {
		return startYearMin;
	}
	public void setStartYearMin(int startYearMin) {
		this.startYearMin = startYearMin;
	}
	
	public int getStartYearMax() {
		return startYearMax;
	}
	public void setStartYearMax(int startYearMax) {
		this.startYearMax = startYearMax;
	}
	public int getExtraPreproduction() {
		return extraPreproduction;
	}
	public void setExtraPreproduction(int extraPreproduction) {
		this.extraPreproduction = extraPreproduction;
	}
	public int getMaxAllowedScore() {
		return maxAllowedScore;
	}
	public void setMaxAllowedScore(int maxAllowedScore) {
		this.maxAllowedScore = maxAllowedScore;
	}
	

}
