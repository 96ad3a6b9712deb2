/*
 * Declares the lookup of a translated string for a key in a given locale.
 */
package de.elvevio.railroad;

public interface Translator {

	public String i8n(String key, String locale);

}
