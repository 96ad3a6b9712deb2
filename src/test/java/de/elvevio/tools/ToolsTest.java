/*
 * Unit checks for two tools. WeightedCollection must drop entries with a weight of zero or less
 * and draw the rest in proportion to their weights with a seeded Random. Easter.findHolyDay must
 * return a Calendar on Easter Sunday for several years.
 */
package de.elvevio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Random;

import org.junit.Test;

public class ToolsTest {

    @Test
    public void weightedCollectionIgnoresWeightsOfZeroOrLess() {
        WeightedCollection<String> wc = new WeightedCollection<String>(new Random(1));
        wc.add(0, "never").add(-3, "never");
        assertTrue(wc.isEmpty());
        wc.add(1, "rare").add(9, "often");
        int often = 0;
        for (int i = 0; i < 1000; i++) {
            String next = wc.next();
            assertTrue(next.equals("rare") || next.equals("often"));
            if (next.equals("often")) often++;
        }
        // With weights 1 and 9, about 900 of 1000 draws should be "often". The band from 800 to
        // 980 tolerates chance, and seed 1 keeps the run repeatable.
        assertTrue(often > 800 && often < 980);
    }

    @Test
    public void easterSundayFallsOnTheGregorianDate() {
        assertDate(2024, Calendar.MARCH, 31, Easter.findHolyDay(2024));
        assertDate(2025, Calendar.APRIL, 20, Easter.findHolyDay(2025));
        assertDate(2000, Calendar.APRIL, 23, Easter.findHolyDay(2000));
        assertDate(2038, Calendar.APRIL, 25, Easter.findHolyDay(2038));
    }

    private static void assertDate(int year, int month, int day, Calendar c) {
        assertEquals(year, c.get(Calendar.YEAR));
        assertEquals(month, c.get(Calendar.MONTH));
        assertEquals(day, c.get(Calendar.DAY_OF_MONTH));
        // The weekday is checked as well, so a date that is right but lands on the wrong day of
        // the week still fails.
        assertEquals(Calendar.SUNDAY, c.get(Calendar.DAY_OF_WEEK));
    }
}
