package de.elvevio.libgdx.tools;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

/**
 * A group of a fixed size that holds buttons; only its children take touches, so taps on its empty
 * parts reach what lies below.
 */
public class FrameGroup extends Group {

	public FrameGroup(float width, float height) {
		setSize(width, height);
		setTouchable(Touchable.childrenOnly);
	}
}
