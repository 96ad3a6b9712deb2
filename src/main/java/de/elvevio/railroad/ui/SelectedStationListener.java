/*
 * Callback interface that receives the station the user selected.
 */
package de.elvevio.railroad.ui;

import de.elvevio.railroad.model.Station;

public interface SelectedStationListener {

	public void onStationSelected(Station s);

}
