/*
 * Holds a landmark and a locomotive together; both are set in the constructor, and only getters
 * read them afterwards.
 */
package de.elvevio.railroad.model;

public class LandmarkAndLocomotive {
	private de.elvevio.railroad.model.Landmark landmark;
	private Locomotive locomotive;

	public LandmarkAndLocomotive(Landmark landmark2, Locomotive locomotive) {
		this.landmark = landmark2;
		this.locomotive = locomotive;
	}

	public Locomotive getLocomotive() {
		return locomotive;
	}

	public de.elvevio.railroad.model.Landmark getLandmark() {
		return landmark;
	}
}
