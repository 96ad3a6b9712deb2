/*
 * Bare holder of two public strings, error and reason, with no logic.
 */
package de.elvevio.railroad.model;

public class ErrorResponse {
  public String error;
  public String reason;
}
