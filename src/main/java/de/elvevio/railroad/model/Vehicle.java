/*
 * Holds the shared state of a vehicle: length, weight, axle count, top speed, service years,
 * rating, maintenance cost, condition and a list of Load entries. Free capacity is maxLoad minus
 * the summed load amounts, and loadPassengers uses that space to cap and price the passengers it
 * adds. Subclasses supply copy and getPrefix, and the copy constructor gives them an unloaded
 * duplicate. Equality and hashing depend on the id and the current load as well as
 * PurchasableItem.equals, so both change as load is added or cleared.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

abstract public class Vehicle extends PurchasableItem implements Serializable
{
    public static final float VEHICLE_HEIGHT = 3;

    /**
     * Multiplier on the passenger fare when loadPassengers is called with express set.
     */
    private static final float EXPRESS_TICKET_PRICE_FACTOR = 1.2f;

    static final long serialVersionUID = 1461914384560875738L;

	protected float length;

	protected float vmax;
    protected int scale2d = 100;
    protected int scale3d = 100;
    /**
     * Zero means unset; getIsoLength then falls back to length.
     */
    protected float isoLength;

	protected float weight;

	protected int axis;

	protected int startYear;

    protected int endYear;

	/**
	 * Wagon implements this by calling its copy constructor, so its copies come back with no load.
	 */
	public abstract Vehicle copy();
	
	public abstract String getPrefix();

	/**
	 * Subclasses append to this list directly, for example Wagon.addLoad.
	 */
	protected List<Load> load = new ArrayList<Load>();

	private int maxLoad = 0;

	/**
	 * A new vehicle or a copy starts at 100.
	 */
	private int condition = 100;

	private String description;

	private int rating;

	private int maintenancePerDistance;

    private String function;

	public Vehicle(String id)
	{
		super(id);
	}

	/**
	 * clone vehicle but without load
	 * @param vehicle
	 */
	public Vehicle(Vehicle vehicle)
	{
		// The new instance has an empty load list from its field initializer, and its condition is
		// reset to 100. isoLength is read through getIsoLength, so a source with isoLength 0 gives
		// the copy its length as an explicit isoLength.
		super(vehicle.getId());
		length = vehicle.length;
		vmax = vehicle.vmax;
		weight = vehicle.weight;
		axis = vehicle.axis;
		startYear = vehicle.startYear;
        scale2d = vehicle.scale2d;
        scale3d = vehicle.scale3d;
        isoLength = vehicle.getIsoLength();
        endYear = vehicle.endYear;
		maxLoad = vehicle.maxLoad;
		condition = 100;
		description = vehicle.description;
		rating = vehicle.rating;
		maintenancePerDistance = vehicle.maintenancePerDistance;
        function = vehicle.function;

	}
	
	public void setMaxLoad(int maxLoad)
	{
		this.maxLoad = maxLoad;
	}

	public int getMaxLoad()
	{
		return maxLoad;
	}

	/**
	 * Get the vehicle length.
	 * @return the length
	 */
	public float getLength()
	{
		return length;
	}

	/**
	 * @param length
	 *            the length to set
	 */
	public void setLength(float length)
	{
		this.length = length;
	}

	/**
	 * @return the vmax
	 */
	public float getVmax()
	{
		return vmax;
	}

	/**
	 * @param vmax
	 *            the vmax to set
	 */
	public void setVmax(float vmax)
	{
		this.vmax = vmax;
	}

	/**
	 * @return the weight
	 */
	public float getWeight()
	{
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	/**
	 * @return the axis
	 */
	public int getAxis()
	{
		return axis;
	}

	/**
	 * @param axis
	 *            the axis to set
	 */
	public void setAxis(int axis)
	{
		this.axis = axis;
	}

	/**
	 * @return the startYear
	 */
	public int getStartYear()
	{
		return startYear;
	}

	/**
	 * @param startYear
	 *            the startYear to set
	 */
	public void setStartYear(int startYear)
	{
		this.startYear = startYear;
	}

	public void clearLoad()
	{
		load.clear();
	}

	public boolean hasLoad()
	{
		return !load.isEmpty();
	}

	public int getMaintenancePerDistance()
	{
		return maintenancePerDistance;
	}

	public void setMaintenancePerDistance(int maintenancePerDistance)
	{
		this.maintenancePerDistance = maintenancePerDistance;
	}


	public int calcTotalLoad()
	{
		// Adds up amounts of every load entry regardless of kind, so passengers and cargo count
		// alike.
		int r = 0;
		for (Load l:load)
			r += l.getAmount();
		return r;
	}

	/**
	 * returns the available load capacity 
	 * //TODO respect unit types (e.g. passenger/goods) ?
	 */
	public int calcSpace()
	{
		// Goes negative when the summed load exceeds maxLoad, for example after setMaxLoad lowers
		// the capacity below what is on board.
		return maxLoad-calcTotalLoad();
	}

	/**
	 * @param destination
	 *            the station to look for
	 * @return true if any load is destined for the given station
	 */
	public boolean hasLoadForStation(String destination)
	{
		// destination must be non-null; entries whose destination is null never match.
		for(Load l:load) {
			if(destination.equals(l.getDestination()))
				return true;
		}
		return false;
	}

	public int getCondition()
	{
		return condition;
	}

	public void setCondition(int condition)
	{
		this.condition = condition;
	}


	public String getDescription()
	{
		return description;
	}


	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	public float calcTotalLoadWeight()
	{
		// Every unit counts as weight 1, so this equals calcTotalLoad as a float.
		float r = 0;
		for (int i=0; i<load.size(); i++)
			r+=load.get(i).getAmount()*1f;
		return r;
	}


	public int getRating()
	{
		return rating;
	}


	/**
	 * @param rating the rating to set
	 */
	public void setRating(int rating)
	{
		this.rating = rating;
	}

	public List<Load> getLoad()
	{
		return load;
	}

	public boolean isEmpty()
	{
		return load.isEmpty();
	}

	/**
	 * @return the endYear
	 */
	public int getEndYear()
	{
		return endYear;
	}

	/**
	 * @param endYear the endYear to set
	 */
	public void setEndYear(int endYear)
	{
		this.endYear = endYear;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

    public int loadPassengers(int amount, String destination, int ratePerKm, boolean express) {

        // Caps the request at the free space; for example, asking for 30 with 20 free loads 20.
        if(calcSpace()<amount) amount = calcSpace();

        // When nothing fits, no load entry is created and 0 is returned.
        if(amount==0) return 0;

        // The fare is the total for the group: rate 10, amount 5 and express give round(10*5*1.2)
        // = 60; without express it is 50.
        PassengerLoad pl = new PassengerLoad(amount,	destination, Math.round(ratePerKm*amount*(express?EXPRESS_TICKET_PRICE_FACTOR:1)));
        load.add(pl);
        return amount;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// Requires the same runtime class, PurchasableItem equality, the same id and an equal load
		// list, in that order.
		if(!super.equals(o)) return false;

		Vehicle vehicle = (Vehicle) o;

		if(!vehicle.getId().equals(getId())) return false;

		return load.equals(vehicle.load);
	}

	@Override
	public int hashCode() {

		// Built from the same id and load list as equals, so the hash changes whenever load
		// changes.
		int result = getId().hashCode();
		result = 31 * result + load.hashCode();
		return result;
	}

	public int getScale2d() {
		return scale2d;
	}

	public void setScale2d(int scale2d) {
		this.scale2d = scale2d;
	}

	public int getScale3d() {
		return scale3d;
	}

	public void setScale3d(int scale3d) {
		this.scale3d = scale3d;
	}

    public float getIsoLength() {
        // For example, length 12 and isoLength 0 return 12.
        return isoLength==0?length:isoLength;
    }

    public void setIsoLength(float isoLength) {
        this.isoLength = isoLength;
    }
}
