/*
 * Binds a pack's item element through Simple XML; both attributes are required, so a missing one
 * makes parsing fail.
 */
package de.elvevio.railroad.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * count vehicles of one kind in a pack.
 */
@Root(name="item")
public class PackItem {

	@Attribute(name="vehicleId")
	private String vehicleId;

	@Attribute(name="count")
	private int count;

	public String getVehicleId() {
		return vehicleId;
	}

	public int getCount() {
		return count;
	}

	@Override
	public String toString() {
		// Example: "v" with a count of 3 gives "vx3".
		return vehicleId + "x" + count;
	}
}
