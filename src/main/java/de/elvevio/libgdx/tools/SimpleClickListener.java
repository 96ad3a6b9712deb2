/*
 * Change listener that first tells the game UI which actor was pressed and then runs the given
 * action, once per change event.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import de.elvevio.railroad.ui.BaseGameUI;

public class SimpleClickListener extends ChangeListener {

	private final BaseGameUI baseGameUI;
	private final Runnable runnable;

	public SimpleClickListener(BaseGameUI baseGameUI, Runnable runnable) {
		this.baseGameUI = baseGameUI;
		this.runnable = runnable;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		baseGameUI.startButtonPressAction(actor);
		runnable.run();
	}

}
