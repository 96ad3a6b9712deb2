/*
 * Fades the actor's alpha linearly from 0 to 1 over the action's duration. begin takes the actor's
 * own color unless a color was set first, and reset clears it so that a reused action captures the
 * color again.
 */
package de.elvevio.railroad.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class FadeInAction extends TemporalAction {
	private Color color;
	private float start, end;

	@Override
	protected void begin () {
		if (color == null) color = actor.getColor();
		start = 0f;
		end = 1f;	 
	}

	@Override
	protected void update (float percent) {
		color.a = start + (end - start) * percent;
	}
	
	@Override
	public void reset () {
		super.reset();
		color = null;
	}
	
	public Color getColor () {
		return color;
	}

	public void setColor (Color color) {
		this.color = color;
	}
}
