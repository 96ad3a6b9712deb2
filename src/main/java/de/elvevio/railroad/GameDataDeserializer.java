package de.elvevio.railroad;

import de.elvevio.tools.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles deserialization of game data into the inventory.
 */
public class GameDataDeserializer {

    private static final String LOG_TAG = "Deserializer";

    private LRMInventory inventory;

    public GameDataDeserializer(LRMInventory inventory) {
        this.inventory = inventory;
    }

    /**
     * Deserializes game data from a JSON object and stores it in the inventory.
     *
     * @param o The JSON object containing game data.
     */
    public void deserializeGameData(JSONObject o) {
        try {
            int c = 0;
            Iterator<String> it = o.keys();
            while (it.hasNext()) {
                String k = it.next();
                // Keys starting with saved. or discount are neither restored nor counted.
                if(k.startsWith("saved.") || k.startsWith("discount")) {
                    continue;
                }
                // Array elements are stored as strings via optString.
                if (!o.get(k).getClass().isArray() && o.get(k) instanceof JSONArray) {
                    // every array stored in the map is assumed to be a vector of strings
                    Logger.log(LOG_TAG, "from cloud, array: " + k);
                    JSONArray a = (JSONArray)o.get(k);
                    List<String> vector = new ArrayList<String>();
                    for (int i=0;i<a.length();i++) {
                        String val = a.optString(i);
                        Logger.log(LOG_TAG, " " + k+"["+i+"] = " + val);
                        vector.add(val);
                    }
                    inventory.getMapStorage().put(k, vector);
                } else {
                    // Numbers may arrive as doubles, but this app stores them as integers or longs, so convert them.
                    if (o.get(k) instanceof Double) {
                        Double d = (Double)o.get(k);
                        // Only whole-number doubles are converted; 3.0 becomes 3, while 3.5 stays
                        // a Double.
                        if (Math.round(d)==d) {
                            // Values of Integer.MAX_VALUE or more are stored as long; for example
                            // 3.0E9 becomes 3000000000L.
                            if (d<Integer.MAX_VALUE) {
                                inventory.getMapStorage().put(k, (int)Math.round(d));
                                Logger.log(LOG_TAG, "from cloud (int): " + k+" = " + inventory.getMapStorage().get(k) + ", was " + o.get(k));
                            } else {
                                inventory.getMapStorage().put(k, (long)Math.round(d));
                                Logger.log(LOG_TAG, "from cloud (long): " + k+" = " + inventory.getMapStorage().get(k) + ", was " + o.get(k));
                            }
                        } else {
                            //not expected
                            inventory.getMapStorage().put(k, o.get(k));
                            Logger.log(LOG_TAG, "from cloud: " + k+" = " + inventory.getMapStorage().get(k));
                        }
                    } else {
                        // The value is not a double, so just store it as is.
                        inventory.getMapStorage().put(k, o.get(k));
                    }
                }
                c++;
            }
            // Flushed once after all keys. A failure before this point skips the flush.
            inventory.getMapStorage().flush();
            Logger.log(LOG_TAG, "loaded "+c+" keys from cloud storage");
        } catch (Throwable t) {
            // Rethrows the original throwable unwrapped, checked ones included.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure lets the cast pass at runtime, so checked exceptions need no declaration.
        // The method never returns normally.
        throw (T) thrown;
    }
}
