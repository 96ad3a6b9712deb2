/*
 * Plain bean pairing a landscape string with a mission string; both stay null until their setters
 * run.
 */
package de.elvevio.railroad.model;

public class CampaignStarter {
	private String landscape;
	private String mission;
	
	public String getLandscape() {
		return landscape;
	}
	public void setLandscape(String landscape) {
		this.landscape = landscape;
	}
	public String getMission() {
		return mission;
	}
	public void setMission(String mission) {
		this.mission = mission;
	}
	
}
