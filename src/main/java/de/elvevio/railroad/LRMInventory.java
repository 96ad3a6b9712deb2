/*
 * Keeps the player's inventory, scores, settings and save slots in one key-value MapStorage and
 * turns stored ids into model objects through BaseAssetsManager. Installed vehicles, landscapes,
 * missions and improvements are kept as lists of ids under fixed keys, and each getter reloads the
 * objects on every call. Vehicle counts live apart from the id list, under "vehicleCount.<id>"
 * keys. Most mutators put a value and then flush. Some puts (save slots, custom landscapes,
 * tutorial flags, cleanup) do not flush, so they are only persisted by a later flush. Save slot
 * "auto" is an alias for "game".
 */
package de.elvevio.railroad;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.elvevio.railroad.model.CampaignStarter;
import de.elvevio.railroad.model.Coach;
import de.elvevio.railroad.model.Improvement;
import de.elvevio.railroad.model.Item;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Locomotive;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.ScienceList;
import de.elvevio.railroad.model.Vehicle;
import de.elvevio.railroad.model.Wagon;
import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LRMInventory implements CategorizedInventory {
	private static final String LOG_TAG="LRMInventory";
	
	/**
	 * The only state this class has; it caches nothing, so every getter reads the store afresh.
	 */
	private final MapStorage mapStorage;
	private final BaseAssetsManager assetsManager;

	public LRMInventory(MapStorage mapStorage, BaseAssetsManager assetsManager) {
		this.mapStorage = mapStorage;
		this.assetsManager = assetsManager;
	}
	
	/**
	 * Sums the per-vehicle counts, so two installed ids with counts 3 and 1 give 4, while
	 * countDistinctVehicles gives 2.
	 */
	public int countTotalVehicles() {
		int result=0;
		for (Vehicle v:getRollingStock(true)) {
			result+=v.getCount();
		}
		return result;
	}
	
	public Mission findSelectedMission(String missionId) {
		return assetsManager.loadMission(missionId);
	}
	
	/**
	 * Returns all Locomotives which are already unlocked. Does not take into account date stuff, just looks up the
	 * inventory.
	 */
	public List<Locomotive> getLocomotives() {
		List<Locomotive> result=new ArrayList<Locomotive>();
		for (Item i:getRollingStock(true)) {
			if (i instanceof Locomotive)
				result.add((Locomotive)i);
		}
		return result;
	}
	
	public List<Wagon> getWagons() {
		List<Wagon> result=new ArrayList<Wagon>();
		for (Item i:getRollingStock(true)) {
			if (i instanceof Wagon)
				result.add((Wagon)i);
		}
		return result;
	}
	
	public List<Coach> getCoaches() {
		List<Coach> result=new ArrayList<Coach>();
		for (Item i:getRollingStock(true)) {
			if (i instanceof Coach)
				result.add((Coach)i);
		}
		return result;
	}
	
	/**
	 * A locomotive is counted if startYear <= year and its endYear is either 0 (no end) or >=
	 * year. For example, start 1900 and end 1950 is counted for 1950 but skipped for 1951.
	 */
	public int countTotalLocomotives(int year) {
		int loks=0;
		for (Vehicle v:getRollingStock(true)) {
			if (!(v instanceof Locomotive)) continue;
			if (v.getStartYear()>year) continue;
			if (v.getEndYear()!=0 && v.getEndYear()<year) continue;
			
			loks+=v.getCount();
		}
		
		return loks;
	}
		

	/**
	 * Key of the installed vehicle id list, shared by getRollingStock, addVehicle, findVehicle and
	 * fixInventory.
	 */
	public static final String INSTALLED_VEHICLE_IDS = "installedVehicleIds";

	@Override
	public List<Vehicle> getRollingStock(boolean withCatalogueItems) {
		List<Vehicle> result=new ArrayList<Vehicle>();
		List<String> ids = (List<String>) mapStorage.get(INSTALLED_VEHICLE_IDS);
		StringBuilder sb = new StringBuilder(100);
		if (ids != null) {
			for (String id : ids) {
				Vehicle v = assetsManager.loadVehicle(id);
				// One builder is reset and reused to form each count key.
				sb.setLength(0);
				sb.append("vehicleCount.");
				sb.append(v.getId());
				Object count = mapStorage.get(sb.toString());
				// A missing or non-Integer count falls back to 1.
				v.setCount(count!=null && count instanceof Integer?(Integer)count:1);
				result.add(v);
			}
		}
		return result;
	}
	
	@Override
	public List<Landscape> getLandscapes() {
		List<String> landscapeIds = getInstalledLandscapeIds();
		
		List<Landscape> result=new ArrayList<Landscape>();
		for (String id:landscapeIds) {
			Landscape ls = assetsManager.loadLandscape(id, true);
			if (ls!=null)
				result.add(ls);
		}
		return result;
	}


	public List<String> getInstalledLandscapeIds() {
		return (List<String>) mapStorage.get("installedMapIds");
	}
	
	/** entry point into campaign -- may be empty */
	public List<CampaignStarter> getCampaign() {
		return assetsManager.loadCampaign().getCampaignStarters();
	}
	
	// category is unused
	@Override
	public List<Mission> getMissions(String category) {
		// A missing id list gives an empty list. Unlike getLandscapes, a null result from
		// loadMission is added as is.
		List<Mission> missions=new ArrayList<Mission>();
		List<String> missionIds = (List<String>) mapStorage.get("installedMissionIds");
		if (missionIds != null) {
			for (String id : missionIds) {
				missions.add(assetsManager.loadMission(id));
			}
		}
		return missions;
	}

	@Override
	public List<Improvement> getImprovements() {
		List<Improvement> result = new ArrayList<Improvement>();
		List<String> ids = (List<String>) mapStorage.get("installedImprovementIds");
		if (ids != null) {
			for (String id : ids) {
				result.add(assetsManager.loadImprovement(id));
			}
		}
		return result;
	}
	
	

	@Override
	public int getPremiumCurrency() {
		// The log message reads the store a second time, before the cast below.
		Logger.log(LOG_TAG, "premium currency is "+mapStorage.get("player.diamonds"));
		// A missing balance reads as 0.
		Integer result = (Integer) mapStorage.get("player.diamonds");
		if (result==null) return 0;
		return result;
	}
	
	@Override
	public int getLifetimeScore() {
		Integer result = (Integer) mapStorage.get("player.score");
		if (result==null) return 0;
		return result;
	}
	

	// ============ alteration

	
	public void addVehicle(String vehicleId, int count) {
		// A duplicate id throws IllegalStateException. The id list is put back before
		// setVehicleCount, whose flush persists both writes.
		List<String> ids = (List<String>) mapStorage.get(INSTALLED_VEHICLE_IDS);
		if (ids.contains(vehicleId)) throw new IllegalStateException("cannot add a new vehicle which already is in the inventory: "+vehicleId);
		ids.add(vehicleId);
		mapStorage.put(INSTALLED_VEHICLE_IDS, ids);
		setVehicleCount(vehicleId, count);
	}

	public void setVehicleCount(String vehicleId, int count) {
		mapStorage.put("vehicleCount."+vehicleId, count);
		mapStorage.flush();
	}

	/**
	 * The balance is clamped at zero: 5 plus -8 stores 0, not -3.
	 */
	public void addPremiumCurrency(int count) {
		int value = getPremiumCurrency();
		value=value+count;
		if (value<0) value=0;
		mapStorage.put("player.diamonds", value);
		mapStorage.flush();
	}
	
	

	public void addLandscape(String landscapeId) {
		List<String> landscapeIds = getInstalledLandscapeIds();
		if (landscapeIds.contains(landscapeId)) throw new IllegalStateException("cannot join a landscape which already in the inventory: "+landscapeId);
		landscapeIds.add(landscapeId);
		
		mapStorage.put("installedMapIds", landscapeIds);
		mapStorage.flush();
	}
	
	public void addMission(String missionId) {
		List<String> missionIds = (List<String>) mapStorage.get("installedMissionIds");
		if (missionIds.contains(missionId)) throw new IllegalStateException("cannot join a mission which already in the inventory: "+missionId);
		missionIds.add(missionId);
		
		mapStorage.put("installedMissionIds", missionIds);
		mapStorage.flush();
	}
	
	@Override public Vehicle findVehicle(final String vehicleId) {
		// Returns null for ids that are not installed, even if assets exist for them;
		// findRailcarVehicle skips this check.
		List<String> ids = (List<String>) mapStorage.get(INSTALLED_VEHICLE_IDS);
		if ((ids == null) || !ids.contains(vehicleId)) return null;
		final Vehicle vehicle = assetsManager.loadVehicle(vehicleId);
		Object count = mapStorage.get("vehicleCount."+vehicle.getId());
		vehicle.setCount(count!=null && count instanceof Integer?(Integer)count:1);
		return vehicle;
	}

	/**
	 * A custom landscape stored under "customlandscape_<id>" takes precedence over the asset, but
	 * only for ids in the installed list.
	 */
	@Override public Landscape findLandscape(final String landscapeId) {
		List<String> landscapeIds = getInstalledLandscapeIds();
		if (!landscapeIds.contains(landscapeId)) return null;
		Landscape customLandscape = findCustomLandscape(landscapeId);
		if (customLandscape != null) return customLandscape;
		return assetsManager.loadLandscape(landscapeId, true);
	}

	public Landscape findCustomLandscape(final String landscapeId) {
		final Object landscape = mapStorage.get("customlandscape_" + landscapeId);
		if (landscape == null) return null;
		// A stored value of another type is logged and treated as absent.
		if (!(landscape instanceof Landscape)) {
			Logger.log(LOG_TAG, "not a Landscape for "+landscapeId+": "+landscape);
			return null;
		} else {
			return (Landscape) landscape;
		}
	}

	public void addCustomLandscape(final Landscape landscape) {
		// No flush happens here, so the value is persisted only when another call flushes.
		mapStorage.put("customlandscape_" + landscape.getId(), landscape);
	}
	
	@Override public Mission findMission(final String missionId) {
		List<String> missionIds = (List<String>) mapStorage.get("installedMissionIds");
		if ((missionIds == null) || !missionIds.contains(missionId)) return null;
		return assetsManager.loadMission(missionId);
	}
	
	
	@Override public ScienceList findAvailableSciences() {
		return assetsManager.loadScienceList();
	}

	// ================ misc
	
	@Override
	public void fixInventory() {
		// Invalid ids are first gathered in a set and removed after the loop, because removing
		// them during iteration would break the for-each. removeAll drops every copy of each id.
		// The result is not flushed here.
		Collection<String> invalidVehicleIds = new HashSet<String>();
		List<String> vehicleIds = (List<String>) mapStorage.get(INSTALLED_VEHICLE_IDS);
		for (String id:vehicleIds) {
			Vehicle v = assetsManager.loadVehicle(id);
			if (v==null) {
				Logger.log(LOG_TAG, "removing invalid vehicle ID: "+id);
				invalidVehicleIds.add(id);
			}
		}
		vehicleIds.removeAll(invalidVehicleIds);
		mapStorage.put(INSTALLED_VEHICLE_IDS, vehicleIds);
	}

	public void saveLifetimeScore(int score) {
		mapStorage.put("player.score", score);
		mapStorage.flush();
	}
	
	public void saveMissionScore(String scoreboardUserId, String missionId, int score) {
		// Key layout is "mission.<missionId>.score4.<userId>". The older "score." layout is read
		// only by getMissionScorePreV4.
		mapStorage.put("mission."+missionId+".score4."+scoreboardUserId, score);
		mapStorage.flush();
	}
	
	public int getMissionScore(String scoreboardUserId, String missionId) {
		final int missionScore;
		// Reads the key twice; an absent score gives 0.
		if (mapStorage.get("mission."+missionId+".score4."+scoreboardUserId)!=null)
			missionScore = (Integer)mapStorage.get("mission."+missionId+".score4."+scoreboardUserId);
		else
			missionScore = 0;
		return missionScore;
	}
	
	/** used for migration/deletion only */
	public int getMissionScorePreV4(String scoreboardUserId, String missionId) {
		final int missionScore;
		if (mapStorage.get("mission."+missionId+".score."+scoreboardUserId)!=null)
			missionScore = (Integer)mapStorage.get("mission."+missionId+".score."+scoreboardUserId);
		else 
			missionScore = 0;
		return missionScore;
	}
	
	/**
	 * @param id eg mission, landscape
	 */
	public synchronized void saveGameData(String slotName, String id, Object data) {
		// "auto" maps to the "game" slot. The timestamp under "saved.<slot>" is what hasSavedGame
		// checks. There is no flush here; callers use flushGameData.
		if ("auto".equals(slotName)) slotName="game";
		mapStorage.put("saved."+slotName, Long.toString(System.currentTimeMillis()));
		
		mapStorage.put("saved."+slotName+"."+id, data);
	}

	/**
	 * @param id eg "mission"
	 */
	public synchronized Object loadGameData(String slotName, String id) {
		if ("auto".equals(slotName)) slotName="game";
		return mapStorage.get("saved."+slotName+"."+id);
	}
	
	public synchronized void clearGameData(String slotName) {
		if ("auto".equals(slotName)) slotName="game";
		// Only the timestamp and these nine sub-ids are cleared. Data saved by saveGameData under
		// any other id stays in the store.
		mapStorage.put("saved."+slotName, null);
		mapStorage.put("saved."+slotName+".landscape", null);
		mapStorage.put("saved."+slotName+".mission", null);
		mapStorage.put("saved."+slotName+".player", null);
		mapStorage.put("saved."+slotName+".science", null);
		mapStorage.put("saved."+slotName+".railNetwork", null);
		mapStorage.put("saved."+slotName+".date", null);
		mapStorage.put("saved."+slotName+".startdate", null);
		mapStorage.put("saved."+slotName+".enddate", null);
		mapStorage.put("saved."+slotName+".trains", null);
		
		mapStorage.flush();
	}
	
	public synchronized boolean hasSavedGame(String slotName) {
		if ("auto".equals(slotName)) slotName="game";
		return (mapStorage.get("saved."+slotName)!=null);
	}
	
	public void flushGameData(String slotName) {
		// Flushes the whole store, whatever the slot.
		mapStorage.flush();
	}
	
	public String getUniqueUserId() {
		// The id is created lazily as "user" + millisecond time + "_" + a random int, which may be
		// negative. It is stored and flushed so that later calls return the same value.
		String uniqueUserId = (String) mapStorage.get("UserId");
		if (uniqueUserId == null) {
			Random rnd = new Random();
			uniqueUserId = "user"+Long.toString(System.currentTimeMillis())+"_"+Integer.toString(rnd.nextInt());
			mapStorage.put("UserId", uniqueUserId);
			mapStorage.flush();
			Logger.log(LOG_TAG, "generated and saved a new user id "+uniqueUserId);
		}
		return uniqueUserId;
	}

	public boolean welcomeDialogShown() {
		// Only the exact string "2" counts as shown; any other value or absence gives false.
		return "2".equals((String) mapStorage.get("WelcomeDialogShown"));
	}
	
	public boolean dataCollectionDialogShown() {
		return "2".equals((String) mapStorage.get("DataCollectionDialogShown"));
	}

	public boolean saveToNewCloudDialogShown() {
		return "1".equals((String) mapStorage.get("saveToNewCloudDialogShown"));
	}

	public void setSaveToNewCloudDialogShown() {
		mapStorage.put("saveToNewCloudDialogShown", "1");
	}
	
	public int pleaseRateDialogShownAtLevel() {
		String result = (String) mapStorage.get("PleaseRateDialogShown");
		// Absent or empty gives 2. Other values are parsed and throw NumberFormatException if they
		// are not numeric.
		if (result==null || result.length()==0) return 2;
		return Integer.parseInt(result);
	}
	
	public boolean tutorialCompleted(int level) {
		// Only the presence of a key matters. Levels other than 1 to 3 always report false, and
		// markTutorialCompleted ignores them.
		if (level==1)
			return mapStorage.get("TutorialCompleted")!=null;
		else if (level==2)
			return mapStorage.get("Tutorial2Completed")!=null;
		else if (level==3)
			return mapStorage.get("Tutorial3Completed")!=null;
		else {
			return false;
		}
	}
	
	public void markTutorialCompleted(int level) {
		if (level==1)
			mapStorage.put("TutorialCompleted", "1");
		else if (level==2)
			mapStorage.put("Tutorial2Completed", "1");
		else if (level==3)
			mapStorage.put("Tutorial3Completed", "1");
	}

	public String getStorageValue(String key) {
		// The cast throws ClassCastException if the key holds a non-String value.
		return (String) mapStorage.get(key);
	}

	public void putStorageValue(String key, String value) {
		mapStorage.put(key, value);
	}

	public MapStorage getMapStorage() {
		return mapStorage;
	}

	public String serialize(String keyPrefix) {
		// Dates in the form that a user game's import reads.
		Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy HH:mm:ss").create();
		// Only keys starting with keyPrefix are serialized, using the date format set above.
		Map<String, Object> map = getAsMap(keyPrefix);
		return gson.toJson(map);
	}

	public Map<String, Object> getAsMap(String keyPrefix) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (String k : mapStorage.getAllKeys()) {
			// A null prefix selects every key.
			if (keyPrefix != null) {
				if (!k.startsWith(keyPrefix)) continue;
			}
			Object object = mapStorage.get(k);
			map.put(k, object);
		}
		return map;
	}

	public int countDistinctLocomotives() {
        return getLocomotives().size();
	}
	
	public int countDistinctVehicles() {
        return getRollingStock(true).size();
	}

	public Vehicle findRailcarVehicle(final String vehicleId) {
		return assetsManager.loadVehicle(vehicleId);
	}

	public String getCompanyName() {
		String companyName = (String) mapStorage.get("companyName");
		// Falls back to the user id, which may generate and persist one as a side effect.
		return (companyName != null && !companyName.isEmpty()) ? companyName : getUniqueUserId();
	}

	/**
	 * Always 0 here; getDiscount and isNew likewise return fixed values.
	 */
	@Override public int getEffectivePrice(final String itemId) {
		return 0;
	}

	@Override public int getDiscount(final String itemId) {
		return 0;
	}

	@Override public boolean isNew(final String itemId) {
		return false;
	}

	public String getUserAccessKey() {
		return (String) mapStorage.get("accessKey");
	}

	public void saveUserAccessKey(String userAccessKey) {
		mapStorage.put("accessKey", userAccessKey);
		mapStorage.flush();
	}

	public int getLogoId() {
		final Integer logoId = (Integer) mapStorage.get("logoId");
		return logoId == null ? 0 : logoId;
	}

	public void saveLogoId(final int logoId) {
		mapStorage.put("logoId", logoId);
		mapStorage.flush();
	}

	public void saveCompanyName(final String companyName) {
		mapStorage.put("companyName", companyName);
		mapStorage.flush();
	}

	public double getDiamondFractions() {
		Object value = mapStorage.get("diamondFractions");
		// the stored value may come back as Float or Integer instead of Double
		if (value instanceof Float) value = (double) (float) (Float) value;
		// An Integer 3 becomes 3.0; a missing value is null after the casts and yields 0.0.
		if (value instanceof Integer) value = Double.valueOf(((Integer) value).doubleValue());
		final Double result = (Double) value;
		return result == null ? 0.0 : result;
	}

	public void saveDiamondFractions(final double fractions) {
		mapStorage.put("diamondFractions", fractions);
		mapStorage.flush();
	}

	public long getLastWeeklyScoreClearingTimestamp() {
		Long result = (Long) mapStorage.get("LastWeeklyScoreClearingTimestamp");
		// Absent means 0, i.e. never cleared.
		return result==null?0:result;
	}

	public void updateLastWeeklyScoreClearingTimestamp() {
		// Not flushed here.
		mapStorage.put("LastWeeklyScoreClearingTimestamp", System.currentTimeMillis());
	}

	/**
	 * Returns true at the first installed locomotive in service in that year, using the same year
	 * rule as countTotalLocomotives. The stored count does not affect the result.
	 */
	public boolean hasRollingStockForYear(final int year) {
		for (final Item item : getRollingStock(true)) {
			if ((item instanceof Locomotive)) {
				final Locomotive loco = (Locomotive) item;
				if ((loco.getStartYear() > year) || ((loco.getEndYear() < year) && (loco.getEndYear() != 0))) continue;
				return true;
			}
		}
		return false;
	}
}
