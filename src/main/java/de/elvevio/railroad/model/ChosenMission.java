/*
 * Immutable pair of a mission id and a landscape id; the constructor takes missionId first.
 */
package de.elvevio.railroad.model;

public class ChosenMission {

	private String missionId,landscapeId;
	
	public ChosenMission(String missionId,String landscapeId) {
		this.missionId= missionId;
	this.landscapeId=landscapeId;
	}
	public String getMissionId() {
		return missionId;
	}
	public String getLandscapeId() {
		return landscapeId;
	}
}
