/*
 * Represents a group of hexagon coordinates with two flags, one for multiple trains and one for
 * electric trains. The constructor copies the given coordinates into the segment's own list, after
 * which addPart, clear and the list returned by getParts change it in place. Equality and hashing
 * treat the coordinates as a set, ignoring order, duplicates and both flags.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class NetworkSegment implements Serializable {
    static final long serialVersionUID = -5100755485842022229L;
    private List<HexagonCoord> parts = new ArrayList<HexagonCoord>();
    private boolean allowsMultipleTrains=false;
    private boolean allowsElectricTrains=false;
    
    public NetworkSegment(Collection<HexagonCoord> source, boolean allowsMultipleTrains, boolean allowsElectricTrains) {
        parts.addAll(source);
        this.allowsMultipleTrains = allowsMultipleTrains;
        this.allowsElectricTrains = allowsElectricTrains;
    }
    public boolean isAllowsMultipleTrains() {
        return allowsMultipleTrains;
    }
    
    public void setAllowsMultipleTrains(boolean allowsMultipleTrains) {
        this.allowsMultipleTrains = allowsMultipleTrains;
    }
    
    public void clear() {
        parts.clear();
    }
    public void addPart(HexagonCoord coord) {
        parts.add(coord);
    }
    public boolean contains(HexagonCoord h) {
        return parts.contains(h);
    }
    public String dump() {
        String r="";
        for (HexagonCoord p: parts) {
            r+="("+p.toString()+")";
        }
        return r;
    }
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkSegment other = (NetworkSegment) o;
        // Mutual containsAll makes [a,b] equal to [b,a,a]; each contains check scans the list
        // linearly.
        return parts.containsAll(other.parts) && other.parts.containsAll(parts);
    }
    public int hashCode() {
        // Hashes the set of coordinates so the result agrees with the set-based equals.
        return parts != null ? new HashSet<HexagonCoord>(parts).hashCode() : 0;
    }
    public List<HexagonCoord> getParts() {
        return parts;
    }
}
