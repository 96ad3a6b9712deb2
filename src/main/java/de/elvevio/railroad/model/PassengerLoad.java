/*
 * Represents a load of passengers bound for one destination, tagged with a commuter, tourist or
 * generic type.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class PassengerLoad extends Load implements Serializable {
	static final long serialVersionUID = -5082443693999041354L;
	Type type = Type.GENERIC;
	public enum Type {COMMUTER,TOURIST,GENERIC};
	
	protected PassengerLoad(int amount, String destination, int ticketPrice) {
		super(amount, destination, ticketPrice);
	}
	
	public void setType(Type type) {
		this.type = type;
	}
	
	public Type getType() {
		return type;
	}
	
	/**
	 * The price per head is the inherited value divided by amount with integer truncation, so 105
	 * over 10 gives 10. The pack type is always GENERIC, whatever type this load has.
	 */
	public PassengerPack asPack() {
		return new PassengerPack(Passenger.Type.GENERIC, amount, destination, value/amount);
	}
	
	@Override
	public String toString() {
		return type + "x" + amount + "\u2192" + getDestination();
	}
}
