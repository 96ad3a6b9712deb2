/*
 * Keeps one counter per achievement type in map storage under "achievement.<type in lower
 * case>.count" and mirrors it to game services when a player is signed in. countTowardsAchievement
 * reads the counter, adds to it and writes through setAchievementValue, so local storage is
 * updated before any remote call.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.Achievement;
import de.elvevio.socialgaming.IGameServices;
import de.elvevio.storage.MapStorage;
import de.elvevio.tools.Logger;

public class AchievementManager {
	
	private static final String LOG_TAG = "AchievementManager";
	
	private IGameServices gameServices;
	private final MapStorage storage;

	public AchievementManager(IGameServices gameServices, MapStorage storage){
		this.gameServices = gameServices;
		this.storage = storage;
	}
	
	public int getAchievementValue(Achievement.Type type) {
		Integer count = (Integer) storage.get("achievement." + type.name().toLowerCase() + ".count");
		if (count == null)
			count = 0;
		return count;
	}

	public void countTowardsAchievement(Achievement.Type type, int value){
		// A zero increment writes nothing to storage and makes no service call.
		if (value == 0)
			return;
		Integer count = (Integer) storage.get("achievement." + type.name().toLowerCase() + ".count");
		if (count == null)
			count = 0;
		count += value;
		setAchievementValue(type, count);
	}
	
	public void setAchievementValue(Achievement.Type type, int value){
		storage.put("achievement." + type.name().toLowerCase() + ".count", value);
		// With no services or no sign-in, the value is kept only locally; when signed in, each set
		// also requests an unlock.
		if (gameServices != null && gameServices.isSignedIn()){
			Logger.log(LOG_TAG, "setting incremental achievement steps for " + type + " to " + value);
			gameServices.setAchievementValue(type, value);
			Logger.log(LOG_TAG, "unlocking achievement " + type);
			gameServices.unlockAchievement(type);
		}
	}
}
