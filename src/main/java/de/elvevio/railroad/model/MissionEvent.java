package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Something that happens in a mission when its trigger fires: on a date (DATE, with when) or when
 * the player does something. opt, optStr, target and amount are the type's parameters, e.g. the cash
 * of a CASH event or the step of a TUTORIAL event.
 */
public class MissionEvent implements Serializable {

	public enum Type {HINT, CASH, TUTORIAL, ADD_SCIENCE, REDUCED_SPEED, CREATE_ALL_STATIONS, CREATE_DEFECT_NETWORK,
		BONUS_DELIVERY, BONUS_CONNECT, BONUS_SCIENCE, BONUS_SPECIAL_TRAIN}

	public enum Trigger {START, DATE, BUILT_FIRST_STATION, BUILT_SECOND_STATION, BUILT_GOODSSTATION, BUILT_BRIDGE,
		BUILT_FIRST_JUNCTION, CONNECTED_TWO_STATIONS, CONNECTED_THREE_STATIONS, STARTED_FIRST_PASSENGER_TRAIN,
		STARTED_FIRST_CARGO_TRAIN, STARTED_EXPRESS_TRAIN, BUY_VEHICLE, PRODUCED_CARGO, UNLOAD_CARGO,
		UNLOAD_CARGO_FOR_ANOTHER_DESTINATION, INCREASED_RESEARCH_TO_TWO, UNLOCKED_JUNCTIONS, UNLOCKED_WOOD_BRIDGES,
		VISITED_RAILYARD}

	public static final Type[] BONUS_TYPES = {Type.BONUS_DELIVERY, Type.BONUS_CONNECT, Type.BONUS_SCIENCE, Type.BONUS_SPECIAL_TRAIN};

	private Date when;
	private Type type;
	private Trigger trigger;
	private int opt;
	private String optStr;
	private String target;
	private int amount;

	/**
	 * For reading the mission files.
	 */
	MissionEvent() {
	}

	public MissionEvent(Date when, Type type, Trigger trigger, int opt, String optStr, String target, int amount) {
		this.when = when;
		this.type = type;
		this.trigger = trigger;
		this.opt = opt;
		this.optStr = optStr;
		this.target = target;
		this.amount = amount;
	}

	public Date getWhen() {
		return when;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Trigger getTrigger() {
		return trigger;
	}

	public int getOpt() {
		return opt;
	}

	public void setOpt(int opt) {
		this.opt = opt;
	}

	public String getOptStr() {
		return optStr;
	}

	public void setOptStr(String optStr) {
		this.optStr = optStr;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isBonus() {
		return Arrays.asList(BONUS_TYPES).contains(type);
	}

	@Override
	public String toString() {
		return type + " on " + trigger + (when != null ? " " + when : "") + " (" + opt + ", " + optStr + ", " + target + ", " + amount + ")";
	}
}
