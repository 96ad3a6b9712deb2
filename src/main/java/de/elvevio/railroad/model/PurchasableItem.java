package de.elvevio.railroad.model;

import java.io.Serializable;

/**
 * An item that can be bought: a price above 0 means it can be bought with diamonds, and count is
 * how many the player owns.
 */
public abstract class PurchasableItem extends Item implements Serializable {

	private int price;

	private int count;

	private boolean catalogue;

	public PurchasableItem(String id) {
		super(id);
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isCatalogue() {
		return catalogue;
	}

	public void setCatalogue(boolean catalogue) {
		this.catalogue = catalogue;
	}
}
