/*
 * Checks LocalMapStorage end to end. Values written by flush are read back by a fresh instance
 * over the same folder, and unflushed puts stay invisible to it. A null put removes both the key's
 * file and its name from getAllKeys.
 */
package de.elvevio.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.elvevio.railroad.CameraView;

@RunWith(RobolectricTestRunner.class)
public class LocalMapStorageTest {

    @Test
    public void flushedValuesSurviveANewInstanceAndNullRemovesAKey() {
        LocalMapStorage storage = new CachedStorage(RuntimeEnvironment.getApplication());
        storage.put("diamonds", 7);
        storage.put("slot.cam", new CameraView(1.5f, 3, 4));
        storage.put("names", new ArrayList<String>(Arrays.asList("a", "b")));
        storage.put("gone", "x");
        storage.flush();
        storage.put("gone", null);
        storage.put("unflushed", 1L);

        // A second instance shares only the files, and put alone writes none.
        assertNull(new LocalMapStorage(RuntimeEnvironment.getApplication()).get("unflushed"));
        storage.flush();

        LocalMapStorage again = new LocalMapStorage(RuntimeEnvironment.getApplication());
        // The stored Integer 7 is compared through equals with the boxed 7.
        assertEquals(7, again.get("diamonds"));
        assertEquals(4, ((CameraView) again.get("slot.cam")).getY());
        assertEquals(Arrays.asList("a", "b"), again.get("names"));
        assertNull(again.get("gone"));
        assertNull(again.get("never"));
        // "unflushed" is listed because the second flush wrote it.
        assertTrue(again.getAllKeys().containsAll(Arrays.asList("diamonds", "slot.cam", "names", "unflushed")));
        assertFalse(again.getAllKeys().contains("gone"));
    }
}
