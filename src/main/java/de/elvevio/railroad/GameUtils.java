/*
 * Declares a public class that has no fields or methods.
 */
package de.elvevio.railroad;

public class GameUtils {

}
