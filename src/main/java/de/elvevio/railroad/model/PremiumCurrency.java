/*
 * An Item that passes the fixed name "diamond" to Item.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class PremiumCurrency extends Item implements Serializable {

	public PremiumCurrency() {
		super("diamond");
	}	
}
