/*
 * Models a settlement whose population grows over time, scaled by a happiness level. The floating
 * population feeds a size factor, which raises the importance inherited from Landmark and is
 * clamped into a size index. Suburb names are kept per rail direction and copied from a
 * LandmarkDescriptor. Ordering is by id.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class Village extends Landmark implements Serializable,Comparable<Village>
{
	static final long serialVersionUID = -4693886902729299751L;
	private int basePopulation;
	/**
	 * Kept as a float so small daily growth accumulates; getCurrentPopulation rounds it.
	 */
	private float currentPopulation;
	private List<String> cargo;
	/**
	 * addHappiness caps this at 10 and reduceHappiness floors it at 0, but setHappiness and
	 * negative addHappiness arguments are not clamped.
	 */
	private int happiness=0; // 0..10
	private HashMap<Rail.Direction,String> suburbNames = new HashMap<Rail.Direction, String>();


	public Village(String id, int x, int y)
	{
		super(id, x, y);
		
	}
	

	public int getBasePopulation()
	{
		return basePopulation;
	}
	/**
	 * Also resets the current population, discarding any growth so far.
	 */
	public void setBasePopulation(int basePopulation)
	{
		this.basePopulation = basePopulation;
		this.currentPopulation = basePopulation;
	}
	
	public int getCurrentPopulation()
	{
		return Math.round(currentPopulation);
	}
	
	public void act(float daysPassed, float growth)
	{
		// Growth compounds on the current value: 1000 people, 1 day, growth 0.001 and happiness 5
		// give 1000 + 0.001*1000*1.5 = 1001.5.
		currentPopulation = currentPopulation+daysPassed*growth*currentPopulation*(1+0.1f*happiness);
    }

	public void setCargo(List<String> cargo)
	{
		this.cargo=cargo;
	}


	public List<String> getCargo()
	{
		return cargo;
	}


	/**
	 * Ranges 0 to 3: for example, 75,000 people give 2, and 0 people give 0.
	 */
	public int calcSizeFactor() {
		int size = 0;
		if (getCurrentPopulation()>=1) size++;
    	if (getCurrentPopulation()>=50000) size++;
    	if (getCurrentPopulation()>=100000) size++;
    	
    	return size;
	}

	public float getGrowthPerYear(float growthPerDay) {
		// Uses 0.5 per happiness point, unlike the 0.1 in act: 0.001 per day at happiness 2 gives
		// 0.001*365*2 = 0.73.
		float growth = growthPerDay*365*(1f+0.5f*happiness);
    	return growth;
	}


	public int getHappiness() {
		return happiness;
	}


	public void setHappiness(int happiness) {
		this.happiness = happiness;
	}

	public int calcSizeIndex() {
        int size = calcSizeFactor();

        // Raises a zero size factor to 1 so the index stays within 1 to 3.
        if (size < 1) size = 1;
        if (size > 3) size = 3;

        return size;
	}

	/**
	 * 
	 * @return "low", "average" or "high"
	 */
	public String getHappinessString() {
		// 0 to 2 is low, 3 to 6 is average, and 7 or more is high.
		if(happiness<3) return "low";
		else if(happiness<7) return "average";
		else return "high";
	}

    @Override
    public int calcImportance() {
        return super.calcImportance()+calcSizeFactor();
    }

    public void reducePopulation(int value) {
        this.currentPopulation -= value;

    }

    public HashMap<Rail.Direction, String> getSuburbNames() {
        return suburbNames;
    }

    public void copySuburbNames(LandmarkDescriptor ld) {
        // Only non-null names are stored, so directions the descriptor leaves null keep any
        // earlier entry.
        if(ld.getSuburbN()!=null) this.suburbNames.put(Rail.Direction.N,ld.getSuburbN());
        if(ld.getSuburbS()!=null) this.suburbNames.put(Rail.Direction.S,ld.getSuburbS());
        if(ld.getSuburbNW()!=null) this.suburbNames.put(Rail.Direction.NW,ld.getSuburbNW());
        if(ld.getSuburbSW()!=null) this.suburbNames.put(Rail.Direction.SW,ld.getSuburbSW());
        if(ld.getSuburbNE()!=null) this.suburbNames.put(Rail.Direction.NE,ld.getSuburbNE());
        if(ld.getSuburbSE()!=null) this.suburbNames.put(Rail.Direction.SE,ld.getSuburbSE());
    }

    public void reduceHappiness() {
        happiness--;
        if(happiness<0) happiness = 0;
    }

    public int addHappiness(int h) {
        this.happiness+=h;
        if(this.happiness>10)
            this.happiness = 10;
        return this.happiness;
    }

    @Override
    public int compareTo(Village a) {
        return this.getId().compareTo(a.getId());
    }

    public static int calcPopulationForSuburb(int size) {
        // For example, size 2 gives 250,000.
        return 150000+50000*size;
    }
}
