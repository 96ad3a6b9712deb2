/*
 * Supplies a string looked up by key, given a default string.
 */
package de.elvevio.railroad;

public interface ResourceStringProvider {

    String getString(String key, String def);
}
