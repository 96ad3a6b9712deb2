package de.elvevio.railroad;

import com.badlogic.gdx.Gdx;

import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.Special;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Manages everything around a single daily special. A daily specials consists of a landscape, a mission
 * and a reward.
 * 
 * A special is valid the whole day, so you can take turns playing it.
 * 
 *
 */
public class DailySpecialManager extends BaseSpecialManager {

	/**
	 * Target score for a mission with no high score yet.
	 */
	private static final int DEFAULT_SCORE = 220;
	private static final int DEFAULT_REWARD = 2;

	private static final String LOG_TAG = "DailySpecialManager";
	
	private Random rnd = new Random();
	
	public DailySpecialManager(TheGame game) {
		super(game);
	}
	
	@Override
	public String getSpecialAsString() {
		if (special == null) {
			loadOrCreateSpecial();
			if (special == null) {
				return "";
			}
		}
		if (!special.isValid()) {
			createTodaySpecial();
		}
		// Solved state is kept as a storage key per special uuid, so it survives restarts. The
		// in-memory flag is set again from it here.
		if (game.getInventory().getStorageValue("fulfilled_daily_special_"+special.getUuid().toString())!=null) {
			special.markSolved();
			return i8n("special_daily_solved") + "\n" + i8n("special_daily_tomorrow");
		} else {
			return formatAsString();
		}
	}

	private String formatAsString() {
		Landscape landscape = game.findLandscape(special.getLandscape());
		if(landscape == null) {
			return "";
		}
		Mission mission = game.getInventory().findMission(special.getMission());
		// Placeholders: §l landscape name, §m localized mission name, §r reward followed by Æ, §s
		// required score.
		return i8n("special_daily")
				.replace("§l", landscape.getName())
				.replace("§m", i8n("mission_" + mission.getId()))
				.replace("§r",""+special.getReward()+"Æ")
				.replace("§s", Integer.toString(special.getScore()));
	}
	
	/**
	 * Pays the reward only once per special, when the landscape and mission match and the score
	 * reaches the target. Otherwise returns 0.
	 */
	public int tryFulfilTodaySpecial(String landscapeId, String missionId, int score) {
		if (special == null || special.isSolved()) {
			return 0;
		}
		if (game.getInventory().getStorageValue("fulfilled_daily_special_"+special.getUuid().toString())!=null) {
			return 0;
		}
		if (landscapeId.equals(special.getLandscape())) {
			if (missionId.equals(special.getMission())) {
				if (score>=special.getScore()) {
					// could be saved even before fulfilled: we need at least "valid" to be able to use that "special"
					if (special.isValid()) {
						Gdx.app.log(LOG_TAG, "fulfilled daily special: " +formatAsString());
						// The stored timestamp marks the special as fulfilled; its presence blocks
						// any later reward.
						game.getInventory().putStorageValue("fulfilled_daily_special_"+special.getUuid().toString(), Long.toString(System.currentTimeMillis()));
						special.markSolved();
						return special.getReward();
					}
				}
			}
		}
		return 0;
	}


	@Override
	public void loadOrCreateSpecial() {
		// A failed load is treated like no saved special, and a new one is created.
		if (special==null) {
			try {
				special = game.loadLastTodaySpecial();
				if (special!=null && special.isValid()) {
					return;
				} 
			} catch (Exception e) {
			}
			special = null;
		}
		createTodaySpecial();
	}
	
	private void createTodaySpecial() {
		List<String> landscapeIds = game.getInventory().getInstalledLandscapeIds();
		// filter out special landscapes
		List<String> newLandscapeIds = new ArrayList<String>();
		for (String id : landscapeIds) {
			Landscape landscape = game.findLandscape(id);
			if(landscape != null && StringUtils.isEmpty(landscape.getSpecial())) {
				newLandscapeIds.add(id);
			}
		}
		landscapeIds = newLandscapeIds;
		// Requires at least one installed landscape without a special, since nextInt(0) throws
		// IllegalArgumentException.
		String landscapeId = landscapeIds.get(rnd.nextInt(landscapeIds.size()));
		Landscape landscape = game.findLandscape(landscapeId);
		List<Mission> missions = game.getCatalog().getMissions(landscapeId);
		// filter out special missions
		List<String> missionIds = new ArrayList<String>();
		for (Mission m : missions) {
			if(StringUtils.isEmpty(m.getSpecial()) && !m.getId().startsWith("tutorial") && !"endless".equals(m.getType())) {
				// for missions tied to a specific landscape, make sure it is the daily landscape
				if((m.getLandscapeIds().isEmpty() && !landscape.isNoDefaultMissions()) || m.getLandscapeIds().contains(landscape.getId())) {
					missionIds.add(m.getId());
				}
			}
		}
		// With no eligible mission, nothing is created or saved.
		if(missionIds.isEmpty()) {
			return;
		}
		String missionId = missionIds.get(rnd.nextInt(missionIds.size()));
		int highScore = game.getInventory().getMissionScore(missionId, landscapeId);
		int score; 
		if(highScore <= 0) {
			// if missionId has not been played before, use a default score
			score = DEFAULT_SCORE;
		} else {
			// use a score 5% higher than previous highscore
			score = highScore + (highScore/20);
		}
		// Valid until 23:59:59 today in the default time zone.
		Calendar cal = GregorianCalendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY,23);
		cal.set(Calendar.MINUTE,59);
		cal.set(Calendar.SECOND,59);
		special = new Special(missionId, landscapeId, score, cal.getTime().getTime(), DEFAULT_REWARD);
		game.saveTodaySpecial(special);
	}
	
	
	
}
