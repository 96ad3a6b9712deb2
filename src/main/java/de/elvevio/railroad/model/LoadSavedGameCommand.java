/*
 * Carries one slot string that cannot change after construction.
 */
package de.elvevio.railroad.model;

public class LoadSavedGameCommand {

	private final String slot;

	public LoadSavedGameCommand(String slot) {
		this.slot = slot;
	}

	public String getSlot() {
		return slot;
	}
}
