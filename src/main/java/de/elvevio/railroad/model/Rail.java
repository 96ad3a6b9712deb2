/*
 * Static helpers for a hex grid with six directions: opposites, drawing angles, turn angles, a
 * bitmask of a direction set, and neighbor coordinates. Columns are offset alternately, so
 * getDirection and distY choose results by whether the column is even or odd.
 */
package de.elvevio.railroad.model;

import java.io.Serializable;
import java.util.Set;

public class Rail implements Serializable {
	public enum Direction {
		N, NE, SE, S, SW, NW;
	}
	
	public static Direction opposite(Direction dir) {
		switch(dir) {
		case N: return Direction.S;
		case S: return Direction.N;
		case NW: return Direction.SE;
		case NE: return Direction.SW;
		case SW: return Direction.NE;
		case SE: return Direction.NW;
		}
		return null;
	}
	
	/**
	 * Steps of 60 degrees in the order N, NW, SW, S, SE, NE; N falls through to 0.
	 */
	public static float angle(Direction direction) {
		switch(direction) {
		case NW: 
			return 60;
		case SW: 
			return 120;		
		case S: 
			return 180;		
		case SE: 
			return 240;		
		case NE: 
			return 300;		
		}
		return 0;
	}

	/**
	 * Only the two directions adjacent to from give a turn, +60 one way and -60 the other;
	 * straight, reverse or wider turns give 0. E.g. from N to NW is 60, to NE -60.
	 */
	public static int curveAngle(Direction from, Direction to) {
		switch(from) {
		case NW: 
			if(to == Direction.SW)
				return 60;
			if(to == Direction.N)
				return -60;
			break;
		case SW: 
			if(to == Direction.NW)
				return -60;
			if(to == Direction.S)
				return 60;
			break;
		case S: 
			if(to == Direction.SE)
				return 60;
			if(to == Direction.SW)
				return -60;
			break;
		case SE: 
			if(to == Direction.NE)
				return 60;
			if(to == Direction.S)
				return -60;
			break;
		case NE: 
			if(to == Direction.N)
				return 60;
			if(to == Direction.SE)
				return -60;
			break;		
		case N: 
			if(to == Direction.NW)
				return 60;
			if(to == Direction.NE)
				return -60;
			break;		
		}
		return 0;
	}
	
	/**
	 * Bits N=1, NE=2, SE=4, S=8, SW=16, NW=32, so {N, S} gives 9.
	 */
	public static int val(Set<Direction> dirs) {
		return (dirs.contains(Direction.N) ? 1 : 0) 
				| (dirs.contains(Direction.NE) ? 2 : 0)
				| (dirs.contains(Direction.SE) ? 4 : 0)
				| (dirs.contains(Direction.S) ? 8 : 0)
				| (dirs.contains(Direction.SW) ? 16 : 0)
				| (dirs.contains(Direction.NW) ? 32 : 0);
	}
	
	/**
	 * dx 0 gives N for positive dy, else S. Otherwise the parity of fromX picks the mapping: fromX
	 * 2, dx -1, dy 1 gives NE; fromX 3, dx 1, dy -1 gives SW.
	 */
	public static Direction getDirection(int fromX, int dx, int dy) {
		if(dx==0) 
			return dy>0 ? Rail.Direction.N : Rail.Direction.S;
		if(fromX%2==0) {
			if(dx<0) {
				return dy>0 ? Rail.Direction.NE : Rail.Direction.SE;					
			} else {
				return dy>0 ? Rail.Direction.NW : Rail.Direction.SW;
			}
		} else {
			if(dx<0) {
				return dy<0 ? Rail.Direction.SE : Rail.Direction.NE;					
			} else {
				return dy<0 ? Rail.Direction.SW : Rail.Direction.NW;
			}
		}
	}

	public static int distX(int x, Direction dir) {
		switch(dir) {
		case SW:
		case NW:
			return x-1;
		case SE:
		case NE:
			return x+1;
		case N:
		case S:
		default:
			return x;
		}
	}

	/**
	 * Odd columns move N up one row and keep NE and NW in the row; even columns keep SW and SE in
	 * the row. E.g. x 2, y 5, NE gives 6; x 3, y 5, NE gives 5.
	 */
	public static int distY(int x, int y, Direction dir) {
		if(x%2==1) {			
			switch(dir) {
			case N:
				return y+1;
			case NE:
			case NW:
				return y;
			case S: 
			case SW: 
			case SE:
				return y-1;
			}
		} else {
			switch(dir) {
			case N:
			case NW:
			case NE:
				return y+1;
			case S: 
				return y-1;
			case SW: 
			case SE:
				return y;
			}
		}
		return y;
	}

}
