/*
 * Adds mission events to the player's event set by hand and advances the game day by day to check
 * how they are handled. A dated science bonus is shown as a hint, shrinks daily, pays what is left
 * of it when its science is researched, and expires at -1. Start events show a hint, build a
 * damaged network, grant sciences and cut train speed. days steps the simulation and draws a frame
 * for each day, so the HUD's currentHint and ticker can be read after any step.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.Date;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.MissionEvent;
import de.elvevio.railroad.model.MissionEvent.Trigger;
import de.elvevio.railroad.model.MissionEvent.Type;
import de.elvevio.railroad.model.Science;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class MissionEventsTest {

    /**
     * Each day is one act step followed by a device frame, so the UI sees the changes of every
     * day.
     */
    private static void days(Ui ui, int n) {
        for (int i = 0; i < n; i++) {
            ui.game().act(1f);
            ui.device.frame();
        }
    }

    private static String hint(Ui ui) {
        return Ui.field(ui.ui(), "currentHint");
    }

    @Test
    public void aBonusTaskIsShownCountsDownAndPaysWhatIsLeftOrExpires() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        Set<MissionEvent> events = game.getPlayer().getMissionEvents();
        // A date one day in the past makes a DATE-triggered event due on the very next step.
        Date yesterday = new Date(game.getSimulation().getDate() - 24L * 3600 * 1000);
        // a bonus of the kind that a manager mission draws at its dates
        MissionEvent research = new MissionEvent(yesterday, Type.BONUS_SCIENCE, Trigger.DATE, 200, null, null, 0);
        events.add(research);
        days(ui, 1);
        assertSame(research, game.getCurrentBonusMissionEvent());
        assertTrue(hint(ui).contains(ui.text("research_" + research.getTarget())));
        days(ui, 5);
        // After five more days, the amount left in opt has dropped below the starting 200.
        int left = research.getOpt();
        assertTrue(left < 200);
        Science science = game.getAvailableSciences().getScience().stream().filter(s -> s.getId().equals(research.getTarget())).findFirst().get();
        // The added points make the research succeed, and researching the bonus target pays
        // exactly the amount left.
        game.getPlayer().addSciencePoints(100);
        assertTrue(game.researchScience(science));
        assertEquals(left, game.getPlayer().getBonus());
        ui.device.frame();
        // The ticker shows the bonus_success text with §b replaced by the amount paid.
        assertTrue(((Label) Ui.field(ui.ui(), "labelTicker")).getText().toString()
                .contains(ui.text("bonus_success").replace("§b", Integer.toString(left))));

        // A bonus of only 3 runs out within five days, leaving opt at -1, no current bonus event
        // and no hint, while the earlier payment stays as it was.
        MissionEvent expiring = new MissionEvent(yesterday, Type.BONUS_SCIENCE, Trigger.DATE, 3, null, null, 0);
        events.add(expiring);
        days(ui, 5);
        assertEquals(-1, expiring.getOpt());
        assertNull(game.getCurrentBonusMissionEvent());
        assertNull(hint(ui));
        assertEquals(left, game.getPlayer().getBonus());
        Logs.assertNoException();
    }

    @Test
    public void startEventsGiveAHintDamageTheNetworkGiveSciencesAndSlowTheTrains() {
        Ui ui = BuildMoreJobsTest.newGame();
        TheGame game = ui.game();
        Set<MissionEvent> events = game.getPlayer().getMissionEvents();
        // A START event fires on the next step and shows the text of its key as the current hint.
        events.add(new MissionEvent(null, Type.HINT, Trigger.START, 0, "hint_goods1", "", 0));
        days(ui, 1);
        assertEquals(ui.text("hint_goods1"), hint(ui));
        // the events that a mission rebuilding a damaged network starts with
        events.add(new MissionEvent(null, Type.CREATE_DEFECT_NETWORK, Trigger.START, 40, "seed", "", 0));
        // The sciences to grant are listed in one comma-separated string.
        events.add(new MissionEvent(null, Type.ADD_SCIENCE, Trigger.START, 0, "", "double_tracks,wood_bridges", 0));
        // REDUCED_SPEED with 50 sets the maximum speed factor to 0.5 and fills §r in the speed
        // hint with 50.
        events.add(new MissionEvent(null, Type.REDUCED_SPEED, Trigger.START, 50, "", "", 0));
        days(ui, 1);
        assertFalse(game.getRailNetwork().getStations().isEmpty());
        assertFalse(game.getRailNetwork().getNetwork().isEmpty());
        assertTrue(game.getSimulation().hasScience("double_tracks") && game.getSimulation().hasScience("wood_bridges"));
        assertEquals(0.5f, game.getPlayer().getMaxSpeedFactor(), 0.001f);
        assertEquals(ui.text("speed_reduction_hint").replace("§r", "50"), hint(ui));
        Logs.assertNoException();
    }
}
