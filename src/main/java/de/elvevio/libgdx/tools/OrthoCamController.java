/*
 * Pans an orthographic camera by drag: each drag unprojects the last and current touch points to
 * world space and shifts the camera by their difference.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;

public class OrthoCamController extends InputAdapter {
	final OrthographicCamera camera;

	// temporary variables
	final Vector3 curr = new Vector3();
	/**
	 * (-1,-1,-1) means no previous point, so the first drag after touchUp only records a position.
	 */
	final Vector3 last = new Vector3(-1, -1, -1);
	final Vector3 delta = new Vector3();

	public OrthoCamController(OrthographicCamera camera) {
		this.camera = camera;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		camera.unproject(curr.set(x, y, 0));
		if (!(last.x == -1 && last.y == -1 && last.z == -1)) {
			camera.unproject(delta.set(last.x, last.y, 0));
			delta.sub(curr);
			camera.position.add(delta.x, delta.y, 0);
		}
        last.set(x, y, 0);
		return false;
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		last.set(-1, -1, -1);
		return false;
	}
}
