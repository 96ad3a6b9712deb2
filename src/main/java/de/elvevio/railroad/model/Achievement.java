/*
 * Maps a progress value to a medal tier for one achievement kind: reached compares the value
 * against four thresholds, highest first, and returns the best tier met, or null when none is met.
 */
package de.elvevio.railroad.model;

public class Achievement {
    private Level level;
    private Type type;
    private int[] requirements;

    public Achievement(Type type, int [] requirements) {
        this.type = type;
        this.requirements = requirements;
    }

    public static enum Type {
        MISSIONS, CARGO, PASSENGERS, LOCO_COLLECTOR, VEHICLE_COLLECTOR, GIFTS_AND_TOYS,
        XMAS, EASTER, BRIDGES, PRODUCTION, HALLOWEEN, ALL_SCIENCES, TRANSSIB, DISPATCHER,
        BILLIONARE, YEAR2000, NETWORK1000, ORIENTEXPRESS, CREATE_MAPS, TUTORIAL_FINISHED,
        ELECTRIC_TRAIN, BOURBON, NETHERLANDS_CHEESE, INDIANPACIFIC
    }

    public static enum Level {BRONZE,SILVER,GOLD,PLATINUM}

    /**
     * Checks index 3 down to 0, so with ascending thresholds such as {10,50,100,500} a value of 60
     * fails 500 and 100, passes 50 and yields SILVER, while 5 yields null; an array shorter than
     * four throws ArrayIndexOutOfBoundsException.
     */
    public Level reached(int value) {
        if (value >= requirements[3]) {
            return Level.PLATINUM;
        }
        if (value >= requirements[2]) {
            return Level.GOLD;
        }
        if (value >= requirements[1]) {
            return Level.SILVER;
        }
        if (value >= requirements[0]) {
            return Level.BRONZE;
        }
        return null;
    }

    public Type getType() {
        return type;
    }
}
