/*
 * Lists the bridge kinds, with NONE meaning no bridge.
 */
package de.elvevio.railroad.model;

public enum BridgeType {
	NONE,
	WOOD,
	STONE,
	STEEL
}
