/*
 * Static helpers for server URLs, comma-separated lists, random choices from one shared Random,
 * seasonal date checks, cluster positions and small numeric utilities.
 */
package de.elvevio.tools;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;

import de.elvevio.railroad.model.Cargo;
import de.elvevio.railroad.model.Landmark;
import de.elvevio.railroad.model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Util {

    private static final Random rnd = new Random();
    /**
     * XORed into every checksum as its starting value.
     */
    private static final int SALT = 352416;

    /**
     * The game's servers are reached at the base URL that the system property "lrm.server" gives
     * (e.g. http://127.0.0.1:8080), with the url's own path and query; without it, at url itself.
     */
    public static String serverUrl(String url) {
        String base = System.getProperty("lrm.server");
        return base == null ? url : base + url.replaceFirst("^[a-z]+://[^/]+", "");
    }

    public static List<String> splitCsv(String str) {
        return splitBy(str, ",");
    }

    public static List<String> splitBy(String str, String delimiter) {
        // Null or empty input gives an immutable empty list; otherwise the delimiter is a regular
        // expression and trailing empty fields are dropped, so "a,b," gives [a, b].
        if (str == null || str.isEmpty()) return Collections.emptyList();
        List<String> l = Arrays.asList(str.split(delimiter));
        return l;
    }

    public static Cargo.Type randomCargoType(List<String> list) {
        if (list.isEmpty()) return null;
        // Names are not trimmed here, unlike splitCargoTypeCsv; an unknown name makes valueOf
        // throw IllegalArgumentException, and an empty list returns null.
        return Cargo.Type.valueOf(list.get(rnd.nextInt(list.size())));
    }

    public static List<Cargo.Type> splitCargoTypeCsv(String cargoTypesCsv) {
        List<String> csv = splitCsv(cargoTypesCsv);
        List<Cargo.Type> cargoTypes = new ArrayList<>();
        for (String sType : csv) cargoTypes.add(Cargo.Type.valueOf(sType.trim()));
        return cargoTypes;
    }

    public static Cargo.Type randomCargoType(Cargo.Type[] types) {
        // An empty array makes nextInt(0) throw IllegalArgumentException.
        return types[rnd.nextInt(types.length)];
    }

    /**
     * nimmt eine map. die values sind zufallsgewichte. die keys werden zurückgegeben, wenn
     * der Zufall sie getroffen hat
     */
    public static String weightedRandom(Map<String, Integer> weights) {
        int randomSum = 0, sum = 0;
        for (Integer i : weights.values()) randomSum += i;
        if (randomSum < 2)
            throw new IllegalArgumentException("sum of weights must be >1, is " + randomSum);
        // Worked example: weights {a=1, b=3} sum to 4 and the draw is 0–3; the running sum reaches
        // 1 after a, so a draw of 0 picks a and draws 1–3 pick b. Ties follow the map's iteration
        // order.
        randomSum = Util.getRnd().nextInt(randomSum);
        for (Map.Entry<String, Integer> e : weights.entrySet()) {
            sum += e.getValue();
            if (randomSum < sum) {
                return e.getKey();
            }
        }
        return null;
    }

    public static String joinCsv(Collection<String> c) {
        String str = "";
        for (String s : c) {
            // No quoting is applied, so elements that contain commas cannot be split back apart.
            if (str.length() > 0) str += ",";
            str += s;
        }
        return str;
    }

    public static Landmark randomLandmark(Collection<Landmark> landmarks) {
        // Copies the collection to pick a uniformly random element; an empty collection makes
        // nextInt(0) throw.
        return (Landmark) Arrays.asList(landmarks.toArray()).get(rnd.nextInt(landmarks.size()));
    }

    public static Random getRnd() {
        return rnd;
    }

    public static int plusMinus50Percent(int i) {
        // nextFloat is in [0, 1), so the factor is in [0.5, 1.5); 100 gives 50 to 150 after
        // rounding.
        return Math.round(i * (rnd.nextFloat() + 0.5f));
    }

    public static String joinStationsCsv(Collection<Station> c) {
        String str = "";
        for (Station s : c) {
            if (str.length() > 0) str += ",";
            str += s.getId();
        }
        return str;
    }

    public static boolean isHalloween() {
        Calendar c = GregorianCalendar.getInstance();
        // Both checks use the default time zone; the Christmas range is December 21 to 26
        // inclusive.
        return c.get(Calendar.MONTH) == Calendar.OCTOBER && c.get(Calendar.DAY_OF_MONTH) == 31;
    }

    public static boolean isXmas() {
        Calendar c = GregorianCalendar.getInstance();
        return c.get(Calendar.MONTH) == Calendar.DECEMBER && c.get(Calendar.DAY_OF_MONTH) >= 21 && c.get(Calendar.DAY_OF_MONTH) <= 26;
    }

    public static Calendar calcEasterSunday() {
        Calendar calendar = Calendar.getInstance(); // get current year
        return Easter.findHolyDay(calendar.get(Calendar.YEAR));
    }

    public static boolean isEaster() {
        Calendar c = GregorianCalendar.getInstance();
        Calendar eas = calcEasterSunday();
        // Matches Easter Sunday as returned by Easter.findHolyDay and the day after it.
        if (c.get(Calendar.YEAR) == eas.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == eas.get(Calendar.DAY_OF_YEAR))
            return true;
        if (c.get(Calendar.YEAR) == eas.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == eas.get(Calendar.DAY_OF_YEAR) + 1)
            return true;
        return false;
    }

    public static Vector2 calcCenter(Vector2[] positions) {
        float x = 0, y = 0;
        for (Vector2 p : positions) {
            x += p.x;
            y += p.y;
        }
        // An empty array divides 0 by 0 and gives NaN coordinates.
        return new Vector2(x / positions.length, y / positions.length);
    }

    /**
     * Vectors come from the pool with their earlier values overwritten; n of 0 gives an empty
     * array. Integer division is used throughout, so odd spreads truncate.
     */
    public static Vector2[] createCluster(int n, int x, int y, int spread, Pool<Vector2> pool) {
        Vector2[] positions = new Vector2[n];
        for (int i = 0; i < n; i++) positions[i] = pool.obtain();

        if (n == 1) {
            positions[0].x = x;
            positions[0].y = y;
        } else
            // wenn gerade anzahl, dann untereinander, 1 ist oben, 2 unten usw
            if (n % 2 == 0) {
            for (int p = 0; p < n; p += 2) {
                // Each pair shares an x. Worked example: n 4 at (100, 50) with spread 40 gives
                // pairs at x 100 and 80, each with y 40 and 60.
                positions[p + 1].x = positions[p].x = x - spread / 2 * (p / (n / 2));

                positions[p].y = y - spread / 4;
                positions[p + 1].y = y + spread / 4;

            }
        }
        // wenn ungerade anzahl, dann zickzack
        else {
                for (int p = 0; p < n; p += 2) {
                    // Worked example: n 3 at (100, 50) with spread 40 gives (80, 40), (86, 60) and
                    // (100, 40), alternating between the upper and lower row.
                    positions[p].x = x - spread / 2 + p / ((n + 1) / 2) * (spread / 2);
                    positions[p].y = y - spread / 4;
                    if (p + 1 < n) {
                        positions[p + 1].x = x - spread / 2 + spread / 2 * (p / (n / 2)) + spread / (n * 2);
                        positions[p + 1].y = y + spread / 4;
                    }
                }
            }

        return positions;
    }

    public static String joinIntsCsv(Collection<Integer> c) {
        String str = "";
        for (Integer s : c) {
            if (str.length() > 0) str += ",";
            str += s;
        }
        return str;
    }

    public static int interpolateAngle(int i, int i2, float f) {
        // Linear interpolation between the two ints, with no wrap at 360: 0 to 90 at f 0.5 gives
        // 45.
        return Math.round((i2 - i) * f + i);
    }

    public static int checksum(int... i) {
        int salt = SALT;
        // XOR is order-independent, and a value passed twice cancels itself out.
        for (int p : i) salt ^= p;
        return salt;
    }

    /**
     * splits a string like abcd_efgh where _ is a char.
     * result will become an array with length 2: [abcd, efgh]
     */
    public static String[] splitByFirst_(String str) {
        String[] r = new String[2];
        int i = str.indexOf('_');
        // If there is no underscore, or it is the first character, both array slots stay null;
        // "ab_c_d" gives [ab, c_d].
        if (i > 0) {
            r[0] = str.substring(0, i);
            r[1] = str.substring(i + 1);
        }
        return r;
    }
}
