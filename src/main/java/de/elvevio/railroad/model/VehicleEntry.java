/*
 * Describes one vehicle as read from or written to XML by the Simple XML framework. The id is an
 * attribute of the root element, and every other field is a child element. The annotations sit on
 * the fields, so the serializer reads and writes them directly rather than through the getters and
 * setters. Elements marked required = false may be absent, and their fields then keep the Java
 * initial values: 0, null, or the defaults written here (64 for isoWidth, 100 for both scales).
 * The class holds data only and has no logic beyond plain accessors.
 */
package de.elvevio.railroad.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class VehicleEntry
{
	/**
	 * Stored as an XML attribute on the root element, not as a child element.
	 */
	@Attribute
	private String id;
	/**
	 * description, type, length, power and weight are required, so reading an entry fails when any
	 * of them is missing.
	 */
	@Element
	private String description;
	@Element
	private String type;
	@Element
	protected float length;
	@Element
	private float power;
	@Element
	protected float weight;
	/**
	 * Absent cargo leaves this null.
	 */
	@Element(required = false)
	private String cargo;
    @Element(required = false)
	private int railcars; // number of railcars in a train
    @Element(required = false)
	private String railcarVehicle; // vehicle id of the railcars of a train
    /**
     * startYear is required, while endYear may be absent and then stays 0.
     */
    @Element
	protected int startYear;
    @Element(required = false)
	protected int endYear;
    /**
     * Absent function leaves this null.
     */
    @Element(required = false)
	private String function ;
    /**
     * Both pixel sizes stay 0 when not given.
     */
    @Element(required = false)
    protected int pxwidth;
    @Element(required = false)
    protected int pxheight;
	/**
	 * axis and vmax are required elements.
	 */
	@Element
	protected int axis;
	/**
	 * Absent engineType leaves this null.
	 */
	@Element(required = false)
	private String engineType;
	@Element
	protected float vmax;

	/**
	 * Kept at 64 when the element is absent.
	 */
	@Element(required = false)
	protected int isoWidth = 64;


    /**
     * Both scales keep 100 when absent, the same default the Vehicle class uses.
     */
    @Element(required = false)
    protected int scale2d = 100;

    @Element(required = false)
    protected int scale3d = 100;

	/**
	 * maxLoad, poweredAxis, rating and maintenance all stay 0 when not given.
	 */
	@Element(required = false)
	private int maxLoad = 0;

	@Element(required = false)
	private int poweredAxis = 0;

	@Element(required = false)
	private int rating = 0;

	@Element(required = false)
	private int maintenance = 0;

	/**
	 * The accessors below read and write fields without validation; a setter can therefore store
	 * values an XML document would have rejected, such as a null description.
	 */
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public float getLength()
	{
		return length;
	}

	public void setLength(float length)
	{
		this.length = length;
	}

	public float getVmax()
	{
		return vmax;
	}

	public void setVmax(float vmax)
	{
		this.vmax = vmax;
	}

	public float getWeight()
	{
		return weight;
	}

	public void setWeight(float weight)
	{
		this.weight = weight;
	}

	public int getAxis()
	{
		return axis;
	}

	public void setAxis(int axis)
	{
		this.axis = axis;
	}

	public int getStartYear()
	{
		return startYear;
	}

	public void setStartYear(int startYear)
	{
		this.startYear = startYear;
	}


	/**
	 * @return the maxLoad
	 */
	public int getMaxLoad()
	{
		return maxLoad;
	}


	/**
	 * @param maxLoad the maxLoad to set
	 */
	public void setMaxLoad(int maxLoad)
	{
		this.maxLoad = maxLoad;
	}


	/**
	 * @return the power
	 */
	public float getPower()
	{
		return power;
	}


	/**
	 * @param power the power to set
	 */
	public void setPower(float power)
	{
		this.power = power;
	}


	/**
	 * @return the poweredAxis
	 */
	public int getPoweredAxis()
	{
		return poweredAxis;
	}


	/**
	 * @param poweredAxis the poweredAxis to set
	 */
	public void setPoweredAxis(int poweredAxis)
	{
		this.poweredAxis = poweredAxis;
	}


	/**
	 * @return the rating
	 */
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


	/**
	 * @return the cargo
	 */
	public String getCargo()
	{
		return cargo;
	}


	/**
	 * @param cargo the cargo to set
	 */
	public void setCargo(String cargo)
	{
		this.cargo = cargo;
	}


	/**
	 * @return the engineType
	 */
	public String getEngineType()
	{
		return engineType;
	}


	/**
	 * @param engineType the engineType to set
	 */
	public void setEngineType(String engineType)
	{
		this.engineType = engineType;
	}


	/**
	 * @return the maintenance
	 */
	public int getMaintenance()
	{
		return maintenance;
	}


	/**
	 * @param maintenance the maintenance to set
	 */
	public void setMaintenance(int maintenance)
	{
		this.maintenance = maintenance;
	}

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

	public int getRailcars() {
		return railcars;
	}

	public void setRailcars(int railcars) {
		this.railcars = railcars;
	}

	public String getRailcarVehicle() {
		return railcarVehicle;
	}

	public void setRailcarVehicle(String railcarVehicle) {
		this.railcarVehicle = railcarVehicle;
	}

    public int getPxheight() {
        return pxheight;
    }

    public void setPxheight(int pxheight) {
        this.pxheight = pxheight;
    }

    public int getPxwidth() {
        return pxwidth;
    }

    public void setPxwidth(int pxwidth) {
        this.pxwidth = pxwidth;
    }

    public int getScale2d() {
        return scale2d;
    }

    public void setScale2d(int scale2d) {
        this.scale2d = scale2d;
    }


	/**
	 * Returns 64 unless the XML or setIsoWidth supplied another value.
	 */
	public int getIsoWidth() {
		return isoWidth;
	}

	public void setIsoWidth(int isoWidth) {
		this.isoWidth = isoWidth;
	}

   	public int getScale3d() {
        return scale3d;
    }

    public void setScale3d(int scale3d) {
        this.scale3d = scale3d;
    }
}
