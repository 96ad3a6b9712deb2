/*
 * A time-limited challenge for one mission and landscape with a target score and a reward,
 * identified by a random UUID made at construction; markSolved sets a flag that nothing clears.
 * validity is an absolute time in milliseconds since the epoch, compared against the current
 * clock.
 */
package de.elvevio.railroad.model;

import java.util.Date;
import java.util.UUID;

public class Special {


	private long validity;
	private String mission;
	private String landscape;
	private int score;
	private UUID uuid;
	private int reward;
	private boolean solved;
	@Deprecated
	private Date timeout;

	public Special(String mission, String landscape, int score, long validity, int reward) {
		super();
		this.mission = mission;
		this.landscape = landscape;
		this.score = score;
		this.validity = validity;
		this.reward = reward;
		this.uuid = UUID.randomUUID();
		this.solved = false;
	}

	public long getValidity() {
		return validity;
	}

	public String getLandscape() {
		return landscape;
	}

	public String getMission() {
		return mission;
	}

	public int getScore() {
		return score;
	}

	public UUID getUuid() {
		return uuid;
	}

	public int getReward() {
		return reward;
	}

	public void markSolved() {
		this.solved = true;
	}

	public boolean isSolved() {
		return this.solved;
	}

	/**
	 * True only while the current time is strictly before validity.
	 */
	public boolean isValid() {
		return new Date().before(new Date(validity));
	}

}
