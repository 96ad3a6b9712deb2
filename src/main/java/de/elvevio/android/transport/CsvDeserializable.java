package de.elvevio.android.transport;

public interface CsvDeserializable {

	/**
	 * The keys of the values of a CSV line, in their order.
	 */
	String[] getSerializationKeys();
}
