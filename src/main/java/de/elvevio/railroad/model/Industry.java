/*
 * Industry landmark with a look, a size and a profit rate per share and delivered unit, ordered by
 * id. The profit rate uses an explicit value when one is set, otherwise a default chosen by look.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

public class Industry extends Landmark implements Serializable, Comparable<Industry> {
	static final long serialVersionUID = 5544655817153254190L;

	private String look;
	private int size;

	private float profitPerShareAndDeliveredUnit=0f;

	public Industry(String id, int x, int y) {
	   	super(id,x,y);
	}

	@Override
	public int compareTo(Industry o) {
		return getId().compareTo(o.getId());
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getLook() {
		return look;
	}

	public void setLook(String look) {
		this.look = look;
	}

	/**
	 * A stored 0 means unset: steel then gives 1.5, oil 2.5, farm 0.5, mine 1.1 and any other look
	 * 0.1; a null look throws NullPointerException in the switch.
	 */
	public float getProfitPerShareAndDeliveredUnit() {
		if (profitPerShareAndDeliveredUnit != 0f) return profitPerShareAndDeliveredUnit;

		switch (look) {
			case "steel":return 1.5f;
			case "oil": return 2.5f;
			case "farm":return 0.5f;
			case "mine":return 1.1f;
		}
		return 0.1f;
	}

	public void setProfitPerShareAndDeliveredUnit(float profitPerShareAndDeliveredUnit) {
		this.profitPerShareAndDeliveredUnit = profitPerShareAndDeliveredUnit;
	}
}
