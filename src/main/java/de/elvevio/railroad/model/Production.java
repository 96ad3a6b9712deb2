/*
 * Pairs an input cargo type with the cargo type made from it; fromString parses text of the form
 * MATERIAL->PRODUCT.
 */
package de.elvevio.railroad.model;

import de.elvevio.railroad.model.Cargo.Type;
import de.elvevio.tools.Util;

import java.io.Serializable;
import java.util.List;

public class Production implements Serializable {
	public Type material;

	public Type product;

	public Production(Type material, Type product) {
		super();
		this.material = material;
		this.product = product;
	}

	public static Production fromString(String str) {
		List<String> list = Util.splitBy(str, "->");
		// Type.valueOf throws IllegalArgumentException for a part that is not an exact constant
		// name.
		return new Production(Type.valueOf(list.get(0)),Type.valueOf(list.get(1)));
	}
}
