/*
 * Vehicle subtype with the prefix "coach", copied through its copy constructor, plus a helper that
 * scales a happiness factor by amount.
 */
package de.elvevio.railroad.model;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Coach extends Vehicle {
	
	static final long serialVersionUID = -3269136115655587702L;

	public Coach(String id) {
		super(id);
	}
	public Coach(Coach other) {
		super(other);
	}
	@Override
	public String getPrefix() {
		return "coach";
	}
	@Override
	public Coach copy() {
		return new Coach(this);
	}
	@Override
	public String toString() {
		return getPrefix()+"_" + getId() +StringUtils.join(new List[]{load});
	}

	/**
	 * Doubles at 5 and again at 9: an amount of 4 gives 1, 5 to 8 give 2, and 9 or more give 4.
	 */
	public static int happinessFactor(int amount) {
		int factor=1;
		if (amount >= 5)factor*=2;
		if (amount >= 9)factor*=2;
		return factor;
	}
	
	
}
