/*
 * Loads a tab-separated hex map from a UTF-16 text stream and copies its terrain into a Landscape.
 * The constructor reads every line into memory. parse() must run next, because it sets width and
 * height, and fill() loops over both; before parse they are 0, so fill writes nothing. fill()
 * locates the "hexes" marker line and walks the map column by column. For each hex it looks up the
 * first tab field in the two static tables to get a tile type and a feature type. It also uses the
 * seeded generator to swap some grass and hill tiles for their alternate variants.
 */
package de.elvevio.railroad;

import de.elvevio.libgdx.tools.MapFeatureManager;
import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class HxmParser {
    private static final String LOG_TAG = "LRM/HxmParser";

    /**
     * The whole file, one entry per line, as read by the constructor; parse reads index 0 and fill
     * reads the block after the "hexes" marker.
     */
    private String[] lines;
    private int width;
    private int height;
    /**
     * fill consumes one nextBoolean only for GRASS1 or HILLS1 tiles, so changing the visit order
     * changes which tiles get a variant. A second fill on the same parser continues the sequence
     * and can give a different result.
     */
    private Random rnd = new Random(42); // fixed seed, so the same map always gives the same result


    /**
     * Exact, case-sensitive terrain names mapped to tile types, with several names sharing one
     * type. A name missing here makes fill log it and leave that hex untouched.
     */
    private static Map<String,MapTileManager.TileType> TILETYPES = new HashMap<String, MapTileManager.TileType>();
    /**
     * Names absent here, such as "Ocean" or "Farmland", yield null, and fill passes that null
     * straight to setFeatureType.
     */
    private static Map<String,MapFeatureManager.FeatureType> FEATURETYPES = new HashMap<String, MapFeatureManager.FeatureType>();
    static {
        TILETYPES.put("Ocean", MapTileManager.TileType.OCEAN);
        TILETYPES.put("Deep Ocean", MapTileManager.TileType.OCEAN);
        TILETYPES.put("Deep Sea", MapTileManager.TileType.OCEAN);
        TILETYPES.put("Farmland", MapTileManager.TileType.GRASS2);
        TILETYPES.put("Grassland", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Grazing Land", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Light Jungle", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Savanna", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Grassland Poor", MapTileManager.TileType.GRASS_DARK);
        TILETYPES.put("Grassland Hills", MapTileManager.TileType.HILLS2);
        TILETYPES.put("Cultivated Farmland", MapTileManager.TileType.GRASS3);
        TILETYPES.put("Heavy Forest", MapTileManager.TileType.GRASS_DARK);
        TILETYPES.put("Jungle", MapTileManager.TileType.GRASS_DARK);
        TILETYPES.put("Forest", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Light Forest", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Light Evergreen", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Forested Hills", MapTileManager.TileType.HILLS1);
        TILETYPES.put("Mixed Forest", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Mixed Forest Heavy", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Mixed Forest Hills", MapTileManager.TileType.HILLS1);
        TILETYPES.put("Mixed Forest Mountain", MapTileManager.TileType.MOUNTAIN);
        TILETYPES.put("Mixed Forest Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Forested Mountain", MapTileManager.TileType.MOUNTAIN);
        TILETYPES.put("Evergreen Mountain", MapTileManager.TileType.MOUNTAIN);
        TILETYPES.put("Forested Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Evergreen Hills", MapTileManager.TileType.HILLS1);
        TILETYPES.put("Heavy Evergreen", MapTileManager.TileType.GRASS1);
        TILETYPES.put("Grassy Hills", MapTileManager.TileType.HILLS1);
        TILETYPES.put("Hills", MapTileManager.TileType.DESERT_HILL);
        TILETYPES.put("Sea", MapTileManager.TileType.WATER);
        TILETYPES.put("Shoals", MapTileManager.TileType.WATER);
        TILETYPES.put("Snow Fields", MapTileManager.TileType.SNOW);
        TILETYPES.put("Sandy Desert", MapTileManager.TileType.DESERT);
        TILETYPES.put("Rocky Desert", MapTileManager.TileType.DESERT);
        TILETYPES.put("Cold Desert", MapTileManager.TileType.COLDDESERT);
        TILETYPES.put("Coastal Desert", MapTileManager.TileType.COLDDESERT);
        TILETYPES.put("Sand Dunes", MapTileManager.TileType.DUNES);
        TILETYPES.put("Cactus", MapTileManager.TileType.DESERT);
        TILETYPES.put("Swamp", MapTileManager.TileType.SWAMP);
        TILETYPES.put("Forested Wetlands", MapTileManager.TileType.SWAMP);
        TILETYPES.put("Jungle Wetlands", MapTileManager.TileType.SWAMP);
        TILETYPES.put("Jungle Hills", MapTileManager.TileType.HILLS2);
        TILETYPES.put("Moor", MapTileManager.TileType.SWAMP);
        TILETYPES.put("Beach", MapTileManager.TileType.BEACH);
        TILETYPES.put("Steppe", MapTileManager.TileType.COLDDESERT);
        TILETYPES.put("Mountain", MapTileManager.TileType.MOUNTAIN);
        TILETYPES.put("Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Evergreen Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Jungle Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Glacier", MapTileManager.TileType.GLACIER);
        TILETYPES.put("Open Underdark", MapTileManager.TileType.GREYLAND);
        TILETYPES.put("Dead Forest", MapTileManager.TileType.GREYLAND);
        TILETYPES.put("Dead Forest Hills", MapTileManager.TileType.HILLS1);
        TILETYPES.put("Dead Forest Mountain", MapTileManager.TileType.MOUNTAIN);
        TILETYPES.put("Dead Forest Mountains", MapTileManager.TileType.MOUNTAINS);
        TILETYPES.put("Lava", MapTileManager.TileType.COLDDESERT);
        TILETYPES.put("Volcano", MapTileManager.TileType.MOUNTAINS);

        FEATURETYPES.put("Grassland", MapFeatureManager.FeatureType.GRASS);
        FEATURETYPES.put("Grassland Hills", MapFeatureManager.FeatureType.GRASS);
        FEATURETYPES.put("Grazing Land", MapFeatureManager.FeatureType.FLOWER_FIELD);
        FEATURETYPES.put("Grassy Hills", MapFeatureManager.FeatureType.FLOWER_FIELD);
        FEATURETYPES.put("Sand Dunes", MapFeatureManager.FeatureType.GRASS);
        FEATURETYPES.put("Forested Hills", MapFeatureManager.FeatureType.FOREST_GREEN);
        FEATURETYPES.put("Forested Wetlands", MapFeatureManager.FeatureType.FOREST_LIGHT);
        FEATURETYPES.put("Light Forest", MapFeatureManager.FeatureType.FOREST_LIGHT);
        FEATURETYPES.put("Moor", MapFeatureManager.FeatureType.FOREST_GREEN);
        FEATURETYPES.put("Evergreen Hills", MapFeatureManager.FeatureType.FOREST_EVERGREEN);
        FEATURETYPES.put("Evergreen Mountains", MapFeatureManager.FeatureType.FOREST_COLD);
        FEATURETYPES.put("Evergreen Mountain", MapFeatureManager.FeatureType.FOREST_CORNIFEROUS);
        FEATURETYPES.put("Light Evergreen", MapFeatureManager.FeatureType.FOREST_EVERGREEN);
        FEATURETYPES.put("Heavy Evergreen", MapFeatureManager.FeatureType.FOREST_DENSE);
        FEATURETYPES.put("Heavy Forest", MapFeatureManager.FeatureType.FOREST_DENSE);
        FEATURETYPES.put("Forested Mountain", MapFeatureManager.FeatureType.FOREST_CORNIFEROUS);
        FEATURETYPES.put("Forested Mountains", MapFeatureManager.FeatureType.FOREST_CORNIFEROUS);
        FEATURETYPES.put("Savanna", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Light Jungle", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Jungle", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Jungle Wetlands", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Jungle Mountains", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Jungle Hills", MapFeatureManager.FeatureType.FOREST_TROPIC);
        FEATURETYPES.put("Cactus", MapFeatureManager.FeatureType.CACTUS);
        FEATURETYPES.put("Rocky Desert", MapFeatureManager.FeatureType.ROCKS);
        FEATURETYPES.put("Mountain", MapFeatureManager.FeatureType.FOREST_COLD);
        FEATURETYPES.put("Mixed Forest", MapFeatureManager.FeatureType.FOREST_MIXED);
        FEATURETYPES.put("Mixed Forest Heavy", MapFeatureManager.FeatureType.FOREST_DENSE);
        FEATURETYPES.put("Mixed Forest Hills", MapFeatureManager.FeatureType.FOREST_MIXED);
        FEATURETYPES.put("Mixed Forest Mountain", MapFeatureManager.FeatureType.FOREST_MIXED);
        FEATURETYPES.put("Mixed Forest Mountains", MapFeatureManager.FeatureType.FOREST_MIXED);
        FEATURETYPES.put("Dead Forest", MapFeatureManager.FeatureType.FOREST_DEAD);
        FEATURETYPES.put("Dead Forest Hills", MapFeatureManager.FeatureType.FOREST_DEAD);
        FEATURETYPES.put("Dead Forest Mountain", MapFeatureManager.FeatureType.FOREST_DEAD);
        FEATURETYPES.put("Dead Forest Mountains", MapFeatureManager.FeatureType.FOREST_DEAD);
        FEATURETYPES.put("Lava", MapFeatureManager.FeatureType.LAVA);
        FEATURETYPES.put("Steppe", MapFeatureManager.FeatureType.ROCKS);
        FEATURETYPES.put("Volcano", MapFeatureManager.FeatureType.LAVA);
    }

    public HxmParser(InputStream inputStream) {
        try {
            // Java's UTF-16 decoder picks the byte order from a leading byte-order mark and
            // assumes big-endian when there is none.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("utf-16")));
            ArrayList<String> lines = new ArrayList<String>();
            String line;
            while ((line = br.readLine()) != null)
                lines.add(line);
            this.lines = lines.toArray(new String[lines.size()]);
        } catch (IOException e) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause, but construction fails and no parser exists.
            throw new RuntimeException("could not read map", e);
        }
    }

    public void parse() {
        String[] parts = StringUtils.split(lines[0], ",");
        width = Integer.parseInt(parts[0]);
        height = Integer.parseInt(parts[1]);
    }

    /**
     * Returns the first matching index. It also returns 0 when nothing matches, which is the
     * header line's index, so a map without a "hexes" line makes fill read from the lines right
     * after the header.
     */
    private int findLineStartingWith(String start) {
        for (int i=0;i<lines.length;++i)
            if (lines[i].startsWith(start))
                return i;
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void fill(Landscape landscape) {
        // startHex is the marker line itself; the hex rows follow it, which is why the index below
        // is never less than startHex + 1.
        int startHex = findLineStartingWith("hexes");
        for (int x=0;x<width;++x) {
            for (int y = 0; y < height; ++y) {
                // rows of a column are stored in reverse order
                String[] hexData = StringUtils.split(lines[startHex + height - y + x * height], "\t");
                MapTileManager.TileType tileType = TILETYPES.get(hexData[0]);
                // An unknown name is only logged, and both tile and feature for that hex keep
                // whatever the landscape already held.
                if (tileType == null)
                    Logger.log(LOG_TAG, "unknown tile type: " + hexData[0]);
                else {
                    // Each GRASS1 tile flips a coin for GRASS2 and each HILLS1 tile for HILLS2.
                    // The generator is called only for these two types, so other terrain does not
                    // shift the sequence.
                    if (tileType.equals(MapTileManager.TileType.GRASS1) && rnd.nextBoolean())
                        tileType = MapTileManager.TileType.GRASS2;
                    if (tileType.equals(MapTileManager.TileType.HILLS1) && rnd.nextBoolean())
                        tileType = MapTileManager.TileType.HILLS2;
                    landscape.setTileType(x, y, tileType);
                    // The feature is looked up by the original terrain name, not the possibly
                    // swapped tile type, so both grass variants get the same feature.
                    landscape.setFeatureType(x, y, FEATURETYPES.get(hexData[0]));
                }
            }
        }
    }
}
