/*
 * A Load that carries one cargo type from a named source and can be turned into a CargoPack.
 */
package de.elvevio.railroad.model;

public class CargoLoad extends Load {
	protected Cargo.Type type;
	private final String source;

	protected CargoLoad(Cargo.Type type, int amount, String source, String destination, int value) {
		super(amount, destination, value);
		this.type = type;
		this.source = source;
	}

	public Cargo.Type getType() {
		return type;
	}

	/**
	 * Divides the load's total value by its amount to get the per-unit value that the pack
	 * constructor expects.
	 */
	public CargoPack asPack() {
		return new CargoPack(type, amount, value/amount, source,getDestination());
	}
	
	@Override
	public String toString() {
		return type+"x"+amount+"\u2192"+getDestination();
	}

}
