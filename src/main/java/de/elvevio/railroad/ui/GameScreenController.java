package de.elvevio.railroad.ui;

import de.elvevio.railroad.model.Station;
import de.elvevio.railroad.model.Train;

/**
 * the interface the game logic can use to communicate with the UI - this is when the mvc
 * model changes and the ui needs to catch up, or when the user presses an object
 *
 */
interface GameScreenController {
	
	
	/**
	 * update the map when the model changed
	 */
	void updateMap();

	/**
	 * These methods are implicitly public, but the interface itself is package-private, so only
	 * this package can use them.
	 */
	public void updateBuildingCost();

	/**
	 * notifies the UI that a station has been selected
	 * @param station - the selected station
	 */
	void notifyStationSelected(Station station);

	public void setLookAtTrain(Train train);

	void markElectric(boolean electric);

	public void setSelectedStationListener(SelectedStationListener sslistener);

	void setGameScreenUI(GameScreenUI gameScreenUI);

	int getWidth();

	int getHeight();

	void setPlaySound(boolean playSound);
}
