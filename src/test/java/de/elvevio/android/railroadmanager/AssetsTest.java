/*
 * Loads each bundled data file through LocalAssetsManager under Robolectric and checks that it
 * parses and looks sound. The catalog drives the first part: each entry is loaded according to its
 * type, while the entries' hash codes are summed and compared with the catalog's stored hash. The
 * tutorial mission, the science list, the campaign and the packs are then loaded and checked for
 * expected ids.
 */
package de.elvevio.android.railroadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.elvevio.libgdx.tools.MapTileManager;
import de.elvevio.railroad.model.Catalog;
import de.elvevio.railroad.model.CatalogEntry;
import de.elvevio.railroad.model.Landscape;
import de.elvevio.railroad.model.Mission;
import de.elvevio.railroad.model.PackDescriptor;
import de.elvevio.railroad.model.Science;
import de.elvevio.railroad.model.ScienceList;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void everyDataFileLoadsThroughTheGamesLoaders() {
        LocalAssetsManager assets = new LocalAssetsManager(RuntimeEnvironment.getApplication());

        Catalog catalog = assets.loadCatalog();
        // Each int hash code is widened and added to this long. CatalogEntry.hashCode leaves out
        // the discount, so only changes to the other attributes break the check below.
        long hash = 0;
        for (CatalogEntry entry : catalog.getEntries()) {
            hash += entry.hashCode();
            switch (entry.getType()) {
                case "vehicle":
                    assertNotNull(entry.getId(), assets.loadVehicle(entry.getId()));
                    break;
                case "mission":
                    Mission mission = assets.loadMission(entry.getId());
                    assertNotNull(entry.getId(), mission.getStartDate());
                    break;
                case "landscape":
                    Landscape landscape = assets.loadLandscape(entry.getId(), true);
                    assertFalse(entry.getId(), landscape.getVillageLandmarks().isEmpty());
                    assertFalse(entry.getId(), landscape.getIndustryLandmarks().isEmpty());
                    assertTrue(entry.getId(), landscape.getWidth() > 10);
                    // At least one tile of row 0 must be water in every landscape.
                    boolean water = false;
                    for (int x = 0; x < landscape.getWidth(); x++)
                        water |= landscape.getTileType(x, 0) == MapTileManager.TileType.WATER;
                    assertTrue(entry.getId(), water);
                    break;
                // Any other catalog type fails the test, so a new type needs a case here.
                default:
                    throw new AssertionError(entry.getType());
            }
        }
        assertEquals(catalog.getHash(), hash);
        // The tutorial must have exactly 11 events; adding or removing one means changing this
        // count.
        assertEquals(11, assets.loadMission("tutorial").getMissionEvents().size());

        List<String> sciences = new ArrayList<>();
        ScienceList scienceList = assets.loadScienceList();
        for (Science science : scienceList.getScience()) sciences.add(science.getId());
        // containsAll allows extra sciences and any order.
        assertTrue(sciences.containsAll(java.util.Arrays.asList("wood_bridges", "junctions", "electrification", "timetables")));

        // The first campaign starter must be the tutorial.
        assertEquals("tutorial", assets.loadCampaign().getCampaignStarters().get(0).getMission());
        List<String> packs = new ArrayList<>();
        for (PackDescriptor pack : assets.loadPacks().getPacks()) packs.add(pack.getPackId());
        assertTrue(packs.containsAll(java.util.Arrays.asList("starter", "extension1")));
    }
}
