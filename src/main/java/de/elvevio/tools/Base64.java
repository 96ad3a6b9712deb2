package de.elvevio.tools;

public class Base64 {

	/**
	 * Standard Base64 of the bytes; flags are not used.
	 */
	public static String encodeToString(byte[] input, int flags) {
		return java.util.Base64.getEncoder().encodeToString(input);
	}
}
