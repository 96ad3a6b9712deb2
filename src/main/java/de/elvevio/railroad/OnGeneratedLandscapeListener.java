package de.elvevio.railroad;

import de.elvevio.railroad.model.Landscape;

/**
 * 
 * can be notified by asynchron generator-task when a landscape was generated. to be implemented by creator/owner of tasks or awaiting threads. 
 */
public interface OnGeneratedLandscapeListener {
	/**
	 * Called by the asynchronous generator task once a landscape is ready.
	 */
	public void landscapeGenerated(Landscape landscape);
}
