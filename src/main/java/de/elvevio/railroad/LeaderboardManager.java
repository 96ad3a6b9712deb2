/*
 * Turns game results into leaderboard submissions and leaderboard queries against an IGameServices
 * backend. A static table built once at class load maps score-list keys, mostly of the form
 * category-region, to leaderboard ids. Each public method builds or takes such a key and looks it
 * up, and sends or asks nothing when no id is found. Submissions pass through submitHighscore,
 * which forwards a score only if it is below a per-call limit: SCORE_LIMIT for mission lists, and
 * effectively no limit for the all-time total. Queries hand the caller's OnLeaderboardEntry
 * callback to the backend as is.
 */
package de.elvevio.railroad;

import de.elvevio.socialgaming.IGameServices;
import de.elvevio.tools.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Notifies the game services of highscores
 *
 */
public class LeaderboardManager {
	
	/**
	 * Tag passed to Logger for every message this class writes.
	 */
	private static final String LOG_TAG = "LeaderboardManager";
	/**
	 * Exclusive upper bound for mission and named-list scores: a score of 19999 is sent, while
	 * 20000 or more is only logged. It is public, so other code can read the same cutoff.
	 */
	public static final int SCORE_LIMIT = 20000;
	
	/**
	 * Maps score-list keys to leaderboard ids and is shared by all instances. It is filled only in
	 * the static block below and only read afterwards. A key missing here means the matching score
	 * or query is dropped without an error.
	 */
	private static final Map<String, String> HIGHSCORELIST_IDS = new HashMap<String, String>();
	
	private static final String[] UNLIMITED_SCORE_LIST_IDS = { "total" };
	
	/**
	 * Backend for submissions and queries; set once by the constructor and used by every public
	 * method that finds an id.
	 */
	private IGameServices gameServices;
	
	/**
	 * Keys are the category and region joined by one hyphen, the same way getLeaderboardId builds
	 * them. A category such as first_railway_de keeps its underscores, and only the hyphen
	 * separates the two parts. Lookups are plain HashMap.get calls with no case folding or
	 * trimming, so keys must match the strings callers pass exactly.
	 */
	static 
	{
		// This is the only key read by a literal: notifyAllTimeTotalHighScore fetches it directly
		// and submits it without the SCORE_LIMIT cap.
		HIGHSCORELIST_IDS.put("total", "CgkIm-DoqtUBEAIQlAE");
		// Has no region part; it is reached through the one-argument notifyHighscore with the
		// whole key, or through getLeaderboardId when category is vehicle and region is collector.
		HIGHSCORELIST_IDS.put("vehicle-collector", "CgkIm-DoqtUBEAIQBw");
		HIGHSCORELIST_IDS.put("turbo-riverland", "CgkIm-DoqtUBEAIQdA");
		HIGHSCORELIST_IDS.put("network-riverland", "CgkIm-DoqtUBEAIQVg");
		HIGHSCORELIST_IDS.put("passengers-riverland", "CgkIm-DoqtUBEAIQVw");
		HIGHSCORELIST_IDS.put("cargo-riverland", "CgkIm-DoqtUBEAIQBg");
		HIGHSCORELIST_IDS.put("postman-riverland", "CgkIm-DoqtUBEAIQBw");
		HIGHSCORELIST_IDS.put("manager-riverland", "CgkIm-DoqtUBEAIQdQ");
		HIGHSCORELIST_IDS.put("findeciecle-riverland", "CgkIm-DoqtUBEAIQTA");
		HIGHSCORELIST_IDS.put("turbo-northgermany", "CgkIm-DoqtUBEAIQdg");
		HIGHSCORELIST_IDS.put("network-northgermany", "CgkIm-DoqtUBEAIQFA");
		HIGHSCORELIST_IDS.put("passengers-northgermany", "CgkIm-DoqtUBEAIQWA");
		HIGHSCORELIST_IDS.put("cargo-northgermany", "CgkIm-DoqtUBEAIQFg");
		HIGHSCORELIST_IDS.put("manager-northgermany", "CgkIm-DoqtUBEAIQkwE");
		HIGHSCORELIST_IDS.put("findeciecle-northgermany", "CgkIm-DoqtUBEAIQaA");
		HIGHSCORELIST_IDS.put("rebuild-northgermany", "CgkIm-DoqtUBEAIQuAE");
		HIGHSCORELIST_IDS.put("turbo-southgermany", "CgkIm-DoqtUBEAIQGA");
		HIGHSCORELIST_IDS.put("network-southgermany", "CgkIm-DoqtUBEAIQGg");
		HIGHSCORELIST_IDS.put("passengers-southgermany", "CgkIm-DoqtUBEAIQHA");
		HIGHSCORELIST_IDS.put("cargo-southgermany", "CgkIm-DoqtUBEAIQGw");
		HIGHSCORELIST_IDS.put("manager-southgermany", "CgkIm-DoqtUBEAIQkgE");
		HIGHSCORELIST_IDS.put("findeciecle-southgermany", "CgkIm-DoqtUBEAIQTg");
		HIGHSCORELIST_IDS.put("first_railway_de-southgermany", "CgkIm-DoqtUBEAIQWg");
		HIGHSCORELIST_IDS.put("rebuild-southgermany", "CgkIm-DoqtUBEAIQuQE");
		HIGHSCORELIST_IDS.put("first_railway-westengland", "CgkIm-DoqtUBEAIQFw");
		HIGHSCORELIST_IDS.put("turbo-westengland", "CgkIm-DoqtUBEAIQHQ");
		HIGHSCORELIST_IDS.put("network-westengland", "CgkIm-DoqtUBEAIQHw");
		HIGHSCORELIST_IDS.put("passengers-westengland", "CgkIm-DoqtUBEAIQWQ");
		HIGHSCORELIST_IDS.put("cargo-westengland", "CgkIm-DoqtUBEAIQIQ");
		HIGHSCORELIST_IDS.put("manager-westengland", "CgkIm-DoqtUBEAIQXw");
		HIGHSCORELIST_IDS.put("findeciecle-westengland", "CgkIm-DoqtUBEAIQTw");
		HIGHSCORELIST_IDS.put("turbo-westgermany", "CgkIm-DoqtUBEAIQIw");
		HIGHSCORELIST_IDS.put("network-westgermany", "CgkIm-DoqtUBEAIQJQ");
		HIGHSCORELIST_IDS.put("passengers-westgermany", "CgkIm-DoqtUBEAIQXA");
		HIGHSCORELIST_IDS.put("cargo-westgermany", "CgkIm-DoqtUBEAIQJw");
		HIGHSCORELIST_IDS.put("manager-westgermany", "CgkIm-DoqtUBEAIQMg");
		HIGHSCORELIST_IDS.put("findeciecle-westgermany", "CgkIm-DoqtUBEAIQUA");
		HIGHSCORELIST_IDS.put("coal_and_steel-westgermany", "CgkIm-DoqtUBEAIQLQ");
		HIGHSCORELIST_IDS.put("rebuild-westgermany", "CgkIm-DoqtUBEAIQugE");
		HIGHSCORELIST_IDS.put("turbo-usaeastcoast", "CgkIm-DoqtUBEAIQKA");
		HIGHSCORELIST_IDS.put("network-usaeastcoast", "CgkIm-DoqtUBEAIQKg");
		HIGHSCORELIST_IDS.put("passengers-usaeastcoast", "CgkIm-DoqtUBEAIQXQ");
		HIGHSCORELIST_IDS.put("cargo-usaeastcoast", "CgkIm-DoqtUBEAIQLA");
		HIGHSCORELIST_IDS.put("manager-usaeastcoast", "CgkIm-DoqtUBEAIQYA");
		HIGHSCORELIST_IDS.put("findeciecle-usaeastcoast", "CgkIm-DoqtUBEAIQUQ");
		HIGHSCORELIST_IDS.put("turbo-nme", "CgkIm-DoqtUBEAIQYQ");
		HIGHSCORELIST_IDS.put("network-nme", "CgkIm-DoqtUBEAIQOA");
		HIGHSCORELIST_IDS.put("passengers-nme", "CgkIm-DoqtUBEAIQYg");
		HIGHSCORELIST_IDS.put("cargo-nme", "CgkIm-DoqtUBEAIQOg");
		HIGHSCORELIST_IDS.put("manager-nme", "CgkIm-DoqtUBEAIQYw");
		HIGHSCORELIST_IDS.put("findeciecle-nme", "CgkIm-DoqtUBEAIQUg");
		HIGHSCORELIST_IDS.put("turbo-unionpacific", "CgkIm-DoqtUBEAIQPA");
		HIGHSCORELIST_IDS.put("network-unionpacific", "CgkIm-DoqtUBEAIQPQ");
		HIGHSCORELIST_IDS.put("passengers-unionpacific", "CgkIm-DoqtUBEAIQZA");
		HIGHSCORELIST_IDS.put("cargo-unionpacific", "CgkIm-DoqtUBEAIQPw");
		HIGHSCORELIST_IDS.put("manager-unionpacific", "CgkIm-DoqtUBEAIQQA");
		HIGHSCORELIST_IDS.put("findeciecle-unionpacific", "CgkIm-DoqtUBEAIQUw");
		HIGHSCORELIST_IDS.put("transcontinental-unionpacific", "CgkIm-DoqtUBEAIQQQ");
		HIGHSCORELIST_IDS.put("turbo-londoncardiff", "CgkIm-DoqtUBEAIQQg");
		HIGHSCORELIST_IDS.put("network-londoncardiff", "CgkIm-DoqtUBEAIQQw");
		HIGHSCORELIST_IDS.put("passengers-londoncardiff", "CgkIm-DoqtUBEAIQZQ");
		HIGHSCORELIST_IDS.put("cargo-londoncardiff", "CgkIm-DoqtUBEAIQRQ");
		HIGHSCORELIST_IDS.put("manager-londoncardiff", "CgkIm-DoqtUBEAIQRg");
		HIGHSCORELIST_IDS.put("findeciecle-londoncardiff", "CgkIm-DoqtUBEAIQVA");
		HIGHSCORELIST_IDS.put("turbo-austria", "CgkIm-DoqtUBEAIQRw");
		HIGHSCORELIST_IDS.put("network-austria", "CgkIm-DoqtUBEAIQZg");
		HIGHSCORELIST_IDS.put("passengers-austria", "CgkIm-DoqtUBEAIQZw");
		HIGHSCORELIST_IDS.put("cargo-austria", "CgkIm-DoqtUBEAIQSg");
		HIGHSCORELIST_IDS.put("manager-austria", "CgkIm-DoqtUBEAIQSw");
		HIGHSCORELIST_IDS.put("findeciecle-austria", "CgkIm-DoqtUBEAIQVQ");
		HIGHSCORELIST_IDS.put("turbo-centralgermany", "CgkIm-DoqtUBEAIQbg");
		HIGHSCORELIST_IDS.put("network-centralgermany", "CgkIm-DoqtUBEAIQbw");
		HIGHSCORELIST_IDS.put("passengers-centralgermany", "CgkIm-DoqtUBEAIQcA");
		HIGHSCORELIST_IDS.put("cargo-centralgermany", "CgkIm-DoqtUBEAIQcQ");
		HIGHSCORELIST_IDS.put("manager-centralgermany", "CgkIm-DoqtUBEAIQcg");
		HIGHSCORELIST_IDS.put("findeciecle-centralgermany", "CgkIm-DoqtUBEAIQcw");
		HIGHSCORELIST_IDS.put("rebuild-centralgermany", "CgkIm-DoqtUBEAIQuwE");
		HIGHSCORELIST_IDS.put("turbo-scotland", "CgkIm-DoqtUBEAIQeA");
		HIGHSCORELIST_IDS.put("network-scotland", "CgkIm-DoqtUBEAIQeQ");
		HIGHSCORELIST_IDS.put("passengers-scotland", "CgkIm-DoqtUBEAIQeg");
		HIGHSCORELIST_IDS.put("cargo-scotland", "CgkIm-DoqtUBEAIQew");
		HIGHSCORELIST_IDS.put("manager-scotland", "CgkIm-DoqtUBEAIQfA");
		HIGHSCORELIST_IDS.put("findeciecle-scotland", "CgkIm-DoqtUBEAIQfQ");
		HIGHSCORELIST_IDS.put("scotch-scotland", "CgkIm-DoqtUBEAIQfg");
		HIGHSCORELIST_IDS.put("turbo-sunvalley", "CgkIm-DoqtUBEAIQfw");
		HIGHSCORELIST_IDS.put("network-sunvalley", "CgkIm-DoqtUBEAIQgAE");
		HIGHSCORELIST_IDS.put("passengers-sunvalley", "CgkIm-DoqtUBEAIQgQE");
		HIGHSCORELIST_IDS.put("cargo-sunvalley", "CgkIm-DoqtUBEAIQggE");
		HIGHSCORELIST_IDS.put("manager-sunvalley", "CgkIm-DoqtUBEAIQgwE");
		HIGHSCORELIST_IDS.put("findeciecle-sunvalley", "CgkIm-DoqtUBEAIQhAE");
		HIGHSCORELIST_IDS.put("turbo-germany", "CgkIm-DoqtUBEAIQhQE");
		HIGHSCORELIST_IDS.put("network-germany", "CgkIm-DoqtUBEAIQhgE");
		HIGHSCORELIST_IDS.put("passengers-germany", "CgkIm-DoqtUBEAIQhwE");
		HIGHSCORELIST_IDS.put("cargo-germany", "CgkIm-DoqtUBEAIQiAE");
		HIGHSCORELIST_IDS.put("manager-germany", "CgkIm-DoqtUBEAIQiQE");
		HIGHSCORELIST_IDS.put("findeciecle-germany", "CgkIm-DoqtUBEAIQigE");
		HIGHSCORELIST_IDS.put("tycoon-germany", "CgkIm-DoqtUBEAIQiwE");
		HIGHSCORELIST_IDS.put("turbo-java", "CgkIm-DoqtUBEAIQjAE");
		HIGHSCORELIST_IDS.put("network-java", "CgkIm-DoqtUBEAIQjQE");
		HIGHSCORELIST_IDS.put("passengers-java", "CgkIm-DoqtUBEAIQjgE");
		HIGHSCORELIST_IDS.put("cargo-java", "CgkIm-DoqtUBEAIQjwE");
		HIGHSCORELIST_IDS.put("manager-java", "CgkIm-DoqtUBEAIQkAE");
		HIGHSCORELIST_IDS.put("findeciecle-java", "CgkIm-DoqtUBEAIQkQE");
		HIGHSCORELIST_IDS.put("turbo-transsib", "CgkIm-DoqtUBEAIQlQE");
		HIGHSCORELIST_IDS.put("network-transsib", "CgkIm-DoqtUBEAIQlgE");
		HIGHSCORELIST_IDS.put("passengers-transsib", "CgkIm-DoqtUBEAIQlwE");
		HIGHSCORELIST_IDS.put("cargo-transsib", "CgkIm-DoqtUBEAIQmAE");
		HIGHSCORELIST_IDS.put("manager-transsib", "CgkIm-DoqtUBEAIQmQE");
		HIGHSCORELIST_IDS.put("findeciecle-transsib", "CgkIm-DoqtUBEAIQmgE");
		HIGHSCORELIST_IDS.put("transsib-transsib", "CgkIm-DoqtUBEAIQmwE");
		HIGHSCORELIST_IDS.put("turbo-nederland", "CgkIm-DoqtUBEAIQoAE");
		HIGHSCORELIST_IDS.put("network-nederland", "CgkIm-DoqtUBEAIQoQE");
		HIGHSCORELIST_IDS.put("passengers-nederland", "CgkIm-DoqtUBEAIQogE");
		HIGHSCORELIST_IDS.put("cargo-nederland", "CgkIm-DoqtUBEAIQowE");
		HIGHSCORELIST_IDS.put("manager-nederland", "CgkIm-DoqtUBEAIQpAE");
		HIGHSCORELIST_IDS.put("findeciecle-nederland", "CgkIm-DoqtUBEAIQpQE");
		HIGHSCORELIST_IDS.put("turbo-orientexpress", "CgkIm-DoqtUBEAIQqQE");
		HIGHSCORELIST_IDS.put("network-orientexpress", "CgkIm-DoqtUBEAIQqgE");
		HIGHSCORELIST_IDS.put("passengers-orientexpress", "CgkIm-DoqtUBEAIQqwE");
		HIGHSCORELIST_IDS.put("cargo-orientexpress", "CgkIm-DoqtUBEAIQrAE");
		HIGHSCORELIST_IDS.put("manager-orientexpress", "CgkIm-DoqtUBEAIQrQE");
		HIGHSCORELIST_IDS.put("findeciecle-orientexpress", "CgkIm-DoqtUBEAIQrgE");
		HIGHSCORELIST_IDS.put("reputation-orientexpress", "CgkIm-DoqtUBEAIQrwE");
		HIGHSCORELIST_IDS.put("turbo-scandinavia", "CgkIm-DoqtUBEAIQsgE");
		HIGHSCORELIST_IDS.put("network-scandinavia", "CgkIm-DoqtUBEAIQswE");
		HIGHSCORELIST_IDS.put("passengers-scandinavia", "CgkIm-DoqtUBEAIQtAE");
		HIGHSCORELIST_IDS.put("cargo-scandinavia", "CgkIm-DoqtUBEAIQtQE");
		HIGHSCORELIST_IDS.put("manager-scandinavia", "CgkIm-DoqtUBEAIQtgE");
		HIGHSCORELIST_IDS.put("findeciecle-scandinavia", "CgkIm-DoqtUBEAIQtwE");
		HIGHSCORELIST_IDS.put("turbo-midwest", "CgkIm-DoqtUBEAIQvAE");
		HIGHSCORELIST_IDS.put("network-midwest", "CgkIm-DoqtUBEAIQvQE");
		HIGHSCORELIST_IDS.put("passengers-midwest", "CgkIm-DoqtUBEAIQvgE");
		HIGHSCORELIST_IDS.put("cargo-midwest", "CgkIm-DoqtUBEAIQvwE");
		HIGHSCORELIST_IDS.put("manager-midwest", "CgkIm-DoqtUBEAIQwAE");
		HIGHSCORELIST_IDS.put("findeciecle-midwest", "CgkIm-DoqtUBEAIQwQE");
		HIGHSCORELIST_IDS.put("turbo-france", "CgkIm-DoqtUBEAIQwwE");
		HIGHSCORELIST_IDS.put("network-france", "CgkIm-DoqtUBEAIQxAE");
		HIGHSCORELIST_IDS.put("passengers-france", "CgkIm-DoqtUBEAIQxQE");
		HIGHSCORELIST_IDS.put("cargo-france", "CgkIm-DoqtUBEAIQxgE");
		HIGHSCORELIST_IDS.put("manager-france", "CgkIm-DoqtUBEAIQxwE");
		HIGHSCORELIST_IDS.put("findeciecle-france", "CgkIm-DoqtUBEAIQyAE");
		HIGHSCORELIST_IDS.put("turbo-canada", "CgkIm-DoqtUBEAIQyQE");
		HIGHSCORELIST_IDS.put("network-canada", "CgkIm-DoqtUBEAIQygE");
		HIGHSCORELIST_IDS.put("passengers-canada", "CgkIm-DoqtUBEAIQywE");
		HIGHSCORELIST_IDS.put("cargo-canada", "CgkIm-DoqtUBEAIQzAE");
		HIGHSCORELIST_IDS.put("manager-canada", "CgkIm-DoqtUBEAIQzQE");
		HIGHSCORELIST_IDS.put("findeciecle-canada", "CgkIm-DoqtUBEAIQzgE");
		HIGHSCORELIST_IDS.put("turbo-australia", "CgkIm-DoqtUBEAIQzwE");
		HIGHSCORELIST_IDS.put("network-australia", "CgkIm-DoqtUBEAIQ0AE");
		HIGHSCORELIST_IDS.put("passengers-australia", "CgkIm-DoqtUBEAIQ0gE");
		HIGHSCORELIST_IDS.put("cargo-australia", "CgkIm-DoqtUBEAIQ0wE");
		HIGHSCORELIST_IDS.put("manager-australia", "CgkIm-DoqtUBEAIQ0QE");
		HIGHSCORELIST_IDS.put("findeciecle-australia", "CgkIm-DoqtUBEAIQ1AE");
		HIGHSCORELIST_IDS.put("indianpacific-australia", "CgkIm-DoqtUBEAIQ1QE");
		HIGHSCORELIST_IDS.put("turbo-india", "CgkIm-DoqtUBEAIQ1wE");
		HIGHSCORELIST_IDS.put("network-india", "CgkIm-DoqtUBEAIQ2AE");
		HIGHSCORELIST_IDS.put("passengers-india", "CgkIm-DoqtUBEAIQ2QE");
		HIGHSCORELIST_IDS.put("cargo-india", "CgkIm-DoqtUBEAIQ2gE");
		HIGHSCORELIST_IDS.put("manager-india", "CgkIm-DoqtUBEAIQ2wE");
		HIGHSCORELIST_IDS.put("findeciecle-india", "CgkIm-DoqtUBEAIQ3AE");
		HIGHSCORELIST_IDS.put("turbo-italia", "CgkIm-DoqtUBEAIQ3QE");
		HIGHSCORELIST_IDS.put("network-italia", "CgkIm-DoqtUBEAIQ3gE");
		HIGHSCORELIST_IDS.put("passengers-italia", "CgkIm-DoqtUBEAIQ3wE");
		HIGHSCORELIST_IDS.put("cargo-italia", "CgkIm-DoqtUBEAIQ4AE");
		HIGHSCORELIST_IDS.put("manager-italia", "CgkIm-DoqtUBEAIQ4QE");
		HIGHSCORELIST_IDS.put("findeciecle-italia", "CgkIm-DoqtUBEAIQ4gE");
	}
	
	/**
	 * Composes category-region and looks it up. A null part becomes an empty string rather than
	 * the text null, so ("turbo", null) yields turbo-, which has no entry. Only when the composed
	 * key is missing is fallbackId looked up, and it is treated as a key into the same map, not as
	 * a ready id. Example: ("cargo", "austria") gives cargo-austria and its id. ("cargo", "mars")
	 * misses, and with a null fallback HashMap.get(null) finds nothing because no null key is
	 * stored, so null is returned.
	 */
	private String getLeaderboardId(String category, String region, String fallbackId) {
		String id = (category != null ? category : "") + "-" + (region != null ? region : "");
		String ret = HIGHSCORELIST_IDS.get(id);
		if (ret == null) {
			ret = HIGHSCORELIST_IDS.get(fallbackId);
		}
		
		return ret;
	}
	
	/**
	 * Sends only when score is strictly below limit, so score == limit is dropped and negative
	 * scores pass. Both branches log, so the log shows whether a score went out. Example with
	 * SCORE_LIMIT: 19999 is sent, while 20000 is logged and not sent.
	 */
	private void submitHighscore(String leaderboardId, int score, int limit) {
		if (score < limit) {
			Logger.log(LOG_TAG, "submitting highscore for leaderboard " + leaderboardId + ": " + score);
			gameServices.submitScore(leaderboardId, score);
		} else {
			Logger.log(LOG_TAG, "omitting highscore above limit: " + score + ", limit " + limit + ", for leaderboardId " + leaderboardId);
		}
	}

	/**
	 * The services object is stored as given, without a null check. If it is null, any call that
	 * finds an id throws a NullPointerException when it reaches the backend.
	 */
	public LeaderboardManager(IGameServices gameServices) {
		this.gameServices = gameServices;
	}
	
	/**
	 * Callback for one leaderboard row with its rank, player name and score. This class never
	 * invokes it; it only hands it to the backend. When no leaderboard id is found, it is dropped,
	 * so the caller receives no call at all.
	 */
	public static interface OnLeaderboardEntry {
		void onEntry(long rank, String name, long score);
	}
	
	/**
	 * missionId serves as the category and loadGameId as the region of the key, so ("manager",
	 * "scotland") queries manager-scotland. The backend is asked through getTopLeaderboardEntry.
	 * An unknown pair returns without touching the backend or the callback.
	 */
	public void loadLeaderScore(String missionId, String loadGameId, OnLeaderboardEntry onEntry) {
		String leaderboardId = getLeaderboardId(missionId, loadGameId, null);
		if (leaderboardId != null) {
			gameServices.getTopLeaderboardEntry(leaderboardId, onEntry);
		}
	}
	
	/**
	 * Uses the same key rule and null-id early exit as loadLeaderScore, but asks the backend
	 * through getMyLeaderboardEntry instead of getTopLeaderboardEntry.
	 */
	public void loadMyTopScore(String missionId, String loadGameId, OnLeaderboardEntry onEntry) {
		String leaderboardId = getLeaderboardId(missionId, loadGameId, null);
		if (leaderboardId != null) {
			gameServices.getMyLeaderboardEntry(leaderboardId, onEntry);
		}
	}
	
	/**
	 * Logs the score before any lookup, so the message appears even if nothing is sent. The limit
	 * is Integer.MAX_VALUE, so every int except Integer.MAX_VALUE itself passes the strict
	 * less-than test in submitHighscore.
	 */
	public void notifyAllTimeTotalHighScore(int score) {
		Logger.log(LOG_TAG, "new all time total score: " + score);
		
		String leaderboardId = HIGHSCORELIST_IDS.get("total");
		
		// The total key is put in the static block, so this lookup finds an id; the check only
		// matters if that entry is taken out of the table.
		if (leaderboardId != null)
			submitHighscore(leaderboardId, score, Integer.MAX_VALUE);
	}
	
	/**
	 * Takes a complete key rather than parts, for lists like vehicle-collector that have no
	 * category-region pair. An unknown name is ignored with no log entry. Passing total here
	 * applies SCORE_LIMIT, unlike notifyAllTimeTotalHighScore.
	 */
	public void notifyHighscore(String highListName, int score) {
		String leaderboardId = HIGHSCORELIST_IDS.get(highListName);
		if (leaderboardId != null)
			submitHighscore(leaderboardId, score, SCORE_LIMIT);
	}
	/**
	 * Builds the key from missionId and loadGameId as in loadLeaderScore and caps the score at
	 * SCORE_LIMIT. A pair with no entry is ignored without logging, so a misspelled region
	 * silently loses the score.
	 */
	public void notifyHighscore(String missionId, String loadGameId, int score) {
		String leaderboardId = getLeaderboardId(missionId, loadGameId, null);
		if (leaderboardId != null) {
			submitHighscore(leaderboardId, score, SCORE_LIMIT);
		}
	}
}
