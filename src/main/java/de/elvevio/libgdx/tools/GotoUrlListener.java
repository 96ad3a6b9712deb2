/*
 * Button listener that, on each change event, asks the platform layer to run its "gotoWebsite"
 * command with the stored URL; what that command does is left to the platform implementation.
 */
package de.elvevio.libgdx.tools;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

import de.elvevio.railroad.IPlatformSpecifics;

public class GotoUrlListener extends ChangeListener {

	private String url;
	private IPlatformSpecifics platformSpecifics;

	/**
	 * Opens a URL in the browser
	 */
	public GotoUrlListener(String url, IPlatformSpecifics platformSpecifics) {
		this.url = url;
		this.platformSpecifics = platformSpecifics;
	}

	@Override
	public void changed(ChangeEvent event, Actor actor) {
		platformSpecifics.executeCommand("gotoWebsite", url);
	}
	
}
