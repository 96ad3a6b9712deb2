/*
 * Declares lookups over the game's catalog and player state: vehicles, landscapes, missions,
 * improvements and available sciences found by id or listed, plus per-id price, discount and
 * novelty checks, lifetime score, premium currency and a fixInventory step.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Improvement;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Vehicle;

import java.util.List;

public interface CategorizedInventory {

	List<Vehicle> getRollingStock(boolean localized);

	Vehicle findVehicle(String vehicleId);

	int getEffectivePrice(String id);

	Landscape findLandscape(String landscape);

	List<Landscape> getLandscapes();
	
	List<Mission> getMissions(String landscapeId);

	Mission findMission(String missionId);
	
	void fixInventory();

	ScienceList findAvailableSciences();

	boolean isNew(String id);
	
	public int getDiscount(String id);
	
	public int getLifetimeScore();

	List<Improvement> getImprovements();
	
	int getPremiumCurrency();
	
}
