/*
 * Plays a first run of the game through the device-level UI helper. The welcome's okay icon leads
 * into the tutorial mission on its landscape, and the mouse wheel, a drag, a fling and a pinch are
 * then checked against the map camera and zoom. After five seconds of device time it counts the
 * game days that passed and looks for two analytics events in the log. Finally it checks that
 * pausing the controller rewrites the landscape's saved game, and fails on any logged exception.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class PlayMissionTest {

    @Test
    public void theWelcomeStartsTheTutorialWhichRunsADayASecondIsRecordedAndSavedOnPause() {
        Ui ui = new Ui();
        // waitFor polls up to twenty seconds of device time. Waiting for the icon as well as the
        // screen matters because tap throws on a null actor.
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen && ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen));
        assertEquals("tutorial", ui.game().getMission().getId());
        assertEquals("riverlandwest", ui.game().getLandscape().getId());
        // The game screen shows an okay icon of its own, and it is tapped away before any gesture
        // is sent to the map.
        assertTrue(ui.waitFor(() -> ui.image("ui/icon_okay.png") != null));
        ui.tap(ui.image("ui/icon_okay.png"));
        GameScreen screen = (GameScreen) ui.screen();
        float zoom = screen.getZoom();
        // A negative wheel amount must lower the zoom value, so a smaller zoom means a closer
        // view.
        com.badlogic.gdx.Gdx.input.getInputProcessor().scrolled(0, -1);
        assertTrue("the mouse wheel zooms in", screen.getZoom() < zoom);
        com.badlogic.gdx.graphics.OrthographicCamera camera = Ui.field(screen, "camMap");
        // from the middle of the map, away from the edges that stop it
        camera.position.x = (float) Ui.field(screen, "worldWidth") / 2;
        float x = camera.position.x;
        // The finger moves left from 700 to 600 in 20 steps, and the map camera must move right as
        // the map follows the finger.
        ui.device.swipe(700, 360, 600, 360, 20);
        assertTrue("the map follows a drag to the left", camera.position.x > x);
        ui.device.run(300);
        x = camera.position.x;
        // A short swipe in three steps is fast enough to fling. The camera is read at release and
        // again one frame later: it must already be left of x and must keep moving on its own.
        ui.device.swipe(600, 360, 750, 360, 3);
        float released = camera.position.x;
        ui.device.frame();
        assertTrue("a fling glides on", camera.position.x < released && released < x);
        zoom = screen.getZoom();
        ui.device.pinch(640, 360, 400, 200, 8);
        assertTrue("fingers closing zoom out", screen.getZoom() > zoom);
        long start = ui.game().getPlayer().getDate().getTime();
        ui.device.run(5000);
        // 86400000 ms is one day. At a day a second, 5000 ms should give about 5 days; the 3 to 7
        // band leaves room for timing slack.
        long days = (ui.game().getPlayer().getDate().getTime() - start) / 86400000L;
        assertTrue("days " + days, days >= 3 && days <= 7);

        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("event start_mission riverlandwest/tutorial")));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("event tutorial_begin")));
        // The stored save is taken as a snapshot first. The game runs 50 ms and is then paused,
        // and the value must differ afterwards, which shows that the pause itself wrote a new
        // save.
        String saved = (String) ui.game().getInventory().getStorageValue("saved.per_landscape.riverlandwest");
        ui.device.run(50);
        ui.device.controller().pause();
        assertNotEquals("paused: saved again", saved, ui.game().getInventory().getStorageValue("saved.per_landscape.riverlandwest"));
        Logs.assertNoException();
    }
}
