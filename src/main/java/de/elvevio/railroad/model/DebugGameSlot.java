/*
 * Holds one slot string, fixed at construction and returned by getSlot.
 */
package de.elvevio.railroad.model;

public class DebugGameSlot {

	private final String slot;

	public DebugGameSlot(String slot) {
		this.slot = slot;
	}

	public String getSlot() {
		return slot;
	}
}
