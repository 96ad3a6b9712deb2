/*
 * Turns XML streams into game models with Simple XML's Persister. Subclasses supply the streams
 * through abstract loaders for catalog, campaign, science list, packs, missions, landscapes and
 * vehicle entries. Each stream loader logs any exception and returns null, and callers skip such
 * nulls. Vehicle entries are cached by id and turned into a new Vehicle on each request.
 * initOrUpdate seeds or extends the installed-asset lists in map storage at startup.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.AvailablePacks;
import de.elvevio.railroad.model.Campaign;
import de.elvevio.railroad.model.Catalog;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.Improvement;
import de.elvevio.railroad.model.Industry;
import de.elvevio.railroad.model.LandmarkDescriptor;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.LandscapeDescriptor;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.Production;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.VehicleEntry;
import de.elvevio.railroad.model.Village;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;
import de.elvevio.tools.Util;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * loads models (landscapes, missions, vehicles, catalogs etc.) from xml streams
 */
public abstract class BaseAssetsManager {
	private static final String LOG_TAG = "BaseAssetsManager";
	
	/** the loaded basic set of missions */
	protected List<Mission> basicMissions = new ArrayList<Mission>();

	/** cache of vehicleEntries*/
	private Map<String, VehicleEntry> cache = new HashMap<String, VehicleEntry>();
	
	/** the full basic catalog */
	private BasicCatalog basicCatalog = new BasicCatalog();

	/**
	 * development help
	 */
	public void writeMissionsToFiles(){
		// Each mission is written to /tmp/missions/<id>.xml; any exception, such as a missing
		// directory, is swallowed and that mission is skipped.
		for (Mission mission : basicMissions) {
			try {
				Serializer serializer = new Persister();
				String filename = mission.getId() + ".xml";
				File tmp = new File("/tmp/missions/" + filename);
				serializer.write(mission, tmp);
			} catch (Exception e) {
			}
		}
	}

	// all asset loading methods here

	/**
	 * load streams into landscape; a full load also parses the height map and the landmarks
	 */
	protected Landscape loadLandscapeFromStreams(InputStream in, InputStream bi, boolean full){
		Persister p = new Persister();
		try {
			LandscapeDescriptor desc = p.read(LandscapeDescriptor.class, in);
			// The streams are closed again in the finally block; errors from these repeated closes
			// are ignored.
			in.close();
			Landscape result;
			// Only a full load parses the height map from bi; the landscape width and height come
			// from that parse.
			if (full){ // full load
		    	HxmParser hxmData = new HxmParser(bi);
		    	hxmData.parse();
		    	result = new Landscape(desc.getId(), desc.getName(), desc.getDescr(), desc.getCargo(), 
		    			desc.isDrivingOnRight(), hxmData.getWidth(), hxmData.getHeight(), desc.getStartX(), desc.getStartY(),
		    			desc.getIncludedVehicles(), desc.getSpecial(), desc.isNoDefaultMissions(), 
		    			desc.getYearlyVillageGrowth(), desc.getStartCashFactor(), desc.getPassengerFactor());
		    	result.setPriceFactor(desc.getPriceFactor());
		        hxmData.fill(result);
				// load villages and industries
				for (LandmarkDescriptor ldesc : desc.getLandmarks()) {
					// The type is lowercased, so matching is case-insensitive; types other than
					// village and industry are ignored, and a null type throws into the catch
					// below.
					switch (ldesc.getType().toLowerCase()) {
					case "village":
						// the y coordinate is flipped
						Village v = new Village(ldesc.getName(), ldesc.getX(), result.getHeight() - ldesc.getY() - 1);
						v.copySuburbNames(ldesc);
						v.setBasePopulation(ldesc.getPopulation());
						v.setCargo(Util.splitCsv(ldesc.getCargo()));
						for (String prodStr : Util.splitCsv(ldesc.getProduction()))
							v.getProductions().add(Production.fromString(prodStr));
						result.addLandmark(v);
						break;
					case "industry":
						Industry i = new Industry(ldesc.getName(), ldesc.getX(), result.getHeight() - ldesc.getY() - 1);
						for (String prodStr : Util.splitCsv(ldesc.getProduction()))
							i.getProductions().add(Production.fromString(prodStr));
						i.setLook(ldesc.getLook());
						i.setSize(ldesc.getSize());
						result.addLandmark(i);
						break;
					}
				}
			} else {
		    	// A light load uses width and height 0 and adds no landmarks, but bi must still be
		    	// non-null: it is closed below, and a null stream would end in the catch and
		    	// return null.
		    	result = new Landscape(desc.getId(), desc.getName(), desc.getDescr(), desc.getCargo(), 
		    			desc.isDrivingOnRight(), 0, 0, desc.getStartX(), desc.getStartY(),
		    			desc.getIncludedVehicles(), desc.getSpecial(), desc.isNoDefaultMissions(), 
		    			desc.getYearlyVillageGrowth(), desc.getStartCashFactor(), desc.getPassengerFactor());
		    	result.setPriceFactor(desc.getPriceFactor());
			}
			bi.close();
			return result;
		} catch (Exception e) {
			// Any parse, format or I/O failure yields null instead of propagating.
			Logger.log(LOG_TAG, "exception: " + e.getMessage());
			return null;
	    } finally {
			try { in.close(); } catch (Exception ignored) {}
			try { bi.close(); } catch (Exception ignored) {}
		}
	}

	/**
	 * load stream into mission
	 */
	protected Mission loadMissionFromStream(InputStream is) {
	    // As in the loaders below, the stream is closed only on success; after a failure it stays
	    // open.
	    Persister p = new Persister();
	    try {
			Mission result = p.read(Mission.class, is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.log(LOG_TAG, "exception: " + e.getMessage());
			return null;
	    }
	}

	/**
	 * load stream into vehicleEntry
	 */
	protected VehicleEntry loadVehicleEntry(InputStream is) {
	    Persister p = new Persister();
	    try {
			VehicleEntry result = p.read(VehicleEntry.class, is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.log(LOG_TAG, "exception: " + e.getMessage());
			return null;
	    }
	}

	/**
	 * load stream into campaign, or log error
	 */
	protected Campaign loadCampaign(InputStream is) {
		Persister p = new Persister();
		try {
			Campaign result = p.read(Campaign.class, is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.log(LOG_TAG, "exception: " + e.getMessage());
			return null;
		}
	}

	public abstract Campaign loadCampaign();

	/**
	 * load stream into science list, or log error
	 */
	protected ScienceList loadScienceList(InputStream is) {
		Persister p = new Persister();
		try {
			ScienceList result = p.read(ScienceList.class, is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.log(LOG_TAG, "exception: " + e.getMessage());
			return null;
		}
	}

	public abstract ScienceList loadScienceList();

			/**
			 * load stream into catalog, or log error
			 */
	protected Catalog loadCatalog(InputStream is) {
		    	Persister p = new Persister();
		    	try {
		    		Catalog result = p.read(Catalog.class, is);
					is.close();
		    		return result;
		    	} catch (Exception e) {
					Logger.log(LOG_TAG, "exception: " + e.getMessage());
		    		return null;
		    	}

	}

	public abstract Catalog loadCatalog();

	/**
	 * load stream into packcontent, or log error
	 */
	protected AvailablePacks loadPacks(InputStream is) {
		Persister p = new Persister();
		try {
			AvailablePacks result = p.read(AvailablePacks.class, is);
			is.close();
			return result;
		} catch (Exception e) {
			Logger.log(LOG_TAG, "exception loading packs: " + e.getMessage());
			return null;
		}
	}

	public abstract AvailablePacks loadPacks();

	public abstract Mission loadMission(String id);

	public abstract Landscape loadLandscape(String landscapeId, boolean fullLoad);

	protected abstract VehicleEntry loadVehicleEntry(String path);

	// utilities

	/**
	 * return an independent copy of a vehicle, of the basic vehicle model category
	 */
	public Vehicle loadVehicle(String id) {
		// Only successfully parsed entries are cached, so an id that failed to load is read again
		// on each call.
		VehicleEntry vEntry = cache.get(id);
		if (vEntry == null) {
			// The path is built from the id, e.g. id "br01" reads "vehicles/br01.xml".
			vEntry = loadVehicleEntry("vehicles/" + id + ".xml");
			if (vEntry == null)
				return null;
			cache.put(id, vEntry);
		}
		if (vEntry != null)
			return vehicleEntryToVehicle(vEntry);
		return null;
	}

	/**
	 * Picks the model subclass from the entry type, compared case-insensitively; an unknown type
	 * returns null, which loadVehicle passes on. The engine type must equal a Locomotive.Type
	 * constant name exactly, or valueOf throws.
	 */
	private Vehicle vehicleEntryToVehicle(VehicleEntry vEntry) {
		Vehicle vehicle;
		if (vEntry.getType().equalsIgnoreCase("locomotive")) {
			Locomotive l = new Locomotive(vEntry.getId());
			vehicle = l;
			l.setPower(vEntry.getPower());
			l.setPoweredAxis(vEntry.getPoweredAxis());
			l.setType(Locomotive.Type.valueOf(vEntry.getEngineType()));
			l.setMaintenancePerDistance(vEntry.getMaintenance());
			l.setRating(vEntry.getRating());
			l.setRailcars(vEntry.getRailcars());
			// The railcar vehicle is copied only when the entry declares railcars.
			if (vEntry.getRailcars() > 0) {
				l.setRailcarVehicle(vEntry.getRailcarVehicle());
			}
		} else if (vEntry.getType().equalsIgnoreCase("coach")) {
			Coach c = new Coach(vEntry.getId());
			vehicle = c;
			c.setRating(vEntry.getRating());
		} else if (vEntry.getType().equalsIgnoreCase("wagon")) {
			Wagon w = new Wagon(vEntry.getId());
			vehicle = w;
			w.setAllowedCargoTypes(Util.splitCargoTypeCsv(vEntry.getCargo()));
			w.setRating(vEntry.getRating());
		} else {
			return null;
		}
		// A scale3d of 0 or 100 keeps factor 1; any other value is read as a percentage, e.g. 80
		// gives 0.8.
		float scale = 1;
		if (vEntry.getScale3d() != 0 && vEntry.getScale3d() != 100)
			scale = vEntry.getScale3d()*0.01f*1f;
		// E.g. isoWidth 200 with scale3d 80 gives 200 * 0.8 * 0.17 = 27.2.
		vehicle.setIsoLength(vEntry.getIsoWidth()*scale*0.17f);
		// Length is the pixel width over the pixel height; a missing width falls back to 640, so
		// pxheight 160 gives 4.0, as does pxwidth 320 with pxheight 80.
		if (vEntry.getPxwidth() == 0)
			vehicle.setLength(640f/vEntry.getPxheight());
		else
			vehicle.setLength(vEntry.getPxwidth()*1f/vEntry.getPxheight());
		// Zero in the entry means unset and is stored as 100 for both scales.
		if (vEntry.getScale2d() != 0)
			vehicle.setScale2d(vEntry.getScale2d());
		else
			vehicle.setScale2d(100);
		if (vEntry.getScale3d() != 0)
			vehicle.setScale3d(vEntry.getScale3d());
		else
			vehicle.setScale3d(100);
		vehicle.setVmax(vEntry.getVmax());
		vehicle.setWeight(vEntry.getWeight());
		vehicle.setAxis(vEntry.getAxis());
		vehicle.setStartYear(vEntry.getStartYear());
		vehicle.setEndYear(vEntry.getEndYear());
		vehicle.setMaxLoad(vEntry.getMaxLoad());
		vehicle.setDescription(vEntry.getDescription());
		vehicle.setFunction(vEntry.getFunction());
		return vehicle;
	}

	/**
	 * look up an improvement by id in the basic catalog
	 */
	public Improvement loadImprovement(String id) {
		// Linear, case-insensitive search; a null id throws NullPointerException.
		for (Improvement poss : basicCatalog.getImprovements())
			if (id.equalsIgnoreCase(poss.getId()))
				return poss;
		return null;
	}

	public void initOrUpdate(AbstractCategorizedInventory inventory, MapStorage storage){
		// The presence of "initdate" separates a first run, which seeds storage, from later runs,
		// which add new preinstalled assets.
		if (storage.get("initdate") == null) {
			initPreinstalledAssets(inventory, storage);
		} else {
			upgradePreinstalledAssets(inventory, storage);
		}
	}

	private void initPreinstalledAssets(AbstractCategorizedInventory inventory, MapStorage storage) {
		Logger.log(LOG_TAG, "prefilling storage with default assets");
		// The date is stored as epoch milliseconds; the upgrade path converts older Date or String
		// values to this form.
		storage.put("initdate", System.currentTimeMillis());
		storage.put("installedMapIds", inventory.getPreInstalledLandscapeIds());
		storage.put("installedMissionIds", inventory.getPreInstalledMissionIds());
		storage.put("installedVehicleIds", inventory.getPreInstalledVehicleIds());
		// Each preinstalled vehicle starts with its catalog start count.
		for (String vid : inventory.getPreInstalledVehicleIds())
			storage.put("vehicleCount." + vid, inventory.getStartCount(vid));
		// Starting values for a new player; flush persists all the keys written above.
		storage.put("player.diamonds", 3);
		storage.put("player.score", 0);
		storage.flush();
	}

	@SuppressWarnings("unchecked")
	private void upgradePreinstalledAssets(AbstractCategorizedInventory inventory, MapStorage storage) {
		// maps
		List<String> piList = (List<String>) storage.get("installedMapIds");
		// Ids present in the catalog but missing from the stored list are appended, and none are
		// removed; e.g. stored [a] with preinstalled [a, b] becomes [a, b]. The stored list must
		// exist, or contains throws NullPointerException.
		for (String map : inventory.getPreInstalledLandscapeIds()) {
			if (!piList.contains(map)) {
				piList.add(map);
				Logger.log(LOG_TAG, "adding preinstalled landscape " + map);
			}
		}
		storage.put("installedMapIds", piList);
		// missions
		piList = (List<String>) storage.get("installedMissionIds");
		for (String map : inventory.getPreInstalledMissionIds()) {
			if (!piList.contains(map)) {
				piList.add(map);
				Logger.log(LOG_TAG, "adding preinstalled mission " + map);
			}
		}
		storage.put("installedMissionIds", piList);
		// vehicles
		piList = (List<String>) storage.get("installedVehicleIds");
		for (String map : inventory.getPreInstalledVehicleIds()) {
			if (!piList.contains(map)) {
				piList.add(map);
				// Only newly added vehicles get a start count, so counts for vehicles already
				// installed are kept.
				storage.put("vehicleCount." + map, inventory.getStartCount(map));
				Logger.log(LOG_TAG, "adding preinstalled vehicle " + map);
			}
		}
		storage.put("installedVehicleIds", piList);
		// convert an init date stored as Date or String to millis
		if (storage.get("initdate") instanceof Date){
			storage.put("initdate", ((Date)storage.get("initdate")).getTime());
		}
		if (storage.get("initdate") instanceof String){
			// A string that is not a whole number throws NumberFormatException here.
			storage.put("initdate", Long.parseLong((String)storage.get("initdate")));
		}
		storage.flush();
	}

	/**
	 * load all missions in given list (maintain an internal order)
	 * 
	 * @return number of missions loaded
	 */
	public int loadMissions(List<String> missionIds) {
		// Clearing first makes the list follow the order of missionIds; a mission that fails to
		// load is added as null, so the returned count equals the number of ids.
		basicMissions.clear();
		for (String id : missionIds)
			basicMissions.add(loadMission(id));
		return basicMissions.size();
	}

}
