/*
 * A landmark at grid coordinates tagged with a storage kind, of which GOODSSTATION is the only
 * one.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class Storage extends Landmark implements Serializable {

	private Type type;	
	
	public enum Type {
		GOODSSTATION;
	}
	
	public Storage(String lid, int x, int y, Type type) {
		super(lid, x, y);
		this.type = type;
	}
}
