/*
 * Passes leaderboard requests to an AccountServerClient: each request method wraps its arguments
 * in a request-queue item and hands it to addQueueItem. Read requests deliver results through the
 * success or failure listener carried by the item, while addScore passes no listener.
 * getCurrentWeekMissionId makes no server call; it maps the current UTC week number onto a fixed
 * list of mission ids.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.payment.AccountServerClient;
import de.elvevio.railroad.requestqueue.GetLeaderScoresQueueItem;
import de.elvevio.railroad.requestqueue.GetLeaderboardQueueItem;
import de.elvevio.railroad.requestqueue.GetMyAndTopScoresQueueItem;
import de.elvevio.railroad.requestqueue.GetMyScoresQueueItem;
import de.elvevio.railroad.requestqueue.ScoreQueueItem;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class LeaderboardService  {

	private final AccountServerClient client;

	/**
	 * Every request from this instance goes through this one client.
	 */
	public LeaderboardService() {
		client = new AccountServerClient();
	}
	
	
	public void getMyScores(String owner, GetMyScoresQueueItem.OnSuccessListener onSuccess,
			GetMyScoresQueueItem.OnFailureListener onFailure) {
		client.addQueueItem(new GetMyScoresQueueItem(owner, onSuccess, onFailure));
	}

	public void getMyAndTopScores(String owner, String category,
							 GetMyAndTopScoresQueueItem.OnSuccessListener onSuccess,
							 GetMyAndTopScoresQueueItem.OnFailureListener onFailure) {
		client.addQueueItem(new GetMyAndTopScoresQueueItem(owner, category, onSuccess, onFailure));
	}

	public void getScores(String category, int top, GetLeaderboardQueueItem.OnSuccessListener onSuccess,
			GetLeaderboardQueueItem.OnFailureListener onFailure) {
		client.addQueueItem(new GetLeaderboardQueueItem(category, top, onSuccess, onFailure));
	}

	public void addScore(String player, String owner, String category, int score, String version, String authToken) {
		client.addQueueItem(new ScoreQueueItem(player, owner, category, score, version, authToken));
	}

	public void getLeaders(GetLeaderScoresQueueItem.OnSuccessListener onSuccess, GetLeaderScoresQueueItem.OnFailureListener onFailure) {
		client.addQueueItem(new GetLeaderScoresQueueItem(onSuccess, onFailure));
	}

	/**
	 * Six entries, with "manager" at indexes 1 and 3, so it comes up for two of every six week
	 * numbers.
	 */
	private static final String[] WEEKLY_MISSION_FOR_TOPLIST = new String[] {"turbo", "manager", "findeciecle", "manager", "passengers", "cargo"};
	public String getCurrentWeekMissionId() {
		// Takes the ISO week (Monday start) in UTC so every client picks the same mission. Example: week 14 gives 14
		// % 6 = 2, "findeciecle".
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setMinimalDaysInFirstWeek(4);
		int week = calendar.get(Calendar.WEEK_OF_YEAR);
		return WEEKLY_MISSION_FOR_TOPLIST[week % WEEKLY_MISSION_FOR_TOPLIST.length];
	}
}
