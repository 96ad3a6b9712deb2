/*
 * A named landmark at grid coordinates whose attractivity stays 1, since nothing changes it.
 */
package de.elvevio.railroad.model;

public class PointOfInterest extends Landmark {

	private int attractivity;

	public PointOfInterest(String name, int x, int y) {
		super(name, x, y);
		this.attractivity = 1;
	}

	public int getAttractivity() {
		return attractivity;
	}

}
