/*
 * Pins the score thresholds of LevelManager at their edges: 999 and 1000 fall in levels 1 and 2,
 * and 3999 and 4000 fall in levels 3 and 4.
 */
package de.elvevio.railroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelManagerTest {

    @Test
    public void levelsDoubleTheirScoreAndStopAtTheTop() {
        assertEquals(1, LevelManager.calcLevel(999));
        assertEquals(2, LevelManager.calcLevel(1000));
        assertEquals(3, LevelManager.calcLevel(3999));
        assertEquals(4, LevelManager.calcLevel(4000));
        // The level stops at 20, however large the score.
        assertEquals(20, LevelManager.calcLevel(Integer.MAX_VALUE));
        assertEquals(4000, LevelManager.calcScoreForNextLevel(2000));
        assertTrue(LevelManager.reachedNewLevel(999, 1000));
        assertFalse(LevelManager.reachedNewLevel(1000, 1999));
    }
}
