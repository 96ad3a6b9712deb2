package de.elvevio.railroad.model;

import java.io.Serializable;

/**
 * Anything the game keeps by id. Two items are equal when they are of the same class and have the
 * same id.
 */
public abstract class Item implements Serializable {

	private String id;

	public Item(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Item item = (Item) o;
		return id != null ? id.equals(item.id) : item.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
