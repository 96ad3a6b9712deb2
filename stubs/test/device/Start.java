/*
 * The README's start: the game as the Android app, StartActivity under Robolectric on the device
 * stand-in, run until its main menu shows (or, with -Dstart.seconds=N, for N seconds), with the
 * game's log printed.
 */
package device;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import de.elvevio.railroad.LRMGame;
import de.elvevio.railroad.ui.MenuScreen;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Device device = new Device();
        LRMGame game = (LRMGame) Gdx.app.getApplicationListener();
        assertTrue("the main menu shows", device.runUntil(() -> game.getScreen() instanceof MenuScreen, 20000));
        System.out.println("main menu shows: " + game.getScreen());
        device.run(Long.getLong("start.seconds", 2) * 1000);
    }
}
