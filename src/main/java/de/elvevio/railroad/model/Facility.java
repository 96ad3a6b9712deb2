/*
 * Landmark carrying a cargo list and a type; the constructor sets neither, so both start as null.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.List;

public class Facility extends Landmark implements Serializable {

	private List<String> cargo;
	private String type;

	public Facility(String sgCode, int x, int y) {
		super(sgCode, x, y);
	}

	public List<String> getCargo() {
		return cargo;
	}

}
