/*
 * A checked exception with only a message and no cause.
 */
package de.elvevio.android.transport;

public class ConnectivityException extends Exception {

	public ConnectivityException(String message) {
		super(message);
	}
}
