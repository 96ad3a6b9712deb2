package de.elvevio.railroad;

import java.io.Serializable;

/**
 * Where the map's camera stands and how far it is zoomed; kept with a saved game.
 */
public class CameraView implements Serializable {

	private float zoom;
	private int x;
	private int y;

	public CameraView(float zoom, int x, int y) {
		this.zoom = zoom;
		this.x = x;
		this.y = y;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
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
}
