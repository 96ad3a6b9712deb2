/*
 * Records one route being explored over hexagon coordinates toward a fixed destination. path holds
 * the visited coordinates in order, starting with the start coordinate, and solutions collects
 * routes that reached the destination. The copy constructor lets a route branch, travelTo extends
 * it, and hasBeenAt lets a search skip coordinates already on the route. joinTraveller merges
 * found routes from other travellers, and getBestSolution then picks the shortest.
 */
package de.elvevio.railroad.model;

import java.util.ArrayList;
import java.util.List;

public class Traveller
{
	private List<HexagonCoord> path;
	private HexagonCoord destination;
    private boolean needsElectric;
	private List<List<HexagonCoord>> solutions = new ArrayList<>();

    /**
     * create traveller searching paths from coord to destination
     */
	public Traveller(HexagonCoord coord, HexagonCoord destination, boolean needsElectric)
	{
        this.needsElectric = needsElectric;
        path = new ArrayList<HexagonCoord>();
		path.add(coord);
		this.destination = destination;
	}
	
	/**
	 * Gives the copy its own path list with the same coordinates, so later travelTo calls leave
	 * the original alone; solutions starts empty rather than being copied.
	 */
	public Traveller(Traveller traveller)
	{
		path = new ArrayList<HexagonCoord>();
		path.addAll(traveller.getPath());
		destination = traveller.destination;
        needsElectric = traveller.needsElectric();
	}
	
	/**
	 * @return true if reached destination
	 */
	public boolean travelTo(HexagonCoord coord)
	{
		path.add(coord);
		// The path list object itself, not a snapshot, is stored as the solution.
		if (destination.equals(coord))
			solutions.add(path);
		return destination.equals(coord);

	}
	
	public List<HexagonCoord> getPath()
	{
		return path;
	}
	
	public HexagonCoord getPosition()
	{
		return path.get(path.size()-1);
	}
	
	public boolean hasBeenAt(HexagonCoord coord)
	{
		return path.contains(coord);					
	}
	
	public boolean reachedDestination()
	{
		return getPosition().equals(destination);
	}
	
	@Override
	public String toString() {
		String s = "";
		for (HexagonCoord e : path)
			s+=e.toString()+"  ";
		return s;
	}


	public List<List<HexagonCoord>> getSolutions() {
		return solutions;
	}
	
	/**
	 * Returns the shortest recorded solution, keeping the earlier one when lengths tie, or null
	 * when there is none.
	 */
	public List<HexagonCoord> getBestSolution() {
		List<HexagonCoord> result = null;
		for(List<HexagonCoord> hc:solutions) {
			if(result == null || result.size()>hc.size()) result = hc;
		}
		return result;
	}

	public Traveller joinTraveller(Traveller traveller) {
		
		if(traveller!=null)
		{
			// Lists compare element by element, so an equal route already present is not added
			// twice; a null argument leaves solutions unchanged, and this is returned for
			// chaining.
			for(List<HexagonCoord> l:traveller.solutions) {
				if(!this.solutions.contains(l))
					this.solutions.add(l);
			}
		}
		
		return this;
	}

    public boolean needsElectric() {
        return needsElectric;
    }
}
