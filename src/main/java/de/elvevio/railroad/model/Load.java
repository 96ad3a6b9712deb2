package de.elvevio.railroad.model;

import java.io.Serializable;

/**
 * What a vehicle carries: an amount of passengers or cargo bound for a destination, worth value in
 * all.
 */
public abstract class Load implements Serializable {

	protected int amount;

	protected String destination;

	protected int value;

	public Load(int amount, String destination, int value) {
		this.amount = amount;
		this.destination = destination;
		this.value = value;
	}

	public int getAmount() {
		return amount;
	}

	public String getDestination() {
		return destination;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public boolean hasDestination(String destination) {
		return this.destination != null && this.destination.equals(destination);
	}
}
