package de.elvevio.railroad.model;

/**
 * a structure to get extended information about a cargo unload at station
 */
public class UnloadResult
{
	/**
	 * Public mutable counts that stay 0 until the unload code sets them.
	 */
	public int stored;
	public int unloaded;

}
