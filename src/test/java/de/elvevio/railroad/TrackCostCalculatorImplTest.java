/*
 * Checks the track cost calculator against fixed expected costs on a landscape whose tiles each
 * test sets before asking for the cost at a hex. The calculator holds the same landscape object,
 * so tile and feature changes made in a test show up in its results.
 */
package de.elvevio.railroad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import de.elvevio.libgdx.tools.MapFeatureManager.FeatureType;
import de.elvevio.libgdx.tools.MapTileManager.TileType;
import de.elvevio.railroad.model.BridgeType;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.RailNetwork;

public class TrackCostCalculatorImplTest {

    private final Landscape landscape = new Landscape("l", "L", "", "", false, 3, 1, 0, 0, "", "", false, 0, 1, 1);
    private final TrackCostCalculatorImpl calculator = new TrackCostCalculatorImpl(new RailNetwork(), landscape);

    @Test
    public void terrainAndFeatureScaleTheTrackButNotItsElectricPart() {
        landscape.setTileType(0, 0, TileType.GRASS1);
        landscape.setTileType(1, 0, TileType.HILLS1);
        landscape.setFeatureType(1, 0, FeatureType.CITY);
        assertEquals(100, calculator.calculateCost(0, 0, 1, false, false, BridgeType.NONE));
        assertEquals(1360, calculator.calculateCost(1, 0, 2, true, true, BridgeType.NONE));
    }

    @Test
    public void bridgesMultiplyTheWaterTrackByTheirType() {
        landscape.setTileType(2, 0, TileType.WATER);
        // The asserted numbers fix the bridge multipliers against the 400 of the water hex with no
        // bridge type: wood doubles it to 800, steel triples it to 1200 and stone quadruples it to
        // 1600. With the fifth argument true, the wood crossing costs 0.
        assertEquals(400, calculator.calculateCost(2, 0, 1, false, false, null));
        assertEquals(800, calculator.calculateCost(2, 0, 1, false, false, BridgeType.WOOD));
        assertEquals(0, calculator.calculateCost(2, 0, 1, false, true, BridgeType.WOOD));
        assertEquals(1600, calculator.calculateCost(2, 0, 1, false, false, BridgeType.STONE));
        assertEquals(1200, calculator.calculateCost(2, 0, 1, false, false, BridgeType.STEEL));
    }
}
