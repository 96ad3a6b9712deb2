/*
 * Runs PathfinderDijkstra on the demo network with stations. A path between two linked cells
 * begins and ends at them and runs through 1/2. For the unconnected target 9/9 the result is an
 * empty list rather than null.
 */
package de.elvevio.railroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import de.elvevio.railroad.model.HexagonCoord;

public class PathfinderDijkstraTest {

    @Test
    public void findsThePathAlongTheRailsAndNoneToAnUnconnectedCell() {
        PathfinderDijkstra pathfinder = new PathfinderDijkstra(RailNetworkFactory.createDemoWithStations());

        List<HexagonCoord> path = pathfinder.findPathFromTo(new HexagonCoord(0, 0), new HexagonCoord(0, 4), false);
        assertEquals(new HexagonCoord(0, 0), path.get(0));
        assertEquals(new HexagonCoord(0, 4), path.get(path.size() - 1));
        assertTrue(path.contains(new HexagonCoord(1, 2)));

        assertTrue(pathfinder.findPathFromTo(new HexagonCoord(0, 0), new HexagonCoord(9, 9), false).isEmpty());
    }
}
