/*
 * Its own class keeps it unequal to other items that share its id.
 */
package de.elvevio.railroad.model;

public class Improvement extends PurchasableItem {

	public Improvement(String id) {
		super(id);
	}
}
