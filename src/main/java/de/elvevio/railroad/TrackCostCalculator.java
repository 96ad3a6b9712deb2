/*
 * Computes the cost of laying track on one map tile from its build options.
 */
package de.elvevio.railroad;

import de.elvevio.railroad.model.BridgeType;

public interface TrackCostCalculator {

	int calculateCost(int tileX, int tileY, int distance, boolean electrified,
			boolean doubleTrack, BridgeType bridgeAndTunnelType);

}
