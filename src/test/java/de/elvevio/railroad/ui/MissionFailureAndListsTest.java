/*
 * Uses the tutorial to check the stations list and the cash history windows, then a failed
 * mission. The end date is moved near, days pass without a delivery, and the menu shows the
 * failure, whose try_again button restarts the tutorial. Tutorial dialogs are read away between
 * steps, and on every fiftieth day of the loop, so they never block a tap.
 */
package de.elvevio.railroad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.elvevio.railroad.TheGame;
import de.elvevio.railroad.model.MissionResult;
import de.elvevio.railroad.model.Village;
import device.Logs;
import device.Ui;

@RunWith(RobolectricTestRunner.class)
public class MissionFailureAndListsTest {

    @Test
    public void theStationsListAndTheCashHistoryShowWhatWasBuiltAndAMissedGoalFailsTheMissionWithATryAgain() {
        Ui ui = BuildJobsTest.tutorial();
        TheGame game = ui.game();
        Village westbrook = BuildJobsTest.village(ui, "Westbrook");
        BuildJobsTest.buildStationAt(ui, westbrook);
        BuildJobsTest.readTutorial(ui);

        ui.tap(Ui.field(ui.ui(), "ibStations"));
        // The stations list opens as the screen's popupWindow2, while the cash history opens as
        // popupWindow1.
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow2") instanceof StationsUI));
        assertNotNull(ui.label("Westbrook"));
        ui.device.back();
        ui.tap(Ui.field(ui.ui(), "ibDollars"));
        assertTrue(ui.waitFor(() -> Ui.field(ui.screen(), "popupWindow1") instanceof CashItemsUI));
        // Building the station added a ci_builtStation entry to the cash history.
        assertNotNull(ui.label(ui.text("ci_builtStation")));
        ui.device.back();

        // The tutorial ends early, on a month's last day, so that the step that ends it also starts a
        // month; its days pass, a day a frame, without a delivery.
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(game.getSimulation().getDate());
        end.add(java.util.Calendar.MONTH, 2);
        // The end is two months ahead on that month's last day: a start on 10 March, for example,
        // gives an end date of 31 May.
        end.set(java.util.Calendar.DAY_OF_MONTH, end.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        game.getSimulation().setEndDate(end.getTime());
        for (int day = 0; day < 800 && ui.screen() instanceof GameScreen; day++) {
            game.act(1f);
            ui.device.frame();
            // Every fiftieth day, while the game screen is still shown, the tutorial's dialogs are
            // read away.
            if (day % 50 == 0 && ui.screen() instanceof GameScreen) BuildJobsTest.readTutorial(ui);
        }
        assertTrue(ui.waitFor(() -> ui.screen() instanceof MenuScreen));
        MissionResult result = Ui.field(ui.ui(), "missionResult");
        assertFalse(result.success);
        assertEquals("MISSION_RESULT", Ui.field(ui.ui(), "mode").toString());
        assertTrue(ui.waitFor(() -> ui.label(ui.text("failure_reason_failed")) != null));
        // Four seconds let the result screen settle, and a data notice shown meanwhile is closed
        // so that the try_again tap reaches its button.
        ui.device.run(4000);
        if (ui.label(ui.text("data_hint")) != null) ui.tap(ui.button("okay"));
        ui.tap(ui.button("try_again"));
        assertTrue(ui.waitFor(() -> ui.screen() instanceof GameScreen && game.getMission() != null));
        // The retry restarts the same mission, the tutorial.
        assertEquals("tutorial", game.getMission().getId());
        Logs.assertNoException();
    }
}
