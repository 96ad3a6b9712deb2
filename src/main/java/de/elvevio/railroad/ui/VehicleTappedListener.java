package de.elvevio.railroad.ui;

import de.elvevio.railroad.model.Vehicle;

/**
 * Single-method interface, so a lambda or method reference can implement it.
 */
public interface VehicleTappedListener {

    /**
     * Callback if user taps on a vehicle
     */
    boolean tappedVehicle(Vehicle vehicle);

}
