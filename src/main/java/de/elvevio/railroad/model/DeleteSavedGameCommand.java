/*
 * Carries a single slot string, set once and never changed.
 */
package de.elvevio.railroad.model;

public class DeleteSavedGameCommand {

	private final String slot;

	public DeleteSavedGameCommand(String slot) {
		this.slot = slot;
	}

	public String getSlot() {
		return slot;
	}
}
