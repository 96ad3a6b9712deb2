package de.elvevio.railroad;

/** used to check if buildings can be placed somewhere in the landscape */
public interface LandscapeBuildingChecker {
	/** whether the game logic says a building may be built here */
	public boolean mayBuildAt(int x, int y);
}
