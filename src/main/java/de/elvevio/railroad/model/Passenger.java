/*
 * Only scopes the Type enum; the class holds no state.
 */
package de.elvevio.railroad.model;

public class Passenger {

	public enum Type {COMMUTER, TOURIST, GENERIC}
}
