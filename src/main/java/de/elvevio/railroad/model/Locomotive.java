/*
 * Models a locomotive as a Vehicle that carries no load itself but has power, a drive type, fuel
 * and a pulling capacity. copy() goes through the copy constructor, which starts each copy with a
 * full tank. setMaxLoad splits capacity between the locomotive and its pull limit depending on
 * whether it has railcars. getRailcarVehicles parses the comma-separated railcar vehicle string.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Locomotive extends  Vehicle implements Serializable {
	static final long serialVersionUID = -3269136119855587702L;
	private float power;
	private Type type;
	private int poweredAxis;
	private float fuel;
	private int maxPullLoad;
	private int railcars;
	private String railcarVehicle;
	
	public Locomotive(String id) {
		super(id);
	}
	
	public Locomotive(Locomotive l) {
		super(l);
		this.power = l.power;
		this.type = l.type;
		this.poweredAxis = l.poweredAxis;
		// Fuel is not copied; every copy starts at 100, whatever the source had left.
		this.fuel = 100;
		this.maxPullLoad = l.maxPullLoad;
		this.railcars = l.railcars;
		this.railcarVehicle = l.railcarVehicle;
	}

	public Type getType() {
		return type;
	}
	public void setType(Type type) {
		this.type = type;
	}
	public int getPoweredAxis() {
		return poweredAxis;
	}
	public void setPoweredAxis(int poweredAxis) {
		this.poweredAxis = poweredAxis;
	}
	
	public boolean isElectric() {
		return Type.ELECTRIC.equals(type);
	}
	
	@Override
	public String getPrefix() {
		return "loco";
	}

	@Override
	public Vehicle copy() {
		return new Locomotive(this);
	}
	
	public void clearLoad() {
	    // cannot be loaded
    }

	@Override
	public boolean hasLoad() {
		return false;
	}

	public float getPower() {
		return power;
	}
	
	public void setPower(float power) {
		this.power = power;
	}
	
	@Override
	public String toString() {
		return getPrefix() +"_"+getId();
	}
	

	public float getFuel() {
		return fuel;
	}

	public void setFuel(float fuel) {
		this.fuel = fuel;
	}

	public int getMaxPullLoad() {
		return maxPullLoad;
	}

	@Override
	public void setMaxLoad(int maxLoad) {
		// With railcars, the given capacity becomes the vehicle's own load and the pull limit is
		// the inherited weight rounded (weight 41.6 gives 42). Without railcars, the value becomes
		// the pull limit and the vehicle's own capacity is set to 0.
		if (railcars>0) {
			super.setMaxLoad(maxLoad);
			this.maxPullLoad = Math.round(weight);
		}
		else {
			this.maxPullLoad = maxLoad;
			super.setMaxLoad(0);
		}
	}

	public int getRailcars() {
		return railcars;
	}

	public void setRailcars(int tenders) {
		this.railcars = tenders;
	}
	
	public String[] getRailcarVehicles() {
		// Null or empty gives an empty array; otherwise StringUtils.split drops empty tokens, so
		// "a,,b" yields two entries.
		if (railcarVehicle==null || railcarVehicle.length()==0) return new String[0];
		return StringUtils.split(railcarVehicle,",");
	}

	public void setRailcarVehicle(String railcarVehicle) {
		this.railcarVehicle = railcarVehicle;
	}

	public enum Type {
		STEAM, DIESEL, ELECTRIC, BATTERY
	}

}
