/*
 * A mutable cell position with value equality, so it works as a map or set key and compares by
 * content in lists.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

/**
 * A cell of the hexagon map, by column x and row y.
 */
public class HexagonCoord implements Serializable {

	private int x;

	private int y;

	public HexagonCoord() {
	}

	public HexagonCoord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	/**
	 * Returns this, so one instance can be reset and passed on in a single expression.
	 */
	public HexagonCoord setXY(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HexagonCoord)) return false;
		HexagonCoord that = (HexagonCoord) o;
		return x == that.x && y == that.y;
	}

	@Override
	public int hashCode() {
		// Example: 1/2 gives 33, the same as 0/33; equals still tells them apart.
		return 31 * x + y;
	}

	@Override
	public String toString() {
		return x + "/" + y;
	}
}
