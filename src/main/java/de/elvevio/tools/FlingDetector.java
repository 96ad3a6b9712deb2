/*
 * Turns a GestureDetector listener into a single fling callback. Every other gesture keeps
 * GestureAdapter's default, and fling passes its arguments on unchanged.
 */
package de.elvevio.tools;

import com.badlogic.gdx.input.GestureDetector;

/**
 * Hands the flings that a GestureDetector recognizes to its listener.
 */
public class FlingDetector extends GestureDetector.GestureAdapter {

	public interface OnFlingListener {
		boolean onFling(float velocityX, float velocityY, int button);
	}

	private final OnFlingListener listener;

	public FlingDetector(OnFlingListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		// The listener's answer tells GestureDetector whether the fling was handled.
		return listener.onFling(velocityX, velocityY, button);
	}
}
