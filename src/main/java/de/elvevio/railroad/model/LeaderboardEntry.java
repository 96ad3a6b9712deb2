package de.elvevio.railroad.model;

/**
 * A row of a leaderboard as the account server sends it; avatar is the logo's number as a decimal
 * string, leaderboard the board's id.
 */
public class LeaderboardEntry {

	private int pos;
	private String nickname;
	private long score;
	private String avatar;
	private String leaderboard;

	public int getPos() {
		return pos;
	}

	public String getNickname() {
		return nickname;
	}

	public long getScore() {
		return score;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getLeaderboard() {
		return leaderboard;
	}
}
