/*
 * Records one build step at grid cell x,y as an immutable serializable entry: its price, an
 * identifier, and a copy of the rail element that stood there before.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.UUID;

public class BuildAction implements Serializable {
	private final int x;
	private final int y;
	private final int buildPrice;
	private final RailNetwork.Element elementBefore;
	private final UUID uuid;

	/**
	 * The prior element is copied through copy(), so later changes to the live element don't alter
	 * the recorded state; a null element stays null.
	 */
	public BuildAction(RailNetwork.Element elementBefore, int x, int y, int price, UUID uuid) {
		super();
		this.x = x;
		this.y = y;
		this.elementBefore = elementBefore == null ? null : elementBefore.copy();
		buildPrice = price;
		this.uuid = uuid;
	}

	public RailNetwork.Element getElementBefore() {
		return elementBefore;
	}

	public int getBuildPrice() {
		return buildPrice;
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
