/*
 * Describes a mission offer: mission and landscape ids, a diamond cost, and cash and science
 * bonuses, plus a custom start year that stays 0 until set. add merges another offer into this one
 * by summing cost and both bonuses, leaving ids and start year untouched.
 */
package de.elvevio.railroad.model;

public class PreparedMission {

	private String missionId;
	private int diamondCost;
	private int cashBonus;
	private int scienceBonus;
	private String landscapeId;
	private int customStartYear;

	public PreparedMission(String missionId, String landscapeId, int diamondCost, int cashBonus, int scienceBonus) {
		this.missionId = missionId;
		this.landscapeId = landscapeId;
		this.diamondCost = diamondCost;
		this.cashBonus = cashBonus;
		this.scienceBonus = scienceBonus;
	}

	public int getCustomStartYear() {
		return customStartYear;
	}

	public void setCustomStartYear(int customStartYear) {
		this.customStartYear = customStartYear;
	}

	public String getMissionId() {
		return missionId;
	}	

	public int getDiamondCost() {
		return diamondCost;
	}

	public int getCashBonus() {
		return cashBonus;
	}

	public String getLandscapeId() {
		return landscapeId;
	}

	public int getScienceBonus() {
		return scienceBonus;
	}

	/**
	 * other must be non-null; a cost of 2 merged with 3 gives 5.
	 */
	public void add(PreparedMission other) {
		this.diamondCost += other.diamondCost;
		this.cashBonus += other.cashBonus;
		this.scienceBonus += other.scienceBonus;
	}
}
