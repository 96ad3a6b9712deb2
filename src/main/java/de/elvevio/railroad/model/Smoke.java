package de.elvevio.railroad.model;

/**
 * A puff of smoke at x, y, t seconds old.
 */
public class Smoke {

	public float x;
	public float y;
	public float t;

	public Smoke(float x, float y, float t) {
		this.x = x;
		this.y = y;
		this.t = t;
	}
}
