package de.elvevio.railroad.model;

import java.io.Serializable;

/**
 * A station on the rail network: a village's station of size 1 to 3, a goods station or a junction.
 */
public class Station implements Serializable {

	private String id;

	private int size;

	private int x;

	private int y;

	private String type;

	public Station(String id, int size, int x, int y) {
		this.id = id;
		this.size = size;
		this.x = x;
		this.y = y;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public HexagonCoord getCoord() {
		return new HexagonCoord(x, y);
	}

	public boolean isAt(int x, int y) {
		return this.x == x && this.y == y;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isJunction() {
		return "Junction".equals(type);
	}

	public boolean isGoodsStation() {
		return "GoodsStation".equals(type);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	/**
	 * Trains served at once without a loading penalty: one a cargo track, and the 3, 5 or 7
	 * passenger tracks that a station of size 1 to 3 has.
	 */
	public int getMaxTrains() {
		return isGoodsStation() ? Math.max(size, 1) : 2 * size + 1;
	}

	public String getImageName() {
		return isGoodsStation() ? "cargo" : Integer.toString(size);
	}

	@Override
	public String toString() {
		return id;
	}
}
