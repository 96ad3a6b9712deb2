package de.elvevio.railroad.ui;

import com.badlogic.gdx.InputAdapter;

/**
 * Zooms the map with the mouse wheel: each step down zooms out by a tenth, each step up zooms in.
 */
public class WheelProcessor extends InputAdapter {

	private static final float ZOOM_STEP = .1f;

	private final GameScreen gameScreen;

	public WheelProcessor(GameScreen gameScreen) {
		this.gameScreen = gameScreen;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		gameScreen.setZoom(gameScreen.getZoom() * (1 + amountY * ZOOM_STEP));
		return true;
	}
}
