/*
 * Adds cargo handling to Vehicle: a list of permitted cargo types, loading of priced cargo
 * entries, and totals of cargo amount and value over the load list.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Wagon extends Vehicle implements Serializable
{
	static final long serialVersionUID = -3269136119855583456L;
	private List<Cargo.Type> allowedCargoTypes;

	// TODO ladeklasse

	public Wagon(String id) {
		super(id);
		this.allowedCargoTypes = new ArrayList<Cargo.Type>();
	}
	public Wagon(Wagon w) {
		super(w);
		// The copy gets its own list of permitted types, so changing it leaves the source
		// untouched; the load is not copied.
		this.allowedCargoTypes = new ArrayList<Cargo.Type>();
		allowedCargoTypes.addAll(w.getAllowedCargoTypes());
		
	}
	/**
	 * @return the allowedCargoTypes
	 */
	public List<Cargo.Type> getAllowedCargoTypes()
	{
		return allowedCargoTypes;
	}


	/**
	 * @param allowedCargoTypes the allowedCargoTypes to set
	 */
	public void setAllowedCargoTypes(List<Cargo.Type> allowedCargoTypes)
	{
		this.allowedCargoTypes = allowedCargoTypes;
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.model.Vehicle#getPrefix()
	 */
	@Override
	public String getPrefix()
	{
		return "wagon";
	}


	/* (non-Javadoc)
	 * @see de.elvevio.railroad.model.Vehicle#copy()
	 */
	@Override
	public Vehicle copy()
	{
		return new Wagon(this);
	}


	@Override
	public String toString()
	{
		// StringUtils.join without a separator concatenates each load entry's text directly after
		// the id.
		return getPrefix()+"_"+getId()+StringUtils.join(load);
	}

    public int addLoad(Cargo.Type cargoType, int amount, String destination, String origin, float unitPrice) {

        // Caps the amount at free space and, unlike loadPassengers, still adds an entry when the
        // result is 0. Type compatibility is left to canLoadCargoType.
        if(calcSpace()<amount) amount = calcSpace();

        // Value is rounded from unit price times amount: 2.5 times 3 gives 7.5, which rounds to 8.
        CargoLoad cl = new CargoLoad(cargoType, amount, destination, origin, Math.round(unitPrice*amount));
        load.add(cl);
        return amount;
	}

	public boolean canLoadCargoType(Cargo.Type cargoType) {

		// A null or empty list means any cargo type is accepted.
		return (this.allowedCargoTypes==null || this.allowedCargoTypes.isEmpty() || this.allowedCargoTypes.contains(cargoType));
	}

    public int calcCargoAmount(Cargo.Type type) {
        int r = 0;
        for (Load l:load) {
            if(l instanceof  CargoLoad) {
                CargoLoad cl = (CargoLoad) l;
                // A null type sums every cargo entry; passenger entries are always skipped.
                if(type == null || type.equals(cl.getType()))
                    r+=cl.amount;
            }
        }
        return r;
    }

    public int calcCargoValue() {
        // Sums the value of cargo entries only, ignoring passenger loads.
        int r = 0;
        for (Load l:load) {
            if(l instanceof  CargoLoad) {
                CargoLoad cl = (CargoLoad) l;
                r+=cl.getValue();
            }
        }
        return r;
    }
}
