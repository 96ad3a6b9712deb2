/*
 * Base for managers of a game's Special: holds the game and the Special that subclasses create or
 * load in loadOrCreateSpecial; getSpecial returns null until then.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Special;

abstract class BaseSpecialManager {
	protected TheGame game;
	protected Special special;
	
	BaseSpecialManager(TheGame game) {
		this.game = game;
	}

	protected String i8n(String s) {
		return game.i8n(s, "");
	}

	public abstract void loadOrCreateSpecial();
	
	abstract public String getSpecialAsString();

	public Special getSpecial() {
		return special;
	}
}
