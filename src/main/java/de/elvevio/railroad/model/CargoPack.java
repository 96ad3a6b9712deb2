/*
 * A mergeable lot of one cargo type bound for one destination, with amount, per-unit value, origin
 * and a countdown of days. Packs that pass canJoin are merged by join, which averages the per-unit
 * value weighted by amount; calcValue and calcWeight derive totals from the amount.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class CargoPack implements Serializable {
	/**
	 * Starting value of remainingDays for every new pack, copies included.
	 */
	static final int DEFAULT_MAX_AGE_DAYS=30;
	static final long serialVersionUID = -6343998156414711054L;

	private final Cargo.Type type;
	private int amount;
	private float valuePerUnit;
	private String destination;
	private int remainingDays;
	private String source;
	
	public CargoPack(Cargo.Type type, int amount, float valuePerUnit, String source, String destination) {
		super();
		this.amount = amount;
		this.valuePerUnit = valuePerUnit;
		this.source = source;
		this.destination = destination;
		this.type = type;
		remainingDays = DEFAULT_MAX_AGE_DAYS;
	}

	public Cargo.Type getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}


	public float getValuePerUnit() {
		return valuePerUnit;
	}

	public void setValuePerUnit(float valuePerUnit) {
		this.valuePerUnit = valuePerUnit;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	/**
	 * Counts the days down by one, clamped so the count never goes below zero.
	 */
	public void reduceRemainingDays() {
		remainingDays--;
		if (remainingDays<0)remainingDays=0;
	}

	public int getRemainingDays() {
		return remainingDays;
	}

	public void setRemainingDays(int remainingDays) {
		this.remainingDays = remainingDays;
	}

	@Override
	public String toString() {
		return type+"x"+amount;
	}
	
	/**
	 * Matches on type and destination only, so source and value may differ; a null destination on
	 * this pack throws NullPointerException.
	 */
	public boolean canJoin(CargoPack other) {
		return other.type.equals(this.type) && this.destination.equals(other.destination);		
	}

	/**
	 * Weighted average: 10 units at 2.0 joined with 30 units at 4.0 gives (20+120)/40 = 3.5 per
	 * unit over 40 units. The other pack is left unchanged, and canJoin is not checked here; two
	 * empty packs divide 0 by 0 and give NaN.
	 */
	public void join(CargoPack other) {
		float newValuePerUnit = ((amount*valuePerUnit)+(other.amount*other.valuePerUnit))/(amount+other.amount);
		valuePerUnit = newValuePerUnit;
		amount+=other.amount;
	}

	/**
	 * Adding 0.5 before rounding pushes the total upward: 2 units at 1.2 give round(2.4 + 0.5) =
	 * 3.
	 */
	public int calcValue() {
		return Math.round(valuePerUnit * amount + 0.5f);
	}

	/**
	 * The copy resets remainingDays to the default instead of keeping this pack's count.
	 */
	public CargoPack copy() {
		return new CargoPack(type, amount, valuePerUnit, source, destination);
	}

	public float calcWeight() {
		return amount * Cargo.LOAD_WEIGHT_PER_UNIT;
	}

	public void addAmount(int amount) {
		this.amount += amount;
	}

	/**
	 * Returns an empty string instead of null when no source was given.
	 */
	public String getSource() {
		if (source == null)return "";
		return source;
	}

	
}
