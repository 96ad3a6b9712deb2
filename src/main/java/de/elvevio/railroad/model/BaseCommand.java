/*
 * Base for game actions that run against a TheGame instance and report success as a boolean.
 */
package de.elvevio.railroad.model;

import de.elvevio.railroad.TheGame;

public abstract class BaseCommand {
	public abstract boolean execute(TheGame game);
}
