package de.elvevio.railroad.model;

/**
 * Pairs a village with a locomotive so both can be passed or returned together; neither is checked
 * for null.
 */
public class VillageAndLocomotive {

	private Village village;
	private Locomotive locomotive;

	public VillageAndLocomotive(Village village, Locomotive locomotive) {
		this.village = village;
		this.locomotive = locomotive;
	}

	public Locomotive getLocomotive() {
		return locomotive;
	}

	public Village getVillage() {
		return village;
	}
}
