/*
 * Builds priced model lists for a store-like inventory. Each method walks every catalog entry,
 * matches its type string case-insensitively, loads the model through the assets manager and
 * copies the catalog price onto it. Entries whose model fails to load are skipped, not reported.
 * The constructor does not set the catalog, so a subclass must assign it before any listing or
 * lookup method runs. Per-id discounts come from map storage and are combined with catalog prices
 * in getEffectivePrice.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Catalog;
import de.elvevio.railroad.model.CatalogEntry;
import de.elvevio.railroad.model.Improvement;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * returns models loaded by the assets manager, with prices taken from the catalog
 */
public abstract class AbstractCategorizedInventory {
	
	/**
	 * Left null by the constructor; every method that reads entries throws NullPointerException
	 * until a subclass assigns it.
	 */
	protected Catalog catalog;

	protected final MapStorage mapStorage;
	protected final BaseAssetsManager assetsManager;

	public AbstractCategorizedInventory(BaseAssetsManager assetsManager, MapStorage mapStorage){
		this.assetsManager = assetsManager;
		this.mapStorage = mapStorage;
	}

	/**
	 * return a list of vehicles, including prices
	 */
	public List<Vehicle> getRollingStock(boolean isPremium) {
		List<Vehicle> result = new ArrayList<Vehicle>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("vehicle")){
				// Pack-exclusive vehicles are offered only when isPremium is true; other vehicles
				// are offered in both cases.
				if (!poss.isPackExclusive() || isPremium) {
					// loadVehicle builds a new Vehicle on each call, so setting the price and
					// count here does not affect other lists.
					Vehicle v = assetsManager.loadVehicle(poss.getId());
					if (v == null)
						continue;
					v.setPrice(poss.getPrice());
					v.setCount(0); // reset count of the fresh instance
					result.add(v);
				}
			}
		}
		return result;
	}
	
	/**
	 * return a list of landscapes, including prices
	 */
	public List<Landscape> getLandscapes() {
		List<Landscape> result = new ArrayList<Landscape>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("landscape")){
				// A light load (false) skips the height map and landmarks, which is enough for
				// listing.
				Landscape l = assetsManager.loadLandscape(poss.getId(), false);
				if (l == null)
					continue;
				l.setPrice(poss.getPrice());
				result.add(l);
			}
		}
		return result;
	}

	/**
	 * return a list of missions 
	 */
	public List<Mission> getMissions(final String landscapeId) {
		List<Mission> result = new ArrayList<Mission>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("mission")) {
				Mission m = assetsManager.loadMission(poss.getId());
				if (m == null)
					continue;
				// check if this mission can be offered for the current landscape
				if (!m.getLandscapeIds().isEmpty() && landscapeId != null && !m.getLandscapeIds().contains(landscapeId))
					continue;
				// Reaching here means the mission names no landscapes, no landscapeId was given,
				// or its list contains the id; e.g. a mission limited to ["alps"] is dropped for
				// "coast" but kept for null.
				m.setPrice(poss.getPrice());
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * return a list of improvements
	 */
	public List<Improvement> getImprovements() {
		List<Improvement> result = new ArrayList<Improvement>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("improvement")) {
				// loadImprovement returns the matching element of the basic catalog's list rather
				// than building a new object, so the price below is written onto that element.
				Improvement m = assetsManager.loadImprovement(poss.getId());
				if (m == null)
					continue;
				m.setPrice(poss.getPrice());
				result.add(m);
			}
		}
		return result;
	}
	/**
	 * The id must be non-null and is matched case-sensitively; if the match fails to load, the
	 * loop continues, so a later entry with the same id can still be returned. It logs only when
	 * nothing is found.
	 */
	public Vehicle findVehicle(String id) {
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("vehicle") && id.equals(poss.getId())){
				Vehicle v = assetsManager.loadVehicle(poss.getId());
				if (v == null)
					continue;
				v.setPrice(poss.getPrice());
				v.setCount(0);
				return v;
			}
		}
		Logger.log("Inventory", "vehicle unknown: " + id);
		return null;
	}
	public Landscape findLandscape(String id) {
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("landscape") && id.equals(poss.getId())){
				Landscape v = assetsManager.loadLandscape(poss.getId(), false);
				if (v == null)
					continue;
				v.setPrice(poss.getPrice());
				return v;
			}
		}
		return null;
	}
	/**
	 * Unlike the other lookups, this matches the id case-insensitively and leaves the price unset.
	 */
	public Mission findMission(String id) {
		for (CatalogEntry poss : catalog.getEntries()) {
			if (poss.getType().equalsIgnoreCase("mission")) {
				if (poss.getId().equalsIgnoreCase(id)) {
					Mission m = assetsManager.loadMission(poss.getId());
					if (m == null)
						continue;
					return m;
				}
			}
		}
		return null;
	}

	public ScienceList findAvailableSciences() {
		return new ScienceList();
	}

	/**
	 * An entry counts as preinstalled when its start count is above zero; the same rule applies to
	 * missions and vehicles below.
	 */
	public List<String> getPreInstalledLandscapeIds() {
		List<String> result = new ArrayList<String>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if ("landscape".equalsIgnoreCase(poss.getType()) && poss.getStartCount() > 0) {
				result.add(poss.getId());
			}
		}
		return result;
	}

	public List<String> getPreInstalledMissionIds() {
		List<String> result = new ArrayList<String>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if ("mission".equalsIgnoreCase(poss.getType()) && poss.getStartCount() > 0) {
				result.add(poss.getId());
			}
		}
		return result;
	}

	public List<String> getPreInstalledVehicleIds() {
		List<String> result = new ArrayList<String>();
		for (CatalogEntry poss : catalog.getEntries()) {
			if ("vehicle".equalsIgnoreCase(poss.getType()) && poss.getStartCount() > 0) {
				result.add(poss.getId());
			}
		}
		return result;
	}

	/**
	 * Only vehicle entries are considered; an unknown or non-vehicle id gives 0.
	 */
	public int getStartCount(String id) {
		for (CatalogEntry poss : catalog.getEntries()) {
			if ("vehicle".equalsIgnoreCase(poss.getType()) && poss.getId().equals(id)){
				return poss.getStartCount();
			}
			
		}
		return 0;
	}

	public int getDiscount(String id) {
		// The stored value must be an Integer; any other type throws ClassCastException here.
		Integer discount = (Integer) mapStorage.get("discount." + id);
		if (discount == null)
			return 0;
		return discount;
	}

	public boolean isNew(String id){
		CatalogEntry poss = catalog.findEntry(id);
		if (poss == null)
			return false;
		return poss.isNew();
	}

	public boolean isPackExclusive(String id){
		CatalogEntry poss = catalog.findEntry(id);
		if (poss == null)
			return false;
		return poss.isPackExclusive();
	}

	public int getEffectivePrice(String id){
		CatalogEntry poss = catalog.findEntry(id);
		if (poss == null)
			return 0;
		// Multiplying before dividing keeps precision; price 200 with discount 15 gives 200*85/100
		// = 170, and price 199 gives 16915/100 = 169 after integer truncation.
		return poss.getPrice() * (100 - getDiscount(id)) / 100;
	}
	
	public int getLifetimeScore() {
		return 0;
	}
	
	public int getPremiumCurrency() {
		return 0;
	}
}
