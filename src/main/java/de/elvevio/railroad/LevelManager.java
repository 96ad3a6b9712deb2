/*
 * Maps points to levels on a doubling scale that starts at 1000 points and stops at level 20, and
 * derives score thresholds and background counts from a level.
 */
package de.elvevio.railroad;

public class LevelManager {

    private static final int MAX_LEVEL = 20;

    public static final int MAX_AVAILABLE_BACKGROUNDS = 11;
    public static final int FIRST_LEVELUP = 1000;

    public static int calcLevel(int points) {
        if (points<FIRST_LEVELUP) return 1;
        // Integer division: 3999 points gives floor(log2 3) + 2 = level 3, and 4000 gives level 4.
        int level = ((int)Math.floor( Math.log(points/FIRST_LEVELUP)/Math.log(2))+2);
        if (level>MAX_LEVEL) return MAX_LEVEL;
        return level;
    }

    public static boolean reachedNewLevel(int oldPoints, int newPoints) {
        int oldLevel = calcLevel(oldPoints);
        int newLevel = calcLevel(newPoints);
        return oldLevel<newLevel;
    }

    public static int calcScoreForLevel(int level) {
        // Level 1 yields 0, because 2^-1 casts to 0.
        return (int)Math.pow(2,level-2)*FIRST_LEVELUP;
    }

    public static int calcAvailableBackgroundsForLevel(int level) {
        return Math.min(level/2+1,MAX_AVAILABLE_BACKGROUNDS);
    }

    public static int calcScoreForNextLevel(int points) {
        return calcScoreForLevel(calcLevel(points)+1);
    }

}
