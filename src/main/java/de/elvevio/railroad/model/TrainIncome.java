/*
 * Pairs a train identifier with an income amount in public, mutable fields.
 */
package de.elvevio.railroad.model;

public class TrainIncome {
	
	public String train;
	public int income;
	
	public TrainIncome(String train, int income) {
		this.train = train;
		this.income = income;
	}
}
