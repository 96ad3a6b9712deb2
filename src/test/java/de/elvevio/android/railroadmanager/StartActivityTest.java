/*
 * Starts the game under Robolectric and checks that it reaches the main menu and raises no
 * exception shortly after.
 */
package de.elvevio.android.railroadmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.LRMGame;
import de.elvevio.railroad.ui.MenuScreen;
import de.elvevio.railroad.ui.MenuUI;
import device.Device;
import device.Logs;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void theStartReachesTheMainMenu() throws Exception {
        Device device = new Device();
        LRMGame game = (LRMGame) Gdx.app.getApplicationListener();
        assertTrue(device.runUntil(() -> game.getScreen() instanceof MenuScreen, 20000));
        MenuScreen menu = (MenuScreen) game.getScreen();
        // gameUI is private and declared on MenuScreen's direct superclass. Renaming it or moving
        // it elsewhere in the hierarchy makes getDeclaredField throw NoSuchFieldException.
        Field ui = menu.getClass().getSuperclass().getDeclaredField("gameUI");
        ui.setAccessible(true);
        MenuUI menuUI = (MenuUI) ui.get(menu);
        Field mode = MenuUI.class.getDeclaredField("mode");
        mode.setAccessible(true);
        // Compares by toString, so renaming the MAIN constant breaks this check.
        assertEquals("MAIN", mode.get(menuUI).toString());
        device.run(500);
        Logs.assertNoException();
    }
}
