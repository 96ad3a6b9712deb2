/*
 * Carries the outcome of one mission run as public fields. Success, score and the delivery counts
 * come from the constructor, while the level-up, highscore and diamond fields start at false or 0
 * for callers to assign afterwards. Only failureReason is final; every other field stays writable.
 */
package de.elvevio.railroad.model;

public class MissionResult {
	public boolean levelUp;
	public boolean newMissionHighscore;
	public int wonDiamonds;
	public boolean success;
	public String missionId;
	public String landscapeId;
	public int score;
	public int deliveredGoods;
	public int transportedPassengers;
	public int deliveredGifts;
	public int deliveredToys;
	public int deliveredCheese;
	public int simultaneousTrains;
	public int bridges;
	public int production;
	public boolean researchedAllSciences;
	/**
	 * The only field fixed at construction; it holds whatever string the caller passes.
	 */
	public final String failureReason;
	public int wonDiamondsForSpecial;

	public MissionResult(boolean success, String missionId, String landscapeId, int score, int deliveredGoods, int transportedPassengers, int deliveredGifts, int deliveredToys, int deliveredCheese, int simultaneousTrains, int bridges, int production, boolean researchedAllSciences, final String failureReason) {
		super();
		this.success = success;
		this.missionId = missionId;
		this.landscapeId = landscapeId;
		this.score = score;
		this.deliveredGoods = deliveredGoods;
		this.transportedPassengers = transportedPassengers;
		this.deliveredGifts = deliveredGifts;
        this.deliveredToys = deliveredToys;
        this.deliveredCheese = deliveredCheese;
		this.simultaneousTrains = simultaneousTrains;
		this.bridges = bridges;
		this.production = production;
		this.researchedAllSciences = researchedAllSciences;
		this.failureReason = failureReason;
	}
}
