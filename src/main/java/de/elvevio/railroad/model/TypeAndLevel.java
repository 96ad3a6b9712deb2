/*
 * Pairs an achievement type with a level as a value key; equals and hashCode both use the two
 * fields, so equal pairs match in hash-based collections.
 */
package de.elvevio.railroad.model;

public class TypeAndLevel {
	Achievement.Type type;
	Achievement.Level level;
	
	TypeAndLevel(Achievement.Type type, Achievement.Level level) {
		this.type = type;
		this.level = level;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TypeAndLevel that = (TypeAndLevel) o;

		if (level != that.level) return false;
		return type == that.type;

	}

	@Override
	public int hashCode() {
		int result = type != null ? type.hashCode() : 0;
		result = 31 * result + (level != null ? level.hashCode() : 0);
		return result;
	}
}
